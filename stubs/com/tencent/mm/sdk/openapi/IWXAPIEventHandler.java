/*
 * Plain stand-in for the WeChat SDK's event handler, not the SDK: the response callback the app's
 * WXPayEntryActivity implements.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
