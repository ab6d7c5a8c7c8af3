/*
 * Shows the fixed payment result layout under the shared title bar with the back button visible;
 * it loads no data and sets no listeners, so those hooks stay empty.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.zennora.wifidemo.R;

public class TicketsPayResultActivity extends TitleActivity {
    private static String TAG = TicketsPayResultActivity.class.getSimpleName();
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {

    }

    @Override
    protected void initView() {
        View layout = View.inflate(this, R.layout.activity_tickets_pay_result, null);
        addView(layout);
        // Binding runs after addView so the inflated layout is already attached.
        ButterKnife.bind(this);
        setTitle("订单支付");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
    }
}
