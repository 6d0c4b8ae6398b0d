/*
 * Fills the author application form for a new user and submits it twice. The first submit lacks
 * the QQ field and only shows an error; the second signs up, applies and finishes the screen. The
 * stored preferences then hold the nickname, a non-empty token and role 2. The result screen
 * started next offers a link into the editor.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalnerix.api.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

/** Applying to become an author without an account: sign-up, application, then the result page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAuthorActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void signsUpAppliesAndOffersTheEditor() throws Exception {
        RegisterAuthorActivity_ activity = Robolectric.buildActivity(RegisterAuthorActivity_.class).setup().get();
        assertEquals(View.VISIBLE, activity.nicknameLayout.getVisibility());
        activity.nicknameEdit.setText("Neo");
        activity.passwordEdit.setText("writer789");
        activity.registerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the QQ field still empty, the first click shows errorMsgText and the screen stays
        // open.
        assertEquals(View.VISIBLE, activity.errorMsgText.getVisibility());

        activity.qqEdit.setText("12345678");
        activity.registerButton.performClick();
        // Finishing comes after the sign-up and application calls, so preferences are read only
        // after it.
        HomeActivityV3Test.settle(() -> activity.isFinishing());
        AppPreferences preferences = new AppPreferences(activity);
        assertEquals("Neo", preferences.nickname().get());
        assertFalse(preferences.token().get().isEmpty());
        // Role 2 is what a completed application leaves in preferences here.
        assertEquals(2, preferences.role().get());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterAuthorResultActivity_.class.getName(), next.getComponent().getClassName());
        RegisterAuthorResultActivity_ result = Robolectric.buildActivity(RegisterAuthorResultActivity_.class, next).setup().get();
        assertEquals(result.getString(R.string.request_author_success), result.requestAuthorTipText.getText().toString());
        // The write-story link on the result page opens EditorActivity.
        result.writeStoryText.performClick();
        assertEquals(EditorActivity_.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
