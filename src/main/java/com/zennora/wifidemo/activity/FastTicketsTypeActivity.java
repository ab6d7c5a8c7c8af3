/*
 * Lets the user pick a visit date, then a ticket, a ticket type and a quantity, and hands the
 * chosen ticket back to the caller. initView either shows a date chooser or, when a date came in
 * the launch extras, loads ticket types at once. The chooser asks the server how many days can be
 * booked and opens a wheel dialog, and a pick in that dialog triggers the same load.
 * loadTicketsType posts to the server and passes the reply to myHandler, which on success runs
 * layoutDatas to build the ticket list and the type grid. The minus and plus buttons then edit the
 * selected type's selectNum and total, and the confirm button finishes with the selected ticket.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.TicketsTypeAdapter;
import com.zennora.wifidemo.adapter.TicketsTypeCategoryAdapter;
import com.zennora.wifidemo.dialog.DatePickerWheelDialog;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.NetworkRequest.HttpUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 快速购票票种页
 */

public class FastTicketsTypeActivity extends TitleActivity {
    private static final String TAG = "FastTicketsTypeActivity";
    /**
     * Held so anonymous callbacks and the handler can reach the activity as a Context.
     */
    private Context context = this;

    private TicketsTypeAdapter listAdapter;
    private TicketsTypeCategoryAdapter typeAdapter;
    /**
     * Parsed from the 'data' extra; its senicId is the only value read, and it is sent as the
     * request parameter in both server calls.
     */
    private JSONObject senicData;
    /**
     * One entry per ticket from the server reply, each with its own isSelect flag and an ArrayList
     * of type objects under ticketTypeList; layoutDatas appends to it.
     */
    private List<JSONObject> tickets = new ArrayList<>();    //ticket是一个数组
    /**
     * After layoutDatas runs, this points at the type list of the highlighted ticket and is shared
     * by the grid adapter and the quantity methods, so edits land inside tickets too.
     */
    private List<JSONObject> ticketTypeList;
    /**
     * Index into tickets of the highlighted entry; finishWithResult returns the entry at this
     * index.
     */
    private int selectIndex = 0;
    /**
     * Last total, computed as quantity times the salePrice of the selected type.
     */
    private double amount = 0;

    @BindView(R.id.fast_ticket_type_senic_list)
    ListView fastTicketTypeSenicList;
    @BindView(R.id.fast_ticket_type_senic_minus)
    ImageView fastTicketTypeSenicMinus;
    @BindView(R.id.fast_ticket_type_senic_num)
    TextView fastTicketTypeSenicNum;
    @BindView(R.id.fast_ticket_type_senic_plus)
    ImageView fastTicketTypeSenicPlus;
    @BindView(R.id.fast_ticket_type_senic_total)
    TextView fastTicketTypeSenicTotal;
    @BindView(R.id.fast_ticket_type_senic_sure)
    LinearLayout fastTicketTypeSenicSure;
    @BindView(R.id.fast_ticket_type_senic_grid)
    GridView fastTicketTypeSenicGrid;

    private boolean isSelectedTickets = false;
    private String selectedDate = "";

    private LinearLayout linearLayout_chooseTime;
    private Button button_chooseTime;
    private LinearLayout linearLayout_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {
    }

    @Override
    protected void initView() {
        // The layout is added through the base class before binding, because bind needs these
        // views to be present.
        addView(View.inflate(this, R.layout.activity_fast_tickets_type, null));
        ivLeft.setVisibility(View.VISIBLE);
        ButterKnife.bind(this);

        // A 'data' extra holding the scenic JSON is required; selectedDate and isSelectedTickets
        // decide which panel shows first.
        Bundle bundle = this.getIntent().getExtras();
        senicData = JSONObject.parseObject(bundle.getString("data"));
        selectedDate = bundle.getString("selectedDate");
        isSelectedTickets = bundle.getBoolean("isSelectedTickets");

        linearLayout_chooseTime = (LinearLayout) this.findViewById(R.id.linearLayout_chooseTime);
        linearLayout_content = (LinearLayout) findViewById(R.id.linearLayout_content);
        // With no date or no preselection, the date-chooser panel shows and nothing loads;
        // otherwise the content panel shows and types load for the given date.
        if (selectedDate.equals("") || !isSelectedTickets) {
            linearLayout_chooseTime.setVisibility(View.VISIBLE);
            linearLayout_content.setVisibility(View.GONE);
            setTitle("票种选择");
        } else {
            linearLayout_chooseTime.setVisibility(View.GONE);
            linearLayout_content.setVisibility(View.VISIBLE);
            // Splits selectedDate on '-' and uses the second and third parts as month and day in
            // the title, so the value must have at least three such parts.
            setTitle(selectedDate.split("-")[1] + "月" + selectedDate.split("-")[2] + "日" + "票种");
            loadTicketsType();
        }

        button_chooseTime = (Button) this.findViewById(R.id.button_chooseTime);
        button_chooseTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server how many days ahead can be booked for this scenic id; the
                // request shows a loading dialog while it runs.
                HashMap<String, Object> map = new HashMap<>();
                map.put("scenicId", senicData.getIntValue("senicId"));
                HttpRequest httpRequest = new HttpRequest(FastTicketsTypeActivity.this, UrlUtil.lastEnjoyDateDiffDaysUrl, map, WifiApplication.getInstance().getTime(), true, "加载中...");
                httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
                    @Override
                    public void OnRequestResult(boolean state, String result) {
                        if (state) {
                            try {
                                org.json.JSONObject serverJson = new org.json.JSONObject(result);
                                // The payload is decoded from the outer reply, while the base time
                                // comes from the outer reply's own 'time' field.
                                org.json.JSONObject resultJson = new org.json.JSONObject(HttpUtil.DecodeResult(serverJson));
                                long time = serverJson.getLong("time");
                                List<String> dateList = new ArrayList<String>();
                                // Builds one label per day for diffDays days, starting at the
                                // server time; with diffDays 0 the dialog gets an empty list.
                                for (int k = 0; k < resultJson.getInt("diffDays"); k++) {
                                    String mDay;
                                    String mMonth;
                                    Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
                                    ca.setTimeInMillis(time);
                                    ca.add(Calendar.DATE, k);
                                    int mYear = ca.get(Calendar.YEAR);
                                    // Calendar months count from zero, hence the plus one; months
                                    // and days below ten then get a leading zero, so month 3 and
                                    // day 7 become 03 and 07.
                                    int mMon = ca.get(Calendar.MONTH) + 1;
                                    int mDate = ca.get(Calendar.DATE);
                                    if (mMon >= 1 && mMon <= 9) {
                                        mMonth = "0" + mMon;
                                    } else {
                                        mMonth = "" + mMon;
                                    }
                                    if (mDate >= 1 && mDate <= 9) {
                                        mDay = "0" + mDate;
                                    } else {
                                        mDay = "" + mDate;
                                    }
                                    String date = mYear + "年" + mMonth + "月" + mDay + "日";
                                    dateList.add(date);
                                }

                                DatePickerWheelDialog datePickerWheelDialog = new DatePickerWheelDialog(FastTicketsTypeActivity.this, new DatePickerWheelDialog.DateChooseInterface() {
                                    @Override
                                    public void getDateTime(String dateStr) {
                                        // The picked string replaces selectedDate and drives the
                                        // same load used at start-up; layoutDatas later splits it
                                        // on '-' for the title.
                                        selectedDate = dateStr;
                                        loadTicketsType();
                                    }
                                }, dateList);
                                datePickerWheelDialog.show();

                                // Closes the loading dialog after the picker is shown; any JSON
                                // error earlier in this block is printed and the picker does not
                                // open.
                                DialogUtil.removeDialog(FastTicketsTypeActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(FastTicketsTypeActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                httpRequest.doPost();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
    }

    @OnClick({R.id.fast_ticket_type_senic_minus, R.id.fast_ticket_type_senic_plus, R.id.fast_ticket_type_senic_sure})
    public void onClick(View view) {
        // Each id maps to one action; any other id has no effect.
        switch (view.getId()) {
            case R.id.fast_ticket_type_senic_minus:
                numShouldMinus();
                break;
            case R.id.fast_ticket_type_senic_plus:
                numShouldPlus();
                break;
            case R.id.fast_ticket_type_senic_sure:
                finishWithResult();
                break;
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The result carries the ticket at selectIndex as JSON, with its type flags and counts,
        // plus the date, under result code 1002; an empty ticket list shows a toast and keeps the
        // screen open.
        if (tickets != null && tickets.size() != 0) {
            bundle.putString("ticket", tickets.get(selectIndex).toJSONString());
            bundle.putString("selectedDate", selectedDate);
            intent.putExtras(bundle);
            this.setResult(1002, intent);
            this.finish();
        } else {
            ToastUtil.showToast(this.context, "当前景区暂不出售门票");
        }
    }

    private void loadTicketsType() {
        HashMap<String, Object> map = new HashMap<>();
        // This request sends the scenic id as scenic_id and the chosen date as enjoyDate.
        map.put("scenic_id", senicData.getIntValue("senicId"));
        map.put("enjoyDate", selectedDate);
        BaseNetworkAction action = new BaseNetworkAction();
        action.TAG = TAG;
        // The progress dialog opened for this request is removed in myHandler on both success and
        // failure.
        action.isShowDialog = true;
        action.commonPostRequest(map, UrlUtil.ticketType, new BaseHandler(this.context) {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                // Results go through myHandler: what 10 carries the reply object and what 11
                // carries the error code.
                Message message = new Message();
                message.obj = jsonObj;
                message.what = 10;
                myHandler.sendMessage(message);
            }

            @Override
            public void onFail(int errorCode) {
                Message m = new Message();
                m.what = 11;
                m.obj = errorCode;
                myHandler.sendMessage(m);
            }
        });
    }

    /**
     * Bound to the looper of the thread that creates the activity, so layoutDatas and the toasts
     * run there rather than in the network callback.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(context);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    layoutDatas(jsonObj);
                    break;
                case 11:
                    // Error code 10001 gets its own message; any other code falls to a generic
                    // one.
                    int errorCode = (int) msg.obj;
                    String toastStr;
                    switch (errorCode) {
                        case 10001:
                            toastStr = "参数不正确";
                            break;
                        default:
                            toastStr = "未知错误";
                            break;
                    }
                    ToastUtil.showToast(FastTicketsTypeActivity.this.context, toastStr);
                    break;

            }
        }
    };

    private void layoutDatas(JSONObject jsonObj) {
        String json = jsonObj.toJSONString();
        // Each element of data becomes one ticket, and the first is preselected; within each
        // ticket the first type is preselected, and every type starts at selectNum 1.
        JSONArray jsonArray = jsonObj.getJSONArray("data");
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject.put("isSelect", i == 0);
            JSONArray tmpJsonArray = jsonObject.getJSONArray("ticketTypeList");
            List<JSONObject> ticketTypeList = new ArrayList<>();
            for (int j = 0; j < tmpJsonArray.size(); j++) {
                JSONObject ticketType = tmpJsonArray.getJSONObject(j);
                ticketType.put("isSelect", j == 0);
                ticketType.put("selectNum", 1);     //默认数量为1
                ticketTypeList.add(ticketType);
            }
            // Replacing the raw array with an ArrayList makes the later casts to List<JSONObject>
            // hold for the grid adapter and the quantity methods.
            jsonObject.put("ticketTypeList", ticketTypeList);
            tickets.add(jsonObject);
        }

        // The adapter is created even for an empty reply, but it is attached and the listeners are
        // set only when at least one ticket exists.
        listAdapter = new TicketsTypeAdapter(context, tickets);
        if (tickets != null && tickets.size() > 0) {
            fastTicketTypeSenicList.setAdapter(listAdapter);
            ticketTypeList = (List<JSONObject>) tickets.get(0).get("ticketTypeList");
            typeAdapter = new TicketsTypeCategoryAdapter(context, ticketTypeList);
            fastTicketTypeSenicGrid.setAdapter(typeAdapter);
            // Shows the count and total for the first ticket's preselected type.
            numShouldChanged();

            //设置门票列表的点击事件
            fastTicketTypeSenicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Clears the old highlight through selectIndex, marks the tapped row, then
                    // swaps the grid to that ticket's types; each type keeps its own selectNum, so
                    // counts come back when a ticket is revisited.
                    JSONObject old = tickets.get(selectIndex);
                    old.put("isSelect", false);

                    JSONObject jsonObject = tickets.get(i);
                    jsonObject.put("isSelect", true);
                    selectIndex = i;
                    listAdapter.notifyDataSetChanged();

                    ticketTypeList = (List<JSONObject>) tickets.get(i).get("ticketTypeList");
                    typeAdapter = new TicketsTypeCategoryAdapter(context, ticketTypeList);
                    fastTicketTypeSenicGrid.setAdapter(typeAdapter);
                    numShouldChanged();
                }
            });
            //设置门票种类的点击事件
            fastTicketTypeSenicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Sets isSelect true only for the tapped index, so one type ends up selected,
                    // then refreshes the grid and the shown count.
                    for (int j = 0; j < ticketTypeList.size(); j++) {
                        JSONObject ticketType = ticketTypeList.get(j);
                        ticketType.put("isSelect", i == j);
                        typeAdapter.notifyDataSetChanged();
                        numShouldChanged();
                    }
                }
            });
        }

        // The content panel is shown and titled from selectedDate whatever the reply held, so an
        // empty reply leaves an empty list on screen.
        linearLayout_chooseTime.setVisibility(View.GONE);
        linearLayout_content.setVisibility(View.VISIBLE);
        setTitle(selectedDate.split("-")[1] + "月" + selectedDate.split("-")[2] + "日" + "票种");
    }

    private void numShouldChanged() {
        // Reads the first type flagged isSelect: quantity 3 with salePrice 25.0 shows 3 and a
        // total of 75.0.
        for (int i = 0; i < ticketTypeList.size(); i++) {
            JSONObject ticketType = ticketTypeList.get(i);
            if (ticketType.getBoolean("isSelect")) {
                int selectNum = ticketType.getInteger("selectNum");
                fastTicketTypeSenicNum.setText(String.valueOf(selectNum));
                amount = selectNum * ticketType.getDouble("salePrice");
                fastTicketTypeSenicTotal.setText(String.valueOf(amount));
                break;
            }
        }

    }

    private void numShouldMinus() {
        try {
            for (int i = 0; i < ticketTypeList.size(); i++) {
                JSONObject ticketType = ticketTypeList.get(i);
                if (ticketType.getBoolean("isSelect")) {
                    int selectNum = ticketType.getInteger("selectNum");
                    // Quantity never drops below one: at 1 the method returns without changes; at
                    // 2 it becomes 1 and the total equals salePrice.
                    if (selectNum == 1) return;
                    selectNum -= 1;
                    ticketType.put("selectNum", selectNum);
                    fastTicketTypeSenicNum.setText(String.valueOf(selectNum));
                    amount = selectNum * ticketType.getDouble("salePrice");
                    fastTicketTypeSenicTotal.setText(String.valueOf(amount));
                }
            }
        } finally {
        }

    }

    private void numShouldPlus() {
        try {
            for (int i = 0; i < ticketTypeList.size(); i++) {
                JSONObject ticketType = ticketTypeList.get(i);
                if (ticketType.getBoolean("isSelect")) {
                    // Each press adds one and recomputes the total, so 2 at 12.5 becomes 3 and
                    // 37.5; exceptions are printed, not rethrown.
                    int selectNum = ticketType.getInteger("selectNum");
                    selectNum += 1;
                    ticketType.put("selectNum", selectNum);
                    fastTicketTypeSenicNum.setText(String.valueOf(selectNum));
                    amount = selectNum * ticketType.getDouble("salePrice");
                    fastTicketTypeSenicTotal.setText(String.valueOf(amount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
