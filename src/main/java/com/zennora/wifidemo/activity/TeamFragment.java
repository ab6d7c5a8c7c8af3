/*
 * Drives a team screen that shows one of two panels: a no-team panel offering scan, type-an-id and
 * create actions, or a has-team panel with the group's name, id, validity, member grid, nickname
 * and a location-sharing switch. On view creation both panels are hidden and loadTeamData asks the
 * server for the user's current team. The reply reaches myHandler, which fills the group fields
 * and shows the has-team panel, or shows the no-team panel on state 16002. Each request goes
 * through BaseNetworkAction with a BaseHandler that turns the outcome into a Message, what 10
 * carrying the JSONObject and what 11 carrying the Integer failure state, and sends it to one of
 * four Handlers that update the views. Launched activities report back through onActivityResult,
 * which reloads the team or joins one from a scanned card.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.TeamGroupListAdapter;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

import zxing.scanning.CaptureActivity;

/**
 * The host activity must be a HomePanel, because customizeHasTeamView and customzieNoTeam cast
 * getActivity() to it to toggle its title location button.
 */
public class TeamFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "TeamFragment";
    private Button inputIdBtn;
    private Button buildTeamBtn;
    private Button joinTeamBtn;
    private LinearLayout activity_team_build_no_team_view;
    private LinearLayout activity_team_build_has_team_view;
    private Button team_exit_button;
    private LinearLayout team_qr_area;
    /**
     * Host activity, stored in onViewCreated before loadTeamData runs; the BaseHandler, DialogUtil
     * and ToastUtil calls in the handlers use it.
     */
    private Context context;

    /**
     * Overwritten by myHandler's success branch from the response's data object and read by
     * customizeHasTeamView; groupId is also what exitGroup and shareGps send and what the QR
     * screen receives, and it stays null until a load succeeds.
     */
    private String groupId;
    private String groupName;
    private String deadLine;
    private String gpsStart;
    private String gpsEnd;
    private String endDate;
    private JSONArray groupUserList;

    private ImageView team_share_location_switch;
    /**
     * Replaced by currentUser.shareGps on each successful load; after that, only shareGpsHandler
     * flips it, and only once the server accepts a change.
     */
    boolean isShareUserLocation = true;//是否共享用户坐标

    /**
     * Rebuilt from scratch on every successful load rather than updated in place.
     */
    private TeamGroupListAdapter adapter;

    //已在拥有团队的控件
    private TextView team_has_team_yizai_text_view;
    private TextView team_has_team_tuan_id;
    private TextView team_has_team_tuan_youxiaoriqi;
    private TextView team_has_team_tuan_youxiaoqi;
    private GridView team_has_team_group_list;
    private TextView team_has_team_tuan_nickname_edit;
    private TextView team_has_team_tuan_nickname_text;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_team, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Views are looked up through the host activity's window hierarchy, not through the view
        // passed to this method.
        activity_team_build_no_team_view = (LinearLayout) getActivity().findViewById(R.id.activity_team_build_no_team_view);
        activity_team_build_has_team_view = (LinearLayout) getActivity().findViewById(R.id.activity_team_build_has_team_view);
        joinTeamBtn = (Button) getActivity().findViewById(R.id.team_no_team_join_btn);
        buildTeamBtn = (Button) getActivity().findViewById(R.id.team_no_team_build_btn);
        inputIdBtn = (Button) getActivity().findViewById(R.id.team_no_team_input_id_btn);
        team_exit_button = (Button) getActivity().findViewById(R.id.team_exit_button);
        team_qr_area = (LinearLayout) getActivity().findViewById(R.id.team_qr_area);

        team_has_team_yizai_text_view = (TextView)getActivity().findViewById(R.id.team_has_team_yizai_text_view);
        team_has_team_tuan_id = (TextView)getActivity().findViewById(R.id.team_has_team_tuan_id);
        team_has_team_tuan_youxiaoriqi = (TextView)getActivity().findViewById(R.id.team_has_team_youxiaoriqi);
        team_has_team_tuan_youxiaoqi = (TextView)getActivity().findViewById(R.id.team_has_team_tuan_youxiaoqi);
        team_has_team_group_list = (GridView) getActivity().findViewById(R.id.team_has_team_group_list);
        team_share_location_switch = (ImageView) getActivity().findViewById(R.id.team_share_location_switch);

        team_has_team_tuan_nickname_text = (TextView) getActivity().findViewById(R.id.team_has_team_tuan_nickname_text);
        team_has_team_tuan_nickname_edit = (TextView) getActivity().findViewById(R.id.team_has_team_tuan_nickname_edit);
        team_has_team_tuan_nickname_bg = (RelativeLayout) getActivity().findViewById(R.id.team_has_team_tuan_nickname_bg);

        // Both panels start hidden so neither shows before the server says whether the user has a
        // team; myHandler or customzieNoTeam reveals one later.
        activity_team_build_no_team_view.setVisibility(View.GONE);
        activity_team_build_has_team_view.setVisibility(View.GONE);
        // context must be set before loadTeamData, because its BaseHandler is built from this
        // field.
        context = getActivity();


        // Listeners go on before the request, so buttons already work while the reply is pending.
        addClickListener();
        loadTeamData();
    }

    private void addClickListener() {
        this.joinTeamBtn.setOnClickListener(this);
        this.buildTeamBtn.setOnClickListener(this);
        this.inputIdBtn.setOnClickListener(this);
        this.team_exit_button.setOnClickListener(this);
        this.team_qr_area.setOnClickListener(this);
        this.team_share_location_switch.setOnClickListener(this);
        this.team_has_team_tuan_nickname_bg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_share_location_switch:{
                // Requests the opposite of the current flag; the flag and icon change only in
                // shareGpsHandler after the server confirms, so a failed request leaves the switch
                // as it was.
                shareGps(!isShareUserLocation);
                break;
            }
            case R.id.team_has_team_tuan_nickname_bg:{
                showEditNickNamePop();
                break;
            }
            case R.id.team_qr_area: {
                //跳转到二维码展示页面
                {
                    //创建intent对象
                    Intent intent = new Intent(getActivity(), TeamQRCodeActivity.class);
                    //创建一个Bundle对象
                    Bundle bundle = new Bundle();
                    //装入数据
                    bundle.putString("groupName", groupName );
                    bundle.putString("groupId", groupId );
                    //把bundle对象assign给intent
                    intent.putExtras(bundle);

                    // Hands the loaded group name and id to TeamQRCodeActivity under the keys
                    // groupName and groupId.
                    startActivity(intent);
                }
                break;
            }
            case R.id.team_exit_button:{
                CustomDialog.Builder outdialog;
                outdialog = new CustomDialog.Builder(getActivity());
                // isAdmin picks both the title and the confirm label, so an admin is warned that
                // leaving also dissolves the group. The negative button runs exitGroup; the
                // positive one has a null listener and only closes the dialog.
                outdialog.setTitle(isAdmin ?"您是创建人，是否继续退出并解散该团？":"您确定退出该团？");
                outdialog.setNegativeButton(isAdmin ?"解散并退出团":"退出团", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGroup();//退出团
                    }
                });
                outdialog.setPositiveButton("取消", null);
                outdialog.create().show();
                break;
            }
            case R.id.team_no_team_join_btn: {
                //创建扫一扫的intent对象
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // The scanner and the typed-id screen both use request code 1001, but
                // onActivityResult switches on resultCode. A scanned card is therefore handled
                // only when the launched activity returns result code 1002 with a data extra.
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.team_no_team_input_id_btn: {
                //创建intent对象
                Intent intent = new Intent(getActivity(), TeamInputActivity.class);
                //创建一个Bundle对象
                Bundle bundle = new Bundle();
                //把bundle对象assign给intent
                intent.putExtras(bundle);
                // The bundle is empty, so TeamInputActivity receives no extras from here.
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.team_no_team_build_btn: {
//                用户如果点击【创建团】按钮则跳转到【创建团队】页
                Intent intent = new Intent();
                intent.setClass(getActivity(), TeamBuildActivity.class);
                // This request code is never compared; a refresh after creating a team depends on
                // the activity returning result code 1003 or 1004.
                startActivityForResult(intent, 1002);
                break;
            }
        }
    }

    /**
     * Popup widgets, rebound each time showEditNickNamePop builds a new popup.
     */
    private RelativeLayout team_edit_nickname_bg;
    private PopupWindow editNickNamePopupWindow;//修改昵称弹框
    private EditText team_edit_nickname_edit;
    private Button team_edit_nickname_sure;     //保存并退出
    private Button team_edit_nickname_close;
    /**
     * Builds a fresh nickname editor on each call, first dismissing and dropping any earlier one
     * so at most one is open. The popup is as large as the default display and anchored at the
     * bottom of the fragment's root view. Tapping the backdrop or the close button dismisses it,
     * while the save button calls updateUserNickName only when the text differs from nickName.
     */
    private void showEditNickNamePop() {
        if (editNickNamePopupWindow != null) {
            editNickNamePopupWindow.dismiss();
            editNickNamePopupWindow = null;
        }
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        View popView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.team_edit_nickname_pop, null);
        team_edit_nickname_close = (Button) popView.findViewById(R.id.team_edit_nickname_close);
        team_edit_nickname_edit = (EditText) popView.findViewById(R.id.team_edit_nickname_edit);

        //昵称放进输入框
        if (nickName != null){
            team_edit_nickname_edit.setText(nickName);
        }

        team_edit_nickname_sure = (Button) popView.findViewById(R.id.team_edit_nickname_sure);
        team_edit_nickname_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text equal to the current nickName is refused with a toast; while nickName is
                // still null, any text, even an empty one, differs and is sent.
                if (!team_edit_nickname_edit.getText().toString().equals(nickName)) {
                    updateUserNickName(team_edit_nickname_edit.getText().toString());
                }else {
                    ToastUtil.showToast(getActivity(),"请输入新的昵称");
                }

            }
        });
        team_edit_nickname_bg = (RelativeLayout) popView.findViewById(R.id.team_edit_nickname_bg);
        team_edit_nickname_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNickNamePopupWindow.dismiss();
            }
        });
        team_edit_nickname_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNickNamePopupWindow.dismiss();
            }
        });
        editNickNamePopupWindow = new PopupWindow(popView, width, height);
        editNickNamePopupWindow.setFocusable(true);
        // A background drawable combined with setOutsideTouchable lets touches outside the popup
        // dismiss it.
        editNickNamePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        editNickNamePopupWindow.setOutsideTouchable(true);
        // getView() is the fragment's root view, which showAtLocation uses to reach the window.
        editNickNamePopupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        editNickNamePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    private String nickName;
    private RelativeLayout team_has_team_tuan_nickname_bg;
    /**
     * Posts the new name for the current user through commonPostRequestWithUserInfo. On success
     * the callback updates nickName, the label and the popup directly, without going through a
     * Handler.
     */
    private void updateUserNickName(final String newNickName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("nickName", newNickName);
        map.put("userId", WifiApplication.getInstance().getUserId_2());

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequestWithUserInfo(map, UrlUtil.teamEditNickName, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtil.showToast(TeamFragment.this.getActivity(), "昵称修改成功");
                TeamFragment.this.nickName = newNickName;
                TeamFragment.this.team_has_team_tuan_nickname_text.setText(TeamFragment.this.nickName);
                TeamFragment.this.editNickNamePopupWindow.dismiss();
            }

            @Override
            public void onFail(int state ) {
                // Failures reuse exitHandler's what-11 branch, whose inner switch has only a
                // default case, so any state shows the generic error toast and the popup stays
                // open.
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                exitHandler.sendMessage(message);
            }
        });

    }

    /**
     * Leaves the loaded group. The outcome goes to exitHandler, which on success switches to the
     * no-team panel without reloading from the server.
     */
    private void exitGroup() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("userId", WifiApplication.getInstance().getUserId_2());

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.exitTeam, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                exitHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state ) {
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                exitHandler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the user id with the last known location from WifiApplication. Called on view
     * creation, after a successful join, and on result codes 1003 and 1004; each successful reply
     * replaces every group field and the member grid.
     */
    private void loadTeamData() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
            map.put("lat", WifiApplication.getmCurrLocal_Lat());
            map.put("lon", WifiApplication.getmCurrLocal_Lng());

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.centerTeam, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                myHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state ) {
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                myHandler.sendMessage(message);
            }
        });
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the view
     * updates in handleMessage run there. The getActivity() check drops replies that arrive after
     * the fragment has left its activity, before any view is touched.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }

            // Each handler calls this first, so it runs on both the success and the failure
            // branch.
            DialogUtil.removeDialog(context);

            switch (msg.what) {
                case 10:

                    // Every field below is read from the same data object of the reply.
                    JSONObject jsonObj = (JSONObject) msg.obj;

                    groupId = jsonObj.getJSONObject("data").getString("groupId");
                    groupName = jsonObj.getJSONObject("data").getString("groupName");
                    deadLine = jsonObj.getJSONObject("data").getString("deadLine");
                    gpsStart = jsonObj.getJSONObject("data").getString("gpsStart");
                    gpsEnd = jsonObj.getJSONObject("data").getString("gpsEnd");
                    endDate = jsonObj.getJSONObject("data").getString("endDate");
                    groupUserList = jsonObj.getJSONObject("data").getJSONArray("groupUserList");

                    isShareUserLocation = jsonObj.getJSONObject("data").getJSONObject("currentUser").getBoolean("shareGps");
                    // Feeds isAdmin, which the exit dialog reads to choose its wording.
                    isAdmin = jsonObj.getJSONObject("data").getJSONObject("currentUser").getBoolean("admin");
                    customizeHasTeamView();

                    break;

                case 11:
                    Integer state_11 = (Integer) msg.obj;
                    switch (state_11){
                        // 16002 is the only failure state treated as no team, and it reveals the
                        // no-team panel; any other state leaves both panels hidden and shows a
                        // toast. Unlike customzieNoTeam, this path leaves the host's location
                        // button unchanged.
                        case 16002:
                            activity_team_build_no_team_view.setVisibility(View.VISIBLE);
                            break;
                        default:
                            ToastUtil.showToast(context, "异常错误");
                            break;

                    }

                    break;
            }
        }
    };

    /**
     * Serves both exitGroup and the failure path of updateUserNickName. Success shows the no-team
     * panel locally, and the group fields keep their old values until the next load.
     */
    private Handler exitHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            DialogUtil.removeDialog(context);

            switch (msg.what) {
                case 10:

                    ToastUtil.showToast(context, "退团成功");
                    customzieNoTeam();

                    break;

                case 11:
                    Integer state_11 = (Integer) msg.obj;
                    switch (state_11){


                        default:
                            ToastUtil.showToast(context, "异常错误");
                            break;

                    }


                    break;
            }
        }
    };

    /**
     * Success ignores the reply body and reloads through loadTeamData, whose reply then reaches
     * myHandler and shows the joined team. State 16001 means the user is already in a group.
     */
    private Handler joinHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            DialogUtil.removeDialog(context);

            switch (msg.what) {
                case 10:

                    loadTeamData();

                    break;

                case 11:
                    Integer state_11 = (Integer) msg.obj;
                    switch (state_11){
                        case 16001:
                            ToastUtil.showToast(context, "已经加入组团，不能再加入团！");
                            break;
                        default:
                            ToastUtil.showToast(context, "异常错误");
                            break;

                    }


                    break;
            }
        }
    };

    /**
     * Swaps the panels and fills the labels from the fields myHandler has just set. For example,
     * groupId 123, deadLine 7, gpsStart 08:00 and gpsEnd 18:00 give "团号：123   输入团号入团",
     * "团有效期：7天（…到期）" with endDate inside the brackets, and "团有效时段：08:00-18:00".
     */
    private void customizeHasTeamView() {
        activity_team_build_has_team_view.setVisibility(View.VISIBLE);
        activity_team_build_no_team_view.setVisibility(View.GONE);
        team_has_team_yizai_text_view.setText(groupName);
        team_has_team_tuan_id.setText("团号：" + groupId + "   输入团号入团");
        team_has_team_tuan_youxiaoriqi.setText("团有效期：" + deadLine + "天"

                + "（" + endDate + "到期）"

        );

        team_has_team_tuan_youxiaoqi.setText("团有效时段：" + gpsStart  + "-" + gpsEnd

        );

        // The nickname comes from the first member, and only when the list has at least two
        // entries; with a single member, nickName keeps its previous value, which is null on the
        // first load.
        if (groupUserList != null && groupUserList.size() > 1 ){
            nickName = groupUserList.getJSONObject(0).getString("nickName");
            team_has_team_tuan_nickname_text.setText(nickName);
        }


        // Every member, the first included, is copied into a plain list for the grid adapter.
        ArrayList<JSONObject> groupList = new ArrayList<>();
        for (int i = 0; i < groupUserList.size(); i++) {
            JSONObject groupUser = groupUserList.getJSONObject(i);
            groupList.add(groupUser);
        }

        adapter = new TeamGroupListAdapter(getActivity(), groupList ,false );
        adapter.setWindowManager(getActivity().getWindowManager());

        team_has_team_group_list.setAdapter(adapter);


        // Shows the host's title location button whenever a team is shown; customzieNoTeam hides
        // it again.
        HomePanel homePanel = (HomePanel) getActivity();
        homePanel.home_panel_title_location_button.setVisibility(View.VISIBLE);

        // The icon follows the shareGps value just read from the server: kai when sharing, guan
        // when not.
        if (isShareUserLocation){
            team_share_location_switch.setImageResource(R.drawable.kai);
        }else{
            team_share_location_switch.setImageResource(R.drawable.guan);
        }

    }

    /**
     * Reverse of customizeHasTeamView for panel and location-button visibility; the group fields
     * are not cleared.
     */
    private void customzieNoTeam() {
        activity_team_build_no_team_view.setVisibility(View.VISIBLE);
        activity_team_build_has_team_view.setVisibility(View.GONE);
        HomePanel homePanel = (HomePanel) getActivity();
        homePanel.home_panel_title_location_button.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, so the request codes given to startActivityForResult are
        // never checked, and any result outside 1002, 1003 and 1004 is ignored.
        switch (resultCode){
            case 1002:{
                //解析二维码,调用加入团接口
                String jsonStr = data.getExtras().getString("data");
                Log.d(TAG, "qr string:" + jsonStr);
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(jsonStr);
                } catch (JSONException e) {
                    Log.d(TAG, "qr string is not a team card");
                }

                // The card must carry actionType "addTeam" and an integer teamId; any other
                // content, including non-JSON text or a missing actionType, is rejected with a
                // toast.
                if (jsonObject != null && "addTeam".equals(jsonObject.getString("actionType"))){
                    //入团
                    int groupId = jsonObject.getInteger("teamId");
                    //加入团接口
                    addIntoTeam(groupId);
                }else{
                    ToastUtil.showToast(getActivity(), "团名片无效");
                }

                break;
            }
            case 1003:{
                //创建了团 刷新我的团界面
                loadTeamData();
                break;
            }
            case 1004:{
                //解散团 刷新我的团界面
                loadTeamData();
                break;
            }
        }
    }

    /**
     * Posts the card's integer id as groupId together with the user id; the outcome goes to
     * joinHandler.
     */
    private void addIntoTeam(int groupId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("groupId", groupId);

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.joinTeam, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                joinHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state  ) {
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                joinHandler.sendMessage(message);
            }
        });
    }

    /**
     * 共享经纬度
     * @param aShare
     */
    private void shareGps(boolean aShare) {
        // aShare becomes "1" or "0" under the key switch; with the flag currently true, a click
        // sends "0".
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("groupId", groupId);
        //switch  0: 关闭 1：共享
        map.put("switch", aShare ? "1" : "0" );
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.shareGps, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                shareGpsHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state  ) {
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                shareGpsHandler.sendMessage(message);
            }
        });
    }

    /**
     * Boxed and starting false, so the user is treated as a plain member until a load reports
     * admin.
     */
    private Boolean isAdmin = false;
    /**
     * Success toggles the flag instead of storing the requested value; this matches because
     * onClick always requests the opposite of the current flag. For example, flag true sends "0",
     * and success sets the flag to false and shows guan.
     */
    private Handler shareGpsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);


            DialogUtil.removeDialog(context);

            switch (msg.what){
                case 10:{
                    isShareUserLocation = !isShareUserLocation;
                    if (isShareUserLocation){
                        team_share_location_switch.setImageResource(R.drawable.kai);
                    }else{
                        team_share_location_switch.setImageResource(R.drawable.guan);
                    }

                    break;
                }

                case 11: {
                    Integer state_11 = (Integer) msg.obj;
                    // 10001 and 16004 get their own toasts; on any failure the flag and icon stay
                    // unchanged.
                    switch (state_11) {
                        case 10001:
                            ToastUtil.showToast(context, "参数错误！");
                            break;

                        case 16004:
                            ToastUtil.showToast(context, "该用户不是该团队人员！");
                            break;
                        default:
                            ToastUtil.showToast(context, "异常错误");
                            break;
                    }
                }
            }
        }
    };


}
