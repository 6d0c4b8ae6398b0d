package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stands in for the Umeng social SDK's single-sign-on handler (not served by any Maven registry).
 * Plain stand-in: a sign-in result never authorises anything, the user stays not signed in.
 */
public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
