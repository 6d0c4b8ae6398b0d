package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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


import stubserver.ServerRule;

/** The "me" page: login from it, the counters of the account, and editing the profile text. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void logsInShowsTheCountersAndSavesTheProfile() throws Exception {
        final UserCenterActivity_ activity = Robolectric.buildActivity(UserCenterActivity_.class).setup().get();
        assertEquals(View.VISIBLE, activity.notLoginLayout.getVisibility());
        activity.notLoginLayout.performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        TokenAndAvatarUrl account = api.login("LinQiao", "author123").Data;
        new AppPreferences(activity).edit().token().put(account.Token).nickname().put(account.Nickname)
                .role().put(account.Role).apply();
        shadowOf(activity).receiveResult(LoginActivity_.createBuilder(activity).get(), 1, new Intent());
        final GetUserInfo info = api.getUserInfo(account.Token).Data;
        HomeActivityV3Test.settle(() -> activity.funNumView.length() > 0);
        assertEquals(View.GONE, activity.notLoginLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.authorInfoLayout.getVisibility());
        assertEquals("粉丝 " + info.FollowerCount, activity.funNumView.getText().toString());
        assertEquals(String.valueOf(info.StoryCount), activity.myStoryNumView.getText().toString());
        assertEquals(info.Profile, activity.authorDescriptionEdit.getText().toString());

        activity.authorDescriptionEdit.performClick();
        activity.commentEdit.setText("Writes long chat stories.");
        activity.findViewById(R.id.tv_send_comment).performClick();
        HomeActivityV3Test.settle(() -> activity.authorDescriptionEdit.getText().toString().startsWith("Writes long"));
        assertEquals(View.GONE, activity.sendCommentLayout.getVisibility());
        assertEquals("Writes long chat stories.", api.getUserInfo(account.Token).Data.Profile);
    }
}
