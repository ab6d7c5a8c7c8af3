/*
 * Sends the installed app version with the OS name "android" to the app-version endpoint, and
 * shows an update dialog when the server replies with state 0. The POST result comes back to the
 * Handler as a message whose what is REQUEST_SUCCESS or REQUEST_FAILED. A failed request shows a
 * toast. The dialog is kept in a static field, so each successful check replaces the one shared by
 * all instances.
 */
package com.zennora.wifidemo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.dialog.CheckUpdateDialong;
import com.zennora.wifidemo.util.NetworkRequest.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateUtil {

    private Context context;
    /**
     * Static, so it outlives the CheckUpdateUtil that created it; every successful check
     * overwrites it.
     */
    private static CheckUpdateDialong checkUpdateDialong;

    public CheckUpdateUtil(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        HashMap<String, Object> map = new HashMap<>();
        String version = VersionUtil.getVersion(context);
        map.put("version", version);
        map.put("os", "android");
        // Long.parseLong throws NumberFormatException if getTime() is not all digits, so the
        // request is never sent in that case.
        HttpUtil.HttpPost(context, UrlUtil.getAppVersion, map, handler,
                AbAppConfig.REQUEST_SUCCESS, AbAppConfig.REQUEST_FAILED,
                "" + Long.parseLong(WifiApplication.getInstance().getTime()),
                false, null);
    }

    // 请求结果回调
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AbAppConfig.REQUEST_SUCCESS) {
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    int state = json.getInt("state");
                    // Any non-zero state is ignored silently, with no dialog and no toast.
                    if (state == 0) {
                        JSONObject data = new JSONObject(HttpUtil.DecodeResult(json));
                        String verCode = data.getString("verCode");
                        boolean forceUpdate = data.getBoolean("forceUpdate");
                        // A missing key makes getString or getBoolean throw JSONException, which
                        // the catch below only prints, so no dialog appears.
                        checkUpdateDialong = new CheckUpdateDialong(context, "新增功能:\n" + data.getString("newFeature") + "\n\n修改功能:\n" + data.getString("updateFeature") + "\n\n修改BUG:\n" + data.getString("fixedBug"), verCode, forceUpdate);
                        checkUpdateDialong.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == AbAppConfig.REQUEST_FAILED) {
                Toast.makeText(context, "请求服务器失败！", Toast.LENGTH_SHORT).show();
            }
        }

    };
}
