// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation entry point. init() tells its listener, at once, start, a passed key check and
 * success; launchNavigator() with two or more nodes calls the listener's onJumpToNavigator at once
 * (onRoutePlanFailed with fewer, or before init).
 */
public final class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static volatile boolean inited;

    /** Told how init goes. */
    public interface NaviInitListener {
        void initStart();

        void onAuthResult(int status, String msg);

        void initSuccess();

        void initFailed();
    }

    /** Told how a route plan for launchNavigator goes. */
    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    /** Told when spoken guidance starts and ends. */
    public interface TTSPlayStateListener {
        void playStart();

        void playEnd();
    }

    private List<BNRoutePlanNode> lastRoute = new ArrayList<BNRoutePlanNode>();

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    /** The TTS player, handler and play-state listener arguments are kept by nothing here. */
    public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
            Object outerTtsPlayer, Handler ttsHandler, TTSPlayStateListener ttsPlayStateListener) {
        if (listener != null) {
            listener.initStart();
            listener.onAuthResult(0, "");
        }
        inited = true;
        if (listener != null) listener.initSuccess();
    }

    public void uninit() {
        inited = false;
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
            RoutePlanListener listener) {
        if (!inited || nodes == null || nodes.size() < 2) {
            if (listener != null) listener.onRoutePlanFailed();
            return false;
        }
        lastRoute = new ArrayList<BNRoutePlanNode>(nodes);
        if (listener != null) listener.onJumpToNavigator();
        return true;
    }

    /** The nodes of the last route that launchNavigator accepted. */
    public List<BNRoutePlanNode> getLastRoute() {
        return new ArrayList<BNRoutePlanNode>(lastRoute);
    }
}
