/*
 * Receives WeChat's answer to a payment request and rebroadcasts it inside the app. WeChat starts
 * this screen with the result in its intent. The shared API object decodes that intent and calls
 * onResp, which broadcasts the result and closes the screen, so the screen never shows anything of
 * its own.
 */
package com.zennora.wifidemo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zennora.wifidemo.WifiApplication;

/**
 * 微信支付回调：微信带着支付结果启动此页，结果以WXPay广播发出(code为errCode，0为已支付；msg为errStr)后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent decodes the intent and calls this activity's handler methods, so onResp
        // runs from here, during onCreate.
        WifiApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Receivers listen for the plain action name "WXPay" and read "code" and "msg". The intent
        // names no package or component.
        Intent intent = new Intent("WXPay");
        intent.putExtra("code", resp.errCode);
        intent.putExtra("msg", resp.errStr);
        sendBroadcast(intent);
        // The screen closes as soon as the answer is sent on, so it does not stay on the back
        // stack.
        finish();
    }
}
