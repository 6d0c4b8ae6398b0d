/*
 * Runs the editor for one local draft: initViews loads it by EDITOR_STORY_ID or starts a new one,
 * then fills three adapters: one for the lines, an editable role list, and a read-only horizontal
 * role strip whose selected role speaks the next line. Every change goes through the adapters and
 * then saveDraft, which reloads the stored copy and writes the current lines and roles into it.
 * Pictures travel through request codes: 3 for the album and 4 for the camera, then crop with 9 or
 * 10. avatarRole and replaceIndex decide whether the result becomes an avatar, replaces a line, or
 * adds a new one. Text edits round-trip through request 11. Preview swaps in a second adapter and
 * feeds it the lines one at a time, sleeping for each line's hold time, while the UI handlers flip
 * the volatile previewing and previewPaused flags.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.jalnerix.adapter.ParagraphAdapter;
import com.jalnerix.adapter.RoleEditorAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.StoryRole;
import com.jalnerix.entity.VisibleParagraph;
import com.jalnerix.listener.ItemActionListener;
import com.jalnerix.listener.StoryRoleListener;
import com.jalnerix.util.AppUtils;
import com.jalnerix.widget.MobokRecyclerView;

import org.androidannotations.api.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The author's chat-story editor: roles, lines and pictures of one local draft (LocalStoryCache),
 * saved after every change; preview plays the draft, publish hands it to PublishStoryActivity.
 */
public class EditorActivity extends Activity implements ItemActionListener, StoryRoleListener {

    AppPreferences preferences;

    RelativeLayout selectImageLayout;
    TextView typeTipText;
    EditText contentEdit;
    MobokRecyclerView contentList;
    LinearLayout previewLayout;
    TextView editMenuText;
    FrameLayout pauseCoverLayout;
    RelativeLayout playTipLayout;
    RelativeLayout addContentLayout;
    RecyclerView smallRolesList;
    TextView sendContentText;
    RelativeLayout editMenuLayout;
    TextView tempAvatarSourceText;
    TextView storyConsumeTimeText;
    RelativeLayout rolesLayout;
    FrameLayout editRoleAvatarCover;
    TextView titleText;
    RelativeLayout smallRolesLayout;
    ProgressBar readProgressBar;
    TextView deleteMenuText;
    RecyclerView rolesList;

    private LocalStoryCache storyCache;
    private LocalEditStory story;
    private ParagraphAdapter paragraphAdapter;
    private ParagraphAdapter previewAdapter;
    private RoleEditorAdapter roleAdapter;
    private RoleEditorAdapter smallRoleAdapter;

    // the long-pressed line and whether it is text
    private int menuIndex = -1;
    private String menuText;
    private boolean menuIsText;
    // where a picked picture goes: a role's avatar, a line's replacement or a new line
    private StoryRole avatarRole;
    /**
     * -1 means no replacement is pending; any other value is a line's Index field, not its list
     * position.
     */
    private int replaceIndex = -1;
    /**
     * The camera writes into the draft's folder; deleteCameraFile removes the file once a crop
     * result arrives, so only the cropped copy is kept.
     */
    private File cameraFile;
    /**
     * Replaced by every startCrop; the crop handlers read it afterwards to find the output.
     */
    private File cropFile;

    /**
     * Volatile because the loadPreview loop keeps reading these two flags while quitPreview,
     * handleTouch and hidePauseCover change them.
     */
    private volatile boolean previewing = false;
    private volatile boolean previewPaused = false;
    private List<VisibleParagraph> previewItems = new ArrayList<VisibleParagraph>();
    /**
     * The next item of previewItems to show, which doubles as the progress bar value; after the
     * first line has shown it reads 1.
     */
    private int previewPosition = 0;

    void initViews() {
        // Drafts are looked up per nickname, and "none" is used when no nickname is stored.
        storyCache = LocalStoryCache.getInstance(this, preferences.nickname().getOr("none"));
        String storyId = getIntent().getStringExtra("EDITOR_STORY_ID");
        story = storyId != null ? storyCache.loadStory(storyId) : null;
        // A missing extra, a failed load and a loaded draft with an empty id all lead to a fresh
        // draft under a random UUID; nothing is stored until saveDraft first runs.
        if (story == null || story.LocalStoryId == null || story.LocalStoryId.length() == 0) {
            story = new LocalEditStory();
            story.LocalStoryId = UUID.randomUUID().toString();
        }
        titleText.setText(story.StoryName);

        // The editing adapter gets 0 as its third argument, whereas previewStory passes the list
        // height.
        paragraphAdapter = new ParagraphAdapter(this, AppUtils.getScreenWidth(this), 0);
        paragraphAdapter.addParagraphs(story.StoryContent);
        paragraphAdapter.setListener(this);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.setAdapter(paragraphAdapter);

        roleAdapter = new RoleEditorAdapter(this);
        roleAdapter.addRoles(story.Roles);
        roleAdapter.setListener(this);
        rolesList.setLayoutManager(new LinearLayoutManager(this));
        rolesList.setAdapter(roleAdapter);

        smallRoleAdapter = new RoleEditorAdapter(this);
        smallRoleAdapter.setReadOnly(true);
        // Both role adapters are filled from story.Roles, and onAddRole adds the same object to
        // each, so the strip must be refreshed whenever the role list changes.
        smallRoleAdapter.addRoles(story.Roles);
        smallRoleAdapter.setListener(this);
        smallRolesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        smallRolesList.setAdapter(smallRoleAdapter);

        editMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMenuLayout.setVisibility(View.GONE);
            }
        });
        // A tap on the cover behind the avatar picker drops the pending avatar choice along with
        // any other picture target.
        editRoleAvatarCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearImageTarget();
            }
        });
        refreshSmallRoles();
        updateConsumeTime();
        // Called again now that the views exist, so the send button starts disabled for the empty
        // field.
        onContentChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (story != null) {
            // Only the title is refreshed on return; a stored copy with an empty LocalStoryId
            // means nothing has been saved yet, so the shown title stays.
            LocalEditStory saved = storyCache.loadStory(story.LocalStoryId);
            if (saved.LocalStoryId.length() > 0) {
                titleText.setText(saved.StoryName);
            }
        }
    }

    // Writes the lines and roles into the stored copy, keeping what the publish screen wrote.
    private void saveDraft() {
        LocalEditStory saved = storyCache.loadStory(story.LocalStoryId);
        // Starting from the stored copy keeps the fields other screens wrote, such as the name;
        // when nothing is stored (empty id), the in-memory story is used as it is.
        if (saved.LocalStoryId.length() > 0) {
            story = saved;
        }
        story.StoryContent = paragraphAdapter.getParagraphs();
        List<StoryRole> roles = new ArrayList<StoryRole>();
        for (StoryRole role : roleAdapter.getRoles()) {
            // Entries flagged IsFootRole are left out, so only real roles are written to the
            // draft.
            if (!role.IsFootRole) {
                roles.add(role);
            }
        }
        story.Roles = roles;
        storyCache.saveStory(story);
    }

    private void updateConsumeTime() {
        // The draft's reading time is the sum of the hold times of all its lines.
        storyConsumeTimeText.setText(AppUtils.formatDuration(paragraphAdapter.totalHoldTime()));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    private void addParagraph(VisibleParagraph paragraph) {
        paragraphAdapter.addParagraph(paragraph);
        // The order is save, then retime, then scroll, so that the new line is stored before it is
        // shown at the bottom.
        saveDraft();
        updateConsumeTime();
        scrollToLast();
    }

    private VisibleParagraph findParagraph(int index) {
        // Lines are matched by their Index field rather than their position, so the lookup stays
        // right after deletions shift the list; it returns null when nothing matches.
        for (VisibleParagraph paragraph : paragraphAdapter.getParagraphs()) {
            if (paragraph.Index == index) {
                return paragraph;
            }
        }
        return null;
    }

    void sendContent() {
        String text = contentEdit.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        StoryRole role = smallRoleAdapter.getSelectedRole();
        VisibleParagraph paragraph;
        // With a role selected, the line gets type 6 and carries the speaker's name, avatar and
        // major flag; with no role it gets type 7 with an empty name and avatar, which the tip
        // text shows as the aside.
        if (role != null) {
            paragraph = new VisibleParagraph(paragraphAdapter.nextIndex(), 6, 0, role.RoleName, role.RoleAvatar, text);
            paragraph.IsMajorRole = role.IsMajor;
        } else {
            paragraph = new VisibleParagraph(paragraphAdapter.nextIndex(), 7, 0, "", "", text);
        }
        // The field is cleared before the line is added; blank input never reaches this point.
        contentEdit.setText("");
        addParagraph(paragraph);
    }

    void handleEditorAction(TextView textView, int actionId) {
        // Send, Done and IME_NULL, the value an Enter key press gives, all post the line.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            sendContent();
        }
    }

    // also Activity's own callback, which setContentView fires before the views are bound
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (contentEdit != null) {
            // Send is enabled only when the trimmed text is non-empty, which matches the check in
            // sendContent.
            sendContentText.setEnabled(contentEdit.getText().toString().trim().length() > 0);
        }
    }

    void onContentEdit() {
        selectImageLayout.setVisibility(View.GONE);
        editMenuLayout.setVisibility(View.GONE);
    }

    // Pictures

    private void clearImageTarget() {
        // With both targets reset, the next picked picture becomes a new line.
        avatarRole = null;
        replaceIndex = -1;
        selectImageLayout.setVisibility(View.GONE);
        editRoleAvatarCover.setVisibility(View.GONE);
    }

    void addImage() {
        avatarRole = null;
        replaceIndex = -1;
        hideKeyboard();
        // Starting with no target means the picture is added as a new line; each call toggles the
        // picker open or closed.
        selectImageLayout.setVisibility(selectImageLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void chooseAlbum() {
        selectImageLayout.setVisibility(View.GONE);
        // Request 3 returns to handleAlbumResult.
        startActivityForResult(AppUtils.createImageChooserIntent(this), 3);
    }

    void chooseCamera() {
        selectImageLayout.setVisibility(View.GONE);
        cameraFile = new File(storyCache.getStoryDir(story.LocalStoryId), "camera_" + UUID.randomUUID() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, 4);
    }

    void handleAlbumResult(int resultCode, Intent data) {
        // A cancel, a missing intent or a missing URI drops the pending target, so a later pick
        // cannot reuse it.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            clearImageTarget();
            return;
        }
        Uri uri = data.getData();
        // The resolver's MIME type is checked first, then the URI's ending, which is lowercased,
        // so a name ending in ANIM.GIF matches too.
        boolean gif = "image/gif".equals(getContentResolver().getType(uri)) || uri.toString().toLowerCase().endsWith(".gif");
        // A GIF meant for a line is copied as it is, skipping the crop, whose output is a .jpg; a
        // GIF picked as an avatar still goes through the crop.
        if (gif && avatarRole == null) {
            File file = new File(storyCache.getStoryDir(story.LocalStoryId), UUID.randomUUID() + ".gif");
            if (copyUri(uri, file)) {
                placePicture(file.getAbsolutePath(), true);
            } else {
                showText(getString(R.string.err_cannot_save_data));
            }
            return;
        }
        startCrop(uri);
    }

    void handleCameraResult(int resultCode) {
        if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            startCrop(Uri.fromFile(cameraFile));
        } else {
            clearImageTarget();
        }
    }

    // 9 crops a picture for a line, 10 a square role avatar
    private void startCrop(Uri source) {
        boolean forRole = avatarRole != null;
        cropFile = new File(storyCache.getStoryDir(story.LocalStoryId), UUID.randomUUID() + ".jpg");
        // Avatars crop to 200 by 200 and return to handleRoleResult via request 10; line pictures
        // crop to 720 by 720 and return to handleCropResult via request 9.
        int size = forRole ? 200 : 720;
        CropImageIntentBuilder builder = new CropImageIntentBuilder(size, size, Uri.fromFile(cropFile));
        builder.setOutputQuality(100);
        builder.setSourceImage(source);
        startActivityForResult(builder.getIntent(this), forRole ? 10 : 9);
    }

    private void deleteCameraFile() {
        if (cameraFile != null) {
            cameraFile.delete();
            cameraFile = null;
        }
    }

    void handleCropResult(int resultCode, Intent data) {
        // Once cropping ends, the camera original is deleted whatever the outcome.
        deleteCameraFile();
        if (resultCode == RESULT_OK && cropFile != null && cropFile.exists()) {
            placePicture(cropFile.getAbsolutePath(), false);
        } else {
            clearImageTarget();
        }
    }

    void handleRoleResult(int resultCode, Intent data) {
        deleteCameraFile();
        StoryRole role = avatarRole;
        // avatarRole is read before clearImageTarget nulls it.
        clearImageTarget();
        if (resultCode != RESULT_OK || role == null || cropFile == null || !cropFile.exists()) {
            return;
        }
        String path = cropFile.getAbsolutePath();
        // Lines spoken by this role are matched by RoleName and pointed at the new path before the
        // old avatar file is deleted.
        paragraphAdapter.replaceRoleAvatar(path, role.RoleName);
        if (role.RoleAvatar != null && role.RoleAvatar.length() > 0) {
            new File(role.RoleAvatar).delete();
        }
        role.RoleAvatar = path;
        role.IsAutoAvatar = false;
        saveDraft();
        refreshRoles();
        refreshSmallRoles();
        refreshContent();
    }

    private void placePicture(String path, boolean gif) {
        // A pending replacement swaps the path into that line's content, so the line keeps its
        // place and speaker.
        if (replaceIndex != -1) {
            paragraphAdapter.replaceContentByIndex(path, replaceIndex);
            VisibleParagraph paragraph = findParagraph(replaceIndex);
            clearImageTarget();
            saveDraft();
            if (paragraph != null) {
                updateParagraph(paragraph);
            }
            return;
        }
        clearImageTarget();
        StoryRole role = smallRoleAdapter.getSelectedRole();
        VisibleParagraph paragraph;
        if (role != null) {
            // Picture lines are type 9 with a speaker and 10 without, while GIFs use 15 and 14;
            // deleteParagraph relies on these four types when it removes the file.
            paragraph = new VisibleParagraph(paragraphAdapter.nextIndex(), gif ? 15 : 9, 0, role.RoleName, role.RoleAvatar, path);
            paragraph.IsMajorRole = role.IsMajor;
        } else {
            paragraph = new VisibleParagraph(paragraphAdapter.nextIndex(), gif ? 14 : 10, 0, "", "", path);
        }
        addParagraph(paragraph);
    }

    private boolean copyUri(Uri uri, File target) {
        try {
            // Copies the stream in 8 KB chunks until read returns no more bytes; any exception is
            // printed and reported as false, so the caller shows an error toast.
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Editing and deleting lines

    @Override
    public void onItemClick(View view, int index) {
        // A non-text line was long-pressed, so the menu can only replace or delete its picture;
        // menuIndex holds the line's Index.
        menuIndex = index;
        menuIsText = false;
        editMenuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, String text, int index) {
        // A text line was long-pressed; its text is kept so the edit screen can start from it.
        menuIndex = index;
        menuText = text;
        menuIsText = true;
        editMenuLayout.setVisibility(View.VISIBLE);
    }

    void openEditMenu() {
        editMenuLayout.setVisibility(View.GONE);
        // Text lines open the full-screen editor, which returns the same EDIT_INDEX under request
        // 11; picture lines reopen the picker with replaceIndex set.
        if (menuIsText) {
            EditContentActivity_.intent(this).extra("EDIT_CONTENT", menuText).extra("EDIT_INDEX", menuIndex).startForResult(11);
        } else {
            avatarRole = null;
            replaceIndex = menuIndex;
            selectImageLayout.setVisibility(View.VISIBLE);
        }
    }

    void handleEditResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The index returned is the line's Index field; -1 matches no line, and findParagraph then
        // gives null, so no row is refreshed.
        int index = data.getIntExtra("EDIT_INDEX", -1);
        paragraphAdapter.updateContentByIndex(data.getStringExtra("EDIT_CONTENT"), index);
        saveDraft();
        updateConsumeTime();
        VisibleParagraph paragraph = findParagraph(index);
        if (paragraph != null) {
            updateParagraph(paragraph);
        }
    }

    void deleteMenu() {
        editMenuLayout.setVisibility(View.GONE);
        List<VisibleParagraph> paragraphs = paragraphAdapter.getParagraphs();
        // menuIndex is an Index value, so the list is scanned for its position, because
        // deleteParagraph takes a position.
        for (int i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i).Index == menuIndex) {
                deleteParagraph(i);
                return;
            }
        }
    }

    void deleteParagraph(int position) {
        List<VisibleParagraph> paragraphs = paragraphAdapter.getParagraphs();
        // An out-of-range position is ignored.
        if (position < 0 || position >= paragraphs.size()) {
            return;
        }
        VisibleParagraph paragraph = paragraphs.get(position);
        // Picture and GIF lines own a file in the draft folder, and that file is deleted along
        // with the line.
        if ((paragraph.Type == 9 || paragraph.Type == 10 || paragraph.Type == 14 || paragraph.Type == 15) && paragraph.Content != null) {
            new File(paragraph.Content).delete();
        }
        paragraphAdapter.removeParagraphByIndex(paragraph.Index);
        saveDraft();
        updateConsumeTime();
    }

    void updateParagraph(VisibleParagraph paragraph) {
        // A line that is no longer in the list gives -1, so there is nothing to redraw.
        int position = paragraphAdapter.getParagraphs().indexOf(paragraph);
        if (position >= 0) {
            paragraphAdapter.notifyItemChanged(position);
        }
    }

    void refreshContent() {
        paragraphAdapter.notifyDataSetChanged();
        updateConsumeTime();
    }

    void scrollToLast() {
        RecyclerView.Adapter adapter = contentList.getAdapter();
        // An empty list has nothing to scroll to.
        if (adapter != null && adapter.getItemCount() > 0) {
            contentList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    void showText(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // Roles

    void editRole() {
        hideKeyboard();
        rolesLayout.setVisibility(View.VISIBLE);
    }

    void confirmEdit() {
        // Focus is cleared first, so a role name field that is being typed in loses focus before
        // the panel closes and the draft is saved.
        View focused = rolesList.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        roleAdapter.clearDeletingRole();
        rolesLayout.setVisibility(View.GONE);
        hideKeyboard();
        saveDraft();
        refreshSmallRoles();
        refreshContent();
    }

    // a tap on the dimmed background of the role panel
    void openRoles() {
        if (rolesLayout.getVisibility() == View.VISIBLE) {
            confirmEdit();
        } else {
            editRole();
        }
    }

    void refreshRoles() {
        roleAdapter.notifyDataSetChanged();
    }

    void refreshSmallRoles() {
        smallRoleAdapter.notifyDataSetChanged();
        smallRolesLayout.setVisibility(smallRoleAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        StoryRole role = smallRoleAdapter.getSelectedRole();
        typeTipText.setText(role != null ? role.RoleName : getString(R.string.editor_aside));
    }

    // RoleEditorAdapter: the "add role" footer
    @Override
    public void onAddRole() {
        // The default name counts up from the number of roles until it is free; e.g. with two
        // roles where the name for 2 is already taken, the next try uses 3.
        int number = roleAdapter.getRoles().size();
        String name = getString(R.string.editor_role_name, number);
        while (roleAdapter.hasRoleNamed(name)) {
            name = getString(R.string.editor_role_name, ++number);
        }
        StoryRole role = new StoryRole(name, "", false, true, false);
        roleAdapter.addRole(role);
        smallRoleAdapter.addRole(role);
        saveDraft();
        refreshRoles();
        refreshSmallRoles();
    }

    // RoleEditorAdapter: a role's avatar tapped, pick a new one
    @Override
    public void onRoleAvatarClick(StoryRole role) {
        hideKeyboard();
        // An avatar target clears replaceIndex, so the crop goes to request 10 and ends in
        // handleRoleResult.
        avatarRole = role;
        replaceIndex = -1;
        tempAvatarSourceText.setText(getString(R.string.editor_avatar_for, role.RoleName));
        editRoleAvatarCover.setVisibility(View.VISIBLE);
        selectImageLayout.setVisibility(View.VISIBLE);
    }

    // RoleEditorAdapter: delete confirmed
    @Override
    public void onRoleDeleted(StoryRole role) {
        // When the major role is deleted, reassignMajor is asked for a replacement before the
        // removal, and the lines are then re-marked for that replacement.
        StoryRole major = role.IsMajor ? roleAdapter.reassignMajor(role) : null;
        // Every line this role spoke is removed by name.
        paragraphAdapter.removeRoleParagraphs(role.RoleName);
        roleAdapter.removeRole(role);
        smallRoleAdapter.removeRole(role);
        if (smallRoleAdapter.getSelectedRole() == role) {
            smallRoleAdapter.setSelectedRole(role);
        }
        if (major != null) {
            paragraphAdapter.markMajorRole(major);
        }
        // The role's avatar file is deleted together with the role.
        if (role.RoleAvatar != null && role.RoleAvatar.length() > 0) {
            new File(role.RoleAvatar).delete();
        }
        saveDraft();
        refreshRoles();
        refreshSmallRoles();
        refreshContent();
    }

    // RoleEditorAdapter: isEffect true = small strip avatar (speaker of the next line), false = make major
    @Override
    public void onRoleSelected(StoryRole role, boolean isEffect) {
        if (isEffect) {
            smallRoleAdapter.setSelectedRole(role);
            refreshSmallRoles();
            return;
        }
        // Making a role major updates the role list and re-marks the lines, then saves.
        roleAdapter.setMajorRole(role);
        paragraphAdapter.markMajorRole(role);
        saveDraft();
        refreshRoles();
        refreshSmallRoles();
        refreshContent();
    }

    // RoleEditorAdapter: a role renamed
    @Override
    public void onRoleRenamed(String name, String oldName, StoryRole role) {
        // Lines store their speaker by name, so they are renamed by matching oldName.
        paragraphAdapter.renameRole(name, oldName);
        saveDraft();
        refreshSmallRoles();
        refreshContent();
    }

    // RoleEditorAdapter: Done key on a role name
    @Override
    public void onNameEditDone() {
        hideKeyboard();
    }

    // Preview

    void previewStory() {
        // An empty story has nothing to play.
        if (paragraphAdapter.getItemCount() == 0) {
            showText(getString(R.string.editor_empty_story));
            return;
        }
        hideKeyboard();
        onContentEdit();
        previewItems = paragraphAdapter.getParagraphs();
        // Hold times are assigned before playback, so each line that loadPreview reads carries the
        // HoldTime it sleeps for.
        paragraphAdapter.assignHoldTimes();
        // The preview adapter starts empty, gets the list height, no long-press menu and leading
        // padding, and replaces the editing adapter in contentList until quitPreview.
        previewAdapter = new ParagraphAdapter(this, AppUtils.getScreenWidth(this), contentList.getHeight());
        previewAdapter.setLongClickEnabled(false);
        previewAdapter.setLeadingPadding(true);
        contentList.setAdapter(previewAdapter);
        // The bar counts shown lines; e.g. with 5 lines it goes from 0 to 5.
        readProgressBar.setMax(previewItems.size());
        readProgressBar.setProgress(0);
        previewPosition = 0;
        previewPaused = false;
        previewing = true;
        previewLayout.setVisibility(View.VISIBLE);
        playTipLayout.setVisibility(View.VISIBLE);
        loadPreview();
    }

    void loadPreview() {
        try {
            // The loop ends when every line has been shown or previewing turns false; while
            // paused, it checks every 100 ms without advancing previewPosition.
            while (previewing && previewPosition < previewItems.size()) {
                if (previewPaused) {
                    Thread.sleep(100);
                    continue;
                }
                // The post-increment advances the position before showing, so the progress value
                // equals the number of lines already shown.
                VisibleParagraph paragraph = previewItems.get(previewPosition++);
                showParagraph(paragraph);
                scrollToLast();
                refreshPreview();
                // Thread.sleep takes milliseconds, so HoldTime is the line's time on screen in
                // milliseconds.
                Thread.sleep(paragraph.HoldTime);
            }
        } catch (InterruptedException e) {
            // cancelled by quitPreview
        }
    }

    void showParagraph(VisibleParagraph paragraph) {
        // A line that arrives after quitPreview is not added.
        if (previewing) {
            previewAdapter.addParagraph(paragraph);
        }
    }

    void refreshPreview() {
        readProgressBar.setProgress(previewPosition);
    }

    boolean handleTouch(View view, MotionEvent event) {
        if (!previewing) {
            return false;
        }
        // Only a finger lift pauses playback, but every touch is reported as handled while
        // previewing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            playTipLayout.setVisibility(View.GONE);
            previewPaused = true;
            pauseCoverLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    void hidePauseCover() {
        pauseCoverLayout.setVisibility(View.GONE);
        previewPaused = false;
    }

    void quitPreview() {
        // The flag is cleared first so the loop stops at its next check; cancelAll with true
        // interrupts a task that is sleeping, which the loop catches as InterruptedException.
        previewing = false;
        BackgroundExecutor.cancelAll("PreviewTaskId", true);
        previewLayout.setVisibility(View.GONE);
        pauseCoverLayout.setVisibility(View.GONE);
        playTipLayout.setVisibility(View.GONE);
        // The editing adapter comes back unchanged, and previewStory builds a new preview adapter
        // each time.
        contentList.setAdapter(paragraphAdapter);
        scrollToLast();
    }

    // Leaving and publishing

    void goBack() {
        // Back during preview only leaves the preview, and the editor stays open.
        if (previewing) {
            quitPreview();
            return;
        }
        saveDraft();
        finish();
    }

    void publish() {
        if (paragraphAdapter.getItemCount() == 0) {
            showText(getString(R.string.editor_empty_story));
            return;
        }
        // Hold times are set before saving, so the stored draft that the publish screen reads by
        // EDITOR_STORY_ID carries them.
        paragraphAdapter.assignHoldTimes();
        saveDraft();
        PublishStoryActivity_.intent(this).extra("EDITOR_STORY_ID", story.LocalStoryId).extra("UPDATE_STORY_INFO", false).start();
    }
}
