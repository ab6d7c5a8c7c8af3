/*
 * Plain stand-in for the WeChat SDK's response, not the SDK: the result fields the app reads.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
