package com.zennora.wifidemo.util;

import android.content.Context;

/**
 * dp与像素的换算
 */
public class DensityUtil {

	/**
	 * 按屏幕密度把dp值换算为像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
