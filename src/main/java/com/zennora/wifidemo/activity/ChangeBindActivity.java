/*
 * Lets the user replace the bound phone number: the send button validates the new number and
 * requests an SMS code, and the bind button posts the user id, the new number and the code. Both
 * requests report back through the single handler, which tells the SMS reply, the bind reply and
 * the one-second countdown ticks apart by the message codes passed to HttpUtil.HttpPost. A
 * successful SMS request disables the send button and counts down from reSendCount before enabling
 * it again; a successful bind finishes the activity.
 */
package com.zennora.wifidemo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.AbAppConfig;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.NetworkRequest.HttpUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeBindActivity extends TitleActivity{
	
	/**
	 * Read from the oldPhoneNum extra in initView; used only to reject an unchanged number.
	 */
	private String oldPhoneNum = "";
	/**
	 * Captured when the send button passes validation; the bind request uses this value, not the
	 * current text in editText_newPhoneNum.
	 */
	private String newPhoneNum = "";
	
	private EditText editText_newPhoneNum;
	private EditText editText_receiveSMS;
	private Button button_reSendSMS;
	private Button button_bindNewPhoneNum;
	private TextView textView_reSendSMSCount;
	/**
	 * Seconds left before the send button is enabled again; sendSMS sets it to 60 and each DELAY
	 * message decrements it.
	 */
	private int reSendCount;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_change_bind, null));
		editText_newPhoneNum = (EditText) findViewById(R.id.editText_newPhoneNum);
		editText_receiveSMS = (EditText) findViewById(R.id.editText_receiveSMS);
		button_reSendSMS = (Button) findViewById(R.id.button_reSendSMS);
		textView_reSendSMSCount = (TextView) findViewById(R.id.textView_reSendSMSCount);
		button_bindNewPhoneNum = (Button) findViewById(R.id.button_bindNewPhoneNum);
	}

	@Override
	protected void initView() {
		setTitle("更换手机");
		ivLeft.setVisibility(View.VISIBLE);
		oldPhoneNum =getIntent().getStringExtra("oldPhoneNum");
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		button_reSendSMS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newPhoneNum = editText_newPhoneNum.getText().toString();
				// Checks run in order: empty, mobile format via StringUtil.isMobile, then equal to
				// the old number; only input that passes all three is sent.
				if(newPhoneNum.equals("")){
					Toast.makeText(ChangeBindActivity.this, "新手机号不能为空！", Toast.LENGTH_SHORT).show();
				}else if(!StringUtil.isMobile(newPhoneNum)){
					Toast.makeText(ChangeBindActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}else if(newPhoneNum.equals(oldPhoneNum)){
					Toast.makeText(ChangeBindActivity.this, "请输入新的手机号！", Toast.LENGTH_SHORT).show();
				}else{
					sendSMS(newPhoneNum);
				}
			}
		});
		
		button_bindNewPhoneNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editText_receiveSMS.getText().toString().equals("")){
					Toast.makeText(ChangeBindActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
				}else{
					DialogUtil.showProgressDialog(ChangeBindActivity.this, 0, "加载中...");
					HashMap<String, Object> map = new HashMap<>();
					// Request fields: the user id from WifiApplication, the number saved at the
					// last send, and the typed code.
					map.put("userId", WifiApplication.getInstance().getUserId_2());
					map.put("mobile", newPhoneNum);
					map.put("verificationcode", editText_receiveSMS.getText().toString());
					// Long.parseLong needs getTime to return a numeric string, otherwise
					// NumberFormatException is thrown before the request starts.
					HttpUtil.HttpPost(ChangeBindActivity.this, UrlUtil.basedoc,map, handler,AbAppConfig.CHANEGE_SUCCESS,
							AbAppConfig.CHANEGE_FAILED, "" + Long.parseLong(WifiApplication.getInstance().getTime()),
							"userInfo",false,null);
				}
			}
		});
	}
	
	/**
	 * Created during construction on the main thread, so its messages, including the delayed
	 * countdown ticks, run on the UI thread and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A state of 0 starts the resend countdown. Any other state removes the progress dialog,
			// shows the server message and leaves the button enabled.
			if(msg.what == AbAppConfig.REQUEST_SUCCESS){
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					int state = jsonObject.getInt("state");
					if (state == 0) {
						DialogUtil.removeDialog(ChangeBindActivity.this);
						button_reSendSMS.setText("重新发送");
						button_reSendSMS.setEnabled(false);
						handler.sendEmptyMessage(AbAppConfig.DELAY);
					} else {
						DialogUtil.removeDialog(ChangeBindActivity.this);
						Toast.makeText(ChangeBindActivity.this, jsonObject.optString("message", "异常错误，请稍后再试"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what == AbAppConfig.REQUEST_FAILED){
				Toast.makeText(ChangeBindActivity.this, "请求服务器失败！", Toast.LENGTH_SHORT).show();
				// Returns early on failure after removing the progress dialog shown by sendSMS.
				DialogUtil.removeDialog(ChangeBindActivity.this);
				return;
			}else if(msg.what == AbAppConfig.DELAY){
				// Countdown trace: starting at 60, each tick shows the value, schedules the next
				// tick one second later and then decrements, so (60s) down to (1s) appear before
				// the tick at 0 clears the label and restores the button.
				if(reSendCount>0){
					textView_reSendSMSCount.setText("(" + reSendCount + "s)");
					handler.sendEmptyMessageDelayed(AbAppConfig.DELAY, 1000);
					reSendCount --;
					
				}else{
					textView_reSendSMSCount.setText("");
					button_reSendSMS.setText("发送验证码");
					button_reSendSMS.setEnabled(true);
				}
			}
			// A separate if chain from the one above, handling replies to the bind request.
			if (msg.what == AbAppConfig.CHANEGE_SUCCESS) {
				try {
					JSONObject secretJson = new JSONObject((String) msg.obj);
					// State 0 finishes the activity; any other state shows the server message and
					// stays on this screen.
					if (secretJson.getInt("state") == 0) {
						Toast.makeText(ChangeBindActivity.this, "更换绑定成功!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ChangeBindActivity.this, secretJson.getString("message"), Toast.LENGTH_SHORT).show();
					}
					DialogUtil.removeDialog(ChangeBindActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == AbAppConfig.CHANEGE_FAILED) {
				Toast.makeText(ChangeBindActivity.this, "请求服务器失败！", Toast.LENGTH_SHORT).show();
				DialogUtil.removeDialog(ChangeBindActivity.this);
			}
		}
	};
	
	private void sendSMS(String phoneNum){
		// Reset before each send so every new countdown starts from 60 seconds.
		reSendCount = 60;
		DialogUtil.showProgressDialog(ChangeBindActivity.this, 0, "加载中...");
		HashMap<String, Object> map = new HashMap<>();
		map.put("mobile", phoneNum);
		// Routes the reply to handler as REQUEST_SUCCESS or REQUEST_FAILED, which the handler
		// tells apart from the bind reply codes.
		HttpUtil.HttpPost(ChangeBindActivity.this, UrlUtil.loginRegisterSure,map, handler,AbAppConfig.REQUEST_SUCCESS,
				AbAppConfig.REQUEST_FAILED, "" + Long.parseLong(WifiApplication.getInstance().getTime()),
				false,null);
	}
}
