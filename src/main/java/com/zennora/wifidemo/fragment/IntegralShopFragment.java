/*
 * Shows a paged grid of goods for the category whose id arrives in the fragment arguments under
 * "typeId". Pull-to-refresh reloads page 1 and pull-up loads the next page, and both go through
 * getGoodsList. That method wraps the category and page in JSON, AES-encodes it with a key built
 * from an adjusted timestamp, and sends it along with an MD5 digest. The response callback decodes
 * the reply, replaces or extends goodsList, and posts a message to myHandler, which updates the
 * adapter and shows toasts. The page counter is raised before each load-more and lowered by
 * finishLoading when that load fails.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.GoodsDetailActivity;
import com.zennora.wifidemo.adapter.GoodsListAdapter;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.PageBean;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

public class IntegralShopFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "IntegralShopFragment";
    private GoodsListAdapter adapter;
    private GridView goods_GD;
    private PullToRefreshLayout refreshLayout;
    /**
     * Shared by the network callback, the handler and the click listener; replaced when page 1
     * arrives and appended to for later pages.
     */
    private List<GoodsInfo> goodsList;
    private PageBean pageBean;
    /**
     * Holds the last requested page: onRefresh resets it to 1, onLoadMore raises it before
     * sending, and finishLoading lowers it again when a later page fails.
     */
    private int page = 1;
    private String typeId;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_goodstypeitem, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        goods_GD = (GridView) getView().findViewById(R.id.goodstype_grid);
        refreshLayout = ((PullToRefreshLayout) getView().findViewById(R.id.goodstyperefresh_view));
        refreshLayout.setOnRefreshListener(this);

        // The fragment must be created with an argument bundle, since a null getArguments() makes
        // this line throw.
        typeId = getArguments().getString("typeId");
        AbLogUtil.d(TAG, "当前类型ID为：" + typeId);

        // The first load reuses the refresh path, so page is reset to 1 and goodsList is replaced
        // rather than appended to.
        this.onRefresh(refreshLayout);

        goods_GD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes goodsList by the row id, so the adapter's item id must equal the list
                // index.
                GoodsInfo goodsInfo = goodsList.get((int) id);
                Bundle bundle = new Bundle();
                bundle.putString("goodsId", goodsInfo.getGoodsId());
                bundle.putString("title", goodsInfo.getGoodsName());
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void getGoodsList(String typeId, String pageIndex) {
        RequestParams params = null;
        params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("catId", typeId);
        map.put("page", pageIndex);
        // The request object is nested under an unquoted data key, and the length of this whole
        // string feeds both the key and the dl parameter.
        String jsonParamStr = "{data:" + JsonUtil.getJson(map) + "}";
        // Adds an offset kept as a string in WifiApplication to the device clock; a non-numeric
        // offset makes parseLong throw.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());//正常时间戳
        // This is a numeric sum, not concatenation: a time of 1000 and a 40-character string give
        // the key "1040".
        String keyStr = String.valueOf(time + jsonParamStr.length());//用来加密的密钥字符串，正常时间戳+json串长度

        String data = AESUtil.encode(jsonParamStr, keyStr);
        // Here time + data is string concatenation, and the digest covers the ciphertext before
        // URL encoding.
        String key = MD5Util.MD5(time + data);
        try {
            // If encoding fails, the unencoded ciphertext is sent.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        // dl carries the plaintext length so the server can rebuild the same time-plus-length key.
        params.put("dl", String.valueOf(jsonParamStr.length()));

        HttpClientUtils.get(UrlUtil.goodslistbyType, params,
                new ResponseHandlerInterface() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.removeDialog(getActivity());
                    }

                    public void onStart() {
                        super.onStart();
                        DialogUtil.showProgressDialog(getActivity(), 0, "数据加载中...");
                    }

                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.d(TAG, "服务器端返回的数据为：" + content);
                        ResultBean result = JSON.parseObject(content, ResultBean.class);
                        long time = result.getTime();//服务器返回的时间戳
                        int len = result.getDl();//服务器返回的data加密串长度
                        // Mirrors the request key as a numeric sum: dl 40 and time 1000 give
                        // "1040".
                        String keyStr = String.valueOf(len + time);//用来解密data的密钥字符串，服务器返回时间戳+服务器data长度
                        int state = result.getState();
                        // A non-zero state ends the refresh or load-more indicator right away and
                        // rolls page back. A state outside the listed cases posts no message, so
                        // no toast appears.
                        if (state != 0) {
                            finishLoading(pageIndex);
                        }
                        Message msg = new Message();
                        switch (state) {
                            case 0:
                                String data = result.getData();
                                String jsonStr = AESUtil.decode(data, keyStr);
                                String resultJson = JSON.parseObject(jsonStr).getString("data");
                                AbLogUtil.d(TAG, "最终解析结果为：" + resultJson);
                                JSONObject goodsJson = JSON.parseObject(resultJson);
                                // Page 1 replaces the list; later pages are appended, or become
                                // the list if none has been loaded yet.
                                if (Integer.parseInt(pageIndex) == 1) {//如果是第一页数据
                                    goodsList = JSON.parseArray(goodsJson.getString("data"), GoodsInfo.class);
                                    refreshLayout.refreshFinish(0);
                                } else {
                                    List<GoodsInfo> gs = JSON.parseArray(goodsJson.getString("data"), GoodsInfo.class);
                                    if (goodsList == null) {
                                        goodsList = gs;
                                    } else {
                                        goodsList.addAll(gs);
                                    }
                                    refreshLayout.loadmoreFinish(0);
                                    // A later page with fewer than 10 items is marked with the end
                                    // marker, which the handler checks before telling the user
                                    // there is no more data.
                                    if(gs.size()<10){
                                        msg.obj="完毕";
                                    }else{
                                        msg.obj=goodsJson.getString("message");
                                    }
                                }
                                // pageBean is read by the handler to decide whether the
                                // end-of-data toast applies.
                                pageBean = JSON.parseObject(goodsJson.getString("page"), PageBean.class);
                                refreshLayout.refreshFinish(0);
                                // what 10 means success; 11 and 12 carry a toast text.
                                msg.what = 10;
                                myHandler.sendMessage(msg);
                                break;
                            case 11002:
                                msg.what = 11;
                                msg.obj = "用户不存在！";
                                myHandler.sendMessage(msg);
                                break;
                            case 11003:
                                msg.what = 11;
                                msg.obj = "密码错误！";
                                myHandler.sendMessage(msg);
                                break;
                            case 11008:
                                msg.what = 12;
                                msg.obj = "参数传递错误！";
                                myHandler.sendMessage(msg);
                                break;
                        }
                    }

                    // On a network failure, the dialog is closed, the page is rolled back, and the
                    // response body is shown as the toast text.
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        DialogUtil.removeDialog(getActivity());
                        finishLoading(pageIndex);
                        Message msg = new Message();
                        msg.what = 11;
                        msg.obj = content;
                        myHandler.sendMessage(msg);
                    }
                });

    }

    /**
     * Status 1 tells the layout the load failed. Lowering page means the next pull-up asks for the
     * same page again.
     */
    private void finishLoading(String pageIndex) {
        if (Integer.parseInt(pageIndex) == 1) {
            refreshLayout.refreshFinish(1);
        } else {
            page--;
            refreshLayout.loadmoreFinish(1);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getGoodsList(typeId, String.valueOf(page));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
        getGoodsList(typeId, String.valueOf(page));
    }

    /**
     * Created without a Looper, so it handles messages on the thread that constructed the
     * fragment. It returns early once the fragment is detached and getActivity() is null.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            DialogUtil.removeDialog(getActivity());
            switch (msg.what) {
                case 10:
                    // Builds a new adapter for page 1 or the first successful load; otherwise it
                    // refreshes the existing adapter and scrolls to the last cell to show the
                    // appended goods.
                    if (page == 1 || adapter == null) {
                        adapter = new GoodsListAdapter(getActivity(), goodsList);
                        adapter.setWindowManager(getActivity().getWindowManager());
                        goods_GD.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        goods_GD.setAdapter(adapter);
                        goods_GD.setSelection(goods_GD.getCount()-1);
                    }
                    // Shows the toast only past the first page and only when the end marker was
                    // set; pageNo must parse as an integer.
                    if(Integer.parseInt(pageBean.getPageNo())>1 && "完毕".equals((String)msg.obj)){
                        ToastUtil.showToast(getActivity(), "没有更多数据了！");
                    }
                    break;
                // Codes 11, 12 and any other value all show msg.obj as a toast.
                case 11:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
                default:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
            }
        }
    };

}
