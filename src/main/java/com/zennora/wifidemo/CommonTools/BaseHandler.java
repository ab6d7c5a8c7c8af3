/*
 * Turns network action results into callbacks by switching on each Message's what code. Success
 * passes the decrypted JSONObject to onSuccess, failure passes the server state to onFail, and
 * error shows the raw error text in an alert dialog. Codes other than these three are ignored. The
 * Context is held only weakly, so a pending request does not keep it reachable.
 */
package com.zennora.wifidemo.CommonTools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.util.DialogUtil;

import java.lang.ref.WeakReference;

/**
 * Action调用的返回都用此Handler来返回消息
 * <p>
 * 此Handler内部用了一个弱引用来引用Action传过来的Context实例
 *
 */
public abstract class BaseHandler extends Handler {
    WeakReference<Context> context;

    public BaseHandler(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case ActionConfig.CALL_SUCCESS:
                onSuccess((JSONObject) msg.obj);
                break;
            case ActionConfig.CALL_FAIL:
                // msg.obj arrives as an autoboxed Integer from requestSuccess and is unboxed here
                // for onFail.
                onFail((Integer) msg.obj);
                break;
            case ActionConfig.CALL_ERROR:
                // Once the weak Context has been collected, the error is dropped silently.
                if (context.get() != null) {
                    DialogUtil.showAlertDialog(context.get(), (String) msg.obj);
                }
                break;
        }
    }

    /**
     * state为0，即业务逻辑成功
     *
     * @param jsonResult
     */
    public abstract void onSuccess(JSONObject jsonResult);

    /**
     * state不为0，为业务逻辑错误
     *
     * @param state
     */
    public abstract void onFail(int state);

}
