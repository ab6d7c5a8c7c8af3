/*
 * Sends POST or GET requests whose payload is encrypted, and turns the replies into Messages for a
 * BaseHandler. Each request method wraps the caller's map together with device info into a JSON
 * string. getRequestParams(String) encrypts that string with AESUtil, using a time-based seed, and
 * hashes it with MD5Util. Replies go to requestSuccess, which decrypts the data field using the
 * server's time and length, or to requestFail, which forwards the raw error text. A progress
 * dialog brackets each request when isShowDialog is set and the handler's Context still exists.
 */
package com.zennora.wifidemo.CommonTools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 联网action基础服务
 * <p>
 * 请求的参数有一层封装，data数据需AES加密然后URL编码
 */
public class BaseNetworkAction {
    public String TAG = "BaseNetworkAction";
    /**
     * Read inside each callback when it fires, so changing it after a request is sent still
     * affects that request's dialogs.
     */
    public Boolean isShowDialog = true;// 是否加载提示框
    /**
     * Overwritten by every request method; requestSuccess logs whichever api was set last on this
     * instance.
     */
    public String mAPI;

    /**
     * @param maps 请求参数列表
     * @param api  请求地址
     */
    public void commonPostRequest(Map<String, Object> maps, String api,
                                     final BaseHandler handler) {

        mAPI = api;
        CYWXTools.log(TAG, "request : " + api);

        // Payload shape is {click:<device info>,data:<maps>}, encrypted before it is sent.
        RequestParams params = getRequestParams(maps);

        AsyncHttpClient client = HttpClientUtils.getClient();
        // Callbacks run asynchronously: onStart and onFinish bracket the progress dialog, while
        // success and failure hand off to requestSuccess and requestFail.
        client.post(api, params, new ResponseHandlerInterface() {

            @Override
            public void onFinish() {
                super.onFinish();
                // The null check on the weak Context skips dialog work once the Context is
                // collected.
                if (isShowDialog && handler.context.get() != null) {
                    DialogUtil.removeDialog(handler.context.get());
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isShowDialog && handler.context.get() != null) {
                    DialogUtil.showProgressDialog(handler.context.get(), 0, "数据加载中..");
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                requestSuccess(content, handler);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                requestFail(content, handler);
            }
        });

    }

    /**
     * @param maps 请求参数列表
     * @param api  请求地址
     */
    public void commonPostRequestWithUserInfo(Map<String, Object> maps, String api,
                                                 final BaseHandler handler) {

        mAPI = api;
        CYWXTools.log(TAG, "request : " + api);

        // Same flow as commonPostRequest, except the map is wrapped under userInfo instead of
        // data.
        RequestParams params = getRequestParamsUserInfo(maps);
        AsyncHttpClient client = HttpClientUtils.getClient();

        client.post(api, params, new ResponseHandlerInterface() {

            @Override
            public void onFinish() {

                super.onFinish();
                if (isShowDialog && handler.context.get() != null) {
                    DialogUtil.removeDialog(handler.context.get());
                }
            }

            @Override
            public void onStart() {

                super.onStart();
                if (isShowDialog && handler.context.get() != null) {
                    DialogUtil.showProgressDialog(handler.context.get(), 0, "数据加载中..");
                }
            }

            @Override
            public void onSuccess(String content) {

                super.onSuccess(content);
                requestSuccess(content, handler);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                requestFail(content, handler);
            }
        });

    }


    /**
     * @param maps 请求参数列表
     * @param api  请求地址
     */
    public void commonGetRequest(Map<String, Object> maps, String api,
                                    final BaseHandler handler) {

        mAPI = api;
        CYWXTools.log(TAG, "request : " + api);

        RequestParams params = getRequestParams(maps);

        AsyncHttpClient client = HttpClientUtils.getClient();
        // GET variant: the encrypted params travel in the query string, and the content is also
        // logged on both outcomes.
        client.get(api, params, new ResponseHandlerInterface() {

            @Override
            public void onFinish() {
                super.onFinish();
                if (isShowDialog && handler.context.get() != null) {
                    DialogUtil.removeDialog(handler.context.get());
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isShowDialog && handler.context.get() != null) {
                    DialogUtil.showProgressDialog(handler.context.get(), 0, "数据加载中..");
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                CYWXTools.log(TAG, "onSuccess " + content);
                requestSuccess(content, handler);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CYWXTools.log(TAG, "onFailure " + content);
                requestFail(content, handler);
            }
        });

    }


    /**
     * 下载图片
     */
    public void downloadImages(String url, final DownloadImageHandler downloadImageHandler) {

        // Uses a fresh client instead of HttpClientUtils and shows no progress dialog; onFailure
        // is not overridden, so a failed download sends no Message.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(url, new RequestParams(), new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(byte[] binaryData) {
                super.onSuccess(binaryData);
                // decodeByteArray returns null when the bytes are not a decodable image, so the
                // handler may receive a null Bitmap.
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                Message msg = new Message();
                msg.what = ActionConfig.CALL_SUCCESS;
                msg.obj = bitmap;
                downloadImageHandler.sendMessage(msg);
            }
        });
    }


    // 获取请求的参数，此处有加密
    private RequestParams getRequestParams(Map<String, Object> maps) {
        // Device info is collected for every request and serialized first, under click.
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(WifiApplication.getInstance(), "");
        String jsonClick = "{click:";
        jsonClick = jsonClick + JsonUtil.getJson(phoneInfo);
        jsonClick = jsonClick + ",";

        String jsonData = jsonClick + "data:";
        // 参数封装
        jsonData = jsonData + JsonUtil.getJson(maps);
        jsonData += "}";
        CYWXTools.log(TAG, jsonData);
        // Delegates to the String overload, which does the encryption and signing.
        return getRequestParams(jsonData);

    }

    private RequestParams getRequestParamsUserInfo(Map<String, Object> maps) {
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(WifiApplication.getInstance(), "");
        String jsonClick = "{click:";
        jsonClick = jsonClick + JsonUtil.getJson(phoneInfo);
        jsonClick = jsonClick + ",";

        String jsonData = jsonClick + "userInfo:";
        // 参数封装
        jsonData = jsonData + JsonUtil.getJson(maps);
        jsonData += "}";
        CYWXTools.log(TAG, jsonData);
        return getRequestParams(jsonData);

    }
    /**
     * 获取请求的参数，根据封装好的参数串，此处为加密处理
     */
    private RequestParams getRequestParams(String jsonStr) {
        // Current millis shifted by the offset string the application stores; parseLong throws
        // NumberFormatException if that string is not a decimal number.
        Long time = TimeUtil.getCurrentTimeMillis()
                + Long.parseLong(WifiApplication.getInstance().getTime());
        // This is a numeric sum, not concatenation: time 1000 with a 25-character payload gives
        // the seed "1025". The receiver needs both time and dl to rebuild it.
        String keySeed = String.valueOf(time + jsonStr.length());
        String data = AESUtil.encode(jsonStr, keySeed);
        // String concatenation of the time digits and the ciphertext, hashed before URL encoding,
        // so the hash covers the raw ciphertext.
        String key = MD5Util.MD5(time + data);
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, the unencoded ciphertext would be sent.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        // dl carries the plaintext length, not the ciphertext length.
        params.put("dl", String.valueOf(jsonStr.length()));

        return params;
    }

    private void requestFail(String content, BaseHandler handler) {
        Message msg = new Message();
        // 返回的异常
        msg.what = ActionConfig.CALL_ERROR;
        msg.obj = content;
        handler.sendMessage(msg);
    }

    private void requestSuccess(String content, BaseHandler handler) {
        CYWXTools.log(TAG, "服务器端返回的数据为：" + content);

        ResultBean resultBean; // 服务器端返回的数据结构
        // On malformed JSON the method logs and returns without sending any Message, so the
        // handler gets no callback for that request.
        try {
            resultBean = JSON.parseObject(content, ResultBean.class);
        } catch (JSONException ex) {
            CYWXTools.log(TAG, "解析错误");
            CYWXTools.log(TAG, ex.toString());
            return;
        }

        // State 0 means business success; any other value is forwarded unchanged to onFail.
        int state = resultBean.getState();
        Message msg = new Message();
        switch (state) {
            // 请求成功
            case 0:
                String resultString = ""; // 解密后的data字段

                // 解析加密的内容，取出data段需要展示的数据的AES加密字符串
                // 时间戳与数据长度之和作为AES解密的种子
                long time = resultBean.getTime();
                int len = resultBean.getDl();
                // Mirrors the request side with a numeric sum of dl and time; for example, dl 25
                // and time 1000 give the seed "1025".
                String keySeed = String.valueOf(len + time);
                String data = resultBean.getData();
                String jsonStr = AESUtil.decode(data, keySeed); // 解析后的data的json串

                // The decrypted text is itself a JSON object whose data field holds another JSON
                // string, which is parsed a second time below.
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                resultString = jsonObject.getString("data");

                CYWXTools.log(TAG, "return from : " + mAPI);
                CYWXTools.log(TAG, "解密结果为:" + resultString);
                JSONObject jsonRe = JSON.parseObject(resultString);

                msg.what = ActionConfig.CALL_SUCCESS;
                // BaseHandler casts this to JSONObject for onSuccess.
                msg.obj = jsonRe;
                handler.sendMessage(msg);
                break;

            default:
                // state不为0表示业务逻辑请求错误
                msg.what = ActionConfig.CALL_FAIL;
                // Autoboxed to Integer to match the cast in BaseHandler.handleMessage.
                msg.obj = state;
                handler.sendMessage(msg);
                break;
        }

    }

}
