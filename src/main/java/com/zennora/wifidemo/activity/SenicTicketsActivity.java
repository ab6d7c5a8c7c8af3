/*
 * Displays the tickets of one order, identified by a flowCode from the launching intent, as
 * swipeable pages with a "第n张 / 共m张" indicator. initView inflates and binds the layout, and
 * initData posts the request. The network callbacks forward the reply to myHandler, which either
 * hands it to handleData or shows a toast chosen from the failure code. handleData fills the pager
 * and resets the indicator; after that, arrow clicks and a delayed read after each touch keep
 * currentPage and the label in step with the pager.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidpagecontrol.PageControl;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.adapter.TicketsPagerAdapter;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SenicTicketsActivity extends TitleActivity {
    private static String TAG = "SenicTicketsActivity";
    @BindView(R.id.senic_ticket_pager)
    ViewPager senicTicketPager;
    @BindView(R.id.senic_ticket_page_control)
    PageControl senicTicketPageControl;
    @BindView(R.id.senic_ticket_page_left)
    ImageView senicTicketPageLeft;
    @BindView(R.id.senic_ticket_page_current_text)
    TextView senicTicketPageCurrentText;
    @BindView(R.id.senic_ticket_page_total_text)
    TextView senicTicketPageTotalText;
    @BindView(R.id.senic_ticket_page_right)
    ImageView senicTicketPageRight;
    @BindView(R.id.senic_ticket_page_control_area)
    LinearLayout senicTicketPageControlArea;
    private Context context = this;
    /**
     * Zero-based index of the shown ticket; the labels display it plus one.
     */
    private int currentPage = 0;
    /**
     * Ticket count from the last non-empty reply; while it is 0 the right-arrow test currentPage <
     * maxSize - 1 is false, so clicks do nothing.
     */
    private int maxSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Left empty because inflation and binding happen in initView, so the bound fields are null
     * until initView has run.
     */
    @Override
    protected void findViewId() {

    }

    @Override
    protected void initView() {
        addView(View.inflate(this, R.layout.activity_senic_tickets, null));
        ButterKnife.bind(this);
        setTitle("门票二维码");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // getString returns null if the intent has no flowCode, and that null is what gets posted.
        Bundle bundle = getIntent().getExtras();
        String flowCode = bundle.getString("flowCode");
        getTicketData(flowCode);
    }

    @Override
    protected void setListener() {

    }


    /**
     * Every touch event, move events included, schedules its own runnable 500 ms later that reads
     * the pager's current item, so the label catches up after a swipe settles; the event itself is
     * still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                currentPage = senicTicketPager.getCurrentItem();
                senicTicketPageCurrentText.setText("第" + (currentPage + 1) + "张");
            }
        }, 500);
        return super.dispatchTouchEvent(ev);
    }

    @OnClick({R.id.senic_ticket_page_left, R.id.senic_ticket_page_right})
    public void onClick(View view) {
        // The arrows step currentPage by one inside 0..maxSize-1 and update the page control and
        // label. With 3 tickets at index 2, right does nothing and left moves to index 1, shown as
        // "第2张".
        switch (view.getId()) {
            case R.id.senic_ticket_page_left:
                if (currentPage != 0) {
                    currentPage -= 1;
                    senicTicketPageControl.setPosition(currentPage);
                    senicTicketPageCurrentText.setText("第" + (currentPage + 1) + "张");
                }
                break;
            case R.id.senic_ticket_page_right:
                if (currentPage < maxSize - 1) {
                    currentPage += 1;
                    senicTicketPageControl.setPosition(currentPage);
                    senicTicketPageCurrentText.setText("第" + (currentPage + 1) + "张");
                }
                break;
        }
    }

    private void getTicketData(String flowCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("flowCode", flowCode);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.getTicketData,
                new BaseHandler(context) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Success posts code 10 with the JSON reply and failure posts 11 with the
                        // state code, so all UI work happens in myHandler.
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.what = 10;
                        myHandler.sendMessage(message);
                    }

                    @Override
                    public void onFail(int state) {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = state;
                        myHandler.sendMessage(message);
                    }
                });
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Called for every message, dismissing the request progress dialog before the result
            // is handled.
            DialogUtil.removeDialog(context);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    handleData(jsonObj);
                    break;
                case 11:
                    // obj is the boxed int state from onFail; 10001 and 14003 get specific texts,
                    // and any other code falls back to the unknown-error text.
                    int code = (int) msg.obj;
                    String toastStr = "";
                    switch (code) {
                        case 10001:
                            toastStr = "参数不正确";
                            break;
                        case 14003:
                            toastStr = "购票失败";
                            break;
                        default:
                            toastStr = "未知错误";
                            break;
                    }
                    ToastUtil.showToast(context, toastStr);
                    break;
            }
        }
    };

    private void handleData(JSONObject jsonObj) {
        Log.d(TAG, jsonObj.toString());
        JSONObject obj = jsonObj.getJSONObject("data");
        JSONArray ticketArray = obj.getJSONArray("ticketItemList");
        // A null or empty ticketItemList leaves the pager, maxSize and labels as they were.
        if (ticketArray != null && ticketArray.size() > 0) {
            maxSize = ticketArray.size();
            List<com.alibaba.fastjson.JSONObject> tickets = new ArrayList<com.alibaba.fastjson.JSONObject>();
            for (int i = 0; i < ticketArray.size(); i++) {
                tickets.add(ticketArray.getJSONObject(i));
            }
            // The adapter builds one page per ticket object, in array order.
            TicketsPagerAdapter adapter = new TicketsPagerAdapter(this, tickets);
            senicTicketPager.setAdapter(adapter);
            // setViewPager links the page control to the pager before the position is reset to the
            // first ticket; with 3 tickets the labels read "第1张" and "共3张".
            senicTicketPageControl.setViewPager(senicTicketPager);
            currentPage = 0;
            senicTicketPageControl.setPosition(0);
            senicTicketPageCurrentText.setText("第" + (currentPage + 1) + "张");
            senicTicketPageTotalText.setText("共" + ticketArray.size() + "张");
        }
    }
}
