/*
 * Runs a two-step phone login screen. The first panel takes a mobile number and requests a
 * verification code; the second takes that code and logs in. Click listeners check the input, then
 * call loginSure or loginVarification. The network callbacks of those methods only post Message
 * codes to myHandler, so every view change and stored result happens in handleMessage. A sent code
 * switches panels and starts a countdown that gates the resend button. A successful login stores
 * the user in WifiApplication, and one second later the screen opens MainActivity and finishes.
 * onDestroy stops the countdown timer.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTask.WifiVarification;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends TitleActivity {

	private LinearLayout login_pop;// 登录注册view
	private EditText login_pop_phone;// 登录注册view--手机号
	private EditText login_pop_validcode;// 登录注册view--验证码
	private Button login_pop_sure;// 登录注册view--确定
	private Button login_pop_login;// 登录注册view--登录
	private Button login_pop_resend;// 登录注册view--重新发送验证码
	private TextView login_pop_resend_count_down;// 登录注册view--倒计时文字
	private Button login_pop_close;// 登录注册view--关闭
	private Button login_pop_back;// 登录注册view--返回

	private RelativeLayout login_pop_1;// 登录注册view--布局1
	private RelativeLayout login_pop_2;// 登录注册view--布局2

	/**
	 * Kept from the first step because loginVarification sends it again together with the code.
	 */
	private String mobile = "";
	private String varification = "";

	private Context mContext = LoginActivity.this;

	/**
	 * Stays false until a countdown reaches zero, so resend clicks before the first code request,
	 * or while the countdown runs, do nothing.
	 */
	private boolean isResendButtonEnable = false;
	/**
	 * Message codes handled by myHandler alongside the literal codes 10 (code sent), 11 (failure),
	 * 13 (login data) and 1001 (Wi-Fi info).
	 */
	private static final int CountDown = 101;
	private static final int LoginSuccess = 2016;
	/**
	 * Seconds left shown next to the resend button; countDownTime sets it to 60 and each CountDown
	 * message lowers it by one.
	 */
	private int countTime;
	private Timer countDownTimer;

	public static final int UserFragmentHeadViewLoginAction = 201;
	public static final int UserFragmentBaseInfoLoginAction = 202;
	public static final int UserFragmentChangePwdLoginAction = 203;
	public static final int UserFragmentFinancialLoginAction = 204;
	public static final int UserFragmentOrderLoginAction = 205;
	public static final int UserFragmentFocusLoginAction = 206;
	public static final int UserFragmentOpinionLoginAction = 207;
	public static final int ShareEarningFragmentLoginAction = 208;
	public static final int OrderFragmentLoginAction = 209;

	private static final String TAG = "LoginActivity";

	@Override
	protected void setListener() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void findViewId() {
		// Inflates the login layout into the base activity's content and hides its title bar; the
		// findViewById lookups below depend on this addView having run first.
		addView(View.inflate(this, R.layout.login_pop, null));
		title_bar.setVisibility(View.GONE);
		login_pop = (LinearLayout) findViewById(R.id.login_pop);
		login_pop_1 = (RelativeLayout) findViewById(R.id.login_pop_1);
		login_pop_2 = (RelativeLayout) findViewById(R.id.login_pop_2);
		// Only the phone panel shows at start; message 10 swaps in the code panel.
		login_pop_2.setVisibility(View.GONE);
		login_pop_phone = (EditText) findViewById(R.id.login_pop_phone);
		login_pop_validcode = (EditText) findViewById(R.id.login_pop_validcode);
		login_pop_sure = (Button) findViewById(R.id.login_pop_sure);
		login_pop_login = (Button) findViewById(R.id.login_pop_login);
		login_pop_resend = (Button) findViewById(R.id.login_pop_resend);
		login_pop_resend_count_down = (TextView) findViewById(R.id.login_pop_resend_count_down);
		login_pop_close = (Button) findViewById(R.id.login_pop_close);
		// INVISIBLE keeps the close button's layout space, and its listener below does nothing on
		// this screen.
		login_pop_close.setVisibility(View.INVISIBLE);
		login_pop_back = (Button) findViewById(R.id.login_pop_back);

		login_pop_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mobile = login_pop_phone.getText().toString();
				// Both checks must pass: an empty field, or a number StringUtil.isMobile rejects,
				// only shows a toast and sends nothing.
				if (StringUtil.isEmpty(mobile) || !StringUtil.isMobile(mobile)) {
					ToastUtil.showToast(mContext, "请输入有效的手机号");
				} else {
					loginSure();
				}

			}
		});

		login_pop_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the phone panel without stopping the countdown; a new code request
				// restarts it through countDownTime.
				login_pop_1.setVisibility(View.VISIBLE);
				login_pop_2.setVisibility(View.GONE);
			}
		});

		login_pop_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 重新发送验证码
		login_pop_resend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isResendButtonEnable) {
					loginSure();
				}
			}
		});

		// 登录
		login_pop_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				varification = login_pop_validcode.getText().toString();
				// Only emptiness is checked here; a wrong code comes back from the server as error
				// 11004 and is shown by case 11.
				if (!StringUtil.isEmpty(varification)) {
					loginVarification();
				} else {
					ToastUtil.showToast(mContext, "请输入有效的验证码");
				}

			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String toast;
			switch (msg.what) {
			case 10:
				login_pop_1.setVisibility(View.GONE);
				login_pop_2.setVisibility(View.VISIBLE);
				InputMethodManager inputMethodManager = (InputMethodManager) mContext
						.getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(login_pop_validcode, InputMethodManager.SHOW_FORCED);
				countDownTime();
				break;
			case 11:
				// Unboxes the Integer errno that onFail stored; both requests use code 11, so
				// these toasts cover both steps.
				int errorCode_Login = (int) msg.obj;
				switch (errorCode_Login) {
				case 11014:
					toast = "用户被禁用";
					break;
				case 11008:
					toast = "参数传递错误";
					break;
				case 11004:
					toast = "验证码不正确";
					break;
				default:
					toast = "异常错误，请稍后再试";
				}
				ToastUtil.showToast(mContext, toast);
				break;
			case 13:
				JSONObject jo1 = (JSONObject) msg.obj;
				// Stores mobile, userId and nickName from the data object, with nickName as the
				// account, and marks the user as logged in with the string "true".
				JSONObject jo2 = jo1.getJSONObject("data");
				WifiApplication.getInstance().setMobile(jo2.getString("mobile"));
				WifiApplication.getInstance().setUserId(jo2.getString("userId"));
				WifiApplication.getInstance().setUserAccount(jo2.getString("nickName"));
				WifiApplication.getInstance().setIsLogin("true");
				ToastUtil.showToast(mContext, "登录成功");

				// A one-shot Timer delays navigation by one second; its task runs on the timer
				// thread, so it posts LoginSuccess instead of touching views.
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = LoginSuccess;
						myHandler.sendMessage(message);
					}
				};
				timer.schedule(task, 1000); // 1000ms后执行任务
				break;
			case CountDown:
				// Trace: the first tick shows "(60s)" and leaves 59, and the tick that shows
				// "(1s)" leaves 0. The next tick clears the text and enables resend, about 60 s
				// after the start. Later ticks repeat the else branch until the timer is
				// cancelled.
				if (countTime > 0) {
					login_pop_resend_count_down.setText("(" + countTime + "s)");
					countTime--;
				} else {
					login_pop_resend_count_down.setText("");
					isResendButtonEnable = true;
				}
				break;
			case LoginSuccess:
				// Hides the keyboard of the code field before leaving, and passes the userId_2
				// value of WifiApplication to WifiVarification.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(login_pop_validcode.getWindowToken(), 0);
				WifiVarification.start(WifiApplication.getInstance().getUserId_2(), LoginActivity.this);
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
				break;

			case 1001:
				// When element 2 equals "1", elements 0 and 1 are kept as ssd and mac; otherwise
				// both are blanked. loginVarification sends whatever they hold at the time of the
				// click.
				String[] connectedWifiInfo = (String[]) msg.obj;
				if (connectedWifiInfo[2].equals("1")) {
					ssd = connectedWifiInfo[0];
					mac = connectedWifiInfo[1];
				} else {
					ssd = "";
					mac = "";
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * 
	 * @Title:loginSure
	 * @Description:获取验证码
	 * @return void
	 */
	private void loginSure() {
		// 获取验证码接口
		HashMap<String, Object> params = new HashMap<String, Object>();// 访问这个 url 提交的数据
		params.put("mobile", mobile);

		BaseNetworkAction bns = new BaseNetworkAction();
		bns.TAG = TAG;
		bns.isShowDialog = true;
		// Success posts 10, which switches panels and starts the countdown; failure posts 11 with
		// the error number.
		bns.commonPostRequest(params, UrlUtil.loginRegisterSure, new BaseHandler(mContext) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 10;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onFail(int errorno) {
				Message msg = new Message();
				msg.what = 11;
				msg.obj = errorno;
				myHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 
	 * @Title:loginVarification
	 * @Description:登录
	 * @return void
	 */
	private void loginVarification() {
		HashMap<String, Object> params = new HashMap<String, Object>();// 访问这个 url 提交的数据
		params.put("mobile", mobile);
		params.put("verificationcode", varification);
		// Filled by the latest 1001 message, or empty.
		params.put("SSID", ssd);
		params.put("Mac", mac);

		BaseNetworkAction bns = new BaseNetworkAction();
		bns.TAG = TAG;
		bns.isShowDialog = true;
		// Success posts 13 with the whole response, whose data object case 13 reads; failure
		// shares code 11 with the code request.
		bns.commonPostRequest(params, UrlUtil.loginRegisterVarification, new BaseHandler(mContext) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 13;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onFail(int errorno) {
				Message msg = new Message();
				msg.what = 11;
				msg.obj = errorno;
				myHandler.sendMessage(msg);
			}
		});
	}

	private void countDownTime() {
		isResendButtonEnable = false;
		countTime = 60;
		// Cancelling the previous timer keeps a single timer posting CountDown. Without it, a
		// resend would leave two timers each lowering countTime, so the countdown would run about
		// twice as fast.
		if (countDownTimer != null) {

			countDownTimer.cancel();
			countDownTimer = null;
		}
		countDownTimer = new Timer();
		// The first tick comes after 15 ms, then one tick every 1000 ms.
		countDownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = CountDown;
				myHandler.sendMessage(msg);
			}
		}, 15, 1000);
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Also drops CountDown messages already queued, so none reach the views after destroy.
		myHandler.removeMessages(CountDown);
		super.onDestroy();
	}

	@Override
	protected void initData() {

	}
}
