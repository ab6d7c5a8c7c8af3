/*
 * Verifies the current phone number with an SMS code before letting the user change the bound
 * number. setListener sends the first code straight away. The handler's REQUEST_SUCCESS branch
 * then masks the number in the prompt and starts a countdown that re-enables the resend button
 * when it runs out. Submitting a code posts it with the user id and the number; on success the
 * handler decodes the reply, opens ChangeBindActivity with the old number and finishes this
 * screen. Network results and countdown ticks all arrive on the one handler, told apart by
 * AbAppConfig codes.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.AbAppConfig;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.NetworkRequest.HttpUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class VerificationBindActivity extends TitleActivity {
    private TextView textView_phoneNumMsg;
    private Button button_reSendSMS;
    private EditText editText_receiveSMS;
    private Button button_change;
    private TextView textView_reSendSMSCount;

    private int reSendCount;//重新发送验证码的倒计时

    /**
     * Expected to hold 11 digits: the prompt shows the first three and the last four, so
     * 13812345678 is shown as 138****5678.
     */
    private String phoneNum;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AbAppConfig.REQUEST_SUCCESS) {
                DialogUtil.removeDialog(VerificationBindActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.getInt("state") == 0) {
                        textView_phoneNumMsg.setText("验证码已发送至：" + phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11));
                        button_reSendSMS.setVisibility(Button.VISIBLE);
                        // The resend button stays disabled until the countdown ends; sending DELAY
                        // starts the ticks.
                        button_reSendSMS.setEnabled(false);
                        handler.sendEmptyMessage(AbAppConfig.DELAY);
                    } else {
                        Toast.makeText(VerificationBindActivity.this, jsonObject.optString("message", "异常错误，请稍后再试"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == AbAppConfig.REQUEST_FAILED) {
                Toast.makeText(VerificationBindActivity.this, "请求服务器失败！", Toast.LENGTH_SHORT).show();
                DialogUtil.removeDialog(VerificationBindActivity.this);
            } else if (msg.what == AbAppConfig.DELAY) {
                // Each tick shows the current count, schedules the next tick one second later, and
                // then decrements. Starting from 60, the label runs from 60s down to 1s; the 61st
                // tick clears the label and enables resend.
                if (reSendCount > 0) {
                    textView_reSendSMSCount.setText("(" + reSendCount + "s)");
                    handler.sendEmptyMessageDelayed(AbAppConfig.DELAY, 1000);
                    reSendCount--;
                } else {
                    textView_reSendSMSCount.setText("");
                    button_reSendSMS.setEnabled(true);
                }
            } else if (msg.what == AbAppConfig.VERIFICATION_SUCCESS) {
                try {
                    JSONObject secretJson = new JSONObject((String) msg.obj);
                    if (secretJson.getInt("state") == 0) {
                        // On state 0 the message is read from the payload decoded by
                        // DecodeResult2; any other state uses the outer JSON's message directly.
                        JSONObject jsonObject = new JSONObject(HttpUtil.DecodeResult2(secretJson));
                        Toast.makeText(VerificationBindActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(VerificationBindActivity.this, ChangeBindActivity.class);
                        intent.putExtra("oldPhoneNum", phoneNum);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(VerificationBindActivity.this, secretJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    DialogUtil.removeDialog(VerificationBindActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == AbAppConfig.VERIFICATION_FAILED) {
                Toast.makeText(VerificationBindActivity.this, "请求服务器失败！", Toast.LENGTH_SHORT).show();
                DialogUtil.removeDialog(VerificationBindActivity.this);
            }
        }
    };

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_verification_bind, null));
        textView_phoneNumMsg = (TextView) findViewById(R.id.textView_phoneNumMsg);
        editText_receiveSMS = (EditText) findViewById(R.id.editText_receiveSMS);
        button_change = (Button) findViewById(R.id.button_change);
        button_reSendSMS = (Button) findViewById(R.id.button_reSendSMS);
        textView_reSendSMSCount = (TextView) findViewById(R.id.textView_reSendSMSCount);
    }

    @Override
    protected void initView() {
        setTitle("更换手机");
        ivLeft.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
    }



    /**
     * 发送验证码
     */
    private void sendSMS() {
        // Reset on every send, so each resend restarts the countdown from 60.
        reSendCount = 60;
        DialogUtil.showProgressDialog(this, 0, "加载中...");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", phoneNum);
        // REQUEST_SUCCESS and REQUEST_FAILED route the reply to the masking-and-countdown branch
        // or the failure toast. The timestamp goes through parseLong, so it must be numeric.
        HttpUtil.HttpPost(this, UrlUtil.loginRegisterSure, map, handler,
                AbAppConfig.REQUEST_SUCCESS, AbAppConfig.REQUEST_FAILED,
                Long.parseLong(WifiApplication.getInstance().getTime()) + "", false, null);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        button_reSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });

        button_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a code of only spaces is still sent.
                if (editText_receiveSMS.getText().toString().equals("")) {
                    Toast.makeText(VerificationBindActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtil.showProgressDialog(VerificationBindActivity.this, 0, "加载中...");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("userId", WifiApplication.getInstance().getUserId_2());
                    map.put("mobile", phoneNum);
                    map.put("verificationcode", editText_receiveSMS.getText().toString());
                    HttpUtil.HttpPost(VerificationBindActivity.this, UrlUtil.verificationIdentityUrl,
                            map, handler, AbAppConfig.VERIFICATION_SUCCESS, AbAppConfig.VERIFICATION_FAILED,
                            Long.parseLong(WifiApplication.getInstance().getTime()) + "", false, null);

                }
            }
        });

        // Called after both listeners are set, so the first code goes out when the screen opens,
        // without a tap.
        sendSMS();

    }
}
