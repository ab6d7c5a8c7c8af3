/*
 * Builds an order page from the goods passed in "goodsList": it shows a delivery address and
 * running totals, then submits all goods in one request grouped by supplier. selectedAddressId is
 * shared: loadAddress and showAddress set it, SelectAddressActivity's result replaces it, and the
 * submit button refuses to send while it is 0. The adapter reports quantity changes through
 * handler with what 1, and the totals are then recomputed. On success, the flowCode of each
 * returned order is passed to the order detail screen and this page closes.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.MakeOrderGoodsListAdapter;
import com.zennora.wifidemo.entity.MakeOrderGoodsListDataSet;
import com.zennora.wifidemo.entity.goodsInfos;
import com.zennora.wifidemo.entity.shoppings;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特产商品下单页面：商品由购物车或商品详情页通过 "goodsList" 传入，按供应商分别生成订单
 */
public class MakeSpecialtyGoodsOrderActivity extends Activity {

	private LinearLayout linearLayout_address;
	private TextView textView_nameAndTel;
	private TextView textView_address;
	private TextView textView_noAddress;
	private ListView listView;
	private TextView textView_totalMoney;
	private TextView textView_totalPostAge;
	private Button button_submit;

	/**
	 * Comes from the intent and is iterated without a null check, so the caller must always pass
	 * "goodsList".
	 */
	private List<MakeOrderGoodsListDataSet> goodsList;
	private MakeOrderGoodsListAdapter makeOrderGoodsListAdapter;
	private int selectedAddressId = 0;     //选中的收货地址Id，0为未选择
	/**
	 * Both totals are rebuilt from scratch by calculatePrice, and totalMoney already includes
	 * postage.
	 */
	private double totalMoney = 0;
	private double totalPostAge = 0;

	public static final int SELECT_ADDRESS_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_specialty_goods_order);
		goodsList = (List<MakeOrderGoodsListDataSet>) getIntent().getSerializableExtra("goodsList");

		linearLayout_address = (LinearLayout) findViewById(R.id.linearLayout_address);
		textView_nameAndTel = (TextView) findViewById(R.id.textView_nameAndTel);
		textView_address = (TextView) findViewById(R.id.textView_address);
		textView_noAddress = (TextView) findViewById(R.id.textView_noAddress);
		listView = (ListView) findViewById(R.id.listView);
		textView_totalMoney = (TextView) findViewById(R.id.textView_totalMoney);
		textView_totalPostAge = (TextView) findViewById(R.id.textView_totalPostAge);
		button_submit = (Button) findViewById(R.id.button_submit);

		// The adapter receives handler so that quantity edits can trigger a recalculation of the
		// totals.
		makeOrderGoodsListAdapter = new MakeOrderGoodsListAdapter(this, goodsList, handler);
		listView.setAdapter(makeOrderGoodsListAdapter);
		// Totals are shown straight away from the quantities passed in, before any address is
		// known.
		calculatePrice();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		linearLayout_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakeSpecialtyGoodsOrderActivity.this, SelectAddressActivity.class);
				intent.putExtra("selectedAddressId", selectedAddressId);
				startActivityForResult(intent, SELECT_ADDRESS_REQUEST);
			}
		});
		button_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 means no address is shown, because showAddress resets the id to 0 whenever it
				// has nothing to display.
				if (selectedAddressId == 0) {
					Toast.makeText(MakeSpecialtyGoodsOrderActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
					return;
				}
				buyGoods();
			}
		});

		// Called last, after all views and listeners are set, because its callback writes into the
		// address views.
		loadAddress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectAddressActivity returns the chosen address id with result code 2.
		if (requestCode == SELECT_ADDRESS_REQUEST && resultCode == 2 && data != null) {
			// A missing extra yields 0, and loadAddress then falls back to the default address.
			selectedAddressId = data.getIntExtra("selectedAddressId", 0);
			loadAddress();
		}
	}

	//商品数量变化后重新计算合计
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				calculatePrice();
			}
		}
	};

	/**
	 * 加载收货地址并显示选中的一个；还未选择时取默认地址，没有默认地址时取第一个
	 */
	private void loadAddress() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", WifiApplication.getInstance().getUserId_2());
		// A single request is made, and only the addresses it returns are searched.
		params.put("pageNo", 1);
		params.put("page", 100);
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.isShowDialog = false;
		baseNetworkAction.commonPostRequest(params, UrlUtil.addressList, new BaseHandler(this) {
			@Override
			public void onSuccess(com.alibaba.fastjson.JSONObject jsonObject) {
				com.alibaba.fastjson.JSONArray addresses = jsonObject.getJSONArray("data");
				com.alibaba.fastjson.JSONObject shown = null;
				// The last match wins: with no selection, that is the last address whose isDefault
				// is non-zero; otherwise it is the one whose addressId equals the selection.
				for (int i = 0; i < addresses.size(); i++) {
					com.alibaba.fastjson.JSONObject address = addresses.getJSONObject(i);
					if (selectedAddressId == 0 ? address.getIntValue("isDefault") != 0 : address.getIntValue("addressId") == selectedAddressId) {
						shown = address;
					}
				}
				// Falls back to the first address only when nothing was chosen. If a chosen id is
				// no longer in the list, nothing is shown and the id is reset to 0.
				if (shown == null && selectedAddressId == 0 && addresses.size() > 0) {
					shown = addresses.getJSONObject(0);
				}
				showAddress(shown);
			}

			@Override
			public void onFail(int state) {
				// 11025: the user has no address yet.
				showAddress(null);
			}
		});
	}

	/**
	 * Every path of loadAddress ends here, so the selection always matches what is displayed.
	 */
	private void showAddress(com.alibaba.fastjson.JSONObject address) {
		if (address == null) {
			selectedAddressId = 0;
			textView_noAddress.setVisibility(View.VISIBLE);
			textView_nameAndTel.setVisibility(View.GONE);
			textView_address.setVisibility(View.GONE);
		} else {
			selectedAddressId = address.getIntValue("addressId");
			textView_noAddress.setVisibility(View.GONE);
			textView_nameAndTel.setVisibility(View.VISIBLE);
			textView_address.setVisibility(View.VISIBLE);
			textView_nameAndTel.setText(address.getString("cname") + " " + address.getString("tel"));
			textView_address.setText(address.getString("headAddress") + " " + address.getString("address"));
		}
	}

	/**
	 * 合计金额：每件商品的单价加运费乘以数量，与购物车的算法相同
	 */
	private void calculatePrice() {
		// Reset first because the totals are summed again on every quantity change.
		totalMoney = 0;
		totalPostAge = 0;
		for (int i = 0; i < goodsList.size(); i++) {
			MakeOrderGoodsListDataSet goods = goodsList.get(i);
			// Postage is charged per unit; for example, price 10, postage 2 and count 3 add 36 to
			// the total and 6 to the postage.
			totalMoney += (goods.getSalePrice() + goods.getPostAge()) * goods.getSelectedCount();
			totalPostAge += goods.getPostAge() * goods.getSelectedCount();
		}
		textView_totalMoney.setText("\u00a5" + format(totalMoney));
		textView_totalPostAge.setText("运费：\u00a5" + format(totalPostAge));
	}

	/**
	 * Rounds to at most two decimals through a Chinese-locale number format and strips grouping
	 * commas before parsing back; for example, 1234.5678 formats as "1,234.57" and returns
	 * 1234.57.
	 */
	private static double format(double money) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(2);
		return Double.parseDouble(nf.format(money).replaceAll(",", ""));
	}

	//按供应商分组提交订单
	private void buyGoods() {
		// Keyed by supplier id and kept in order of first appearance, so the suppliers are sent in
		// the order their goods appear.
		LinkedHashMap<Integer, shoppings> supplyMap = new LinkedHashMap<>();
		for (int i = 0; i < goodsList.size(); i++) {
			MakeOrderGoodsListDataSet goods = goodsList.get(i);
			shoppings shopping = supplyMap.get(goods.getSupplyId());
			if (shopping == null) {
				shopping = new shoppings(goods.getSupplyId(), 0, new ArrayList<goodsInfos>());
				supplyMap.put(goods.getSupplyId(), shopping);
			}
			// Adds each item's price plus postage times count to its supplier's amount, rounding
			// after every addition.
			shopping.setAmount(format(shopping.getAmount() + (goods.getSalePrice() + goods.getPostAge()) * goods.getSelectedCount()));
			shopping.getGoodsInfos().add(new goodsInfos(goods.getGoodsId(), goods.getSelectedCount()));
		}

		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", WifiApplication.getInstance().getUserId_2());
		params.put("addressId", selectedAddressId);
		// The grand total sent is the rounded totalMoney, not the sum of the per-supplier amounts.
		params.put("amount", format(totalMoney));
		params.put("shoppings", new ArrayList<shoppings>(supplyMap.values()));
		final HttpRequest buyGoodsRequest = new HttpRequest(this, UrlUtil.buyGoodsUrl, params, WifiApplication.getInstance().getTime(), true, "提交中...");
		buyGoodsRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requestSuccess, String resultData) {
				if (requestSuccess) {
					try {
						// The raw response is decoded by the request object before its fields are
						// read.
						JSONObject resultJson = new JSONObject(buyGoodsRequest.DecodeResult(new JSONObject(resultData)));
						// The server's tip is shown whether or not the order succeeded.
						Toast.makeText(MakeSpecialtyGoodsOrderActivity.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
						// When returnCode is false the page stays open so the user can retry.
						if (resultJson.getBoolean("returnCode")) {
							//每个供应商一个订单，订单详情页按订单号加载
							JSONArray orders = resultJson.getJSONArray("orderList");
							// One entry per order carries only its flowCode, which the detail
							// screen uses to load it.
							List<HashMap> orderList = new ArrayList<HashMap>();
							for (int i = 0; i < orders.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("flowCode", orders.getJSONObject(i).getString("flowCode"));
								orderList.add(map);
							}
							Intent intent = new Intent(MakeSpecialtyGoodsOrderActivity.this, SpecialtyOrderDetailActivitry.class);
							intent.putExtra("orderList", (Serializable) orderList);
							startActivity(intent);
							finish();
						}
					} catch (Exception e) {
						// A malformed or incomplete response is only logged, and the page stays as
						// it is.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MakeSpecialtyGoodsOrderActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		buyGoodsRequest.doPost();
	}
}
