/*
 * Popup sheet where the user enters the code of the person who invited them. The text field is
 * prefilled with the code passed in. The scan button opens CaptureActivity from the fragment, and
 * the confirm button posts the code. The reply comes back through enterCodeHandler: success shows
 * a toast, reloads inviteFriendsFragment and closes the popup, while a failure maps the server
 * state to a message.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.fragment.InviteFriendsFragment;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

import zxing.scanning.CaptureActivity;

public class MyCodeEditPopWindow extends PopupWindow implements OnClickListener {

	private View conentView;
	private final FragmentActivity mActivity;
	/**
	 * The scanner is started from this fragment, so its onActivityResult receives request 1001;
	 * inviteFriendsFragment is a separate reference that gets reloaded after success.
	 */
	private InviteFriendsFragment context;

	private final LinearLayout mainLineLayout;

	private Button my_invite_edit_code_qr;
	private Button my_invite_edit_code_sure;
	private InviteFriendsFragment inviteFriendsFragment;

	@SuppressWarnings("deprecation")
	public MyCodeEditPopWindow(FragmentActivity context, InviteFriendsFragment fragment,
                               InviteFriendsFragment inviteFriendsFragment, String code) {

        this.inviteFriendsFragment = inviteFriendsFragment;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = context;

		this.context = fragment;

		conentView = inflater.inflate(R.layout.my_invite_edit_code_pop, null);

		// The popup spans the full screen width and the screen height minus 50 pixels.
		int h = context.getWindowManager().getDefaultDisplay().getHeight() - 50;
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(conentView);

		this.setWidth(w);
		this.setHeight(h);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		mainLineLayout = (LinearLayout) conentView.findViewById(R.id.my_invite_pop_base);
		// Tapping the outer layout closes the popup.
		mainLineLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		my_invite_edit_code_qr = (Button) conentView.findViewById(R.id.my_invite_edit_code_qr);
		my_invite_edit_code_qr.setOnClickListener(this);

		my_invite_edit_code_sure = (Button) conentView.findViewById(R.id.my_invite_edit_code_sure);
		my_invite_edit_code_sure.setOnClickListener(this);

		my_invite_edit_code_text = (EditText) conentView.findViewById(R.id.my_invite_edit_code_text);
		my_invite_edit_code_text.setText(code);
	}

	private EditText my_invite_edit_code_text;

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Calling it again while the popup is showing closes it instead.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_invite_edit_code_qr:
				Intent intent = new Intent(mActivity, CaptureActivity.class);
				// The popup closes once the scanner starts.
				context.startActivityForResult(intent, 1001);
				dismiss();
				break;
			case R.id.my_invite_edit_code_sure:
				String code = my_invite_edit_code_text.getText().toString();
				// Only null or empty text is rejected here; the server checks the format.
				if (StringUtil.isNullOrEmpty(code)) {
					ToastUtil.showToast(mActivity, "请填写正确的邀请码");
				} else {
					addInvitedPerson(code);
				}
				break;
		}
	}

	private Handler enterCodeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10:
					ToastUtil.showToast(mActivity, "邀请码填写成功！");
                    inviteFriendsFragment.loadData();
					dismiss();
					break;
				case 11:
					// obj holds the boxed state from onFail; a state not listed below shows no
					// message.
					int state = (int) msg.obj;
					switch (state) {
						case 11028:
							ToastUtil.showToast(mActivity, "用户不可被邀请");
							break;
						case 11027:
							//不能互相发展
							ToastUtil.showToast(mActivity, "不能互相邀请");
							break;
						case 11019:
							ToastUtil.showToast(mActivity, "邀请码填写错误");
							break;
						case 11020:
							ToastUtil.showToast(mActivity, "超过填写邀请码时间，不允许填写邀请码");
							break;
						case 11021:
							//已经填写过邀请码
							ToastUtil.showToast(mActivity, "已经填写过邀请码，不能再次填写！");
							break;
						case 10001:
							ToastUtil.showToast(mActivity, "参数错误");
							break;
					}
					break;
			}
		}
	};

	/**
	 * 填写邀请码
	 * 
	 * @param code
	 */
	private void addInvitedPerson(String code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", WifiApplication.getInstance().getUserId_2());
		map.put("inviterCode", code);
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		// Set before the request, so BaseNetworkAction shows its dialog for this call.
		baseNetworkAction.isShowDialog = true;
		baseNetworkAction.commonPostRequest(map, UrlUtil.enterCode, new BaseHandler(mActivity) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Message message = new Message();
				message.what = 10;
				message.obj = jsonObject;
				enterCodeHandler.sendMessage(message);
			}

			@Override
			public void onFail(int state) {
				Message message = new Message();
				message.what = 11;
				message.obj = state;
				enterCodeHandler.sendMessage(message);
			}
		});
	}
}
