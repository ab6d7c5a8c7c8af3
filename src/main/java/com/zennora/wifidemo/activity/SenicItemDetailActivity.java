/*
 * Screen that loads one scenic item's details and shows its image, name, distance and HTML text,
 * with a voice-guide popup and two route buttons. initData resolves the item id and starts a GET.
 * The BaseHandler callbacks post a Message to myHandler: what 10 carries the JSON on success, and
 * what 11 carries the state on failure. myHandler then updates the views. senicItemData and
 * senicVoiceList stay null until a successful response arrives. Each route button sets result code
 * 1003 with a "type" flag and the "index" extra, then finishes.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

/**
 * 描述  景点详情
 */
public class SenicItemDetailActivity extends TitleActivity {

    private final static String TAG = "SenicItemDetailActivity";

    private TextView titleLabel;
    private TextView distanceLabel;
    private WebView webView;
    ImageView titleImageView;
    private SenicItemDetailActivity context;
    MediaPlayer mp;
    String voiceUrl;
    private RelativeLayout playBtn;
    /**
     * Checked in onPause to decide whether to reset the play button image and stop and release mp.
     */
    private boolean isPlayAudio = false;//是否正在播放(音频)

    private LinearLayout fromLl; //从这里开始
    private LinearLayout desLl;//到这里去

    /**
     * Current voice popup, kept so that a tap while it is still playing is ignored.
     */
    private TravelVoicePopWindow travelVoicePopWindow; // 语音播放
    private JSONArray senicVoiceList;// 语音列表

    /**
     * Taken from the "index" extra and echoed back unchanged in the result intent of both route
     * buttons.
     */
    private int senicIndex = 0;


    private JSONObject senicItemData;    //数据

    private int senicItemId;

    /**
     * A boxed Integer, so the null that getInteger returns for a missing "isFree" can be stored
     * without unboxing.
     */
    private Integer isFree = 0; // 是否免费

    //handler
    private Handler myHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that builds the activity,
        // the main thread, so view updates here are on that thread. The loading dialog is removed
        // first for both outcomes.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(SenicItemDetailActivity.this.context);
            switch (msg.what) {
                // 数据获取正常
                case 10: {
                    // Reads the response's "data" object and its voice list, then fills the image,
                    // the name, and the distance as 直线距离约: followed by the server's "distance"
                    // string. A missing senicItemContentText makes replace throw.
                    final JSONObject jsonObj = (JSONObject) msg.obj;
                    SenicItemDetailActivity.this.senicItemData = jsonObj.getJSONObject("data");
                    SenicItemDetailActivity.this.senicVoiceList = jsonObj.getJSONObject("data").getJSONArray("senicItemVoiceList");
                    WifiApplication.getInstance().display(senicItemData.getString("itemPreview"), SenicItemDetailActivity.this.titleImageView);
                    SenicItemDetailActivity.this.titleLabel.setText(senicItemData.getString("itemName"));
                    SenicItemDetailActivity.this.distanceLabel.setText("直线距离约:" + senicItemData.getString("distance"));

                    SenicItemDetailActivity.this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    String htmlStr = senicItemData.getString("senicItemContentText");

                    SenicItemDetailActivity.this.webView.getSettings().setDomStorageEnabled(true);
                    htmlStr = htmlStr.replace("<body>",
                            "<body style=\"background:#e0e0e0\">");
                    Log.d(TAG, htmlStr);
                    SenicItemDetailActivity.this.webView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
                    isFree = senicItemData.getInteger("isFree");
                    showBusyStatus();

                    break;
                }
                //数据获取异常
                case 11: {
                    // The state is unboxed from msg.obj; the toast text is the same for every
                    // state.
                    int reason = (int) msg.obj;
                    String toastStr = "未知错误";
                    ToastUtil.showToast(SenicItemDetailActivity.this.context, toastStr);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Besides finding views, this reads the "index" extra and wires the play and route buttons.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void findViewId() {
        this.context = this;
        addView(View.inflate(this, R.layout.activity_senic_item_detail_scroll,
                null));
        titleImageView = (ImageView) findViewById(R.id.senic_item_detail_title_image);
        titleLabel = (TextView) findViewById(R.id.senic_detail_title_Label);
        distanceLabel = (TextView) findViewById(R.id.senic_detail_distance_Label);
        webView = (WebView) findViewById(R.id.senic_item_detail_webview);
        // getExtras() is null when the intent carries no extras at all. getInt returns 0 when only
        // "index" is absent.
        senicIndex = getIntent().getExtras().getInt("index");
        playBtn = (RelativeLayout) findViewById(R.id.senic_item_detail_play_button);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断语音文件是否存在
                if (senicVoiceList == null || senicVoiceList.size() <= 0) {
                    ToastUtil.showToast(context, "语音文件不存在");
                    return;
                }
                // 判断语音pop是否为空
                if (travelVoicePopWindow != null) {
                    // If the existing popup is still playing, the tap does nothing. Otherwise a
                    // fresh popup replaces it, built from the current list, item name and preview.
                    if (travelVoicePopWindow.isPlayVoice) { // 说明点击了播放语音
                        return;
                    } else {
                        travelVoicePopWindow = null;
                    }
                }

                // 实例化语音pop
                travelVoicePopWindow = new TravelVoicePopWindow(context,
                        senicVoiceList, senicItemData.getString("itemName"), senicItemData.getString("itemPreview"), true);

                // Anchored to the root of the decor view, so the popup is positioned against the
                // whole activity window.
                travelVoicePopWindow.showPopupWindow(SenicItemDetailActivity.this.getWindow()
                        .getDecorView().getRootView());

            }
        });

        fromLl = (LinearLayout) findViewById(R.id.travel_senic_from);
        desLl = (LinearLayout) findViewById(R.id.travel_senic_des);
        fromLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // "type" is true for the from button and false for the destination button; the
                // result code is 1003 in both cases.
                bundle.putBoolean("type", true);
                bundle.putInt("index", senicIndex);
                intent.putExtras(bundle);
                context.setResult(1003, intent);
                context.finish();

            }
        });
        desLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("type", false);
                bundle.putInt("index", senicIndex);
                intent.putExtras(bundle);
                context.setResult(1003, intent);
                context.finish();
            }
        });
    }

    @Override
    protected void initView() {
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        setTitle("景点详情");
        // Callers pass the id as "senicItemId" or the item's JSON under "data"; with neither, item 0 is requested.
        senicItemId = getIntent().getIntExtra("senicItemId", getIntent().hasExtra("data") ? JSONObject.parseObject(getIntent().getStringExtra("data")).getIntValue("itemId") : 0);
        loadSenicItemData();
    }

    /**
     * Sends the item id together with the current latitude and longitude from WifiApplication. The
     * callbacks touch no views; they only forward to myHandler.
     */
    private void loadSenicItemData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("itemId", senicItemId);
        map.put("lat", WifiApplication.getInstance().getmCurrLocal_Lat());
        map.put("lon", WifiApplication.getInstance().getmCurrLocal_Lng());
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = "SenicItemDetailActivity";
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonGetRequest(map,
                UrlUtil.senicItemDetail, new BaseHandler(context) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.what = 10;
                        myHandler.sendMessage(message);
                    }

                    @Override
                    public void onFail(final int state) {
                        Message message = new Message();
                        message.what = 11;
                        // The int state is autoboxed to Integer here and unboxed again in case 11.
                        message.obj = state;
                        myHandler.sendMessage(message);
                    }
                });
    }

    private void showBusyStatus() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is stopped only when isPlayAudio is set, and the flag is cleared only if mp
        // exists.
        if (isPlayAudio) {
            playBtn.setBackgroundResource(R.drawable.playaudio);
            if (mp != null) {
                mp.stop();
                mp.release();
                isPlayAudio = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player on destroy whether or not isPlayAudio is set.
        if (mp != null) {
            mp.release();
        }
    }
}
