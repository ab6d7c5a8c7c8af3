/*
 * Shows a shop screen with a sliding advertisement banner on top and three tabbed shop fragments
 * underneath. On setup it attaches the first fragment and asks the server for the ad list.
 * Requests and image URLs are built the same way: a JSON string is AES-encrypted with a key seed
 * made from an adjusted timestamp plus the plaintext length, then signed with an MD5 of the
 * timestamp and cipher text. The HTTP callback decrypts the reply, stores the ads in list and
 * posts a Message to myHandler, which builds the banner slides from that list. Tapping a slide
 * opens the matching ad's detail screen.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.fragment.IntegralShopFragment;
import com.zennora.wifidemo.fragment.MaterialShopFragment;
import com.zennora.wifidemo.fragment.VirtualShopFragment;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.util.images.AbImageLoader;
import com.zennora.wifidemo.util.play.AbSlidingPlayView;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

public class NewGoodsActivity extends TitleActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AbSlidingPlayView.AbOnItemClickListener, AbSlidingPlayView.AbOnChangeListener {
    private static final String TAG = "NewGoodsActivity";
    AbSlidingPlayView mSlidingPlayView = null;
    public LayoutInflater mInflater;
    private RelativeLayout re_Score, re_Virtual, re_Goods, re_More;
    IntegralShopFragment fragment1;
    VirtualShopFragment fragment2;
    MaterialShopFragment fragment3;
    private View v1, v2, v3;
    private FragmentTransaction transaction;
    /**
     * Latest ads returned by the server, assigned in the success callback; drawView builds slides
     * from it and onClick(int) indexes into it by slide position.
     */
    private List<AdInfo> list;
    private AbImageLoader abImageLoader = null;

    private int page = 1;
    /**
     * Created in a field initializer while the activity is being built on the main thread, so its
     * messages are handled on the main thread where views may be touched. It removes any progress
     * dialog first for every message. Codes 11 and 12 show msg.obj as a toast, and 13 builds the
     * banner or reports an empty ad list.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.removeDialog(NewGoodsActivity.this);
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    ToastUtil.showToast(NewGoodsActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(NewGoodsActivity.this, (String) msg.obj);
                    break;
                case 13:
                    // A null or empty list means the server answered with state 0 but carried no
                    // ads, so no slides are drawn.
                    if (list == null || list.size() <= 0) {
                        ToastUtil.showToast(NewGoodsActivity.this, "获取广告数据失败！");
                    } else {
                        drawView(list);
                    }
                    break;
            }

        }
    };

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_newshoping, null));
        mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.shop_play);
        re_Score = (RelativeLayout) findViewById(R.id.shoping_clasc);
        re_Virtual = (RelativeLayout) findViewById(R.id.shoping_Virtual);
        re_Goods = (RelativeLayout) findViewById(R.id.shoping_Goods);
        re_More = (RelativeLayout) findViewById(R.id.shoping_More);
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        v3 = findViewById(R.id.v3);
        // The first tab's fragment is attached here, before any click, so the screen opens with it
        // showing.
        transaction = getSupportFragmentManager().beginTransaction();
        if (fragment1 == null) {
            fragment1 = new IntegralShopFragment();
            transaction.add(R.id.newshoping_contain, fragment1);
        } else {
            transaction.show(fragment1);
        }
        Bundle bundle = new Bundle();
        // Arguments are set after transaction.add but before commit, while the fragment is not yet
        // attached, so typeId "10" is in place when it is created.
        bundle.putString("typeId", "10");
        fragment1.setArguments(bundle);
        transaction.commit();
        re_Score.setOnClickListener(this);
        re_Virtual.setOnClickListener(this);
        re_Goods.setOnClickListener(this);
        re_More.setOnClickListener(this);
        // Requests page "1", ad type "0", placement "1003"; the reply arrives asynchronously and
        // ends in myHandler.
        getAdList("1", "0", "1003");
    }

    @Override
    protected void initView() {
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void setListener() {

    }

    /**
     * Switches the visible tab on a fresh transaction, hiding every fragment that exists and then
     * adding the chosen one on first use or showing it otherwise. Index 0, 1 and 2 map to typeId
     * "10", "11" and "12"; any other index commits a transaction that only hides.
     */
    public void setChioceItem(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        clearChioce();
        hideFragments(transaction);
        Bundle bundle = new Bundle();
        switch (index) {
            case 0:
                if (fragment1 == null) {
                    fragment1 = new IntegralShopFragment();
                    transaction.add(R.id.newshoping_contain, fragment1);
                } else {
                    transaction.show(fragment1);
                }
                // isAdded is still false just after transaction.add, because the transaction is
                // not committed yet, so only a newly created fragment gets its typeId; one
                // attached earlier keeps the arguments it was created with.
                if (!fragment1.isAdded()) {
                    bundle.putString("typeId", "10");
                    fragment1.setArguments(bundle);
                }
                break;
            case 1:
                if (fragment2 == null) {
                    fragment2 = new VirtualShopFragment();
                    transaction.add(R.id.newshoping_contain, fragment2);
                } else {
                    transaction.show(fragment2);
                }
                if (!fragment2.isAdded()) {
                    bundle.putString("typeId", "11");
                    fragment2.setArguments(bundle);

                }
                break;
            case 2:
                if (fragment3 == null) {
                    fragment3 = new MaterialShopFragment();
                    transaction.add(R.id.newshoping_contain, fragment3);
                } else {

                    transaction.show(fragment3);
                }
                if (!fragment3.isAdded()) {
                    bundle.putString("typeId", "12");
                    fragment3.setArguments(bundle);
                }
                break;
            default:
                break;
        }
        transaction.commit();

    }

    /**
     * Hides only the fragments already created; a null fragment has never been added and so needs
     * no hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragment1 != null) {
            transaction.hide(fragment1);
        }
        if (fragment2 != null) {
            transaction.hide(fragment2);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }

    }


    public void clearChioce() {


    }


    private void testImasge() {
        abImageLoader = AbImageLoader.getInstance(this);
        mInflater = LayoutInflater.from(this);
        View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
        TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
        mPlayText.setText("广告来了广告大发好啊");
        mPlayImage
                .setBackgroundResource(R.drawable.testuserimg);


        View mPlayView1 = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage1 = (ImageView) mPlayView1.findViewById(R.id.mPlayImage);
        TextView mPlayText1 = (TextView) mPlayView1.findViewById(R.id.mPlayText);
        mPlayText1.setText("呃呃呃呃");
        mPlayImage1
                .setBackgroundResource(R.drawable.testuserimg);

        View mPlayView2 = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage2 = (ImageView) mPlayView2.findViewById(R.id.mPlayImage);
        TextView mPlayText2 = (TextView) mPlayView2.findViewById(R.id.mPlayText);
        mPlayText2.setText("这是在哪里啊");
        abImageLoader.display(mPlayImage2, "http://203.0.113.16/dev/120x120/2015-07/14/14368379891297848.png");

        mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
        mSlidingPlayView.addView(mPlayView);
        mSlidingPlayView.addView(mPlayView1);
        mSlidingPlayView.addView(mPlayView2);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //停止播放
        mSlidingPlayView.stopPlay(); //这样可以在用户离开当前界面时，轮询也停止了，节省了资源。
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-to-refresh repeats the same ad request as the first load.
        page = 1;
        getAdList("1", "0", "1003");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
    }


    /**
     * page is sent as a string in the request JSON and is separate from the page field. The
     * plaintext has the form {data:{...}}, made by wrapping the map's JSON in a literal prefix.
     */
    private void getAdList(String page, String adType, final String placeId) {
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("adType", adType);
        map.put("placeId", placeId);
        String data = JsonUtil.getJson(map);
        String jsonStr = "{data:" + data + "}";
        Log.d(TAG, "================" + jsonStr);
        // The local clock is shifted by the offset stored in the application, parsed as a long, so
        // that time is the value sent to the server.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        // The AES key seed is the decimal text of time plus the plaintext length: for time
        // 1500000000000 and a 50-character jsonStr it is "1500000000050". The server needs both
        // numbers, which is why time and dl are sent.
        String keySeed = String.valueOf(time + jsonStr.length());
        String data_encode = AESUtil.encode(jsonStr, keySeed);
        // The signature covers the timestamp followed by the cipher text, taken before URL
        // encoding.
        String key = MD5Util.MD5(time + data_encode);
        try {
            // If UTF-8 were reported unsupported, the stack trace is printed and the cipher text
            // is sent without URL encoding.
            data_encode = URLEncoder.encode(data_encode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data_encode);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        // dl is the plaintext length; together with time it lets the receiver rebuild the key
        // seed.
        params.put("dl", String.valueOf(jsonStr.length()));
        HttpClientUtils.get(UrlUtil.getAdlist, params, new ResponseHandlerInterface() {


            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, "服务器端返回的数据为：" + content);
                ResultBean result = JSON.parseObject(content, ResultBean.class);
                // state 0 carries an encrypted payload, 11001 is reported as a parameter error,
                // and any other value as an unknown error; each case posts a Message with code 11
                // or 13.
                int state = result.getState();
                Message msg = new Message();
                switch (state) {
                    case 0:
                        long time = result.getTime();
                        int len = result.getDl();
                        // Mirrors the request scheme: the reply's length and time fields are added
                        // to rebuild the seed used to decrypt data.
                        String keySeed = String.valueOf(len + time);
                        final String data = result.getData();
                        String jsonStr = AESUtil.decode(data, keySeed);
                        // The decrypted text wraps the result in a data field whose value is
                        // itself a JSON string, which holds the ad array under data and the text
                        // under message.
                        String resultJson = JSON.parseObject(jsonStr).getString("data");
                        AbLogUtil.d(TAG, "解密结果为:" + resultJson);
                        JSONObject jsonRe = JSON.parseObject(resultJson);
                        // list is replaced before the message is posted, so the handler sees the
                        // new ads when it processes code 13.
                        list = JSON.parseArray(jsonRe.getString("data"), AdInfo.class);
                        msg.what = 13;
                        msg.obj = jsonRe.getString("message");
                        myHandler.sendMessage(msg);
                        break;
                    case 11001:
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
                DialogUtil.removeDialog(NewGoodsActivity.this);
                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Adds one banner slide per AdInfo in list order, so a slide's position is the same index in
     * list that onClick(int) reads. Each slide shows the ad description and an image loaded from a
     * signed URL.
     */
    private void drawView(List<AdInfo> list) {
        mInflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {
            View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
            ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
            // FIT_XY stretches the server image to fill the slide, whatever its aspect ratio.
            mPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
            TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
            mPlayText.setText(list.get(i).getDescription());
            String imageUrl = getImageUrl(list.get(i));
            AbLogUtil.d(TAG, "" + imageUrl);
            WifiApplication.getInstance().display(imageUrl, mPlayImage);
            mSlidingPlayView.addView(mPlayView);
        }
        //设置可以点击
        mSlidingPlayView.setOnItemClickListener(this);
        // onChange is empty, so page changes currently do nothing beyond the banner's own
        // behaviour.
        mSlidingPlayView.setOnPageChangeListener(this);

    }

    /**
     * Builds the image request as a GET query string instead of RequestParams, using the same
     * time, key seed, AES and MD5 steps as getAdList. The plaintext is assembled by hand as
     * {click:<phone info JSON>,data:{userId,adId}}, with the user and ad ids taken from the phone
     * info object built for this ad.
     */
    private String getImageUrl(AdInfo bean) {
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(NewGoodsActivity.this, bean.getAdId());
        String clickStr = JsonUtil.getJson(phoneInfo);
        String click = "{click:" + clickStr + ",";
        AbLogUtil.d(TAG, "-----------------------" + click);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("userId", phoneInfo.getUserId());
        map2.put("adId", phoneInfo.getAdId());
        String data = "data:" + JsonUtil.getJson(map2) + "}";
        AbLogUtil.d(TAG, "-----------------------" + data);
        String jsonStr = click + data;

        Log.d(TAG, "================" + jsonStr);
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        String keySeed = String.valueOf(time + jsonStr.length());
        String data_decode = AESUtil.encode(jsonStr, keySeed);
        String key = MD5Util.MD5(time + data_decode);
        try {
            data_decode = URLEncoder.encode(data_decode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            data_decode = URLEncoder.encode(data_decode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // time, the encoded cipher text, the signature and the plaintext length are passed in the
        // same roles as the ad-list request parameters.
        String urlStr = "time=" + time
                + "&data=" + data_decode
                + "&key=" + key
                + "&dl=" + String.valueOf(jsonStr.length());
        return UrlUtil.showImgs + "?" + urlStr;
    }


    @Override
    public void onClick(int position) {
        // The slide position is used directly as the index into list.
        AdInfo bean = list.get(position);
        Bundle bundle = new Bundle();
        // The whole AdInfo is handed to the detail screen as a Serializable extra under "adinfo".
        bundle.putSerializable("adinfo", bean);

        Intent intent = new Intent(NewGoodsActivity.this, TaskDetail.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onChange(int position) {
    }

    @Override
    public void onClick(View v) {
        // v1, v2 and v3 mark the selected tab, exactly one of them visible for the first three
        // tabs. The fourth tab starts a separate classification screen and leaves the current tab
        // and its indicator unchanged.
        switch (v.getId()) {
            case R.id.shoping_clasc:
                v1.setVisibility(View.VISIBLE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.GONE);
                setChioceItem(0);
                break;
            case R.id.shoping_Virtual:
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.VISIBLE);
                v3.setVisibility(View.GONE);
                setChioceItem(1);
                break;
            case R.id.shoping_Goods:
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.VISIBLE);
                setChioceItem(2);
                break;
            case R.id.shoping_More:
                Intent intent = new Intent(NewGoodsActivity.this, GoodsClassificationActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
