/*
 * Plain stand-in for the Umeng share SDK's share service, not the SDK: a share posts nothing
 * anywhere. postShare records what would have been shared (lastPost, for tests) and then reports a
 * finished share (code 200) to the app's listener on the main thread. A WeChat login
 * (doOauthVerify) reaches no WeChat app, so no account authorises it: it is reported cancelled.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMSocialService {

    private static final int SHARE_DONE = 200;

    /** The last share posted through any service; null until one is posted. */
    public static volatile Post lastPost;

    /** What one postShare shared: the platform, the text and the media object set before it. */
    public static final class Post {
        public final SHARE_MEDIA platform;
        public final String text;
        /** A UMImage, or a WeiXinShareContent / CircleShareContent. */
        public final Object media;

        Post(SHARE_MEDIA platform, String text, Object media) {
            this.platform = platform;
            this.text = text;
            this.media = media;
        }
    }

    /** The service settings the app touches. */
    public static final class ShareConfig {

        /** The stand-in shows no toasts of its own either way. */
        public void closeToast() {
        }
    }

    private final ShareConfig config = new ShareConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private String shareContent;
    private Object shareMedia;

    UMSocialService() {
    }

    public ShareConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public void setShareMedia(UMImage image) {
        this.shareMedia = image;
    }

    public void setShareMedia(WeiXinShareContent content) {
        this.shareMedia = content;
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        Object media = shareMedia;
        String text = media instanceof WeiXinShareContent
                ? ((WeiXinShareContent) media).getShareContent() : shareContent;
        lastPost = new Post(platform, text, media);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, SHARE_DONE, entity);
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onCancel(platform);
            }
        });
    }

    /** Without an authorised account there is no user info: status 40000 and no info. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
                                final SocializeListeners.UMDataListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(40000, null);
            }
        });
    }
}
