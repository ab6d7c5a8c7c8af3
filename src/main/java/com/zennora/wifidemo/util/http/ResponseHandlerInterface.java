package com.zennora.wifidemo.util.http;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用的HTTP应答处理，回调在主线程
 * <p>
 * loopj 1.4.4的Handler只以弱引用指向应答处理对象，请求结束后若先发生GC，回调就会丢失；
 * 因此从创建到处理完结束消息，这里一直持有它
 */
public class ResponseHandlerInterface extends AsyncHttpResponseHandler {

    private static final Set<ResponseHandlerInterface> pending =
            Collections.synchronizedSet(new HashSet<ResponseHandlerInterface>());

    public ResponseHandlerInterface() {
        pending.add(this);
    }

    @Override
    protected void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        } finally {
            if (msg.what == FINISH_MESSAGE) {
                pending.remove(this);
            }
        }
    }
}
