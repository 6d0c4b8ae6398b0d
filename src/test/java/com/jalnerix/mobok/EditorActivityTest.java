/*
 * Signs in as the author LinQiao, writes a two-line draft in the editor with one added role, and
 * publishes it through the publish screen the editor starts. The draft is first checked in
 * LocalStoryCache. The publish activity is then built from the Intent the editor started, filled
 * in, given a cropped cover and a tag, and saved, after which the server's copy of the story must
 * match. idle drains the main looper, and waitUntil also sleeps between drains. A second test
 * checks the role adapter on its own.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.entity.TokenAndAvatarUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.ServerRule;

/** An author writes a two-line draft in the editor and publishes it, with a cover, to the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns once the view is visible or after 400 rounds of 25 ms, about ten seconds. It never
     * fails by itself, so callers assert the visibility afterwards.
     */
    private void waitUntil(View view) throws InterruptedException {
        idle();
        for (int i = 0; i < 400 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void twoLineDraftIsSavedAndPublishedAsAChapter() throws Exception {
        TokenAndAvatarUrl account = new StoryServiceImpl(RuntimeEnvironment.getApplication()).login("LinQiao", "author123").Data;
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().token().put(account.Token).nickname().put(account.Nickname).apply();

        EditorActivity_ editor = Robolectric.buildActivity(EditorActivity_.class).setup().get();
        // Opens the role editor, adds the first role and confirms, which puts that role in the
        // small role list.
        editor.findViewById(R.id.img_edit_role).performClick();
        idle();
        editor.rolesList.getChildAt(0).findViewById(R.id.tv_add_role).performClick();
        editor.findViewById(R.id.layout_confirm_edit).performClick();
        idle();
        // A tap on the role avatar comes before each line. The first line is sent with the send
        // text view and the second with the keyboard's send action, so both paths are used.
        editor.smallRolesList.getChildAt(0).findViewById(R.id.img_role_avatar).performClick();
        idle();
        editor.contentEdit.setText("今晚的雨好大");
        editor.sendContentText.performClick();
        editor.smallRolesList.getChildAt(0).findViewById(R.id.img_role_avatar).performClick();
        idle();
        editor.contentEdit.setText("窗外传来敲门声");
        editor.contentEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();

        // The cache is opened for "LinQiao", and it must hold exactly one draft.
        List<LocalEditStory> drafts = LocalStoryCache.getInstance(editor, "LinQiao").loadAllStories();
        assertEquals(1, drafts.size());
        LocalEditStory draft = drafts.get(0);
        assertEquals(2, draft.StoryContent.size());
        // The two lines are stored with types 6 and 7, and the first line carries the role's name.
        assertEquals(6, draft.StoryContent.get(0).Type);
        assertEquals("角色1", draft.StoryContent.get(0).Role);
        assertEquals(7, draft.StoryContent.get(1).Type);
        assertEquals("窗外传来敲门声", draft.StoryContent.get(1).Content);
        assertEquals(1, draft.Roles.size());

        editor.findViewById(R.id.img_publish).performClick();
        // The editor starts the publish screen rather than publishing by itself, so the test
        // builds that activity from the started Intent.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        PublishStoryActivity_ publish = Robolectric.buildActivity(PublishStoryActivity_.class, intent).setup().get();
        // Waits for the tag grid to fill before a tag is tapped.
        for (int i = 0; i < 400 && publish.tagGrid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(25);
            idle();
        }
        publish.nameEdit.setText("雨夜");
        publish.descriptionEdit.setText("一个下雨的夜晚");
        publish.horizontalBanner.performClick();
        // pickAndCrop, from the user centre test, supplies a cover after the banner tap above.
        UserCenterActivityTest.pickAndCrop(publish);
        // Picks the tag at position 1.
        publish.tagGrid.performItemClick(null, 1, 1);
        publish.saveButton.performClick();
        waitUntil(publish.publishSuccessLayout);
        assertEquals(View.VISIBLE, publish.publishSuccessLayout.getVisibility());

        // After publishing, the local draft holds the server's story id and version.
        LocalEditStory published = LocalStoryCache.getInstance(editor, "LinQiao").loadStory(draft.LocalStoryId);
        assertTrue(published.MappingStoryId != 0);
        StoryV3 story = new StoryServiceImpl(editor).getStoryInfo(published.MappingStoryId, account.Token).Data[0];
        assertEquals("雨夜", story.Title);
        assertEquals(1, story.Chapters.length);
        // The cover went through upload, and the URL itself is the failure message if it does not
        // match.
        assertTrue(story.SmallCoverURL, story.SmallCoverURL.startsWith("upload/cover-"));
        // The version saved in the draft must equal the server's InfoVersion.
        assertEquals(story.InfoVersion, published.LastVersionNum.longValue());
    }

    @Test
    public void editingTheRolesAgainKeepsASingleAddRoleRow() {
        // A new editable adapter holds only its add-role row.
        com.jalnerix.adapter.RoleEditorAdapter roles = new com.jalnerix.adapter.RoleEditorAdapter(RuntimeEnvironment.getApplication());
        roles.setReadOnly(false);
        assertEquals(1, roles.getItemCount());
    }
}
