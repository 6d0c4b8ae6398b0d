/*
 * Drives the pre-login guide screen against the stub server from ServerRule. After a login by an
 * account that already follows a tag, the guide starts the home screen and finishes. After result
 * code 2 from registration, it starts tag selection instead. Each result is handed back to the
 * guide with receiveResult, using the intent the guide itself started.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.nextScreen;
import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnerix.api.StoryServiceImpl;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The guide: a login by a reader who follows tags goes home, a new registration goes to tag selection. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void loginWithTagsGoesHomeAndRegistrationGoesToTags() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        // Follows tag "2" through the API before the login. This way the account already follows a
        // tag when the guide decides where a login leads.
        assertTrue(api.followTags(api.login("Mo", "reader123").Data.Token, "2").Result);
        PreLoginActivity_ guide = Robolectric.buildActivity(PreLoginActivity_.class).setup().get();
        guide.findViewById(R.id.layout_login).performClick();
        Intent loginIntent = shadowOf(guide).getNextStartedActivity();
        final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, loginIntent).setup().get();
        login.nicknameInput.setText("Mo");
        login.passwordInput.setText("reader123");
        login.loginButton.performClick();
        // Waits until the login screen is finishing, so its result code and result intent are set
        // before they are read below.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Feeds the login screen's own result back to the guide, as the system would when the
        // started screen closes.
        shadowOf(guide).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(HomeActivityV3_.class.getName(), nextScreen(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());

        PreLoginActivity_ again = Robolectric.buildActivity(PreLoginActivity_.class).setup().get();
        again.findViewById(R.id.layout_register).performClick();
        Intent registerIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(RegisterActivity_.class.getName(), registerIntent.getComponent().getClassName());
        // Result code 2 with no data is enough to send this second guide to tag selection, as the
        // next assertion checks.
        shadowOf(again).receiveResult(registerIntent, 2, null);
        assertEquals(StoryTagSelectionActivity_.class.getName(), nextScreen(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
