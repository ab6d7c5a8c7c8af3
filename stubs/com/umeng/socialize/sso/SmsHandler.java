/*
 * Plain stand-in for the Umeng share SDK's SMS platform handler, not the SDK: no message is sent;
 * adding it to the SDK changes nothing, as the stand-in service shares to any platform.
 */
package com.umeng.socialize.sso;

public class SmsHandler {

    public void addToSocialSDK() {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
