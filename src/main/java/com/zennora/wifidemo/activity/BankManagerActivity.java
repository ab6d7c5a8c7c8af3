/*
 * Lets the user pick a start date, an end date and a transaction type from wheel pickers shown in
 * a bottom popup, then opens MyAccountsActivity with those choices. findViewId, initView, initData
 * and setListener fill the screen, load the five type labels and wire the three rows and the
 * submit button. getDataPick and getTypeView each build a fresh picker view whose confirm button
 * writes the choice into shared fields and the matching label, then dismisses menuWindow. The
 * submit handler reads those fields, so a query only goes ahead once both dates have been
 * confirmed.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.dialog.DatePickerWheel.NumericWheelAdapter;
import com.zennora.wifidemo.dialog.DatePickerWheel.OnWheelScrollListener;
import com.zennora.wifidemo.dialog.DatePickerWheel.WheelAdapter;
import com.zennora.wifidemo.dialog.DatePickerWheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class BankManagerActivity extends TitleActivity {

	private TextView tv_balance;
 
	private Button btn_Submit;
	private LayoutInflater inflater = null;

	/**
	 * Wheels of the most recent date picker; getDataPick reassigns them on every call and
	 * scrollListener reads these fields, so it acts on the latest inflated picker.
	 */
	private WheelView year;
	private WheelView month;
	private WheelView day;
	
	private WheelView type;
	
	private ArrayList<String> typeList;
	/**
	 * 0 until a type is confirmed; afterwards the list position plus one, so 1 to 5.
	 */
	private int type_index = 0;
	
	/**
	 * Dates in year-month-day form without zero padding, null until confirmed in the date picker.
	 */
	private String str_Begain;
	private String str_End;
	
	private String str_type;
	private String balance;
	
	private TextView tv_Begain;
	private TextView tv_type;

	/**
	 * The popup currently shown; showPopwindow replaces it on each open, and the picker buttons
	 * call dismiss on it.
	 */
	PopupWindow menuWindow;
	private String str_Berthday;

	private TextView tv_end;

	private LinearLayout llStartDate;
	private LinearLayout llEndDate;
	private LinearLayout llType;
	
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_bank, null));
		btn_Submit = (Button) findViewById(R.id.mybank_submit);
		tv_Begain = (TextView) findViewById(R.id.bank_begaintimev);
		tv_end = (TextView) findViewById(R.id.bank_endtimev);
		tv_balance = (TextView) findViewById(R.id.bank_blance);
		llStartDate = (LinearLayout) findViewById(R.id.bank_manager_start_date);
		llEndDate = (LinearLayout) findViewById(R.id.bank_manager_end_date);
		llType = (LinearLayout) findViewById(R.id.bank_manager_type);
		tv_type = (TextView) findViewById(R.id.bank_type_text);
	}

	@Override
	protected void initView() {
		setTitle("账户管理");
		ivLeft.setVisibility(View.VISIBLE);
		// The balance extra is shown exactly as passed in.
		balance = getIntent().getStringExtra("balance");
		tv_balance.setText(balance);
	}

	@Override
	protected void initData() {
		inflater = LayoutInflater.from(this);
		typeList = new ArrayList<>();
		
		// Order matters: position i is sent as cashType i + 1.
		typeList.add("收益");
		typeList.add("充值");
		typeList.add("支出");
		typeList.add("提现");
		typeList.add("其他");
	}

	@Override
	protected void setListener() {
		final Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		final Calendar nowYear = Calendar.getInstance();
		nowYear.add(Calendar.YEAR, -1);
		btn_Submit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 根据类型和开始时间结束时间查询数据
				if (StringUtil.isNullOrEmpty(str_Begain)
						|| StringUtil.isNullOrEmpty(str_End)) {
					// 提示输入日期
					ToastUtil.showToast(BankManagerActivity.this, "请选择开始日期或者结束日期!");
				} else {
					// compareDate decides the branch: -1 and 0 both open the accounts list with
					// identical extras, 1 only shows a toast, and any other return value matches
					// no case and does nothing.
					switch (TimeUtil.compareDate(str_Begain, str_End)) {
					case -1:
						// 开始日期小于结束日期
						Bundle bundle1 = new Bundle();
						bundle1.putString("begain", str_Begain);
						bundle1.putString("end",str_End);
						// cashType 0 means no type was picked.
						bundle1.putInt("cashType", type_index);
						Intent intent = new Intent(BankManagerActivity.this,
								MyAccountsActivity.class);
						intent.putExtras(bundle1);
						startActivity(intent);
						break;
					case 0:
						// 开始日期等于结束日期,执行查询
						Bundle bundle0 = new Bundle();
						bundle0.putString("begain", str_Begain);
						bundle0.putString("end", str_End);
						bundle0.putInt("cashType", type_index);
						Intent intent0 = new Intent(BankManagerActivity.this,
								MyAccountsActivity.class);
						intent0.putExtras(bundle0);
						startActivity(intent0);
						break;
					case 1:
						// 开始日期大于结束日期！
						ToastUtil.showToast(BankManagerActivity.this, "开始日期不能大于结束日期！");
						break;
					}
				}
			}
		});

		llStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 1 routes the picked date to the start field, 2 to the end field.
				showPopwindow(getDataPick(1));
			}
		});
		llEndDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopwindow(getDataPick(2));
			}
		});
		llType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new type wheel, starting at item 0 rather than at the last
				// choice.
				showPopwindow(getTypeView());
			}
		});
	}

	private View getDataPick(final int flag) {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE);

		View view = inflater.inflate(R.layout.datapick, null);

		year = (WheelView) view.findViewById(R.id.year);
		// Years run from 1950 to the current year, so an item index is the year minus 1950 and
		// item 0 is 1950.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				1950, curYear);
		year.setAdapter(numericWheelAdapter1);
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1,
				12);
		month.setAdapter(numericWheelAdapter2);
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		// The day count comes from TimeUtil.initDay for the current year and month; scrollListener
		// rebuilds it when the year or month changes.
		day.setAdapter(TimeUtil.initDay(curYear, curMonth));
		day.setLabel("日");
		day.setCyclic(true);

		// Preselects today by converting each value to a zero-based item index.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);

		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns indexes back into values with no zero padding, e.g. year item 0, month
				// item 2 and day item 4 give 1950-3-5.
				String str_Time = (year.getCurrentItem() + 1950) + "-"
						+ (month.getCurrentItem() + 1) + "-"
						+ (day.getCurrentItem() + 1);
				// Any other flag leaves both dates unchanged but still closes the popup.
				switch (flag) {
				case 1:
					str_Begain = str_Time;
					tv_Begain.setText(str_Begain);
					break;
				case 2:
					str_End = str_Time;	
					tv_end.setText(str_End);
					break;
				default:
					break;
				}
				menuWindow.dismiss();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});

		return view;
	}
	
	private View getTypeView(){
		View view = inflater.inflate(R.layout.type_pick, null);
		type = (WheelView) view .findViewById(R.id.financial_detail_type);
		type.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int index) {
				return typeList.get(index);
			}

			@Override
			public int getItemsCount() {
				return typeList.size();
			}

			@Override
			public int getMaximumLength() {
				// Width hint of three characters, a two-character label plus one; every entry in
				// typeList is two characters long.
				return "充值".length()+1;
			}
		});
		type.setLabel("类型");
		type.setCyclic(false);
		type.addScrollingListener(typeScrollListener);
		//设置当前选项
		type.setCurrentItem(0);
		
		Button bt = (Button) view.findViewById(R.id.financial_detail_set);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确认所选类型
				type_index = type.getCurrentItem()+1;
				str_type = typeList.get(type.getCurrentItem());
				tv_type.setText(typeList.get(type.getCurrentItem()));
				menuWindow.dismiss();
			}
		});

		Button cancel = (Button) view .findViewById(R.id.financial_detail_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Reads the shared wheel fields rather than the wheel argument, so scrolling either
			// the year or the month wheel recalculates the day range.
			int n_year = year.getCurrentItem() + 1950;
			int n_month = month.getCurrentItem() + 1;
			day.setAdapter(TimeUtil.initDay(n_year, n_month));
		}
	};
	
	//日期和类型选择是不同的需要使用Listener
	OnWheelScrollListener typeScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

		}
	};

	// 自定义对话框，显示在界面的底部
	private void showPopwindow(View v) {
		// Each call creates a new PopupWindow and overwrites menuWindow; it is full width with a
		// height that fits the content.
		menuWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// setFocusable(true)使menuView获取焦点，确保menuView上的控件的事件先于parent
		// 若不设，点击popupwindow外部不会dismiss
		menuWindow.setFocusable(true);
		// 设置一个空的背景
		menuWindow.setBackgroundDrawable(new BitmapDrawable());

		// 在底部显示
		menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		// 添加pop窗口关闭事件
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				menuWindow = null;
			}
		});
		// Passes 0.4f to backgroundAlpha after the popup is shown.
		backgroundAlpha(0.4f);

		menuWindow.setOnDismissListener(new poponDismissListener());
	}
}
