/*
 * Plain stand-in for the Umeng share SDK's WeChat platform handler, not the SDK: no WeChat app is
 * reached; adding it to the SDK changes nothing, as the stand-in service shares to any platform.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void showCompressToast(boolean show) {
    }

    public void addToSocialSDK() {
    }
}
