/*
 * Hosts the app's main screen: a bottom bar of four tabs that swap fragments inside one content
 * container, plus start-up work. initView shows the index fragment, reports the app version to the
 * server, runs an update check and may start LockService. initData loads the tab colours and, when
 * external storage is usable, starts the navigation SDK once per process using a static flag in
 * WifiApplication. Each tab switch resets every tab icon and colour, hides every created fragment,
 * then shows or adds the chosen one in a single transaction. The order and connection tabs need a
 * login and otherwise open LoginActivity, whose result re-enters through onActivityResult.
 */
package com.zennora.wifidemo.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.MainFragment.OrderManagerFragment;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.fragment.ConnNetFragment;
import com.zennora.wifidemo.fragment.NewIndexFragment;
import com.zennora.wifidemo.fragment.ShareEarningFragment;
import com.zennora.wifidemo.fragment.UserInfoFragment;
import com.zennora.wifidemo.service.LockService;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbAppUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.CheckUpdateUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.loopj.android.http.RequestParams;

public class HomeActivity extends TitleActivity implements OnClickListener {
	private static final String TAG = "HomeActivity";
	/**
	 * Assigned in initView so other classes can reach the live activity; it keeps pointing at the
	 * last instance that ran initView.
	 */
	public static HomeActivity homeActivity;
	/**
	 * Static, so the two-press exit window is shared by every instance and is reset from the
	 * Timer's background thread.
	 */
	private static boolean isExit = false;
	private FragmentManager fragmentManager;
	private RelativeLayout re_Index;
	private RelativeLayout re_Share;
	private RelativeLayout re_Order;
	private RelativeLayout re_PersonCenter;

	private ImageView iv_Index;
	private ImageView iv_Share;
	private ImageView iv_Order;
	private ImageView iv_PersonCenter;

	private TextView tv_Index;
	private TextView tv_Share;
	private TextView tv_Order;
	private TextView tv_PersonCenter;

	private NewIndexFragment indexFragment;
	private ShareEarningFragment shareEarningFragment;
	private OrderManagerFragment orderManagerFragment;
	private ConnNetFragment connNetFragment;
	private UserInfoFragment userInfoFragment;

	/**
	 * Both colours stay 0 until initData reads them from resources; clearChioce and the tab
	 * methods use whatever value is present when they run.
	 */
	private int gray = 0;
	private int blue = 0;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_home, null));
	}

	@Override
	protected void initView() {
		homeActivity = this;
		setTitle("连网客");
		title_bar.setVisibility(View.GONE);
		fragmentManager = getFragmentManager();
		re_Index = (RelativeLayout) findViewById(R.id.main_index);
		re_Share = (RelativeLayout) findViewById(R.id.main_share);
		re_Order = (RelativeLayout) findViewById(R.id.main_Order);
		re_PersonCenter = (RelativeLayout) findViewById(R.id.main_Person_Center);

		iv_Index = (ImageView) findViewById(R.id.index_image);
		iv_Share = (ImageView) findViewById(R.id.share_earning_image);
		iv_Order = (ImageView) findViewById(R.id.order_image);
		iv_PersonCenter = (ImageView) findViewById(R.id.person_center_image);

		tv_Index = (TextView) findViewById(R.id.index_text);
		tv_Share = (TextView) findViewById(R.id.share_earning_text);
		tv_Order = (TextView) findViewById(R.id.order_text);
		tv_PersonCenter = (TextView) findViewById(R.id.person_center_text);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Always null on a fresh activity, so the first pass adds the fragment; the show branch
		// only matters if initView runs again on the same instance.
		if (indexFragment == null) {
			indexFragment = new NewIndexFragment();
			transaction.add(R.id.content, indexFragment);
		} else {
			transaction.show(indexFragment);
		}
		transaction.commit();
		re_Index.setOnClickListener(this);
		re_Share.setOnClickListener(this);
		re_Order.setOnClickListener(this);
		re_PersonCenter.setOnClickListener(this);

		// The version string comes from AbAppUtil and the platform name is fixed as "android"; see
		// getAppVersion for how the request is built.
		getAppVersion(AbAppUtil.getVersion(this), "android");

		CheckUpdateUtil checkUpdateUtil = new CheckUpdateUtil(homeActivity);
		checkUpdateUtil.checkUpdate();

		// The service is found by its fully qualified class name, so renaming or moving
		// LockService needs this string changed too; the setting is compared as the text "true",
		// not a boolean.
		if (!CYWXTools
				.isServiceRunning(this, "com.zennora.wifidemo.service.LockService")
				&& WifiApplication.getInstance().isShouldLockStart().equals("true")) {
			startService(new Intent(getApplicationContext(), LockService.class));
		}
	}

	@Override
	protected void initData() {

		gray = getResources().getColor(R.color.tabbar_text);
		blue = getResources().getColor(R.color.tabbar_image);

		// Navigation is initialised only when the storage folder is ready and no earlier instance
		// has already set WifiApplication.isInitNav.
		if (initDirs()) {
			if (!WifiApplication.isInitNav) {
				initNavi();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 208 and 209 are the ones setChioceItem uses when it sends the user to log
		// in from tab 1 or tab 2.
		switch (requestCode) {
			case 208 :
				if (WifiApplication.getInstance().getIsLogin().equals("true")) {
				}
				break;
			case 209 :
				if (WifiApplication.getInstance().getIsLogin().equals("true")) {
					// After a successful login started from the order tab, the user lands straight
					// on the order fragment.
					changeToOrderFragment();
				}
				break;
			default :
				break;
		}
	}

	@Override
	protected void setListener() {
		ed_Search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				replaceActivity(SearchGoodsActivity.class, false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shutting down the navigator and clearing the static flag together lets the next
		// HomeActivity start navigation again in initData.
		BaiduNaviManager.getInstance().uninit();
		WifiApplication.isInitNav = false;
	}
	
	/**
	 * Calls each fragment's onDestroy directly and drops the index, connection, order and user
	 * references, so the next tab switch builds new instances; any exception is printed and
	 * swallowed.
	 */
	public void FragmentDestroy() {
		try {
			if (indexFragment != null) {
				indexFragment.onDestroy();
				indexFragment = null;
			}
			if (connNetFragment != null) {
				connNetFragment.onDestroy();
				connNetFragment = null;
			}			
			if (orderManagerFragment != null) {
				orderManagerFragment.onDestroy();
				orderManagerFragment = null;
			}
			if (userInfoFragment != null) {
				userInfoFragment.onDestroy();
				userInfoFragment = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The visibility set here can be replaced inside setChioceItem; for tabs 0 and 3 it ends
		// up GONE, so the branch taken there decides the final state.
		switch (v.getId()) {
			case R.id.main_index :
				title_bar.setVisibility(View.VISIBLE);
				setChioceItem(0);
				break;
			case R.id.main_share :
				title_bar.setVisibility(View.VISIBLE);
				setChioceItem(1);
				break;
			case R.id.main_Order :
				title_bar.setVisibility(View.GONE);
				setChioceItem(2);
				break;
			case R.id.main_Person_Center :
				title_bar.setVisibility(View.VISIBLE);
				setChioceItem(3);
				break;
		}
	}

	/**
	 * Index 0 is home, 1 the connection tab, 2 orders and 3 the personal centre; any other value
	 * does nothing.
	 */
	public void setChioceItem(int index) {
		FragmentTransaction transaction;
		switch (index) {
			case 0 :
				setTitle("连网客");
				transaction = fragmentManager.beginTransaction();
				// Resetting every tab and hiding every fragment first leaves only the chosen one
				// highlighted and visible once the transaction commits.
				clearChioce();
				hideFragments(transaction);
				title_search.setVisibility(View.GONE);
				title_bar.setVisibility(View.GONE);
				iv_Index.setImageResource(R.drawable.tab_home_click);
				tv_Index.setTextColor(blue);
				if (indexFragment == null) {
					indexFragment = new NewIndexFragment();
					transaction.add(R.id.content, indexFragment);
				} else {
					transaction.show(indexFragment);
				}
				transaction.commit();
				// The home fragment is reloaded each time its tab is picked, not only when it is
				// first created.
				indexFragment.canReload = true;
				indexFragment.reLoad();
				break;
			case 1 :
				// Login state is held as the text "true"; any other value, including "false",
				// sends the user to LoginActivity.
				if (WifiApplication.getInstance().getIsLogin().equals("true")) {
					changeToConnectNetFragment();
				} else {
					Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
					startActivityForResult(intent, 208);
				}
				break;
			case 2 :
				if (WifiApplication.getInstance().getIsLogin().equals("true")) {
					changeToOrderFragment();
				} else {
					Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
					startActivityForResult(intent, 209);
				}
				break;
			case 3 :
				transaction = fragmentManager.beginTransaction();
				clearChioce();
				hideFragments(transaction);
				setTitle("个人中心");
				title_bar.setVisibility(View.GONE);
				iv_PersonCenter.setImageResource(R.drawable.tab_person_center_click);
				tv_PersonCenter.setTextColor(blue);
				if (userInfoFragment == null) {
					userInfoFragment = new UserInfoFragment();
					transaction.add(R.id.content, userInfoFragment);
				} else {
					transaction.show(userInfoFragment);
				}
				transaction.commit();
				break;
		}
	}

	/**
	 * Uses the same reset, hide, then show-or-add sequence as the other tab methods, with the
	 * share tab's own icon and title.
	 */
	private void changeToShareEarningFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		setTitle("贡献收益");
		title_bar.setVisibility(View.VISIBLE);
		iv_Share.setImageResource(R.drawable.tab_share_earning_click);
		tv_Share.setTextColor(blue);
		title_search.setVisibility(View.GONE);
		// The search field is made non-focusable so taps reach its click listener, which opens
		// SearchGoodsActivity, instead of raising a keyboard.
		ed_Search.setFocusable(false);
		ed_Search.setFocusableInTouchMode(false);
		if (shareEarningFragment == null) {
			shareEarningFragment = new ShareEarningFragment();
			transaction.add(R.id.content, shareEarningFragment);
		} else {
			transaction.show(shareEarningFragment);
		}
		transaction.commit();
	}
	
	private void changeToConnectNetFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		setTitle("连网");
		title_bar.setVisibility(View.VISIBLE);
		title_search.setVisibility(View.GONE);
		// The connection screen is shown under the second tab slot, so it highlights iv_Share and
		// tv_Share using the shopping icon.
		iv_Share.setImageResource(R.drawable.tab_share_shopping_click);
		tv_Share.setTextColor(blue);
		ed_Search.setFocusable(false);
		ed_Search.setFocusableInTouchMode(false);
		if (connNetFragment == null) {
			connNetFragment = new ConnNetFragment();
			transaction.add(R.id.content, connNetFragment);
		} else {
			transaction.show(connNetFragment);
		}
		transaction.commit();
	}

	private void changeToOrderFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		setTitle("我的订单");
		title_bar.setVisibility(View.GONE);
		title_search.setVisibility(View.GONE);
		iv_Order.setImageResource(R.drawable.tab_order_click);
		tv_Order.setTextColor(blue);
		if (orderManagerFragment == null) {
			orderManagerFragment = new OrderManagerFragment();
			transaction.add(R.id.content, orderManagerFragment);
		} else {
			transaction.show(orderManagerFragment);
		}
		transaction.commit();
	}

	/**
	 * A null field means that fragment was never added, so only fragments already added are
	 * hidden; hiding keeps their state for the next show.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (indexFragment != null) {
			transaction.hide(indexFragment);
		}
		if (orderManagerFragment != null) {
			transaction.hide(orderManagerFragment);
		}
		if (shareEarningFragment != null) {
			transaction.hide(shareEarningFragment);
		}
		if (userInfoFragment != null) {
			transaction.hide(userInfoFragment);
		}
		if (connNetFragment != null) {
			transaction.hide(connNetFragment);
		}
	}

	/**
	 * Restores every tab to its unselected icon and to the gray colour loaded in initData.
	 */
	public void clearChioce() {
		iv_Index.setImageResource(R.drawable.tab_home);
		iv_Share.setImageResource(R.drawable.tab_share_shopping);
		iv_Order.setImageResource(R.drawable.tab_order);
		iv_PersonCenter.setImageResource(R.drawable.tab_person_center);
		tv_Index.setTextColor(gray);
		tv_Share.setTextColor(gray);
		tv_Order.setTextColor(gray);
		tv_PersonCenter.setTextColor(gray);
	}

	/**
	 * A second back press within 2000 ms closes the activity. Example: a press at 0 ms sets isExit
	 * and shows the toast, a press at 1500 ms calls finish(), but a press at 2500 ms only shows
	 * the toast again because the timer has already cleared the flag.
	 */
	private void exits() {
		if (!isExit) {
			isExit = true;
			ToastUtil.showToast(this, "再按一次退出连网客");
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on; super.onKeyDown is never called and false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exits();
		}
		return false;
	}

	private void getAppVersion(String version, String os) {
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<>();
		map.put("version", version);
		map.put("os", os);
		// The map is wrapped by plain string concatenation, giving text of the form {data:<json>}
		// in which the outer key is not quoted.
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
		Log.d(TAG, "================" + jsonStr);
		// The payload is encrypted with a time-derived key and signed with an MD5 of time + data
		Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		// This is a numeric sum, not a concatenation. Example: time 5000 and a 30-character
		// jsonStr give the key seed "5030".
		String keySeed = String.valueOf(time + jsonStr.length());
		String data = AESUtil.encode(jsonStr, keySeed);
		// Here the Long is joined to the ciphertext as text, e.g. "5000" followed by data, and
		// this happens before URL encoding, so the signature covers the unencoded ciphertext.
		String key = MD5Util.MD5(time + data);
		try {
			// If UTF-8 encoding throws, the error is printed and the unencoded ciphertext is sent.
			data = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		// dl carries the plain JSON length, which together with time is enough to rebuild the key
		// seed used in AESUtil.encode.
		params.put("dl", String.valueOf(jsonStr.length()));
		HttpClientUtils.post(UrlUtil.getAppVersion, params, new ResponseHandlerInterface() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				AbLogUtil.d(TAG, "服务器端返回的数据为：" + content);

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				AbLogUtil.d(TAG, "服务器端返回的数据为：" + content);
				Message msg = new Message();
				msg.obj = "连接服务器失败！";
				msg.what = 11;
				myHandler.sendMessage(msg);
			}
		});
	}

	private void drawView() {
		
	}

	/**
	 * Created as a field during construction on the main thread, so its messages run on the UI
	 * thread; only what == 10 triggers a call, to drawView.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10 :
					drawView();
					break;
			}
		}
	};

	/**
	 * Filled by initDirs and passed as the root directory to the navigator's init.
	 */
	private String mSDCardPath = null;
	private static final String APP_FOLDER_NAME = "JryqBNSDK";

	/**
	 * Returns null whenever external storage is not in the mounted state, which makes initDirs
	 * return false and skips navigation start-up.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private void initNavi() {
		try {
			// The result arrives later through bnListener; if init throws, the exception is
			// printed and isInitNav stays false, so a later activity tries again.
			BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, bnListener, null, ttsHandler, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and called from initSuccess, so these navigation settings are applied each time the
	 * navigator finishes initialising.
	 */
	public static void initSetting() {
		BNaviSettingManager.setDayNightMode(2);
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		BNaviSettingManager.setVoiceMode(1);
		BNaviSettingManager.setPowerSaveMode(2);
		BNaviSettingManager.setRealRoadCondition(1);
	}

	public void showToastMsg(final String msg) {
	}

	BaiduNaviManager.NaviInitListener bnListener = new BaiduNaviManager.NaviInitListener() {

		@Override
		public void initSuccess() {
			initSetting();
			WifiApplication.isInitNav = true;
		}

		@Override
		public void initStart() {

		}

		@Override
		public void onAuthResult(int status, String msg) {
			// Status 0 is treated as a successful key check; any other status stores the failure
			// text along with the SDK's message.
			if (0 == status) {
				authinfo = "key校验成功!";
			} else {
				authinfo = "key校验失败, " + msg;
			}
		}

		@Override
		public void initFailed() {

		}
	};

	private Handler ttsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message type 1 is forwarded as a TTS start notice and 2 as a TTS end notice; all
			// other types are ignored.
			int type = msg.what;
			switch (type) {
				case 1 : {
					showToastMsg("Handler : TTS play start");
					break;
				}
				case 2 : {
					showToastMsg("Handler : TTS play end");
					break;
				}
				default :
					break;
			}
		}
	};

	private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

		@Override
		public void playEnd() {
		}

		@Override
		public void playStart() {
		}
	};

	String authinfo = null;

	/**
	 * Returns false only when storage is not mounted or mkdir throws; an existing folder or a
	 * mkdir call that returns normally both give true.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Null before initView runs and again after FragmentDestroy, until tab 0 is chosen again.
	 */
	public NewIndexFragment getIndexFragment(){
		return indexFragment;
	}
	
}
