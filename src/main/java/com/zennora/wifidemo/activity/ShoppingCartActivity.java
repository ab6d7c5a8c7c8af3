/*
 * Shows the signed-in user's shopping cart as a list of suppliers, each holding its goods, and
 * lets the user select goods, change quantities, delete goods and go to checkout. onResume loads
 * the cart from the server into dataList, which the list adapter renders. The adapter reports row
 * events back through the handler, which updates selection flags in dataList, and calculatePrice
 * then recomputes the totals. Every change to selection is followed by an adapter notify so the
 * rows redraw. Delete and clear requests reload the cart from the server when they succeed.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.ShoppingCartListAdapter;
import com.zennora.wifidemo.entity.MakeOrderGoodsListDataSet;
import com.zennora.wifidemo.entity.ShoppingCartDataSet;
import com.zennora.wifidemo.entity.ShoppingCartGoodsDataSet;
import com.zennora.wifidemo.util.ImageLoader;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartActivity extends Activity{

	private ListView listView;
	private ShoppingCartListAdapter shoppingCartListAdapter;
	/**
	 * One entry per supplier, each with its own goods list; it is created once in onCreate and
	 * shared with the adapter, so it is only cleared and refilled, never replaced.
	 */
	private List<ShoppingCartDataSet> dataList;


	private  LinearLayout linearLayout_selectedAll;//全选
	private  ImageView imageView_selectedAll;//全选图片
	private  TextView textView_selectedAll;

	private  TextView textView_totalMoney;
	private  TextView textView_totalPostAge;
	private  Button button_settlement;//结算
	private  ImageView imageView_delete;//回收站

	/**
	 * Mirrors what the select-all widget shows: true while it reads "取消全选". The select-all click,
	 * checkAllSelected and clearCart all set it.
	 */
	private boolean isSelectedAll = false;
	/**
	 * Recomputed from scratch by calculatePrice on each call, so it never carries a stale value
	 * between calls.
	 */
	private double totalMoney = 0 ;
	private double totalPostAge = 0 ;

	/**
	 * For codes 1 to 3 the message obj is the supplier's Integer position in dataList, and for
	 * codes 4 and 5 it is the ShoppingCartGoodsDataSet itself.
	 */
	public final static int SELECTED_SINGLE_NOTIFICATION = 1;//选中单个分类下的商品
	public final static int UNSELECTED_SINGLE_NOTIFICATION = 2;//非选中单个分类下的商品
	public final static int CHECK_SELECTED_SINGLE_NOTIFICATION = 3;//查看选中单个购物车商品的状态
	public final static int UPDATE_SELECTED_COUNT_NOTIFICATION = 4;//购物车商品选中数量发生变化
	public final static int GOODS_CLICK_NOTIFICATION = 5;//购物车商品发生点击事件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		initViews();

		dataList = new ArrayList<>();
		ImageLoader imageLoader = new ImageLoader(this , R.drawable.image_default9);
		// The handler field initializer has already run before onCreate, so the adapter receives a
		// non-null handler here.
		shoppingCartListAdapter = new ShoppingCartListAdapter(this , dataList, imageLoader ,handler);
		listView.setAdapter(shoppingCartListAdapter);

		linearLayout_selectedAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dataList.size() > 0){
					// The icon and label are set from the old flag, and the flag is flipped only
					// after the loops, so the loops use !isSelectedAll as the new state.
					if(isSelectedAll == false){
						imageView_selectedAll.setImageResource(R.mipmap.selected_icon);
						textView_selectedAll.setText("取消全选");
					}else{
						imageView_selectedAll.setImageResource(R.drawable.stroke_retangle_gray);
						textView_selectedAll.setText("全选");
					}

					for(int i=0 ; i<dataList.size() ; i++){
						dataList.get(i).setSelectedShopAll(!isSelectedAll);
						for(int j=0 ; j<dataList.get(i).getGoodsDataList().size() ; j++){
							dataList.get(i).getGoodsDataList().get(j).setSelected(!isSelectedAll);
						}
					}
					calculatePrice();
					shoppingCartListAdapter.notifyDataSetInvalidated();
					// Flipped after calculatePrice and the redraw, so the whole block sees one
					// consistent old value.
					isSelectedAll = isSelectedAll == false ? true : false;
				}
			}
		});

		imageView_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dataList.size() > 0){
					// Starts true and is cleared by any unselected item, so it stays true only
					// when every item in every supplier is selected.
					boolean isAllSelected = true;
					for(int i=0 ; i<dataList.size() ; i++){
						for(int j=0 ; j<dataList.get(i).getGoodsDataList().size() ; j++){
							if(!dataList.get(i).getGoodsDataList().get(j).isSelected()){
								isAllSelected = false;
							}
						}
					}

					// Everything selected removes the whole cart by userId; otherwise deleteGoods
					// sends only the selected cartIds, and sends nothing when none are selected.
					if(isAllSelected){
						clearCart();
					}else{
						deleteGoods();
					}
				}
			}
		});


		button_settlement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<MakeOrderGoodsListDataSet> paymentGoodsList = new ArrayList<>();
				for(int i=0 ; i<dataList.size() ; i++){
					for(int j=0 ; j<dataList.get(i).getGoodsDataList().size() ; j++){
						ShoppingCartGoodsDataSet data = dataList.get(i).getGoodsDataList().get(j);
						if(data.isSelected()){
							// Sale price and postage are kept as strings in the cart item and
							// parsed to double here, so a non-numeric value throws inside this
							// click handler.
							paymentGoodsList.add(new MakeOrderGoodsListDataSet(data.getGoodsId(), data.getGoodsName(), Double.parseDouble(data.getSalePrice()), data.getSelectedCount(), Double.parseDouble(data.getPostAge()), data.getSupplyId()));
						}
					}
				}

				// With no selected goods the click does nothing; otherwise the list is passed to
				// the order screen as a Serializable extra.
				if(paymentGoodsList.size() > 0){
					Intent intent = new Intent(ShoppingCartActivity.this, MakeSpecialtyGoodsOrderActivity.class);
					intent.putExtra("goodsList", (Serializable)paymentGoodsList);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cart on every resume, so changes made on other screens show up when the user
		// comes back.
		initData();
		// The reload creates every item unselected, so the select-all widget and the totals are
		// reset here to match.
		imageView_selectedAll.setImageResource(R.drawable.stroke_retangle_gray);
		textView_selectedAll.setText("全选");
		textView_totalMoney.setText("\u00a50");
		textView_totalPostAge.setText("运费：\u00a50");
	}

	private void initData(){
		HashMap<String , Object> params = new HashMap<>();
		params.put("userId", WifiApplication.getInstance().getUserId_2());
		final HttpRequest initDataRequest = new HttpRequest(this , UrlUtil.getCartListUrl , params , WifiApplication.getInstance().getTime(), true , "加载中...");
		initDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requestSuccess, String resultData) {
				if(requestSuccess){
					try{
						JSONObject secretJson = new JSONObject(resultData);
						// The raw response is a JSON wrapper that DecodeResult turns into the JSON
						// payload actually parsed below.
						JSONObject resultJson = new JSONObject(initDataRequest.DecodeResult(secretJson));
						if(resultJson.getBoolean("returnCode")){
							JSONArray jsonArray = new JSONArray(resultJson.getString("cartInfoList"));
							// An empty cartInfoList empties dataList, so items loaded earlier
							// are no longer shown.
							if(jsonArray.length() != 0){
								dataList.clear();
								for(int i=0 ; i<jsonArray.length() ; i++){
									JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
									String supplyName = jsonObject.getString("supplyName");
									int supplyId = jsonObject.getInt("supplyId");
									String supplyPhone = jsonObject.getString("supplyPhone");
									JSONArray goodsArray = new JSONArray(jsonObject.getString("cartInfoVos"));
									// A supplier with no goods is skipped and the parse goes on
									// with the next supplier.
									if(goodsArray.length() == 0 ){
										continue;
									}
									List<ShoppingCartGoodsDataSet> goodsDataList = new ArrayList<>();
									for(int j=0 ; j<goodsArray.length() ; j++){
										JSONObject goodsJson = new JSONObject(goodsArray.get(j).toString());
										// Each item starts unselected and keeps the supplier's
										// phone, which comes from the outer supplier object and
										// not from the goods object.
										goodsDataList.add(new ShoppingCartGoodsDataSet(goodsJson.getInt("cartId"), goodsJson.getInt("goodsId") , goodsJson.getInt("supplyId") , false , goodsJson.getString("iconUrl") , goodsJson.getString("goodsName") , goodsJson.getString("goodsShortName"), goodsJson.getString("postage") , goodsJson.getString("salePrice"), goodsJson.getInt("cnt") , supplyPhone));
									}
									dataList.add(new ShoppingCartDataSet(false , supplyName , supplyId , goodsDataList));
								}
								shoppingCartListAdapter.notifyDataSetChanged();
								// Runs after notifyDataSetChanged so the adapter already returns
								// the new rows when their heights are measured.
								setListViewHeightBasedOnChildren(listView);
							}else{
								dataList.clear();
								shoppingCartListAdapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(ShoppingCartActivity.this , resultJson.getString("tip") , Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ShoppingCartActivity.this , "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initDataRequest.doPost();
	}

	/**
	 * Holds the item from the last count update so the response callback can reach it; the
	 * callback reads this field when the response arrives.
	 */
	private ShoppingCartGoodsDataSet shoppingCartGoodsDataSet;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Selecting a supplier selects all of its goods; checkAllSelected then decides whether
			// the global select-all widget should show as on.
			if(msg.what == SELECTED_SINGLE_NOTIFICATION){//选中单个分类下的商品
				int position = (int)msg.obj;
				List<ShoppingCartGoodsDataSet> goodsDataList = dataList.get(position).getGoodsDataList();
				for(int i=0 ; i<goodsDataList.size() ; i++){
					goodsDataList.get(i).setSelected(true);
				}
				dataList.get(position).setSelectedShopAll(true);
				checkAllSelected();
				calculatePrice();
				shoppingCartListAdapter.notifyDataSetChanged();
			}else if(msg.what == UNSELECTED_SINGLE_NOTIFICATION){//取消选中单个分类下的商品
				int position = (int)msg.obj;
				List<ShoppingCartGoodsDataSet> goodsDataList = dataList.get(position).getGoodsDataList();
				for(int i=0 ; i<goodsDataList.size() ; i++){
					goodsDataList.get(i).setSelected(false);
				}
				dataList.get(position).setSelectedShopAll(false);
				checkAllSelected();
				calculatePrice();
				shoppingCartListAdapter.notifyDataSetChanged();
			}else if(msg.what == CHECK_SELECTED_SINGLE_NOTIFICATION){//查看选中单个购物车商品的状态
				int position = (int)msg.obj;
				boolean selectedSingleAll = true ;
				// Stops at the first unselected item. For example, with goods [on, off, on] the
				// supplier flag becomes false, and with [on, on] it becomes true.
				for(int i=0 ; i<dataList.get(position).getGoodsDataList().size() ; i++){
					if(dataList.get(position).getGoodsDataList().get(i).isSelected() == false){
						selectedSingleAll = false ;
						break;
					}
				}
				checkAllSelected();
				calculatePrice();
				dataList.get(position).setSelectedShopAll(selectedSingleAll);
				shoppingCartListAdapter.notifyDataSetChanged();
			}else if(msg.what == UPDATE_SELECTED_COUNT_NOTIFICATION){//购物车商品选中数量发生变化
				// The adapter has already changed the item's count before sending this message, so
				// the request sends the new cnt for that cartId.
				shoppingCartGoodsDataSet = (ShoppingCartGoodsDataSet)msg.obj;
				HashMap<String , Object> params = new HashMap<>();
				params.put("cartId" , shoppingCartGoodsDataSet.getCartId());
				params.put("cnt" , shoppingCartGoodsDataSet.getSelectedCount());
				final HttpRequest updateSelectedCountRequest = new HttpRequest(ShoppingCartActivity.this , UrlUtil.updateCartUrl , params , WifiApplication.getInstance().getTime(), false, null);
				updateSelectedCountRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
					@Override
					public void OnRequestResult(boolean requestSuccess, String resultData) {
						if(requestSuccess){
							try{
								JSONObject secretJson = new JSONObject(resultData);
								JSONObject resultJson = new JSONObject(updateSelectedCountRequest.DecodeResult(secretJson));
								if(resultJson.getBoolean("returnCode")){
									// Totals are recomputed only after the server accepts the new
									// count.
									calculatePrice();
									shoppingCartListAdapter.notifyDataSetChanged();
								}
							}catch (Exception e){
								// A parse error or a failed request lowers the stored count by
								// one, and in both cases the list is not redrawn here.
								shoppingCartGoodsDataSet.setSelectedCount(shoppingCartGoodsDataSet.getSelectedCount()-1);
								e.printStackTrace();
							}
						}else{
							Toast.makeText(ShoppingCartActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
							shoppingCartGoodsDataSet.setSelectedCount(shoppingCartGoodsDataSet.getSelectedCount()-1);
						}
					}
				});
				updateSelectedCountRequest.doPost();
			}else if(msg.what == GOODS_CLICK_NOTIFICATION){//购物车商品发生点击事件
				ShoppingCartGoodsDataSet shoppingCartGoodsDataSet = (ShoppingCartGoodsDataSet)msg.obj;
				Intent intent = new Intent(ShoppingCartActivity.this , SpecialtyGoodsDetailActivity.class);
				intent.putExtra("goodsId" , shoppingCartGoodsDataSet.getGoodsId());
				startActivity(intent);
			}
		};
	};

	private void deleteGoods(){
		boolean hasSelected = false ;
		// Collects the cartId of each selected item with a trailing comma. For ids 7 and 9 this
		// builds "7,9,", and the substring trims it to "7,9".
		StringBuilder sb = new StringBuilder();
		for(int i=0 ; i<dataList.size() ; i++){
			for(int j=0 ; j<dataList.get(i).getGoodsDataList().size() ; j++){
				if(dataList.get(i).getGoodsDataList().get(j).isSelected()){
					sb.append(dataList.get(i).getGoodsDataList().get(j).getCartId()+",");
					hasSelected = true;
				}
			}
		}
		// Guards the substring: an empty builder would give a length of -1 there.
		if(hasSelected){
			String cartIds = sb.toString().substring(0,(sb.toString().length()-1));
			HashMap<String , Object> params = new HashMap<>();
			params.put("cartIds" , cartIds);
			final HttpRequest clearCartRequest = new HttpRequest(ShoppingCartActivity.this, UrlUtil.removeCartUrl , params , WifiApplication.getInstance().getTime(), true, "加载中...");
			clearCartRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
				@Override
				public void OnRequestResult(boolean requestSuccess, String resultData) {
					if(requestSuccess){
						try{
							JSONObject secretJson = new JSONObject(resultData);
							JSONObject resultJson = new JSONObject(clearCartRequest.DecodeResult(secretJson));
							if(resultJson.getBoolean("returnCode")){
								Toast.makeText(ShoppingCartActivity.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
								// The list is emptied and the totals are zeroed before initData
								// refills it, so deleted rows disappear at once even though the
								// reload is asynchronous.
								dataList.clear();
								shoppingCartListAdapter.notifyDataSetChanged();
								calculatePrice();
								initData();
							}else{
								Toast.makeText(ShoppingCartActivity.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}else{
						Toast.makeText(ShoppingCartActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});

			clearCartRequest.doPost();
		}
	}

	/**
	 * Removes the whole cart by userId instead of by cartIds. This is used when every item is
	 * selected.
	 */
	private void clearCart(){
		HashMap<String , Object> params = new HashMap<>();
		params.put("userId", WifiApplication.getInstance().getUserId_2());
		final HttpRequest clearCartRequest = new HttpRequest(ShoppingCartActivity.this, UrlUtil.clearCartUrl , params , WifiApplication.getInstance().getTime(), true, "加载中...");
		clearCartRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requestSuccess, String resultData) {
				if(requestSuccess){
					try{
						JSONObject secretJson = new JSONObject(resultData);
						JSONObject resultJson = new JSONObject(clearCartRequest.DecodeResult(secretJson));
						if(resultJson.getBoolean("returnCode")){
							Toast.makeText(ShoppingCartActivity.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
							dataList.clear();
							shoppingCartListAdapter.notifyDataSetChanged();
							calculatePrice();
							// Resets the select-all state because the reloaded cart comes back
							// with nothing selected.
							isSelectedAll = false;
							textView_selectedAll.setText("全选");
							imageView_selectedAll.setImageResource(R.drawable.stroke_retangle_gray);
							initData();
						}else{
							Toast.makeText(ShoppingCartActivity.this, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ShoppingCartActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		clearCartRequest.doPost();
	}

	/**
	 * Adds up the selected items only. totalMoney adds (salePrice + postage) × count and
	 * totalPostAge adds postage × count. For example, price "10.5", postage "2" and count 3 give
	 * 37.5 and 6.
	 */
	private void calculatePrice(){
		totalMoney = 0 ;
		totalPostAge = 0 ;
		for(int i=0 ; i<dataList.size() ; i++){
			for(int j=0 ; j<dataList.get(i).getGoodsDataList().size() ; j++){
				if(dataList.get(i).getGoodsDataList().get(j).isSelected()){
					totalMoney += (Double.parseDouble(dataList.get(i).getGoodsDataList().get(j).getSalePrice()) + Double.parseDouble(dataList.get(i).getGoodsDataList().get(j).getPostAge())) * (dataList.get(i).getGoodsDataList().get(j).getSelectedCount());
					totalPostAge += (Double.parseDouble(dataList.get(i).getGoodsDataList().get(j).getPostAge())) * (dataList.get(i).getGoodsDataList().get(j).getSelectedCount());

				}
			}
		}

		// Rounds to at most two decimals. The CHINA locale inserts grouping commas, so 1234.567
		// formats as "1,234.57", and the commas are stripped before parsing back to 1234.57.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(2);
		String temp = nf.format(totalMoney).replaceAll(",", "");
		totalMoney = Double.parseDouble(temp);

		NumberFormat nfPostAge = NumberFormat.getNumberInstance(Locale.CHINA);
		nfPostAge.setMaximumFractionDigits(2);
		String tempPostAge = nfPostAge.format(totalPostAge).replaceAll(",", "");
		totalPostAge = Double.parseDouble(tempPostAge);
		// The value is shown through Double's toString, so 37.5 appears as "¥37.5" and a whole
		// amount such as 6 appears as "¥6.0".
		textView_totalMoney.setText("\u00a5"+totalMoney);
		textView_totalPostAge.setText("运费：\u00a5"+totalPostAge);
	}

	private void checkAllSelected(){
		// Starts true, so an empty cart or suppliers with no goods leave it true and the widget
		// shows as all selected.
		boolean isAllSelected = true ;
		for(int i=0 ; i<dataList.size() ; i++){
			for(int j=0 ; j<dataList.get(i).getGoodsDataList().size() ; j++){
				if(dataList.get(i).getGoodsDataList().get(j).isSelected() == false){
					isAllSelected = false ;
				}
			}
		}

		// Sets both the field and the widget together, keeping isSelectedAll in step with what the
		// user sees.
		if(isAllSelected == false){
			isSelectedAll = false;
			imageView_selectedAll.setImageResource(R.drawable.stroke_retangle_gray);
			textView_selectedAll.setText("全选");
		}else{
			isSelectedAll = true;
			imageView_selectedAll.setImageResource(R.mipmap.selected_icon);
			textView_selectedAll.setText("取消全选");
		}
	}


	private void initViews(){
		listView = (ListView)findViewById(R.id.listView);
		linearLayout_selectedAll = (LinearLayout)findViewById(R.id.linearLayout_selectedAll);
		imageView_selectedAll = (ImageView)findViewById(R.id.imageView_selectedAll);
		textView_selectedAll = (TextView)findViewById(R.id.textView_selectedAll);
		textView_totalMoney = (TextView)findViewById(R.id.textView_totalMoney);
		textView_totalPostAge = (TextView)findViewById(R.id.textView_totalPostAge);
		button_settlement = (Button)findViewById(R.id.button_settlement);
		imageView_delete = (ImageView)findViewById(R.id.imageView_delete);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sizes the ListView to show every row at once by measuring each row built from the adapter.
	 * This suits a list placed inside a scrolling parent.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Returns quietly when there is no view or no adapter, leaving the layout params
		// unchanged.
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// measure(0, 0) passes an UNSPECIFIED spec of size 0, so each row reports its natural
		// height without being limited by the parent.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, 3 rows of 100px with a 2px
		// divider give 300 + 2×2 = 304px.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}


}
