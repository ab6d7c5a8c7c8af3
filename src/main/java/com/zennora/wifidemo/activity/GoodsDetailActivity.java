/*
 * Shows one goods item loaded from the server and lets the user follow or unfollow it, or go on to
 * order it. The goods id and title come in as intent extras. initData sends a signed,
 * AES-encrypted detail request, and its callback decrypts the reply into goodsInfo and posts code
 * 10 to myHandler, which then calls drawView. Following and unfollowing go through doAttention,
 * which picks its endpoint from isFocus; on success it posts code 13 so the handler flips isFocus
 * and the title-bar icon. Server errors and network failures reach the user as toasts through
 * codes 11 and 12.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.GoodsFileInfo;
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
import com.zennora.wifidemo.util.play.AbSlidingPlayView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.RequestParams;

/**
 * 商品详情
 *
 */
public class GoodsDetailActivity extends TitleActivity {

    private WebView webView;
    private TextView tv_GoodsName, tv_Price, tv_kucun, tv_oldPrice, tv_yishou;
    private LinearLayout ll_Imgs;
    private Button btn_Pay;
    private ImageView iv_logo;
    /**
     * Null until the detail reply is parsed; both click listeners return early while it is null,
     * and doAttention later writes a focusId into it.
     */
    private GoodsInfo goodsInfo;
    private String goodsId, title;
    private static final String TAG = "GoodsDetailActivity";
    public LayoutInflater mInflater;
    AbSlidingPlayView mSlidingPlayView = null;
    /**
     * True when the user follows this item. drawView sets it from the server, and message 13 flips
     * it after each successful follow or unfollow, so it decides which endpoint doAttention calls.
     */
    private boolean isFocus = false;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_goodsdetailmain, null));
        mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.goodsdetail_play);
        webView = (WebView) findViewById(R.id.goodsdetail_web);
        tv_GoodsName = (TextView) findViewById(R.id.goodsdetail_name);
        tv_Price = (TextView) findViewById(R.id.goodsdetail_price);
        ll_Imgs = (LinearLayout) findViewById(R.id.goodsdetail_imglist);
        btn_Pay = (Button) findViewById(R.id.goodsdetail_pay);
        tv_oldPrice = (TextView) findViewById(R.id.goodsdetail_old_price);
        tv_kucun = (TextView) findViewById(R.id.goodsdetail_kucun_text);
        tv_yishou = (TextView) findViewById(R.id.goodsdetail_yishou);
        iv_logo = (ImageView) findViewById(R.id.goodsdetail_type_image);
    }

    @Override
    protected void initView() {
        // The launching intent must carry extras with "goodsId" and "title"; with no extras
        // getExtras returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        goodsId = bundle.getString("goodsId");
        title = bundle.getString("title");
        setTitle(title);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.attention);
    }

    @Override
    protected void initData() {
        // goodsId must be a decimal integer string, or parseInt throws NumberFormatException.
        getGoodsDetail(Integer.parseInt(goodsId));
    }

    @Override
    protected void setListener() {
        btn_Pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the detail reply has filled goodsInfo.
                if (goodsInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // putSerializable requires GoodsInfo to be Serializable; OrderConfirmActivity gets
                // it under the key "bean".
                bundle.putSerializable("bean", goodsInfo);
                Intent intent = new Intent(GoodsDetailActivity.this, OrderConfirmActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsInfo == null) {
                    return;
                }
                // Sends the goods id taken from the loaded item, not the intent extra.
                doAttention(WifiApplication.getInstance().getUserId_2(), goodsInfo.getGoodsId());
            }
        });
    }

    /**
     * 关注取消关注商品
     *
     * @param userId
     * @param goodsId
     */
    private void doAttention(String userId,String goodsId){
        RequestParams params = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        String url = "";
        // When the item is already followed, the follow record is removed by its focusId;
        // otherwise a new follow is created from goodsId.
        if(isFocus){
            Log.d(TAG,"getFocusId"+goodsInfo.getFocusId());
            map.put("focusId",goodsInfo.getFocusId());
            map.put("userId",userId);
            url = UrlUtil.deleteAttention;
        }else {
            map.put("goodsId",goodsId);
            map.put("userId",userId);
            url = UrlUtil.attentionGoods;
        }

        //data
        String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
        Log.d(TAG, "================" + jsonStr);
        //time
        Long currentTime = TimeUtil.getCurrentTimeMillis();
        // getTime must hold a string that parses as a long; it is added to the local clock to form
        // the timestamp sent as time.
        Long addTime = Long.parseLong(WifiApplication.getInstance().getTime());
        Long time = currentTime + addTime;
        //密钥种子
        String keySeed = String.valueOf(time + jsonStr.length());
        //data
        String data = AESUtil.encode(jsonStr, keySeed);
        //key
        String key = MD5Util.MD5(time + data);
        //字符串编码
        try {
            // URL encoding runs after the key is computed, so it does not alter what the key was
            // computed from.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        params.put("dl", String.valueOf(jsonStr.length()));

        // The callbacks run after this method returns; they hand UI work to myHandler through
        // message codes.
        HttpClientUtils.post(url, params, new ResponseHandlerInterface() {
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(GoodsDetailActivity.this);
            }

            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(GoodsDetailActivity.this, 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                //解析后台返回的字符串
                Log.d(TAG, "服务器端返回的数据为：" + content);
                ResultBean result = JSON.parseObject(content, ResultBean.class);
                long resTime = result.getTime();
                int resDl = result.getDl();
                // resDl + resTime is numeric addition, so dl 50 and time 2000 give the decryption
                // key "2050", the same scheme the request uses for its seed.
                String resKey = String.valueOf(resDl + resTime);
                int resState = result.getState();
                Message msg = new Message();
                switch (resState) {
                    case 0:
                        //正确获取数据，进行相关逻辑处理
                        String resData = result.getData();
                        //解密
                        String json = AESUtil.decode(resData, resKey);
                        // The decrypted reply nests its result twice: data.data holds focusId.
                        JSONObject jsonObj = JSON.parseObject(json);
                        JSONObject jsonObject1 = jsonObj.getJSONObject("data");
                        Log.d(TAG, "json "+jsonObj.getString("data"));
                        Log.d(TAG, "focusId "+jsonObject1.getJSONObject("data").getString("focusId"));
                        // Keeps the returned focusId so that a later unfollow can send it.
                        goodsInfo.setFocusId(jsonObject1.getJSONObject("data").getString("focusId"));
                        String resultJson = jsonObj.getString("data");
                        AbLogUtil.d(TAG, "最终解析数据为：" + resultJson);
                        myHandler.sendEmptyMessage(13);
                        break;
                    // State 11008 and every other nonzero state show the same text, through codes
                    // 11 and 12.
                    case 11008:
                        msg.what = 11;
                        msg.obj = "参数传递错误！";
                        myHandler.sendMessage(msg);
                        break;
                    default:
                        msg.what = 12;
                        msg.obj = "参数传递错误！";
                        myHandler.sendMessage(msg);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.removeDialog(GoodsDetailActivity.this);
                Message msg = new Message();
                msg.what = 11;
                // The failure content becomes the toast text.
                msg.obj = content;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取商品详情
     */
    private void getGoodsDetail(int goodsId) {
        //请求参数
        RequestParams params = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("goodsId", goodsId);
        map.put("userId", WifiApplication.getInstance().getUserId_2());

        //拼接参数字符串
        //data
        String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
        Log.d(TAG, "================" + jsonStr);
        //time
        Long currentTime = TimeUtil.getCurrentTimeMillis();
        Long addTime = Long.parseLong(WifiApplication.getInstance().getTime());
        Long time = currentTime + addTime;
        //密钥种子
        String keySeed = String.valueOf(time + jsonStr.length());
        //data
        String data = AESUtil.encode(jsonStr, keySeed);
        //key
        String key = MD5Util.MD5(time + data);
        //字符串编码
        try {
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        params.put("dl", String.valueOf(jsonStr.length()));

        // Details are fetched with GET, while follow changes use POST.
        HttpClientUtils.get(UrlUtil.goodsDetail, params, new ResponseHandlerInterface() {
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(GoodsDetailActivity.this);
            }

            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(GoodsDetailActivity.this, 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                //解析后台返回的字符串
                Log.d(TAG, "服务器端返回的数据为：" + content);
                ResultBean result = JSON.parseObject(content, ResultBean.class);
                long resTime = result.getTime();
                int resDl = result.getDl();
                String resKey = String.valueOf(resDl + resTime);
                int resState = result.getState();
                Message msg = new Message();
                switch (resState) {
                    case 0:
                        //正确获取数据，进行相关逻辑处理
                        String resData = result.getData();
                        //解密
                        String json = AESUtil.decode(resData, resKey);
                        JSONObject jsonObj = JSON.parseObject(json);
                        String resultJson = jsonObj.getString("data");
                        AbLogUtil.d(TAG, "最终解析数据为：" + resultJson);
                        // The goods item sits two levels down in the decrypted reply, under
                        // data.data.
                        JSONObject job = JSON.parseObject(resultJson);
                        // goodsInfo is assigned in the callback but drawn only once message 10
                        // reaches the handler.
                        goodsInfo = JSON.parseObject(job.getString("data"), GoodsInfo.class);
                        myHandler.sendEmptyMessage(10);

                        break;
                    case 11008:
                        msg.what = 11;
                        msg.obj = "参数传递错误！";
                        myHandler.sendMessage(msg);
                        break;
                    // 11009 has its own message; 11008 and unknown states fall back to a generic
                    // one.
                    case 11009:
                        msg.what = 11;
                        msg.obj = "用户已存在！";
                        myHandler.sendMessage(msg);
                        break;
                    default:
                        msg.what = 12;
                        msg.obj = "参数传递错误！";
                        myHandler.sendMessage(msg);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.removeDialog(GoodsDetailActivity.this);
                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);
            }
        });
    }


    private void drawView(GoodsInfo bean) {
        mInflater = LayoutInflater.from(this);

        //幻灯片的处理
        String[] imgs = bean.getImages();
        // Each image URL becomes one slideshow page with an empty caption, scaled to fill the
        // page.
        for (int i = 0; i < imgs.length; i++) {
            View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
            ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
            TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
            mPlayText.setText("");
            mPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
            //项目中使用的网络加载图片的组件可以自己随意更换。
            WifiApplication.getInstance().display(imgs[i], mPlayImage);
            //添加到轮播控件
            mSlidingPlayView.addView(mPlayView);
        }
        Log.d(TAG, String.valueOf(bean.getIsFocus()));
        // An isFocus of 0 means not followed and any other value means followed; the title-bar
        // icon is set to match.
        if(bean.getIsFocus() == 0){
            isFocus=false;
            ivRight.setImageResource(R.drawable.attention);
        }else {
            isFocus=true;
            ivRight.setImageResource(R.drawable.person_center_jingyan_star);
        }

        //商品详情的处理
        String htmlData = bean.getMallGoodsContent().getContent();
        // Turns the entity-encoded content back into HTML by dropping "&amp;" and replacing quot;,
        // lt; and gt; with their characters; replaceAll takes regexes, but none of these patterns
        // has special characters.
        htmlData = htmlData.replaceAll("&amp;", "");
        htmlData = htmlData.replaceAll("quot;", "\"");
        htmlData = htmlData.replaceAll("lt;", "<");
        htmlData = htmlData.replaceAll("gt;", ">");
        webView.getSettings().setDomStorageEnabled(true);
        // With a null base URL the page loads as about:blank, using UTF-8 as its encoding.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

        //商品相关信息的填充
        tv_GoodsName.setText(bean.getGoodsName());
        tv_Price.setText("￥" + bean.getSalePrice());
        // ORs the strike-through flag into the current paint flags, so the other flags are kept.
        tv_oldPrice.setPaintFlags(tv_oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_oldPrice.setText(bean.getMarketPrice());
        tv_kucun.setText(bean.getMallGoodsCount().getStockCount());
        tv_yishou.setText("已够" + bean.getMallGoodsCount().getSaleCount());
        iv_logo.setImageResource(R.drawable.shop_goods);

        //图片列表的填充
        List<GoodsFileInfo> goodsFileInfos = bean.getMallGoodsFileSet();
        // Each file path becomes an image with no caption, added to the list below the details.
        for (int i = 0 ;i < goodsFileInfos.size();i++){
            View mPlayImage = mInflater.inflate(R.layout.play_view_item, null);
            ImageView imageView = (ImageView) mPlayImage.findViewById(R.id.mPlayImage);
            TextView textView = (TextView) mPlayImage.findViewById(R.id.mPlayText);
            textView.setVisibility(View.GONE);
            WifiApplication.getInstance().display(goodsFileInfos.get(i).getFilePath(),imageView);
            // setPadding takes pixels, so this is 10 px above and below, not 10 dp.
            mPlayImage.setPadding(0,10,0,10);
            ll_Imgs.addView(mPlayImage);
        }
        AbLogUtil.d(TAG,"商品的库存为：" + bean.getMallGoodsCount().getStockCount());
    }


    /**
     * 消息队列处理
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler uses the looper of the thread that creates the activity, so
            // the network callbacks post codes here and the UI changes run on that thread: 10
            // draws the item, 11 and 12 toast msg.obj, 13 flips the follow state.
            switch (msg.what) {
                case 10:
                    // A state-0 reply whose data parsed to null shows a failure toast instead of
                    // drawing.
                    if (goodsInfo != null) {
                        drawView(goodsInfo);
                    } else {
                        ToastUtil.showToast(GoodsDetailActivity.this, "获取数据失败！");
                    }
                    break;
                case 11:
                    ToastUtil.showToast(GoodsDetailActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(GoodsDetailActivity.this, (String) msg.obj);
                    break;
                case 13:
                    // isFocus still holds the state from before the request, so true here means an
                    // unfollow just succeeded; it is flipped only after the icon and toast.
                    if(isFocus){
                        ivRight.setImageResource(R.drawable.attention);
                        ToastUtil.showToast(getApplicationContext(),"取消关注成功！");
                    }else{
                        ivRight.setImageResource(R.drawable.person_center_jingyan_star);
                        ToastUtil.showToast(getApplicationContext(),"关注商品成功！");
                    }
                    isFocus = !isFocus;
                    break;
                default:
                    break;
            }
        }
    };


}
