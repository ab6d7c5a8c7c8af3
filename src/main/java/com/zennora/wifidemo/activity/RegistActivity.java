/*
 * Runs a two-step phone registration screen. The first button checks the typed number and sends
 * handler message 1000001, which calls getCode; a successful reply locks the number, reveals the
 * second-step panel and starts a 60-second countdown on the resend button. The submit button
 * checks the passwords and code, then calls doRegist; a successful reply fills user and sends
 * message 13, which stores the account in WifiApplication and moves to HomeActivity. Both requests
 * use the same envelope: the JSON is AES-encrypted with a time-derived seed and signed with MD5.
 * Network callbacks report back only through myHandler message codes, and phoneStr is shared by
 * both steps.
 */
package com.zennora.wifidemo.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.UserInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.CountDownButtonHelper;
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
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class RegistActivity extends TitleActivity {

	private static final String TAG = "RegistActivity";
	
	/**
	 * 第一步获取验证码 */
	private LinearLayout ll_CodeOk;
	private Button btn_getCode,btn_getCode2;
	private EditText ed_Phone;
	
	/**
	 * 第二步注册码 */
	private Button btn_Submit; 
	private EditText ed_Code,ed_Pwd,ed_RePwd;
	
	/**
	 * Filled from the "verificationcode" field of a successful getCode reply; doRegist's parameter
	 * of the same name shadows it and carries the typed code instead.
	 */
	private String verificationcode;//验证码
	
	/**
	 * Set by the first-step click and read again by resend and register, so both steps use the
	 * same number.
	 */
	private String phoneStr;//留存手机号码
	
	/**
	 * Assigned in doRegist's success callback before message 13 is sent; case 13 reads it, so it
	 * must be non-null by then.
	 */
	private UserInfo user;//注册成功后返回的用户信息
	
	/**Ta的邀请码：非必填 */
	private EditText inviteTextView;

	@Override
	protected void findViewId() {
		View view = View.inflate(this, R.layout.activity_regist, null);
		addView(view);
		ll_CodeOk = (LinearLayout) findViewById(R.id.regist_codebank);
		btn_getCode=(Button) findViewById(R.id.registsubmit);
		btn_getCode2=(Button) findViewById(R.id.regist_getagain);
		btn_Submit=(Button) findViewById(R.id.nresigt_registbtn);
		
		ed_Phone=(EditText) findViewById(R.id.regist_phone);
		ed_Code=(EditText) findViewById(R.id.nregist_code);
		ed_Pwd=(EditText) findViewById(R.id.nregist_pwd);
		
		ed_RePwd=(EditText) findViewById(R.id.nregist_repwd);
		inviteTextView = (EditText) findViewById(R.id.regist_invite_code_text_view);
	}

	@Override
	protected void initView() {
		setTitle("用户注册");
		ivLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		//第一步获取验证码
		btn_getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneStr=ed_Phone.getText().toString().trim();
				// An empty number shows a toast and stops. A badly formatted one also clears the
				// field, and only a valid number moves on to the request.
				if(StringUtil.isNullOrEmpty(phoneStr)){
					ToastUtil.showToast(RegistActivity.this, "请输入手机号！");
				}else if(!StringUtil.isTelPhoneNumber(phoneStr)){
					ToastUtil.showToast(RegistActivity.this, "手机号码格式错误！");
					ed_Phone.setText("");
				}else {
					// Going through myHandler instead of calling countDownTime directly also runs
					// removeDialog, which the handler does for every message.
					Message message=new Message();
					message.what=1000001;
					myHandler.sendMessage(message);
				}
			}
		});
		
		btn_getCode2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only reacts once the countdown's finish listener has set this label, so it
				// cannot resend while the countdown is running.
				if(btn_getCode2.getText().equals("重 获")){
					countDownTime();
				}
			}
		});
		
		btn_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_pwd = ed_Pwd.getText().toString();
				String str_repwd=ed_RePwd.getText().toString();
				String str_code=ed_Code.getText().toString();
				// Checks run in order: both password fields filled, then matching, then a
				// non-empty code. Only the first failure is toasted.
				if (StringUtil.isNullOrEmpty(str_pwd) || StringUtil.isNullOrEmpty(str_repwd)) {
					ToastUtil.showToast(getApplicationContext(), "密码不能为空");
				} else if (!str_repwd.equals(str_pwd)) {
					ToastUtil.showToast(getApplicationContext(), "两次输入密码不一致!");
				} else if(StringUtil.isNullOrEmpty(str_code)){
					ToastUtil.showToast(getApplicationContext(), "验证码不能为空!");
				}else{
				   	//注册
					doRegist(phoneStr,str_pwd, str_code);
				}
			}
		});
	}
	
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, including 1000001, first removes any progress dialog.
			DialogUtil.removeDialog(RegistActivity.this);
			switch (msg.what) {
			//获取验证码成功
			case 10:
				ToastUtil.showToast(RegistActivity.this, (String)msg.obj);
				// Removing the key listener makes the number read-only, so it cannot drift from
				// the number the code was sent to.
				ed_Phone.setKeyListener(null);
				btn_getCode.setVisibility(View.GONE);
				ll_CodeOk.setVisibility(View.VISIBLE);
				// 60 with step 1 drives the countdown on the resend button, and finish() then sets
				// the label that its click listener waits for.
				CountDownButtonHelper  mCountDownButtonHelper = new CountDownButtonHelper(btn_getCode2, "发送验证码", 60, 1);
				mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
					@Override
					public void finish() {
						btn_getCode2.setText("重 获");
					}
				});
				mCountDownButtonHelper.start();
				break;
			//获取验证码失败
			case 11:
				ToastUtil.showToast(RegistActivity.this, (String)msg.obj);
				break;
			// Cases 11 and 12 both just toast msg.obj; for onFailure that is the raw response
			// content.
			case 12:
				//请求失败
				ToastUtil.showToast(RegistActivity.this, (String)msg.obj);
				break;
			case 13:
				ToastUtil.showToast(RegistActivity.this, "注册成功");
				
				WifiApplication.getInstance().setMobile(user.getMobile());
				WifiApplication.getInstance().setUserId(user.getUserId());
				//注册成功设置为true
				
				WifiApplication.getInstance().setIsLogin("true");
				
				// After registering, no password is kept and saving it is turned off, while the
				// login flag is already set to true.
				WifiApplication.getInstance().setPwd("");//密码设置为空
				WifiApplication.getInstance().setIsSavePwd("false");
				// After 1000 ms this activity is closed and HomeActivity replaces it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
						replaceActivity(HomeActivity.class, true);
					}
				}, 1000);
				
				break;
			case 1000001:
				countDownTime();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 注册功能 */
	private void doRegist(String name, String pwd,String verificationcode) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// name holds the phone number. The password is sent only as its MD5 hash, and
		// InvitationCode is added only when the optional field is non-empty.
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("mobile", name);//mobile
		map.put("pwd", MD5Util.MD5(pwd));//pwd
		map.put("verificationcode", verificationcode);//verificationcode
		
		/**Ta的邀请码 */
		String inviteCode = inviteTextView.getText().toString();
		if(!StringUtil.isNullOrEmpty(inviteCode)){
			map.put("InvitationCode", inviteCode);
		}
		
		// Wraps the map as {data:...}; the length of this plaintext becomes both part of the key
		// seed and the dl parameter.
		String jsonStr="{data:"+JsonUtil.getJson(map)+"}";
		
		// Adds a server time offset kept as a string in WifiApplication to the local clock; a
		// non-numeric value makes parseLong throw.
		Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		// Adds numerically, Long plus int, so time 1000 with a 40-character jsonStr gives seed
		// "1040", not "100040".
		String keySeed = String.valueOf(time + jsonStr.length());
		String data = AESUtil.encode(jsonStr, keySeed);
		// Here + concatenates, because data is a String: MD5 of "1000" followed by the ciphertext,
		// taken before URL encoding.
		String key = MD5Util.MD5(time + data);
		try {
			// If encoding failed, the unencoded ciphertext would be sent.
			data = URLEncoder.encode(data,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		params.put("dl", String.valueOf(jsonStr.length()));

		client.post(UrlUtil.regist, params, new ResponseHandlerInterface() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(RegistActivity.this, 0, "正在加载...");
			}
			@Override
			public void onFinish() {
				DialogUtil.removeDialog(RegistActivity.this);
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject json = JSON.parseObject(content);
				DialogUtil.removeDialog(RegistActivity.this);
				// A missing "state" would fail when unboxed to int. States other than 0, 11004 and
				// 11008 send no message, so the user sees nothing.
				int state = json.getInteger("state");
				Message msg=new Message();
				switch (state) {
				case 0:
					ResultBean result = JSON.parseObject(content, ResultBean.class);
					long time = result.getTime();
					int len = result.getDl();
					// Mirrors the request: the reply's dl plus time, added numerically, is the
					// decryption seed.
					String keySeed = String.valueOf(len + time);
					String data = result.getData();
					String jsonStr = AESUtil.decode(data, keySeed);
					// The plaintext is nested twice: its "data" string is parsed, and that
					// object's own "data" holds the UserInfo.
					String resultJson = JSON.parseObject(jsonStr).getString("data");
					AbLogUtil.d(TAG, "服务器端返回的数据:"+resultJson);
					JSONObject jsonRe = JSON.parseObject(resultJson);
					
					user = JSON.parseObject(jsonRe.getString("data"),UserInfo.class);
					
					msg.what=13;
					myHandler.sendMessage(msg);
					break;
				case 11004:
					msg.what=12;
					msg.obj="验证码不正确";
					myHandler.sendMessage(msg);
					break;
				case 11008:
					msg.what=12;
					msg.obj="参数传递错误，请重试！";
					myHandler.sendMessage(msg);
					break;
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogUtil.removeDialog(RegistActivity.this);
				
				Message msg=new Message();
				msg.what=12;
				msg.obj=content;
				myHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获取验证码 */
	private void getCode(String number) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("mobile", number);
		String jsonStr="{data:"+JsonUtil.getJson(map)+"}";
		Log.d(TAG, "================"+jsonStr);
		Long time = TimeUtil.getCurrentTimeMillis()+Long.parseLong(WifiApplication.getInstance().getTime());
		String keySeed = String.valueOf(time + jsonStr.length());
		String data = AESUtil.encode(jsonStr, keySeed);
		String key = MD5Util.MD5(time + data);
		try {
			data = URLEncoder.encode(data,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		params.put("dl", String.valueOf(jsonStr.length()));

		client.post(UrlUtil.getCode, params, new ResponseHandlerInterface() {
			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(RegistActivity.this);
			}
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(RegistActivity.this, 0, "数据加载中...");
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DialogUtil.removeDialog(RegistActivity.this);
				Log.d(TAG, "服务器端返回的数据为："+content);
				// Unlike doRegist, state is read from ResultBean, and the seed is built before the
				// switch whatever the state.
				ResultBean result = JSON.parseObject(content, ResultBean.class);
				long time = result.getTime();
				int len = result.getDl();
				String keySeed = String.valueOf(len + time);

				int state = result.getState();
				Message msg=new Message();
				
				switch (state) {
				case 0:
					String data = result.getData();
					String jsonStr = AESUtil.decode(data, keySeed);
					// Only one level of nesting here: the inner object carries "verificationcode"
					// and "message" directly.
					String resultJson = JSON.parseObject(jsonStr).getString("data");
					JSONObject jsonRe = JSON.parseObject(resultJson);
					
					verificationcode=jsonRe.getString("verificationcode");
					//成功获取验证码
					msg.what=10;
					msg.obj=jsonRe.getString("message");
					myHandler.sendMessage(msg);
					break;
					//用户已经存在
				case 11009:
					msg.what=11;
					msg.obj="用户已存在！";
					myHandler.sendMessage(msg);
					break;
				case 11008:
					msg.what=11;
					msg.obj="参数传递错误！";
					myHandler.sendMessage(msg);
					break;
				// Any other state becomes message 12, which shows its toast just as 11 does.
				default:
					msg.what=12;
					msg.obj="参数传递错误！";
					myHandler.sendMessage(msg);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogUtil.removeDialog(RegistActivity.this);
				Message msg=new Message();
				// Transport failures use code 11 here but 12 in doRegist; both only toast the
				// content.
				msg.what=11;
				msg.obj=content;
				myHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Used both for the first request and for resend, always with the stored phoneStr.
	 */
	private void countDownTime() {
		getCode(phoneStr);
	}
}
