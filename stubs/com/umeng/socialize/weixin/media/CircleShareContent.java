/*
 * Plain stand-in for the Umeng share SDK's WeChat Moments share content, not the SDK: the same
 * fields as a friend share.
 */
package com.umeng.socialize.weixin.media;

public class CircleShareContent extends WeiXinShareContent {
}
