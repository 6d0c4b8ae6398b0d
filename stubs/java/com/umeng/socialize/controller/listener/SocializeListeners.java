package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stands in for the Umeng social SDK's listener holder (not served by any Maven registry).
 * Only the sign-in callbacks the app uses.
 */
public class SocializeListeners {

    public interface UMAuthListener {
        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }
}
