/*
 * Plain stand-in for the Umeng share SDK's image, not the SDK: it names the picture to share (a
 * resource id or a URL) and loads nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
