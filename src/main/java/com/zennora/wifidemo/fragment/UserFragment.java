/*
 * Shows the signed-in user's nickname, phone and balance, and opens the profile, wallet, order,
 * attention, password and settings screens. The view is inflated and wired once, then reused on
 * later onCreateView calls. Each onResume posts the user id to the user-info endpoint, and a
 * successful answer fills the three text views and stores the balance string. The wallet click
 * splits that stored balance into whole and fractional parts, so before the first successful load
 * the wallet receives the default "0.00".
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.BaseDocActivity;
import com.zennora.wifidemo.activity.MyAttentionActivity;
import com.zennora.wifidemo.activity.MyOrderActivity;
import com.zennora.wifidemo.activity.MyWalletActivity;
import com.zennora.wifidemo.activity.SettingActivity;
import com.zennora.wifidemo.activity.UpdatePwdActivity;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

/**
 * 我的：用户头部信息（昵称、手机号、余额）及基本资料、钱包、订单、关注、修改密码、设置入口
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed to BaseNetworkAction as its TAG for the user-info request.
     */
    private static final String TAG = "UserFragment";

    private View rootView;
    private TextView tv_NickName;
    private TextView tv_Mobile;
    private TextView tv_Balance;

    /**
     * Written only by a successful user-info response and read by the wallet click. It never
     * becomes null, because a missing balance is replaced by "0.00".
     */
    private String balance = "0.00";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the view and binds the listeners only on the first call; the same view and text
        // views are kept for as long as this fragment instance lives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
            tv_NickName = (TextView) rootView.findViewById(R.id.user_center_nickname);
            tv_Mobile = (TextView) rootView.findViewById(R.id.user_center_mobile);
            tv_Balance = (TextView) rootView.findViewById(R.id.user_center_balance);
            rootView.findViewById(R.id.user_center_basic_info).setOnClickListener(this);
            rootView.findViewById(R.id.user_center_wallet).setOnClickListener(this);
            rootView.findViewById(R.id.user_center_order).setOnClickListener(this);
            rootView.findViewById(R.id.user_center_attention).setOnClickListener(this);
            rootView.findViewById(R.id.user_center_change_pwd).setOnClickListener(this);
            rootView.findViewById(R.id.user_center_setting).setOnClickListener(this);
        }
        // A reused view can still be attached to the container from an earlier call, and Android
        // refuses to add a view that already has a parent, so it is detached here first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /** 每次回到本页都重新加载，其他页面的修改回来即可看到 */
    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_basic_info:
                startActivity(new Intent(getActivity(), BaseDocActivity.class));
                break;
            case R.id.user_center_wallet:
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                // Splits at the first dot. For example, "123.45" gives "123" and "45", "100" with
                // no dot gives "100" and "00", and "0.5" gives "0" and "5", since the decimal part
                // is not padded.
                int point = balance.indexOf('.');
                intent.putExtra("moneyInteger", point < 0 ? balance : balance.substring(0, point));
                intent.putExtra("moneyDecimal", point < 0 ? "00" : balance.substring(point + 1));
                startActivity(intent);
                break;
            case R.id.user_center_order:
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.user_center_attention:
                startActivity(new Intent(getActivity(), MyAttentionActivity.class));
                break;
            case R.id.user_center_change_pwd:
                startActivity(new Intent(getActivity(), UpdatePwdActivity.class));
                break;
            case R.id.user_center_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    private void loadUserInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        BaseNetworkAction bns = new BaseNetworkAction();
        bns.TAG = TAG;
        bns.isShowDialog = false;
        bns.commonPostRequest(params, UrlUtil.userInfo, new BaseHandler(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // The reply can arrive after the fragment has left its activity; returning here
                // keeps the code from touching getActivity() or the views at that point.
                if (!isAdded()) {
                    return;
                }
                // Any non-zero state shows the server's message and leaves the texts and balance
                // from the previous load in place.
                if (jsonResult.getIntValue("state") != 0) {
                    ToastUtil.showToast(getActivity(), jsonResult.getString("message"));
                    return;
                }
                JSONObject user = jsonResult.getJSONObject("userAccount");
                balance = user.getString("balance") == null ? "0.00" : user.getString("balance");
                tv_NickName.setText(user.getString("nickName"));
                tv_Mobile.setText(user.getString("mobile"));
                tv_Balance.setText("余额：" + balance);
            }

            @Override
            public void onFail(int state) {
                if (isAdded()) {
                    ToastUtil.showToast(getActivity(), "获取用户信息失败");
                }
            }
        });
    }
}
