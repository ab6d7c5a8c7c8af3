/*
 * Collects a contact mobile number and a cooperation text, checks them, and posts them with the
 * user id to the suggestion endpoint. The screen title comes from the optional "title" extra, and
 * the title in place at submit time is sent as "type", so the caller picks the category by the
 * title it passes.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

/**
 * 招商（标题由调用方传入）：填写联系电话与合作内容，提交给服务器
 */
public class InvestmentActivity extends TitleActivity {

    private static final String TAG = "InvestmentActivity";

    private EditText ed_Mobile;
    private EditText ed_Content;
    private Button btn_Submit;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_investment, null));
        ed_Mobile = (EditText) findViewById(R.id.investment_mobile);
        ed_Content = (EditText) findViewById(R.id.investment_content);
        btn_Submit = (Button) findViewById(R.id.investment_submit);
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        // A null or empty extra falls back to the default title.
        setTitle(StringUtil.isNullOrEmpty(title) ? "招商" : title);
        ivLeft.setVisibility(View.VISIBLE);
        // Prefills the stored mobile number; the user can still edit it before submitting.
        ed_Mobile.setText(WifiApplication.getInstance().getMobile());
    }

    /**
     * No data is loaded up front; the only request is sent on submit.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = ed_Mobile.getText().toString().trim();
                String content = ed_Content.getText().toString().trim();
                // The mobile number is checked first, so when both fields are invalid only the
                // mobile toast appears.
                if (!StringUtil.isMobile(mobile)) {
                    ToastUtil.showToast(InvestmentActivity.this, "请输入有效的手机号");
                } else if (StringUtil.isNullOrEmpty(content)) {
                    ToastUtil.showToast(InvestmentActivity.this, "请填写合作内容");
                } else {
                    submit(mobile, content);
                }
            }
        });
    }

    private void submit(String mobile, String content) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("mobile", mobile);
        // The category comes from getTitle() at submit time rather than from the intent extra.
        params.put("type", getTitle().toString());
        params.put("content", content);
        BaseNetworkAction bns = new BaseNetworkAction();
        bns.TAG = TAG;
        bns.isShowDialog = true;
        bns.commonPostRequest(params, UrlUtil.subMitSuggest, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                ToastUtil.showToast(InvestmentActivity.this, "提交成功，我们会尽快与您联系");
                // The screen closes only on success. On failure it stays open with the typed text
                // intact so the user can retry.
                finish();
            }

            @Override
            public void onFail(int state) {
                ToastUtil.showToast(InvestmentActivity.this, "提交失败，请稍后再试");
            }
        });
    }
}
