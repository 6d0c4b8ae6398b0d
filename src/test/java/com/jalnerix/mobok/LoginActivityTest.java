/*
 * Types credentials into the login screen's fields and clicks login, first with a wrong password
 * and then the right one, against the stub server. The login answer comes back on the main looper,
 * so waitFor idles it and polls until the activity either finishes or shows its error text. A
 * success has to leave the token, nickname and role in AppPreferences, finish with result code 1,
 * and move the draft cache into the logged-in user's folder.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

/** Logging in through the login screen's own views, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The login runs on a BackgroundExecutor thread and posts back; wait for its answer. */
    private void waitFor(LoginActivity_ activity) throws Exception {
        // Idling first runs whatever the click posted before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Stops on either outcome, so the assertions that follow decide whether the login
        // succeeded or failed.
        HomeActivityV3Test.settle(() -> activity.isFinishing() || activity.errorMsgText.getVisibility() == View.VISIBLE);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        activity.nicknameInput.setText("LinQiao");
        activity.passwordInput.setText("wrong");
        activity.loginButton.performClick();
        waitFor(activity);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.errorMsgText.getVisibility());
        AppPreferences preferences = new AppPreferences(activity);
        // A refused login has to leave the stored token as the empty string.
        assertEquals("", preferences.token().get());

        activity.passwordInput.setText("author123");
        activity.loginButton.performClick();
        waitFor(activity);
        assertTrue(activity.isFinishing());
        // The screen finishes with result code 1 on success.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse(preferences.token().get().isEmpty());
        assertEquals("LinQiao", preferences.nickname().get());
        // Role 2 is what the stub server returns for this account.
        assertEquals(2, preferences.role().get());
        // the drafts now live in the new user's folder
        assertTrue(LocalStoryCache.getInstance(activity, "none").getStoryDir("d").contains("/LinQiao/"));
    }
}
