/*
 * Builds a hotel room order from the rooms passed in the intent, lets the user add more room types
 * and set dates per row, totals the price and posts the booking. initData turns each passed room
 * into one row of dataList, with empty check-in and check-out dates. The adapter shares dataList
 * and receives the handler, which reacts to two message codes by showing a date reminder or
 * recomputing the total. "Continue add" opens HotelRoomListActivity for a result, and
 * onActivityResult merges the returned rooms into dataList. "Buy now" refuses while any row lacks
 * a date. Otherwise it posts the user id, the last computed total and the per-room info, then
 * opens the payment screen.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.MakeHotelRoomOrderListAdapter;
import com.zennora.wifidemo.entity.HotelRoomListDataSet;
import com.zennora.wifidemo.entity.MakeHotelRoomOrderDataSet;
import com.zennora.wifidemo.entity.roomInfoList;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 下单页面
 */
public class MakeHotelRoomOrderActivity extends Activity {

	/** 切换入住时间通知 */
	public static final int SELECTED_CHECK_IN_DATE_NOTIFICATION = 0X01;
	/** 计算总价格通知 */
	public static final int CALCULATE_TOTAL_MONEY_NOTIFICATION = 0x02;
	/** 添加房间、房型的请求码 */
	public static final int ADD_ROOM_REQUEST_CODE = 0x03;
	
	private ImageView imageView_hotelIcon;
	private TextView textView_hotelName, textView_hotelIntroduce,
			textView_totalMoney;
	private ListView listView;
	private Button button_continueAdd, button_buyNow;
	
	private MakeHotelRoomOrderListAdapter makeHotelRoomOrderListAdapter;
	/**
	 * The order rows, handed to the adapter by reference. Changes made here only show after
	 * notifyDataSetChanged.
	 */
	private List<MakeHotelRoomOrderDataSet> dataList;
	
	private int hotelId = 0;
	private String hotelImg = "";
	private String hotelName = "";
	private String hotelTitle = "";
	/**
	 * This is only recomputed when CALCULATE_TOTAL_MONEY_NOTIFICATION is handled. Buy now sends
	 * whatever value was last computed, which is 0 until then.
	 */
	private double totalMoney = 0;
	
	//选择的房间列表
	private List<HotelRoomListDataSet> selectedList;
	
	//通知
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == SELECTED_CHECK_IN_DATE_NOTIFICATION){ //未选择入住时间时的提示
				Toast.makeText(MakeHotelRoomOrderActivity.this, "请先选择入住时间!", Toast.LENGTH_SHORT)
				.show();
			}else if(msg.what == CALCULATE_TOTAL_MONEY_NOTIFICATION){ //计算总价
				// The total is reset, then each row adds sale price × nights × selected count. For
				// example, a row at "299.5" for 2 nights with 1 room adds 599.0.
				totalMoney = 0;
				for(int i = 0; i < dataList.size(); i++){
					totalMoney += Double.parseDouble(dataList.get(i).getSalePrice()) * dataList.get(i).getNightCount() * dataList.get(i).getSelectedCount();
				}
				
				//转换价格display
		        NumberFormat nfNumberFormat = NumberFormat.getNumberInstance(Locale.CHINA);
		        nfNumberFormat.setMaximumFractionDigits(2);
		        
		        // The sum is rounded to at most two decimals by formatting it, the grouping commas
		        // are stripped, and the text is parsed back. For example, 1234.567 becomes
		        // "1,234.57" and then 1234.57.
		        totalMoney = Double.parseDouble(nfNumberFormat.format(totalMoney).replaceAll(",", ""));
				
				// The double is concatenated as is, so a whole total such as 600 shows as
				// "¥600.0".
				textView_totalMoney.setText("¥" + totalMoney);
			}
		}
		
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_make_hotel_room_order);

		// initData calls size() on this list, so the extra must be present.
		selectedList = (ArrayList<HotelRoomListDataSet>)getIntent().getSerializableExtra("selectedList");
		hotelId = getIntent().getIntExtra("hotelId", 0);
		hotelImg = getIntent().getStringExtra("hotelImg");
		hotelName = getIntent().getStringExtra("hotelName");
		hotelTitle = getIntent().getStringExtra("hotelTitle");
		
		initViews(); // 初始化控件
		
		WifiApplication.getInstance().getImageLoader().displayImage(hotelImg, imageView_hotelIcon);
		textView_hotelName.setText(hotelName);
		textView_hotelIntroduce.setText(hotelTitle);
		
		dataList = new ArrayList<MakeHotelRoomOrderDataSet>();
		makeHotelRoomOrderListAdapter = new MakeHotelRoomOrderListAdapter(
				MakeHotelRoomOrderActivity.this, dataList, handler);
		listView.setAdapter(makeHotelRoomOrderListAdapter);
		
		//继续添加
		button_continueAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MakeHotelRoomOrderActivity.this, HotelRoomListActivity.class);
				intent.putExtra("hotelId", hotelId);
				intent.putExtra("isAdd", true);
				// The picked rooms come back through onActivityResult under ADD_ROOM_REQUEST_CODE.
				startActivityForResult(intent, ADD_ROOM_REQUEST_CODE);
			}
		});
		
		//立即购买
		button_buyNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean isFinished = true;
				
				//请求参数
				List<roomInfoList> roomInfos = new ArrayList<roomInfoList>();
				
				// roomInfos is built for every row, but any row with an empty check-in or
				// check-out date blocks the whole order.
				for(int i = 0; i < dataList.size(); i++){
					roomInfos.add(new roomInfoList(dataList.get(i).getRoomId(), dataList.get(i).getSelectCheckInDate(), 
							dataList.get(i).getSelectCheckOutDate(), dataList.get(i).getSelectedCount()));
					
					if(dataList.get(i).getSelectCheckInDate().equals("") || dataList.get(i).getSelectCheckOutDate().equals("")){
						isFinished = false;
					}
				}
				
				
				if(isFinished){ //可以下单
					HashMap<String, Object> requestParams = new HashMap<String, Object>();
					requestParams.put("userId", WifiApplication.getInstance().getUserId_2());
					// The amount is the stored total, not one recomputed from the current rows.
					requestParams.put("amount", totalMoney);
					requestParams.put("roomInfoList", roomInfos);
					
					final HttpRequest httpRequest = new HttpRequest(MakeHotelRoomOrderActivity.this, 
							UrlUtil.bookRoomUrl, requestParams, WifiApplication.getInstance().getTime(), true, "加载中...");
					httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
						
						@Override
						public void OnRequestResult(boolean status, String resultStr) {
							// The status argument is not read. Success depends on both JSON parses
							// succeeding. The decoded result is passed on to the payment screen as
							// a string. Any exception is only printed, and the user stays on this
							// page.
							try {
								JSONObject resultJsonObject = new JSONObject(resultStr);
								JSONObject resultsJsonObject = new JSONObject(httpRequest.DecodeResult(resultJsonObject));
								Toast.makeText(MakeHotelRoomOrderActivity.this, "下单成功!", Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent(MakeHotelRoomOrderActivity.this, HotelOrderPaymentActivity.class);
								intent.putExtra("orderData", resultsJsonObject.toString());
								startActivity(intent);
								// Finishing removes the order screen, so going back from the
								// payment screen does not return here.
								MakeHotelRoomOrderActivity.this.finish();
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					httpRequest.doPost();
				}else{ //不可以下单
					Toast.makeText(MakeHotelRoomOrderActivity.this, "请完善入住退房时间!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		initData();
	}
	
	//初始化数据
	private void initData(){
		// This adds one row per passed room with empty dates and does not merge rows by room id.
		// No total message is sent here, so the total text keeps its layout value until a
		// recalculation.
		for(int i = 0; i < selectedList.size(); i++){
			dataList.add(new MakeHotelRoomOrderDataSet(selectedList.get(i).getRoomId(), selectedList.get(i).getRoomName(), 
					selectedList.get(i).getSellPrice(), 1, "", "", 0));
		}
		
		makeHotelRoomOrderListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 接收返回值
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// resultCode is not checked. If data is null or lacks the list, the exception is swallowed
		// by the empty catch and nothing changes.
		if(requestCode == ADD_ROOM_REQUEST_CODE){ //添加房型的请求码
			try {
				List<HotelRoomListDataSet> newList = (ArrayList<HotelRoomListDataSet>)data.getSerializableExtra("selectedList");
				
				for(int i = 0; i < newList.size(); i++){ //将新数据放到总的列表当中
					boolean isFound = false;
					for(int j = 0; j < dataList.size(); j++){
						// An existing row for the same room id gets its selected count raised by
						// one; otherwise a new row is appended. dataList grows during the loop, so
						// a returned list of [8, 8] without room 8 first adds a row and then
						// raises its count to 2. Returned [5, 8] with room 5 already present gives
						// room 5 count 2 and a new row for 8.
						if(newList.get(i).getRoomId() == dataList.get(j).getRoomId()){ //该房型已经存在
							dataList.get(j).setSelectedCount(dataList.get(j).getSelectedCount() + 1);
							isFound = true;
						}
					}
					
					if(!isFound){
						dataList.add(new MakeHotelRoomOrderDataSet(newList.get(i).getRoomId(), newList.get(i).getRoomName(), 
								newList.get(i).getSellPrice(), 1, "", "", 0));
					}
				}
				
				makeHotelRoomOrderListAdapter.notifyDataSetChanged();
				// After the merge the total is recomputed on the handler, so the price reflects
				// the added rooms.
				handler.sendEmptyMessage(CALCULATE_TOTAL_MONEY_NOTIFICATION);
			} catch (Exception e) {
			}
		}
	}
	
	private void initViews() {
		imageView_hotelIcon = (ImageView) findViewById(R.id.imageView_hotelIcon);
		textView_hotelName = (TextView) findViewById(R.id.textView_hotelName);
		textView_hotelIntroduce = (TextView) findViewById(R.id.textView_hotelIntroduce);
		listView = (ListView) findViewById(R.id.listView);
		textView_totalMoney = (TextView) findViewById(R.id.textView_totalMoney);
		button_continueAdd = (Button) findViewById(R.id.button_continueAdd);
		button_buyNow = (Button) findViewById(R.id.button_buyNow);

		// The back view only finishes this screen and returns no result.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MakeHotelRoomOrderActivity.this.finish();
			}
		});
	}
}
