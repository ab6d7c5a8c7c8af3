/*
 * Requests a prepay order from the server for one flow code and client IP, then hands the returned
 * fields to the WeChat SDK as a payment request. start() fires an asynchronous GET, and its
 * success or failure callback posts a Message to myHandler. On what 10, myHandler parses the
 * response body as JSON and calls loadWX; on what 11, it shows a toast with the failure text.
 * loadWX checks that WeChat is installed and supports the API before building and sending the
 * PayReq.
 */
package com.zennora.wifidemo.CommonTask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 微信支付task
 */
public class WXPayTask {

    private Context context;
    /**
     * Shared IWXAPI taken from the application singleton at construction, used both for the
     * install checks and to send the request.
     */
    private final IWXAPI wxApi;
    private String flowCode;
    private String ip;
    private static final String TAG = "WXPayTask";


    /**
     * App id put into every PayReq; all other request fields come from the prepay response.
     */
    private static final String appId = "WX_APP_ID_PLACEHOLDER";
    private static final String secretId = "WX_SECRET_PLACEHOLDER";


    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the task, and the toasts and SDK call run there rather than in the HTTP
     * callbacks.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:// /weixinpay/prepay 成功
                    String code = (String) msg.obj;
                    // A null body is ignored, so no payment starts and nothing is shown to the
                    // user.
                    if (code != null) {
                        JSONObject jsonObject = JSONObject.parseObject(code);
                        loadWX(jsonObject);
                    }
                    break;
                case 11:// /weixinpay/prepay 失败
                    ToastUtil.showToast(context, "支付失败" + msg.obj);
                    Log.d(TAG, "/weixinpay/prepay失败");
                    break;
            }
        }
    };

    public WXPayTask(Context context, String flowcode, String ip) {
        this.context = context;
        this.flowCode = flowcode;
        this.ip = ip;
        wxApi = WifiApplication.getInstance().getWxApi();
    }

    public void start() {
        startPay();
    }

    // 启动微信支付
    private void startPay() {
        // The caller's ip and flowcode travel as query parameters of the prepay GET.
        RequestParams requestParams = new RequestParams();
        requestParams.put("ip", ip);
        requestParams.put("flowcode", flowCode);
        AsyncHttpClient client = HttpClientUtils.getClient();
        client.get(UrlUtil.wxPrePay, requestParams, new ResponseHandlerInterface() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Message msg = new Message();
                msg.obj = s;
                msg.what = 10;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                Message msg = new Message();
                msg.what = 11;
                msg.obj = s;
                myHandler.sendMessage(msg);
            }
        });
    }

    private void loadWX(JSONObject params) {
        // Returns early with a long toast if WeChat is missing or cannot take the payment API, so
        // no PayReq is built in either case.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "没有安装微信!", Toast.LENGTH_LONG).show();
            return;
        }
        if (!wxApi.isWXAppSupportAPI()) {
            Toast.makeText(context, "当前微信版本不支持支付功能!", Toast.LENGTH_LONG).show();
            return;
        }
        PayReq request = new PayReq();
        request.appId = appId;
        // Fields are copied by key from the prepay JSON; fastjson's getString gives null for an
        // absent key, which leaves that PayReq field null.
        request.partnerId = params.getString("partnerid");

        request.prepayId = params.getString("prepayid");

        request.nonceStr = params.getString("noncestr");

        request.timeStamp = params.getString("timestamp");

        request.packageValue = params.getString("package");

        request.sign = params.getString("sign");

        // sendReq only reports whether the request was handed to WeChat; that outcome is only
        // logged, and the payment result does not come back to this class.
        boolean sendReqResult = wxApi.sendReq(request);
        String tips = "发送成功";
        if (!sendReqResult) {
            tips = "发送失败！";
        }
        Log.e(TAG, tips);
    }
}
