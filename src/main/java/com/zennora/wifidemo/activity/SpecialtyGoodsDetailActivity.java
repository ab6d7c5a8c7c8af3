/*
 * Shows one mall item, chosen by the "goodsId" extra, and lets the user pick a quantity, add it to
 * the cart or buy it at once. onCreate binds the views and listeners in initViews before initData
 * posts goodsId. The success callback stores the server's goodsInfo in goodsJson and fills the
 * image and text views. The cart and buy buttons do nothing until goodsJson is set, and both read
 * the shared selectedCount that the minus and plus icons change. Buying packs a one-item list for
 * MakeSpecialtyGoodsOrderActivity. Adding to the cart posts userId, goodsId and cnt and shows the
 * server's tip.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.entity.MakeOrderGoodsListDataSet;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 特产商品详情：由调用者通过 "goodsId" 指定商品，可加入购物车或立即购买
 */
public class SpecialtyGoodsDetailActivity extends Activity {

	private ImageView imageView_goodsIcon;
	private TextView textView_goodsName;
	private TextView textView_subTitle;
	private TextView textView_salePrice;
	private TextView textView_postAge;
	private TextView textView_stockCount;
	private TextView textView_supplyName;
	private TextView textView_content;
	private TextView textView_selectedCount;
	private Button button_addCart;
	private Button button_buyNow;

	/**
	 * Falls back to 0 when the extra is missing and is sent as-is to both the detail request and
	 * the add-cart request.
	 */
	private int goodsId;
	private JSONObject goodsJson;     //服务器返回的商品信息，加载完成前为null
	/**
	 * Starts at 1 and is sent as cnt to the cart, or as the quantity of a direct purchase.
	 */
	private int selectedCount = 1;    //购买数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialty_goods_detail);
		goodsId = getIntent().getIntExtra("goodsId", 0);
		// Listeners are attached before the load starts, which is why the buy and cart handlers
		// check goodsJson for null.
		initViews();
		initData();
	}

	private void initViews() {
		imageView_goodsIcon = (ImageView) findViewById(R.id.imageView_goodsIcon);
		textView_goodsName = (TextView) findViewById(R.id.textView_goodsName);
		textView_subTitle = (TextView) findViewById(R.id.textView_subTitle);
		textView_salePrice = (TextView) findViewById(R.id.textView_salePrice);
		textView_postAge = (TextView) findViewById(R.id.textView_postAge);
		textView_stockCount = (TextView) findViewById(R.id.textView_stockCount);
		textView_supplyName = (TextView) findViewById(R.id.textView_supplyName);
		textView_content = (TextView) findViewById(R.id.textView_content);
		textView_selectedCount = (TextView) findViewById(R.id.textView_selectedCount);
		button_addCart = (Button) findViewById(R.id.button_addCart);
		button_buyNow = (Button) findViewById(R.id.button_buyNow);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.imageView_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SpecialtyGoodsDetailActivity.this, ShoppingCartActivity.class));
			}
		});
		//数量最少为1
		findViewById(R.id.imageView_subCount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked values: from 3 the result is 2; from 2, 1 <= 1 gives 1; from 1, 0 <= 1
				// keeps it at 1.
				selectedCount = selectedCount - 1 <= 1 ? 1 : selectedCount - 1;
				// Concatenating with "" turns the int into text, because setText with a bare int
				// is read as a string resource id.
				textView_selectedCount.setText("" + selectedCount);
			}
		});
		findViewById(R.id.imageView_addCount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCount++;
				textView_selectedCount.setText("" + selectedCount);
			}
		});
		button_addCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goodsJson stays null until the detail load succeeds, so a tap before then is
				// ignored.
				if (goodsJson != null) {
					addCart();
				}
			}
		});
		button_buyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodsJson != null) {
					try {
						List<MakeOrderGoodsListDataSet> goodsList = new ArrayList<>();
						// salePrice and postage are read as doubles here, while the detail views
						// read them as strings. supplyId is needed only by the order and is not
						// shown. A missing key throws, and the catch drops the purchase.
						goodsList.add(new MakeOrderGoodsListDataSet(goodsId, goodsJson.getString("goodsName"), goodsJson.getDouble("salePrice"),
								selectedCount, goodsJson.getDouble("postage"), goodsJson.getInt("supplyId")));
						Intent intent = new Intent(SpecialtyGoodsDetailActivity.this, MakeSpecialtyGoodsOrderActivity.class);
						// The cast picks the Serializable overload of putExtra; the extra can be
						// written only if the list elements are serializable too.
						intent.putExtra("goodsList", (Serializable) goodsList);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	//加载商品详情
	private void initData() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("goodsId", goodsId);
		final HttpRequest initDataRequest = new HttpRequest(this, UrlUtil.getGoodsInfoByIdUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
		initDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requestSuccess, String resultData) {
				if (requestSuccess) {
					try {
						JSONObject resultJson = new JSONObject(initDataRequest.DecodeResult(new JSONObject(resultData)));
						if (resultJson.getBoolean("returnCode")) {
							// Assigned first, and from this point the cart and buy buttons act on
							// taps.
							goodsJson = resultJson.getJSONObject("goodsInfo");
							WifiApplication.getInstance().display(goodsJson.getString("iconUrl"), imageView_goodsIcon);
							textView_goodsName.setText(goodsJson.getString("goodsName"));
							textView_subTitle.setText(goodsJson.getString("subTitle"));
							// For example, salePrice "12.5" with unit "kg" shows as "¥12.5/kg".
							textView_salePrice.setText("¥" + goodsJson.getString("salePrice") + "/" + goodsJson.getString("unit"));
							textView_postAge.setText("运费：¥" + goodsJson.getString("postage"));
							textView_stockCount.setText("剩余库存：" + goodsJson.getJSONObject("mallGoodsCount").getInt("stockCount"));
							textView_supplyName.setText(goodsJson.getString("supplyName"));
							// optString gives an empty string when content is absent, so a missing
							// description does not abort the load the way the getString calls
							// above would.
							textView_content.setText(goodsJson.optString("content"));
						} else {
							Toast.makeText(SpecialtyGoodsDetailActivity.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SpecialtyGoodsDetailActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initDataRequest.doPost();
	}

	//把当前数量的商品加入购物车
	private void addCart() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", WifiApplication.getInstance().getUserId_2());
		params.put("goodsId", goodsId);
		// The map holds the value boxed at call time, so changing the quantity after the tap does
		// not change this request.
		params.put("cnt", selectedCount);
		final HttpRequest addCartRequest = new HttpRequest(this, UrlUtil.addCartUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
		addCartRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requestSuccess, String resultData) {
				if (requestSuccess) {
					try {
						JSONObject resultJson = new JSONObject(addCartRequest.DecodeResult(new JSONObject(resultData)));
						// The tip is shown whatever returnCode says, so the server's message
						// covers both success and refusal.
						Toast.makeText(SpecialtyGoodsDetailActivity.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SpecialtyGoodsDetailActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		addCartRequest.doPost();
	}
}
