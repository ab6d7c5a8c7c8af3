// Plain stand-in for the Baidu mobads SDK, not the SDK: only what com.baidu.mobads.runtime.AdServices calls.
package com.baidu.mobads.runtime;

import android.content.Context;

public class MobadsHelper {

	public MobadsHelper(Context context) {
	}
}
