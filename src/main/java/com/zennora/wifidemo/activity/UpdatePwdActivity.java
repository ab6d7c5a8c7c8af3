/*
 * Changes the account password in two steps: ask the server for a verification code for a phone
 * number, then submit the phone number, code, old password and new password. getCode and doUpdate
 * build and sign their requests the same way and read replies the same way, differing only in the
 * payload, the URL and the success message code. Network callbacks and timer threads never touch
 * widgets directly; they post codes 10, 11, 13 or 10039 to myHandler, which updates the views. A
 * code reply fills the code field and starts a 60-second countdown on the resend button; a
 * successful update closes the screen two seconds later.
 */
package com.zennora.wifidemo.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class UpdatePwdActivity extends TitleActivity {
	private static final String TAG = "UpdatePwdActivity";
	/**
	 * Replaced by startEndTimer for every countdown, and cancelled through this field when the
	 * countdown reaches zero, so it must always hold the timer that is currently running.
	 */
	Timer timer = new Timer();
	private Button btn_Sub;
	private EditText ed_Phone;
	private Button btn_again;
	private EditText ed_Code;
	/**
	 * Filled from the server's code reply in getCode and copied into ed_Code by message 10, so the
	 * user normally does not type the code.
	 */
	private String verificationcode;
	private EditText ed_OldPwd;
	private EditText ed_NewPwd;
	private EditText ed_RePwd;
	/**
	 * Seconds left on the resend countdown, set to 60 by startEndTimer and decremented only on the
	 * handler's thread.
	 */
	private int time;
	private String str_Phone;
	private String str_Code;
	private String str_Old;
	private String str_New;
	private String str_Re;

	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 10039;
			myHandler.sendMessage(message);
		}
	};
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds the activity, and widget updates from timer and HTTP threads run there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 验证码获取成功
			case 10:
				// For code 10, msg.obj is the server's own message text; for code 11 the object is
				// ignored and a fixed text is shown instead.
				ToastUtil.showToast(UpdatePwdActivity.this, (String) msg.obj);
				ed_Code.setText(verificationcode);
				startEndTimer();
				break;
			// 验证码获取失败
			case 11:
				ToastUtil.showToast(UpdatePwdActivity.this, "验证码获取失败，请稍后再试");
				break;
			// 验证码获取失败
			case 12:
				ToastUtil.showToast(UpdatePwdActivity.this, "验证码获取失败，请稍后再试");
				break;
			// 修改成功
			case 13:
				ToastUtil.showToast(UpdatePwdActivity.this, "修改成功");
				// Closes the screen two seconds after the toast so the user can read it.
				new Timer().schedule(new TimerTask() {
					public void run() {
						finish();
					}
				}, 2000);
				
				break;
			
			case 10039:
				// With time starting at 60, ticks one second apart show 60, 59 … 1 with the button
				// disabled; the 61st tick, about 60 seconds in, finds time at 0 and re-enables it.
				if (time > 0) {
					btn_again.setText(String.valueOf(time));
					btn_again.setEnabled(false);
					time--;
				} else {
					// Stops further ticks; without it the button would keep being reset every
					// second.
					timer.cancel();
					btn_again.setText("重获");
					btn_again.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void findViewId() {
		// Inflates the screen's layout into the title-bar container supplied by TitleActivity
		// before any findViewById below can find these widgets.
		addView(View.inflate(this, R.layout.activity_updatepwd, null));
		btn_Sub = (Button) findViewById(R.id.updatepwd_sub);
		btn_again = (Button) findViewById(R.id.updatepwd_again);
		ed_Phone = (EditText) findViewById(R.id.updatepwd_phone);
		ed_Code = (EditText) findViewById(R.id.updatepwd_code);
		ed_OldPwd = (EditText) findViewById(R.id.updatepwd_oldPwd);
		ed_NewPwd = (EditText) findViewById(R.id.updatepwd_newpwd);
		ed_RePwd = (EditText) findViewById(R.id.updatepwd_repwd);
		
		// Prefills the phone field with the mobile number kept by the application object.
		ed_Phone.setText(WifiApplication.getInstance().getMobile());
	}

	@Override
	protected void initView() {
		setTitle("修改密码");
		ivLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		btn_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(btn_again.getText().equals("获取")){
					// The phone number is trimmed here before checking; an empty or malformed
					// number stops the request, and a malformed one also clears the field.
					str_Phone = ed_Phone.getText().toString().trim();
					if (StringUtil.isNullOrEmpty(str_Phone)) {
						ToastUtil.showToast(UpdatePwdActivity.this, "请输入电话号码！");
					} else if (!StringUtil.isTelPhoneNumber(str_Phone)) {
						ToastUtil.showToast(UpdatePwdActivity.this, "电话号码格式错误！");
						ed_Phone.setText("");
					} else {
						getCode(str_Phone);
					}
				}else{
					str_Phone = ed_Phone.getText().toString().trim();
					if (StringUtil.isNullOrEmpty(str_Phone)) {
						ToastUtil.showToast(UpdatePwdActivity.this, "请输入电话号码！");
					} else if (!StringUtil.isTelPhoneNumber(str_Phone)) {
						ToastUtil.showToast(UpdatePwdActivity.this, "电话号码格式错误！");
						ed_Phone.setText("");
					} else {
						getCode(str_Phone);
					}
				}
				
			}
		});

		btn_Sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Fields are read without trimming here, and the checks below run in order, so
				// only the first failing rule is shown to the user.
				str_Phone = ed_Phone.getText().toString();
				str_Code = ed_Code.getText().toString();
				str_Old = ed_OldPwd.getText().toString();
				str_New = ed_NewPwd.getText().toString();
				str_Re = ed_RePwd.getText().toString();
				if (StringUtil.isNullOrEmpty(str_Phone)) {
					ToastUtil.showToast(UpdatePwdActivity.this, "请输入电话号码！");
				} else if (!StringUtil.isTelPhoneNumber(str_Phone)) {
					ToastUtil.showToast(UpdatePwdActivity.this, "电话号码格式错误！");
					ed_Phone.setText("");
				} else if (StringUtil.isNullOrEmpty(str_Code)){
					ToastUtil.showToast(UpdatePwdActivity.this, "验证码不能为空！");	
				} else if (StringUtil.isNullOrEmpty(str_Old)) {
					ToastUtil.showToast(UpdatePwdActivity.this, "请输入原密码！");
				} else if (StringUtil.isNullOrEmpty(str_New)) {
					ToastUtil.showToast(UpdatePwdActivity.this, "密码不能为空！");
				} else if (StringUtil.isNullOrEmpty(str_Re)){
					ToastUtil.showToast(UpdatePwdActivity.this, "确认密码不能为空！");
				} else if (!str_New.equals(str_Re)) {
						ToastUtil.showToast(UpdatePwdActivity.this, "两次输入密码不一致！");
				} else {
					// The field values are passed as they were typed; doUpdate hashes both
					// passwords before sending.
					doUpdate(str_Phone, str_Old, str_New, str_Code);
				}
			}
		});
	}
	/**
	 * Runs on the caller's thread only to build the request; the callbacks below run when the HTTP
	 * reply arrives and report back through myHandler.
	 */
	private void getCode(final String number){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("mobile", number);
		
		// Wraps the payload under a data key, giving for example {data:{"mobile":"..."}}.
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
		Log.d(TAG, "================" + jsonStr);
		// The request time is the current time in milliseconds plus the number the application
		// stores from getTime; the server must see the same value to rebuild the key seed.
		Long time = TimeUtil.getCurrentTimeMillis()
				+ Long.parseLong(WifiApplication.getInstance().getTime());
		// Numeric addition before converting to text: time 1000 and a 30-character payload give
		// the seed "1030".
		String keySeed = String.valueOf(time + jsonStr.length());
		String data = AESUtil.encode(jsonStr, keySeed);
		// Here time + data is string concatenation, so time 1000 and cipher text "abc" give
		// MD5("1000abc"); the signature covers the cipher text before URL encoding.
		String key = MD5Util.MD5(time + data);
		try {
			data = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		// dl carries the plain payload length so the server can rebuild the same key seed from
		// time + dl.
		params.put("dl", String.valueOf(jsonStr.length()));
		client.post(UrlUtil.getupdateCode, params, new ResponseHandlerInterface(){
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(UpdatePwdActivity.this);
			}

			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(UpdatePwdActivity.this, 0, "数据加载中...");
			}

			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.d(TAG, "服务器端返回的数据为：" + content);
				// A reply containing "codeinfo" is not parsed at all and is reported as an unknown
				// error.
				if (!content.contains("codeinfo")) {
					
					ResultBean result = JSON.parseObject(content, ResultBean.class);
					long time = result.getTime();
					int len = result.getDl();
					// Mirrors the request side: the reply's dl and time are added as numbers to
					// form the decryption seed.
					String keySeed = String.valueOf(len + time);
					int state = result.getState();
					switch (state) {
					case 0:
						String data = result.getData();
						String jsonStr = AESUtil.decode(data, keySeed);
						JSONObject json = JSON.parseObject(jsonStr);
						String resultJson = json.getString("data");
						JSONObject jsonRe = JSON.parseObject(resultJson);
						// The decrypted text holds a data string that is itself JSON, so it is
						// parsed a second time before its state and code are read.
						if (jsonRe.getInteger("state") == 0) {
							verificationcode = jsonRe.getString("verificationcode");
							Message msg = new Message();
							msg.what = 10;
							msg.obj = jsonRe.getString("message");
							myHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 11;
							msg.obj = json.getString("message");
							myHandler.sendMessage(msg);
						}
						break;
					// Only states 0, 11008 and 11009 post a message; any other state posts none,
					// and the progress dialog is still closed by onFinish.
					case 11008:
						Message msg = new Message();
						msg.what = 11;
						msg.obj = "参数传递错误！";
						myHandler.sendMessage(msg);
						break;
					case 11009:
						Message msgs = new Message();
						msgs.what = 11;
						msgs.obj = "用户已存在！";
						myHandler.sendMessage(msgs);
						break;
					}
				} else {
					Message msg = new Message();
					msg.what = 11;
					msg.obj = "未知错误!";
					myHandler.sendMessage(msg);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Code 11 shows its fixed failure text, so the content passed in msg.obj is not
				// displayed.
				DialogUtil.removeDialog(UpdatePwdActivity.this);
				Message msg = new Message();
				msg.what = 11;
				msg.obj = content;
				myHandler.sendMessage(msg);
			}
		});
	}
	/**
	 * The first tick fires right away with delay 0, so the button shows 60 as soon as the code
	 * arrives.
	 */
	private void startEndTimer() {
		time = 60;
		timer = new Timer();
		// a TimerTask can only be scheduled once, so each countdown needs a fresh one
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 10039;
				myHandler.sendMessage(message);
			}
		};
		timer.schedule(task, 0, 1000);
	}
	/**
	 * The verificationcode parameter shadows the field of the same name and comes from the code
	 * text box.
	 */
	private void doUpdate(String number, String oldPwd, String newPwd, String verificationcode){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("mobile", number);
		// Both passwords are sent only as MD5 hashes inside the encrypted payload.
		map.put("pwdOld", MD5Util.MD5(oldPwd));
		map.put("pwdNew", MD5Util.MD5(newPwd));
		map.put("verificationcode", verificationcode);
		
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
		Long time = TimeUtil.getCurrentTimeMillis()
				+ Long.parseLong(WifiApplication.getInstance().getTime());
		// Same seed rule as getCode: request time plus payload length, added as numbers.
		String keySeed = String.valueOf(time + jsonStr.length());
		String data = AESUtil.encode(jsonStr, keySeed);
		String key = MD5Util.MD5(time + data);
		try {
			data = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		params.put("dl", String.valueOf(jsonStr.length()));
		client.post(UrlUtil.updatePwd, params, new ResponseHandlerInterface(){
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(UpdatePwdActivity.this);
			}

			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(UpdatePwdActivity.this, 0, "数据加载中...");
			}

			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.d(TAG, "服务器端返回的数据为：" + content);
				if (!content.contains("codeinfo")) {
					
					ResultBean result = JSON.parseObject(content, ResultBean.class);
					long time = result.getTime();
					int len = result.getDl();
					String keySeed = String.valueOf(len + time);
					int state = result.getState();
					switch (state) {
					case 0:
						String data = result.getData();
						String jsonStr = AESUtil.decode(data, keySeed);
						JSONObject json = JSON.parseObject(jsonStr);
						String resultJson = json.getString("data");
						JSONObject jsonRe = JSON.parseObject(resultJson);
						// Success posts code 13, which finishes the activity after two seconds;
						// any other inner state posts the generic failure code 11.
						if (jsonRe.getInteger("state") == 0) {
							Message msg = new Message();
							msg.what = 13;
							msg.obj = jsonRe.getString("message");
							myHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 11;
							msg.obj = json.getString("message");
							myHandler.sendMessage(msg);
						}
						break;
					case 11008:
						Message msg = new Message();
						msg.what = 11;
						msg.obj = "参数传递错误！";
						myHandler.sendMessage(msg);
						break;
					case 11009:
						Message msgs = new Message();
						msgs.what = 11;
						msgs.obj = "用户已存在！";
						myHandler.sendMessage(msgs);
						break;
					}
				} else {
					Message msg = new Message();
					msg.what = 11;
					msg.obj = "未知错误!";
					myHandler.sendMessage(msg);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogUtil.removeDialog(UpdatePwdActivity.this);
				Message msg = new Message();
				msg.what = 11;
				msg.obj = content;
				myHandler.sendMessage(msg);
			}
		});
	}
	
}
