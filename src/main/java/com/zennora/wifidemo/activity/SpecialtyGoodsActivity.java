/*
 * Shows the goods of one mall category, chosen by the "catId" extra, in a list that
 * SpecialtyGoodsListAdapter draws from dataList. onCreate binds the views and listeners, and then
 * initData posts catId to the goods-info URL. On a successful reply the callback clears and
 * refills the same dataList instance and notifies the adapter, so the adapter and the row-click
 * handler keep working on one list object. Tapping a row opens the detail screen with that row's
 * goodsId, and the cart icon opens the shopping cart.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.SpecialtyGoodsListAdapter;
import com.zennora.wifidemo.entity.MallGoodsCount;
import com.zennora.wifidemo.entity.SpecialtyGoodsDataSet;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特产商城：一个分类下的商品列表，由调用者通过 "catId" 指定分类
 */
public class SpecialtyGoodsActivity extends Activity {

	private ListView listView;
	private TextView textView_noData;
	private List<SpecialtyGoodsDataSet> dataList;
	private SpecialtyGoodsListAdapter specialtyGoodsListAdapter;
	/**
	 * Read once in onCreate and sent unchanged with the request; a missing extra falls back to 0.
	 */
	private int catId;          //商品分类Id，0为全部分类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialty_goods);
		catId = getIntent().getIntExtra("catId", 0);

		listView = (ListView) findViewById(R.id.listView);
		textView_noData = (TextView) findViewById(R.id.textView_noData);
		// Assigned only here: the load callback clears and refills this instance instead of
		// replacing it, and the click handler indexes into it by position.
		dataList = new ArrayList<>();
		specialtyGoodsListAdapter = new SpecialtyGoodsListAdapter(this, dataList);
		listView.setAdapter(specialtyGoodsListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SpecialtyGoodsActivity.this, SpecialtyGoodsDetailActivity.class);
				// The row position indexes dataList directly; the detail screen reads this value
				// back as its "goodsId" extra.
				intent.putExtra("goodsId", dataList.get(position).getGoodsId());
				startActivity(intent);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.imageView_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SpecialtyGoodsActivity.this, ShoppingCartActivity.class));
			}
		});

		initData();
	}

	//加载分类下的商品
	private void initData() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("catId", catId);
		final HttpRequest initDataRequest = new HttpRequest(this, UrlUtil.getShopGoodsInfoUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
		// The listener is set before doPost starts the request, so the reply always has a handler.
		initDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requestSuccess, String resultData) {
				if (requestSuccess) {
					try {
						// DecodeResult takes the outer reply object, and its result is parsed
						// again as the JSON that holds returnCode, goodsList and tip.
						JSONObject resultJson = new JSONObject(initDataRequest.DecodeResult(new JSONObject(resultData)));
						if (resultJson.getBoolean("returnCode")) {
							// Clearing happens only after returnCode is true, so a refusal keeps
							// the rows already shown.
							dataList.clear();
							JSONArray jsonArray = resultJson.getJSONArray("goodsList");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject goodsJson = jsonArray.getJSONObject(i);
								// Every goods item needs a mallGoodsCount object; any missing key
								// makes getJSONObject or getInt throw, which ends parsing in the
								// catch below.
								JSONObject countJson = goodsJson.getJSONObject("mallGoodsCount");
								// goodsId comes from the goods object, and the other five counts
								// come from mallGoodsCount.
								MallGoodsCount mallGoodsCount = new MallGoodsCount(countJson.getInt("commentCount"), goodsJson.getInt("goodsId"),
										countJson.getInt("hitCount"), countJson.getInt("saleCount"), countJson.getInt("score"), countJson.getInt("stockCount"));
								dataList.add(new SpecialtyGoodsDataSet(goodsJson.getInt("goodsId"), goodsJson.getString("iconUrl"), goodsJson.getString("goodsName"),
										goodsJson.getString("subTitle"), goodsJson.getString("salePrice"), goodsJson.getString("unit"), goodsJson.getString("postage"), mallGoodsCount));
							}
							// An empty goodsList shows the no-data text: 0 items gives VISIBLE, 3
							// items gives GONE.
							textView_noData.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
							specialtyGoodsListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(SpecialtyGoodsActivity.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SpecialtyGoodsActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initDataRequest.doPost();
	}
}
