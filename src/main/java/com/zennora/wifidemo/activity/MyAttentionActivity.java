/*
 * Shows the user's followed goods in a pull-to-refresh list, loading pages of ten through a POST
 * whose JSON body is encoded with AESUtil and signed with MD5. Each row can unfollow its item or
 * open the goods detail screen. The network callbacks decode the reply, update the shared goods
 * list and page counter, then post a message to myHandler. The handler then rebuilds or refreshes
 * the adapter, shows a toast, or reloads page 1 after a delete. page is reset on refresh, advanced
 * on load-more and rolled back by onListLoadFailed when a later page fails.
 */
package com.zennora.wifidemo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.MyAttentionGoodsAdapter;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.RequestParams;

public class MyAttentionActivity extends TitleActivity implements PullToRefreshLayout.OnRefreshListener {
    private static final String TAG = "MyAttentionActivity";
    private PullToRefreshLayout refreshLayout;
    private ListView lv_Goods;
    /**
     * Stays null until the first successful load; myHandler creates it then and reuses it for
     * later pages.
     */
    MyAttentionGoodsAdapter adapter = null;
    /**
     * Null until a reply arrives; page 1 replaces it with a new list, and later pages append in
     * place to the list the adapter was built with.
     */
    private List<GoodsInfo> goods;
    /**
     * One-based number of the page most recently requested; the size of each page is the separate
     * "10" argument.
     */
    private int page;

    @Override
    protected void findViewId() {
        // The layout is added inside the title activity's container first, so the findViewById
        // calls below can find its views.
        View rootView = View.inflate(this, R.layout.activity_myattention, null);
        addView(rootView);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.myattentionrefresh_view);
        lv_Goods = (ListView) findViewById(R.id.myattentioncontent_view);
        refreshLayout.setOnRefreshListener(this);
        page = 1;
        // The first load starts here, after the listener is bound, which is why initData is empty.
        onRefresh(refreshLayout);
    }

    @Override
    protected void initView() {
        setTitle("我的关注");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        lv_Goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index into goods comes from the row id l, not from the position i.
                final GoodsInfo bean = goods.get((int) l);
                // getChildAt counts only visible rows, so the first visible position is
                // subtracted: position 12 with row 10 at the top gives child 2.
                final LinearLayout child = (LinearLayout) lv_Goods.getChildAt(i - lv_Goods.getFirstVisiblePosition());
                if (child != null) {
                    ImageView iv_Delete = (ImageView) child.findViewById(R.id.myattentionitem_delete);
                    Button btn_Pay = (Button) child.findViewById(R.id.myattentionitem_pay);
                    AbLogUtil.d(TAG, "=========" + iv_Delete.getImageAlpha());
                    AbLogUtil.d(TAG, "=========" + btn_Pay.getText().toString());
                    // These listeners are attached to the views of the row that was just tapped.
                    iv_Delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomDialog.Builder dialog = new CustomDialog.Builder(MyAttentionActivity.this);
                            dialog.setTitle("是否取消关注？");
                            // The button labelled "confirm" performs the unfollow, and it sends
                            // the item's focusId; the "cancel" button has no action.
                            dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteAttention(WifiApplication.getInstance().getUserId_2(), bean.getFocusId());
                                }
                            });
                            dialog.setPositiveButton("取消", null);
                            dialog.create().show();
                        }
                    });
                    btn_Pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // GoodsDetailActivity receives the goods id and uses the goods name as
                            // its title.
                            Bundle bundle = new Bundle();
                            bundle.putString("goodsId", bean.getGoodsId());
                            bundle.putString("title", bean.getGoodsName());
                            Intent goodDetailIntent = new Intent(MyAttentionActivity.this,
                                    GoodsDetailActivity.class);
                            goodDetailIntent.putExtras(bundle);
                            startActivity(goodDetailIntent);
                        }
                    });


                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        page = 1;
        // The string "10" is the page size, sent as the "page" field; pageNo carries the page
        // number.
        getAttentionGoodsList(page, "10", WifiApplication.getInstance().getUserId_2());
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        page++;
        getAttentionGoodsList(page, "10", WifiApplication.getInstance().getUserId_2());
    }

    // -------------------------------- 网络请求 ------------------------------------
    private Handler myHandler = new Handler() {
        // Handles the messages posted by the network callbacks; each one first dismisses the
        // progress dialog.
        public void handleMessage(android.os.Message msg) {
            DialogUtil.removeDialog(MyAttentionActivity.this);
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // On page 1, or before any adapter exists, a new adapter wraps the new goods
                    // list; otherwise the list grew in place, so the adapter is notified and the
                    // list jumps to its last row.
                    if (page == 1 || adapter == null) {
                        adapter = new MyAttentionGoodsAdapter(MyAttentionActivity.this, goods);
                        lv_Goods.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        lv_Goods.setAdapter(adapter);
                        lv_Goods.setSelection(lv_Goods.getCount() - 1);
                    }
                    break;
                // Codes 11 and 12 both show msg.obj as a toast.
                case 11:
                    // 失败
                    ToastUtil.showToast(getApplicationContext(), (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(getApplicationContext(), (String) msg.obj);
                    break;
                // Sent after a successful unfollow: the list is emptied, page is reset and page 1
                // is requested again.
                case 13:
                    ToastUtil.showToast(getApplicationContext(), "删除关注成功！");
                    goods.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    getAttentionGoodsList(page, "10", WifiApplication.getInstance().getUserId_2());
                    break;
            }
        }
    };

    /**
     * Sends {data:{pageNo,page,userId}}. Example: time 5000 and a 40-character JSON give the key
     * "5040". The signature is MD5 of "5000" followed by the encoded text. The server gets the
     * time and the JSON length dl, so it can rebuild the same key.
     */
    private void getAttentionGoodsList(final int pageNo, String page, final String userId) {
        RequestParams params = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", pageNo);
        map.put("page", page);
        map.put("userId", userId);
        String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
        Log.d(TAG, "================" + jsonStr);

        // The time is the local clock plus an offset stored in WifiApplication; Long.parseLong
        // throws if that value is not numeric.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        String key = String.valueOf(time + jsonStr.length());
        String encodeData = AESUtil.encode(jsonStr, key);
        // The signature is computed before URL-encoding, so it covers the encoded text as AESUtil
        // returned it.
        String md5Data = MD5Util.MD5(time + encodeData);
        try {
            encodeData = URLEncoder.encode(encodeData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("data", encodeData);
        params.put("time", String.valueOf(time));
        params.put("key", md5Data);
        // dl is the length of the plain JSON, not of the encoded data.
        params.put("dl", String.valueOf(jsonStr.length()));
        HttpClientUtils.post(UrlUtil.attentions, params, new ResponseHandlerInterface() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is removed here and in onSuccess and onFailure, so it is closed on
                // every path.
                DialogUtil.removeDialog(MyAttentionActivity.this);
            }

            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MyAttentionActivity.this, 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                DialogUtil.removeDialog(MyAttentionActivity.this);
                Log.d(TAG, "服务器端返回的数据为：" + content);
                // The state field decides the branch; only state 0 carries encoded data.
                ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
                int tag = resultBean.getState();
                Message msg = new Message();
                switch (tag) {
                    case 0:
                        long time = resultBean.getTime();
                        int len = resultBean.getDl();
                        // The reply's key is built as in the request, from its own dl plus time.
                        // The decoded JSON holds a "data" string, which is parsed again for the
                        // goods array and the message.
                        String key = String.valueOf(len + time);
                        String data = resultBean.getData();
                        String jsonStr = AESUtil.decode(data, key);
                        String tmpDataJSON = JSON.parseObject(jsonStr).getString("data");
                        AbLogUtil.d(TAG, "解密结果为:" + tmpDataJSON);
                        JSONObject jObject = JSON.parseObject(tmpDataJSON);
                        // pageNo is the captured argument, not the field, so each reply is handled
                        // as the page it asked for.
                        if (pageNo == 1) {
                            goods = JSON.parseArray(jObject.getString("data"), GoodsInfo.class);
                            // 0 tells the layout the refresh succeeded; onListLoadFailed passes 1
                            // for failure.
                            refreshLayout.refreshFinish(0);
                        } else {
                            List<GoodsInfo> tmpGoods = JSON.parseArray(jObject.getString("data"), GoodsInfo.class);
                            if (goods == null) {
                                goods = tmpGoods;
                            } else {
                                goods.addAll(tmpGoods);
                            }
                            refreshLayout.loadmoreFinish(0);
                        }
                        msg.what = 10;
                        msg.obj = jObject.getString("message");
                        myHandler.sendMessage(msg);
                        break;

                    // State 11001 and any other non-zero state show an error and undo the page
                    // change.
                    case 11001:
                        msg.what = 11;
                        msg.obj = "参数传递错误";
                        myHandler.sendMessage(msg);
                        onListLoadFailed(pageNo);
                        break;

                    default:
                        msg.what = 11;
                        msg.obj = "未知错误";
                        myHandler.sendMessage(msg);
                        onListLoadFailed(pageNo);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.removeDialog(MyAttentionActivity.this);
                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);
                onListLoadFailed(pageNo);
            }
        });
    }

    /**
     * A failed first page only ends the refresh. A failed later page moves page back by one: if
     * page 3 fails, page becomes 2 and the next load-more asks for 3 again.
     */
    private void onListLoadFailed(int pageNo) {
        if (pageNo == 1) {
            refreshLayout.refreshFinish(1);
        } else {
            page = pageNo - 1;
            refreshLayout.loadmoreFinish(1);
        }
    }

    /**
     * Uses the same encoding and signing steps as getAttentionGoodsList. The second argument goes
     * out as focusId; callers pass the item's focus id.
     */
    private void deleteAttention(final String uid, String goodsId) {
        RequestParams params = new RequestParams();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", uid);
        map.put("focusId", goodsId);
        String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
        Log.d(TAG, "================" + jsonStr);

        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        String key = String.valueOf(time + jsonStr.length());
        String encodeData = AESUtil.encode(jsonStr, key);
        String md5Data = MD5Util.MD5(time + encodeData);
        try {
            encodeData = URLEncoder.encode(encodeData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("data", encodeData);
        params.put("time", String.valueOf(time));
        params.put("key", md5Data);
        params.put("dl", String.valueOf(jsonStr.length()));

        HttpClientUtils.post(UrlUtil.deleteAttention, params, new ResponseHandlerInterface() {

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(MyAttentionActivity.this);
            }

            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MyAttentionActivity.this, 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                DialogUtil.removeDialog(MyAttentionActivity.this);
                Log.d(TAG, "服务器端返回的数据为：" + content);
                ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
                int tag = resultBean.getState();
                Message msg = new Message();
                switch (tag) {
                    case 0:
                        long time = resultBean.getTime();
                        int len = resultBean.getDl();
                        String key = String.valueOf(len + time);
                        String data = resultBean.getData();
                        // The reply is decoded but only logged; success is signalled to the
                        // handler by message 13.
                        String jsonStr = AESUtil.decode(data, key);
                        String tmpDataJSON = JSON.parseObject(jsonStr).getString("data");
                        AbLogUtil.d(TAG, "解密结果为:" + tmpDataJSON);

                        myHandler.sendEmptyMessage(13);
                        break;
                    // State 11008 shows a parameter error; no list reload happens on any failure.
                    case 11008:
                        msg.what = 11;
                        msg.obj = "参数传递错误";
                        myHandler.sendMessage(msg);
                        break;

                    default:
                        msg.what = 11;
                        msg.obj = "未知错误";
                        myHandler.sendMessage(msg);
                        break;
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.removeDialog(MyAttentionActivity.this);
                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);

            }
        });

    }
}
