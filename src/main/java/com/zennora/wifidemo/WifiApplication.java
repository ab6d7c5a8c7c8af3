/*
 * Process-wide singleton that keeps user and login fields as strings in the private "wifi_user"
 * SharedPreferences. It also holds the shared image loader, the WeChat API object and the last
 * known location. instance is assigned in onCreate, so getInstance and every static location
 * method work only after the Application has been created. Flags such as isLogin and
 * shouldLockStart are stored as "true"/"false" strings that callers compare with "true". Each
 * location call queries the system LocationManager again, converts the newest fix to a BDLocation
 * and caches it in mLocation.
 */
package com.zennora.wifidemo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zennora.wifidemo.util.ImageHandler;
import com.zennora.wifidemo.util.ImageLoader;

/**
 * 应用全局状态：登录用户、与服务器的时间差、当前位置、图片加载
 */
public class WifiApplication extends Application {

    private static final String PREFS = "wifi_user";
    /**
     * Providers are checked in this order. On equal fix times the earlier entry wins, so GPS is
     * kept over network on a tie.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private static WifiApplication instance;
    /**
     * Last converted fix. It is kept when a later query finds nothing, so it may be older than the
     * current position.
     */
    private static BDLocation mLocation;
    /**
     * Set by the navigation init success callback in SplashActivity.
     */
    public static boolean isInitNav = false;

    private SharedPreferences preferences;
    private ImageLoader imageLoader;
    private IWXAPI wxApi;

    public static WifiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        imageLoader = new ImageLoader(this, R.drawable.image_default);
        wxApi = WXAPIFactory.createWXAPI(this, null);
    }

    private String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    private void put(String key, String value) {
        // apply writes to disk in the background, but reads from this process see the new value at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    /** 服务器时间与本机时间之差（毫秒） */
    public String getTime() {
        // Kept as a string; the default "0" means no offset between server and device time.
        return get("time", "0");
    }

    public String getUserId_2() {
        return get("userId", "");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public String getIsLogin() {
        // Default "false", so a fresh install counts as logged out.
        return get("isLogin", "false");
    }

    public void setIsLogin(String isLogin) {
        put("isLogin", isLogin);
    }

    public String getMobile() {
        return get("mobile", "");
    }

    public void setMobile(String mobile) {
        put("mobile", mobile);
    }

    public String getUserAccount() {
        return get("userAccount", "");
    }

    public void setUserAccount(String userAccount) {
        put("userAccount", userAccount);
    }

    public void setPwd(String pwd) {
        put("pwd", pwd);
    }

    public void setIsSavePwd(String isSavePwd) {
        put("isSavePwd", isSavePwd);
    }

    public String isShouldLockStart() {
        // Default "true" until a value has been stored.
        return get("shouldLockStart", "true");
    }

    public void setShouldLockStart(String shouldLockStart) {
        put("shouldLockStart", shouldLockStart);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void display(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView);
    }

    public void display(String url, ImageView imageView, ImageHandler handler) {
        imageLoader.display(url, imageView, R.drawable.image_default, handler);
    }

    public void removeImageCache() {
        ImageLoader.clearCache();
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /** 当前位置，取系统定位的最近位置；未定位时为null */
    public static BDLocation getmLocation() {
        // instance must already be set; calling this before Application.onCreate throws a
        // NullPointerException.
        LocationManager manager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // A fix replaces best only when strictly newer. For example, GPS at time 100 and
                // network at time 120 gives the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (RuntimeException e) {
                // 未授予定位权限或无此定位方式
            }
        }
        if (best != null) {
            BDLocation location = new BDLocation();
            location.setLatitude(best.getLatitude());
            location.setLongitude(best.getLongitude());
            // The fix accuracy in meters becomes the BDLocation radius.
            location.setRadius(best.getAccuracy());
            mLocation = location;
        }
        // Returns the cached earlier fix when no provider has one now; the result is null only if
        // no fix has ever been found.
        return mLocation;
    }

    public static boolean canLocation() {
        // Runs a full provider query on each call.
        return getmLocation() != null;
    }

    public static String getmCurrLocal_Lat() {
        BDLocation location = getmLocation();
        // Falls back to the string "0" instead of null, so callers such as HomePanel can parse it
        // without a null check.
        return location == null ? "0" : String.valueOf(location.getLatitude());
    }

    public static String getmCurrLocal_Lng() {
        BDLocation location = getmLocation();
        return location == null ? "0" : String.valueOf(location.getLongitude());
    }
}
