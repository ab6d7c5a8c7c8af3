// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.navisdk.adapter;

/** Navigation settings: kept only, nothing uses them. */
public final class BNaviSettingManager {
    private static volatile int dayNightMode;
    private static volatile int showTotalRoadConditionBar;
    private static volatile int voiceMode;
    private static volatile int powerSaveMode;
    private static volatile int realRoadCondition;

    private BNaviSettingManager() {
    }

    public static void setDayNightMode(int mode) {
        dayNightMode = mode;
    }

    public static void setShowTotalRoadConditionBar(int mode) {
        showTotalRoadConditionBar = mode;
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
    }

    public static void setPowerSaveMode(int mode) {
        powerSaveMode = mode;
    }

    public static void setRealRoadCondition(int mode) {
        realRoadCondition = mode;
    }
}
