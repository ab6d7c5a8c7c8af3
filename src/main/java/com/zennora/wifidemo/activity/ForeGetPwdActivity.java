/*
 * Drives a phone-based password reset screen. The user enters a mobile number, requests a
 * verification code, then submits the code with a new password typed twice. Click listeners
 * validate the input and hand off to getCode and getPwd, which build the same signed, encoded
 * request and post it through HttpClientUtils. Response callbacks show and remove the progress
 * dialog and turn server states into Messages for myHandler, which updates the views, shows toasts
 * or closes the screen. The number stored in str_Phone by the code buttons is the one later
 * submitted with the new password.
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
import com.zennora.wifidemo.util.CountDownButtonHelper;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.SharedUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.loopj.android.http.RequestParams;

public class ForeGetPwdActivity extends TitleActivity{

	private EditText ed_Phone;
	private EditText ed_Code;
	private EditText ed_NewPwd;
	private EditText ed_RePwd;
	private Button btn_getCode;
	private Button btn_getAgain;
	private Button btn_Submit;
	private LinearLayout llResetPwdArea;
	
	private String str_Phone;
	private String str_Code;
	private String str_NewPwd;
	private String str_RePwd;
	
	/**
	 * Filled from the decoded payload of a successful reset reply in getPwd; nothing else in this
	 * class sets it.
	 */
	private UserInfo user;
	
	private static final String TAG = "ForeGetPwdActivity";
	
	/**
	 * Messages posted from the HTTP callbacks and listeners are handled here, and every message
	 * first removes any progress dialog. A what of 1000001 opens the code-and-password stage and
	 * 10 is a successful reset. Values 11 and 12, and any other value, only toast msg.obj.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			DialogUtil.removeDialog(ForeGetPwdActivity.this);
			switch(msg.what)
			{
			case 1000001:
				// Locks the number once a code is requested, so the str_Phone later submitted
				// matches the one the code went to.
				ed_Phone.setEnabled(false);
				btn_getCode.setVisibility(View.GONE);
				llResetPwdArea.setVisibility(View.VISIBLE);
				// 发送验证码
				countDownTime();
				
				new Timer().schedule(new TimerTask()
				{
					@Override
					public void run()
					{
					}
				}, 300);

				break;
			case 10:
				ToastUtil.showToast(ForeGetPwdActivity.this, (String)msg.obj);
				
				// 重置错误次数为0
				SharedUtil.putString(ForeGetPwdActivity.this, "errorCount", "0");
				
				ForeGetPwdActivity.this.finish();
				
				break;
			case 11:
				ToastUtil.showToast(ForeGetPwdActivity.this, (String)msg.obj);
				break;
			case 12:
				ToastUtil.showToast(ForeGetPwdActivity.this, (String)msg.obj);
				break;
			default:
				ToastUtil.showToast(ForeGetPwdActivity.this, (String)msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected void findViewId()
	{
		// The form is added through addView first so that the following findViewById calls can
		// find its views.
		View view = View.inflate(this, R.layout.activity_forget, null);;
		addView(view);
		
		ed_Phone = (EditText)findViewById(R.id.forget_phone);
		ed_Code = (EditText)findViewById(R.id.forget_edcode);
		ed_NewPwd = (EditText)findViewById(R.id.forget_edpwd);
		ed_RePwd = (EditText)findViewById(R.id.forget_edrepwd);
		btn_getCode = (Button)findViewById(R.id.forgetsubmit);
		btn_getAgain = (Button)findViewById(R.id.forget_getagain);
		btn_Submit = (Button)findViewById(R.id.forget_btn);
		llResetPwdArea = (LinearLayout)findViewById(R.id.forget_codebank);
	}

	@Override
	protected void initView()
	{
		setTitle("找回密码");
		ivLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void setListener()
	{
		btn_getCode.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				str_Phone = ed_Phone.getText().toString();
				if(StringUtil.isNullOrEmpty(str_Phone))
				{
					ToastUtil.showToast(ForeGetPwdActivity.this, "请输入手机号！");
					return;
				}
				else
				{
					if(!StringUtil.isTelPhoneNumber(str_Phone))
					{
						ToastUtil.showToast(ForeGetPwdActivity.this, "手机号码格式错误！");
						ed_Phone.setText("");
						return;
					}
					else
					{

						// Goes through myHandler rather than changing views here, so the handler
						// shows the reset area and starts the first code request.
						Message message = new Message();
						message.what = 1000001;
						
						myHandler.sendMessage(message);
						
						return;
					}
				}

			}
		});
		
		btn_getAgain.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The phone field is disabled by now, so this resends to the number already locked
				// in; each click starts a new CountDownButtonHelper countdown on the button.
				str_Phone = ed_Phone.getText().toString();
				
				// 发送获取验证码的请求
				CountDownButtonHelper helper = new CountDownButtonHelper(btn_getAgain, "发送验证码", 60, 1);
				helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener()
				{
					@Override
					public void finish()
					{
						btn_getAgain.setText("重 获");
					}
				});
				helper.start();
				
				getCode(str_Phone);

			}
		});
		
		btn_Submit.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// 先判断验证码：非空
				// 再判断两次密码的输入：非空、两个输入一致、密码大于六位
				// 接下来提交请求
				
				str_Code = ed_Code.getText().toString().trim();
				str_NewPwd = ed_NewPwd.getText().toString();
				str_RePwd = ed_RePwd.getText().toString();
			
				if(StringUtil.isNullOrEmpty(str_Code))
				{
					ToastUtil.showToast(ForeGetPwdActivity.this, "验证码不能为空！");
					return;
				}
				else
				{
					if(StringUtil.isNullOrEmpty(str_NewPwd))
					{
						ToastUtil.showToast(ForeGetPwdActivity.this, "密码不能为空！");
						return;
					}
					else
					{
						// A length of exactly six passes; only five or fewer characters are
						// rejected, for example "12345".
						if(!StringUtil.isNullOrEmpty(str_NewPwd) && str_NewPwd.length() < 6){
							
							ToastUtil.showToast(ForeGetPwdActivity.this, "密码必须大于六位！");
							return;
						}
						else
						{
							if(StringUtil.isNullOrEmpty(str_RePwd))
							{
								ToastUtil.showToast(ForeGetPwdActivity.this, "请确认密码！");
								return;
							}
							else
							{
								// On a mismatch both password fields are cleared, so the user must
								// type the pair again.
								if(!str_NewPwd.equals(str_RePwd))
								{
									ToastUtil.showToast(ForeGetPwdActivity.this, "两次密码输入不一致");
									ed_NewPwd.setText("");
									ed_RePwd.setText("");
									return;
								}
								else
								{
									// 开始提交请求
									getPwd(str_Phone, str_Code, str_NewPwd);
									return;
								}
							}
						}
					}
				}
			}
		});
	}
	
	private void getPwd(String phone, String code, String newPwd)
	{
		RequestParams params = new RequestParams();

		// Only the MD5 hash of the new password leaves the device; the code is sent trimmed but
		// otherwise as typed.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("mobile", phone);
		map.put("pwd", MD5Util.MD5(newPwd));
		map.put("verificationcode", code);
		
		// Wraps the JSON in an outer object whose key has no quotes; the length of this string is
		// sent as dl and also feeds jy.
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";

		// Local time plus an offset kept in WifiApplication, which must parse as a long or
		// Long.parseLong throws NumberFormatException. With 1000 ms local time and an offset of
		// "50", tsLong is 1050 and is sent as time.
		Long tsLong = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		String times = String.valueOf(tsLong);

		// This is a numeric sum, not concatenation: tsLong 1050 plus a 30-character jsonStr gives
		// jy "1080", which is passed to AESUtil.encode together with the JSON.
		String jy = String.valueOf(tsLong + jsonStr.length());

		String data = AESUtil.encode(jsonStr, jy);

		// The MD5 is taken over the decimal time followed by the encoded data before URL encoding,
		// so the receiver must check it against the decoded data value.
		String key = tsLong + data;
		key = MD5Util.MD5(key);
		
		try
		{
			// If UTF-8 were unsupported, the exception is only printed and the data is sent
			// without URL encoding.
			data = URLEncoder.encode(data, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		params.put("data",data);
		params.put("time",times);
		params.put("key",key);
		params.put("dl",String.valueOf(jsonStr.length()));

		HttpClientUtils.post(UrlUtil.getPwdOK, params, new ResponseHandlerInterface()
		{
			@Override
			public void onFinish()
			{
				// 请求返回时推动的方法，不论成功或失败
				super.onFinish();
				// Runs whether the request succeeds or fails, so the dialog opened in onStart is
				// always removed.
				DialogUtil.removeDialog(ForeGetPwdActivity.this);
			}

			@Override
			public void onStart()
			{
				// 请求开始时推动的方法
				super.onStart();
				DialogUtil.showProgressDialog(ForeGetPwdActivity.this, 0, "数据加载中...");
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				Log.d(TAG, "服务器端返回的数据为：" + content);

				// The reply's time and dl are added as numbers to rebuild jy the same way the
				// request built it; for example, dl 30 and time 1050 give "1080".
				ResultBean rBean = JSON.parseObject(content, ResultBean.class);
				long time = rBean.getTime();
				int dl = rBean.getDl();

				String jy = String.valueOf(dl + time);
				int state = rBean.getState();
				
				Message msg = new Message();
				
				switch (state)
				{
				case 0:
					String encryptData = rBean.getData();
					// Decoded with that jy, the result is an object whose data field holds the
					// user JSON.
					String data_After = AESUtil.decode(encryptData, jy);

					JSONObject jobj = JSON.parseObject(data_After);
					data_After = jobj.getString("data");
					
					user = JSON.parseObject(data_After, UserInfo.class);
					
					msg.what = 10;
					msg.obj = "密码找回成功";
					
					myHandler.sendMessage(msg);
					
					break;
				// Each known server state is mapped to a fixed toast; 11008 and any unlisted state
				// both report a parameter error.
				case 11002:
					msg.what = 11;
					msg.obj = "用户不存在！";
					
					myHandler.sendMessage(msg);
					
					break;
				case 11003:
					msg.what = 11;
					msg.obj = "密码错误！";
					
					myHandler.sendMessage(msg);
					
					break;
				case 11008:
					msg.what = 12;
					msg.obj = "参数传递错误！";
					
					myHandler.sendMessage(msg);
					
					break;
				default:
					msg.what = 12;
					msg.obj = "参数传递错误！";
					
					myHandler.sendMessage(msg);
					
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// The dialog is removed here, then again by the handler and in onFinish. The
				// failure content itself becomes the toast text.
				DialogUtil.removeDialog(ForeGetPwdActivity.this);
				
				Message msg = new Message();
				msg.what = 11;
				msg.obj = content;
				
				myHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Runs the same countdown-and-request steps as the btn_getAgain listener, once, when the reset
	 * area first appears. It relies on str_Phone having been set by btn_getCode.
	 */
	private void countDownTime()
	{
		// 发送获取验证码的请求
		CountDownButtonHelper helper = new CountDownButtonHelper(btn_getAgain, "发送验证码", 60, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener()
		{
			@Override
			public void finish()
			{
				// When the countdown ends, the button text changes to a retry label.
				btn_getAgain.setText("重 获");
			}
		});
		helper.start();

		getCode(str_Phone);
	}
	
	private void getCode(String number)
	{
		RequestParams params = new RequestParams();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", number);
		// Built and signed exactly as in getPwd, but the payload carries only mobile and the
		// request goes to UrlUtil.getPwd.
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";

		Log.d(TAG, "================" + jsonStr);

		Long tsLong = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		String times = String.valueOf(tsLong);

		String jy = String.valueOf(tsLong + jsonStr.length());

		String data = AESUtil.encode(jsonStr, jy);

		String key = tsLong + data;
		key = MD5Util.MD5(key);

		try
		{
			data = URLEncoder.encode(data, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		params.put("data",data);
		params.put("time",times);
		params.put("key",key);
		params.put("dl",String.valueOf(jsonStr.length()));

		HttpClientUtils.post(UrlUtil.getPwd, params, new ResponseHandlerInterface()
		{
			@Override
			public void onFinish()
			{
				// 请求返回时推动的方法，不论成功或失败
				super.onFinish();
				DialogUtil.removeDialog(ForeGetPwdActivity.this);
			}

			@Override
			public void onStart()
			{
				// 请求开始时推动的方法
				super.onStart();
				DialogUtil.showProgressDialog(ForeGetPwdActivity.this, 0, "数据加载中...");
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				Log.d(TAG, "服务器端返回的数据为：" + content);

				ResultBean rBean = JSON.parseObject(content, ResultBean.class);
				rBean.getTime();
				rBean.getDl();
				int state = rBean.getState();
				
				Message msg = new Message();
				
				// Only state 11008 gives feedback, as a user-not-found toast. Any other state,
				// including success, leaves the screen as it is with the countdown still running.
				switch (state)
				{
				case 11008:
					msg.what = 11;
					msg.obj = "用户不存在！";
					
					myHandler.sendMessage(msg);
					
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				DialogUtil.removeDialog(ForeGetPwdActivity.this);
				
				Message msg = new Message();
				msg.what = 11;
				msg.obj = content;
				
				myHandler.sendMessage(msg);
			}
		});
	}
}
