package com.zennora.wifidemo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片缩放、压缩与Base64编码(上传头像)
 */
public class ImageUtil {

    /** 解码时最长边不超过此像素 */
    private static final int MAX_DECODE_SIZE = 1024;
    /** 压缩后图片的最大宽高 */
    private static final float MAX_WIDTH = 480f;
    private static final float MAX_HEIGHT = 800f;
    /** 压缩后JPEG的最大字节数 */
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * 按文件中图片的尺寸算出解码时的inSampleSize(2的幂)，使最长边不超过1024像素
     *
     * @param path 图片文件路径
     * @return 采样率，至少为1
     */
    public static int getImageScale(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        int longest = Math.max(options.outWidth, options.outHeight);
        while (longest / scale > MAX_DECODE_SIZE) {
            scale *= 2;
        }
        return scale;
    }

    /**
     * 压缩图片：按480x800等比缩小，再降低JPEG质量直到不超过100KB
     */
    public static Bitmap comp(Bitmap image) {
        Bitmap bitmap = image;
        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = Math.max(width / MAX_WIDTH, height / MAX_HEIGHT);
        if (ratio > 1) {
            bitmap = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(width / ratio)),
                    Math.max(1, Math.round(height / ratio)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        return result != null ? result : bitmap;
    }

    /**
     * 图片转为JPEG的Base64文本(不换行)
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
