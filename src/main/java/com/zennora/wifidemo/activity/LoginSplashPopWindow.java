/*
 * Runs a two-step phone login in a full-screen popup over the splash screen. The first pane sends
 * the mobile number to ask for a code, and the second pane sends that code with the current Wi-Fi
 * SSID and MAC. A background thread polls Wi-Fi info every second. Network callbacks, poll results
 * and timer ticks all reach the UI as numbered messages to myHandler, which runs on the thread
 * that built the popup. On a verified login it stores the account in the application, waits one
 * second, calls splashActivity.goApp and dismisses, and dismiss also stops the polling and the
 * countdown.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.SplashActivity;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.WifiUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录
 */
public class LoginSplashPopWindow extends PopupWindow {

    private final View contentView;
    private final Context mContext;
    private final LinearLayout login_pop;
    private RelativeLayout login_pop_1;
    private RelativeLayout login_pop_2;
    private final EditText login_pop_phone;
    private final EditText login_pop_validcode;
    private final Button login_pop_sure;
    private final Button login_pop_login, login_pop_resend;  // 登录   重发验证码
    private final TextView login_pop_resend_count_down;
    private final Button login_pop_close;
    private final Button login_pop_back;
	private final SplashActivity splashActivity;

    private String TAG = "LoginPopWindow";

    /**
     * Stays false from the start of each countdown until it reaches zero, and resend clicks are
     * ignored while it is false.
     */
    private boolean isResendButtonEnable = false;

    /**
     * These codes must match the case labels 101 and 2016 in myHandler, which switches on the
     * literal values.
     */
    private static final int CountDown = 101;
    private static final int LoginSuccess = 2016;
    /**
     * Captured when the first pane's button is clicked, then reused as-is by resend and by
     * verification, so editing the phone field later has no effect until that button is pressed
     * again.
     */
    private String mobile = "";
    private String varification = "";
    /**
     * Cleared only by dismiss. The loop exits at its next check, which can be up to one sleep
     * later.
     */
    private boolean isRunning = true;
    /**
     * Any exception inside an iteration is printed and the loop carries on, so a failing Wi-Fi
     * lookup never ends polling.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            super.run();
            while (isRunning) {
                try {

                    // The handler reads index 0 as the SSID and index 1 as the MAC, and treats
                    // index 2 equal to "1" as connected.
                    String[] result = WifiUtil.getConnectedWifiInfo(mContext);

                    Message message = new Message();
                    message.what = 1001;
                    message.obj = result;
                    myHandler.sendMessage(message);

                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reset to empty whenever the poll reports no connection, so verification then sends empty
     * SSID and Mac values.
     */
    private String ssid = "";
    private String mac = "";


    private Timer countDownTimer;
    /**
     * Seconds left before resend is allowed, counted down once per timer tick in myHandler.
     */
    private int countTime;

    /**
     * Builds the popup from the login_pop layout, wires every button, sizes it to the whole
     * display and starts the Wi-Fi polling thread immediately, before the popup is ever shown.
     */
    @SuppressLint("InflateParams")
    public LoginSplashPopWindow(Activity context, SplashActivity splashActivity) {
        super(context);
        this.mContext = context;
        this.splashActivity = splashActivity;

        this.contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.login_pop, null);

        this.login_pop = (LinearLayout) contentView.findViewById(R.id.login_pop);
        this.login_pop_1 = (RelativeLayout) contentView.findViewById(R.id.login_pop_1);
        this.login_pop_2 = (RelativeLayout) contentView.findViewById(R.id.login_pop_2);
        // Only the phone-entry pane is visible at first, and the code pane appears after the
        // server accepts the number.
        login_pop_2.setVisibility(View.GONE);
        this.login_pop_phone = (EditText) contentView.findViewById(R.id.login_pop_phone);
        this.login_pop_validcode = (EditText) contentView.findViewById(R.id.login_pop_validcode);
        this.login_pop_sure = (Button) contentView.findViewById(R.id.login_pop_sure);
        this.login_pop_login = (Button) contentView.findViewById(R.id.login_pop_login);
        this.login_pop_resend = (Button) contentView.findViewById(R.id.login_pop_resend);
        this.login_pop_resend_count_down = (TextView) contentView.findViewById(R.id.login_pop_resend_count_down);
        this.login_pop_close = (Button) contentView.findViewById(R.id.login_pop_close);
        this.login_pop_back = (Button) contentView.findViewById(R.id.login_pop_back);
        login_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number must be non-empty and pass StringUtil.isMobile before any request
                // goes out, and otherwise only a toast is shown.
                mobile = login_pop_phone.getText().toString();
                if (!StringUtil.isEmpty(mobile) && StringUtil.isMobile(mobile)) {
                    loginSure();
                } else {
                    ToastUtil.showToast(mContext, "请输入有效的手机号");
                }
            }
        });
        login_pop_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back swaps the panes but leaves any running countdown alone, so the resend
                // lock keeps counting while the first pane is shown.
                login_pop_1.setVisibility(View.VISIBLE);
                login_pop_2.setVisibility(View.GONE);
            }
        });
        login_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        login_pop_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isResendButtonEnable) {
                    // A resend is just another loginSure with the stored mobile, and its success
                    // restarts the 60-second countdown through message 10.
                    loginSure();
                }
            }
        });
        login_pop_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                varification = login_pop_validcode.getText().toString();
                if (!StringUtil.isEmpty(varification)) {
                    loginVarification();
                } else {
                    ToastUtil.showToast(mContext, "请输入有效的验证码");
                }
            }
        });


        // Width and height come from the default display, so the popup covers the full screen
        // rather than wrapping its layout.
        @SuppressWarnings("deprecation") int h = context.getWindowManager().getDefaultDisplay()
                .getHeight();
        @SuppressWarnings("deprecation") int w = context.getWindowManager().getDefaultDisplay()
                .getWidth();
        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(w);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(h);
        // 设置PopupWindow弹出窗体可获取焦点
        this.setFocusable(true);

        this.setOutsideTouchable(true);

        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(new BitmapDrawable());
        // 刷新状态
        this.update();

        // A Thread can be started only once, so after dismiss sets isRunning false this instance
        // never polls again, even if it is shown again.
        thread.start();

    }

    // 显示popupWindow
    public void showPopupWindow(View parent) {
        // Calling it while already showing closes the popup instead, so it acts as a toggle.
        if (!this.isShowing()) {
            // 在底部显示popupwindow
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            InputMethodManager inputMethodManager=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open for the phone field as soon as the popup appears.
            inputMethodManager.showSoftInput(login_pop_phone, InputMethodManager.SHOW_FORCED);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Posts only the mobile number. Success becomes message 10, which switches panes and starts
     * the countdown, and failure becomes message 11 carrying the integer state.
     */
    private void loginSure() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();

        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;

        baseNetworkAction.commonPostRequest(map, UrlUtil.loginRegisterSure,
                new BaseHandler(mContext) {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        Message message = new Message();
                        message.obj = jsonObject;
                        message.what = 10;
                        myHandler.sendMessage(message);
                    }

                    @Override
                    public void onFail(int state) {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = state;
                        myHandler.sendMessage(message);
                    }
                });
    }
    /**
     * Sends the stored mobile, the typed code, and the SSID and MAC last seen by the poll. Success
     * becomes message 13, and failure shares message 11 with loginSure.
     */
    private void loginVarification() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("verificationcode", varification);
        map.put("SSID", ssid);
        map.put("Mac", mac);

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();

        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;

        baseNetworkAction.commonPostRequest(map, UrlUtil.loginRegisterVarification,
                new BaseHandler(mContext) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        Message message = new Message();
                        message.obj = jsonObject;
                        message.what = 13;
                        myHandler.sendMessage(message);
                    }
                    @Override
                    public void onFail(int state) {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = state;
                        myHandler.sendMessage(message);
                    }
                });
    }
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 11:
                    // For example, state 11004 shows the wrong-code toast, and any unlisted value,
                    // including codes from loginSure, falls to the generic message.
                    int state = (Integer) msg.obj;
                    String toastStr = "";
                    if (state == 11014) {
                        toastStr = "用户被禁用";
                    } else if (state == 11004) {
                        toastStr = "验证码不正确";
                    } else if (state == 11008) {
                        toastStr = "参数传递错误";
                    } else {
                        toastStr = "异常错误，请稍后再试";
                    }
                    ToastUtil.showToast(mContext, toastStr);
                    break;

                case 10:
                    login_pop_1.setVisibility(View.GONE);
                    login_pop_2.setVisibility(View.VISIBLE);
					
                    InputMethodManager inputMethodManager=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Moves the keyboard to the code field, since that pane has just become
                    // visible.
                    inputMethodManager.showSoftInput(login_pop_validcode, InputMethodManager.SHOW_FORCED);
					

                    countDownTime();
                    break;

                case 101:

                    // Starting at 60, ticks show "(60s)" down to "(1s)", so the 61st tick, about
                    // 60 s after the first, clears the label, enables resend and cancels the
                    // timer.
                    if (countTime > 0) {
                        login_pop_resend_count_down.setText("(" + countTime+"s)");
                        countTime--;
                    } else {

                        login_pop_resend_count_down.setText("");

                        isResendButtonEnable = true;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }
                    break;

                case 1001:

                    String[] result = (String[]) msg.obj;
                    // A disconnected result clears both fields rather than keeping the last
                    // network, so a stale SSID is never sent.
                    if (result[2].equals("1")) {
                        ssid = result[0];
                        mac = result[1];

                    } else {
                        ssid = "";
                        mac = "";
                    }
                    break;

                case 13:
                    JSONObject data = (JSONObject) msg.obj;

                    // The success body must hold a "data" object with "mobile" and "userId". The
                    // mobile is stored both as the account and as the mobile, and the login flag
                    // is the string "true".
                    JSONObject dataJosn = data.getJSONObject("data");

                    WifiApplication.getInstance().setUserAccount(dataJosn.getString("mobile"));
                    WifiApplication.getInstance().setMobile(dataJosn.getString("mobile"));
                    WifiApplication.getInstance().setUserId(dataJosn.getString("userId"));
                    WifiApplication.getInstance().setIsLogin("true");


                    ToastUtil.showToast(mContext, "登录成功");

                    // This one-shot Timer delays the next step by 1000 ms. It posts LoginSuccess
                    // back through myHandler, so goApp and dismiss run on the handler thread and
                    // not on the timer thread.
                    Timer t = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {//运行到了这个方法,就让Handler发送Message
                            Message message = new Message();
                            message.what = LoginSuccess;
                            myHandler.sendMessage(message);
                        }
                    };
                    t.schedule(task, 1000);
                    break;

                case LoginSuccess:
                    splashActivity.goApp();
                    LoginSplashPopWindow.this.dismiss();
                    break;
            }
        }
    };
    /**
     * 倒计时
     */
    private void countDownTime() {

        // Any earlier timer is cancelled first, so repeated sends never stack two streams of
        // ticks. Each call resets the lock and the count to 60.
        isResendButtonEnable = false;
        countTime = 60;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new Timer();

        // The first tick comes after 15 ms and shows the full 60 right away, then one tick follows
        // every 1000 ms.
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {//运行到了这个方法,就让Handler发送Message
                Message message = new Message();
                message.what = CountDown;
                myHandler.sendMessage(message);
            }
        }, 15, 1000);
    }

}
