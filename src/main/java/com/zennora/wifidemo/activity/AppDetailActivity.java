/*
 * Shows an ad passed in as the "adinfo" extra and asks the server for fuller data about it.
 * initView reads that AdInfo and titles the screen from it. initData builds a PhoneInfo, and
 * getAppDetail sends it as an AES-encrypted GET request with a time value, an MD5 key and the
 * plain-text length. A state 0 reply is decrypted, and its nested data replaces adInfo before
 * myHandler gets what 10, which calls drawView. Errors reach the handler as what 11 with toast
 * text. The progress dialog opens in onStart and is removed in the callbacks and again in the
 * handler.
 */
package com.zennora.wifidemo.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.PhoneInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import com.loopj.android.http.RequestParams;

/**
 * 类名：AppDetailActivity
 * 功能：显示App详情
 */
public class AppDetailActivity extends TitleActivity {

	private static final  String TAG = "AppDetailActivity";
	
	/**
	 * Holds the Intent's extra until a state 0 reply replaces it with the server's version.
	 */
	private AdInfo adInfo;
	
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_addetail, null));
	}

	@Override
	protected void initView() {
		adInfo = (AdInfo) getIntent().getExtras().getSerializable("adinfo");
		setTitle(adInfo.getTitle());
		ivLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		
		PhoneInfo phoneInfo = new PhoneInfo();
		phoneInfo.setAdId(adInfo.getAdId());
		phoneInfo.setBrand("Android");
		phoneInfo.setIp("dsfsdfdsf");
		phoneInfo.setOs("IOS");
		phoneInfo.setOsVersion("5.0");
		phoneInfo.setScreen("480*800");
		phoneInfo.setUserId(WifiApplication.getInstance().getUserId_2());
		getAppDetail(phoneInfo);
	}

	@Override
	protected void setListener() {
		
	}
	
	private void drawView(AdInfo adInfo){
		
	}
	
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			DialogUtil.removeDialog(AppDetailActivity.this);
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				drawView(adInfo);
				break;
			case 11:
				ToastUtil.showToast(AppDetailActivity.this, (String) msg.obj);
				break;
			case 12:
				ToastUtil.showToast(AppDetailActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	
	private void getAppDetail(PhoneInfo phoneInfo){
		RequestParams params = new RequestParams();

		// The JSON is built by hand: json1 plus json2 gives {click:<PhoneInfo
		// json>,data:<{userId,adId} json>}, with unquoted outer keys.
		String json1 = "{click:"+JsonUtil.getJson(phoneInfo)+",";
		AbLogUtil.d(TAG,"-----------------------"+json1);
		
		HashMap<String,Object> parameter = new HashMap<String, Object>();
		parameter.put("userId", phoneInfo.getUserId());
		parameter.put("adId", phoneInfo.getAdId());
		String json2 = "data:"+JsonUtil.getJson(parameter)+"}";
		AbLogUtil.d(TAG,"-----------------------"+json2);

		String jsonStr = json1 + json2;
		
		Log.d(TAG, "================"+jsonStr);
		
		// Adds the application's stored offset, parsed from its string form, to the current clock;
		// a non-numeric value throws NumberFormatException.
		Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		// The seed is numeric addition before conversion; for example, time 1000 and a
		// 50-character jsonStr give the seed "1050".
		String keySeed = String.valueOf(time+jsonStr.length());
		String data = AESUtil.encode(jsonStr, keySeed);
		// Long plus String concatenates, so the key is the MD5 of the time's digits followed by
		// the cipher text.
		String key = MD5Util.MD5(time + data);
		
		try {
			// UTF-8 is always available, so in practice the catch is never reached and data is
			// always URL-encoded.
			data = URLEncoder.encode(data,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		// dl carries the plain-text length, the second term of keySeed.
		params.put("dl", String.valueOf(jsonStr.length()));
		
		HttpClientUtils.get(UrlUtil.getAdInfo, params, new ResponseHandlerInterface() {
			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(AppDetailActivity.this);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(AppDetailActivity.this, 0, "数据加载中...");
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DialogUtil.removeDialog(AppDetailActivity.this);
				Log.d(TAG, "服务器端返回的数据为："+content);
				ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
				int state = resultBean.getState();
	    		Message msg = new Message();
	    		switch (state) {
				case 0:
					long time = resultBean.getTime();
					int len = resultBean.getDl();
					// Rebuilds the reply's seed the same way as the request: dl plus time, summed
					// as numbers and then turned into text.
					String keySeed = String.valueOf(len+time);
					String data = resultBean.getData();
					String jsonStr = AESUtil.decode(data, keySeed);
					// The decrypted text is nested: its "data" string holds an object whose own
					// "data" is the AdInfo and whose "message" goes into msg.obj.
					String resultJson = JSON.parseObject(jsonStr).getString("data");
					AbLogUtil.d(TAG,"解密结果为:"+resultJson);
					JSONObject jsonRe = JSON.parseObject(resultJson);
					
					adInfo = JSON.parseObject(jsonRe.getString("data"), AdInfo.class);
	    			
	    			msg.what = 10;
	    			msg.obj = jsonRe.getString("message");
					myHandler.sendMessage(msg);
					break;
				// 11001 maps to a parameter error and every other state to an unknown error, both
				// sent as what 11 with text for the toast.
				case 11001:
					msg.what = 11;
	    			msg.obj = "参数传递错误";
					myHandler.sendMessage(msg);
					break;
				default:
					msg.what = 11;
	    			msg.obj = "未知错误";
					myHandler.sendMessage(msg);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogUtil.removeDialog(AppDetailActivity.this);
	    		Message msg = new Message();
	    		msg.what = 11;
	    		// Forwards the HTTP layer's failure text as the toast message through case 11.
	    		msg.obj = content;
				myHandler.sendMessage(msg);
				
			}
		});
			
	}

	
	
}
