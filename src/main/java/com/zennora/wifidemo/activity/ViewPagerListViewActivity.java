/*
 * Shows ten tabbed pages in a swipeable pager and reacts to swipes past either end. onCreate links
 * the adapter, the pager and the tab indicator, then calls onTouch to watch finger releases. On
 * each release it compares the release X with the pager's recorded press X. It shows a hint when a
 * swipe longer than the touch slop goes right on the first page or left on the last. The "美图" tab
 * gets a grid fragment; every other tab gets the content fragment.
 */
package com.zennora.wifidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.view.listview.library.TabPageIndicator;
import com.zennora.wifidemo.view.listview.widget.TouchViewPager;

public class ViewPagerListViewActivity extends FragmentActivity {
    private static final String[] CONTENT = new String[]{"头条娱乐", "汽车世界", "风景", "动物世界", "美图", "图文展示", "各地风俗", "美食天下", "军事", "一周军事看点"};
    TouchViewPager pager = null;
    FragmentPagerAdapter adapter = null;
    /**
     * The device's minimum movement in pixels for a drag; a shorter release distance shows no
     * hint.
     */
    private int touchSlop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);

        adapter = new GoogleMusicAdapter(getSupportFragmentManager());

        pager = (TouchViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        onTouch();
    }

    public void onTouch() {
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        float downX = pager.getDownX(); //记录按下的X值
                        float lastX = event.getX();  //重新获取松开的坐标值
                        float disX = Math.abs(lastX - downX);
                        // With a slop of 16, a press at 100 and a release at 150 on page 0, disX
                        // is 50, which is greater than 16, and the finger moved right, so the
                        // close hint is shown.
                        if (touchSlop < disX && lastX > downX
                                && pager.getCurrentItem() == 0) {
                            // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                            ToastUtil.showToast(ViewPagerListViewActivity.this, "左滑关闭");
                        } else if (touchSlop < disX && lastX < downX
                                && pager.getCurrentItem() == adapter.getCount() - 1) {
                            ToastUtil.showToast(ViewPagerListViewActivity.this, "右滑动进入评论");
                        }
                        break;
                }
                // Returning false leaves the event to the pager, so normal paging still works.
                return false;
            }
        });
    }

    static class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes CONTENT directly, which is valid because getCount limits it to 0
            // through 9.
            return "美图".equals(CONTENT[position]) ? GridContentActivity
                    .newInstance(CONTENT[position]) : ContentActivity
                    .newInstance(CONTENT[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside CONTENT's ten titles.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
