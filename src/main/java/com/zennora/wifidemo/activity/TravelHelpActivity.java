/*
 * Implements a slide-to-call control: the user drags a handle sideways inside a bar, and releasing
 * it near the bar's right end places a phone call to the number received in the launching intent.
 * onTouch keeps the last raw finger x between events, moves the handle by the difference, and
 * clamps it to an 8-pixel margin at each end. On release it always snaps the handle back to the
 * left margin. findViewId must run before initData, which writes the number into the button it
 * looked up.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennora.wifidemo.R;

public class TravelHelpActivity extends TitleActivity implements View.OnTouchListener {

    private static final String TAG = "TravelHelpActivity";

    private TravelHelpActivity context;

    private Button infoBtn;
    private ImageView childSrcollView; // 拖动按钮
    private LinearLayout childSrcollBaseView; // 底部layout

    private int baseViewWidth, baseViewHeight; // 底部layout的宽高

    private boolean isFirst = true;
    private String phoneNum; // 电话号码

    int lastX, lastY; // 手指最后的x,y
    private int orignLeft; // 去掉内边距后的原始点
    private boolean shoudlReloadPosition = false; // 是否重新加载总坐标

    private Rect childScrollRect;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_travel_help, null));
        infoBtn = (Button) findViewById(R.id.travel_help_info_btn);
        childSrcollView = (ImageView) findViewById(R.id.travel_help_unlock);
        childSrcollBaseView = (LinearLayout) findViewById(R.id.travel_help_scroll_area);
        childSrcollView.setOnTouchListener(this);
        context = this;
    }

    @Override
    protected void initView() {
        ivLeft.setVisibility(View.VISIBLE);
        setTitle("紧急求助");
    }

    @Override
    protected void initData() {
        // The launching intent is expected to carry a phoneNum string in its extras; the same
        // value is shown on the button and later dialled.
        phoneNum = getIntent().getExtras().getString("phoneNum");
        infoBtn.setText(phoneNum);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (shoudlReloadPosition) { // 重新加载
            shoudlReloadPosition = false;
        }

        // Read on each event so the limits follow the bar's current laid-out width; orignLeft is
        // the fixed margin kept free at both ends.
        baseViewWidth = childSrcollBaseView.getWidth();
        baseViewHeight = childSrcollBaseView.getHeight();
        orignLeft = 8;

        int action = event.getAction();
        Log.d(TAG, "Touch:" + action);
        Log.d(TAG, "position before:" + v.getLeft() + ", " + v.getTop() + ", " + v.getRight() + ", " + v.getBottom());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //基准数据
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                Log.d(TAG, "lastX:" + lastX);
                break;
            case MotionEvent.ACTION_MOVE:
                //越界判断，并重画自身
                int dx = (int) event.getRawX() - lastX;
                Log.d(TAG, "dx:" + dx + "lastX:" + lastX);
                // Example: with the handle at left 8 and the finger moving 30 pixels right, left
                // becomes 38 and right becomes 38 plus the handle width.
                int left = v.getLeft() + dx;
                int right = v.getRight() + dx;

                if (left < orignLeft) {
                    left = orignLeft;
                    right = left + v.getWidth();
                }

                // With a 600-pixel bar and a 100-pixel handle, right is capped at 592 and left at
                // 492, so the handle never passes the right margin.
                if (right > baseViewWidth - orignLeft) {
                    right = baseViewWidth - orignLeft;
                    left = right - v.getWidth();
                }

                //重画
                v.layout(left, v.getTop(), right, v.getBottom());
                Log.d(TAG, "position after:" + left + ", " + v.getTop() + ", " + right + ", " + v.getBottom());

                //记录上一位位置
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                //滑到距右边界20像素以内就呼出
                if (v.getRight() > baseViewWidth - orignLeft - 20) {
                    Log.d(TAG, "call :" + phoneNum);
                    // ACTION_CALL dials directly without showing the dialer, which Android allows
                    // only when the app holds the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    context.startActivity(intent);
                }
                // 不论如何，还原控件位置
                childSrcollView.layout(orignLeft, childSrcollView.getTop(), orignLeft + childSrcollView.getWidth(), childSrcollView.getBottom());
                break;
        }
        // Returning true consumes the gesture so that MOVE and UP events keep arriving at the handle.
        return true;
    }
}
