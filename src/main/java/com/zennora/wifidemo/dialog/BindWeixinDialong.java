/*
 * Binds a WeChat account through the Umeng social SDK. The bind button registers a WeChat handler,
 * runs OAuth, and after authorization fetches the user's platform info. A 200 status with data is
 * turned into JSON, broadcast with the WithdrawalsActivity.WXlogin action, and the dialog closes.
 * A failed info fetch or a cancelled authorization only shows a toast and leaves the dialog open.
 */
package com.zennora.wifidemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.WithdrawalsActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提现前绑定微信：微信授权登录后取得微信用户信息，以WithdrawalsActivity.WXlogin广播交给提现界面绑定
 */
public class BindWeixinDialong extends Dialog {

    private Context context;

    public BindWeixinDialong(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bind_weixin);
        Button bind = (Button) findViewById(R.id.bind_weixin_button);
        Button cancel = (Button) findViewById(R.id.bind_weixin_cancel);
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWeixin();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loginWeixin() {
        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";
        // Registers the WeChat handler with the SDK on every bind tap, before authorization
        // starts.
        new UMWXHandler(context, appId, appSecret).addToSocialSDK();
        // The same controller instance is used below for both doOauthVerify and getPlatformInfo.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        mController.doOauthVerify(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Profile data is a second request, made only after authorization completes.
                mController.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Any status other than 200, or a null map, is handled as a failure.
                        if (status == 200 && info != null) {
                            Intent intent = new Intent(WithdrawalsActivity.WXlogin);
                            // The whole info map is sent as one JSON string under the extra key
                            // "data".
                            intent.putExtra("data", new JSONObject(info).toString());
                            // Sent with sendBroadcast, so the withdrawal screen gets it only if it
                            // has a receiver registered for this action. The dialog closes only
                            // after sending.
                            context.sendBroadcast(intent);
                            dismiss();
                        } else {
                            Toast.makeText(context, "获取微信信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, "微信授权已取消", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
