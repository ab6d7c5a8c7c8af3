/*
 * Hosts the main screen as five bottom tabs, each a fragment placed in R.id.content, and
 * highlights the tab that is selected. The TitleActivity lifecycle hooks run here: findViewId
 * inflates the layout and may start LockService, initView wires the tabs, shows the index fragment
 * and sends a version request, and initData starts the lock-ad download. A tap is routed through
 * onClick to setChioceItem, which resets every tab, hides the fragments created so far and shows
 * one fragment in a single transaction. Each fragment is created on first use and then only hidden
 * or shown, so it keeps its state. The back key goes through exits, where two presses within two
 * seconds end the process.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.wifidemo.CommonTask.CYWXTask;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.fragment.IndexFragment;
import com.zennora.wifidemo.fragment.NewShopingFragment;
import com.zennora.wifidemo.fragment.NewTaskFragment;
import com.zennora.wifidemo.fragment.OldTravelFragment;
import com.zennora.wifidemo.fragment.UserFragment;
import com.zennora.wifidemo.service.LockService;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbAppUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.loopj.android.http.RequestParams;

public class NewMainActivity extends TitleActivity implements View.OnClickListener {
    private static final String TAG = "NewMainActivity";
    private FragmentManager fragmentManager;

    //底部导航图标
    private ImageView iv_Index;
    private ImageView iv_Travel;
    private ImageView iv_Task;
    private ImageView iv_Shop;
    private ImageView iv_User;

    //底部导航文字
    private TextView tv_Index;
    private TextView tv_Travel;
    private TextView tv_Task;
    private TextView tv_Shop;
    private TextView tv_User;

    /**
     * ARGB colour for tab labels that are not selected; clearChioce applies it to every label
     * before the chosen tab is set to blue.
     */
    private int gray = 0xFF7597B3;
    // 蓝色
    private int blue = 0xFF0AB2FB;
    private RelativeLayout re_Index;
    private RelativeLayout re_Share;
    private RelativeLayout re_Order;
    private RelativeLayout re_PersonCenter;

    private UserFragment userFragment;
    private IndexFragment indexFragment;
    private NewTaskFragment taskFragment;
    private OldTravelFragment oldTravelFragment;
    private NewShopingFragment shopingFragment;
    /**
     * Static, so it is shared by every instance: the first back press sets it, and a timer clears
     * it two seconds later.
     */
    private static boolean isExit = false;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_newmain, null));

        // 服务未运行且需要锁屏时，启动服务
        if (!CYWXTools.isServiceRunning(this, "com.zennora.wifidemo.service.LockService")) {
            if (WifiApplication.getInstance().isShouldLockStart().equals("true")) {
                startService(new Intent(getApplicationContext(), LockService.class));
            }
        }
    }

    @Override
    protected void initView() {
        setTitle("连网客");
        title_bar.setVisibility(View.GONE);
        fragmentManager = getSupportFragmentManager();
        re_Index = (RelativeLayout) findViewById(R.id.main_index);
        re_Share = (RelativeLayout) findViewById(R.id.main_share);
        re_Order = (RelativeLayout) findViewById(R.id.main_Order);
        re_PersonCenter = (RelativeLayout) findViewById(R.id.main_Person_Center);
        iv_Index = (ImageView) findViewById(R.id.newmain_index_image);
        iv_Travel = (ImageView) findViewById(R.id.newmain_travel_image);
        iv_Task = (ImageView) findViewById(R.id.newmain_task_image);
        iv_Shop = (ImageView) findViewById(R.id.newmain_shop_image);
        iv_User = (ImageView) findViewById(R.id.newmain_user_image);
        tv_Index = (TextView) findViewById(R.id.newmain_index_text);
        tv_Travel = (TextView) findViewById(R.id.newmain_travel_text);
        tv_Task = (TextView) findViewById(R.id.newmain_task_text);
        tv_Shop = (TextView) findViewById(R.id.newmain_shop_text);
        tv_User = (TextView) findViewById(R.id.newmain_user_text);
        findViewById(R.id.main_user).setOnClickListener(this);
        // The first launch adds the index fragment, which matches tab 0 and is already shown
        // before any tab is tapped.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (indexFragment == null) {
            indexFragment = new IndexFragment();
            transaction.add(R.id.content, indexFragment);
        } else {
            transaction.show(indexFragment);
        }
        transaction.commit();
        re_Index.setOnClickListener(this);
        re_Share.setOnClickListener(this);
        re_Order.setOnClickListener(this);
        re_PersonCenter.setOnClickListener(this);

        // Sends the installed version with the fixed os value "android"; the reply is only logged.
        getAppVersion(AbAppUtil.getVersion(this), "android");
    }

    @Override
    protected void initData() {
        // 下载图片
        CYWXTask.DownloadLockAd();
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

    private void drawView() {

    }

    @Override
    public void onClick(View v) {
        // Maps the containers to tab indexes: main_index 0, main_share 1, main_Order 2,
        // main_Person_Center 3, main_user 4. Any other id does nothing.
        switch (v.getId()) {
            case R.id.main_index:
                setChioceItem(0);
                break;
            case R.id.main_share:
                setChioceItem(1);
                break;
            case R.id.main_Order:
                setChioceItem(2);
                break;
            case R.id.main_Person_Center:
                setChioceItem(3);
                break;
            case R.id.main_user:
                setChioceItem(4);
                break;
        }
    }

    /**
     * Order matters: all icons go back to normal and all existing fragments are hidden first, then
     * only the chosen tab is highlighted and shown, and one commit applies it all. For example,
     * going from tab 0 to tab 2 hides indexFragment, creates and adds taskFragment on its first
     * visit, and turns only the task icon blue.
     */
    public void setChioceItem(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearChioce();// 清空, 重置选项, 隐藏所有Fragment
        hideFragments(transaction);
        switch (index) {
            case 0:
                setTitle("连网客");
                title_search.setVisibility(View.GONE);
                title_bar.setVisibility(View.GONE);
                iv_Index.setImageResource(R.drawable.newindexck);
                tv_Index.setTextColor(blue);
                if (indexFragment == null) {
                    indexFragment = new IndexFragment();
                    transaction.add(R.id.content, indexFragment);
                } else {
                    transaction.show(indexFragment);
                }

                break;
            case 1:
                setTitle("景区导览");
                title_bar.setVisibility(View.VISIBLE);
                title_search.setVisibility(View.GONE);
                iv_Travel.setImageResource(R.drawable.newtravelck);
                tv_Travel.setTextColor(blue);
                if (oldTravelFragment == null) {
                    oldTravelFragment = new OldTravelFragment();
                    transaction.add(R.id.content, oldTravelFragment);
                } else {
                    transaction.show(oldTravelFragment);
                }
                break;
            case 2:
                setTitle("赚钱吧");
                title_bar.setVisibility(View.VISIBLE);
                title_search.setVisibility(View.GONE);
                iv_Task.setImageResource(R.drawable.newadck);
                tv_Task.setTextColor(blue);
                if (taskFragment == null) {
                    taskFragment = new NewTaskFragment();
                    transaction.add(R.id.content, taskFragment);
                } else {
                    transaction.show(taskFragment);
                }
                break;
            case 3:
                setTitle("兑换");
                title_bar.setVisibility(View.VISIBLE);
                iv_Shop.setImageResource(R.drawable.newshopck);
                tv_Shop.setTextColor(blue);
                title_search.setVisibility(View.VISIBLE);
                // Making the search box non-focusable sends a tap to the click listener from
                // setListener, which opens SearchGoodsActivity, instead of starting text entry.
                ed_Search.setFocusable(false);
                ed_Search.setFocusableInTouchMode(false);
                if (shopingFragment == null) {
                    shopingFragment = new NewShopingFragment();
                    transaction.add(R.id.content, shopingFragment);
                } else {
                    transaction.show(shopingFragment);
                }
                break;
            case 4:
                setTitle("我的");
                title_bar.setVisibility(View.VISIBLE);
                title_search.setVisibility(View.GONE);
                // With no stored user id, this opens the login screen and returns before commit,
                // so no fragment is hidden or shown.
                if (StringUtil.isNullOrEmpty(WifiApplication.getInstance().getUserId_2())) {
                    replaceActivity(LoginActivity.class, false);
                    return;
                }
                iv_User.setImageResource(R.drawable.newuserck);
                tv_User.setTextColor(blue);
                if (userFragment == null) {
                    userFragment = new UserFragment();
                    transaction.add(R.id.content, userFragment);
                } else {
                    transaction.show(userFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Only fragments that have been created are hidden; a tab never opened stays null and is
     * skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (indexFragment != null) {
            transaction.hide(indexFragment);
        }
        if (oldTravelFragment != null) {
            transaction.hide(oldTravelFragment);
        }
        if (taskFragment != null) {
            transaction.hide(taskFragment);
        }
        if (shopingFragment != null) {
            transaction.hide(shopingFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
    }

    /**
     * Sets every icon to its normal drawable and every label to gray, so only one tab is
     * highlighted after setChioceItem.
     */
    public void clearChioce() {
        iv_Index.setImageResource(R.drawable.newindexnomal);
        iv_Travel.setImageResource(R.drawable.newtravelnomal);
        iv_Task.setImageResource(R.drawable.newadnomal);
        iv_Shop.setImageResource(R.drawable.newshopnomal);
        iv_User.setImageResource(R.drawable.newusernomal);
        tv_Index.setTextColor(gray);
        tv_Travel.setTextColor(gray);
        tv_Task.setTextColor(gray);
        tv_Shop.setTextColor(gray);
        tv_User.setTextColor(gray);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press goes to exits, and false is returned for all keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            exits();
        }
        return false;
    }

    private void exits() {
        // The first press shows a hint and starts a 2000 ms window. A second press inside that
        // window kills the process; a press after the timer resets isExit starts the window again.
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(NewMainActivity.this, "再按一次退出帮客");
            // The TimerTask runs on the Timer's own thread and only clears the shared flag.
            new Timer().schedule(new TimerTask() { // 如果指定的时间到了
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000); // 参数：2000 毫秒(2秒)
        } else {
            // Ends the whole process by its own pid, not just this activity.
            android.os.Process.killProcess(android.os.Process.myPid()); // 干掉整个应用程序释放资源
        }
    }

    /**
     * Builds a signed and encrypted request for the version check and posts it. The JSON of
     * version and os is wrapped as {data:...}, and its plain length goes out as dl. The AES key
     * seed is the numeric sum of the timestamp and that length. The key is the MD5 of the
     * timestamp followed by the ciphertext. For example, with time 5000 and a 40-character plain
     * text, dl is "40", the seed is "5040", and key = MD5("5000" + ciphertext).
     */
    private void getAppVersion(String version, String os) {
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("version", version);
        map.put("os", os);
        String data = JsonUtil.getJson(map);
        data = "{data:" + data + "}";
        Log.d(TAG, "================" + data);
        // 时间戳
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        // 明文长度
        String dl = String.valueOf(data.length());
        // 密钥
        String keySeed = String.valueOf(time + data.length());
        // 加密后的数据
        data = AESUtil.encode(data, keySeed);

        // Long plus String concatenates here, so the digits of the timestamp are prefixed to the
        // encrypted text and not added to it.
        String key = MD5Util.MD5(time + data);

        // UTF-8 is always supported by Java, so the catch is not reached in practice; the encoded
        // ciphertext is what is sent.
        try {
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        params.put("dl", String.valueOf(dl));
        HttpClientUtils.post(UrlUtil.getAppVersion, params, new ResponseHandlerInterface() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                AbLogUtil.d(TAG, "服务器端返回的数据为：" + content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                AbLogUtil.d(TAG, "服务器端返回的数据为：" + content);
                // Failure posts what 11 with a message text to myHandler, which moves the result
                // back to the main thread.
                Message msg = new Message();
                msg.obj = "连接服务器失败！";
                msg.what = 11;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs on the main thread; only what 10 calls drawView, and every other code falls to default.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10: // 成功
                    drawView();
                    break;
                default:
                    break;
            }
        }
    };
}
