/*
 * Displays the current user's invitation summary and lets them share the app, view their own code
 * or enter an inviter's code. onActivityCreated binds views from the host activity, attaches this
 * fragment as the click listener and posts the user id to the invite endpoint. A successful reply
 * travels through myHandler as message 10 into customizeViews, which fills the texts and records
 * the isInviterCode state that later gates the code-entry pop-up. A scan result arriving through
 * onActivityResult reopens that same entry pop-up with the scanned code prefilled.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.HomePanel;
import com.zennora.wifidemo.activity.MyCodeEditPopWindow;
import com.zennora.wifidemo.activity.MyCodePopWindow;
import com.zennora.wifidemo.activity.SharePopWindow;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

public class InviteFriendsFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = "InviteFriendsFragment";
    private LinearLayout invite_friends_xiangqing_area;
    private TextView invite_friends_leiji_shouyi_text;
    private TextView invite_friends_msg;
    private TextView invite_friends_yaoqingshu_text;
    private TextView invite_friends_yaoqingma_text;
    private Button invite_friends_invite_now;
    private RelativeLayout invite_friends_yaoqingma_area;
    private Button invite_friends_invite_my;
    private LinearLayout invite_friends_invite_my_area;
    private TextView invite_friends_pop_date_text;
    private String myCode = "";
    private Button popSureBtn;
    private Button popCancelBtn;
    private EditText popEditText;
    private PopupWindow mPopupWindow;
    /**
     * Refers to this fragment and is passed as two constructor arguments to MyCodeEditPopWindow,
     * since a plain this inside the anonymous handler classes would mean something else.
     */
    private InviteFriendsFragment context = InviteFriendsFragment.this;
    private String inviterCode;
    private String inviterUsersNum;
    private String regTime;
    private String inviteMsg = "";
    private String inviterProfit;
    /**
     * Starts at 0 before any reply arrives, so tapping the inviter button before loading finishes
     * already opens the entry pop-up.
     */
    private int isInviterCode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // connectViews must come first because setOnClickListener dereferences the fields it
        // fills; loadData runs last so the reply never finds unbound views.
        connectViews();
        setOnClickListener();
        loadData();
    }

    public void loadData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The request body carries only the user id; the server derives every displayed value from
        // it.
        map.put("userId", WifiApplication.getInstance().getUserId_2());

        // 获取服务端数据
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true; //是否显示dialog
        // onSuccess does not touch views itself; it wraps the JSON in a message with what 10 so
        // customizeViews runs on the thread whose looper myHandler was created on.
        baseNetworkAction.commonPostRequest(map, UrlUtil.inviteFriends, new BaseHandler(getActivity()) {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                Message message = new Message();
                message.what = 10;
                message.obj = jsonObject;
                myHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                // On failure only a toast appears; the fields keep their defaults, so inviterCode
                // stays null and isInviterCode stays 0.
                ToastUtil.showToast(getActivity(), "贡献明细数据获取失败");
            }
        });
    }

    /**
     * Every value is read from the nested data object; isInviterCode is unboxed from getInteger,
     * so a reply lacking that key throws a NullPointerException here.
     */
    private void customizeViews(JSONObject jsonObj) {
        inviterCode = jsonObj.getJSONObject("data").getString("inviterCode");
        invite_friends_yaoqingma_text.setText(inviterCode);
        inviterProfit = jsonObj.getJSONObject("data").getString("inviterProfit");
        invite_friends_leiji_shouyi_text.setText(inviterProfit);
        inviterUsersNum = jsonObj.getJSONObject("data").getString("inviterUsersNum");
        invite_friends_yaoqingshu_text.setText(inviterUsersNum);
        isInviterCode = jsonObj.getJSONObject("data").getInteger("isInviterCode");
        regTime = jsonObj.getJSONObject("data").getString("regTime");
        inviteMsg = jsonObj.getJSONObject("data").getString("inviteMsg");
        invite_friends_msg.setText(inviteMsg);

        // State 0 blanks the button but keeps it tappable for entry, 1 shows and stores the
        // inviter's mobile, 2 hides the whole area, and any other value leaves the layout
        // unchanged.
        switch (isInviterCode) {
            case 0://0 还没输入过邀请码
                invite_friends_invite_my.setText("");
                break;
            case 1://1 输入过邀请码
                myCode = jsonObj.getJSONObject("data").getString("inviterMobile");
                invite_friends_invite_my.setText("我的邀请人：" + jsonObj.getJSONObject("data").getString("inviterMobile"));
                break;
            case 2:
                invite_friends_invite_my_area.setVisibility(View.GONE);
                break;
        }
    }

    private void setOnClickListener() {
        invite_friends_xiangqing_area.setOnClickListener(this);
        invite_friends_invite_now.setOnClickListener(this);
        invite_friends_yaoqingma_area.setOnClickListener(this);
        invite_friends_invite_my.setOnClickListener(this);
    }

    private void connectViews() {
        // Lookups go through the activity's view tree, not getView(); this works because the
        // fragment's inflated layout is already attached when onActivityCreated runs.
        invite_friends_xiangqing_area = (LinearLayout) getActivity().findViewById(R.id.invite_friends_xiangqing_area);
        invite_friends_leiji_shouyi_text = (TextView) getActivity().findViewById(R.id.invite_friends_leiji_shouyi_text);
        invite_friends_yaoqingshu_text = (TextView) getActivity().findViewById(R.id.invite_friends_yaoqingshu_text);
        invite_friends_yaoqingma_text = (TextView) getActivity().findViewById(R.id.invite_friends_yaoqingma_text);
        invite_friends_invite_now = (Button) getActivity().findViewById(R.id.invite_friends_invite_now);
        invite_friends_yaoqingma_area = (RelativeLayout) getActivity().findViewById(R.id.invite_friends_yaoqingma_area);
        invite_friends_invite_my = (Button) getActivity().findViewById(R.id.invite_friends_invite_my);
        invite_friends_invite_my_area = (LinearLayout) getActivity().findViewById(R.id.invite_friends_invite_my_area);
        invite_friends_msg = (TextView) getActivity().findViewById(R.id.invite_friends_msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        return inflater.inflate(R.layout.activity_invite_friends, container, false);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four registered views, so each branch is chosen by the clicked
        // view's id.
        switch (v.getId()) {
            case R.id.invite_friends_xiangqing_area://贡献详情
                Intent intent = new Intent(this.getActivity(), HomePanel.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "shareEarning");
                bundle.putString("showBack", "true");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.invite_friends_yaoqingma_area://我的邀请码弹窗
                // Holds null until a load succeeds, so the pop-up may receive null if opened
                // early.
                String content = inviterCode;
                MyCodePopWindow myCodePopWindow = new MyCodePopWindow(getActivity(), content);
                myCodePopWindow.showPopupWindow(getView());
                break;
            case R.id.invite_friends_invite_now://立即邀请弹窗
                String content1 = "Wi-Fi走到哪连到哪，money赚个不停，就是这么简单，快来加入我们吧！let's go!!!";
                // The share link appends the user id to the host, so user id 42 gives host plus
                // "/about/share?userId=42".
                String imageUrl = UrlUtil.host + "/about/share?userId=" + WifiApplication.getInstance().getUserId_2();
                SharePopWindow sharePopWindow = new SharePopWindow(getActivity(), content1, imageUrl);
                sharePopWindow.showPopupWindow(getView());
                break;
            case R.id.invite_friends_invite_my://输入邀请码弹窗
                // Only state 0 (no code entered yet) opens the entry pop-up; in states 1 and 2 a
                // click does nothing.
                if (isInviterCode == 0) {
                    // An empty string means no code is prefilled; the scan path in
                    // onActivityResult passes the scanned code instead.
                    MyCodeEditPopWindow myCodeEditPopWindow = new MyCodeEditPopWindow(getActivity(), context, context, "");
                    myCodeEditPopWindow.showPopupWindow(getView());
                }
                break;
        }
    }

    /**
     * Created at field initialisation, so it binds to the looper of the thread that constructs the
     * fragment; only what 10 is acted on and other messages are ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    customizeViews(jsonObj);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode, not requestCode, so any activity finishing with 1002 is treated
        // as a scan result whose text sits in the "data" extra.
        switch (resultCode) {
            case 1002:
                String jsonStr = data.getExtras().getString("data");
                Log.d(TAG, "qr string:" + jsonStr);
                JSONObject jsonObject = null;
                try {
                    // Text that is not a JSON object is caught here, leaves jsonObject null and
                    // falls through to the invalid-code toast.
                    jsonObject = JSON.parseObject(jsonStr);
                } catch (RuntimeException e) {
                    Log.d(TAG, "qr string is not a json object");
                }
                // For example {"actionType":"myInviteCode","code":"ABC"} opens the entry pop-up
                // prefilled with ABC; a different or missing actionType shows the invalid toast,
                // while a missing code passes null.
                if (jsonObject != null && "myInviteCode".equals(jsonObject.getString("actionType"))) {
                    String code = jsonObject.getString("code");
                    MyCodeEditPopWindow myCodeEditPopWindow = new MyCodeEditPopWindow(getActivity(), context, context, code);
                    myCodeEditPopWindow.showPopupWindow(getView());
                } else {
                    ToastUtil.showToast(getActivity(), "二维码无效");
                }
                break;
        }
    }
}
