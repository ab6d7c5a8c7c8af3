/*
 * Screen for entering a bank card number; once the number reaches 19 characters it looks up the
 * card's bank name from the server and shows it under the field. The base class calls findViewId,
 * initView and setListener. EditChangedListener watches the field and calls getBankName, which
 * encrypts and signs the card number and posts it. Results reach myHandler as messages: what 10
 * shows bankName, while 11 and 12 show a toast. The submit button opens WithdrawMoneyActivity
 * through replaceActivity without reading the entered number.
 */
package com.zennora.wifidemo.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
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

public class WithdrawActivity extends TitleActivity {
    private static final String TAG = "WithdrawActivity";


    private Button btn_Submit;
    private EditText ed_CarNumber;
    private RelativeLayout re_carname;
    private TextView tv_carname;

    /**
     * Written by the response callback and read by myHandler on message 10; it holds the last bank
     * name looked up.
     */
    private String bankName;

    @Override
    protected void initView() {
        setTitle("账户提现");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_withdraw, null));
        btn_Submit = (Button) findViewById(R.id.wd_submit);
        ed_CarNumber = (EditText) findViewById(R.id.wd_carnumber);
        re_carname = (RelativeLayout) findViewById(R.id.wd_recarname);
        tv_carname = (TextView) findViewById(R.id.wd_carname);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceActivity(WithdrawMoneyActivity.class, false);
            }
        });
        ed_CarNumber.addTextChangedListener(new EditChangedListener());
    }

    private class EditChangedListener implements TextWatcher {
        /**
         * temp keeps the sequence passed to beforeTextChanged, and afterTextChanged checks its
         * length rather than that of the Editable it receives.
         */
        private CharSequence temp;
        private static final int charMaxNum = 19;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Over 19 characters only a toast appears. Exactly 19 triggers a lookup with the
            // field's current text, and shorter input does nothing.
            if (temp.length() > charMaxNum) {
                ToastUtil.showToast(getApplicationContext(), "卡号长度不能高于19位");
            }
            else {
                if (temp.length() == 19) {
                    getBankName(ed_CarNumber.getText().toString());
                }
            }
        }
    }

    private void getBankName(String CardNumber) {
        RequestParams requestParams = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();
        map.put("cardNo", CardNumber);
        // The plain payload wraps the card number map as {data:<json>}; its length is sent as dl
        // and also feeds the AES key seed.
        String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
        Log.d(TAG, "================" + jsonStr.length());
        // time is the device clock plus the offset kept by WifiApplication.getTime(), which must
        // be a decimal long or parseLong throws.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        // The key seed is the numeric sum of time and the payload length, turned into text; for
        // example, time 1000 and length 30 give "1030".
        String keySeed = String.valueOf(time + jsonStr.length());
        String encrypt_data = AESUtil.encode(jsonStr, keySeed);
        // key is the MD5 of time's digits followed by the encrypted text, computed before any URL
        // encoding.
        String key = MD5Util.MD5(time + encrypt_data);
        try {
            // Only the posted data is URL-encoded; key was computed over the text before encoding,
            // and if encoding fails the unencoded text is sent.
            encrypt_data = URLEncoder.encode(encrypt_data, "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestParams.put("data", encrypt_data);
        requestParams.put("time", String.valueOf(time));
        requestParams.put("key", key);
        requestParams.put("dl", String.valueOf(jsonStr.length()));
        // onStart shows a progress dialog, and onFinish, onSuccess, onFailure and myHandler each
        // remove it, so it closes whichever path runs.
        HttpClientUtils.post(UrlUtil.getBankName, requestParams, new ResponseHandlerInterface() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(WithdrawActivity.this, 0, "数据加载中......");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(WithdrawActivity.this);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                DialogUtil.removeDialog(WithdrawActivity.this);
                AbLogUtil.d(TAG, "==============服务器端返回的数据为==============" + content);
                ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
                long rtime = resultBean.getTime();
                int dl = resultBean.getDl();
                // The reply's key seed mirrors the request: dl plus time added as numbers, then
                // turned into text.
                String keySeed = String.valueOf(dl + rtime);
                int state = resultBean.getState();
                String data;
                Message msg = new Message();
                // State 0 carries the result. The listed error states 11002, 11008 and 11016, and
                // any other state, become a toast text sent with what 11 or 12.
                switch (state) {
                    case 0:
                        data = resultBean.getData();
                        // The decoded text is JSON whose "data" field is itself JSON text holding
                        // bankName, so it is parsed twice.
                        data = AESUtil.decode(data, keySeed);
                        JSONObject r_result = JSON.parseObject(data);
                        String resultJson = r_result.getString("data");
                        AbLogUtil.d(TAG, "最终解析结果为：" + resultJson);
                        JSONObject bankObject = JSON.parseObject(resultJson);
                        bankName = bankObject.getString("bankName");
                        // bankName is set before the message is posted, so the handler reads the
                        // new value.
                        myHandler.sendEmptyMessage(10);
                        break;
                    case 11002:
                        msg.what = 11;
                        msg.obj = "记录不存在！";
                        myHandler.sendMessage(msg);
                        break;
                    case 11008:
                        msg.what = 12;
                        msg.obj = "参数传递错误！";
                        myHandler.sendMessage(msg);
                        break;
                    case 11016:
                        msg.what = 11;
                        msg.obj = "无该卡号对应的银行，请核对后再输入！";
                        myHandler.sendMessage(msg);
                        break;
                    default:
                        msg.what = 11;
                        msg.obj = "未知错误！";
                        myHandler.sendMessage(msg);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.removeDialog(WithdrawActivity.this);
                Message msg = new Message();
                // A null or empty failure body gives a fixed connection-failed text; otherwise the
                // body itself is shown.
                if (StringUtil.isNullOrEmpty(content)) {
                    msg.obj = "连接服务器失败";
                }
                else {
                    msg.obj = content;
                }
                msg.what = 11;
                myHandler.sendMessage(msg);
            }
        });
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(WithdrawActivity.this);
            // Messages 11 and 12 are handled the same way, as toasts of msg.obj.
            switch (msg.what) {
                case 10:
                    re_carname.setVisibility(View.VISIBLE);
                    tv_carname.setText(bankName);
                    break;
                case 11:
                    ToastUtil.showToast(WithdrawActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(WithdrawActivity.this, (String) msg.obj);
                    break;
            }
        }
    };
}
