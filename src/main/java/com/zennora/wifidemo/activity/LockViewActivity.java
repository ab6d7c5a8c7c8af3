/*
 * Runs a lock-screen ad activity with three parts: a vertical pager of ads, a clock refreshed
 * every second, and a lock view whose gestures post messages to mHandler. The ads come from the
 * local database, or from a server request when none are stored. onResume drives setup through
 * initLockData, which restarts the one-second date timer and, once per instance, starts a thread
 * that posts an auto-scroll message every eight seconds while canScrollAd is set. Page changes
 * update adInfo and the lock view's left action, and they toggle a mask whose reappearance counts
 * a view of the ad. Leaving through finish marks ads outdated and queues a lock-ad download, and
 * unlocking also records or uploads an hourly reward.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.zennora.wifidemo.CommonTask.CYWXTask;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.CommonTools.CYWXDataBase;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.CYWXCash;
import com.zennora.wifidemo.model.MethodInfo;
import com.zennora.wifidemo.util.AppConfig;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.viewpage.MyPagerAdapter;
import com.zennora.wifidemo.viewpage.VerticalViewPager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockViewActivity extends TitleActivity{

    private static final String TAG = "LockViewActivity";
    private static final boolean DBG = true;
    /**
     * When true, gotoAdDetail only finishes instead of opening ad content; every load of a
     * non-empty ad list resets it to false.
     */
    private boolean istest = false;

    /*
     * Manage the action
     */
    public static final int MSG_LAUNCH_HOME = 0;
    public static final int MSG_LAUNCH_LEFT = 1;
    public static final int MSG_LAUNCH_RIGHT = 2;
    public static final int MSG_LAUNCH_CAMERA = 3;
    public static final int MSG_LOCK_DOWNLOAD = 4;
    public static final int MSG_UPDATE_STRINGS = 5;
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    /**
     * Message code for maskHandler; msg.obj carries the View visibility constant to apply to the
     * mask.
     */
    private static final int HandleMask = 0x2713;

    @BindView(R.id.lock_view_time)
    TextView lockViewTime;//время в Lockview
    @BindView(R.id.lock_view_month_day)
    TextView lockViewMonthDay;//дата в Lockview
    @BindView(R.id.lock_view_week)
    TextView lockViewWeek;//день недели в Lockview
    @BindView(R.id.lockviewpager)
    VerticalViewPager lockviewpager;//указатель слайдера
    @BindView(R.id.FxView)
    LockView mLockView;//lockview
    @BindView(R.id.lock_view_mask)
    ImageView lockViewMask;//lock_view_mask

    /**
     * The ad that gestures act on: the first list entry after loading, then whichever page
     * onPageSelected reports.
     */
    private AdInfo adInfo;
    private Context context;
    private Timer timer;
    private TimerTask task;
    private List<AdInfo> list;
    private ScrollhandThread scrollhandThread;
    //поток автоматического перелистывания рекламы через часть время
    private int currentAdIndex = 0;
    /**
     * Loop condition of ScrollhandThread; clearing it on right-unlock or in onDestroy lets the
     * thread end after its current sleep.
     */
    private boolean isScrollAdRunning = true;
    /**
     * Pauses auto-scroll without stopping the thread; gotoAdDetail clears it when an ad is opened
     * and onResume sets it again.
     */
    private boolean canScrollAd = true;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // AUTO_SCROLL is ignored until a non-empty list exists, so the scroll thread can start
            // before any ad data arrives.
            if (msg.what == AUTO_SCROLL && list != null && list.size() > 0) {
                lockviewpager.setCurrentItem((++currentAdIndex) % list.size(), true);
            }
        }
    };


    /**
     * Receives the lock view's gesture messages (registered through setMainHandler in initView)
     * plus the self-posted download and clock messages, all handled on the main thread where views
     * may be changed.
     */
    private Handler mHandler = new Handler() {
        /*
         * Manage the task in message queue.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LAUNCH_HOME: {
                    break;
                }

                case MSG_LAUNCH_LEFT: {// выбор действия
                    // Recomputes the main publish type and shows it with the main method's profit,
                    // or with null when no method of type 2, 3 or 4 exists, then opens the ad.
                    currentMainType = getAdMainMethodType(adInfo);
                    MethodInfo mainMethod = getAdMainMethod(adInfo);
                    mLockView.showLeftType(currentMainType, mainMethod == null ? null : mainMethod.getUserProfit());
                    gotoAdDetail(adInfo, istest);
                    break;
                }

                case MSG_LAUNCH_RIGHT: {
                    // Clearing the flag lets ScrollhandThread leave its loop; the overridden
                    // finish also queues the ad download.
                    isScrollAdRunning = false;
                    finish();
                    getHourReward();
                    break;
                }

                case MSG_LAUNCH_CAMERA: {
                    getHourReward();
                    gotoAdDetail(adInfo, istest);
                    break;
                }
                case MSG_LOCK_DOWNLOAD: {
                    // When offline the download is skipped for this exit.
                    if (isNetworkConnected()) {
                        CYWXTask.DownloadLockAd();
                    }
                    break;
                }
                case MSG_UPDATE_STRINGS: {
                    // dateTimer fires once per second on its own thread, so it posts this message
                    // instead of setting the text views directly.
                    lockViewTime.setText(CYWXTools.getHourMin());
                    lockViewMonthDay.setText(CYWXTools.getMonDay());
                    lockViewWeek.setText(CYWXTools.getWeekOfDate(new Date(System.currentTimeMillis())));
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void findViewId() {
        // The layout is added to the base activity's container before ButterKnife.bind, because
        // binding needs these view ids to be present.
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED,
                FLAG_HOMEKEY_DISPATCHED);
        addView(View.inflate(this, R.layout.activity_lockmain, null));
        ButterKnife.bind(this);
        context = this;
    }

    @Override
    protected void initView() {
        // mLockView must be bound before setMainHandler so the lock view can post gestures to
        // mHandler.
        title_bar.setVisibility(View.GONE);
        initViews();
        mLockView.setMainHandler(mHandler);
    }

    @Override
    public void finish() {
        // After the base finish, stored ads are marked outdated and MSG_LOCK_DOWNLOAD is posted so
        // the download check runs on a later pass of the main loop.
        super.finish();
        CYWXDataBase db = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
        db.updateAdsOutdate(); //параметры рекламы обновлены
        Message msg = new Message();
        msg.what = MSG_LOCK_DOWNLOAD;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Earns the hour's reward only when isHourRewardAdd is false. It uploads the hour value when
     * online and logged in, storing a record flagged 1 on server success and 0 on failure. When it
     * cannot upload, it stores 0 directly.
     */
    private void getHourReward() {
        final CYWXDataBase db = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
        if (db.isHourRewardAdd()) {//бонус
            if (DBG) Log.d(TAG, "hour reward is add");
            db.close();
        } else {
            // The login state is compared as the string "true"; any other value counts as logged
            // out and records 0 without a request.
            if (isNetworkConnected() && WifiApplication.getInstance().getIsLogin().equals("true")) {
                BaseNetworkAction action = new BaseNetworkAction();
                action.TAG = "UploadUnlockReward";
                action.isShowDialog = false;
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", WifiApplication.getInstance().getUserId_2());
                ArrayList<CYWXCash> list = new ArrayList<CYWXCash>();
                list.add(new CYWXCash(db.getHourValue()));
                params.put("list", list);
                // The record is written from the response callbacks, so its flag reflects the
                // server's answer rather than the attempt.
                action.commonPostRequest(params, UrlUtil.saveOfflineIncome, new BaseHandler(null) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        db.addHourRewardRecord(db.getHourValue(), 1); //бонус выдан
                    }

                    @Override
                    public void onFail(int state) {
                        db.addHourRewardRecord(db.getHourValue(), 0); //бонус не выдан
                    }
                });
            } else {
                db.addHourRewardRecord(db.getHourValue(), 0); //бонус не выдан
            }
            db.close();
        }
    }

    /**
     * Dispatches on the ad's main publish type. Type 1 does nothing, 2 opens AdDetailActivity for
     * a result with the main method, and 3 opens TaskDetail and finishes. Type 4 shares to WeChat
     * moments. Types 5 to 8 report income, then open a hotel, scenic spot, ticket or goods screen.
     */
    private void gotoAdDetail(AdInfo info, boolean istest) {
        if (istest) {
            this.finish();
        } else {
            switch (getAdMainMethodType(info)) {
                case 1:
                    break;
                case 2:
                    Bundle b = new Bundle();
                    b.putSerializable("adinfo", info);
                    b.putString("isLock", "true");
                    b.putSerializable("method", getAdMainMethod(info));
                    Log.d(TAG, info.getAdId() + "  " + info.toString());
                    Intent intent = new Intent(this, AdDetailActivity.class);
                    intent.putExtras(b);
                    startActivityForResult(intent, 1001);
                    break;
                case 3:

                    Log.e(AppConfig.TAG, info.toString());
                    Bundle b1 = new Bundle();
                    b1.putSerializable("adinfo", info);
                    b1.putString("isLock", "true");
                    Intent intent1 = new Intent(this, TaskDetail.class);
                    intent1.putExtras(b1);
                    startActivity(intent1);
                    finish();
                    break;
                case 4:// share to WeChat moments
                    if (isNetworkConnected()) {
                        // 添加微信平台
                        String appId = "YOUR_WX_APP_ID";
                        String appSecret = "YOUR_WX_APP_SECRET";
                        UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
                        wxHandler.setToCircle(true);
                        wxHandler.showCompressToast(false);

                        wxHandler.addToSocialSDK();

                        CircleShareContent circleMedia = new CircleShareContent();
                        circleMedia.setShareContent(info.getTitle());
                        circleMedia.setTitle("连网客邀请您赚钱啦\n" + "Wi-Fi走到哪连到哪，money赚个不停，就是这么简单，快来加入我们吧！let's go!!!" );
                        circleMedia.setTargetUrl(info.getTargetUrl());
                        circleMedia.setShareImage(new UMImage(context, R.drawable.ic_launcher));

                        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                        mController.setShareMedia(circleMedia);
                        // The share outcome arrives in snsPostListener, which adds the share
                        // benefit on code 200 and finishes otherwise.
                        mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
                    } else {
                        ToastUtil.showToast(this, "当前无网络");
                    }
                    break;
                case 5:// hotel
                    sendIncome(info);
                    Intent hotelItent = new Intent(context, HotelDetailActivity.class);
                    // For types 5 to 8 the targetUrl field holds a numeric id; parseInt and
                    // valueOf throw NumberFormatException when it is not a number.
                    hotelItent.putExtra("hotelId", Integer.parseInt(info.getTargetUrl()));
                    hotelItent.putExtra("phoneNumber", info.getTitle());
                    startActivityForResult(hotelItent, 0);
                    break;
                case 6:// scenic spot
                    sendIncome(info);
                    Bundle scenicBundle = new Bundle();
                    scenicBundle.putInt("scenicId", Integer.valueOf(info.getTargetUrl()));
                    Intent scenicIntent = new Intent(context, SenicDetailActivity.class);
                    scenicIntent.putExtras(scenicBundle);
                    startActivityForResult(scenicIntent, 0);
                    break;
                case 7:// scenic ticket
                    sendIncome(info);
                    Bundle senicItenBundle = new Bundle();
                    senicItenBundle.putInt("senicItemId", Integer.valueOf(info.getTargetUrl()));
                    Intent senicItemIntent = new Intent(context, SenicItemDetailActivity.class);
                    senicItemIntent.putExtras(senicItenBundle);
                    startActivityForResult(senicItemIntent, 0);
                    break;
                case 8:// goods
                    sendIncome(info);
                    Bundle bundle = new Bundle();
                    bundle.putInt("goodsId", Integer.valueOf(info.getTargetUrl()));
                    Intent intent2 = new Intent(context, SpecialtyGoodsDetailActivity.class);
                    intent2.putExtras(bundle);
                    startActivityForResult(intent2, 0);
                    break;
                default:
                    break;
            }
            // Reached for every non-test type, including 1 and unknown ones, so auto-scroll stays
            // paused until onResume re-enables it.
            canScrollAd = false;
        }
    }
    /**
     * Reports income for an ad, taking the publish type from the first method in its list rather
     * than from the main method found by getAdMainMethod. The result is only logged.
     */
    private void sendIncome(AdInfo info) {
        Log.e(AppConfig.TAG, "上报收益");
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("userId", WifiApplication.getInstance().getUserId_2());
        reqMap.put("adId", info.getAdId());
        reqMap.put("publishType", info.getMethodList().get(0).getPublishType());
        final HttpRequest httpRequest = new HttpRequest(this, UrlUtil.saveLockAdIncomeUrl, reqMap, WifiApplication.getInstance().getTime(), false, null);
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean b, String s) {

                if (b) {
                    try {
                        Log.e(AppConfig.TAG, s);
                        org.json.JSONObject jsonObject = new org.json.JSONObject(s);
                        // The raw reply is unwrapped by DecodeResult2 and then parsed again as
                        // JSON; any parse error is caught and printed.
                        String resultDataString = httpRequest.DecodeResult2(jsonObject);
                        org.json.JSONObject resultDataJson = new org.json.JSONObject(resultDataString);
                        Log.e(AppConfig.TAG, "上报成功!" + resultDataJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(AppConfig.TAG, "上报收益：网络请求失败!");
                }
            }
        });
        httpRequest.doPost();
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return disableKeycode(keyCode, event);
    }

    /**
     * The key code is read from the event, not from the keycode parameter. Home, both volume keys
     * and back are consumed by returning true, and all other keys go to the default handling with
     * the original parameter.
     */
    private boolean disableKeycode(int keycode, KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
        }
        return super.onKeyDown(keycode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the per-second clock posts and signals the scroll thread to end.
        dateTimer.cancel();
        isScrollAdRunning = false;
        if (DBG) Log.d(TAG, "onDestroy()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads ads and restarts the clock on every resume, so returning from an ad screen picks
        // up database changes. canScrollAd is re-enabled here after gotoAdDetail cleared it.
        initLockData();
        initViews();
        canScrollAd = true;
    }

    /**
     * Uses stored ads when present. Otherwise it requests page "1" of placement "1001" from the
     * server, and the result reaches the pager through myHandler instead of this method.
     */
    private void initLockData() {
        CYWXDataBase db = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
        list = db.getShowAdList();
        db.close();
        if (list != null && list.size() > 0) {
            istest = false;
            adInfo = list.get(0);
            lockviewpager.setAdapter(new MyPagerAdapter(this, list));
            lockviewpager.setOnPageChangeListener(new GuidePageChangeListener());
            currentMainType = getAdMainMethodType(adInfo);
            MethodInfo mainMethod = getAdMainMethod(adInfo);
            mLockView.showLeftType(currentMainType, mainMethod == null ? null : mainMethod.getUserProfit());
        } else {
            getAdList("1", "1001");
        }

        // Cancelling the previous timer before scheduling a new one keeps repeated resumes from
        // stacking clock updates.
        if (dateTimer != null) {
            dateTimer.cancel();
        }
        dateTimer = new Timer();
        dateTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_UPDATE_STRINGS;
                mHandler.sendMessage(msg);
            }
        };
        // A delay of 0 paints the clock at once, then repeats every 1000 ms.
        dateTimer.schedule(dateTask, 0, 1000);

        // Unlike the timer, the scroll thread is started only the first time per activity
        // instance.
        if (scrollhandThread == null) {
            scrollhandThread = new ScrollhandThread();
            scrollhandThread.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (DBG) Log.d(TAG, "onDetachedFromWindow()");
    }

    public void initViews() {
        mLockView = (LockView) findViewById(R.id.FxView);
        mLockView.showHourReward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    private Timer dateTimer;
    private TimerTask dateTask;

    private int currentMainType = 1;

    /**
     * Returns the first publish type that is not "1", parsed as an int, or 1 when the list is
     * null, empty or all "1". For example, types ["1","5","2"] give 5.
     */
    private int getAdMainMethodType(AdInfo info) {
        ArrayList<MethodInfo> list = info.getMethodList();
        if (list != null) {
            for (MethodInfo m : list) {
                if (!m.getPublishType().equals("1")) {
                    return Integer.parseInt(m.getPublishType());
                }
            }
        }
        return 1;
    }

    /**
     * Only types 2, 3 or 4 qualify here. For ["1","5","2"] the main type is 5 but the method
     * returned is the "2" entry, and an ad with only types 1 and 5 to 8 yields null.
     */
    private MethodInfo getAdMainMethod(AdInfo info) {
        ArrayList<MethodInfo> list = info.getMethodList();
        if (list != null) {
            for (MethodInfo m : list) {
                String type = m.getPublishType();
                if (type.equals("2") || type.equals("3") || type.equals("4")) {
                    return m;
                }
            }
        }
        return null;
    }

    public static final int AUTO_SCROLL = 0x111;
    Handler maskHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandleMask:
                    // The mask is hidden or shown as requested. Each time it is shown, one view is
                    // counted for the ad now on screen via updateAdTimes, unless that ad's title
                    // equals the fixed default-title string.
                    int vis = (Integer) msg.obj;
                    setLockMaskVisibility(vis);
                    if (vis == View.VISIBLE) {// mask shown again: record a view of the current ad
                        AdInfo adInfo = list.get(lockviewpager.getCurrentItem());
                        if (adInfo != null && !adInfo.getTitle().equals("默认广告")) {
                            CYWXDataBase db = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
                            db.updateAdTimes(Integer.valueOf(adInfo.getAdId()));
                            db.close();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    class GuidePageChangeListener implements VerticalViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Syncing the counter on every state change makes the next auto-scroll continue from
            // the page the user moved to, not from the thread's old count.
            currentAdIndex = lockviewpager.getCurrentItem();
            switch (arg0) {
                // State 1 hides the mask and state 0 shows it again; other states leave it as it
                // is.
                case 1:
                    Message msg = new Message();
                    msg.what = HandleMask;
                    msg.obj = View.INVISIBLE;
                    maskHandler.sendMessage(msg);
                    break;
                case 0:
                    msg = new Message();
                    msg.what = HandleMask;
                    msg.obj = View.VISIBLE;
                    maskHandler.sendMessage(msg);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps adInfo and the lock view's left action in step with the visible page, so
            // gestures act on the ad the user sees.
            adInfo = list.get(arg0);
            currentMainType = getAdMainMethodType(adInfo);
            MethodInfo mainMethod = getAdMainMethod(adInfo);
            mLockView.showLeftType(currentMainType, mainMethod == null ? null : mainMethod.getUserProfit());
        }
    }

    private void setLockMaskVisibility(int visibility) {
        if (DBG) Log.d(TAG, visibility == View.INVISIBLE ? "隐藏mask" : "显示mask");
        lockViewMask.setVisibility(visibility);
    }

    /**
     * Requests the lock screen ad list from the server.
     * @param pageIndex
     * @param index placement id
     */
    private void getAdList(final String pageIndex, final String index) {

        // Asks for up to 100 ads with state 3 at the given placement, sending the current
        // longitude and latitude.
        HashMap<String, Object> map = new HashMap<>();
        map.put("placeId", index);
        map.put("pageSize", 100);
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("state", 3);
        map.put("lon", WifiApplication.getmCurrLocal_Lng());
        map.put("lat", WifiApplication.getmCurrLocal_Lat());

        BaseNetworkAction action = new BaseNetworkAction();
        action.TAG = "LockViewActivity";
        action.isShowDialog = false;
        action.commonPostRequest(map, UrlUtil.lockAd, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // 保存数据
                list = JSON.parseArray(jsonObject.getString("data"), AdInfo.class);
                // The parsed list replaces the field before message 10 is posted, so myHandler
                // sees the new list when it runs.
                Message msg = new Message();
                msg.what = 10;
                msg.obj = jsonObject.getString("message");
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFail(int state) {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = "参数传递错误";
                myHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Code 10 installs the fetched list in the pager as initLockData does, but it leaves the lock
     * view's left type unchanged. Codes 11 and 12 toast the message text.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10: // request data success
                    if (list != null && list.size() > 0) {
                        istest = false;
                        adInfo = list.get(0);
                        lockviewpager.setAdapter(new MyPagerAdapter(LockViewActivity.this, list));
                        lockviewpager.setOnPageChangeListener(new GuidePageChangeListener());
                    }
                    break;
                case 11:
                    ToastUtil.showToast(LockViewActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(LockViewActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Posts AUTO_SCROLL right after starting and then every 8 seconds, skipping the post while
     * canScrollAd is false. The loop ends once isScrollAdRunning is cleared.
     */
    class ScrollhandThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isScrollAdRunning) {
                if (canScrollAd) {
                    handler.sendEmptyMessage(AUTO_SCROLL);
                }
                try {
                    Thread.sleep(8000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares the current ad's target URL with its logo image through the given platform, reporting
     * the outcome to snsPostListener.
     */
    private void shareContent(SHARE_MEDIA type) {
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // 设置分享内容
        mController.getConfig().closeToast();
        mController.setShareContent(adInfo.getTargetUrl());
        mController.setShareMedia(new UMImage(context, adInfo.getLogoUrl()));
        mController.postShare(context, type, snsPostListener);
    }

    SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            // Only code 200 counts as success; any other code closes the lock screen without a
            // reward.
            if (eCode == 200) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                addShareBenefit();
            } else {
                finish();
            }
        }
    };

    /**
     * Reports a publish-type-4 share for adInfo. On success it tags the ad 2 in the database and
     * closes the screen. On failure it posts the error toast through myHandler and leaves the
     * screen open.
     */
    private void addShareBenefit() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("adId", adInfo.getAdId());
        map.put("publishType", 4);
        map.put("userId", WifiApplication.getInstance().getUserId_2());

        BaseNetworkAction action = new BaseNetworkAction();
        action.TAG = "LockViewActivity";
        action.isShowDialog = false;
        action.commonGetRequest(map, UrlUtil.shareLockBenefit, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                CYWXDataBase db = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
                db.updateAdTag(Integer.parseInt(adInfo.getAdId()), 2);
                db.close();
                finish();
            }

            @Override
            public void onFail(int state) {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = "参数传递错误";
                myHandler.sendMessage(msg);
            }
        });
    }
}
