/*
 * Turns a Handler message into one of two callbacks: a CALL_SUCCESS message with a non-null obj is
 * cast to Bitmap for downloadSuccess, and every other message calls downloadFail.
 */
package com.zennora.wifidemo.CommonTools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 图片下载结果，由BaseNetworkAction.downloadImages发回
 */
public abstract class DownloadImageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == ActionConfig.CALL_SUCCESS && msg.obj != null) {
            downloadSuccess((Bitmap) msg.obj);
        } else {
            downloadFail();
        }
    }

    protected abstract void downloadSuccess(Bitmap bitmap);

    protected abstract void downloadFail();
}
