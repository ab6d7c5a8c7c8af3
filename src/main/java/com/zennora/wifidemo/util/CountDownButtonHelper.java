package com.zennora.wifidemo.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时(获取短信验证码)：开始后按钮不可点击并显示剩余秒数，结束后恢复原文字和可点击，再通知监听
 */
public class CountDownButtonHelper {

    /**
     * 倒计时结束的监听
     */
    public interface OnFinishListener {
        void finish();
    }

    private final Button button;
    private final String defaultString;
    private final CountDownTimer timer;
    private OnFinishListener listener;

    /**
     * @param button        倒计时的按钮
     * @param defaultString 倒计时结束后按钮显示的文字
     * @param max           倒计时总秒数
     * @param interval      每隔几秒刷新一次
     */
    public CountDownButtonHelper(Button button, String defaultString, int max, int interval) {
        this.button = button;
        this.defaultString = defaultString;
        // 多出的半秒保证第一次tick显示的是max秒
        timer = new CountDownTimer(max * 1000L + 500, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownButtonHelper.this.button.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                CountDownButtonHelper.this.button.setEnabled(true);
                CountDownButtonHelper.this.button.setText(CountDownButtonHelper.this.defaultString);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * 开始倒计时
     */
    public void start() {
        button.setEnabled(false);
        timer.start();
    }
}
