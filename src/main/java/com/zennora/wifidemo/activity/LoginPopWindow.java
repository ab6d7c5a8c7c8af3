/*
 * Offers the same two-step phone login as a full-screen PopupWindow shown over a TravelFragment.
 * The constructor inflates and wires the views, sizes the window and starts a thread that reads
 * the connected Wi-Fi every second; its 1001 messages keep ssid and mac current for the login
 * request. Network callbacks and timers post to myHandler, which switches panels, runs the resend
 * countdown and stores the user. On success it refreshes the fragment, starts WifiVarification and
 * dismisses. dismiss stops both the polling loop and the countdown timer, and showPopupWindow
 * resumes a countdown that dismiss interrupted.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTask.WifiVarification;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.fragment.TravelFragment;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.WifiUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginPopWindow extends PopupWindow {

	private final Context mContext;// 上下文
	private String TAG = "LoginPopWindow";
	/**
	 * Stays false until a countdown reaches zero, so the resend listener ignores clicks before
	 * that.
	 */
	private boolean isResendButtonEnable = false;

	/**
	 * Refreshed after login through hideLogoutView and myTeamStatusRequest, and its activity is
	 * passed to WifiVarification.
	 */
	private final TravelFragment mTravelFragment;

	private final View contentView;

	private final LinearLayout login_pop;// 登录注册view
	private final EditText login_pop_phone;// 登录注册view--手机号
	private final EditText login_pop_validcode;// 登录注册view--验证码
	private final Button login_pop_sure;// 登录注册view--确定
	private final Button login_pop_login;// 登录注册view--登录
	private final Button login_pop_resend;// 登录注册view--重新发送验证码
	private final TextView login_pop_resend_count_down;// 登录注册view--倒计时文字
	private final Button login_pop_close;// 登录注册view--关闭
	private final Button login_pop_back;// 登录注册view--返回

	private RelativeLayout login_pop_1;// 登录注册view--布局1
	private RelativeLayout login_pop_2;// 登录注册view--布局2

	private String mobile = "";
	private String varification = "";

	private static final int CountDown = 101;
	private static final int LoginSuccess = 2016;

	/**
	 * Seconds left on the resend countdown; set to 60 by countDownTime, lowered once per CountDown
	 * message, and restored by showPopupWindow when resuming.
	 */
	private int countTime;

	/**
	 * Null whenever no countdown timer runs; dismiss clears it, and showPopupWindow relies on that
	 * to detect a countdown cut short.
	 */
	private Timer countDownTimer;

	/**
	 * Cleared by dismiss; the polling loop checks it before each read.
	 */
	private boolean isRunning = true;

	// 每秒读取一次当前连接的 wifi 信息，直到弹窗关闭
	Thread thread = new Thread() {
		public void run() {
			super.run();
			// Exceptions, including an interrupted sleep, are caught inside the loop, so polling
			// continues until isRunning is false; after dismiss the loop ends once its current
			// sleep finishes.
			while (isRunning) {
				try {

					// The array is read by case 1001: element 0 becomes ssid, element 1 becomes
					// mac, and element 2 is compared with "1".
					String[] connectedWifi = WifiUtil.getConnectedWifiInfo(mContext);
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = connectedWifi;
					myHandler.sendMessage(msg);

					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};
	/**
	 * Field initializers, including myHandler, run before the constructor body, so the thread
	 * started at its end finds these fields and the handler already set.
	 */
	private String ssid = "";
	private String mac = "";

	@SuppressWarnings("deprecation")
	public LoginPopWindow(FragmentActivity context, TravelFragment travelFragment) {
		super(context);

		mContext = context;
		mTravelFragment = travelFragment;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引用窗口布局
		contentView = inflater.inflate(R.layout.login_pop, null);

		login_pop = (LinearLayout) contentView.findViewById(R.id.login_pop);
		login_pop_1 = (RelativeLayout) contentView.findViewById(R.id.login_pop_1);
		login_pop_2 = (RelativeLayout) contentView.findViewById(R.id.login_pop_2);
		login_pop_2.setVisibility(View.GONE);
		login_pop_phone = (EditText) contentView.findViewById(R.id.login_pop_phone);
		login_pop_validcode = (EditText) contentView.findViewById(R.id.login_pop_validcode);
		login_pop_sure = (Button) contentView.findViewById(R.id.login_pop_sure);
		login_pop_login = (Button) contentView.findViewById(R.id.login_pop_login);
		login_pop_resend = (Button) contentView.findViewById(R.id.login_pop_resend);
		login_pop_resend_count_down = (TextView) contentView.findViewById(R.id.login_pop_resend_count_down);
		login_pop_close = (Button) contentView.findViewById(R.id.login_pop_close);
		login_pop_back = (Button) contentView.findViewById(R.id.login_pop_back);

		login_pop_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mobile = login_pop_phone.getText().toString();
				// Both checks must pass: an empty field, or a number StringUtil.isMobile rejects,
				// only shows a toast.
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
				// Returns to the phone panel without stopping the countdown.
				login_pop_1.setVisibility(View.VISIBLE);
				login_pop_2.setVisibility(View.GONE);
			}
		});

		login_pop_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the overridden dismiss, so polling and the countdown stop as well.
				dismiss();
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
				// Only emptiness is checked; the server reports a wrong code as 11004, shown by
				// case 11.
				if (!StringUtil.isEmpty(varification)) {
					loginVarification();
				} else {
					ToastUtil.showToast(mContext, "请输入有效的验证码");
				}

			}
		});

		// Uses the deprecated Display size getters (hence the suppression) so the window covers
		// the whole screen.
		int h=context.getWindowManager().getDefaultDisplay().getHeight();
		int w=context.getWindowManager().getDefaultDisplay(). getWidth();
		this.setContentView(contentView);
		this.setWidth(w);
		this.setHeight(h);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// On older platform versions, outside touches dismiss a PopupWindow only when it has a
		// background drawable, which the next step supplies.
		this.setOutsideTouchable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 刷新状态
		this.update();

		// Polling starts when the window is constructed, not when it is shown.
		thread.start();
	}

	/**
	 * 显示popupWindow 当前activity
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Acts as a toggle: calling it while the window is showing dismisses it.
		if (!this.isShowing()) {

			// A countdown that dismiss stopped goes on from where it stood.
			if (!isResendButtonEnable && countDownTimer == null && login_pop_2.getVisibility() == View.VISIBLE) {
				// Reached when the code panel is visible, resend is not yet enabled and no timer
				// exists, which is the state dismiss leaves mid-countdown. countDownTime resets
				// the count to 60, so the saved value is put back: dismissed at 42, the window
				// resumes at "(42s)".
				int left = countTime;
				countDownTime();
				countTime = left;
			}
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			InputMethodManager inputMethodManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);// 弹出软键盘的代码
			// Forces the keyboard for the phone field, even when the code panel is the one
			// showing.
			inputMethodManager.showSoftInput(login_pop_phone, InputMethodManager.SHOW_FORCED);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isRunning = false;
		if (countDownTimer != null) {
			// Nulling the timer lets showPopupWindow see that the countdown was interrupted.
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String toast;
			switch (msg.what) {
			// Code sent: switch to the code panel, force the keyboard for the code field and
			// restart the countdown.
			case 10:
				login_pop_1.setVisibility(View.GONE);
				login_pop_2.setVisibility(View.VISIBLE);
				InputMethodManager inputMethodManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);// 弹出软键盘的代码
				inputMethodManager.showSoftInput(login_pop_validcode, InputMethodManager.SHOW_FORCED);
				countDownTime();
				break;
			case 11:
				// Unboxes the Integer that onFail stored; both requests share code 11.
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
				JSONObject jo2 = jo1.getJSONObject("data");
				// Here the account name is set from mobile, and no nickName is read.
				WifiApplication.getInstance().setUserAccount(jo2.getString("mobile"));
				WifiApplication.getInstance().setMobile(jo2.getString("mobile"));
				WifiApplication.getInstance().setUserId(jo2.getString("userId"));
				WifiApplication.getInstance().setIsLogin("true");
				ToastUtil.showToast(mContext, "登录成功");

				// One-shot one-second delay; the task runs on the timer thread, so it only posts
				// LoginSuccess.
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
				// Same trace as the screen version: "(60s)" first, "(1s)" leaves 0, and the next
				// tick clears the text and enables resend.
				if (countTime > 0) {
					login_pop_resend_count_down.setText("(" + countTime + "s)");
					countTime--;
				} else {
					login_pop_resend_count_down.setText("");
					isResendButtonEnable = true;
				}
				break;
			case LoginSuccess:
				// Updates the fragment, starts WifiVarification with the fragment's activity, then
				// dismisses, which also cancels the countdown and stops polling.
				mTravelFragment.hideLogoutView();
				mTravelFragment.myTeamStatusRequest();
				WifiVarification.start(WifiApplication.getInstance().getUserId_2(), mTravelFragment.getActivity());
				LoginPopWindow.this.dismiss();
				break;
			case 1001:
				String[] connectedWifiInfo = (String[]) msg.obj;
				// When element 2 is not "1", both values are blanked, so the login sends empty
				// SSID and Mac.
				if (connectedWifiInfo[2].equals("1")) {
					ssid = connectedWifiInfo[0];
					mac = connectedWifiInfo[1];
				} else {
					ssid = "";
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
		HashMap<String, Object> params = new HashMap<String, Object>();// 访问这个
																		// url
																		// 提交的数据
		params.put("mobile", mobile);

		BaseNetworkAction bns = new BaseNetworkAction();
		bns.TAG = TAG;
		bns.isShowDialog = true;
		// Success posts 10 to switch panels; failure posts 11 with the error number.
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
		HashMap<String, Object> params = new HashMap<String, Object>();// 访问这个
																		// url
																		// 提交的数据
		params.put("mobile", mobile);
		params.put("verificationcode", varification);
		// Values from the most recent poll of the connected Wi-Fi.
		params.put("SSID", ssid);
		params.put("Mac", mac);

		BaseNetworkAction bns = new BaseNetworkAction();
		bns.TAG = TAG;
		bns.isShowDialog = true;
		// Success posts 13 with the response whose data object case 13 reads.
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
		// Cancelling the old timer keeps a single CountDown source; two timers would lower
		// countTime twice per second.
		if (countDownTimer != null) {

			countDownTimer.cancel();
			countDownTimer = null;
		}
		countDownTimer = new Timer();
		// The first tick comes after 15 ms, then one every 1000 ms, until dismiss or the next
		// countDownTime cancels the timer.
		countDownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = CountDown;
				myHandler.sendMessage(msg);
			}
		}, 15, 1000);
	}

}
