/*
 * Shows the orders whose flow codes arrive in the "orderList" extra, reloads them on each
 * onResume, and offers payment or receipt confirmation depending on their states. initData posts
 * userId and the code list. showOrders then rebuilds dataList for PaymentGoodsListAdapter, sums
 * the order amounts, collects the unpaid and shipped flow codes, and uses those lists to show or
 * hide the two buttons. The pay button starts a WXPayTask for the first unpaid code. The confirm
 * button sends one confirmReceipt request per shipped code, and each success triggers a fresh
 * load. Because loading sits in onResume, coming back from payment refreshes the states.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.CommonTask.WXPayTask;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.PaymentGoodsListAdapter;
import com.zennora.wifidemo.entity.PaymentGoodsDataSet;
import com.zennora.wifidemo.entity.PaymentGoodsItemDataSet;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特产订单详情：调用者通过 "orderList" 传入订单号列表（List&lt;HashMap&gt;，每项的flowCode为订单号），
 * 一次下单按供应商生成的多个订单在同一页显示。待付款的订单可微信支付，已发货的订单可确认收货。
 */
public class SpecialtyOrderDetailActivitry extends Activity {

	/** 商城订单状态：-1取消 0待付款 1待发货 3已完成 4已退款 5已发货 */
	public static final int STATE_NO_PAYMENT = 0;
	/**
	 * Only states 0 and 5 have constants because they are the states that enable an action button;
	 * stateName uses literals for the rest.
	 */
	public static final int STATE_SHIPPED = 5;

	private TextView textView_orderState;
	private TextView textView_totalMoney;
	private ListView listView;
	private Button button_pay;
	private Button button_confirmReceipt;

	/**
	 * An unchecked cast of the serialized extra; the list is sent back to the server unchanged on
	 * every load.
	 */
	private List<HashMap> orderList;
	private List<PaymentGoodsDataSet> dataList;
	private PaymentGoodsListAdapter paymentGoodsListAdapter;
	/**
	 * Both lists are rebuilt from scratch by each showOrders call, so the button handlers act on
	 * the latest loaded states.
	 */
	private List<String> noPaymentFlowCodes = new ArrayList<>();   //待付款的订单号
	private List<String> shippedFlowCodes = new ArrayList<>();     //已发货的订单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialty_order_detail);
		// No load starts here, because onResume follows onCreate and runs the first initData.
		orderList = (List<HashMap>) getIntent().getSerializableExtra("orderList");

		textView_orderState = (TextView) findViewById(R.id.textView_orderState);
		textView_totalMoney = (TextView) findViewById(R.id.textView_totalMoney);
		listView = (ListView) findViewById(R.id.listView);
		button_pay = (Button) findViewById(R.id.button_pay);
		button_confirmReceipt = (Button) findViewById(R.id.button_confirmReceipt);

		dataList = new ArrayList<>();
		paymentGoodsListAdapter = new PaymentGoodsListAdapter(this, dataList);
		listView.setAdapter(paymentGoodsListAdapter);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//微信支付第一个待付款的订单，支付结果由微信回调，回到本页时重新加载
		button_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noPaymentFlowCodes.size() > 0) {
					// Each tap sends only the first unpaid code together with the device IP from
					// AppUtil; after the return, onResume reloads, and any order still unpaid
					// becomes the new first entry.
					new WXPayTask(SpecialtyOrderDetailActivitry.this, noPaymentFlowCodes.get(0),
							AppUtil.getPhoneInfo(WifiApplication.getInstance(), "").getIp()).start();
				}
			}
		});
		button_confirmReceipt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The requests run independently and each successful one calls initData, so n
				// shipped orders can trigger up to n reloads.
				for (int i = 0; i < shippedFlowCodes.size(); i++) {
					confirmReceipt(shippedFlowCodes.get(i));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return to this screen, including the return from the
		// payment flow.
		initData();
	}

	//按订单号加载订单
	private void initData() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", WifiApplication.getInstance().getUserId_2());
		params.put("orderList", orderList);
		final HttpRequest initDataRequest = new HttpRequest(this, UrlUtil.getOrderListUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
		initDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requestSuccess, String resultData) {
				if (requestSuccess) {
					try {
						JSONObject resultJson = new JSONObject(initDataRequest.DecodeResult(new JSONObject(resultData)));
						if (resultJson.getBoolean("returnCode")) {
							showOrders(resultJson.getJSONArray("orderList"));
						} else {
							Toast.makeText(SpecialtyOrderDetailActivitry.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SpecialtyOrderDetailActivitry.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initDataRequest.doPost();
	}

	private void showOrders(JSONArray orders) throws Exception {
		// All three lists are reset before parsing, so a reload never duplicates rows or flow
		// codes.
		dataList.clear();
		noPaymentFlowCodes.clear();
		shippedFlowCodes.clear();
		double totalMoney = 0;
		StringBuilder states = new StringBuilder();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			JSONArray goodsArray = order.getJSONArray("goodsList");
			List<PaymentGoodsItemDataSet> itemDataList = new ArrayList<>();
			for (int j = 0; j < goodsArray.length(); j++) {
				JSONObject goods = goodsArray.getJSONObject(j);
				itemDataList.add(new PaymentGoodsItemDataSet(goods.getString("iconUrl"), goods.getString("goodsName"), goods.getDouble("salePrice"), goods.getInt("cnt")));
			}
			// The order's cnt and postage belong to the whole order, apart from the per-goods cnt
			// read just above.
			dataList.add(new PaymentGoodsDataSet(order.getString("flowCode"), order.getString("shopName"), itemDataList, order.getInt("cnt"), order.getDouble("postage")));
			// The total adds each order's amount field rather than recomputing it from goods
			// prices and postage.
			totalMoney += order.getDouble("amount");

			int orderState = order.getInt("orderState");
			if (orderState == STATE_NO_PAYMENT) {
				noPaymentFlowCodes.add(order.getString("flowCode"));
			} else if (orderState == STATE_SHIPPED) {
				shippedFlowCodes.add(order.getString("flowCode"));
			}
			// Each distinct state label is listed once, in the order first seen: states 0, 5, 0
			// give "待付款，已发货". An unknown state maps to "", and indexOf("") is 0, so it is never
			// appended.
			if (states.indexOf(stateName(orderState)) < 0) {
				states.append(states.length() == 0 ? "" : "，").append(stateName(orderState));
			}
		}
		// With at most two fraction digits, 1234.5 formats as "1,234.5" and the comma is then
		// stripped to "1234.5"; 10 shows as "10", with no decimals.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(2);
		textView_totalMoney.setText("合计：\u00a5" + nf.format(totalMoney).replaceAll(",", ""));
		textView_orderState.setText(states.toString());
		// Visibility is recomputed on each load, so a button disappears once no order in its state
		// remains.
		button_pay.setVisibility(noPaymentFlowCodes.size() > 0 ? View.VISIBLE : View.GONE);
		button_confirmReceipt.setVisibility(shippedFlowCodes.size() > 0 ? View.VISIBLE : View.GONE);
		paymentGoodsListAdapter.notifyDataSetChanged();
	}

	/**
	 * Codes outside the listed cases return an empty string, which showOrders never adds to the
	 * state text.
	 */
	private static String stateName(int orderState) {
		switch (orderState) {
			case -1:
				return "已取消";
			case STATE_NO_PAYMENT:
				return "待付款";
			case 1:
				return "待发货";
			case 3:
				return "已完成";
			case 4:
				return "已退款";
			case STATE_SHIPPED:
				return "已发货";
			default:
				return "";
		}
	}

	//确认收到一个已发货的订单
	private void confirmReceipt(String flowCode) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", WifiApplication.getInstance().getUserId_2());
		params.put("flowCode", flowCode);
		final HttpRequest confirmRequest = new HttpRequest(this, UrlUtil.confirmReceiptUrl, params, WifiApplication.getInstance().getTime(), true, "提交中...");
		confirmRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requestSuccess, String resultData) {
				if (requestSuccess) {
					try {
						JSONObject resultJson = new JSONObject(confirmRequest.DecodeResult(new JSONObject(resultData)));
						Toast.makeText(SpecialtyOrderDetailActivitry.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
						// The tip shows on success or refusal, but only a success reloads the
						// orders.
						if (resultJson.getBoolean("returnCode")) {
							initData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SpecialtyOrderDetailActivitry.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		confirmRequest.doPost();
	}
}
