/*
 * Screen for changing the phone number; it only sets its title and shows the left title-bar icon,
 * and its view lookup, data and listener hooks do nothing.
 */
package com.zennora.wifidemo.activity;

import android.view.View;

public class UpdatePhoneActivity extends TitleActivity {

    @Override
    protected void findViewId() {

    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        setTitle("修改手机");
        ivLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化data
     */
    @Override
    protected void initData() {

    }

    /**
     * 为view设置监听
     */
    @Override
    protected void setListener() {

    }
}
