/*
 * Lets the user type a group number and join that group over the network. The button listener
 * checks and parses the text as an int, then addIntoTeam posts the current user id and that number
 * through BaseNetworkAction. Its callback wraps the outcome in a Message and sends it to
 * joinHandler. joinHandler removes the dialog, then either returns result 1004 and closes, or
 * shows a toast chosen from the failure state. The context field is set in findViewId and read by
 * the listener, the handler and the request, so findViewId must run before any of them.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入组团的
 */
public class TeamInputActivity extends TitleActivity {


    private static final String TAG = "TeamInputActivity";
    private EditText team_no_team_input_edit_text;
    private Button team_no_team_input_btn;
    /**
     * Set in findViewId; every toast, dialog removal and BaseHandler in this class reads it, so it
     * is null until findViewId has run.
     */
    private Context context;

    @Override
    protected void findViewId() {
        // The layout has to be added before the two findViewById calls below, otherwise both
        // lookups would find nothing and return null.
        addView(View.inflate(this, R.layout.activity_team_input, null));
        context = this;
        this.team_no_team_input_edit_text =  (EditText) findViewById(R.id.team_no_team_input_edit_text);
        this.team_no_team_input_btn = (Button) findViewById(R.id.team_no_team_input_btn);
    }

    @Override
    protected void initView() {
        setTitle("查找团号");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // btnListener is an instance field, so it is already initialised when this lifecycle
        // method runs.
        this.team_no_team_input_btn.setOnClickListener(btnListener);
    }

    /**
     * 加入组团记录
     */
    private Handler joinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs first for every message, including a what value with no case below, so any
            // dialog tied to this context is cleared whatever the outcome.
            DialogUtil.removeDialog(context);
            switch (msg.what) {
                case 10:
                    // 成功加入组团
                    setResult(1004);
                    finish();
                    break;
                case 11:
                    // obj holds the int state boxed by onFail; any state other than 16001 and
                    // 16006 falls to the generic toast.
                    Integer state = (Integer) msg.obj;
                    switch (state) {
                        case 16001:
                            // 已经加入组团
                            ToastUtil.showToast(context, "已经加入组团，不能再加入团！");
                            break;
                        case 16006:
                            // 要加入的组团已经不存在或解散
                            ToastUtil.showToast(context, "该团不存在或已解散！");
                            break;
                        default:
                            ToastUtil.showToast(context, "异常错误");
                            break;
                    }
                    break;
            }
        }
    };

    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String groupId = team_no_team_input_edit_text.getText().toString();
            // Only empty input is caught here; text that is not a plain int, such as "12a" or
            // "99999999999", fails Integer.valueOf below and gets the same toast, while "-5"
            // parses and is sent as -5.
            if (StringUtil.isNullOrEmpty(groupId)) {
                ToastUtil.showToast(context, "请填写正确的团号");
            } else {
                int groupId_i = 0;
                try {
                    groupId_i = Integer.valueOf(groupId);
                } catch (Exception e) {
                    ToastUtil.showToast(context, "请填写正确的团号");
                    return;
                }
                // Reached only with a successfully parsed number.
                addIntoTeam(groupId_i);
            }
        }
    };

    /**
     * 加入组团
     *
     * @param groupId 要加入的组团ID
     */
    private void addIntoTeam(int groupId) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The body carries two keys, userId from the application singleton and the numeric
        // groupId.
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("groupId", groupId);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        // Both callbacks only build a Message and post it, so all toasts, result setting and
        // finishing happen in joinHandler rather than inside the callback.
        baseNetworkAction.commonPostRequest(map, UrlUtil.joinTeam, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                joinHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                joinHandler.sendMessage(message);
            }
        });
    }


}
