/*
 * Runs a chain of network logins for the current user once the app settings and a per-user token
 * have been fetched. When either stored URL is still empty, start() fetches the settings first;
 * appSettingHandler then fills HuaSanUrl and HuaWeiUrl and requests the token. Otherwise start()
 * requests the token directly. tokenHandler stores the token and fires four independent requests:
 * a GET to the HuaSan URL, the same URL again on a plain thread that follows redirects, a GET to
 * the HuaWei URL with user id, token and device IP, and a probe page whose script reply is parsed
 * into a signed ClientHelper call. All state sits in static fields, so every run shares the last
 * context, URLs and token.
 */
package com.zennora.wifidemo.CommonTask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ruijie.wmc.open.ClientHelper;
import com.ruijie.wmc.open.JsonUtil;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpClient;

/**
 * wifi验证task
 *
 */
public class WifiVarification {

    /**
     * Both start empty, and start() reads an empty value in either as settings not yet loaded.
     * They are filled once per process, unless a settings reply lacks one of them; then settings
     * are fetched again on every start.
     */
    private static String HuaSanUrl = "";
    private static String HuaWeiUrl = "";
    /**
     * Set only in tokenHandler, and read by sendHuaWei as the password parameter; the handler sets
     * it before calling sendHuaWei.
     */
    private static String Token = "";
    /**
     * Holds the context from the most recent start call until the next call replaces it.
     */
    private static Context mContext;
    private static String TAG = "WifiVarification";


    public static String getHuaWeiUrl() {
        return HuaWeiUrl;
    }

    public static void setHuaWeiUrl(String huaWeiUrl) {
        HuaWeiUrl = huaWeiUrl;
    }

    public static String getHuaSanUrl() {
        return HuaSanUrl;
    }

    public static void setHuaSanUrl(String huaSanUrl) {
        HuaSanUrl = huaSanUrl;
    }

    // 开始执行验证流程
    public static void start(String userId, Context context) {
        // Returns at once; all work continues in asynchronous callbacks and handlers, and the
        // results are only logged.
        mContext = context;
        if (HuaWeiUrl.equals("") || HuaSanUrl.equals("")) {// 如果未加载过url，则加载url,加载华为token
            loadAppSetting();
        } else {// 加载过则直接加载认证token
            loadUserToken();
        }
    }

    // 加载用户华为token
    private static void loadUserToken() {
        // Posts the user id to the token endpoint without a progress dialog. The callbacks only
        // repackage the result as what 10 with the JSON or what 11 with the fail code, so the
        // follow-up runs on tokenHandler's looper.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonPostRequest(params, UrlUtil.userToken, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // 如果通信成功，则发送token验证信息，或者发送重定向的get请求
                Message msg = new Message();
                msg.obj = jsonObject;
                msg.what = 10;
                tokenHandler.sendMessage(msg);
            }

            @Override
            public void onFail(int failcode) {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = failcode;
                tokenHandler.sendMessage(msg);
            }
        });
    }

    // 加载h3c、华为的认证url
    private static void loadAppSetting() {
        // The settings request carries type isJoinGroup; its reply goes to appSettingHandler,
        // which extracts the URLs before asking for the token.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("type", "isJoinGroup");
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonPostRequest(params, UrlUtil.appSetting, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // 如果通信成功，则调用方法获得华为token，继而回调发送信息方法，或者发送重定向的get请求
                Message msg = new Message();
                msg.obj = jsonObject;
                msg.what = 10;
                appSettingHandler.sendMessage(msg);
            }

            @Override
            public void onFail(int failcode) {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = failcode;
                appSettingHandler.sendMessage(msg);
            }
        });
    }

    // 处理返回的app配置，获取h3c和华为的验证url
    private static void handleUrls(JSONObject app) {
        // Each entry in wifi_auth_list is checked first for a non-empty h3 value, and only when
        // that is absent or empty for huawei, so one entry sets at most one URL and later entries
        // overwrite earlier ones. Example: [{"h3":"a"},{"huawei":"b"}] sets HuaSanUrl to a and
        // HuaWeiUrl to b.
        JSONArray array = app.getJSONArray("wifi_auth_list");
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj.getString("h3") != null && !obj.getString("h3").equals("")) {
                setHuaSanUrl(obj.getString("h3"));
            } else if (obj.getString("huawei") != null && !obj.getString("huawei").equals("")) {
                setHuaWeiUrl(obj.getString("huawei"));
            }
        }
    }

    // 发送锐捷验证信息
    private static void sendRuiJie() {
        // 向一个固定的url发送get请求，如www.sina.com.cn，处理返回的参数thisURL ＝ “地址” ，发送post
        AsyncHttpClient client = HttpClientUtils.getClient();
        // The fetched page goes straight to handleRuijieJson, which ignores any reply not starting
        // with <script>.
        client.get("http://www.sina.com.cn", new ResponseHandlerInterface() {
            @Override
            public void onSuccess(String s) {
                System.out.println(s);
                handleRuijieJson(s);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Log.i("RuiJie", "fail");
                super.onFailure(throwable, s);
            }
        });
    }

    // 处理锐捷返回的参数
    private static void handleRuijieJson(String json) {
        Log.i("RuiJie", String.valueOf(json));
        if (json != null && json.startsWith("<script>")) {
            // Line breaks are removed first so that the fixed-length trims below count characters
            // of a single line.
            json = json.replace("\n", "").replace("\r", "");  //此处需要去除字符中的换行和回车
            // Drops the first 28 and last 10 characters, then takes everything after the first ?
            // and splits it on &. The text must contain a ?, since otherwise array[1] throws
            // ArrayIndexOutOfBoundsException.
            json = json.substring(28, json.length());
            json = json.substring(0, json.length() - 10);
            Log.i(TAG, json);
            String[] array = json.split("\\?");
            String[] attr = array[1].split("&");
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("method", "auth.userOnlineWithDecrypt");
            for (int i = 0; i < attr.length; i++) {
                String param = attr[i];
                if (param.split("=")[0].equals("serialno") || param.split("=")[0].equals("mac") || param.split("=")[0].equals("userip") || param.split("=")[0].equals("id")) {
                    if (param.split("=")[0].equals("userip")) {
                        paramsMap.put("ip", param.split("=")[1]);
                    } else if (param.split("=")[0].equals("id")) {
                        paramsMap.put("userId", param.split("=")[1]); //手机号/userid
                    } else if (param.split("=")[0].equals("mac")) {
                        paramsMap.put("username", param.split("=")[1]); //账号
                        paramsMap.put(param.split("=")[0], param.split("=")[1]);
                    } else {
                        paramsMap.put(param.split("=")[0], param.split("=")[1]);
                    }
                }
            }
            // The map is serialised to JSON, and the call runs on a new thread because
            // ClientHelper.sendRequest returns the response directly; that response is only
            // logged.
            final String json_params = JsonUtil.toJsonString(paramsMap); //参数 paramsMap
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String userWifi_url = "http://wmc.ruijieyun.com/open/service";
                    String userWifi_app_id = "RUIJIE_APP_ID_PLACEHOLDER";
                    String userWifi_secret = "RUIJIE_SECRET_PLACEHOLDER";
                    String userWifi_merchant_id = "RUIJIE_MERCHANT_ID_PLACEHOLDER"; //商户
                    String result = ClientHelper.sendRequest(userWifi_url, userWifi_app_id, userWifi_secret, userWifi_merchant_id, json_params);
                    Log.d(TAG, "ruijie response:" + result);
                }
            }).start();
        }
    }

    // 发送华三验证信息
    private static void sendHuaSan() {
        // 调用统一get请求，处理返回参数，判断
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = false;
        // Requests the HuaSan URL with authtype=lvzhouapp; if the settings reply had no h3 entry,
        // HuaSanUrl is still empty and only the query string is sent. Outcomes are only logged.
        baseNetworkAction.commonGetRequest(null, HuaSanUrl + "?authtype=lvzhouapp", new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i(TAG, "HuaSan认证成功");
            }

            @Override
            public void onFail(int failcode) {
                Log.i(TAG, "HuaSan认证失败");
            }
        });
    }

    // 发送华为验证信息
    private static void sendHuaWei() {
        // The device IP comes from AppUtil with an empty second argument and fills clientIp. User
        // id and Token are concatenated into the query as they are.
        final TelePhoneInfo telePhoneInfo = AppUtil.getPhoneInfo(WifiApplication.getInstance(),"");
        // 调用统一get请求，处理返回参数，判断
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonGetRequest(null, HuaWeiUrl + "?"
                + "userName=" + WifiApplication.getInstance().getUserId_2()
                + "&password=" + Token
                + "&messageType=authRequest&clientIp=" + telePhoneInfo.getIp(), new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i(TAG, "HuaWei认证成功");
            }

            @Override
            public void onFail(int failcode) {
                Log.i(TAG, "HuaWei认证失败");
            }
        });
    }

    // 发送重定向的请求
    private static void sendRedirect() {
        // Runs the shared redirect runnable on a new thread, since Android rejects blocking
        // HttpURLConnection work on the main thread.
        Thread th = new Thread(redirect);
        th.start();
    }

    static Runnable redirect = new Runnable() {
        @Override
        public void run() {
            sendRedirectAction();
        }
    };

    // 线程中执行重定向请求
    private static void sendRedirectAction() {
        try {
            // Requests the same URL as sendHuaSan but follows redirects. getResponseCode performs
            // the exchange, and the body and any exception are discarded.
            URL url = new URL(HuaSanUrl + "?authtype=lvzhouapp");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            urlConnection.getResponseCode();// 发送请求
        } catch (Exception e) {

        }
    }

    private static class MyHandler extends BaseHandler {

        public MyHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            Log.i(TAG, "HuaSan认证成功");
        }

        @Override
        public void onFail(int failcode) {
            Log.i(TAG, "HuaSan认证失败");
        }
    }

    // 验证登陆token线程
    private static Handler tokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    // Reads the nested token.token field; it is set before sendHuaWei builds its
                    // URL. The four logins then run independently without waiting for each other.
                    Token = jsonobject.getJSONObject("token").getString("token");
                    sendHuaSan();
                    sendRedirect();
                    sendHuaWei();
                    sendRuiJie();
                    break;
            }
        }

    };

    // 加载验证口线程
    private static Handler appSettingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    // The URLs are stored before loadUserToken, so the sends triggered by
                    // tokenHandler see them.
                    handleUrls(jsonobject);
                    loadUserToken();
                    break;
            }
        }

    };
}
