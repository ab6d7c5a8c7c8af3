/*
 * Shows the user's balance, passed in as two intent extras, and a paged list of income records
 * loaded from incomeDetailsUrl, optionally limited to a start/end date range. initData resets to
 * page 1 and replaces dataList. loadMoreData runs when scrolling stops at the last row; it asks
 * for the next page and appends to the list. Both send userId, page, startDate and endDate, decode
 * the reply with HttpRequest.DecodeResultArray and then notify the shared adapter. The end date
 * can only be picked after a start date, and picking a new start date clears the end date. Two
 * buttons open other screens.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.WithdrawalsRecorderListAdapter;
import com.zennora.wifidemo.entity.WithdrawalsRecorderDataSet;
import com.zennora.wifidemo.util.DateUtil;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWalletActivity extends Activity {

    private TextView textView_totalMoney;
    private LinearLayout linearLayout_startDate;
    private LinearLayout linearLayout_endDate;
    private TextView textView_startDate;
    private TextView textView_endDate;
    private ListView listView;
    private Button button_earningBar;
    private Button button_shoppingMall;

    private List<WithdrawalsRecorderDataSet> dataList;
    private WithdrawalsRecorderListAdapter withdrawalsRecorderListAdapter;
    private View listViewFooterView;

    private String moneyInteger = "00";
    private String moneyDecimal = "00";

    /**
     * Either "yyyy-MM-dd" strings built by the date pickers or empty for no bound; both are sent
     * as they are in every request.
     */
    private String startDate = "";
    private String endDate = "";

    /**
     * 1-based number of the last page requested. initData sets it back to 1; loadMoreData raises
     * it before sending and lowers it again on an empty or failed reply.
     */
    private int currentPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_wallet);
        initViews();

        // The extras overwrite the "00" defaults and are shown as integer part, a dot, then
        // decimal part.
        moneyInteger = getIntent().getStringExtra("moneyInteger");
        moneyDecimal = getIntent().getStringExtra("moneyDecimal");
        textView_totalMoney.setText(moneyInteger + "." + moneyDecimal);

        dataList = new ArrayList<>();
        withdrawalsRecorderListAdapter = new WithdrawalsRecorderListAdapter(this,dataList);
        listView.setAdapter(withdrawalsRecorderListAdapter);

        listViewFooterView = LayoutInflater.from(this).inflate(R.layout.withdrawals_list_foot_view,null);
        listView.addFooterView(listViewFooterView);

        // The footer is hidden until a scroll reaches the end and a load-more starts.
        listViewFooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:// 当滑到底部时
                        // getCount includes the footer, so the last position is the footer row.
                        // For example, 10 records plus the footer give a count of 11, and the
                        // condition holds when position 10 is visible.
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {// 判断是否滚到最后一行
                            listViewFooterView.setVisibility(View.VISIBLE);
                            loadMoreData();
                        }else{
                            listViewFooterView.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        linearLayout_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String monString = "";
                        String dayString = "";

                        // DatePicker months are 0-based, so January arrives as 0 and becomes 1.
                        monthOfYear = monthOfYear + 1;

                        // Pads to two digits so the text stays in yyyy-MM-dd form: 3 becomes "03",
                        // while 12 stays "12".
                        if (monthOfYear >= 0 && monthOfYear <= 9) {
                            monString = "0" + monthOfYear;
                        } else {
                            monString = "" + monthOfYear;
                        }

                        if (dayOfMonth >= 0 && dayOfMonth <= 9) {
                            dayString = "0" + dayOfMonth;
                        } else {
                            dayString = "" + dayOfMonth;
                        }

                        // The assignment inside setText both stores and shows the new start date.
                        textView_startDate.setText(startDate = (year + "-" + monString + "-" + dayString));

                        // The end date is cleared because the earlier end could now fall before
                        // the new start; the user has to pick it again.
                        textView_endDate.setText("选择结束时间");
                        endDate = "";
                        if (!startDate.equals("") && !endDate.equals("")){
                            initData();
                        }
                    }
                };

                // The dialog opens on today's date.
                Date d = new Date();
                Calendar cal = Calendar.getInstance(Locale.CHINA);
                cal.setTime(d);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(MyWalletActivity.this, datePickerDialogListener, year, month, day);
                datePickerDialog.show();
            }
        });

        linearLayout_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The end picker needs a start date, both to bound the range and for the
                // setMinDate step below.
                if (startDate.equals("")){
                    Toast.makeText(MyWalletActivity.this,"请先选择开始时间!",Toast.LENGTH_SHORT).show();
                }else {
                    DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            String monString = "";
                            String dayString = "";

                            monthOfYear = monthOfYear + 1;

                            if (monthOfYear >= 0 && monthOfYear <= 9) {
                                monString = "0" + monthOfYear;
                            } else {
                                monString = "" + monthOfYear;
                            }

                            if (dayOfMonth >= 0 && dayOfMonth <= 9) {
                                dayString = "0" + dayOfMonth;
                            } else {
                                dayString = "" + dayOfMonth;
                            }

                            textView_endDate.setText(endDate = (year + "-" + monString + "-" + dayString));

                            if (!startDate.equals("") && !endDate.equals("")){
                                initData();
                            }
                        }
                    };

                    Date d = new Date();
                    Calendar cal = Calendar.getInstance(Locale.CHINA);
                    cal.setTime(d);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(MyWalletActivity.this, datePickerDialogListener, year, month, day);

                    // The start date is split back into numbers; parseInt drops the leading zeros,
                    // so month "03" becomes 3 in the string passed to DateUtil.
                    int startDate_year = Integer.parseInt(startDate.split("-")[0]);
                    int startDate_month = Integer.parseInt(startDate.split("-")[1]);
                    int startDate_day = Integer.parseInt(startDate.split("-")[2]);

                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    // Days earlier than the chosen start cannot be picked as the end date.
                    datePicker.setMinDate(DateUtil.getTimeMillisByDate(startDate_year + "-" + startDate_month + "-" + startDate_day));

                    datePickerDialog.show();
                }
            }
        });

        button_earningBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWalletActivity.this,IntegralWallListActivity.class);
                startActivity(intent);
            }
        });

        button_shoppingMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWalletActivity.this, SpecialtyGoodsActivity.class);
                intent.putExtra("catId",13);
                startActivity(intent);
            }
        });

        // The first load runs with both dates empty.
        initData();
    }

    private void initData() {
        // Restarts paging so the next loadMoreData asks for page 2.
        currentPageIndex = 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("page", currentPageIndex);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        // Unlike loadMoreData, this request passes true and a loading message to HttpRequest.
        final HttpRequest httpRequest = new HttpRequest(this, UrlUtil.incomeDetailsUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean requestSuccess, String resultData) {
                try {
                    JSONObject secretJson = new JSONObject(resultData);
                    JSONArray resultArray = httpRequest.DecodeResultArray(secretJson);
                    // The list is cleared before parsing, so the reply replaces the old rows
                    // instead of adding to them.
                    dataList.clear();
                    // An empty first page hides the list entirely; the cleared data is still
                    // pushed to the adapter.
                    if (resultArray.length() == 0){
                        listView.setVisibility(View.GONE);
                        withdrawalsRecorderListAdapter.notifyDataSetChanged();
                    }else {
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < resultArray.length(); i++) {
                            // The fields for each row are read with getString/getInt. A missing
                            // key throws, which ends the loop; rows already added stay, and the
                            // catch below notifies the adapter.
                            JSONObject jsonObject = new JSONObject(resultArray.get(i).toString());
                            dataList.add(new WithdrawalsRecorderDataSet(jsonObject.getString("cash"),
                                    jsonObject.getInt("cashSource"),
                                    jsonObject.getString("cashTime"),
                                    jsonObject.getInt("cashType"),
                                    jsonObject.getInt("contributionId"),
                                    jsonObject.getInt("currencyType"),
                                    jsonObject.getString("description"),
                                    jsonObject.getInt("financeId"),
                                    jsonObject.getString("immoveables"),
                                    jsonObject.getInt("state"),
                                    "",
                                    jsonObject.getInt("updateUser"),
                                    jsonObject.getInt("userId"),
                                    ""));
                        }
                        listViewFooterView.setVisibility(View.GONE);
                        withdrawalsRecorderListAdapter.notifyDataSetChanged();
                        // After a replacement, the view goes back to the first row.
                        listView.smoothScrollToPosition(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    listViewFooterView.setVisibility(View.GONE);
                    withdrawalsRecorderListAdapter.notifyDataSetChanged();
                }
            }
        });

        httpRequest.doPost();
    }

    private void loadMoreData() {
        // Raised before the request, so the page sent is the one after the last loaded.
        currentPageIndex++;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("page", currentPageIndex);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        final HttpRequest httpRequest = new HttpRequest(this, UrlUtil.incomeDetailsUrl, params, WifiApplication.getInstance().getTime(), false, null);
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean requestSuccess, String resultData) {
                // The size before appending lets the catch block remove a partly added page.
                int sizeBefore = dataList.size();
                try {
                    JSONObject secretJson = new JSONObject(resultData);
                    JSONArray resultArray = httpRequest.DecodeResultArray(secretJson);
                    if (resultArray.length() == 0){
                        listViewFooterView.setVisibility(View.GONE);
                        withdrawalsRecorderListAdapter.notifyDataSetChanged();
                        // An empty page means nothing more was returned; undoing the increment
                        // makes the next scroll to the end ask for the same page number again.
                        currentPageIndex--;
                    }else {
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(resultArray.get(i).toString());
                            dataList.add(new WithdrawalsRecorderDataSet(jsonObject.getString("cash"),
                                    jsonObject.getInt("cashSource"),
                                    jsonObject.getString("cashTime"),
                                    jsonObject.getInt("cashType"),
                                    jsonObject.getInt("contributionId"),
                                    jsonObject.getInt("currencyType"),
                                    jsonObject.getString("description"),
                                    jsonObject.getInt("financeId"),
                                    jsonObject.getString("immoveables"),
                                    jsonObject.getInt("state"),
                                    "",
                                    jsonObject.getInt("updateUser"),
                                    jsonObject.getInt("userId"),
                                    ""));
                        }
                        listViewFooterView.setVisibility(View.GONE);
                        withdrawalsRecorderListAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    // On a failure during a load-more, rows added from this page are dropped and
                    // currentPageIndex is undone, so the same page is asked for again.
                    e.printStackTrace();
                    dataList.subList(sizeBefore, dataList.size()).clear();
                    currentPageIndex--;
                    listViewFooterView.setVisibility(View.GONE);
                    withdrawalsRecorderListAdapter.notifyDataSetChanged();
                }
            }
        });

        httpRequest.doPost();
    }

    private void initViews() {
        textView_totalMoney = (TextView) findViewById(R.id.textView_totalMoney);
        linearLayout_startDate = (LinearLayout) findViewById(R.id.linearLayout_startDate);
        linearLayout_endDate = (LinearLayout) findViewById(R.id.linearLayout_endDate);
        textView_startDate = (TextView) findViewById(R.id.textView_startDate);
        textView_endDate = (TextView) findViewById(R.id.textView_endDate);
        listView = (ListView) findViewById(R.id.listView);
        button_earningBar = (Button) findViewById(R.id.button_earningBar);
        button_shoppingMall = (Button) findViewById(R.id.button_shoppingMall);
        // The back view just closes this screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
