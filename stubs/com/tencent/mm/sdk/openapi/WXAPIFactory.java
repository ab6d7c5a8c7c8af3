/*
 * Plain stand-in for the WeChat SDK's API factory, not the SDK. The IWXAPI it creates keeps every
 * request sent (sentRequests) and pays nothing. As WeChat does, it answers a payment by starting the
 * app's .wxapi.WXPayEntryActivity with the result, which handleIntent hands to that screen's onResp:
 * "cancelled" (errCode -2), unless a test's own answerNextPayment call set another errCode for the
 * next payment.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static final List<PayReq> sentRequests = new ArrayList<PayReq>();

    private static int nextErrCode = -2;

    /** for tests only: WeChat answers the next payment with this errCode (0 = paid) instead of -2 */
    public static void answerNextPayment(int errCode) {
        nextErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                // Always true here, unlike the real SDK, which checks whether WeChat is installed.
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Always true here; the real SDK checks what the installed WeChat version
                // supports.
                return true;
            }

            @Override
            public boolean sendReq(PayReq request) {
                sentRequests.add(request);
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("errCode", nextErrCode)
                        .putExtra("errStr", nextErrCode == -2 ? "用户取消" : null));
                nextErrCode = -2;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", -2);
                resp.errStr = intent.getStringExtra("errStr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
