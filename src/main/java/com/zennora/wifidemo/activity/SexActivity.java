/*
 * Screen for choosing the user's sex. findViewId puts the layout into the title container and
 * binds its views with Butter Knife. initData then reads the "sex" extra and shows the check mark
 * on the matching row. Tapping a row sends userId and sexId (0 or 1) through BaseNetworkAction.
 * Its success and failure callbacks post messages 10 and 11 to myHandler, which removes the dialog
 * and then either shows a success toast and finishes, or shows an error toast. A tap does not move
 * the check marks; only initData sets them.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

public class SexActivity extends TitleWhiteActivity {
    private static final String TAG = "SexActivity";
    private String sex;
    @BindView(R.id.setting_sex_man_choose)
    ImageView settingSexManChoose;
    @BindView(R.id.setting_sex_woman_choose)
    ImageView settingSexWomanChoose;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {
        addView(View.inflate(context, R.layout.activity_sex, null));
        // Binding has to come after addView, because the bound ids exist only in the layout that
        // addView inserts.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        setTitle("设置性别");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

        // Only "0" selects the man row. Any other non-null value selects the woman row, and a null
        // value leaves both marks as the layout defines them.
        sex = getIntent().getExtras().getString("sex");
        if (sex != null) {
            if (sex.equals("0")) {
                setSexView(0);
            } else {
                setSexView(1);
            }
        }

    }

    /**
     * Exactly one mark is shown at a time; INVISIBLE keeps the space of the hidden mark, so the
     * rows do not shift.
     */
    private void setSexView(int i) {
        if (i == 0) {
            settingSexManChoose.setVisibility(View.VISIBLE);
            settingSexWomanChoose.setVisibility(View.INVISIBLE);
        } else {
            settingSexManChoose.setVisibility(View.INVISIBLE);
            settingSexWomanChoose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {

    }

    @OnClick({R.id.setting_sex_man_area, R.id.setting_sex_woman_area})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_sex_man_area:
                saveSex(0);
                break;
            case R.id.setting_sex_woman_area:
                saveSex(1);
                break;
        }

    }

    private void saveSex(int sex) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        // sexId uses the same coding as the incoming extra: 0 for the man row, 1 for the woman
        // row.
        params.put("sexId", sex);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        // isShowDialog is set so a dialog accompanies the request; myHandler removes it through
        // DialogUtil for both outcomes.
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequestWithUserInfo(params, UrlUtil.updateUserInfo,
                new BaseHandler(context) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Results go through myHandler so that the toast and finish run on the
                        // main thread, whatever thread calls back.
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 10;
                        myHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(int code) {
                        Message msg = new Message();
                        msg.what = 11;
                        msg.obj = code;
                        myHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Created during activity construction on the main thread, so its messages are handled on the
     * main looper.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(SexActivity.this);
            switch (msg.what) {
                case 10:
                    ToastUtil.showToast(context, "性别设置成功");
                    finish();
                    break;

                case 11:
                    String message = "异常错误！";
                    // For message 11, obj holds the failure code boxed as an Integer. Code 11008
                    // gets its own text; 11002 and every other code keep the default text.
                    Integer state = (Integer) msg.obj;
                    switch (state) {
                        case 11002:
                            message = "异常错误！";
                            break;
                        case 11008:
                            message = "参数传递错误";
                            break;
                        default:
                            break;
                    }
                    ToastUtil.showToast(SexActivity.this, message);
                    break;
            }
        }
    };


}
