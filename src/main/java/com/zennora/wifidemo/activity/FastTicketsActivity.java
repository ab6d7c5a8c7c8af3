/*
 * Runs a quick ticket purchase screen for one scenic spot. It loads the spot's details with an
 * encrypted GET, fills the header and contact fields, then opens FastTicketsTypeActivity so the
 * user can pick a ticket. Each pick that comes back is merged into the shared tickets list, and
 * the total is recomputed. Paying validates the list and the contact fields, posts the order, and
 * on success passes the decoded result to TicketsPayActivity. senicData, tickets, selectedDate and
 * amount are the state that the detail callback, the picker results and the pay request all share.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.FastTicketListAdapter;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FastTicketsActivity extends TitleActivity {

    private Button button_addTicket;
    private Button button_confirmBuyTicket;
    private LinearLayout linearLayout_content;

    @BindView(R.id.fast_ticket_senic_name)
    TextView fastTicketSenicName;
    @BindView(R.id.fast_ticket_senic_detail)
    TextView fastTicketSenicDetail;
    @BindView(R.id.fast_ticket_senic_list)
    ListView fastTicketSenicList;
    @BindView(R.id.fast_ticket_senic_total)
    TextView fastTicketSenicTotal;
    @BindView(R.id.fast_ticket_senic_image)
    RoundedImageView fastTicketSenicImage;
    @BindView(R.id.fast_ticket_senic_username)
    EditText fastTicketSenicUsername;
    @BindView(R.id.fast_ticket_senic_phone)
    EditText fastTicketSenicPhone;

    /**
     * Holds the decoded "data" object from the detail response. goChooseTicket serialises it for
     * the picker, and payTickets reads senicName from it.
     */
    private JSONObject senicData;
    /**
     * Holds one entry per pair of ticket id and ticket type id, with fields ticketCount, ticketId,
     * ticketTypeId, ticketName, ticketType and salePrice. The adapter displays this same list, and
     * payTickets sends it as the order's tickets.
     */
    List<JSONObject> tickets = new ArrayList<>();
    private FastTicketListAdapter adapter;
    private Context context = this;

    /**
     * Stores the order total from refreshAmount, rounded to at most two decimals, and payTickets
     * sends it as the order amount.
     */
    private double amount;

    /**
     * Stays empty until the picker returns a date. It is then sent back to the picker and posted
     * as enjoyDate.
     */
    private String selectedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {

    }

    @Override
    protected void initView() {
        // The layout is added to the title activity's container before ButterKnife.bind, so the
        // bind can find the annotated views.
        addView(View.inflate(this, R.layout.activity_fast_tickets, null));
        ButterKnife.bind(this);

        ivLeft.setVisibility(View.VISIBLE);

        linearLayout_content = (LinearLayout) findViewById(R.id.linearLayout_content);
        // The content stays hidden until the scenic detail has loaded successfully.
        linearLayout_content.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // If the starting intent has no scenicId extra, 0 is requested.
        this.requestScenicDetail(getIntent().getIntExtra("scenicId", 0));
    }

    private void requestScenicDetail(int scenicId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("senicId", scenicId);
        final HttpRequest httpRequest = new HttpRequest(this, UrlUtil.senicDetail, params, WifiApplication.getInstance().getTime(), true, "加载中...");
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

            @Override
            public void OnRequestResult(boolean b, String s) {
                if (b) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(s);
                        // The raw response is decoded into a second JSON string. Its "data" field
                        // holds the scenic record.
                        String encodedJsonStr = httpRequest.DecodeResult2(json);
                        org.json.JSONObject resultJson = new org.json.JSONObject(encodedJsonStr);
                        senicData = JSONObject.parseObject(resultJson.getString("data"));
                        setTitle("快速购票");
                        WifiApplication.getInstance().display(senicData.getString("senicLogo"), fastTicketSenicImage);
                        fastTicketSenicName.setText(senicData.getString("senicName"));
                        fastTicketSenicDetail.setText(senicData.getString("summary"));
                        // The adapter is created only here, so handleAdd and removeTicket need
                        // this callback to have run first.
                        adapter = new FastTicketListAdapter(FastTicketsActivity.this, tickets);
                        fastTicketSenicList.setAdapter(adapter);
                        fastTicketSenicUsername.setText(WifiApplication.getInstance().getUserAccount());
                        fastTicketSenicPhone.setText(WifiApplication.getInstance().getMobile());

                        // Opens the picker right after loading, so the first ticket is chosen
                        // without pressing the add button.
                        goChooseTicket();

                        linearLayout_content.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // If parsing fails, the content stays hidden and no message is shown.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FastTicketsActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpRequest.doGetEncrypt();
    }

    @Override
    protected void setListener() {
        button_addTicket = (Button) findViewById(R.id.button_addTicket);
        button_confirmBuyTicket = (Button) findViewById(R.id.button_confirmBuyTicket);

        button_addTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goChooseTicket();
            }
        });

        button_confirmBuyTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTickets();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code, not the request code. Any result other than 1002
        // leaves the list unchanged.
        switch (resultCode) {
            case 1002:
                Bundle bundle = data.getExtras();
                JSONObject ticket = JSONObject.parseObject(bundle.getString("ticket"));
                // Each pick overwrites the date, so the whole order uses the date chosen most
                // recently.
                selectedDate = bundle.getString("selectedDate");

                handleAdd(ticket);

                break;
        }


    }

    private void handleAdd(JSONObject ticket) {
        JSONObject jsonObject;
        JSONObject ticketType = null;

        //遍历门票类型，取出选中的类型
        List<JSONObject> ticketTypes = (List<JSONObject>) ticket.get("ticketTypeList");
        for (JSONObject object : ticketTypes) {
            if (object.getBoolean("isSelect")) {
                ticketType = object;
            }
        }

        assert ticketType != null;

        // Adds to an existing entry with the same ticket id and type id instead of adding a row.
        // For example, a count of 2 with selectNum 3 becomes 5.
        boolean isIn = false;
        for (JSONObject object : tickets) {
            if (object.getString("ticketId").equals(ticket.getString("id"))
                    && object.getString("ticketTypeId").equals(ticketType.getString("id"))) {
                isIn = true;
                int n = object.getInteger("ticketCount");
                object.put("ticketCount", n + ticketType.getInteger("selectNum"));
                break;
            }
        }

        if (!isIn) {
            jsonObject = new JSONObject();
            // getIntValue gives 0 when selectNum is missing, where getInteger would give null.
            jsonObject.put("ticketCount", ticketType.getIntValue("selectNum"));
            jsonObject.put("ticketId", ticket.getString("id"));
            jsonObject.put("ticketTypeId", ticketType.getString("id"));
            jsonObject.put("ticketName", ticket.getString("name"));
            jsonObject.put("ticketType", ticketType.getString("ticketType"));
            jsonObject.put("salePrice", ticketType.getString("salePrice"));

            tickets.add(jsonObject);
        }

        // The list changes in place, so the adapter has to be notified and the total recomputed.
        adapter.notifyDataSetChanged();
        refreshAmount();
    }

    private void goChooseTicket() {

        // Tells the picker whether any tickets are already in the list.
        boolean isSelectedTickets = false;
        if (tickets.size() != 0) {
            isSelectedTickets = true;
        }

        Intent intent = new Intent(this, FastTicketsTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", senicData.toJSONString());
        bundle.putString("selectedDate", selectedDate);
        bundle.putBoolean("isSelectedTickets", isSelectedTickets);
        intent.putExtras(bundle);
        // The picker's result comes back through onActivityResult.
        startActivityForResult(intent, 10001);
    }

    private void payTickets() {

        // The checks run in order: first the list must not be empty, then both name and phone must
        // be filled. Each failed check shows a dialog and stops the request.
        if (tickets.size() == 0) {
            CustomDialog.Builder outdialog = new CustomDialog.Builder(context);
            outdialog.setTitle("请添加门票");
            outdialog.setNegativeButton("确定",
                    null);

            outdialog.create().show();

            return;
        }

        if (StringUtil.isNullOrEmpty(fastTicketSenicUsername.getText().toString())
                || StringUtil.isNullOrEmpty(fastTicketSenicPhone.getText().toString())) {
            CustomDialog.Builder outdialog = new CustomDialog.Builder(context);
            outdialog.setTitle("请填写姓名和手机");
            outdialog.setNegativeButton("确定",
                    null);
            outdialog.create().show();

            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", WifiApplication.getInstance().getUserId_2());
        map.put("amount", amount);
        // The live tickets list is placed directly in the request parameters.
        map.put("tickets", tickets);
        map.put("enjoyDate", selectedDate);
        map.put("userName", fastTicketSenicUsername.getText().toString());
        map.put("mobile", fastTicketSenicPhone.getText().toString());


        final HttpRequest httpRequest = new HttpRequest(this, UrlUtil.ticketBuy, map,
                WifiApplication.getInstance().getTime(), true, "加载中...");
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

            @Override
            public void OnRequestResult(boolean b, String s) {
                if (b) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(s);
                        // State 14003 shows a generic failure message, and 14005 shows the
                        // server's own message. Any other state is treated as success and decoded.
                        if (json.getInt("state") == 14003) {
                            Toast.makeText(FastTicketsActivity.this, "购票失败，请稍后再试!", Toast.LENGTH_SHORT).show();
                        } else if (json.getInt("state") == 14005) {
                            Toast.makeText(FastTicketsActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            String encodedJsonStr = httpRequest.DecodeResult2(json);
                            org.json.JSONObject resultJson = new org.json.JSONObject(encodedJsonStr);
                            resultJson.put("senicName", senicData.getString("senicName"));
                            // The pay screen gets the name and type of the first ticket only, even
                            // when the order has several.
                            resultJson.put("ticketName", tickets.get(0).getString("ticketName"));
                            resultJson.put("ticketType", tickets.get(0).getString("ticketType"));

                            Intent intent = new Intent(context, TicketsPayActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", resultJson.toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing this screen means going back from the pay screen does not
                            // return here.
                            finish();
                        }
                    } catch (Exception e) {
                        Toast.makeText(FastTicketsActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FastTicketsActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpRequest.doPost();
    }

    public void refreshAmount() {
        // The total is rebuilt from scratch each time, so adding, merging and removing tickets all
        // stay consistent.
        amount = 0;

        for (JSONObject object : tickets) {
            // Adds count times price for each entry. For example, 2 × 45.5 plus 1 × 30 gives
            // 121.0.
            amount += object.getInteger("ticketCount") * object.getDoubleValue("salePrice");
        }

        // Rounds to at most two fraction digits. The Chinese locale format can add grouping
        // commas, which are removed before parsing. For example, 12345.678 formats as "12,345.68"
        // and parses to 12345.68.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.CHINA);
        nf.setMaximumFractionDigits(2);

        amount = Double.parseDouble(nf.format(amount).replaceAll(",", ""));

        // Because this concatenates a double, a whole total shows as, for example, "121.0元".
        fastTicketSenicTotal.setText(amount + "元");
    }

    /**
     * Removes the entry at the given list position, then refreshes the list and total the same way
     * handleAdd does.
     */
    public void removeTicket(int position) {
        tickets.remove(position);
        adapter.notifyDataSetChanged();
        this.refreshAmount();
    }
}
