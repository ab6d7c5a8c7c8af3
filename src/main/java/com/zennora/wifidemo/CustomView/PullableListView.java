/*
 * Is a plain ListView subclass with the three standard constructors and no added behavior;
 * PullToRefreshLayout uses it as its pullable content because it is an AbsListView.
 */
package com.zennora.wifidemo.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullToRefreshLayout里的列表：滚到顶部时可下拉刷新，滚到底部时可上拉加载更多
 */
public class PullableListView extends ListView {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
