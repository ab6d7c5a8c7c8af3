/*
 * Edits the user's nickname: the current value comes from the "nickName" intent extra, and the
 * confirm button posts it to the server. Network callbacks post messages to myHandler, so the
 * dialog is closed and the result shown on the main thread. Success closes the screen; failure
 * shows a message chosen by error code.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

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

public class NickNameActivity extends TitleWhiteActivity {
    private static final String TAG = "NickNameActivity";
    private Context context = this;
    @BindView(R.id.setting_nick_name_text)
    EditText settingNickNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_nick_name, null));
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        setTitle("设置昵称");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Reads the extras Bundle from the launching intent to prefill the field.
        Bundle bundle = getIntent().getExtras();
        settingNickNameText.setText(bundle.getString("nickName"));
    }

    @Override
    protected void setListener() {

    }

    @OnClick(R.id.setting_nick_name_sure)
    public void onClick() {
        String nickName = settingNickNameText.getText().toString();
        // An empty entry only shows a hint; no request is sent.
        if (nickName == null || nickName.equals("")) {
            ToastUtil.showToast(context, "请设置您的昵称");
        } else {
            saveNickName(nickName);
        }
    }

    private void saveNickName(String nickName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("nickName", nickName);
        // The shared network action sends userId and nickName to updateUserInfo with a progress
        // dialog shown, and answers through BaseHandler.
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = "NickNameActivity";
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequestWithUserInfo(map, UrlUtil.updateUserInfo, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                myHandler.sendMessage(message);
            }

            @Override
            public void onFail(int errState) {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = errState;
                myHandler.sendMessage(msg);
            }
        });
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is removed before every message is handled, whatever the result.
            DialogUtil.removeDialog(context);
            switch (msg.what) {
                case 10:
                    ToastUtil.showToast(context, "设置成功");
                    finish();
                    break;
                case 11:
                    String _msg = "异常错误！";
                    Integer state = (Integer) msg.obj;
                    // 11008 is shown as a parameter error; 11002 and any other code keep the
                    // generic error text.
                    switch (state) {
                        case 11002:
                            _msg = "异常错误！";
                            break;
                        case 11008:
                            _msg = "参数传递错误";
                            break;

                    }

                    ToastUtil.showToast(context, _msg);
                    break;
                default:
                    break;
            }
        }
    };
}
