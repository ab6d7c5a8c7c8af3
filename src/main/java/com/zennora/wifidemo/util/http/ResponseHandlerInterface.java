package com.zennora.wifidemo.util.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 应用的HTTP应答处理，回调在主线程
 */
public class ResponseHandlerInterface extends AsyncHttpResponseHandler {
}
