/*
 * Builds a vertical layout that places a text header above the content view and a text footer
 * below it, and grows their heights as the user drags at either end. Touches are intercepted in
 * dispatchTouchEvent, which checks canPullDown and canPullUp, moves through the state constants
 * and calls the listener on release. The listener's owner must answer with refreshFinish or
 * loadmoreFinish, which show the result and collapse both bars 500 ms later. Header, footer and
 * content are found and added in onFinishInflate, so the layout must be inflated before it is
 * used.
 */
package com.zennora.wifidemo.CustomView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局
 * <p>
 * 布局里的内容视图（通常是PullableListView）滚到顶部时下拉、滚到底部时上拉，拉过一定距离松手即通知
 * OnRefreshListener刷新或加载更多；结果由refreshFinish/loadmoreFinish告知（SUCCEED或FAIL）。
 * setNodata(true)之后不再上拉加载，直到再次setNodata(false)。
 */
public class PullToRefreshLayout extends LinearLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * States shared by the header and the footer. Only one pull is active at a time, because a
     * pull up is ignored while pullDownY is above 0 and a pull down while pullUpY is above 0.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** 下拉刷新、上拉加载更多的回调 */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;
    private int state = INIT;
    private boolean nodata = false;

    private TextView headView;
    private TextView loadmoreView;
    private View pullableView;

    /**
     * pullDownY and pullUpY are the current header and footer heights in pixels, and updateOffsets
     * applies them.
     */
    private float lastY;
    private float pullDownY = 0;
    private float pullUpY = 0;
    private boolean isPulling = false;
    /**
     * Dragging past this distance (60dp) arms a refresh or load.
     */
    private final float refreshDist;
    /**
     * While refreshing or loading, the header or footer is parked at this height (40dp).
     */
    private final int stateHeight;
    /**
     * This handler runs on the main looper, so the delayed collapse in hideLater touches views on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        refreshDist = 60 * density;
        // For example, at density 2, refreshDist is 120px and stateHeight is 80px.
        stateHeight = (int) (40 * density);
        headView = createStateView(context);
        loadmoreView = createStateView(context);
    }

    private static TextView createStateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // The bars start with a height of 0, so they are hidden until a pull sets their height.
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child is taken as a default. It is then replaced by any later list or
            // scroll view, so the last such child wins.
            if (pullableView == null || child instanceof AbsListView || child instanceof ScrollView) {
                pullableView = child;
            }
        }
        if (pullableView != null) {
            // 内容视图占满剩余高度，头部和尾部拉出时压缩它
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            pullableView.setLayoutParams(params);
        }
        // The header goes at index 0 and the footer at the end, around the existing children.
        addView(headView, 0);
        addView(loadmoreView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setNodata(boolean nodata) {
        this.nodata = nodata;
    }

    /** 刷新结束：SUCCEED或FAIL，显示结果后收起头部 */
    public void refreshFinish(int refreshResult) {
        // If nothing is showing and no refresh is in progress, only the state is reset and nothing
        // needs collapsing.
        if (pullDownY > 0 || state == REFRESHING) {
            headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
            changeState(DONE);
            hideLater();
        } else {
            changeState(INIT);
        }
    }

    /** 加载更多结束：SUCCEED或FAIL，显示结果后收起尾部 */
    public void loadmoreFinish(int refreshResult) {
        if (pullUpY > 0 || state == LOADING) {
            // Callers that call setNodata before this method see the "no more data" text on a
            // successful but empty page.
            loadmoreView.setText(refreshResult == SUCCEED ? (nodata ? "没有更多数据了" : "加载成功") : "加载失败");
            changeState(DONE);
            hideLater();
        } else {
            changeState(INIT);
        }
    }

    /**
     * Both offsets and the state are reset here because the bars stay visible and move events are
     * ignored while the state is DONE.
     */
    private void hideLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullDownY = 0;
                pullUpY = 0;
                changeState(INIT);
                updateOffsets();
            }
        }, 500);
    }

    private void changeState(int to) {
        state = to;
        switch (state) {
            // INIT resets the text of both bars, because it is the idle state for the header and
            // the footer alike.
            case INIT:
                headView.setText("下拉刷新");
                loadmoreView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadmoreView.setText("释放立即加载");
                break;
            case LOADING:
                loadmoreView.setText("正在加载...");
                break;
            default:
                break;
        }
    }

    private void updateOffsets() {
        // Float offsets are truncated to whole pixels.
        headView.getLayoutParams().height = (int) pullDownY;
        loadmoreView.getLayoutParams().height = (int) pullUpY;
        headView.requestLayout();
        loadmoreView.requestLayout();
    }

    /** 列表为空或第一项完全露出时可下拉 */
    private boolean canPullDown() {
        if (pullableView instanceof AbsListView) {
            AbsListView list = (AbsListView) pullableView;
            // An empty list can always be pulled. Otherwise, position 0 must be visible with its
            // top at or below the top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        // For views other than lists, a view that cannot scroll up is at its top. When there is no
        // content view, pulling is always allowed.
        return pullableView == null || !pullableView.canScrollVertically(-1);
    }

    /** 列表为空或最后一项完全露出时可上拉 */
    private boolean canPullUp() {
        if (pullableView instanceof AbsListView) {
            AbsListView list = (AbsListView) pullableView;
            int last = list.getChildCount() - 1;
            // The last adapter item must be visible with its bottom inside the bottom padding.
            return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
        }
        return pullableView == null || !pullableView.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉动距离按一半计，拉起来有阻力感
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Move events during REFRESHING, LOADING or DONE are passed to the children
                // unchanged, so the list scrolls normally.
                if (state == REFRESHING || state == LOADING || state == DONE) {
                    break;
                }
                // Once the header is showing, every move adjusts it, including upward ones,
                // clamped at 0. Returning true keeps the move away from the list while pulling.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    changeState(pullDownY > refreshDist ? RELEASE_TO_REFRESH : INIT);
                    isPulling = true;
                    updateOffsets();
                    return true;
                }
                // Pulling up is disabled while nodata is true, but a footer that is already
                // showing can still be resized.
                if (!nodata && (pullUpY > 0 || (dy < 0 && pullDownY == 0 && canPullUp()))) {
                    pullUpY = Math.max(0, pullUpY - dy);
                    changeState(pullUpY > refreshDist ? RELEASE_TO_LOAD : INIT);
                    isPulling = true;
                    updateOffsets();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    // On release past the threshold, the header shrinks to stateHeight, the state
                    // becomes REFRESHING and then the listener is called. The same happens for the
                    // footer below.
                    pullDownY = stateHeight;
                    changeState(REFRESHING);
                    updateOffsets();
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    pullUpY = stateHeight;
                    changeState(LOADING);
                    updateOffsets();
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT) {
                    pullDownY = 0;
                    pullUpY = 0;
                    updateOffsets();
                }
                if (isPulling) {
                    // 拉动过的手势不再当作点击交给列表
                    isPulling = false;
                    // The children receive a cancel instead of the up event, so a pressed row is
                    // not treated as a click. The copied event is recycled after dispatch.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
