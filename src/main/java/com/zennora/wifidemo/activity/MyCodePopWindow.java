/*
 * Popup that shows the user's invite code as a QR image. The bitmap is built once in the
 * constructor from a map holding the action type "myInviteCode" and the code. Tapping the
 * background closes the popup, and showPopupWindow toggles it open or closed.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.zxing.WriterException;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;

import java.util.HashMap;
import java.util.Map;

public class MyCodePopWindow extends PopupWindow {
	private String mContent;
	private View conentView;
	private final FragmentActivity mContext;

	private final LinearLayout mainLineLayout;

	private ImageView my_invite_code_qr;

	@SuppressWarnings("deprecation")
	public MyCodePopWindow(FragmentActivity context, String content) {

		// Java assertions are usually disabled on Android, so this check normally does not run.
		assert content != null;
		mContent = content;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		conentView = inflater.inflate(R.layout.my_invite_code_pop, null);

		int h = context.getWindowManager().getDefaultDisplay().getHeight() - 50;
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(conentView);

		this.setWidth(w);
		this.setHeight(h);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// The popup is given a background so that outside touches can dismiss it on platform
		// versions that require one.
		this.setBackgroundDrawable(new BitmapDrawable()); 
		this.update();

		mainLineLayout = (LinearLayout) conentView.findViewById(R.id.my_invite_pop_base);
		mainLineLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		my_invite_code_qr = (ImageView) conentView.findViewById(R.id.my_invite_code_qr);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("actionType", "myInviteCode");
		map.put("code", content);

		try {
			// If CYWXTools.qr_code throws WriterException, the error is printed and the image view
			// stays empty.
			Bitmap bm = CYWXTools.qr_code(map);
			my_invite_code_qr.setImageBitmap(bm);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Acts as a toggle: it shows the popup at the bottom of parent, or closes it if it is
		// already showing.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		} else {
			this.dismiss();
		}
	}

}
