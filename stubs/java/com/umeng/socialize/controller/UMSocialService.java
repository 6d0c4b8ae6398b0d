package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Umeng social SDK's share and sign-in service (not served by any Maven
 * registry). Plain stand-in: no platform is signed in, nothing is shared or followed remotely.
 */
public class UMSocialService {
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    /** No platform can be signed in to here, so every sign-in ends as cancelled. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onCancel(platform);
    }

    public static class Config {
        private final Map<SHARE_MEDIA, List<String>> follows = new HashMap<SHARE_MEDIA, List<String>>();

        /** No platform sign-in is set up, so no request code has a handler. */
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }

        /** Notes the account to follow on that platform once signed in; never sent anywhere. */
        public void addFollow(SHARE_MEDIA platform, String uid) {
            List<String> uids = follows.get(platform);
            if (uids == null) {
                uids = new ArrayList<String>();
                follows.put(platform, uids);
            }
            uids.add(uid);
        }
    }
}
