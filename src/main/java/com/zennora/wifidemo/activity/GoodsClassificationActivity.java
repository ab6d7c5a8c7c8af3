/*
 * Shows goods categories fetched from the server, with a fragment beside them that lists the goods
 * of the chosen category. initData sends an AES-encrypted request, and the HTTP callback decrypts
 * the reply. The callback then stores the parsed categories in typeInfos and posts a message code
 * to myHandler, which either builds the list through drawView or shows a toast. drawView opens the
 * fragment for the first category. Later taps replace that fragment with one for the tapped
 * category and move the red highlight by setting cur_pos and refreshing the adapter.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.fragment.TypeGoodsListActivity;
import com.zennora.wifidemo.model.GoodsTypeInfo;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

/**
 * 商品分类
 *
 */
public class GoodsClassificationActivity extends TitleActivity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = "GoodsClassificationActivity";

    private ListView lv_Type;
    private TypeGoodsListActivity myFragment;
    private MyAdapter adapter;
    /**
     * Index of the row MyAdapter draws in red. It starts at 0 to match the first category, which
     * drawView opens by default.
     */
    private int cur_pos = 0;
    public static int mPosition;
    private String[] strs = new String[]{"常用分类", "服饰内衣", "鞋靴", "手机",
            "家用电器", "数码", "电脑办公", "个护化妆", "图书"};

    /**
     * Filled by the network callback before message 10 is sent. It stays null until a successful
     * reply arrives, which handleMessage checks before drawing.
     */
    private List<GoodsTypeInfo> typeInfos;


    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_clasc, null));

        lv_Type = (ListView) findViewById(R.id.clasc_listview);
    }

    @Override
    protected void initView() {
        setTitle("商品分类");
        ivLeft.setVisibility(View.VISIBLE);
        title_search.setVisibility(View.VISIBLE);
        // Focus is turned off so that a tap reaches the click listener set in setListener and
        // opens the search screen instead of the keyboard.
        ed_Search.setFocusable(false);
        ed_Search.setFocusableInTouchMode(false);

    }

    @Override
    protected void initData() {
        getGoodsClassc();
    }

    @Override
    protected void setListener() {
        ed_Search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replaceActivity(SearchGoodsActivity.class, false);
            }
        });
    }

    /**
     * The request is built in a fixed order because each step feeds the next: the plain JSON
     * length sets the AES key, and the ciphertext then sets the signature key.
     */
    private void getGoodsClassc() {
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("state", 0);
        String json = JsonUtil.getJson(map);
        // Wraps the map JSON in an outer object with a data key; this wrapped string is what gets
        // encrypted and measured.
        json = "{data:" + json + "}";
        // The request time is the device clock plus the numeric value held by the application
        // instance. Long.parseLong throws if that value is not a number.
        Long time = TimeUtil.getCurrentTimeMillis()
                + Long.parseLong(WifiApplication.getInstance().getTime());
        // This is numeric addition, not concatenation: with time 1000 and a 20-character JSON, the
        // AES key is "1020".
        String key = String.valueOf(time + json.length());
        String data = AESUtil.encode(json, key);// json加密
        // Here time + data is string concatenation, so the MD5 input is "1000" followed by the
        // ciphertext. The key parameter sent is this digest, not the AES key.
        key = MD5Util.MD5(time + data); // 密钥加密
        try {
            // If encoding throws, the catch only prints the trace and the unencoded ciphertext is
            // sent.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        // length of the plain JSON before encryption
        params.put("dl", String.valueOf(json.length()));

        HttpClientUtils.get(UrlUtil.goodsClassification, params,
                new ResponseHandlerInterface() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.removeDialog(GoodsClassificationActivity.this);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        DialogUtil.showProgressDialog(
                                GoodsClassificationActivity.this,
                                Window.FEATURE_OPTIONS_PANEL, "数据加载中...");
                    }

                    // The reply's time and dl are added numerically to rebuild the AES key,
                    // mirroring the request: time 2000 and dl 35 give the key "2035".
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        AbLogUtil.d(TAG, "服务器端返回结果为：" + content);
                        ResultBean resultBean = JSON.parseObject(content,
                                ResultBean.class);
                        long time = resultBean.getTime();
                        int dl = resultBean.getDl();
                        String key = String.valueOf(dl + time);
                        int state = resultBean.getState();
                        Message message = new Message();
                        // Only state 0 carries category data. The other codes become message 11 or
                        // 12, with the toast text in obj.
                        switch (state) {
                            case 0:// 成功
                                String data = resultBean.getData();
                                // The decrypted text nests "data" twice: the outer object's data
                                // field is an object whose own data field holds the category
                                // array.
                                data = AESUtil.decode(data, key);
                                String result = JSON.parseObject(data).getString(
                                        "data");
                                AbLogUtil.d(TAG, "最终解析结果为：" + result);
                                JSONObject jsonObject = JSON.parseObject(result);
                                AbLogUtil.d(TAG, "最终解析结果为：" + jsonObject.getString("data"));
                                typeInfos = JSON.parseArray(
                                        jsonObject.getString("data"),
                                        GoodsTypeInfo.class);
                                // UI work is left to the handler. Message 10 tells it that
                                // typeInfos has been assigned.
                                myHandler.sendEmptyMessage(10);
                                break;
                            case 11002:// 用户不存在
                                message.what = 11;
                                message.obj = "用户不存在！";
                                myHandler.sendMessage(message);
                                break;
                            case 11003:// 密码错误
                                message.what = 11;
                                message.obj = "密码错误！";
                                myHandler.sendMessage(message);
                                break;
                            case 11008:// 参数传递错误
                            // Code 11008 falls through to default, so both show the same text
                            // under code 12.
                            default:// 其他
                                message.what = 12;
                                message.obj = "参数传递错误！";
                                myHandler.sendMessage(message);
                                break;
                        }
                    }

                    // The dialog is removed here and again in handleMessage. The failure content
                    // becomes the toast text under code 11.
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        DialogUtil.removeDialog(GoodsClassificationActivity.this);
                        Message message = new Message();
                        message.what = 11;
                        message.obj = content;
                        myHandler.sendMessage(message);
                    }

                });
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity.
     * Every message first removes the progress dialog; 10 then draws the list or reports no data,
     * and any other code toasts msg.obj.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(GoodsClassificationActivity.this);
            switch (msg.what) {
                case 10:
                    if (typeInfos != null && typeInfos.size() > 0) {
                        drawView(typeInfos);
                    } else {
                        ToastUtil.showToast(GoodsClassificationActivity.this,
                                "暂无数据 ！");
                    }
                    break;
                case 11:
                    ToastUtil.showToast(GoodsClassificationActivity.this,
                            (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(GoodsClassificationActivity.this,
                            (String) msg.obj);
                    break;
                default:
                    ToastUtil.showToast(GoodsClassificationActivity.this,
                            (String) msg.obj);
                    break;
            }

        }

    };

    /**
     * Needs a non-empty list because it reads element 0; handleMessage checks the size before
     * calling it.
     */
    private void drawView(List<GoodsTypeInfo> list) {
        adapter = new MyAdapter(this, list);
        lv_Type.setAdapter(adapter);
        lv_Type.setOnItemClickListener(this);
        myFragment = new TypeGoodsListActivity();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_typecontainer,
                myFragment);
        Bundle bundle = new Bundle();
        bundle.putString("typeId", list.get(0).getCatId());
        myFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction proceed even if the activity state was
        // already saved by the time the asynchronous reply arrives.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        cur_pos = position;
        // Indexes typeInfos by the row id the adapter reports, not by the position argument.
        final GoodsTypeInfo type = typeInfos.get((int) id);
        // Refreshing redraws the rows, so the row at the new cur_pos turns red and the previous
        // one reverts.
        adapter.notifyDataSetChanged();
        // A new fragment with its own typeId argument replaces the old one rather than updating
        // it.
        myFragment = new TypeGoodsListActivity();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_typecontainer,
                myFragment);
        Bundle bundle = new Bundle();
        bundle.putString("typeId", type.getCatId());
        myFragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    /**
     * Holds the title view in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tvIndexItemValue;
    }

    private class MyAdapter extends Adapter<GoodsTypeInfo> {

        public MyAdapter(Context context, List<GoodsTypeInfo> list) {
            super(context, list);
        }

        @Override
        protected View ourView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            GoodsTypeInfo bean = list.get(position);
            // A row is inflated only when no recycled view is offered; otherwise its cached holder
            // is reused.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_typeitem,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.tvIndexItemValue = (TextView) convertView.findViewById(R.id.typeitem_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvIndexItemValue.setText(bean.getCatName());
            // The colour is set in both branches because a recycled row can still carry red from
            // an earlier position.
            if (position == cur_pos) {
                viewHolder.tvIndexItemValue.setTextColor(getResources().getColor(R.color.red));
            } else {
                viewHolder.tvIndexItemValue.setTextColor(getResources().getColor(R.color.tabbar_text));
            }
            return convertView;
        }

    }
}
