/*
 * Plain stand-in for the Umeng share SDK's QZone platform handler, not the SDK: no QQ app is
 * reached; adding it to the SDK changes nothing, as the stand-in service shares to any platform.
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class QZoneSsoHandler {

    public QZoneSsoHandler(Context context, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
