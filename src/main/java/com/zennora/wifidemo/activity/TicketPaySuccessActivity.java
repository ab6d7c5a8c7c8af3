/*
 * Shows a payment-success page for the order in the optional "orderId" and "orderType" extras and
 * picks where the main button leads. Only a ticket order with an id opens SenicTicketsActivity for
 * that order. Every other case opens the order list in WebWindowActivity. The label set in
 * initData and the click branch in setListener test the same condition, so the text always matches
 * the destination.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.util.UrlUtil;

/**
 * 支付成功页：显示订单号；门票订单可直接查看门票二维码，其他订单查看订单列表
 */
public class TicketPaySuccessActivity extends TitleActivity {

    private TextView orderText;
    private Button showButton;
    private Button finishButton;
    private String orderId;
    private String orderType;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.ticket_pay_success_page, null));
        orderText = (TextView) findViewById(R.id.ticket_pay_success_order);
        showButton = (Button) findViewById(R.id.ticket_pay_success_show);
        finishButton = (Button) findViewById(R.id.ticket_pay_success_finish);
    }

    @Override
    protected void initView() {
        setTitle("支付成功");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both fields stay null when the bundle is missing, which leads to the order-list
            // branch below.
            orderId = bundle.getString("orderId");
            orderType = bundle.getString("orderType");
        }
        if (orderId != null) {
            orderText.setText("订单号:" + orderId);
        }
        // Worked cases: orderType "ticket" with orderId "A1" shows "查看门票"; "ticket" with no
        // orderId shows "查看订单", since there is no code to look up.
        showButton.setText("ticket".equals(orderType) && orderId != null ? "查看门票" : "查看订单");
    }

    @Override
    protected void setListener() {
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                Bundle bundle = new Bundle();
                if ("ticket".equals(orderType) && orderId != null) {
                    intent = new Intent(TicketPaySuccessActivity.this, SenicTicketsActivity.class);
                    // The order id is passed under the key "flowCode" that the tickets screen
                    // reads.
                    bundle.putString("flowCode", orderId);
                } else {
                    intent = new Intent(TicketPaySuccessActivity.this, WebWindowActivity.class);
                    bundle.putString("url", UrlUtil.OrderView);
                    bundle.putString("title", "我的订单");
                }
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing after the launch means back from the next screen skips this page.
                finish();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
