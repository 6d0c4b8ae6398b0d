/*
 * Tests the user center as LinQiao. It starts logged out and checks that the login entry starts
 * LoginActivity. It then logs in through the API, stores token, nickname and role in
 * AppPreferences, and delivers a login result as if LoginActivity had returned. The counters are
 * compared with getUserInfo, then the test checks the followee count after an unfollow, a
 * profile-text save, and an avatar upload driven by pickAndCrop.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.GetUserInfo;
import com.jalnerix.entity.TokenAndAvatarUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import stubserver.ServerRule;

/** The "me" page: login from it, the counters of the account, and editing the profile text and the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Answers the picture pick, then the crop with a small PNG written where the crop is to put it. */
    static void pickAndCrop(Activity activity) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        // The first pending for-result start is the picture pick, answered with a media content
        // Uri.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Answering the pick makes the activity start a crop, whose "output" extra names the file
        // the crop writes.
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // An 8 by 8 RGB PNG is written to that path, so the activity finds an image when the crop
        // returns OK.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void logsInShowsTheCountersAndSavesTheProfile() throws Exception {
        final UserCenterActivity_ activity = Robolectric.buildActivity(UserCenterActivity_.class).setup().get();
        assertEquals(View.VISIBLE, activity.notLoginLayout.getVisibility());
        activity.notLoginLayout.performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        TokenAndAvatarUrl account = api.login("LinQiao", "author123").Data;
        // One subscription makes the followee counter read "1" below.
        assertTrue(api.subscribe(account.Token, "3").Result);
        new AppPreferences(activity).edit().token().put(account.Token).nickname().put(account.Nickname)
                .role().put(account.Role).apply();
        // The request intent is rebuilt with LoginActivity's builder, and result code 1 with an
        // empty intent is what the page receives.
        shadowOf(activity).receiveResult(LoginActivity_.createBuilder(activity).get(), 1, new Intent());
        final GetUserInfo info = api.getUserInfo(account.Token).Data;
        // The follower text is filled only once the user info has arrived, so waiting on it waits
        // for the load.
        HomeActivityV3Test.settle(() -> activity.funNumView.length() > 0);
        assertEquals(View.GONE, activity.notLoginLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.authorInfoLayout.getVisibility());
        assertEquals("粉丝 " + info.FollowerCount, activity.funNumView.getText().toString());
        assertEquals(String.valueOf(info.StoryCount), activity.myStoryNumView.getText().toString());
        assertEquals(info.Profile, activity.authorDescriptionEdit.getText().toString());
        assertEquals("1", activity.followAuthorTipView.getText().toString());

        // unfollowing in the followee list shows on return
        activity.followAuthorLayout.performClick();
        Intent followees = shadowOf(activity).getNextStartedActivity();
        // The unfollow happens on the server while the followee screen is open. A canceled result
        // must still make the page reload and show "0".
        assertTrue(api.unsubscribe(account.Token, "3").Result);
        shadowOf(activity).receiveResult(followees, Activity.RESULT_CANCELED, null);
        HomeActivityV3Test.settle(() -> activity.followAuthorTipView.getText().toString().equals("0"));

        // Tapping the profile text opens the send layout, which must hide again after sending.
        activity.authorDescriptionEdit.performClick();
        activity.commentEdit.setText("Writes long chat stories.");
        activity.findViewById(R.id.tv_send_comment).performClick();
        HomeActivityV3Test.settle(() -> activity.authorDescriptionEdit.getText().toString().startsWith("Writes long"));
        assertEquals(View.GONE, activity.sendCommentLayout.getVisibility());
        assertEquals("Writes long chat stories.", api.getUserInfo(account.Token).Data.Profile);

        activity.avatarImage.performClick();
        pickAndCrop(activity);
        final AppPreferences preferences = new AppPreferences(activity);
        // Waits until the stored avatar URL carries the upload prefix. The matching AvatarURL from
        // a fresh login then shows the server saved it too.
        HomeActivityV3Test.settle(() -> preferences.avatarUrl().get().startsWith("upload/avatar-"));
        assertEquals(preferences.avatarUrl().get(), api.login("LinQiao", "author123").Data.AvatarURL);
    }
}
