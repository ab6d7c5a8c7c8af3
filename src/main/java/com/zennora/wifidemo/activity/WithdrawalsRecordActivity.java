/*
 * Shows a paged list of withdrawal records from the income-details endpoint, filtered by a chosen
 * date range. onCreate finds the views, binds the adapter to the shared dataList and makes a first
 * request through initData with no dates set. Picking a start date and then an end date fills
 * startDate and endDate, and the end-date pick reloads page 1 with both dates. Stopping a scroll
 * at the bottom of the list calls loadMoreData, which requests the next page and appends its rows
 * to the same dataList. currentPageIndex is shared by both request methods: initData resets it,
 * and loadMoreData steps it back when a page brings nothing or fails to parse.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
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

/**
 * 提现记录
 */
public class WithdrawalsRecordActivity extends Activity {

    /**
     * Visible after a page-1 load that returned rows; each successful parse in initData gives this
     * layout and linearLayout_noRecorder opposite visibilities.
     */
    private LinearLayout linearLayout_haveRecorder;//有提现记录
    private LinearLayout linearLayout_noRecorder;//无提现记录
    private LinearLayout linearLayout_startDate;//开始时间
    private TextView textView_startDate;
    private LinearLayout linearLayout_endDate;//结束时间
    private TextView textView_endDate;
    private ListView listView;

    private WithdrawalsRecorderListAdapter withdrawalsRecorderListAdapter;
    /**
     * Created once in onCreate and never reassigned. Rows are cleared and added in place, and each
     * change is followed by notifyDataSetChanged on the adapter built over this list.
     */
    private List<WithdrawalsRecorderDataSet> dataList;

    /**
     * Dates are yyyy-MM-dd strings built by the pickers, and an empty string means not chosen yet.
     * Both values are sent to the server as they stand, empty or not.
     */
    private String startDate = "";
    private String endDate = "";

    //加载更多功能变量
    private View listViewFooterView;

    /**
     * A 1-based number for the last page requested. initData sets it to 1, and loadMoreData raises
     * it before each request.
     */
    private int currentPageIndex = 1;

    /**
     * Builds the screen and its listeners, then loads the first page with both dates still empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView and throws if
        // it comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_withdrawals_recoder);

        initViews();

        dataList = new ArrayList<>();
        withdrawalsRecorderListAdapter = new WithdrawalsRecorderListAdapter(this, dataList);
        listView.setAdapter(withdrawalsRecorderListAdapter);

        //加载更多功能初始化
        listViewFooterView = LayoutInflater.from(this).inflate(R.layout.withdrawals_list_foot_view, null);
        // listView.getCount() includes this footer, so the last position the scroll check compares
        // against is the footer row.
        listView.addFooterView(listViewFooterView);
        //初始化以后，让底部布局默认是“GONE”
        listViewFooterView.setVisibility(View.GONE);

        // Only the idle state is handled, so paging starts once the user stops scrolling and not
        // on every scroll frame. onScroll is left empty.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //scrollState:当前滚动的状态，lastVisiblePosition:最后可见去对应的索引值
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //如果滚动到最后一行，显示出加载页面，并且完成数据更新
                    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                        //显示底部布局，并加载更多数据
                        listViewFooterView.setVisibility(View.VISIBLE);
                        loadMoreData();
                    } else {
                        // If the list stops anywhere above the last position, the footer is hidden
                        // again.
                        listViewFooterView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        linearLayout_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the picked date into a zero-padded yyyy-MM-dd string. DatePicker months
                // are 0-based, so month index 2 becomes 3 and then "03", and day 7 becomes "07".
                DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monOfYear, int dayOfMonth) {
                        String monString, dayString;

                        monOfYear += 1;
                        if (monOfYear >= 0 && monOfYear <= 9) {
                            monString = "0" + monOfYear;
                        } else {
                            monString = "" + monOfYear;
                        }

                        if (dayOfMonth >= 0 && dayOfMonth <= 9) {
                            dayString = "0" + dayOfMonth;
                        } else {
                            dayString = "" + dayOfMonth;
                        }

                        // The assignment inside setText stores the string in the field and shows
                        // it in one step.
                        textView_startDate.setText(startDate = year + "-" + monString + "-" + dayString);

                        // A new start date clears any end date, so an old end date cannot come
                        // before the new start. Because endDate is empty here, picking a start
                        // date does not reload the list; the reload waits for an end date.
                        textView_endDate.setText("选择结束时间");
                        endDate = "";

                        if (!startDate.equals("") && !endDate.equals("")) {
                            initData();
                        }
                    }
                };

                // 获取当前的日期
                Date date = new Date();
                // The dialog opens on the current date, read from a Calendar set to now.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int monOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(WithdrawalsRecordActivity.this, datePickerDialogListener, year, monOfYear, dayOfMonth);
                datePickerDialog.show();

            }
        });

        linearLayout_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An end date can be picked only after a start date exists, because the minimum
                // date below is parsed from startDate.
                if (startDate.equals("")) {
                    Toast.makeText(WithdrawalsRecordActivity.this, "请先选择开始时间!", Toast.LENGTH_SHORT).show();
                } else {
                    DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monOfYear, int dayOfMonth) {
                            String monString, dayString;

                            monOfYear += 1;
                            if (monOfYear >= 0 && monOfYear <= 9) {
                                monString = "0" + monOfYear;
                            } else {
                                monString = "" + monOfYear;
                            }

                            if (dayOfMonth >= 0 && dayOfMonth <= 9) {
                                dayString = "0" + dayOfMonth;
                            } else {
                                dayString = "" + dayOfMonth;
                            }

                            // Padding works as in the start picker. Since a start date must
                            // already exist, picking an end date reloads the list from page 1.
                            textView_endDate.setText(endDate = year + "-" + monString + "-" + dayString);

                            if (!startDate.equals("") && !endDate.equals("")) {
                                initData();
                            }
                        }
                    };

                    // 获取当前的日期
                    Date date = new Date();
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int monOfYear = calendar.get(Calendar.MONTH);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(WithdrawalsRecordActivity.this, datePickerDialogListener, year, monOfYear, dayOfMonth);
                    /**
                     * 限制结束日期不早于开始日期
                     */
                    int startYear = Integer.parseInt(startDate.split("-")[0]);
                    // The local int startDate shadows the field, which is why the day part is read
                    // through WithdrawalsRecordActivity.this.startDate. Parsing to int drops the
                    // zero padding, so "03" and "07" are passed on as 3 and 7.
                    int startMonth = Integer.parseInt(startDate.split("-")[1]);
                    int startDate = Integer.parseInt(WithdrawalsRecordActivity.this.startDate.split("-")[2]);
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    // setMinDate stops the picker from offering days before the start date, using
                    // the milliseconds DateUtil returns for the rebuilt string.
                    datePicker.setMinDate(DateUtil.getTimeMillisByDate(startYear + "-" + startMonth + "-" + startDate));

                    datePickerDialog.show();
                }
            }
        });

        initData();
    }

    /**
     * 请求数据
     */
    private void initData() {

        // Resetting to page 1 means a later loadMoreData continues from page 2 of the current date
        // range.
        currentPageIndex = 1;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());    //用户id
        // loadMoreData sends the same fixed cashSource, so the two requests differ only in page.
        params.put("cashSource", 1003);
        params.put("page", currentPageIndex);                        //第一次请求第1页
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        // Unlike loadMoreData, this request passes true and a loading message. The result arrives
        // in the listener set below, and doPost at the end sends the request.
        final HttpRequest httpRequest = new HttpRequest(WithdrawalsRecordActivity.this, UrlUtil.incomeDetailsUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean requestSuccess, String resultData) {
                try {
                    JSONObject secretJson = new JSONObject(resultData);
                    //解析网络请求下来的结果集
                    JSONArray resultArray = httpRequest.DecodeResultArray(secretJson);
                    // Clearing first means a new date range replaces the old rows instead of
                    // adding to them. On an empty result the adapter is still notified, so the old
                    // rows disappear.
                    dataList.clear();
                    if (resultArray.length() == 0) {
                        listViewFooterView.setVisibility(View.GONE);
                        withdrawalsRecorderListAdapter.notifyDataSetChanged();
                        linearLayout_haveRecorder.setVisibility(View.GONE);
                        linearLayout_noRecorder.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(resultArray.get(i).toString());
                            // Every key read here must be present with a matching type. Otherwise
                            // JSONException jumps to the catch block, and the rows added up to
                            // that point stay in the list.
                            dataList.add(new WithdrawalsRecorderDataSet(jsonObject.getString("cash"), jsonObject.getInt("cashSource"), jsonObject.getString("cashTime"),
                                    jsonObject.getInt("cashType"), jsonObject.getInt("contributionId"), jsonObject.getInt("currencyType"), jsonObject.getString("description"),
                                    jsonObject.getInt("financeId"), jsonObject.getString("immoveables"), jsonObject.getInt("state"), "", jsonObject.getInt("updateUser"),
                                    jsonObject.getInt("userId"), ""));
                        }

                        listViewFooterView.setVisibility(View.GONE);
                        withdrawalsRecorderListAdapter.notifyDataSetChanged();
                        // After a fresh load, the list scrolls back to the top.
                        listView.smoothScrollToPosition(0);

                        linearLayout_haveRecorder.setVisibility(View.VISIBLE);
                        linearLayout_noRecorder.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A parse failure is printed and the adapter is told about rows already
                    // cleared or added. The footer and both record layouts stay as they were.
                    e.printStackTrace();
                    withdrawalsRecorderListAdapter.notifyDataSetChanged();
                }
            }
        });
        httpRequest.doPost();
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // The page number is raised before the request is built, so after page 2 this asks for
        // page 3. The handler undoes the raise when the page adds nothing.
        currentPageIndex++;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());    //用户id
        params.put("cashSource", 1003);
        params.put("page", currentPageIndex);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        final HttpRequest httpRequest = new HttpRequest(WithdrawalsRecordActivity.this, UrlUtil.incomeDetailsUrl, params, WifiApplication.getInstance().getTime(), false, null);
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean requestSuccess, String resultData) {
                // Records the row count before this page, so a failed parse can remove only the
                // rows this page added.
                final int oldSize = dataList.size();
                try {
                    JSONObject secretJson = new JSONObject(resultData);
                    //解析网络请求下来的结果集
                    JSONArray resultArray = httpRequest.DecodeResultArray(secretJson);
                    if (resultArray.length() == 0) {
                        listViewFooterView.setVisibility(View.GONE);
                        withdrawalsRecorderListAdapter.notifyDataSetChanged();
                        // An empty page means no further records. Stepping back lets the next stop
                        // at the bottom ask for the same page again: with pages 1 and 2 loaded,
                        // page 3 comes back empty, the index drops to 2, and the next scroll asks
                        // for 3 again.
                        currentPageIndex--;
                    } else {
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(resultArray.get(i).toString());
                            dataList.add(new WithdrawalsRecorderDataSet(jsonObject.getString("cash"), jsonObject.getInt("cashSource"), jsonObject.getString("cashTime"),
                                    jsonObject.getInt("cashType"), jsonObject.getInt("contributionId"), jsonObject.getInt("currencyType"), jsonObject.getString("description"),
                                    jsonObject.getInt("financeId"), jsonObject.getString("immoveables"), jsonObject.getInt("state"), "", jsonObject.getInt("updateUser"),
                                    jsonObject.getInt("userId"), ""));
                        }

                        listViewFooterView.setVisibility(View.GONE);
                        withdrawalsRecorderListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // With 20 rows before this page and 5 parsed before the failure, indices 20 to
                    // 24 are removed and the list returns to 20 rows. The page number is then
                    // stepped back so the same page is requested again.
                    dataList.subList(oldSize, dataList.size()).clear();
                    currentPageIndex--;
                    listViewFooterView.setVisibility(View.GONE);
                    withdrawalsRecorderListAdapter.notifyDataSetChanged();
                }
            }
        });
        httpRequest.doPost();
    }

    /**
     * Finds the views used by the listeners and response handlers. onCreate calls it after
     * setContentView and before any of these fields are used, and that order must be kept.
     */
    private void initViews() {
        linearLayout_haveRecorder = (LinearLayout) findViewById(R.id.linearLayout_haveRecorder);
        linearLayout_noRecorder = (LinearLayout) findViewById(R.id.linearLayout_noRecorder);
        linearLayout_startDate = (LinearLayout) findViewById(R.id.linearLayout_startDate);
        textView_startDate = (TextView) findViewById(R.id.textView_startDate);
        linearLayout_endDate = (LinearLayout) findViewById(R.id.linearLayout_endDate);
        textView_endDate = (TextView) findViewById(R.id.textView_endDate);
        listView = (ListView) findViewById(R.id.listView);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only closes this screen.
                finish();
            }
        });
    }
}
