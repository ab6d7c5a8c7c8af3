/*
 * Plain stand-in for the Umeng share SDK's QQ platform handler, not the SDK: no QQ app is reached;
 * adding it to the SDK changes nothing, as the stand-in service shares to any platform.
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class UMQQSsoHandler {

    public UMQQSsoHandler(Context context, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
