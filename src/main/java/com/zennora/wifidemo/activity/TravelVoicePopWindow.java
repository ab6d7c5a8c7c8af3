/*
 * Shows a full-width popup that plays an audio guide for a scenic spot, in Chinese or English.
 * Showing it starts a 300 ms timer that posts StartVoice to mHandler. The handler either uses the
 * list given to the constructor or posts the current location to the server, whose result comes
 * back as message 10 (success) or 11 (failure code). playVoiceWithLocalData sets the logo, title
 * and listeners; initData then splits the list by voiceType, and showData picks a language, shows
 * its text and starts playback. startPlay and stopPlay share one MediaPlayer field and the
 * isPlayVoice flag, and dismiss always calls stopPlay.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音导览PopWindow
 */

public class TravelVoicePopWindow extends PopupWindow {
    /**
     * Refers to the popup itself, not an Android Context, so the anonymous listeners and the
     * handler can call dismiss and isShowing on it.
     */
    private final TravelVoicePopWindow mContext;

    private View conentView;
    /**
     * The activity passed to the constructor; it is used for the network handler and for toasts.
     */
    private Context viewContext;
    //语音导览界面组件
    private LinearLayout mainLineLayout;
    private RadioGroup voiceBtnGroup;
    private RelativeLayout voiceContentView;
    private ImageView voiceLogoIv;
    private TextView voiceTitleTv;
    private TextView voiceContentTv;
    private Button voicePlayBtn;
    private Button voiceCanelBtn;
    private RadioButton chVoiceBtn;
    private RadioButton enVoiceBtn;

    //语音数据
    private JSONObject chVoiceData;
    private JSONObject enVoiceData;
    /**
     * Set true by startPlay and false by stopPlay; the play button and showData read it to decide
     * whether to stop first.
     */
    public boolean isPlayVoice = false;
    /**
     * At most one player is held; stopPlay releases it and sets the field to null before another
     * can be created.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Audio path of the shown language; null when that language has no entry, and then the play
     * button does nothing.
     */
    private String voiceUrl;

    /**
     * Posted once, 300 ms after the popup is shown, to begin loading and playing.
     */
    private static final int StartVoice = 100022;

    /**
     * Read when StartVoice arrives to choose between the constructor's list and a lookup by
     * current location.
     */
    private final boolean mIsUseLocalData;
    private final JSONArray mSenicVoiceList;
    private final String mSenicName;
    private final String mSenicLogo;

    /**
     * PopWindow构造方法
     * @param context
     * @param senicVoiceList
     */
    @SuppressLint("InflateParams")
    public TravelVoicePopWindow(final FragmentActivity context, JSONArray senicVoiceList, String senicName, String senicLogo, boolean isUseLocalData){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mContext = this;
        viewContext = context;
        // 通过布局文件生成View对象， 并为各个组件进行初始化
        conentView = inflater.inflate(R.layout.travel_voice_pop, null);
        // Height is the display height minus 50 pixels, matching the 50-pixel bottom offset in
        // showPopupWindow; for example, a 1920-pixel display gives a 1870-pixel popup.
        int h = context.getWindowManager().getDefaultDisplay().getHeight()-50;
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的宽和高
        this.setContentView(conentView);
        this.setWidth(w);
        this.setHeight(h);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        //初始化相关组件
        mainLineLayout = (LinearLayout) conentView.findViewById(R.id.travel_voice_frame_pop);
        voiceBtnGroup = (RadioGroup)conentView.findViewById(R.id.travel_voice_type_group_pop);
        voiceContentView = (RelativeLayout)conentView.findViewById(R.id.travel_voice_content_pop);
        voiceLogoIv = (ImageView) conentView.findViewById(R.id.travel_voice_image_logo_pop);
        voiceTitleTv = (TextView) conentView.findViewById(R.id.travel_voice_title_text_pop);
        voiceContentTv = (TextView) conentView.findViewById(R.id.travel_voice_content_text_pop);
        voicePlayBtn = (Button)conentView.findViewById(R.id.travel_voice_play_button_pop);
        voiceCanelBtn = (Button)conentView.findViewById(R.id.travel_voice_cancel_btn_pop);
        chVoiceBtn = (RadioButton)conentView.findViewById(R.id.travel_voice_type_ch_pop);
        enVoiceBtn = (RadioButton)conentView.findViewById(R.id.travel_voice_type_en_pop);

        // Both the cancel button and the outer frame dismiss the popup, and dismiss also stops
        // playback.
        voiceCanelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.dismiss();
            }
        });
        mainLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.dismiss();
            }
        });

        // These values are only read later by the handler, so nothing is loaded until
        // showPopupWindow's timer fires.
        mIsUseLocalData = isUseLocalData;
        mSenicVoiceList = senicVoiceList;
        mSenicName = senicName;
        mSenicLogo = senicLogo;
    }

    /**
     * Posts the application's current latitude and longitude to the gps voice URL with a progress
     * dialog. Success forwards the response as message 10, and failure forwards the state code as
     * message 11, so mHandler handles both.
     */
    private void loadGpsVoiceData(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("lat", WifiApplication.getmCurrLocal_Lat());
        map.put("lon",WifiApplication.getmCurrLocal_Lng());

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = "TravelVoicePopWindow";
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.gpsVoice, new BaseHandler(viewContext) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 初始化数据,并设置监听
     * @param senicVoiceList
     */
    private void playVoiceWithLocalData(JSONArray senicVoiceList, String senicName, String senicLogo){
        // Checking the Chinese button shows Chinese data; any other checked id shows English.
        voiceBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.travel_voice_type_ch_pop){
                    showData(true);
                }else {
                    showData(false);
                }
            }
        });

        WifiApplication.getInstance().display(senicLogo, voiceLogoIv);
        voiceTitleTv.setText(senicName);
        voiceContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        voicePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPlayVoice) {
                    stopPlay();
                }else {
                    // With no audio path for the shown language, a tap while stopped is ignored.
                    if(null != voiceUrl){
                        startPlay();
                    }
                }
            }
        });
        // A listener that does nothing makes the content area clickable, so taps on it are
        // consumed here without any action.
        voiceContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        initData(senicVoiceList);
    }

    /**
     * 初始化语音数据
     * @param senicVoiceList
     */
    private void initData(JSONArray senicVoiceList){
        // Cleared first so that a new list does not keep entries or hidden buttons left over from
        // an earlier call.
        chVoiceData = null;
        enVoiceData = null;
        chVoiceBtn.setVisibility(View.VISIBLE);
        enVoiceBtn.setVisibility(View.VISIBLE);
        // voiceType 0 marks Chinese, and every other value counts as English; if several entries
        // share a language, the last one wins. For example, a list with a single voiceType 1 entry
        // hides the Chinese button and calls showData(false).
        for (int i=0;i<senicVoiceList.size();i++){
            if(0 == senicVoiceList.getJSONObject(i).getInteger("voiceType")){
                chVoiceData = senicVoiceList.getJSONObject(i);
            }else {
                enVoiceData = senicVoiceList.getJSONObject(i);
            }
        }
        //隐藏没有语音数据对应的单选按钮
        if(null == chVoiceData){
            chVoiceBtn.setVisibility(View.GONE);
        }
        if(null == enVoiceData){
            enVoiceBtn.setVisibility(View.GONE);
        }

        //显示数据
        showData((null != chVoiceData));
    }

    /**
     * 显示语音数据
     */
    private void showData(boolean isShowCh){
        // Checking a radio button here can fire the group listener when the checked state changes,
        // which calls showData again with the same flag.
        JSONObject currentData = null;
        if(isShowCh){
            currentData = chVoiceData;
            chVoiceBtn.setChecked(true);
        }else {
            currentData = enVoiceData;
            enVoiceBtn.setChecked(true);
        }
        // Any current audio is stopped before switching, so only one player plays at a time.
        if(isPlayVoice){
            stopPlay();
        }
        // If the chosen language has no data, the text view keeps its previous content and only
        // the audio path is cleared.
        if(null == currentData){
            voiceUrl = null;
            return;
        }
        voiceContentTv.setText(currentData.getString("voiceContent"));
        voiceUrl = currentData.getString("voicePath");
        startPlay();
    }

    private void startPlay() {

        // A new player is built for each play; stopPlay releases the previous one.
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(voiceUrl);
            // Preparation runs asynchronously, and playback begins in onPrepared.
            mediaPlayer.prepareAsync();
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the audio ends, stopPlay releases the player and resets the button text.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }

        });

        isPlayVoice = true;

        voicePlayBtn.setText("停止");
    }

    /**
     * Works when nothing is playing: a null player is skipped, and the flag and button text are
     * reset anyway.
     */
    private void stopPlay() {
        try {
            if (mediaPlayer != null){
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPlayVoice = false;

            voicePlayBtn.setText("播放");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // 显示获得焦点
    public void showPopupWindow(View parent){
        // Acts as a toggle: a call while the popup is showing dismisses it instead.
        if (!this.isShowing()) {
            // Placed at the bottom with a 50-pixel offset, leaving room for the height reduced in
            // the constructor.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 50);
            // The TimerTask runs on the timer's thread, so it only posts a message, and the work
            // happens in mHandler.
            Timer timer = new Timer();
            //创建定时器，300毫秒
            timer.schedule(new TimerTask(){
                public void run(){
                    Message newMessage = new Message();
                    newMessage.what = StartVoice;
                    mHandler.sendMessage(newMessage);
                }
            },300);
        }else{
            this.dismiss();
        }
    }

    /**
     * PopWindow隐藏消失
     */
    @Override
    public void dismiss() {
        // Runs for the cancel button, for the outer frame, and for a second showPopupWindow call,
        // so playback stops in every case.
        super.dismiss();

        //停止播放音乐
        stopPlay();
    }

    /**
     * Handles three message codes: StartVoice begins loading, 10 carries the server response, and
     * 11 carries a failure state code.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case StartVoice:
                    // Skips loading if the popup was dismissed during the 300 ms delay.
                    if(!mContext.isShowing()){
                        break;
                    }
                    if(mIsUseLocalData){
                        playVoiceWithLocalData(mSenicVoiceList, mSenicName, mSenicLogo);
                    }else {
                        loadGpsVoiceData();
                    }
                    break;

                // The response is read as an object nearSenicItemVoice holding senicVoiceList,
                // itemName and itemLogo, which then go through the same path as local data.
                case 10:{
                    if(!mContext.isShowing()){
                        break;
                    }
                    JSONObject data = (JSONObject)msg.obj;
                    JSONObject itemVoice = data.getJSONObject("nearSenicItemVoice");

                    playVoiceWithLocalData(itemVoice.getJSONArray("senicVoiceList")
                                            ,itemVoice.getString("itemName"), itemVoice.getString("itemLogo"));
                    break;
                }

                // Maps the server's state codes to the messages shown below; any other code shows
                // a generic error toast.
                case 11:
                    Integer errorCode = (Integer)msg.obj;
                    switch (errorCode){
                        case 10001://参数错误
                            ToastUtil.showToast(viewContext, "参数错误");
                            break;

                        case 12003://附近无语音信息
                            ToastUtil.showToast(viewContext, "附近景点无语音信息");
                            break;

                        case 12004://用户不在景区范围内
                            ToastUtil.showToast(viewContext, "用户不在景区范围内");
                            break;

                        default:
                            ToastUtil.showToast(viewContext, "异常错误");
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * An ordinary method named like the class, not a constructor. It inflates the same layout at
     * the full display height, without the 50-pixel reduction, and sets up no components or
     * listeners.
     */
    public void TravelVoicePopWindow(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // 通过布局文件生成View对象， 并为各个组件进行初始化
        conentView = inflater.inflate(R.layout.travel_voice_pop, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的宽和高
        this.setContentView(conentView);
        this.setWidth(w);
        this.setHeight(h);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }
}
