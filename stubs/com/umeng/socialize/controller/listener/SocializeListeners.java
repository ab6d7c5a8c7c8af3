/*
 * Plain stand-in for the Umeng share SDK's listener holder, not the SDK: the one listener the app
 * registers for a share, and those of a login.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

public class SocializeListeners {

    public interface SnsPostListener {

        void onStart();

        /** eCode 200 is a finished share. */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    /** A login (authorisation) with a platform account. */
    public interface UMAuthListener {

        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /** The user info of an authorised platform account. */
    public interface UMDataListener {

        void onStart();

        /** status 200 with the account's info, otherwise no info. */
        void onComplete(int status, Map<String, Object> info);
    }
}
