/*
 * Plain stand-in for the Umeng share SDK's platform list, not the SDK: the platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SMS,
    QQ,
    QZONE
}
