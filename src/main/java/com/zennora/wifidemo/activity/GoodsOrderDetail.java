/*
 * Order-detail screen that only sets its title and shows the left title-bar icon; it adds no
 * layout, data or listeners.
 */
package com.zennora.wifidemo.activity;

import android.view.View;

public class GoodsOrderDetail extends TitleActivity {

    @Override
    protected void findViewId() {

    }

    @Override
    protected void initView() {
        setTitle("订单详情");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }
}
