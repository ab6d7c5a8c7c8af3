/*
 * Startup screen that either sends a logged-in user on to the main screen or shows a login popup,
 * based on the "isLogin" preference string kept by WifiApplication. It also starts Baidu
 * navigation init whenever WifiApplication.isInitNav is still false. That flag is only set in the
 * success callback, so a failed or unfinished init is attempted again the next time this screen is
 * created. goApp is public, so code holding this activity can trigger the same exit path.
 */
package com.zennora.wifidemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zennora.wifidemo.activity.HomeActivity;
import com.zennora.wifidemo.activity.LoginSplashPopWindow;
import com.zennora.wifidemo.activity.NewMainActivity;

/**
 * 启动页：已登录时稍候进入主界面，未登录时弹出登录框，登录成功后进入主界面
 */
public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before a logged-in user is moved to the main screen.
     */
    private static final int SPLASH_DELAY = 1500;

    private LoginSplashPopWindow loginPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final View root = findViewById(R.id.splash_root);
        // isInitNav only turns true inside initSuccess, so a second SplashActivity created before
        // init succeeds calls init again.
        if (!WifiApplication.isInitNav) {
            initNavi();
        }
        // Only the exact string "true" counts as logged in; the stored default is "false", and any
        // other value shows the login popup.
        if ("true".equals(WifiApplication.getInstance().getIsLogin())) {
            // If the activity is closed during the 1500 ms delay, the isFinishing check in goApp
            // keeps the main screen from opening.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goApp();
                }
            }, SPLASH_DELAY);
        } else {
            loginPopWindow = new LoginSplashPopWindow(this, this);
            // Posting to the root view defers showing until the view is attached to a window; a
            // popup anchored to an unattached view from inside onCreate cannot be shown.
            root.post(new Runnable() {
                @Override
                public void run() {
                    // The activity may be finishing by the time the posted runnable runs, and then
                    // no popup is shown.
                    if (!isFinishing()) {
                        loginPopWindow.showPopupWindow(root);
                    }
                }
            });
        }
    }

    /** 初始化导航，与HomeActivity.initNavi相同：成功后设置导航参数(HomeActivity.initSetting)并标记WifiApplication.isInitNav */
    private void initNavi() {
        // Of the four callbacks, only initSuccess does anything; start, auth result and failure
        // are ignored.
        BaiduNaviManager.getInstance().init(this, getFilesDir().getPath(), "JryqBNSDK",
                new BaiduNaviManager.NaviInitListener() {
                    @Override
                    public void initSuccess() {
                        // Navigation settings are applied before the flag is raised, so anyone
                        // seeing isInitNav true also sees the settings applied.
                        HomeActivity.initSetting();
                        WifiApplication.isInitNav = true;
                    }

                    @Override
                    public void initStart() {
                    }

                    @Override
                    public void onAuthResult(int status, String msg) {
                    }

                    @Override
                    public void initFailed() {
                    }
                }, null, null, null);
    }

    /** 进入主界面 */
    public void goApp() {
        // Guards against a late or repeated call after the activity has already been closed.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, NewMainActivity.class));
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity dies would outlive its window, so it is
        // dismissed first.
        if (loginPopWindow != null && loginPopWindow.isShowing()) {
            loginPopWindow.dismiss();
        }
        super.onDestroy();
    }
}
