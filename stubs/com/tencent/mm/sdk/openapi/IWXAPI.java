/*
 * Plain stand-in for the WeChat SDK's IWXAPI, not the SDK: no WeChat app is reached. It reports an
 * installed WeChat and keeps the requests it is sent; a payment sent here stays unpaid.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(PayReq request);
}
