/*
 * Supplies the white title-bar layout through getTitleLayoutId and inherits everything else from
 * TitleActivity.
 */
package com.zennora.wifidemo.activity;

import com.zennora.wifidemo.R;

/**
 * 白色标题栏的界面基类：与TitleActivity相同，只是标题栏为白底深色文字
 */
public abstract class TitleWhiteActivity extends TitleActivity {

    @Override
    int getTitleLayoutId() {
        return R.layout.title_white_activity;
    }
}
