package com.zennora.wifidemo.util.NetworkRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 按应用协议发请求，把服务器返回的原始串(ResultBean的json)作为消息发给调用方的Handler
 * <p>
 * 请求与BaseNetworkAction相同：{click:手机信息,data:参数}经AES加密(种子为time+长度)并URL编码，
 * 字段data/time/key(MD5(time+data))/dl。应答由调用方解析state，再用DecodeResult/DecodeResult2解密。
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * 发送请求，参数放在"data"中
     *
     * @param handler     接收结果的Handler
     * @param successWhat 请求成功时消息的what，obj为服务器返回的原始串
     * @param failWhat    请求服务器失败时消息的what，obj为错误内容
     * @param time        与服务器的时间差(毫秒)
     * @param showDialog  请求期间是否显示加载框
     * @param message     加载框的文字
     */
    public static void HttpPost(Context context, String url, Map<String, Object> map, Handler handler,
                                int successWhat, int failWhat, String time, boolean showDialog, String message) {
        HttpPost(context, url, map, handler, successWhat, failWhat, time, "data", showDialog, message);
    }

    /**
     * 发送请求，参数放在dataKey(如"userInfo")中
     */
    public static void HttpPost(final Context context, String url, Map<String, Object> map, final Handler handler,
                                final int successWhat, final int failWhat, String time, String dataKey,
                                final boolean showDialog, final String message) {
        CYWXTools.log(TAG, "request : " + url);
        RequestParams params = getRequestParams(map, time, dataKey);
        HttpClientUtils.post(url, params, new ResponseHandlerInterface() {

            @Override
            public void onStart() {
                super.onStart();
                showDialog(context, showDialog, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeDialog(context, showDialog);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                CYWXTools.log(TAG, "服务器端返回的数据为：" + content);
                handler.sendMessage(Message.obtain(handler, successWhat, content));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CYWXTools.log(TAG, "onFailure " + content);
                handler.sendMessage(Message.obtain(handler, failWhat, errorText(error, content)));
            }
        });
    }

    /**
     * 解密应答，返回解密内容中"data"字段的内容(即业务结果)
     *
     * @param json 服务器返回的原始串 {state, time, dl, data}
     * @throws JSONException 应答没有加密数据(state不为0)或无法解密时
     */
    public static String DecodeResult2(JSONObject json) throws JSONException {
        long time = json.getLong("time");
        int len = json.getInt("dl");
        String data = json.getString("data");
        // 时间戳与数据长度之和作为AES解密的种子
        String jsonStr = AESUtil.decode(data, String.valueOf(len + time));
        if (jsonStr == null) {
            throw new JSONException("解密失败");
        }
        CYWXTools.log(TAG, "解密结果为:" + jsonStr);
        return getString(jsonStr, "data");
    }

    /**
     * 解密应答，返回业务结果中再一层"data"字段的内容
     *
     * @throws JSONException 应答没有加密数据、无法解密或业务结果中没有"data"时
     */
    public static String DecodeResult(JSONObject json) throws JSONException {
        return getString(DecodeResult2(json), "data");
    }

    /**
     * 取json对象串中的一个字段，对象或数组以json串返回
     */
    private static String getString(String jsonStr, String field) throws JSONException {
        String value;
        try {
            value = JSON.parseObject(jsonStr).getString(field);
        } catch (RuntimeException e) {
            throw new JSONException(e.toString());
        }
        if (value == null) {
            throw new JSONException("没有" + field + "字段");
        }
        return value;
    }

    /**
     * 请求参数，此处有加密；与BaseNetworkAction相同
     *
     * @param time    与服务器的时间差(毫秒)
     * @param dataKey 参数在请求json中的字段名，如"data"、"userInfo"
     */
    static RequestParams getRequestParams(Map<String, Object> maps, String time, String dataKey) {
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(WifiApplication.getInstance(), "");
        String jsonStr = "{click:" + JsonUtil.getJson(phoneInfo) + "," + dataKey + ":" + JsonUtil.getJson(maps) + "}";
        CYWXTools.log(TAG, jsonStr);

        long reqTime = TimeUtil.getCurrentTimeMillis() + Long.parseLong(time);
        String keySeed = String.valueOf(reqTime + jsonStr.length());
        String data = AESUtil.encode(jsonStr, keySeed);
        String key = MD5Util.MD5(reqTime + data);
        try {
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("data", data);
        params.put("time", String.valueOf(reqTime));
        params.put("key", key);
        params.put("dl", String.valueOf(jsonStr.length()));
        return params;
    }

    static void showDialog(Context context, boolean showDialog, String message) {
        if (showDialog && context != null) {
            DialogUtil.showProgressDialog(context, 0, message != null ? message : "数据加载中..");
        }
    }

    static void removeDialog(Context context, boolean showDialog) {
        if (showDialog && context != null) {
            DialogUtil.removeDialog(context);
        }
    }

    static String errorText(Throwable error, String content) {
        if (content != null) {
            return content;
        }
        return error != null ? error.toString() : "请求服务器失败";
    }
}
