package com.zennora.wifidemo.util.play;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：addView加入的每个视图是一页，底部圆点指示当前页，startPlay后每隔几秒自动翻到下一页
 */
public class AbSlidingPlayView extends FrameLayout {

    private static final int PLAY_DELAY = 5000;

    /** 点击某一页 */
    public interface AbOnItemClickListener {
        void onClick(int position);
    }

    /** 翻到某一页 */
    public interface AbOnChangeListener {
        void onChange(int position);
    }

    private final List<View> pages = new ArrayList<View>();
    private ViewPager viewPager;
    private LinearLayout navLayout;
    private PlayAdapter adapter;
    private AbOnItemClickListener itemClickListener;
    private AbOnChangeListener changeListener;
    private final Handler handler = new Handler();
    private boolean playing;

    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (playing && pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
            }
            if (playing) {
                handler.postDelayed(this, PLAY_DELAY);
            }
        }
    };

    public AbSlidingPlayView(Context context) {
        super(context);
        init(context);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        adapter = new PlayAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNav(position);
                if (changeListener != null) {
                    changeListener.onChange(position);
                }
            }
        });
        super.addView(viewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        navLayout = new LinearLayout(context);
        navLayout.setOrientation(LinearLayout.HORIZONTAL);
        navLayout.setPadding(10, 5, 10, 5);
        LayoutParams navParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        navLayout.setGravity(Gravity.CENTER);
        super.addView(navLayout, -1, navParams);
    }

    /** 圆点的水平位置，如Gravity.RIGHT */
    public void setNavHorizontalGravity(int horizontalGravity) {
        navLayout.setGravity(horizontalGravity | Gravity.CENTER_VERTICAL);
    }

    /** 加入一页 */
    @Override
    public void addView(View child) {
        final int position = pages.size();
        pages.add(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                }
            }
        });
        View dot = new View(getContext());
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(16, 16);
        dotParams.setMargins(5, 0, 5, 0);
        navLayout.addView(dot, dotParams);
        adapter.notifyDataSetChanged();
        updateNav(viewPager.getCurrentItem());
    }

    /** 删除所有页 */
    @Override
    public void removeAllViews() {
        stopPlay();
        pages.clear();
        navLayout.removeAllViews();
        adapter.notifyDataSetChanged();
    }

    public void startPlay() {
        if (!playing) {
            playing = true;
            handler.postDelayed(playRunnable, PLAY_DELAY);
        }
    }

    public void stopPlay() {
        playing = false;
        handler.removeCallbacks(playRunnable);
    }

    public void setOnItemClickListener(AbOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnPageChangeListener(AbOnChangeListener listener) {
        this.changeListener = listener;
    }

    private void updateNav(int current) {
        for (int i = 0; i < navLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : Color.GRAY);
            navLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private class PlayAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
