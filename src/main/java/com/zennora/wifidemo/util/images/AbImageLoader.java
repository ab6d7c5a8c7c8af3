package com.zennora.wifidemo.util.images;

import android.content.Context;
import android.widget.ImageView;

import com.zennora.wifidemo.WifiApplication;

/**
 * 图片加载器：一个进程一个实例，下载与缓存交给应用的ImageLoader
 */
public class AbImageLoader {

    private static AbImageLoader instance;

    private AbImageLoader() {
    }

    public static synchronized AbImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AbImageLoader();
        }
        return instance;
    }

    /**
     * 先显示默认图，下载完成后显示网络图片
     */
    public void display(ImageView imageView, String url) {
        WifiApplication.getInstance().display(url, imageView);
    }
}
