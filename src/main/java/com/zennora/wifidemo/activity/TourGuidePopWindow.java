/*
 * Shows a full-screen popup that lists tour items near the user, with three tabs that set the item
 * class to 0, 1 or 3 and a keyword search used only on the first tab. Every load posts the
 * location, keyword, class and page to UrlUtil.senicGps. The reply is decoded through HttpRequest
 * and then parsed with fastjson into TourGuideDataSet rows for the adapter. The same item array is
 * also pushed into the TravelFragment. initData and refreshData restart at page 1 and replace the
 * list, while loadMoreData appends the next page. Row taps come back from the adapter as Messages;
 * the handler forwards them to the fragment and closes the popup, or opens a detail activity.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout.OnRefreshListener;
import com.zennora.wifidemo.CustomView.PullableListView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.TourGuideListAdapter;
import com.zennora.wifidemo.entity.TourGuideDataSet;
import com.zennora.wifidemo.fragment.TravelFragment;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourGuidePopWindow extends PopupWindow {

	/**
	 * Message codes read by the handler below; the adapter gets the handler and posts them with an
	 * int in msg.obj. Codes 1 and 2 lead to the same call, showItem(obj, true), followed by
	 * dismiss.
	 */
	public static final int SENIC_POINT_ITEM_CLICK_NOTIFACATION = 1;
	public static final int SENIC_POINT_GUID_NOTIFACATION = 2;
	public static final int SENIC_POINT_DETAIL_NOTIFACATION = 3;
	public static final int WC_ITEM_CLICK_NOTIFACATION = 4;
	public static final int BUS_ITEM_CLICK_NOTIFACATION = 5;
	
	
	private Context context;
	private TravelFragment travelFragment;
	private View rootView;
	


	// 作为对话框的背景，点击后关闭对话框
	private LinearLayout linearLayout_background;

	private TextView textView_title;
	private TextView textView_senicPoint;
	private TextView textView_wc;
	private TextView textView_tourBus;
	
	private View view_senicPoint;
	private View view_wc;
	private View view_tourBus;

	private LinearLayout linearLayout_search;

	private EditText editText_searchKey;
	private ImageView imageView_search;
	private ImageView imageView_clearSearchKey;

	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView listView;

	// 定义列表数组及其适配器
	private List<TourGuideDataSet> dataList;
	private TourGuideListAdapter tourGuideListAdapter;
	/**
	 * 1-based page number sent as pageNo. initData and refreshData reset it to 1, loadMoreData
	 * raises it before its request, and a failed load-more puts it back without going below 1.
	 */
	private int currentPageIndex = 1;
	/**
	 * Sent as pageSize, and also used by loadMoreData to work out the scroll target for a newly
	 * added page.
	 */
	private int pageNum = 20;
	
	/**
	 * Set by the tab listener to 0 (scenic points), 1 (restrooms) or 3 (buses) and sent as
	 * itemClass. The handler passes the same 1 and 3 as the type argument of showSenicPopTypeItem.
	 */
	private int currentItemClass=0;
	
	/**
	 * Kept in step with the edit box by afterTextChanged, so refresh and load-more also send
	 * whatever is typed even if search was never pressed. It survives tab switches, so it is still
	 * sent while the search bar is hidden.
	 */
	private String searchKey = "";

	// Every page loaded for the current query, in list order, as handed to the fragment.
	private JSONArray loadedItems = new JSONArray();


	/**
	 * Runs on the thread that built the popup. For restroom and bus taps, msg.obj is used as an
	 * index into the fragment's arrays. For the detail code it is stored as the "senicItemId"
	 * extra.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SENIC_POINT_ITEM_CLICK_NOTIFACATION) {// 点击了某一景点项
				travelFragment.showItem((int) msg.obj, true);
				dismiss();
			}else if(msg.what==WC_ITEM_CLICK_NOTIFACATION){//点击了某一卫生间项
				// getWcItems and getCarItems return the array last passed to the setters, which
				// holds the loaded items in the same order as dataList. An index from the list
				// therefore picks the matching JSON object.
				JSONObject jsonObject = travelFragment.getWcItems().getJSONObject((int) msg.obj);
				travelFragment.showSenicPopTypeItem(1,jsonObject);
				dismiss();
			}else if(msg.what==BUS_ITEM_CLICK_NOTIFACATION){//点击了某一车项
				JSONObject jsonObject = travelFragment.getCarItems().getJSONObject((int) msg.obj);
				travelFragment.showSenicPopTypeItem(3,jsonObject);
				dismiss();
			}else if (msg.what == SENIC_POINT_GUID_NOTIFACATION) {// 景点导览
				travelFragment.showItem((int) msg.obj, true);
				dismiss();
			} else if(msg.what == SENIC_POINT_DETAIL_NOTIFACATION){
				// 跳转到景点详情
				Bundle bundle = new Bundle();// 保存数据变量
				// Unlike the other branches, this one does not call dismiss, so the popup stays
				// open behind the started activity.
				bundle.putInt("senicItemId", (int) msg.obj);// 保存景点id
				// 把bundle对象assign给Intent
				Intent intent = new Intent(context, SenicItemDetailActivity.class);
				intent.putExtras(bundle);
				// 跳转
				context.startActivity(intent);
			}

		}

	};

	/**
	 * Colours the chosen tab label and underline blue (#55A6FF) and greys the other two. It shows
	 * the search bar only for the scenic tab, then reloads page 1 for the new class through
	 * initData.
	 */
	private OnClickListener titleOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textView_senicPoint:
				textView_senicPoint.setTextColor(Color.parseColor("#55A6FF"));
				view_senicPoint.setBackgroundColor(Color.parseColor("#55A6FF"));
				textView_wc.setTextColor(Color.parseColor("#787878"));
				view_wc.setBackgroundColor(Color.parseColor("#f0f0f0"));
				textView_tourBus.setTextColor(Color.parseColor("#787878"));
				view_tourBus.setBackgroundColor(Color.parseColor("#f0f0f0"));
				linearLayout_search.setVisibility(View.VISIBLE);
				currentItemClass=0;
				initData();
				break;
			case R.id.textView_wc:
				textView_senicPoint.setTextColor(Color.parseColor("#787878"));
				view_senicPoint.setBackgroundColor(Color.parseColor("#f0f0f0"));
				textView_wc.setTextColor(Color.parseColor("#55A6FF"));
				view_wc.setBackgroundColor(Color.parseColor("#55A6FF"));
				textView_tourBus.setTextColor(Color.parseColor("#787878"));
				view_tourBus.setBackgroundColor(Color.parseColor("#f0f0f0"));
				linearLayout_search.setVisibility(View.GONE);
				currentItemClass=1;
				initData();
				break;
			case R.id.textView_tourBus:
				textView_senicPoint.setTextColor(Color.parseColor("#787878"));
				view_senicPoint.setBackgroundColor(Color.parseColor("#f0f0f0"));
				textView_wc.setTextColor(Color.parseColor("#787878"));
				view_wc.setBackgroundColor(Color.parseColor("#f0f0f0"));
				textView_tourBus.setTextColor(Color.parseColor("#55A6FF"));
				view_tourBus.setBackgroundColor(Color.parseColor("#55A6FF"));
				linearLayout_search.setVisibility(View.GONE);
				currentItemClass=3;
				initData();
				break;
			}
		}
	};

	/**
	 * Order matters here: initViews must fill the view fields before any listener is attached. The
	 * adapter and dataList must also exist before initData, because its callback clears and
	 * refills dataList.
	 */
	@SuppressWarnings("deprecation")
	public TourGuidePopWindow(Context context, TravelFragment travelFragment) {
		this.context = context;
		this.travelFragment = travelFragment;

		// 从指定的xml布局文件中加载布局信息
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.popwindow_tour_guide, null);
		this.setContentView(rootView);

		// 设置对话框的宽度和高度
		this.setWidth(LayoutParams.FILL_PARENT);// 设置弹出窗体的宽
		// With both sizes set to fill the parent, the popup covers the whole window. Taps outside
		// the content land on linearLayout_background, which closes it.
		this.setHeight(LayoutParams.FILL_PARENT);// 设置弹出窗体的高

		// 设置此参数获得焦点，否则无法点击
		this.setFocusable(true);

		// 设置可点击此对话框外侧使此对话框消失
		this.setOutsideTouchable(true);
		// 设置背景，使点击外侧关闭生效
		this.setBackgroundDrawable(new BitmapDrawable());

		initViews();

		textView_senicPoint.setOnClickListener(titleOnclickListener);
		textView_wc.setOnClickListener(titleOnclickListener);
		textView_tourBus.setOnClickListener(titleOnclickListener);

		// The background layout is the full-screen area around the content, so tapping it behaves
		// like tapping outside a dialog.
		linearLayout_background.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		editText_searchKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only afterTextChanged is used; the other two callbacks are empty.
				searchKey = s.toString();
			}
		});

		imageView_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box gives a toast and no request. Clearing the key is done only by the
				// clear button, which does not reload.
				if(editText_searchKey.getText().toString().equals("")){
					Toast.makeText(context, "请先输入关键字!", Toast.LENGTH_SHORT).show();
					return;
				}
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText_searchKey.getWindowToken(), 0);
				initData();
			}
		});

		imageView_clearSearchKey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") already fires afterTextChanged, which sets searchKey to "". The line
				// after repeats it directly. Neither reloads the list, so the old results stay
				// until the next load.
				editText_searchKey.setText("");
				searchKey = "";
			}
		});

		// Pull-down calls refreshData and pull-up calls loadMoreData. Both must end by calling
		// refreshFinish or loadmoreFinish so the layout leaves its loading state.
		pullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refreshData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				loadMoreData();
			}
		});

		dataList = new ArrayList<TourGuideDataSet>();
		// The adapter gets the handler so row clicks reach handleMessage as Messages.
		tourGuideListAdapter = new TourGuideListAdapter(context, dataList, handler);
		listView.setAdapter(tourGuideListAdapter);

		// The first page loads as soon as the popup is built, before showPopupWindow is called.
		initData();
	}

	/**
	 * Loads page 1 for the current tab and keyword and replaces the list. It differs from
	 * refreshData in clearing the no-data flag first, in passing true and a loading text to
	 * HttpRequest instead of false and null, and in never calling refreshFinish, since no pull
	 * started it.
	 */
	private void initData() {
		currentPageIndex = 1;
		pullToRefreshLayout.setNodata(false);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
		params.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
		params.put("scenicName", searchKey);
		params.put("itemClass", currentItemClass);
		params.put("pageSize", pageNum);
		params.put("pageNo", currentPageIndex);

		final HttpRequest httpRequest = new HttpRequest(context, UrlUtil.senicGps, params, WifiApplication.getInstance().getTime(), true, "加载中...");
		httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

			@Override
			public void OnRequestResult(boolean isSuccess, String resultData) {
				// 请求服务器成功
				if (isSuccess) {
					try {
						// 将字符串形式的数据转化为org.json中的JSONObject对象
						org.json.JSONObject json = new org.json.JSONObject(resultData);
						// 将json对象传给解密方法，获取解密后的内容
						String decodeStr = httpRequest.DecodeResult(json);
						// 再次将内容转为org.json中的JSONObject对象
						json = new org.json.JSONObject(decodeStr);
						// 利用alibab的json解析包解析
						JSONObject jsonObject = JSONObject.parseObject(json.toString());
						
						// The title comes from the reply's senicName field on every load,
						// including load-more.
						textView_title.setText(jsonObject.getString("senicName"));
						
						
						// 获取服务器端数据集合
						JSONArray itemList=jsonObject.getJSONArray("senicItemList");
						
						// The one array object goes to all three fragment setters. Whichever tab
						// is active, the handler's getWcItems or getCarItems lookup reads the list
						// currently shown.
						travelFragment.setMainSenicItemList(itemList);
						
						travelFragment.setWcItems(itemList);
						
						travelFragment.setCarItems(itemList);
						
						// loadedItems becomes this same array, so a later loadMoreData addAll
						// grows the array the fragment already holds.
						loadedItems = itemList;
						dataList.clear();
						
						// An empty reply just redraws an empty list. Unlike refreshData, it leaves
						// the no-data flag false.
						if(itemList.size()==0){
							tourGuideListAdapter.notifyDataSetChanged();
						}else{
							for(int i=0;i<itemList.size();i++){
								jsonObject=(JSONObject) itemList.get(i);
								// isFree is read as a string and parsed with parseInt. A missing
								// or non-numeric value throws, which ends the loop. Rows added
								// before that remain in dataList but notifyDataSetChanged is
								// skipped.
								dataList.add(new TourGuideDataSet(jsonObject.getInteger("itemId"), jsonObject.getString("itemLogo"), jsonObject.getString("itemName"),
										CYWXTools.getDistanceFromMyocation(jsonObject.getDouble("lat"), jsonObject.getDouble("lon")), 
										Integer.parseInt(jsonObject.getString("isFree")),
										jsonObject.getInteger("itemClass")));
							}
							tourGuideListAdapter.notifyDataSetChanged();
						}
						
						
					} catch (Exception e) {
						// Parse or decode errors are only printed. Only a failed request shows the
						// toast.
						e.printStackTrace();
					}
				} else { // 请求服务器失败
					Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}

		});
		httpRequest.doPost();
	}

	/**
	 * 
	 * @Title: refreshData
	 * @Description: 刷新数据
	 */
	private void refreshData() {
		// Same request as initData but driven by the pull gesture. refreshFinish(0) is reported on
		// success, empty or not, and refreshFinish(1) on a failed request or any exception.
		currentPageIndex = 1;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
		params.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
		params.put("scenicName", searchKey);
		params.put("itemClass", currentItemClass);
		params.put("pageSize", pageNum);
		params.put("pageNo", currentPageIndex);

		final HttpRequest httpRequest = new HttpRequest(context, UrlUtil.senicGps, params, WifiApplication.getInstance().getTime(), false, null);
		httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

			@Override
			public void OnRequestResult(boolean isSuccess, String resultData) {
				// 请求服务器成功
				if (isSuccess) {
					try {

						// 将字符串形式的数据转化为org.json中的JSONObject对象
						org.json.JSONObject json = new org.json.JSONObject(resultData);
						// 将json对象传给解密方法，获取解密后的内容
						String decodeStr = httpRequest.DecodeResult(json);
						// 再次将内容转为org.json中的JSONObject对象
						json = new org.json.JSONObject(decodeStr);
						
						// 利用alibab的json解析包解析
						JSONObject jsonObject = JSONObject.parseObject(json.toString());
						
						textView_title.setText(jsonObject.getString("senicName"));
						
						
						// 获取服务器端数据集合
						JSONArray itemList=jsonObject.getJSONArray("senicItemList");
						
						travelFragment.setMainSenicItemList(itemList);
						travelFragment.setWcItems(itemList);
						travelFragment.setCarItems(itemList);
						
						dataList.clear();
						
						loadedItems = itemList;
						if(itemList.size()==0){
							// An empty first page marks the layout as having no data. A non-empty
							// one clears that flag again.
							pullToRefreshLayout.setNodata(true);
							pullToRefreshLayout.refreshFinish(0);
							tourGuideListAdapter.notifyDataSetChanged();
						}else{
							pullToRefreshLayout.setNodata(false);
							for(int i=0;i<itemList.size();i++){
								jsonObject=(JSONObject) itemList.get(i);
								dataList.add(new TourGuideDataSet(jsonObject.getInteger("itemId"), jsonObject.getString("itemLogo"), jsonObject.getString("itemName"),
										CYWXTools.getDistanceFromMyocation(jsonObject.getDouble("lat"), jsonObject.getDouble("lon")), 
										Integer.parseInt(jsonObject.getString("isFree")),
										jsonObject.getInteger("itemClass")));
							}
							tourGuideListAdapter.notifyDataSetChanged();
							pullToRefreshLayout.refreshFinish(0);
						}

					} catch (Exception e) {
						pullToRefreshLayout.refreshFinish(1);
						e.printStackTrace();
					}
				} else { // 请求服务器失败
					pullToRefreshLayout.refreshFinish(1);
					Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}

		});
		httpRequest.doPost();
	}

	/**
	 * 
	 * @Title: loadMoreData
	 * @Description: 加载更多
	 */
	private void loadMoreData() {
		// The page number is raised before posting, so pageNo names the next page. For example, 1
		// becomes 2 after the first load. Both failure paths undo this step.
		currentPageIndex++;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
		params.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
		params.put("scenicName", searchKey);
		params.put("itemClass", currentItemClass);
		params.put("pageSize", pageNum);
		params.put("pageNo", currentPageIndex);

		final HttpRequest httpRequest = new HttpRequest(context, UrlUtil.senicGps, params, WifiApplication.getInstance().getTime(), false, null);
		httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

			@Override
			public void OnRequestResult(boolean isSuccess, String resultData) {
				// 请求服务器成功
				if (isSuccess) {
					try {

						// 将字符串形式的数据转化为org.json中的JSONObject对象
						org.json.JSONObject json = new org.json.JSONObject(resultData);
						// 将json对象传给解密方法，获取解密后的内容
						String decodeStr = httpRequest.DecodeResult(json);
						// 再次将内容转为org.json中的JSONObject对象
						json = new org.json.JSONObject(decodeStr);
						
						
						// 利用alibab的json解析包解析
						JSONObject jsonObject = JSONObject.parseObject(json.toString());
						
						textView_title.setText(jsonObject.getString("senicName"));
						
						// 获取服务器端数据集合
						JSONArray itemList=jsonObject.getJSONArray("senicItemList");
						
						// New items are appended to the running array, and that whole array is
						// handed to the fragment. Indices from rows on later pages then still
						// resolve in the handler.
						loadedItems.addAll(itemList);
						travelFragment.setMainSenicItemList(loadedItems);
						travelFragment.setWcItems(loadedItems);
						travelFragment.setCarItems(loadedItems);
						// An empty page sets the no-data flag, but currentPageIndex is not rolled
						// back here; it stays at the page that came back empty.
						if(itemList.size()==0){
							pullToRefreshLayout.setNodata(true);
							pullToRefreshLayout.loadmoreFinish(0);
							tourGuideListAdapter.notifyDataSetChanged();
						}else{
							for(int i=0;i<itemList.size();i++){
								jsonObject=(JSONObject) itemList.get(i);
								dataList.add(new TourGuideDataSet(jsonObject.getInteger("itemId"), jsonObject.getString("itemLogo"), jsonObject.getString("itemName"),
										CYWXTools.getDistanceFromMyocation(jsonObject.getDouble("lat"), jsonObject.getDouble("lon")), 
										Integer.parseInt(jsonObject.getString("isFree")),
										jsonObject.getInteger("itemClass")));
							}
							tourGuideListAdapter.notifyDataSetChanged();
							
							// Worked example: after page 2 loads, positon is 1. The list scrolls
							// to 20 × 1 + 1 = 21, just past the 20 rows of the first page.
							int positon = currentPageIndex - 1;
							if (positon < 0) {
								positon = 0;
							}
							listView.smoothScrollToPosition(pageNum * positon + 1);
							pullToRefreshLayout.loadmoreFinish(0);
						}
								
					} catch (Exception e) {
						pullToRefreshLayout.loadmoreFinish(1);
						// Undo the increment so the next pull-up asks for the same page again,
						// with a floor of 1.
						currentPageIndex--;
						if (currentPageIndex < 1) {
							currentPageIndex = 1;
						}
						e.printStackTrace();
					}
				} else { // 请求服务器失败
					currentPageIndex--;
					if (currentPageIndex < 1) {
						currentPageIndex = 1;
					}
					pullToRefreshLayout.loadmoreFinish(1);
					Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();
				}
			}

		});
		httpRequest.doPost();
	}

	/**
	 * Looks up every view from popwindow_tour_guide. The constructor calls this before any
	 * listener or load touches these fields.
	 */
	private void initViews() {
		// 用于背景
		linearLayout_background = (LinearLayout) rootView.findViewById(R.id.linearLayout_background);

		textView_title = (TextView) rootView.findViewById(R.id.textView_title);
		textView_senicPoint = (TextView) rootView.findViewById(R.id.textView_senicPoint);
		textView_wc = (TextView) rootView.findViewById(R.id.textView_wc);
		textView_tourBus = (TextView) rootView.findViewById(R.id.textView_tourBus);
		
		view_senicPoint = rootView.findViewById(R.id.view_senicPoint);
		view_wc = rootView.findViewById(R.id.view_wc);
		view_tourBus = rootView.findViewById(R.id.view_tourBus);

		linearLayout_search = (LinearLayout) rootView.findViewById(R.id.linearLayout_search);

		editText_searchKey = (EditText) rootView.findViewById(R.id.editText_searchKey);
		imageView_search = (ImageView) rootView.findViewById(R.id.imageView_search);
		imageView_clearSearchKey = (ImageView) rootView.findViewById(R.id.imageView_clearSearchKey);

		pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullToRefreshLayout);
		listView = (PullableListView) rootView.findViewById(R.id.listView);
	}

	/**
	 * 
	 * @Title: showPopupWindow
	 * @Description: 显示
	 * @param fatherView
	 *            父布局
	 */
	public void showPopupWindow(View fatherView) {
		// Anchors at the bottom with zero offsets. Since width and height fill the parent, the
		// popup covers the parent's window.
		this.showAtLocation(fatherView, Gravity.BOTTOM, 0, 0);
	}
}
