/*
 * Shows three order lists in a swipeable pager, with three tab labels and a sliding underline
 * image below them. findViewId inflates the layout, looks up the views, builds the pager in init
 * and then sizes the underline in initTabLineWidth. The underline is one third of the screen wide,
 * and it follows a swipe because its left margin changes in proportion to the scroll offset. When
 * a page is selected, its tab label turns blue and the page is stored in currentIndex. Tapping a
 * tab label jumps the pager to that page.
 */
package com.zennora.wifidemo.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.fragment.AllOrderFragment;
import com.zennora.wifidemo.fragment.FragmentAdapter;
import com.zennora.wifidemo.fragment.ReceivedOrderFragment;
import com.zennora.wifidemo.fragment.ShipedOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends TitleActivity {
    private static final String TAG = "MyOrderActivity";
    private ViewPager mPageVp;
    private TextView mTabChatTv, mTabFriendTv, mTabContactsTv, mTabTestTv;
    private ImageView mTabLineIv;
    /**
     * Pager pages in order: position 0 is AllOrderFragment, 1 is ShipedOrderFragment and 2 is
     * ReceivedOrderFragment, matching the tab indexes given to MyOnClickListener.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentAdapter mFragmentAdapter;
    private AllOrderFragment allOrderFragment;
    private ShipedOrderFragment shipedOrderFragment;
    private ReceivedOrderFragment receivedOrderFragment;
    /**
     * The page last reported by onPageSelected, starting at 0 to match setCurrentItem(0);
     * onPageScrolled pairs it with the scroll position to tell which way the swipe goes.
     */
    private int currentIndex;
    /**
     * Display width in pixels, set in initTabLineWidth; one third of it is the width of a tab and
     * of the underline.
     */
    private int screenWidth;

    @Override
    protected void findViewId() {
        // The layout has to be added before the findViewById calls below, otherwise they find
        // nothing.
        addView(View.inflate(this, R.layout.activity_myorder,null));
        mTabContactsTv = (TextView) findViewById(R.id.id_contacts_tv);
        mTabChatTv = (TextView) findViewById(R.id.id_chat_tv);
        mTabFriendTv = (TextView) findViewById(R.id.id_friend_tv);
        mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
        mPageVp = (ViewPager) findViewById(R.id.myorder_page_vp);
        // init attaches the scroll listener before initTabLineWidth sets screenWidth; the listener
        // only reads screenWidth once a scroll happens.
        init();
        initTabLineWidth();
    }

    @Override
    protected void initView() {
        // Uses the tab views assigned in findViewId, so it has to run after that method.
        setTitle("我的订单");
        ivLeft.setVisibility(View.VISIBLE);
        // Each label gets its own page index: mTabChatTv goes to 0, mTabFriendTv to 1 and
        // mTabContactsTv to 2, the same mapping onPageSelected uses for coloring.
        mTabChatTv.setOnClickListener(new MyOnClickListener(0));
        mTabFriendTv.setOnClickListener(new MyOnClickListener(1));
        mTabContactsTv.setOnClickListener(new MyOnClickListener(2));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * 初始化头标
     */
    private void init() {
        allOrderFragment = new AllOrderFragment();
        shipedOrderFragment = new ShipedOrderFragment();
        receivedOrderFragment = new ReceivedOrderFragment();

        mFragmentList.add(allOrderFragment);
        mFragmentList.add(shipedOrderFragment);
        mFragmentList.add(receivedOrderFragment);

        // The adapter is built over mFragmentList, so the three fragments have to be added first.
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The cast requires the underline's parent to be a LinearLayout; any other parent
                // throws ClassCastException.
                LinearLayout.LayoutParams LL = (LinearLayout.LayoutParams) mTabLineIv
                        .getLayoutParams();
                Log.e("offset:", offset + "");
                /**
                 * 利用currentIndex(当前所在页面)和position(下一个页面)以及offset来
                 * 设置mTabLineIv的左边距 滑动场景：
                 * 记3个页面,
                 * 从左到右分别为0,1,2
                 * 0->1; 1->2; 2->1; 1->0
                 */

                if (currentIndex == 0 && position == 0)// 0->1
                {
                    // offset is the fraction moved toward position + 1. With screenWidth 1080 a
                    // tab is 360 px, so halfway from page 0 to 1 gives 0.5 * 360 + 0 = 180.
                    LL.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));

                } else if (currentIndex == 1 && position == 0) // 1->0
                {
                    // On a swipe back, position is the page on the left and offset shrinks from 1
                    // toward 0. With a 360 px tab and offset 0.25, going from page 1 to 0 gives
                    // -0.75 * 360 + 360 = 90.
                    LL.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));

                } else if (currentIndex == 1 && position == 1) // 1->2
                {
                    // Halfway from page 1 to 2 with a 360 px tab gives 0.5 * 360 + 360 = 540.
                    LL.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));
                } else if (currentIndex == 2 && position == 1) // 2->1
                {
                    // From page 2 toward 1 at offset 0.75 gives -0.25 * 360 + 720 = 630.
                    LL.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));
                }

                // The changed margin only takes effect once the params are applied again.
                mTabLineIv.setLayoutParams(LL);

            }

            @Override
            public void onPageSelected(int position) {
                // All labels are reset to black first, so only the selected one stays blue.
                resetTextView();

                switch (position) {
                    case 0:
                        mTabChatTv.setTextColor(getResources().getColor(R.color.blue));
                        break;
                    case 1:
                        mTabFriendTv.setTextColor(getResources().getColor(R.color.blue));
                        break;
                    case 2:
                        mTabContactsTv.setTextColor(getResources().getColor(R.color.blue));
                        break;
                    case 3:
                        mTabTestTv.setTextColor(getResources().getColor(R.color.blue));
                        break;
                }

                // Stored after coloring, so the next onPageScrolled measures from the newly
                // selected page.
                currentIndex = position;
            }

        });

    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            super();
            index = i;
        }

        @Override
        public void onClick(View v) {
            // setCurrentItem drives the page listener, so the color and underline update the same
            // way they do for a swipe.
            mPageVp.setCurrentItem(index);
        }
    };

    /**
     * 重置颜色
     */
    private void resetTextView() {
        mTabChatTv.setTextColor(Color.BLACK);
        mTabFriendTv.setTextColor(Color.BLACK);
        mTabContactsTv.setTextColor(Color.BLACK);
    }

    /**
     * 设置滑动条的宽度为屏幕的1/3(根据Tab的个数而定)
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams LL = (LinearLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        // Sized for three tabs; the underline width matches the one-third step used in
        // onPageScrolled.
        LL.width = screenWidth / 3;
        mTabLineIv.setLayoutParams(LL);
    }


}
