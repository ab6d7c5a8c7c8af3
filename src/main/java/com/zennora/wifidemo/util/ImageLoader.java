package com.zennora.wifidemo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.zennora.wifidemo.util.http.HttpClientUtils;

/**
 * 网络图片加载：先显示默认图，下载完成后显示并放入内存缓存
 */
public class ImageLoader {

    private static final String[] IMAGE_TYPES = {"image/png", "image/jpeg", "image/gif", "image/webp"};
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final int defaultImage;

    public ImageLoader(Context context, int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, defaultImage);
    }

    public void displayImage(String url, ImageView imageView, int defaultImage) {
        display(url, imageView, defaultImage, null);
    }

    public void display(final String url, final ImageView imageView, int defaultImage, final ImageHandler handler) {
        if (defaultImage != 0) {
            imageView.setImageResource(defaultImage);
        }
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            if (handler != null) {
                handler.onFail();
            }
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (handler != null) {
                handler.onSuccess();
            }
            return;
        }
        HttpClientUtils.getClient().get(url, new BinaryHttpResponseHandler(IMAGE_TYPES) {
            @Override
            public void onSuccess(byte[] binaryData) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                if (bitmap == null) {
                    onFailure(null, (String) null);
                    return;
                }
                cache.put(url, bitmap);
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (handler != null) {
                    handler.onFail();
                }
            }
        });
    }

    public static void clearCache() {
        cache.evictAll();
    }
}
