/*
 * Collects a team name, a duration in days and a daily start and end time, checks them, and posts
 * them to the team-creation URL; on success it swaps the form for a result panel showing the group
 * name and a QR code. Each picker is a fresh view shown in a bottom PopupWindow, and its confirm
 * button writes its choice into the limitDate, startDate or endDate field and the matching label.
 * buildTeam reads those fields when the build button is pressed. Network callbacks do not touch
 * views; they post message 10 (success, JSON) or 11 (failure, int state) to myHandler, which
 * updates the screen.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.zxing.WriterException;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.dialog.DatePickerWheel.OnWheelScrollListener;
import com.zennora.wifidemo.dialog.DatePickerWheel.WheelAdapter;
import com.zennora.wifidemo.dialog.DatePickerWheel.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Screen for creating a team; the lifecycle hooks below fill views, defaults, picker lists and
 * click listeners, and onClick routes every tap on this screen.
 */
public class TeamBuildActivity extends TitleActivity implements OnClickListener{
	
	private static final String TAG = "TeamBuildActivity";
	
	private LinearLayout activity_team_build_component;
	private RelativeLayout activity_team_build_result;
	private EditText team_build_name_edit_view;
	private RelativeLayout team_build_limit_area;
	private RelativeLayout team_build_start_date_area;
	private RelativeLayout team_build_end_date_area;
	private Button team_build_build_team_button;
	private TextView team_build_limit_date_text_view;
	private TextView team_build_start_date_text_view;
	private TextView team_build_end_date_text_view;
	private TextView activity_team_build_result_team_name_text;
	private RoundedImageView activity_team_build_result_qr_image;
	private Button activity_team_build_result_retuan_tuan;
	/**
	 * Popup currently opened by showPopwindow; each picker's confirm and cancel buttons close it
	 * through this field.
	 */
	PopupWindow menuWindow;
	private ArrayList<String> hourArray;
	/**
	 * Set just before the shared hour/minute picker opens, so its confirm button knows whether to
	 * write startDate or endDate.
	 */
	private boolean isShowStartDate;
	private WheelView hourWheel;
	private int timeIndex = 0;
	private WheelView minuteWheel;
	private ArrayList<String> minuteArray;
	private WheelView limitWheel;
	private ArrayList<String> limitArray;
	private Context context;
	/**
	 * Picker results kept as text: times as "HH:mm", the limit as a day count "1" to "15" without
	 * the unit.
	 */
	private String endDate;
	private String startDate;
	private String limitDate;
	private String teamName;
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_team_build, null));
		activity_team_build_component=(LinearLayout) findViewById(R.id.activity_team_build_component);
		activity_team_build_result=(RelativeLayout) findViewById(R.id.activity_team_build_result);
		team_build_name_edit_view=(EditText) findViewById(R.id.team_build_name_edit_view);
		team_build_limit_area=(RelativeLayout) findViewById(R.id.team_build_limit_area);
		team_build_start_date_area=(RelativeLayout) findViewById(R.id.team_build_start_date_area);
		team_build_end_date_area=(RelativeLayout) findViewById(R.id.team_build_end_date_area);
		team_build_build_team_button=(Button) findViewById(R.id.team_build_build_team_button);
		team_build_limit_date_text_view=(TextView) findViewById(R.id.team_build_limit_date_text_view);
		team_build_start_date_text_view=(TextView) findViewById(R.id.team_build_start_date_text_view);
		team_build_end_date_text_view=(TextView) findViewById(R.id.team_build_end_date_text_view);
		activity_team_build_result_team_name_text=(TextView) findViewById(R.id.activity_team_build_result_team_name_text);
		activity_team_build_result_qr_image=(RoundedImageView) findViewById(R.id.activity_team_build_result_qr_image);
		activity_team_build_result_retuan_tuan=(Button) findViewById(R.id.activity_team_build_result_retuan_tuan);
	}

	@Override
	protected void initView() {		
		setTitle("创建团");
		ivLeft.setVisibility(View.VISIBLE);
		context=this;
		activity_team_build_component.setVisibility(View.VISIBLE);
		activity_team_build_result.setVisibility(View.GONE);
		// Defaults let buildTeam pass its empty checks without any picker being opened, and 07:00
		// before 19:00 also passes the time-order check.
		limitDate="1";
		team_build_limit_date_text_view.setText("1天");
		startDate="07:00";
		team_build_start_date_text_view.setText(startDate);
		endDate="19:00";
		team_build_end_date_text_view.setText(endDate);
	}

	@Override
	protected void initData() {	
		initTimeArray();
		initMinuteArray();
		initLimitArray();
	}

	@Override
	protected void setListener() {
		team_build_name_edit_view.setOnClickListener(this);		
		team_build_limit_area.setOnClickListener(this);
		team_build_start_date_area.setOnClickListener(this);
		team_build_end_date_area.setOnClickListener(this);
		team_build_build_team_button.setOnClickListener(this);	
		activity_team_build_result_retuan_tuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.team_build_limit_area:
				team_build_name_edit_view.clearFocus();
				showLimitDialog();
				break;
			case R.id.team_build_start_date_area:
				team_build_name_edit_view.clearFocus();
				showStartDateDialog();
				break;
			case R.id.team_build_end_date_area:
				team_build_name_edit_view.clearFocus();
				showEndDateDialog();
				break;
			case R.id.team_build_build_team_button:
				buildTeam();
				break;
			case R.id.activity_team_build_result_retuan_tuan:
				// Returns result code 1003 to the launching activity before closing; this button
				// only exists on the result panel.
				setResult(1003);
				finish();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * 结束时间弹出
	 */
	private void showEndDateDialog() {
		isShowStartDate=false;
		showPopwindow(getDateView());
	}
	
	/**
	 * 开始时间弹出
	 */
	private void showStartDateDialog() {
		isShowStartDate=true;
		showPopwindow(getDateView());
	}
	
	/**
	 * 期限弹出
	 */
	private void showLimitDialog() {
		showPopwindow(getLimitView());
	}
	
	/**
	 * 创建团
	 */
	private void buildTeam() {
		teamName=team_build_name_edit_view.getText().toString();
		// Empty name, or any empty picker value, stops here with a toast and sends nothing.
		if(StringUtil.isNullOrEmpty(teamName)||StringUtil.isNullOrEmpty(limitDate)||StringUtil.isNullOrEmpty(startDate)||StringUtil.isNullOrEmpty(endDate)){
			ToastUtil.showToast(TeamBuildActivity.this, "请填写完整信息");
		}else if(teamName.length()>15){
			ToastUtil.showToast(TeamBuildActivity.this, "团名称过长");
		}else if(StringUtil.isContrainParticular(teamName)){
			ToastUtil.showToast(TeamBuildActivity.this, "团名称不能包含特殊字符");
		}else{
			// Times are compared as numbers: "07:00" becomes "0700", then 700, then 7,000,000;
			// "19:00" becomes 19,000,000. Multiplying both by 10000 keeps their order, and the
			// largest value, 2359 × 10000 = 23,590,000, fits in an int.
			String[] strs1=startDate.split(":");
			String[] strs2=endDate.split(":");			
			String st1=strs1[0]+strs1[1];
			String st2=strs2[0]+strs2[1];
			int d1=Integer.valueOf(st1)*10000;
			int d2=Integer.valueOf(st2)*10000;
			
			// The check is strict, so equal start and end times are rejected with the same toast
			// as a start after the end.
			if(d1<d2){
				HashMap<String ,Object> map=new HashMap<String, Object>();
				map.put("groupName", teamName);
				map.put("userId", WifiApplication.getInstance().getUserId_2());
				map.put("deadLine", limitDate);
				map.put("gpsStart", startDate);
				map.put("gpsEnd", endDate);
				BaseNetworkAction baseNetworkAction=new BaseNetworkAction();
				baseNetworkAction.TAG=TAG;
				// The request shows a dialog while it runs; myHandler removes it when either
				// outcome arrives.
				baseNetworkAction.isShowDialog=true;
				// Both callbacks only pack their result into a Message; all view changes happen in
				// myHandler.
				baseNetworkAction.commonPostRequest(map,UrlUtil.creatTeam, new BaseHandler(context) {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {					
						Message message=new Message();
						message.obj=jsonObject;
						message.what=10;
						myHandler.sendMessage(message);
						
					}					
					@Override
					public void onFail(int state) {						
						Message message=new Message();
						message.what=11;
						message.obj=state;
						myHandler.sendMessage(message);
					}
				});	
			}else{
				ToastUtil.showToast(TeamBuildActivity.this, "开始时间不能大于结束时间");
			}
		}
		
		
	}

	/**
	 * Built while the activity is constructed, so it runs on that thread's looper. what 10 carries
	 * the success JSONObject and what 11 carries the Integer failure state.
	 */
	private Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Removes the request dialog first, on success and failure alike.
			DialogUtil.removeDialog(context);
			switch(msg.what){
			case 10:
				//团创建成功
				ToastUtil.showToast(TeamBuildActivity.this, "团创建成功");
				String groupId="";
				String groupName="";
				JSONObject jsonO=(JSONObject) msg.obj;
				// Expects a "data" object holding "groupId" and "groupName"; a reply without
				// "data" makes jsonData null and the next line throws.
				JSONObject jsonData=jsonO.getJSONObject("data");
				groupId=jsonData.getString("groupId");
				groupName=jsonData.getString("groupName");
				
				// Hides the back icon and the form, leaving the return button on the result panel
				// as the way out.
				ivLeft.setVisibility(View.INVISIBLE);
				activity_team_build_component.setVisibility(View.GONE);
				activity_team_build_result.setVisibility(View.VISIBLE);
				activity_team_build_result_team_name_text.setText(groupName);
				
				try {
					// The QR payload is a map with actionType "addTeam" and the new group's id; if
					// encoding fails, the name still shows and only a toast reports it.
					HashMap<String, Object> codemap=new HashMap<String, Object>();
					codemap.put("actionType","addTeam");
					codemap.put("teamId", groupId);
					Bitmap bm=CYWXTools.qr_code(codemap);
					activity_team_build_result_qr_image.setImageBitmap(bm);
				} catch (WriterException e) {
					e.printStackTrace();
					ToastUtil.showToast(TeamBuildActivity.this, "二维码生成失败");
				}
				break;
			case 11:
				int code=(Integer) msg.obj;
				// State 16001 gets its own message; every other failure state shows the generic
				// error toast.
				switch(code){
				case 16001:
					ToastUtil.showToast(TeamBuildActivity.this, "已经加入团，不能创建组团");
					break;
					
				default:
					ToastUtil.showToast(TeamBuildActivity.this, "异常错误");
					break;
				}
				break;
			}
		}
	};
	
	/**
	 * Shows the picker full width at the bottom of the window. A focusable popup with a background
	 * drawable set closes when the user touches outside it.
	 */
	private void showPopwindow(View view) {
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		menuWindow.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss() {
				menuWindow=null;
			}
		});
		// Dims the activity behind the popup to 40% opacity while the popup is open.
		backgroundAlpha(0.4f);
		menuWindow.setOnDismissListener(new poponDismissListener());
	}
	
	/**
	 * Inflates a new picker on each call, and both wheels start at index 0, so the picker opens at
	 * 00:00 whatever time was chosen before.
	 */
	private View getDateView(){
		View view = LayoutInflater.from(this).inflate(R.layout.hour_minute_pick, null);
		hourWheel = (WheelView)view.findViewById(R.id.hour_time_pick_hour);	
		hourWheel.setAdapter(new WheelAdapter() {
			
			@Override
			public int getMaximumLength() {
				// Width hint for the wheel: two digits plus one.
				return "24".length() + 1; 
			}
			
			@Override
			public String getItem(int index) {
				return hourArray.get(index);
			}
			
			@Override
			public int getItemsCount() {
				return hourArray.size();
			}
		});
		hourWheel.setLabel("时");
		hourWheel.setCyclic(false);
		hourWheel.addScrollingListener(scrollListener);
		hourWheel.setCurrentItem(0);
		
		minuteWheel = (WheelView)view.findViewById(R.id.hour_time_pick_minute);	
		minuteWheel.setAdapter(new WheelAdapter() {
			
			@Override
			public int getMaximumLength() {
				return "60".length() + 1; 
			}
			
			@Override
			public String getItem(int index) {
				return minuteArray.get(index);
			}
			
			@Override
			public int getItemsCount() {
				return minuteArray.size();
			}
		});
		minuteWheel.setLabel("分");
		minuteWheel.setCyclic(false);
		minuteWheel.addScrollingListener(scrollListener);
		minuteWheel.setCurrentItem(0);
		
		Button bt = (Button) view.findViewById(R.id.financial_detail_set);
		// 确认
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wheel positions index straight into the padded lists: hour 7 and minute 30 give
				// "07" + ":" + "30" = "07:30". isShowStartDate then picks which field and label
				// receive it.
				timeIndex=hourWheel.getCurrentItem()+1;
				if(isShowStartDate){
					startDate=hourArray.get(hourWheel.getCurrentItem())+":"+minuteArray.get(minuteWheel.getCurrentItem());
					team_build_start_date_text_view.setText(startDate);
				}else{
					endDate=hourArray.get(hourWheel.getCurrentItem())+":"+minuteArray.get(minuteWheel.getCurrentItem());
					team_build_end_date_text_view.setText(endDate);
				}
				menuWindow.dismiss();
			}
		});
		// 取消
		Button cancel = (Button) view.findViewById(R.id.financial_detail_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}
	
	
	/**
	 * Same pattern for the day limit. The wheel starts at index 0, which is "1", and index 14 is
	 * "15".
	 */
	private View getLimitView() {
		View view = LayoutInflater.from(this).inflate(R.layout.type_pick, null);

		limitWheel = (WheelView) view.findViewById(R.id.financial_detail_type);
		limitWheel.setAdapter(new WheelAdapter() {
			
			@Override
			public String getItem(int index) {
				return limitArray.get(index);
			}
			
			@Override
			public int getItemsCount() {
				return limitArray.size();
			}
			
			@Override
			public int getMaximumLength() {
				return "1".length()+1;
			}
		});
		limitWheel.setLabel(" 天");
		limitWheel.setCyclic(false);
		limitWheel.addScrollingListener(scrollListener);
		limitWheel.setCurrentItem(0);
		Button bt = (Button) view.findViewById(R.id.financial_detail_set);
		// 设置
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores only the number and adds the unit for display, so the request's deadLine
				// gets "3" and the label shows "3天".
				limitDate=limitArray.get(limitWheel.getCurrentItem());;
				team_build_limit_date_text_view.setText(limitDate+"天");
				menuWindow.dismiss();
			}
		});
		// 取消
		Button cancel = (Button) view.findViewById(R.id.financial_detail_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * Scroll callbacks shared by every wheel; both methods do nothing, so scrolling never changes
	 * a field until a confirm button is pressed.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
		}
	};
	/**
	 * Fills "00" to "23". Zero-padding keeps labels the same width as the "07:00" defaults, and
	 * buildTeam's split always finds the ":".
	 */
	private void initTimeArray() {
		hourArray=new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if(i<10){
				hourArray.add("0"+String.valueOf(i));
			}else{
				hourArray.add(String.valueOf(i));
			}			
		}
	}
	/**
	 * Fills "00" to "59", so a minute index is also its value.
	 */
	private void initMinuteArray() {
		minuteArray=new ArrayList<String>();
		for(int j=0;j<60;j++){
			if(j<10){
				minuteArray.add("0"+String.valueOf(j));
			}else{
				minuteArray.add(String.valueOf(j));
			}
		}
	}
	
	/**
	 * Fills "1" to "15" (i + 1), so index n means n + 1 days.
	 */
	private void initLimitArray() {
		limitArray=new ArrayList<String>();
		for(int i=0;i<15;i++){
			limitArray.add(String.valueOf(i+1));
		}
	}
	
	/**
	 * Parses month-day text such as "03-15" with the default locale. Unparseable text prints the
	 * stack trace and returns null, so callers must check for null.
	 */
	public static Date ConverToDate(String strDate) {
		DateFormat df = new SimpleDateFormat("MM-dd");
		Date date = null;
		try {
			date = df.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
