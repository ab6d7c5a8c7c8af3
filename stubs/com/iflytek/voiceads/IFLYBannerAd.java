/*
 * Plain stand-in for the iFlytek voice-ads banner, not the SDK: an empty View that loads nothing
 * and shows no ad. The app only declares a field of this type and registers no listener, so there
 * is no one to tell that no ad came.
 */
package com.iflytek.voiceads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IFLYBannerAd extends View {

    public IFLYBannerAd(Context context) {
        super(context);
    }

    public IFLYBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
