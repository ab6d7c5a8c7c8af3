/*
 * Withdrawal screen that shows the available balance and sends withdrawal requests in whole
 * amounts. The balance arrives as two intent extras, an integer part and a decimal part, shown
 * joined by a dot. As the user types, the amount is clamped to the integer part. On submit it must
 * be non-empty, not "0" and at least 30 before userId and cash are posted through HttpRequest. A
 * successful reply lowers the integer part by the amount. A receiver registered in onCreate and
 * removed in onDestroy takes WeChat login broadcasts and posts the profile fields to the binding
 * URL.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.dialog.BindWeixinDialong;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WithdrawalsActivity extends Activity {	 
    /**
     * Action string the login receiver filters on; it is public and static so senders can build a
     * matching Intent.
     */
    public static String WXlogin = "LianWangKeWXlogin";
    
    private ImageView imageView_withdrawalsRecord;      // 提现纪录
    private TextView textView_WithdrawalsTotalMoney;    // 可提现余额
    private EditText editText_applyWithdrawalsMoney;    // 申请提现金额
    private Button button_applyWithdrawals;             // 申请提现
    private Button button_earningBar;                   // 赚钱吧
    private Button button_shoppingMall;                 // 特产商城
    
    private WXLoginCallBackReceiver wxLoginCallBackReceiver;  // 微信登陆后回调广播 
    
	/**
	 * The balance is kept as strings because the extras arrive as strings and are joined with "."
	 * for display; onCreate replaces both defaults.
	 */
	private String WithdrawalsInteger = "0";    // 可提现余额：取整部分
    private String WithdrawalsDecimal = "0";   // 可提现余额：取小数部分
    
    /**
     * Holds the last parsed amount; submit reads the field text again instead.
     */
    private int applyWithdrawals = 0; // 申请提现金额
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		
		initViews();
		
		WithdrawalsInteger = getIntent().getStringExtra("WithdrawalsInteger");  // 取接收到的参数 可提现余额：取整部分
		WithdrawalsDecimal = getIntent().getStringExtra("WithdrawalsDecimal");  // 取接收到的参数 可提现余额：取小数部分
		
		// For extras "12" and "50" the balance reads "12.50".
		textView_WithdrawalsTotalMoney.setText(WithdrawalsInteger+"."+WithdrawalsDecimal);
		
        //申请提现金额文本框 文本内容改变监听器
		editText_applyWithdrawalsMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

			@Override
            public void afterTextChanged(Editable editable) {
                // Empty text is skipped so clearing the field parses nothing. With a balance of
                // "12", typing 15 resets the text to "12". That reset fires this watcher again,
                // but 12 is not above 12, so it stops.
                if(!editable.toString().equals("")){
	                applyWithdrawals = Integer.parseInt(editable.toString());
	                if(applyWithdrawals > Integer.parseInt(WithdrawalsInteger)){
	                	editText_applyWithdrawalsMoney.setText(""+Integer.parseInt(WithdrawalsInteger));
	                	Toast.makeText(WithdrawalsActivity.this, "提现金额大于您的可提余额！", Toast.LENGTH_SHORT).show();
	                }
                }
            }
        });
		
        //申请提现Button监听事件
		button_applyWithdrawals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in order: empty, exactly "0", then below 30. "25" is rejected and
				// "30" is sent; "00" passes the second check and is caught by the third.
				if(editText_applyWithdrawalsMoney.getText().toString().equals("")){
					Toast.makeText(WithdrawalsActivity.this, "请输入提现金额!", Toast.LENGTH_SHORT).show();
				}else if(editText_applyWithdrawalsMoney.getText().toString().equals("0")){
					Toast.makeText(WithdrawalsActivity.this, "请输入大于0的金额!", Toast.LENGTH_SHORT).show();
				}else if(Integer.parseInt(editText_applyWithdrawalsMoney.getText().toString()) < 30){
					Toast.makeText(WithdrawalsActivity.this, "提现金额必须大于等于30元!", Toast.LENGTH_SHORT).show();
				}else{
					HashMap<String, Object> params = new HashMap<String, Object>();
					// cash is sent as the raw field text, not the parsed int.
					params.put("userId", WifiApplication.getInstance().getUserId_2());
					params.put("cash", editText_applyWithdrawalsMoney.getText().toString());
					final HttpRequest httpRequest = new HttpRequest(WithdrawalsActivity.this, UrlUtil.applyUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
					httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
						@Override
						public void OnRequestResult(boolean flag, String result) {
							if (flag) {
								try {
									JSONObject secretJson = new JSONObject(result);
									// Error states are read from the undecoded reply. Any other
									// state is decoded by DecodeResult2, and only an inner state
									// of 0 counts as success.
									if(secretJson.getInt("state") == 11005){
										// State 11005 opens the WeChat binding dialog instead of a
										// toast.
										new BindWeixinDialong(WithdrawalsActivity.this).show();
									}else if(secretJson.getInt("state") == 11002){
										Toast.makeText(WithdrawalsActivity.this, "用户不存在!", Toast.LENGTH_SHORT).show();
									}else if(secretJson.getInt("state") == 11003){
										Toast.makeText(WithdrawalsActivity.this, "提取金额大于您的可提余额!", Toast.LENGTH_SHORT).show();
									}else if(secretJson.getInt("state") == 11004){
										Toast.makeText(WithdrawalsActivity.this, "用户账户不存在!", Toast.LENGTH_SHORT).show();
									}else if(secretJson.getInt("state") == 11006){
										Toast.makeText(WithdrawalsActivity.this, "单笔体现金额必须大于等于30元!", Toast.LENGTH_SHORT).show();
									}else{ 
										JSONObject resultJson = new JSONObject(httpRequest.DecodeResult2(secretJson));
										if (resultJson.getInt("state") == 0) {
											Toast.makeText(WithdrawalsActivity.this,resultJson.getString("message"), Toast.LENGTH_SHORT).show();
											// The decimal part is left unchanged. With a balance
											// of 50 and a request of 30, the integer part becomes
											// 20.
											int currentWithdrawalsInteger = Integer.parseInt(WithdrawalsInteger) - Integer.parseInt(editText_applyWithdrawalsMoney.getText().toString());
											// One-digit results get a leading zero: 35 minus 30
											// shows "05".
											if(currentWithdrawalsInteger>=0&&currentWithdrawalsInteger<=9){
												WithdrawalsInteger = "0"+currentWithdrawalsInteger;
											}else{
												WithdrawalsInteger = ""+currentWithdrawalsInteger;
											}
											textView_WithdrawalsTotalMoney.setText(WithdrawalsInteger +"."+WithdrawalsDecimal);
										}
									}	
								} catch (Exception e) {
									// Parse errors are only logged, and the user sees no toast.
									e.printStackTrace();
								}
							} else {
								// flag false means the request itself failed, so no state is read.
								Toast.makeText(WithdrawalsActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					httpRequest.doPost();
				}
			}
		});
		
		//赚钱吧Button监听事件
		button_earningBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//显示积分墙
				Intent intent = new Intent(WithdrawalsActivity.this, IntegralWallListActivity.class);
				startActivity(intent);
			}
		});
		
		//特产商城Button监听事件
		button_shoppingMall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//显示特产商城
				Intent intent = new Intent(WithdrawalsActivity.this, SpecialtyGoodsActivity.class);
				// The category id passed to the goods screen is fixed at 13.
				intent.putExtra("catId", 13);
				startActivity(intent);
			}
		});
		
		//提现记录图片点击监听事件
		imageView_withdrawalsRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击进入提款记录
				Intent intent = new Intent(WithdrawalsActivity.this, WithdrawalsRecordActivity.class);
				startActivity(intent);
			}
		});
        //注册一个微信登陆回调的广播
        wxLoginCallBackReceiver = new WXLoginCallBackReceiver();
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wxLoginCallBackReceiver, new IntentFilter(
                    WXlogin), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxLoginCallBackReceiver, new IntentFilter(
                    WXlogin));
        }
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		imageView_withdrawalsRecord = (ImageView) findViewById(R.id.imageView_withdrawalsRecord);
		textView_WithdrawalsTotalMoney = (TextView) findViewById(R.id.textView_WithdrawalsTotalMoney);
		editText_applyWithdrawalsMoney = (EditText) findViewById(R.id.editText_applyWithdrawalsMoney);
		button_applyWithdrawals = (Button) findViewById(R.id.button_applyWithdrawals);
		button_earningBar = (Button) findViewById(R.id.button_earningBar);
		button_shoppingMall = (Button) findViewById(R.id.button_shoppingMall);
		/** 返回 */
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// onCreate always registers the receiver, so this call has a matching registration.
		unregisterReceiver(wxLoginCallBackReceiver);
	}
	
    /**
     * 微信登陆后回调广播
     * 
     */
	public class WXLoginCallBackReceiver extends BroadcastReceiver {
        public WXLoginCallBackReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent data) {
            try {
                // The data extra must be a JSON string with every field read below. A missing
                // field makes getString or getInt throw, and the outer catch then drops the
                // broadcast without sending anything.
                String message = data.getStringExtra("data");
                JSONObject weixinJson = new JSONObject(message);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", WifiApplication.getInstance().getUserId_2());
                params.put("openid", weixinJson.getString("openid"));
                params.put("nickname", weixinJson.getString("nickname"));
                params.put("sex", weixinJson.getInt("sex"));
                params.put("province", weixinJson.getString("province"));
                params.put("city", weixinJson.getString("city"));
                params.put("country", weixinJson.getString("country"));
                params.put("headimgurl", weixinJson.getString("headimgurl"));
                params.put("privilege", weixinJson.getString("privilege"));
                params.put("unionid", weixinJson.getString("unionid"));
                final HttpRequest httpRequest = new HttpRequest(WithdrawalsActivity.this, UrlUtil.bindingUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
                httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
                    @Override
                    public void OnRequestResult(boolean flag, String result) {
                        try {
                            JSONObject secretJson = new JSONObject(result);
                            // Every binding reply is decoded and shows a toast only for state 0;
                            // other states pass silently.
                            JSONObject resultJson = new JSONObject(httpRequest.DecodeResult2(secretJson));
                    		if(resultJson.getInt("state") == 0){
                    			Toast.makeText(WithdrawalsActivity.this,resultJson.getString("message"), Toast.LENGTH_SHORT).show();
                    		} 
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                httpRequest.doPost();
            } catch (Exception e) {
                e.printStackTrace();
            } 
            
        }
    }
}
