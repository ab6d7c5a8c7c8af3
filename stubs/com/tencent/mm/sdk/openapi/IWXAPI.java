/*
 * Plain stand-in for the WeChat SDK's IWXAPI, not the SDK: no WeChat app is reached. It reports an
 * installed WeChat, keeps the requests it is sent and answers a payment as WXAPIFactory says.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(PayReq request);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
