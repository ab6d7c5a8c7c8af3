/*
 * Hosts three order pages in a ViewPager under three tab labels, with an indicator line one third
 * of the screen wide. onActivityCreated finds the views through the activity, sizes the line and
 * builds the pager. While swiping, onPageScrolled moves the line by the scroll offset.
 * onPageSelected recolours the tabs and records currentIndex, which the next scroll uses to work
 * out the direction. Tapping a tab label selects the matching page.
 */
package com.zennora.wifidemo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.wifidemo.R;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment {
	private TextView mTabChatTv;// 第一个标签
	private TextView mTabFriendTv;// 第二个标签
	private TextView mTabContactsTv;// 第三个标签
	private TextView mTabTestTv;// 第四个标签

	private ViewPager mPageVp;
	private ImageView mTabLineIv;

	private FragmentAdapter mFragmentAdapter;
	/**
	 * Index of the last selected page; together with the scroll position it tells which way the
	 * user is swiping.
	 */
	private int currentIndex;
	private int screenWidth; // 屏幕的宽度
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private AllOrderFragment allOrderFragment;// 全部订单页面
	private ShipedOrderFragment shipedOrderFragment;
	private ReceivedOrderFragment receivedOrderFragment;// 已完成页面

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_myorder, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTabContactsTv = (TextView) getActivity().findViewById(
				R.id.id_contacts_tv);
		mTabChatTv = (TextView) getActivity().findViewById(
				R.id.id_chat_tv);
		mTabFriendTv = (TextView) getActivity().findViewById(
				R.id.id_friend_tv);
		mTabLineIv = (ImageView) getActivity().findViewById(
				R.id.id_tab_line_iv);
		mPageVp = (ViewPager) getActivity().findViewById(R.id.myorder_page_vp);
		// Must run before any scrolling, because it sets screenWidth, which the indicator margin
		// math depends on.
		initTabLineWidth();// 前端标签UI设计
		init();

		mTabChatTv.setOnClickListener(new MyOnClickListener(0));
		mTabFriendTv.setOnClickListener(new MyOnClickListener(1));
		mTabContactsTv.setOnClickListener(new MyOnClickListener(2));

	}

	/**
	 * 初始化变量
	 */
	private void init() {
		allOrderFragment = new AllOrderFragment();// 全部订单
		shipedOrderFragment = new ShipedOrderFragment();
		receivedOrderFragment = new ReceivedOrderFragment();// 已完成

		// Clearing first keeps the list at exactly three pages if onActivityCreated runs again for
		// the same fragment.
		mFragmentList.clear();
		mFragmentList.add(allOrderFragment);
		mFragmentList.add(shipedOrderFragment);
		mFragmentList.add(receivedOrderFragment);

		// The pages are nested fragments, so they are managed by the child fragment manager.
		mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float offset,
									   int offsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
						.getLayoutParams();
				Log.e("offset:", offset + "");
				/**
				 * 利用currentIndex(当前所在页面)和position(下一个页面)以及offset来
				 * 设置mTabLineIv的左边距
				 */

				if (currentIndex == 0 && position == 0)// 0->1
				{
					// Swiping forward moves the line right by offset thirds of the screen, e.g.
					// width 1080 at offset 0.5 from page 0 gives 0.5*360 + 0 = 180.
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex
							* (screenWidth / 3));

				} else if (currentIndex == 1 && position == 0) // 1->0
				{
					// Swiping back reports the lower page as position, with offset falling from 1
					// to 0, e.g. from page 1 at offset 0.25 gives -(0.75*360) + 360 = 90.
					lp.leftMargin = (int) (-(1 - offset)
							* (screenWidth * 1.0 / 3) + currentIndex
							* (screenWidth / 3));

				} else if (currentIndex == 1 && position == 1) // 1->2
				{
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex
							* (screenWidth / 3));
				} else if (currentIndex == 2 && position == 1) // 2->1
				{
					lp.leftMargin = (int) (-(1 - offset)
							* (screenWidth * 1.0 / 3) + currentIndex
							* (screenWidth / 3));
				}
				mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				// All labels go black first, so only the newly selected tab ends up blue.
				resetTextView();
				switch (position) {
					case 0:
						mTabChatTv.setTextColor(getResources().getColor(
								R.color.blue));
						break;
					case 1:
						mTabFriendTv.setTextColor(getResources().getColor(
								R.color.blue));
						break;
					case 2:
						mTabContactsTv.setTextColor(getResources().getColor(
								R.color.blue));
						break;
					case 3:
						mTabTestTv.setTextColor(getResources().getColor(
								R.color.blue));
						break;
				}
				// Recorded after recolouring so the next onPageScrolled measures from the page now
				// shown.
				currentIndex = position;
			}
		});
	}

	private void resetTextView() {
		mTabChatTv.setTextColor(Color.BLACK);
		mTabFriendTv.setTextColor(Color.BLACK);
		mTabContactsTv.setTextColor(Color.BLACK);
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		// One third of the width, matching one segment per tab.
		lp.width = screenWidth / 3;
		mTabLineIv.setLayoutParams(lp);
	}

	/**
	 * Each label gets its own instance holding the page index it selects.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPageVp.setCurrentItem(index);
		}
	}

}
