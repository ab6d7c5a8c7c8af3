// Plain stand-in for the Baidu mobads SDK, not the SDK: only what com.baidu.mobads.runtime.AdServices calls.
package com.baidu.mobads.openad.download;

import android.content.Context;

import com.baidu.mobads.openad.interfaces.download.IOAdDownloaderManager;

public class AdDownloaderManager implements IOAdDownloaderManager {

	private static AdDownloaderManager instance;

	public static synchronized AdDownloaderManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdDownloaderManager();
		}
		return instance;
	}
}
