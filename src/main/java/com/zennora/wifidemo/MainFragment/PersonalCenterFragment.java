/*
 * Builds the personal centre screen: a column of rows that each open another activity, a logout
 * button, and a content area filled from the user's account. The view is inflated and wired once
 * and kept in rootView. onResume calls initData each time the fragment comes back, and initData
 * posts the user id to UrlUtil.userInfo. A decoded reply with state 0 stores the account in
 * userJson and its mobile in phoneNum and makes the content visible, and the basic-info and
 * bind-phone rows later pass those values on. Logout asks for confirmation, clears the login flag,
 * stops LockService and replaces the host activity with the login screen.
 */
package com.zennora.wifidemo.MainFragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.AboutActivity;
import com.zennora.wifidemo.activity.BaseDocActivity;
import com.zennora.wifidemo.activity.BindInfoActivity;
import com.zennora.wifidemo.activity.CheckVersionActivity;
import com.zennora.wifidemo.activity.InvestmentActivity;
import com.zennora.wifidemo.activity.LoginActivity;
import com.zennora.wifidemo.activity.OrderAddressActivity;
import com.zennora.wifidemo.activity.SettingActivity;
import com.zennora.wifidemo.model.AboutInfo;
import com.zennora.wifidemo.service.LockService;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalCenterFragment extends Fragment {
    private LinearLayout linearLayout_basicInfo,  //基本资料
            linearLayout_receiveAddress, //收货地址
            linearLayout_bindPhone,//绑定手机
            linearLayout_setting,//设置
            linearLayout_checkUpdate,//检查更新
            linearLayout_about,//关于
            linearLayout_investment,//招商
            linearLayout_content;//内容布局

    private Button button_logout;

    /**
     * Cached view: later onCreateView calls skip inflation and listener wiring, and only detach it
     * from any old parent before returning it.
     */
    private View rootView;

    /**
     * Account object from the last reply with state 0; it is null until such a reply arrives, and
     * the basic-info row sends its text to BaseDocActivity.
     */
    private JSONObject userJson; //用户信息

    /**
     * Mobile number taken from userAccount; it stays empty until a state 0 reply arrives, and it
     * is the value BindInfoActivity receives.
     */
    private String phoneNum = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
            initViews();
            //基本资料
            linearLayout_basicInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BaseDocActivity.class);
                    intent.putExtra("json", userJson.toString());
                    startActivity(intent);
                }
            });
            //收货地址
            linearLayout_receiveAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OrderAddressActivity.class);
                    // Opened with startActivity rather than startActivityForResult, so no result
                    // comes back to this fragment.
                    intent.putExtra("chooseForResult", false);
                    startActivity(intent);
                }
            });
            //绑定手机
            linearLayout_bindPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BindInfoActivity.class);
                    intent.putExtra("phoneNum", phoneNum);
                    startActivity(intent);
                }
            });
            //设置
            linearLayout_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
            });
            //检查更新
            linearLayout_checkUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CheckVersionActivity.class);
                    // The title and tag travel together in one serializable AboutInfo under the
                    // bundle key ac, not as separate extras.
                    AboutInfo checkVersion = new AboutInfo();
                    checkVersion.setAcTitle("检查更新");
                    checkVersion.setTag("checkUpdate");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ac", checkVersion);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            //关于
            linearLayout_about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);
                }
            });
            //招商
            linearLayout_investment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), InvestmentActivity.class);
                    intent.putExtra("title", "广告招商");
                    startActivity(intent);
                }
            });
            //退出登录
            button_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login flag is a string compared with "true"; for any other value the
                    // button does nothing and no dialog appears.
                    if (WifiApplication.getInstance().getIsLogin().equals("true")) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                        builder.setTitle("确定要退出登录吗？");
                        // The logout action sits on the negative button labelled 确定; the positive
                        // 取消 button has a null listener, so choosing it runs nothing from this
                        // class.
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is cleared first, then the lock service is stopped
                                // through the application context, then LoginActivity is started
                                // and the host activity is finished, so Back cannot return to this
                                // screen.
                                WifiApplication.getInstance().setIsLogin("false");
                                getActivity().stopService(new Intent(getActivity().getApplicationContext(), LockService.class));//停止后台锁屏服务
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        builder.setPositiveButton("取消",
                                null);
                        builder.create().show();
                    }
                }
            });
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so account data
        // changed in a screen opened from here is fetched again on return.
        initData();
    }

    //获取用戶信息
    private void initData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        // Shows a loading text while posting. The reply is decoded with DecodeResult2 and checked
        // through an integer state field, a different shape from the order list's boolean
        // returnCode.
        final HttpRequest httpRequest = new HttpRequest(getActivity(), UrlUtil.userInfo, params, WifiApplication.getInstance().getTime(), true, "加载中...");
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean returnResule, String resultStr) {
                if (returnResule) {
                    try {
                        JSONObject secretJson = new JSONObject(resultStr);
                        JSONObject json = new JSONObject(httpRequest.DecodeResult2(secretJson));
                        // Any state other than 0 leaves the content hidden, keeps the old userJson
                        // and phoneNum, and shows no message.
                        if (json.getInt("state") == 0) {
                            userJson = new JSONObject(json.getString("userAccount"));
                            linearLayout_content.setVisibility(View.VISIBLE);
                            phoneNum = userJson.getString("mobile");
                        }
                    } catch (Exception e) {
                        // A decode error or a missing userAccount or mobile key is only printed;
                        // if it happens after userJson is set, the content can be visible while
                        // phoneNum keeps its previous value.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpRequest.doPost();
    }

    private void initViews() {
        //内容布局
        linearLayout_content = (LinearLayout) rootView.findViewById(R.id.linearLayout_content);
        // Hidden from the start and shown only by a state 0 reply; because initViews runs once per
        // cached rootView, the content stays visible after that.
        linearLayout_content.setVisibility(View.GONE);
        //基本资料
        linearLayout_basicInfo = (LinearLayout) rootView.findViewById(R.id.linearLayout_basicInfo);
        //收货地址
        linearLayout_receiveAddress = (LinearLayout) rootView.findViewById(R.id.linearLayout_receiveAddress);
        //绑定手机
        linearLayout_bindPhone = (LinearLayout) rootView.findViewById(R.id.linearLayout_bindPhone);
        //设置
        linearLayout_setting = (LinearLayout) rootView.findViewById(R.id.linearLayout_setting);
        //检查更新
        linearLayout_checkUpdate = (LinearLayout) rootView.findViewById(R.id.linearLayout_checkUpdate);
        //关于
        linearLayout_about = (LinearLayout) rootView.findViewById(R.id.linearLayout_about);
        //招商
        linearLayout_investment = (LinearLayout) rootView.findViewById(R.id.linearLayout_investment);
        //退出登录
        button_logout = (Button) rootView.findViewById(R.id.button_logout);
    }
}
