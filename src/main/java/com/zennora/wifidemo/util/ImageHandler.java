package com.zennora.wifidemo.util;

/**
 * 图片加载结束的回调
 */
public interface ImageHandler {

    void onSuccess();

    void onFail();
}
