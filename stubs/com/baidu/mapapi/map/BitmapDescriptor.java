// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

/** An icon: a drawable resource id, or a bitmap (snapshot of a view when made from one). */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;
    private final View view;

    BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.view = view;
    }

    /** The resource id, or 0 when made from a view. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null when made from a resource id. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The view it was made from, or null. */
    public View getView() {
        return view;
    }
}
