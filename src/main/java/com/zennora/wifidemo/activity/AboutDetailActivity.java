/*
 * Shows the HTML content of an about entry in a WebView. initView reads the AboutInfo passed in
 * the intent extras under "ac", sets the title from it, and calls getInfo when its id is
 * non-empty. getInfo sends an AES-encrypted, MD5-keyed POST request. Its response callback
 * decrypts and unwraps the reply, stores the HTML in str_Html and posts a what code to myHandler.
 * The handler dismisses the progress dialog and either renders str_Html or toasts the text carried
 * in the Message.
 */
package com.zennora.wifidemo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AboutInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import com.loopj.android.http.RequestParams;

public class AboutDetailActivity extends TitleActivity {
    private static final String TAG = "AboutDetailActivity";
    private String id;
    /**
     * Written by the response callback before message 10 is posted, then unescaped in place and
     * rendered by the handler.
     */
    private String str_Html;
    private WebView webView;
    private AboutInfo ac;

    /**
     * Built with the no-argument constructor, so messages run on the thread that creates the
     * activity; what 10 means content arrived, while 11 and 12 carry toast text in obj.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            DialogUtil.removeDialog(AboutDetailActivity.this);
            super.handleMessage(msg);
            switch (msg.what) {
                //获取ac成功
                case 10:
                    if (StringUtil.isNullOrEmpty(str_Html)) {
                        ToastUtil.showToast(AboutDetailActivity.this, "获取数据失败");
                    } else {
                        // Order matters: "&amp;" is dropped first, so "&amp;lt;p&amp;gt;" becomes
                        // "lt;pgt;" and then "<p>" after the next replacements.
                        str_Html = str_Html.replaceAll("&amp;", "");
                        str_Html = str_Html.replaceAll("quot;", "\"");
                        str_Html = str_Html.replaceAll("lt;", "<");
                        str_Html = str_Html.replaceAll("gt;", ">");
                        //启动DOM storage API功能
                        webView.getSettings().setDomStorageEnabled(true);
                        // With a null base URL, the string is loaded as a standalone page decoded
                        // as utf-8.
                        webView.loadDataWithBaseURL(null,str_Html , "text/html", "utf-8",null);
                    }
                    break;
                case 11:
                    ToastUtil.showToast(AboutDetailActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(AboutDetailActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_aboutdetail, null));
        webView = (WebView) findViewById(R.id.about_web);
    }

    @Override
    protected void initView() {
        ivLeft.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        // When no AboutInfo arrives under "ac", the title is left unset and no request is made.
        ac = (AboutInfo) bundle.getSerializable("ac");
        if (ac != null) {
            setTitle(ac.getAcTitle());
            id = ac.getAcId();
            if (StringUtil.isNullOrEmpty(id)) {
                ToastUtil.showToast(this, "ID不能为空");
            } else {
                getInfo(id);
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        
    }

    private void getInfo(String acId) {
        RequestParams params = new RequestParams();
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("acId", acId);
        String json = JsonUtil.getJson(map);
        // The length of this wrapped string feeds both the key seed and the dl parameter, so the
        // wrapping must happen before either is computed.
        json = "{data:"+json+"}";
        // Adds the application's stored time offset to the clock; Long.parseLong throws
        // NumberFormatException if that offset is not numeric.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        // This is a numeric sum, not a concatenation: time 1000 and a json length of 20 give the
        // seed "1020".
        String keySeed = String.valueOf(time + json.length());
        String data = AESUtil.encode(json, keySeed);
        // Here time is joined as text, so time 1000 and data "X" are hashed as "1000X"; the hash
        // covers the encrypted data before URL encoding.
        String key = MD5Util.MD5(time + data);
        try {
            // If encoding fails, the unencoded ciphertext is sent instead.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key",key);
        params.put("dl", String.valueOf(json.length()));
        HttpClientUtils.post(UrlUtil.getAboutInfo, params, new ResponseHandlerInterface() {
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(AboutDetailActivity.this);
            }

            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(AboutDetailActivity.this, 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, "服务器端返回的数据为：" + content);
                // The reply mirrors the request scheme: its own dl plus time, summed numerically,
                // is the seed that decrypts its data.
                ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
                long time = resultBean.getTime();
                int dl = resultBean.getDl();
                String keySeed = String.valueOf(dl + time);
                String data = resultBean.getData();
                int state = resultBean.getState();
                String message = null;
                String result = null;
                Message mess = new Message();
                // Only state 0 is decrypted; 11002 and 11010 map to fixed toasts, and any other
                // state falls back to what 11.
                switch (state) {
                    case 0:
                        data = AESUtil.decode(data, keySeed);
                        // The payload is nested three levels deep: the decrypted JSON's "data"
                        // string is parsed, that object's "data" string is parsed again, and
                        // acContent is taken from the result.
                        JSONObject dataObj = JSON.parseObject(data);
                        result = dataObj.getString("data");
                        AbLogUtil.d(TAG, "最终解析数据为：" + result);
                        JSONObject messObj = JSON.parseObject(result);
                        message = messObj.getString("data");
                        JSONObject messageobj = JSON.parseObject(message);
                        str_Html = messageobj.getString("acContent");
                        myHandler.sendEmptyMessage(10);
                        break;
                    case 11002:
                        mess.what = 11;
                        mess.obj = "用户不存在！";
                        myHandler.sendMessage(mess);
                        break;
                    case 11010:
                        mess.what = 12;
                        mess.obj = "系统繁忙！";
                        myHandler.sendMessage(mess);
                        break;
                    default:
                        mess.what = 11;
                        mess.obj = "未知错误！";
                        myHandler.sendMessage(mess);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.removeDialog(AboutDetailActivity.this);
                // The failure content is passed as toast text with what 11, the same path as the
                // server error codes.
                Message mess = new Message();
                mess.what = 11;
                mess.obj = content;
                myHandler.sendMessage(mess);
            }
        });
    }
}
