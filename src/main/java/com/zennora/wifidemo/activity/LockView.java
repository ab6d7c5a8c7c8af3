/*
 * Implements a slide-to-unlock control as a custom ViewGroup: a centre button near the bottom
 * edge, a right target, an optional left target, glow images over each, and two reward labels.
 * onLayout derives every size from the laid-out right and bottom edges, assigns images, places the
 * children and builds the hit rectangles, so no touch can be handled before the first changed
 * layout. A down on the centre icon starts a drag. Each move clamps the button to a circle and
 * lights a target it covers. Release over a target vibrates and posts a message to the handler
 * given through setMainHandler. showLeftType and showHourReward fill the left target and the two
 * labels from outside data.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.CommonTools.CYWXDataBase;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;

public class LockView extends ViewGroup implements View.OnClickListener {
	private static final String SERVICECMD = "com.android.music.musicservicecommand";

	private static final String TAG = "LockView";
	private static final boolean DBG = true;

	/**
	 * Width divisor for the centre icon and button, so a 1080 px wide view gives 216 px squares;
	 * setActivatedViewLayout also reuses it as a 5 px horizontal offset.
	 */
	private static final int UNLOCK_BUTTON_SIZE_SEPARATE = 5;
	/**
	 * Width divisor for the side targets and their glows: 1080 / 12 = 90 px.
	 */
	private static final int UNLOCK_TYPE_BUTTON_SIZE_SEPARATE = 12;
	private static final float BUTTON_POSITION_RATE = 0.75f;
	/**
	 * Raw pixel paddings, not scaled by screen density.
	 */
	private static final int BOTTOM_PADDING = 60;
	private static final int LEFT_RIGHT_PADDING = 80;

	private ImageView imgViewUnlockIcon;
	private ImageView mLeftLightView;
	private ImageView mRightLightView;
	private ImageView imgViewLeft;
	private ImageView imgViewRight;
	private TextView tvHourCash;
	private TextView tvAdProfit;

	private Context mContext;

	private ImageView imgViewUnlockButton;

	private ImageView mUnLockLightView;
	private Handler mainHandler = null;

	/**
	 * Taken from the right and bottom arguments of onLayout, so they equal the view's size only
	 * when it sits at its parent's origin.
	 */
	private int mWidth;
	private int mHeight;

	private int mScreenHalfWidth;

	private int mLightViewHalfWidth;

	private int mLightViewHalfHeight;
	private int unlockButtonTop;

	private int unlockButtonBottom;

	private int unlockIconTop;
	private int unlockIconBottom;

	/**
	 * Last clamped button centre from handleMoveView, read on release and zeroed afterwards.
	 */
	private float mx;
	private float my;
	private int unlockIconWidth;
	private int unlockIconHeight;
	private int unlockButtonWidth;
	private int unlockButtonHeight;
	private int imgViewRightWidth;
	private int imgViewRightHeight;
	private int imgViewLeftWidth;
	private int imgViewLeftHeight;
	private boolean mTracking = false;
	private Rect rightRect;
	private Rect leftRect;
	private Rect unlockIconRect;

	/**
	 * Type 1 means no left target: the left image and its label are hidden, and the drag is kept
	 * on the right half. Types 2 to 8 choose a left image in showLeftType.
	 */
	private int mCurrentMainType = 1;

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		mContext = context;
		initViews(context);
		// Must follow initViews, because onAnimationStart touches the icon view that initViews
		// creates.
		onAnimationStart();
	}

	@TargetApi(17)
	private void initViews(Context context) {
		// Unlock icon ImageView
		imgViewUnlockIcon = new ImageView(context);
		setViewsLayout(imgViewUnlockIcon);

		imgViewUnlockIcon.setVisibility(View.VISIBLE);

		// Unlock Button ImageView
		imgViewUnlockButton = new ImageView(context);
		setViewsLayout(imgViewUnlockButton);
		imgViewUnlockButton.setVisibility(View.VISIBLE);

		// RightLockView
		imgViewRight = new ImageView(context);
		setViewsLayout(imgViewRight);
		imgViewRight.setVisibility(View.VISIBLE);

		tvHourCash = new TextView(context);
		addView(tvHourCash);

		tvAdProfit = new TextView(context);
		addView(tvAdProfit);

		// LeftLockView
		imgViewLeft = new ImageView(context);
		setViewsLayout(imgViewLeft);
		imgViewLeft.setVisibility(View.VISIBLE);

		// Right LightView
		mRightLightView = new ImageView(context);
		setViewsLayout(mRightLightView);
		mRightLightView.setVisibility(View.INVISIBLE);

		// UnLock LightView
		mUnLockLightView = new ImageView(context);
		setViewsLayout(mUnLockLightView);
		mUnLockLightView.setVisibility(View.INVISIBLE);

		// Left LightView
		mLeftLightView = new ImageView(context);
		setViewsLayout(mLeftLightView);
		mLeftLightView.setVisibility(View.INVISIBLE);
	}

	private String mUserProfit;

	/**
	 * Runs on every changed layout; routing the left image through showLeftType reapplies the
	 * current type and label and also hides all glows.
	 */
	private void setImageViewsImages() {
		// 1
		imgViewUnlockIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		imgViewUnlockIcon.setImageResource(R.drawable.lock_thin);

		// 2
		imgViewUnlockButton.setScaleType(ImageView.ScaleType.FIT_XY);
		imgViewUnlockButton.setImageResource(R.drawable.lock_touched);

		// 3
		imgViewRight.setScaleType(ImageView.ScaleType.FIT_XY);
		imgViewRight.setImageResource(R.drawable.lock_right);

		// 4
		imgViewLeft.setScaleType(ImageView.ScaleType.FIT_XY);

		showLeftType(mCurrentMainType, mUserProfit);

		// 5
		setLightDrawable(mRightLightView);

		// 6
		setLightDrawable(mUnLockLightView);

		// 7
		setLightDrawable(mLeftLightView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Positions are only recomputed when the bounds change. Dragging uses setX/setY
		// translation rather than layout, so an unchanged layout pass leaves the drag alone.
		if (changed) {
			mWidth = right;
			mHeight = bottom;

			mScreenHalfWidth = mWidth >> 1;

			Log.d("宽度：", String.valueOf(mWidth));
			Log.d("高度：", String.valueOf(mHeight));

			/** 设置子控件的图片资源 */
			getViewMeasure();
			setImageViewsImages();

			setChildViewLayout();

			setActivatedViewLayout();

			getChildViewRect();

			// Same bounds as the laid-out icon; onInterceptTouchEvent tests downs against it.
			unlockIconRect = new Rect(mWidth / 2 - unlockIconWidth / 2,
					unlockIconTop, mWidth / 2 + unlockIconWidth / 2,
					unlockIconBottom);
		}

	}

	/**
	 * Computes every child size and the bottom row's vertical band from mWidth and mHeight. The
	 * pixels actually used are the stored fields, which the layout calls apply as explicit bounds.
	 */
	private void getViewMeasure() {
		// 1
		imgViewUnlockIcon.measure(mWidth / UNLOCK_BUTTON_SIZE_SEPARATE, mWidth
				/ UNLOCK_BUTTON_SIZE_SEPARATE);
		unlockIconWidth = mWidth / UNLOCK_BUTTON_SIZE_SEPARATE;
		unlockIconHeight = mWidth / UNLOCK_BUTTON_SIZE_SEPARATE;
		Log.d("unlockIconWidth====", String.valueOf(unlockIconWidth));
		Log.d("unlockIconHeight====", String.valueOf(unlockIconHeight));

		// 2
		imgViewUnlockButton.measure(mWidth / UNLOCK_BUTTON_SIZE_SEPARATE,
				mWidth / UNLOCK_BUTTON_SIZE_SEPARATE);
		unlockButtonWidth = mWidth / UNLOCK_BUTTON_SIZE_SEPARATE;
		unlockButtonHeight = mWidth / UNLOCK_BUTTON_SIZE_SEPARATE;
		Log.d("unlockButtonWidth====", String.valueOf(unlockButtonWidth));
		Log.d("unlockButtonHeight====", String.valueOf(unlockButtonHeight));
		// 3
		imgViewRight.measure(mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE, mWidth
				/ UNLOCK_TYPE_BUTTON_SIZE_SEPARATE);
		imgViewRightWidth = mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE;
		imgViewRightHeight = mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE;

		// 4
		imgViewLeft.measure(mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE, mWidth
				/ UNLOCK_TYPE_BUTTON_SIZE_SEPARATE);
		imgViewLeftWidth = mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE;
		imgViewLeftHeight = mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE;

		// 5
		mRightLightView.measure(mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE,
				mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE);
		// Integer division truncates first: 1080 / 12 = 90, times 12 is 1080, divided by 6 is 180.
		// With a width of 1000 it gives 83 * 12 / 6 = 166. The side glows use this value as their
		// full width.
		mLightViewHalfWidth = mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE
				* UNLOCK_TYPE_BUTTON_SIZE_SEPARATE / 6;
		mLightViewHalfHeight = mWidth / UNLOCK_TYPE_BUTTON_SIZE_SEPARATE
				* UNLOCK_TYPE_BUTTON_SIZE_SEPARATE / 6;

		// With a 1080 x 1920 view: 1920 - 216 - 60 = 1644 for the top, and 1860 for the bottom,
		// which the icon shares.
		unlockButtonTop = mHeight - unlockIconWidth - BOTTOM_PADDING;
		unlockButtonBottom = mHeight - BOTTOM_PADDING;

		unlockIconTop = mHeight - unlockIconWidth - BOTTOM_PADDING;
		unlockIconBottom = mHeight - BOTTOM_PADDING;

	}

	/**
	 * Puts each side glow as a square of side mLightViewHalfWidth centred on its target. With the
	 * 1080 x 1920 numbers, the right glow spans x 865 to 1045 around the target centre at 955.
	 */
	private void setActivatedViewLayout() {
		mUnLockLightView.layout(
				mScreenHalfWidth - mLightViewHalfWidth
						- UNLOCK_BUTTON_SIZE_SEPARATE,
				unlockButtonTop + unlockButtonHeight * 2 - mLightViewHalfHeight,
				mScreenHalfWidth + mLightViewHalfWidth
						- UNLOCK_BUTTON_SIZE_SEPARATE, unlockButtonBottom
						+ unlockButtonHeight + mLightViewHalfHeight);

		mRightLightView
				.layout(imgViewRight.getLeft() + imgViewRightWidth / 2
						- mLightViewHalfWidth / 2, imgViewRight.getTop()
						+ imgViewRightHeight / 2 - mLightViewHalfHeight / 2,
						imgViewRight.getLeft() + imgViewRightWidth / 2
								+ mLightViewHalfWidth / 2, imgViewRight
								.getTop() + imgViewRightHeight / 2
								+ mLightViewHalfHeight / 2);

		mLeftLightView.layout(imgViewLeft.getLeft() + imgViewLeftWidth / 2
				- mLightViewHalfWidth / 2, imgViewLeft.getTop()
				+ imgViewLeftHeight / 2 - mLightViewHalfHeight / 2,
				imgViewLeft.getLeft() + imgViewLeftWidth / 2
						+ mLightViewHalfWidth / 2, imgViewLeft.getTop()
						+ imgViewLeftHeight / 2 + mLightViewHalfHeight / 2);
	}

	/**
	 * Both side targets are centred vertically on the icon's centre line: 1920 - 60 - 108 = 1752,
	 * so each target spans y 1707 to 1797.
	 */
	private void setChildViewLayout() {
		// 1
		imgViewUnlockIcon.layout(mScreenHalfWidth - unlockIconWidth / 2,
				unlockIconTop, mScreenHalfWidth + unlockIconWidth / 2,
				unlockIconBottom);

		// 2
		imgViewUnlockButton.layout(
				mScreenHalfWidth - unlockButtonWidth / 2,
				unlockButtonTop,
				mScreenHalfWidth + unlockButtonWidth / 2, unlockButtonBottom);

		// 3
		imgViewRight.layout(mWidth - LEFT_RIGHT_PADDING - imgViewRightWidth,
				mHeight - BOTTOM_PADDING - unlockIconHeight / 2
						- imgViewRightHeight / 2, mWidth - LEFT_RIGHT_PADDING,
				mHeight - BOTTOM_PADDING - unlockIconHeight / 2
						+ imgViewRightHeight / 2);

		// 4
		imgViewLeft.layout(LEFT_RIGHT_PADDING, mHeight - BOTTOM_PADDING
				- unlockIconHeight / 2 - imgViewRightHeight / 2,
				imgViewLeftWidth + LEFT_RIGHT_PADDING, mHeight - BOTTOM_PADDING
						- unlockIconHeight / 2 + imgViewRightHeight / 2);

		// Each label sits MAR pixels below its target and is mLightViewHalfHeight tall. tvAdProfit
		// is widened by 20 px on each side of the left target.
		tvHourCash.layout(mWidth - LEFT_RIGHT_PADDING - imgViewRightWidth,
				mHeight - BOTTOM_PADDING - unlockIconHeight / 2
						+ imgViewRightHeight / 2 + MAR, mWidth
						- LEFT_RIGHT_PADDING, mHeight - BOTTOM_PADDING
						- unlockIconHeight / 2 + imgViewRightHeight / 2 + MAR
						+ mLightViewHalfHeight);

		tvAdProfit.layout(LEFT_RIGHT_PADDING - 20, mHeight - BOTTOM_PADDING
				- unlockIconHeight / 2 + imgViewRightHeight / 2 + MAR,
				imgViewLeftWidth + LEFT_RIGHT_PADDING + 20, mHeight
						- BOTTOM_PADDING - unlockIconHeight / 2
						+ imgViewRightHeight / 2 + MAR + mLightViewHalfHeight);

	}

	/**
	 * These rectangles repeat the bounds given to imgViewRight and imgViewLeft in
	 * setChildViewLayout, so both places must change together or the hit areas drift from the
	 * images.
	 */
	private void getChildViewRect() {
		rightRect = new Rect(mWidth - LEFT_RIGHT_PADDING - imgViewRightWidth,
				mHeight - BOTTOM_PADDING - unlockIconHeight / 2
						- imgViewRightHeight / 2, mWidth - LEFT_RIGHT_PADDING,
				mHeight - BOTTOM_PADDING - unlockIconHeight / 2
						+ imgViewRightHeight / 2);

		leftRect = new Rect(LEFT_RIGHT_PADDING, mHeight - BOTTOM_PADDING
				- unlockIconHeight / 2 - imgViewRightHeight / 2,
				imgViewLeftWidth + LEFT_RIGHT_PADDING, mHeight - BOTTOM_PADDING
						- unlockIconHeight / 2 + imgViewRightHeight / 2);
	}

	private void setLightDrawable(ImageView img) {
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource(R.drawable.light);
	}

	/** Adds the image view as a wrap-content child. */
	private void setViewsLayout(ImageView image) {
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		addView(image);
	}

	/**
	 * Starts tracking when the touch goes down on the unlock icon.
	 * 
	 * @param ev
	 * @return true if the touch is taken over by this view
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = true;
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The icon is hidden so only the button image follows the finger.
			if (unlockIconRect.contains((int) x, (int) y)) {
				mTracking = true;
				onAnimationEnd();
				imgViewUnlockIcon.setVisibility(View.INVISIBLE);
				break;
			}
			// touch outside the unlock icon is not intercepted
		default:
			if (DBG) {
				Log.d(TAG, "onInterceptTouchEvent()");
			}
			result = false;
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isFinish = false;
		if (mTracking) {
			final int action = event.getAction();
			final float x = event.getX();
			// y is pinned to the button's vertical centre, so only the finger's x matters. With
			// the example numbers, 1644 + 108 = 1752, the same line the side targets are centred
			// on.
			final float y = unlockButtonTop + unlockButtonHeight / 2;

			switch (action) {
			case MotionEvent.ACTION_MOVE:
				setTargetViewVisible(x, y);
				handleMoveView(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				mTracking = false;
				// Release is judged at the last clamped position from handleMoveView, not at the
				// up event's coordinates. If no move arrived, it uses 0,0, which lies in no target.
				doTriggerEvent(mx, my);
				mx = 0;
				my = 0;
				resetMoveView();
				break;
			}
			default:
				break;
			}
		}
		if (DBG) {
			Log.d(TAG, "onTouchEvent()");
		}
		// True while a drag is active. After release mTracking is already false, so the result
		// comes from the superclass.
		return mTracking || super.onTouchEvent(event) ? true : isFinish;
	}

	/**
	 * Squared distance; callers take the square root.
	 */
	private float dist2(float dx, float dy) {
		return dx * dx + dy * dy;
	}

	/** Moves the unlock button, keeping it inside the circle. */
	@SuppressLint("NewApi")
	private void handleMoveView(float x, float y) {
		// Radius is the distance from the screen centre to the right target's centre: 1000 - 45 -
		// 540 = 415.
		int mHalfCenterViewWidth = unlockButtonWidth >> 1;
		/** 取数据 */
		int Radius = imgViewRight.getRight() - imgViewRightWidth / 2
				- mScreenHalfWidth;

		/** 判断是否超过了canvas所规定的区域 根据勾股定理 计算距离 */
		if (Math.sqrt(dist2(x - mScreenHalfWidth, y
				- (imgViewUnlockButton.getTop() + unlockButtonWidth / 2))) > Radius) {
			/** 如果不在圆盘限制的区域内，将控件固定在圆形边线上 */
			x = (float) ((Radius / Math.sqrt(dist2(x - mScreenHalfWidth, y
					- (imgViewUnlockButton.getTop() + mHalfCenterViewWidth))))
					* (x - mScreenHalfWidth) + mScreenHalfWidth);
			y = (float) ((Radius
					/ Math.sqrt(dist2(
							x - mScreenHalfWidth,
							y
									- (imgViewUnlockButton.getTop() + mHalfCenterViewWidth))) * (y
					- (imgViewUnlockButton.getTop() + mHalfCenterViewWidth)) + imgViewUnlockButton
					.getTop() + mHalfCenterViewWidth));
		}

		// Without a left target the button cannot move left of centre.
		if (mCurrentMainType == 1 && x < mScreenHalfWidth) {
			x = mScreenHalfWidth;
		}

		mx = x;
		my = y;

		/** Center the button on the touch point */
		imgViewUnlockButton.setX((int) x - imgViewUnlockButton.getWidth() / 2);
		imgViewUnlockButton.setY((int) y - imgViewUnlockButton.getHeight() / 2);

		ShowLightView(x, y);

		invalidate();
	}

	/**
	 * rightRect is tested first. In the computed layout the two rectangles sit at opposite sides
	 * and do not overlap.
	 */
	private void doTriggerEvent(float x, float y) {

		// Right drop sends MSG_LAUNCH_RIGHT, left drop MSG_LAUNCH_LEFT. setMainHandler must have been
		// called before a drop lands on a target, because mainHandler starts as null.
		if (rightRect.contains((int) x, (int) y)) {
			onAnimationEnd();
			setTargetViewInvisible(imgViewRight);
			// Called before the handler message, so feedback comes before whatever the handler
			// launches.
			virbate();
			mainHandler.obtainMessage(LockViewActivity.MSG_LAUNCH_RIGHT).sendToTarget();
		} else if (leftRect.contains((int) x, (int) y)) {
			onAnimationEnd();
			setTargetViewInvisible(imgViewLeft);
			virbate();
			mainHandler.obtainMessage(LockViewActivity.MSG_LAUNCH_LEFT).sendToTarget();
		}
	}

	/**
	 * Covering a target shows its glow and hides the button. Leaving it hides every glow and
	 * brings the button back.
	 */
	private void ShowLightView(float x, float y) {

		if (rightRect.contains((int) x, (int) y)) {
			// ===Render activated right button light
			setLightVisible(mRightLightView);
		} else if (leftRect.contains((int) x, (int) y)) {
			// ===Render activated left button light
			setLightVisible(mLeftLightView);
		} else {
			// ===Hide all lights
			setLightInvisible();
		}

	}

	private void setLightVisible(ImageView img) {
		img.setVisibility(View.VISIBLE);
		imgViewUnlockButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Public so callers can clear all glows. It also restores the button, which setLightVisible
	 * hides.
	 */
	public void setLightInvisible() {
		View[] mActivatedViews = { mUnLockLightView, mRightLightView,
				mLeftLightView };
		for (View view : mActivatedViews) {
			view.setVisibility(View.INVISIBLE);
		}
		imgViewUnlockButton.setVisibility(View.VISIBLE);
	}

	private void setTargetViewInvisible(ImageView img) {
		img.setVisibility(View.INVISIBLE);
	}

	private void setTargetViewVisible(float x, float y) {
		if (Math.sqrt(dist2(x - mScreenHalfWidth, y
				- (imgViewUnlockButton.getTop() + unlockButtonWidth / 2))) > unlockIconHeight / 4) {
		}

	}

	@SuppressLint("NewApi")
	private void resetMoveView() {
		imgViewUnlockButton.setX(mWidth / 2 - unlockButtonWidth / 2);
		imgViewUnlockButton.setY(imgViewUnlockButton.getTop() + unlockButtonHeight /2
				- unlockButtonHeight / 2);
		onAnimationStart();

		invalidate();
	}

	/*** Main Area Handler */
	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	/*** Call virvate ***/
	private void virbate() {
		// A 200 ms pulse from the system vibrator, which needs the VIBRATE permission.
		Vibrator vib = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(200);
	}

	/** Click Event */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.setAction(SERVICECMD);

		v.getId();

		mContext.sendBroadcast(intent);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		imgViewUnlockIcon.setVisibility(View.VISIBLE);
	}

	private static final int MAR = 10;

	@SuppressWarnings("deprecation")
	public void showHourReward() {
		//获取是否领过的信息
		CYWXDataBase cyDB = new CYWXDataBase(WifiApplication.getInstance()
				.getApplicationContext());
		// If the database flag is set the label is hidden. Otherwise it shows "+value" only for a
		// positive value, so 5 gives "+5" and 0 or less hides it. The database is closed on every
		// path.
		if (cyDB.isHourRewardAdd()) {
			if (DBG)
				Log.d(TAG, "hide hour reward label");
			tvHourCash.setVisibility(View.INVISIBLE);
		} else {
			if (DBG)
				Log.d(TAG, "show hour reward label");
			tvHourCash.setVisibility(View.VISIBLE);
			tvHourCash.setGravity(Gravity.CENTER);
			int value = cyDB.getHourValue();
			Log.d("getHourValue", String.valueOf(value));
			if (value <= 0) {
				tvHourCash.setVisibility(View.INVISIBLE);
			} else {
				tvHourCash.setText("+" + String.valueOf(value));
				tvHourCash.setTextColor(Color.WHITE);

				tvAdProfit.setTextSize(13);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-2, -2);
				tvHourCash.setLayoutParams(lp);

				tvHourCash.setVisibility(View.VISIBLE);
			}
		}
		cyDB.close();
	}

	/**
	 * Stores the type and profit so setImageViewsImages can apply them again on the next changed
	 * layout. It can therefore be called before the first layout.
	 */
	public void showLeftType(int type, String userProfit) {
		setLightInvisible();
		mCurrentMainType = type;
		mUserProfit = userProfit;
		int id = 0;
		// Types 2, 5, 6, 7 and 8 share the web image, 3 uses download and 4 uses file. Any other
		// value leaves id as 0.
		switch (type) {
		case 2:
			id = R.drawable.lock_left_web;
			break;
		case 3:
			id = R.drawable.lock_left_download;
			break;
		case 4:
			id = R.drawable.lock_left_file;
			break;
		case 5:
			id = R.drawable.lock_left_web;
			break;
		case 6:
			id = R.drawable.lock_left_web;
			break;
		case 7:
			id = R.drawable.lock_left_web;
			break;
		case 8:
			id = R.drawable.lock_left_web;
			break;
		}
		// Only type 1 hides the left target. Any other type shows it, even when no image was
		// chosen.
		if (type == 1) {
			imgViewLeft.setVisibility(View.INVISIBLE);
			imgViewLeft.setImageResource(id);
			tvAdProfit.setVisibility(View.INVISIBLE);
		} else {
			imgViewLeft.setVisibility(View.VISIBLE);
			imgViewLeft.setImageResource(id);
			// The label appears only for a non-null profit other than the exact string "0": "12"
			// shows "+12".
			if (userProfit == null || userProfit.equals("0")) {
				tvAdProfit.setVisibility(View.INVISIBLE);
			} else {
				tvAdProfit.setVisibility(View.VISIBLE);
				tvAdProfit.setGravity(Gravity.CENTER);
				tvAdProfit.setText("+" + userProfit);
				tvAdProfit.setTextColor(Color.WHITE);

				tvAdProfit.setTextSize(13);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-2, -2);
				tvAdProfit.setLayoutParams(lp);

				tvAdProfit.setVisibility(View.VISIBLE);
			}
		}

	}

}
