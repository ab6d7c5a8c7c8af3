package com.zennora.wifidemo.util.NetworkRequest;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 按应用协议发一次请求(参数加密同BaseNetworkAction)，结果交给OnRequestResultListener：
 * 成功时为服务器返回的原始串 {state, time, dl, data}，由调用方用DecodeResult*解密。
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * 请求结果
     */
    public interface OnRequestResultListener {
        /**
         * @param success 是否请求服务器成功
         * @param result  成功时为服务器返回的原始串，失败时为错误内容
         */
        void OnRequestResult(boolean success, String result);
    }

    private final Context context;
    private final String url;
    private final Map<String, Object> params;
    private final String time;
    private final boolean showDialog;
    private final String message;
    private OnRequestResultListener listener;

    /**
     * @param context    显示加载框的界面
     * @param url        请求地址
     * @param params     请求参数，放在请求json的"data"中
     * @param time       与服务器的时间差(毫秒)
     * @param showDialog 请求期间是否显示加载框
     * @param message    加载框的文字
     */
    public HttpRequest(Context context, String url, Map<String, Object> params, String time,
                       boolean showDialog, String message) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.time = time;
        this.showDialog = showDialog;
        this.message = message;
    }

    public void setOnRequestResultListener(OnRequestResultListener listener) {
        this.listener = listener;
    }

    /**
     * POST加密参数
     */
    public void doPost() {
        CYWXTools.log(TAG, "post : " + url);
        HttpClientUtils.post(url, HttpUtil.getRequestParams(params, time, "data"), new ResultHandler());
    }

    /**
     * GET，加密参数放在地址的查询串中
     */
    public void doGetEncrypt() {
        CYWXTools.log(TAG, "get : " + url);
        RequestParams requestParams = HttpUtil.getRequestParams(params, time, "data");
        HttpClientUtils.get(url, requestParams, new ResultHandler());
    }

    /**
     * 解密应答，返回业务结果中"data"字段的内容
     */
    public String DecodeResult(JSONObject json) throws JSONException {
        return HttpUtil.DecodeResult(json);
    }

    /**
     * 解密应答，返回业务结果(解密内容中"data"字段的内容)
     */
    public String DecodeResult2(JSONObject json) throws JSONException {
        return HttpUtil.DecodeResult2(json);
    }

    /**
     * 解密应答，业务结果中"data"字段为数组时返回该数组
     */
    public JSONArray DecodeResultArray(JSONObject json) throws JSONException {
        return new JSONArray(HttpUtil.DecodeResult(json));
    }

    private class ResultHandler extends ResponseHandlerInterface {

        @Override
        public void onStart() {
            super.onStart();
            HttpUtil.showDialog(context, showDialog, message);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            HttpUtil.removeDialog(context, showDialog);
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            CYWXTools.log(TAG, "服务器端返回的数据为：" + content);
            if (listener != null) {
                listener.OnRequestResult(true, content);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            CYWXTools.log(TAG, "onFailure " + content);
            if (listener != null) {
                listener.OnRequestResult(false, HttpUtil.errorText(error, content));
            }
        }
    }
}
