/*
 * Lets the user edit an Alipay account id and owner name and saves them to the server. initData
 * fills both fields from the launching Intent's "alipayId" and "alipayUser" extras. The button
 * calls addAlipayAccount, which posts both values with the current user id, and only when neither
 * field is empty. Results come back to myHandler as Messages: what 10 shows success and closes the
 * screen, while what 11 carries the failure state, with 11002 reported as a missing user and every
 * other state as a parameter error.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class AlipaySettingActivity extends TitleActivity implements View.OnClickListener {
	
	private static final  String TAG = "AlipaySettingActivity";
	private EditText alipay_setting_account_id;
	private EditText alipay_setting_account_user;
	private Button alipay_setting_button;
	/**
	 * Assigned in initView and used by the handler's toasts.
	 */
	private Context context;
	
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_alipay_setting, null));
		alipay_setting_account_id = (EditText)findViewById(R.id.alipay_setting_account_id);
		alipay_setting_account_user = (EditText)findViewById(R.id.alipay_setting_account_user);
		alipay_setting_button = (Button)findViewById(R.id.alipay_setting_button);
	}

	@Override
	protected void initView() {
		setTitle("支付宝设置");
		ivLeft.setVisibility(View.VISIBLE);
		context = AlipaySettingActivity.this;
	}

	@Override
	protected void initData() {
		Bundle bundle = this.getIntent().getExtras();
		// A key absent from the extras yields null, which leaves that field blank for the user to
		// fill in.
		alipay_setting_account_id.setText(bundle.getString("alipayId"));
		alipay_setting_account_user.setText(bundle.getString("alipayUser"));
	}

	@Override
	protected void setListener() {
		alipay_setting_button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay_setting_button:
			addAlipayAccount();
			break;
		default:
			break;
		}
		
	}
	
	private void addAlipayAccount(){
		String accountId = alipay_setting_account_id.getText().toString();
		String accountUser = alipay_setting_account_user.getText().toString();
		// When either field is empty, no request is sent and only the toast below is shown.
		if (!StringUtil.isNullOrEmpty(accountId)&&!StringUtil.isNullOrEmpty(accountUser)){ // 判断出输入的信息是否完整
			HashMap<String,Object> parameter = new HashMap<String, Object>();
			// The server receives the typed values under zhiFuBaoId and zhiFuBaoOwner, tied to the
			// user id held by the application object.
			parameter.put("userId", WifiApplication.getInstance().getUserId_2());
			parameter.put("zhiFuBaoId", accountId);
			parameter.put("zhiFuBaoOwner", accountUser);
			BaseNetworkAction action = new BaseNetworkAction();
			action.TAG = TAG;
			action.isShowDialog = true;
			action.commonPostRequest(parameter, UrlUtil.saveAlipay, new BaseHandler(null) {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					// The reply is attached but never read; reaching onSuccess is enough for case
					// 10 to report success.
					Message message = new Message();
					message.obj = jsonObject;
					message.what = 10;
					myHandler.sendMessage(message);
				}
				
				@Override
				public void onFail(int state) {
					Message message = new Message();
					message.what = 11;
					// The int is autoboxed to Integer, which case 11 casts back before switching
					// on it.
					message.obj = state;
					myHandler.sendMessage(message);
				}
			});
		}else {
			ToastUtil.showToast(this, "请填写完整的支付宝信息");
		}
		
	}
	
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				ToastUtil.showToast(AlipaySettingActivity.this.context, "支付宝信息更新成功");
				// Closes the screen only after the success toast is queued, so the toast still
				// shows on the previous screen.
				finish();
				break;
			case 11:
				Integer state = (Integer) msg.obj;
				switch (state) {
				case 11002 :
					ToastUtil.showToast(AlipaySettingActivity.this.context, "用户信息不存在");
					break;
				// Any failure other than 11002, including network-level codes, is reported as a
				// parameter error.
				default:
					ToastUtil.showToast(AlipaySettingActivity.this.context, "参数传递错误");
					break;
				}
				break;
			}
		};
	};
	
}
