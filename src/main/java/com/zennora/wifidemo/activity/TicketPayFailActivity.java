/*
 * Shows a payment-failed page with the order number from the optional "orderId" extra and offers
 * two exits. One opens the order list in WebWindowActivity at UrlUtil.OrderView, and the other
 * closes the page. The content is added in findViewId so that the hooks TitleActivity calls
 * afterwards, initData and setListener, can use the bound views.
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
 * 支付失败页：显示订单号，可到订单列表重新支付
 */
public class TicketPayFailActivity extends TitleActivity {

    private TextView orderText;
    private Button orderButton;
    private Button finishButton;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.ticket_pay_fail_page, null));
        orderText = (TextView) findViewById(R.id.ticket_pay_fail_order);
        orderButton = (Button) findViewById(R.id.ticket_pay_fail_orders);
        finishButton = (Button) findViewById(R.id.ticket_pay_fail_finish);
    }

    @Override
    protected void initView() {
        setTitle("支付失败");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle or key leaves the layout's own text in place.
        String orderId = bundle == null ? null : bundle.getString("orderId");
        if (orderId != null) {
            orderText.setText("订单号:" + orderId);
        }
    }

    @Override
    protected void setListener() {
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketPayFailActivity.this, WebWindowActivity.class);
                Bundle bundle = new Bundle();
                // WebWindowActivity reads the page to load from "url" and its heading from
                // "title".
                bundle.putString("url", UrlUtil.OrderView);
                bundle.putString("title", "我的订单");
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing after startActivity means back from the order list skips this failure
                // page.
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
