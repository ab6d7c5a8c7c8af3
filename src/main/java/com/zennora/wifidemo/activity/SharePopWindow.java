/*
 * Bottom popup offering five share targets: WeChat friends, WeChat Moments, SMS, QQ and QZone. The
 * constructor takes the share text and a link and sizes the window to the full screen width and
 * the screen height minus 50 pixels. It also makes a tap on the background layout dismiss the
 * popup and sends taps on each target row to onClick. For each target, onClick registers that
 * platform's handler with the Umeng SDK and posts the share. The two WeChat cases build their own
 * content objects, while the other three go through shareContent with plain text and the launcher
 * icon. All five shares report to snsPostListener.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.zennora.wifidemo.R;

public class SharePopWindow extends PopupWindow implements View.OnClickListener {

    private final LinearLayout mainLineLayout;
    private View conentView;
    private final FragmentActivity mContext;
    private String mImageUrl;
    private String mContent;
    public static final String ShareTitle = "连网客邀请您赚钱啦";

    public SharePopWindow(FragmentActivity context, String content, String imageUrl) {
        // These checks run only when Java assertions are enabled.
        assert(content != null);
        assert(imageUrl != null);
        this.mContent = content;
        this.mImageUrl = imageUrl;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        conentView = inflater.inflate(R.layout.share_pop, null);
        // Example: on a display 1280 pixels high, the window is 1230 pixels high and as wide as
        // the display.
        int h = context.getWindowManager().getDefaultDisplay().getHeight() - 50;
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(h);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Focusable gives the popup key focus, so back presses go to it rather than to the
        // activity underneath.
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();

        // 点击背景区域关闭弹出框
        mainLineLayout = (LinearLayout) conentView.findViewById(R.id.share_pop_base);
        // A tap on the base layout that no target row takes closes the popup.
        mainLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopWindow.this.dismiss();
            }
        });

        weixinLL = (LinearLayout) conentView.findViewById(R.id.share_pop_weixin);
        pengyouquanLL = (LinearLayout) conentView.findViewById(R.id.share_pop_pengyouquan);
        duanxinLL = (LinearLayout) conentView.findViewById(R.id.share_pop_duanxin);
        qqLL = (LinearLayout) conentView.findViewById(R.id.share_pop_qq);
        qzoneLL = (LinearLayout) conentView.findViewById(R.id.share_pop_qzone);
        weixinLL.setOnClickListener(this);
        pengyouquanLL.setOnClickListener(this);
        duanxinLL.setOnClickListener(this);
        qqLL.setOnClickListener(this);
        qzoneLL.setOnClickListener(this);
    }
    /**
     * Target rows; the constructor assigns them before any click can reach onClick.
     */
    private LinearLayout weixinLL;
    private LinearLayout pengyouquanLL;
    private LinearLayout duanxinLL;
    private LinearLayout qqLL;
    private LinearLayout qzoneLL;
    /**
     * Works as a toggle: a call while the popup is showing dismisses it instead.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // 在底部显示popupwindow
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Shared by all five targets; onStart does nothing.
     */
    SocializeListeners.SnsPostListener snsPostListener  = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,
                               SocializeEntity entity) {
            Log.d("umeng","code : " + eCode + " " + platform);
            // Only code 200 counts as success; any other code leaves the popup open and shows
            // nothing. SMS gets no toast, but the popup still closes.
            if (eCode == 200) {
                if (platform != SHARE_MEDIA.SMS) {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                }
                SharePopWindow.this.dismiss();
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A new UMWXHandler is built and registered on every tap, with the compression toast
            // turned off.
            case R.id.share_pop_weixin:
                String appID = "YOUR_WECHAT_APP_ID";
                String appSecret = "YOUR_WECHAT_APP_SECRET";
                // 添加微信平台
                UMWXHandler wxHandler = new UMWXHandler(mContext, appID, appSecret);
                wxHandler.addToSocialSDK();
                wxHandler.showCompressToast(false);

                // 设置微信好友分享内容
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                // 设置分享文字
                weixinContent.setShareContent(mContent);
                // 设置title
                weixinContent.setTitle(ShareTitle);
                // 设置分享内容跳转URL
                weixinContent.setTargetUrl(mImageUrl);
                // 设置分享图片

                weixinContent.setShareImage(new UMImage(mContext,
                        R.drawable.ic_launcher));
                // 启动对应的分享页面或者判断
                UMSocialService mController = UMServiceFactory
                        .getUMSocialService("com.umeng.share");
                // Shares text, title, link and launcher icon to WeChat friends; mImageUrl serves
                // as the link the recipient opens, not as the picture.
                mController.setShareMedia(weixinContent);
                mController.postShare(mContext, SHARE_MEDIA.WEIXIN,
                        snsPostListener);
                break;
            case R.id.share_pop_pengyouquan:
                // appID and appSecret were declared in the first case; a switch body is one scope,
                // so this case reuses those names, just as it reuses mController below.
                appID = "YOUR_WECHAT_APP_ID";
                appSecret = "YOUR_WECHAT_APP_SECRET";
                // 添加微信平台
                UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appID, appSecret);
                // setToCircle sends this handler's shares to Moments instead of a chat, matching
                // the SHARE_MEDIA.WEIXIN_CIRCLE post below.
                wxCircleHandler.setToCircle(true);
                wxCircleHandler.showCompressToast(false);
                wxCircleHandler.addToSocialSDK();
                // 支持微信朋友圈
                // 设置微信朋友圈分享内容
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(mContent);
                // 设置朋友圈title
                circleMedia.setTitle(ShareTitle);
                circleMedia.setTargetUrl(mImageUrl);

                circleMedia.setShareImage(new UMImage(mContext,
                        R.drawable.ic_launcher));

                mController = UMServiceFactory
                        .getUMSocialService("com.umeng.share");
                mController.setShareMedia(circleMedia);
                mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE,
                        snsPostListener);
                break;
            case R.id.share_pop_duanxin:

                // 直接分享图片+文字到短信内
                SmsHandler smsHandler = new SmsHandler();
                smsHandler.addToSocialSDK();
                // Only the link is set on the SMS handler; shareContent then supplies the text and
                // the icon.
                smsHandler.setTargetUrl(mImageUrl);
                // 启动对应的分享页面或者判断
                shareContent(SHARE_MEDIA.SMS);
                break;
            case R.id.share_pop_qq:
                // 添加QQ分享
                UMQQSsoHandler qzone = new UMQQSsoHandler(mContext, "YOUR_QQ_APP_ID",
                        "YOUR_QQ_APP_KEY");
                qzone.addToSocialSDK();

                // The title and link go on the QQ handler itself, while the text and icon come
                // from shareContent.
                qzone.setTitle(ShareTitle);
                qzone.setTargetUrl(mImageUrl);


                shareContent(SHARE_MEDIA.QQ);
                break;
            case R.id.share_pop_qzone:
                QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext,
                        "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
                qZoneSsoHandler.addToSocialSDK();
                // QZone gets only the link here; the rest comes from shareContent.
                qZoneSsoHandler.setTargetUrl(mImageUrl);

                shareContent(SHARE_MEDIA.QZONE);
                break;
            default:
                break;
        }
    }

    private void shareContent(SHARE_MEDIA type) {
        UMSocialService mController = UMServiceFactory
                .getUMSocialService("com.umeng.share");
        // Used by SMS, QQ and QZone: it turns off the SDK's toast, sets mContent as the text and
        // the launcher icon as the media, then posts to the given platform with snsPostListener.
        mController.getConfig().closeToast();
        mController.setShareContent(mContent);
        mController.setShareMedia(new UMImage(mContext,
                R.drawable.ic_launcher));
        mController.postShare(mContext, type, snsPostListener);
    }
}
