/*
 * Shows the "赚钱吧" screen by inflating a fixed layout into the TitleActivity frame, with a title
 * and a visible left title-bar icon.
 */
package com.zennora.wifidemo.activity;

import android.os.Bundle;
import android.view.View;

import com.zennora.wifidemo.R;

/**
 * @description 赚钱吧
 */
public class ScoreWallActivity extends TitleActivity {
    private static final String TAG = "ScoreWallActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {

    }

    @Override
    protected void initView() {
        // The layout is only displayed. No views are looked up, and no listeners or data are set
        // on it.
        addView(View.inflate(this, R.layout.activity_score_wall, null));
        setTitle("赚钱吧");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {

    }
}
