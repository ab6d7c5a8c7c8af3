/*
 * Looks up bank details for a card number when the withdraw button is pressed, then reports the
 * outcome. getMoney wraps the parameters as {data:...} and AES-encrypts them with a key built from
 * a time value plus the plaintext length. It signs time plus ciphertext with MD5 and posts the
 * result. The reply is decrypted by the same scheme from its own time and dl fields. Result codes
 * become Messages for myHandler, which closes the progress dialog and shows the text.
 */
package com.zennora.wifidemo.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.StringUtil;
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
 * 提现界面，可根据银行卡号查询对应的银行信息。
 */
public class WithdrawMoneyActivity extends TitleActivity {
	private static final String TAG = "WithdrawMoneyActivity";
	private Button btn_getMoney;
	
	/** 自定义Handler处理相关数据 **/
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message closes the loading dialog opened in onStart, whatever its what value.
			DialogUtil.removeDialog(WithdrawMoneyActivity.this);
			switch (msg.what) {
			// Codes 11 and 12 show msg.obj as a toast; any other code, such as the 10 sent after a
			// successful decode, only closes the dialog.
			case 11:
				ToastUtil.showToast(WithdrawMoneyActivity.this, (String)msg.obj);
				break;
			case 12:
				ToastUtil.showToast(WithdrawMoneyActivity.this, (String)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void findViewId() {
		View view = View.inflate(this, R.layout.activity_wdmoney, null);
		addView(view);
		btn_getMoney = (Button)findViewById(R.id.wdmoney_getbtn);
	}

	@Override
	protected void initView() {
		setTitle("提现金额");
		// 设置标题栏左边是否显示
		ivLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		btn_getMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup is sent with an empty string, which getMoney stores under cardNo.
				getMoney("");
			}
		});
	}
	
	/**
	 * 根据卡号获取银行名称信息
	 */
	private void getMoney(String userName) {
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cardNo", userName);
		// Its length is used twice: in the AES key and as the dl field.
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
		Log.d(TAG, "================" + jsonStr);
		// The application's time string is parsed as a long offset and added to the local clock;
		// with an offset of "0" and a clock of 1000, time is 1000.
		Long time = (TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime()));
		// The AES key is the decimal text of time plus plaintext length; time 1000 and length 20
		// give "1020".
		String strAES = (time + jsonStr.length()) + "";
		String data = AESUtil.encode(jsonStr, strAES);
		// The signature covers the ciphertext before URL-encoding, so the server must check it
		// after decoding.
		String MD5str = MD5Util.MD5(time + data);
		
		try {
			// If encoding fails, data keeps the raw ciphertext.
			data = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", MD5str);
		// The server needs dl and time to rebuild the AES key.
		params.put("dl", String.valueOf(jsonStr.length()));

		HttpClientUtils.post(UrlUtil.getBankName, params, new ResponseHandlerInterface() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(WithdrawMoneyActivity.this, 0, "数据加载中......");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(WithdrawMoneyActivity.this);
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DialogUtil.removeDialog(WithdrawMoneyActivity.this);
				AbLogUtil.d(TAG, "==============服务器端返回的数据为==============" + content);
				ResultBean result = JSON.parseObject(content, ResultBean.class);
				long time = result.getTime();
				int len = result.getDl();
				// Rebuilds the reply's key the same way the request key was built.
				String strAES = (time + len) + "";
				int state = result.getState();
				
				Message msg = new Message();
				switch (state) {
				case 0:
					String data = result.getData();
					// State 0 alone carries an encrypted payload; its inner data field is only
					// logged.
					String jsonStr = AESUtil.decode(data, strAES);
					JSONObject jsonObject = JSON.parseObject(jsonStr);
					String resultJson = jsonObject.getString("data");
					AbLogUtil.d(TAG, "最终解析结果为：" + resultJson);
					myHandler.sendEmptyMessage(10);
					break;
				case 11002:
					msg.what = 11;
					msg.obj = "记录不存在！";
					myHandler.sendMessage(msg);
					break;
				case 11008:
					msg.what = 12;
					msg.obj = "参数传递错误！";
					myHandler.sendMessage(msg);
					break;
				case 11016:
					msg.what = 11;
					msg.obj = "无该卡号对应的银行，请核对后再输入！";
					myHandler.sendMessage(msg);
					break;
				default:
					msg.what = 11;
					msg.obj = "未知错误！";
					myHandler.sendMessage(msg);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogUtil.removeDialog(WithdrawMoneyActivity.this);
				Message msg = new Message();
				// An empty failure body falls back to a generic connection-failed text.
				if(StringUtil.isNullOrEmpty(content)){
					msg.obj = "连接服务器失败";
				}else{
					msg.obj = content;
				}
				msg.what = 11;
				myHandler.sendMessage(msg);
			}
		});
	}
}
