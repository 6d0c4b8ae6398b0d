/*
 * Lists the logged-in user's stories by merging drafts from the per-nickname LocalStoryCache with
 * pages of published stories from StoryApi, and routes taps to the chapter editor, the info editor
 * or the detail screen. loadFirstPage and loadMore fetch a page and pass it to showStories or
 * appendStories, which wrap each story in a MyStoryItem paired with its matching local copy.
 * Editing a published story first checks for a local copy with the same InfoVersion; without one,
 * downloadStory fetches the first chapter archive, imports it and opens it from
 * onDownloadFinished. editStoryId, fromPublish, updateLocalInfo and pendingStory carry state
 * across these steps and back into onResume. One overlay serves both the removal-reason message
 * and the delete confirmation, and it takes Back while visible.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.jalnerix.adapter.MyStoriesAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.GetStoryListWithPageSumResultV3;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.MyStoryItem;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.MyStoryListener;
import com.jalnerix.util.AppUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;

public class BaseMyStoriesActivity extends BaseActivity
        implements MyStoryListener {

    RelativeLayout overlayLayout;
    TextView messageText;
    RelativeLayout confirmLayout;

    TextView titleView;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout emptyLayout;
    RelativeLayout downloadLayout;
    RelativeLayout errorLayout;
    RelativeLayout loadingLayout;
    TextView progressText;
    ProgressBar progressBar;

    ListView listView;

    private MyStoriesAdapter adapter;
    AppPreferences preferences;
    StoryApi storyApi;
    private UMSocialService shareService;

    /**
     * Cached drafts for the current nickname, sorted with LocalEditStory as comparator.
     * loadLocalCache replaces the list, and syncLocalState and findLocalByIndex read it.
     */
    private List<LocalEditStory> localStories;
    /**
     * Published story being downloaded. downloadStory needs it set beforehand, and
     * onDownloadFinished clears it.
     */
    private StoryV3 pendingStory;
    private int pageSize = 8;
    /**
     * Id of the story last handed to an editor screen. A non-blank value makes onResume reload
     * that story, and loadEditedStory resets it to empty.
     */
    private volatile String editStoryId = "";
    /**
     * True when the edit began in startEdit, so a finished download opens the info editor rather
     * than the chapter editor.
     */
    private volatile boolean fromPublish = false;
    /**
     * One-shot flag set in startEdit for status-1 stories and reset by the next openEditStory
     * call.
     */
    private volatile boolean updateLocalInfo = false;

    /**
     * Reloads the cache and returns items only for drafts in state 500 whose MappingStoryId is 0,
     * meaning they have no published counterpart. Callers that ignore the result call it just to
     * refresh localStories.
     */
    private List<MyStoryItem> buildLocalItems(){
        loadLocalCache();
        List<MyStoryItem> result = new ArrayList<MyStoryItem>();
        if (localStories != null){
            for (LocalEditStory local : localStories) {
                MyStoryItem item = new MyStoryItem();
                item.LocalStory = local;
                if (local.StoryState == 500 && local.MappingStoryId == 0){
                   result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Copies the remote Status onto every local draft mapped to this story and saves each one it
     * changes. It then returns the last mapped draft, which always matches after that update, or
     * null if none map. For example, a draft with StoryState 3 mapped to remote Index 42 with
     * Status 1 is saved as 1 and returned.
     */
    private LocalEditStory syncLocalState(StoryV3 remote){
        LocalEditStory result = null;
        if (localStories != null) {
            for (LocalEditStory local : localStories) {
                if (local.MappingStoryId == remote.Index && local.StoryState != remote.Status){
                    local.StoryState = remote.Status;
                    LocalStoryCache.getInstance(this, preferences.nickname().getOr("none")).saveStory(local);
                }
                if (local.MappingStoryId == remote.Index && local.StoryState == remote.Status){
                    result = local;
                }
            }
        }
        return result;
    }

    /**
     * Wraps each remote story with its synced local draft. A null list gives an empty list, and
     * every item gets a Story even when no draft matches.
     */
    private List<MyStoryItem> buildItems(List<StoryV3> remoteStories){
        List<MyStoryItem> result = new ArrayList<MyStoryItem>();
        if (remoteStories != null){
            for (StoryV3 remote : remoteStories) {
                MyStoryItem item = new MyStoryItem();
                item.Story = remote;
                item.LocalStory = syncLocalState(remote);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Leaves the screen with a toast when no nickname is stored, because the cache and the list
     * request are both keyed on it. Otherwise it sets a 10-second client timeout and a 40dp pull
     * distance, and registers this activity for refresh and scroll events.
     */
    void initView() {
        MobclickAgent.onEvent(this, "OpenMyStory");
        if (!preferences.nickname().exists()){
            finish();
            Toast.makeText(BaseMyStoriesActivity.this, getString(R.string.info_access_denied_without_login), Toast.LENGTH_SHORT).show();
            return ;
        }
        attachStateViews(emptyLayout);
        titleView.setText(getString(R.string.title_activity_my_stories));
        storyApi.setClient(new TimeoutClient(10 * 1000));
        refreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(this, 40));
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        listView.setOnScrollListener(this);
    }

    /**
     * Records storyId so onResume reloads it on return. It also passes the one-shot
     * updateLocalInfo value as an extra and then resets the flag.
     */
    private void openEditStory(String storyId){
        MobclickAgent.onEvent(this, "OpenEditStoryInfo");
        editStoryId = storyId;
        Intent intent = PublishStoryActivity_.intent(this).get();
        intent.putExtra("EDITOR_STORY_ID", storyId);
        intent.putExtra("UPDATE_STORY_INFO", true);
        if (updateLocalInfo){
            intent.putExtra("UPDATE_STORY_LOCAL_INFO", true);
        }
        else{
            intent.putExtra("UPDATE_STORY_LOCAL_INFO", false);
        }
        updateLocalInfo = false;
        startActivity(intent);
    }

    /**
     * Opens the chapter editor for a local id. Like openEditStory it records editStoryId, but it
     * sends no update flags.
     */
    private void openEditor(String storyId){
        editStoryId = storyId;
        Intent intentEditor = EditorActivity_.intent(this).get();
        intentEditor.putExtra("EDITOR_STORY_ID", storyId);
        startActivity(intentEditor);
    }

    // Reloads the story that was just edited and refreshes its list entry
    void loadEditedStory() {
        LocalEditStory localStory = LocalStoryCache.getInstance(this, preferences.nickname().getOr("none")).loadStory(editStoryId);
        StoryV3 webStory = null;
        // Only drafts mapped to a published story are fetched again. If the fetch fails, webStory
        // stays null and the adapter still gets the local copy.
        if (localStory != null && localStory.MappingStoryId != 0) {
            try {
                GetStoryInfoResult result = storyApi.getStoryInfo(localStory.MappingStoryId, preferences.token().getOr(""));
                if (result.Result && result.Data != null && result.Data.length > 0) {
                    webStory = result.Data[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (webStory != null){
            Log.w("MyStories", "web story:" + webStory.Title);
        }
        if (localStory != null){
            Log.w("MyStories", "local story:" + localStory.StoryName);
        }
        if (adapter != null) {
            adapter.updateStory(localStory, webStory);
            notifyChanged();
        }
        // Cleared so that the next onResume does not reload the same story again.
        editStoryId = "";
    }

    @Override
    protected void loadMoreData() {
        // Loads the page at currentPage with the same request as the first page and appends it to
        // the list.
        loadMore();
    }

    @Override
    protected void reloadData() {
        // A pull refresh rebuilds the whole list from the page at currentPage, not only the new
        // stories.
        loadFirstPage();
    }

    @Override
    protected void loadData(){
        loadFirstPage();
    }

    void appendStories(List<StoryV3> stories){
        // Does nothing when no adapter exists yet, so a page that arrives before the first
        // showStories is dropped.
        if (adapter != null){
            adapter.addItems(buildItems(stories));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRefreshFinished() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds the adapter from scratch with local-only drafts first and remote stories after
     * them, and toggles the empty view by the total count. A null list keeps the current adapter;
     * an empty list still shows the local drafts.
     */
    void showStories(List<StoryV3> stories) {
        if (stories != null){
            if (adapter != null) {
                adapter = null;
            }

            List<MyStoryItem> items = buildLocalItems();
            items.addAll(buildItems(stories));
            if (items.size() == 0){
                showEmptyView();
            }
            else{
                hideEmptyView();
            }

            adapter = new MyStoriesAdapter(this, items);
            adapter.setListener(this);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns whether there was an adapter to notify.
     */
    @Override
    protected boolean refreshAdapterIfNeeded() {
        boolean refreshed = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            refreshed = true;
        }
        return refreshed;
    }

    /**
     * Returns the first cached draft mapped to this story's Index, but only when the story has at
     * least one chapter. Otherwise it returns null, and both callers then download the story.
     */
    LocalEditStory findLocalByIndex(StoryV3 story){
        LocalEditStory localStory = null;
        if (story.Chapters != null && story.Chapters.length > 0){
            if (localStories != null){
                for (LocalEditStory local : localStories) {
                    if (local.MappingStoryId == story.Index){
                        localStory = local;
                        break;
                    }
                }
            }

        }
        return localStory;
    }

    /**
     * Updates only the percentage text; the bar itself is bound to the download through Ion's
     * progressBar option.
     */
    void showProgress(int percent){
        progressText.setText(String.valueOf(percent) + "%");
    }

    void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * On success it refreshes localStories so the imported copy can be found, then opens the info
     * editor when the download came from startEdit and the chapter editor otherwise. On failure
     * the download panel stays up with its error view. In both cases fromPublish and pendingStory
     * are cleared.
     */
    void onDownloadFinished(String storyLocalId, boolean success){
        Log.w("MyStories", "download edit story complete :" + storyLocalId);
        if (success) {
            buildLocalItems();
            if (fromPublish) {
                openEditStory(storyLocalId);
            }
            else {
                openEditor(storyLocalId);
            }
            downloadLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        }
        else{
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        fromPublish = false;
        pendingStory = null;
    }

    /**
     * Requests page currentPage of size pageSize with the token and nickname. pageSum changes only
     * when the page has stories, and an unsuccessful result gives an empty list, so showStories
     * still shows the local drafts.
     */
    void loadFirstPage() {
        List<StoryV3> stories = new ArrayList<StoryV3>();
        Log.w("MyStories", "Current Token: <hidden>");
        Log.w("MyStories", preferences.nickname().getOr(""));
        GetStoryListWithPageSumResultV3 result = storyApi.getStoryListV3(preferences.token().getOr(""), preferences.nickname().getOr(""), currentPage, pageSize);
        if (result.Result && result.Data != null && result.Data.Stories != null && result.Data.Stories.length > 0){
            pageSum = result.Data.PageSum;
            stories.addAll(Arrays.asList(result.Data.Stories));
        }
        showStories(stories);
    }

    /**
     * Same request as loadFirstPage, but the result is appended to the existing adapter instead of
     * replacing it.
     */
    void loadMore() {
        List<StoryV3> stories = new ArrayList<StoryV3>();
        GetStoryListWithPageSumResultV3 result = storyApi.getStoryListV3(preferences.token().getOr(""), preferences.nickname().getOr(""), currentPage, pageSize);
        if (result.Result && result.Data != null && result.Data.Stories != null && result.Data.Stories.length > 0){
            pageSum = result.Data.PageSum;
            stories.addAll(Arrays.asList(result.Data.Stories));
        }
        appendStories(stories);
    }

    void loadLocalCache(){
        // A missing nickname falls back to the "none" cache, the same key every other cache call
        // here uses.
        localStories = LocalStoryCache.getInstance(this, preferences.nickname().getOr("none")).loadAllStories();
        Collections.sort(localStories, new LocalEditStory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_general);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.title_activity_my_stories));
        MobclickAgent.onResume(this);
        // A non-blank editStoryId means an editor was opened from this screen, so the returning
        // story's row is refreshed.
        if (!AppUtils.trimToEmpty(editStoryId).equals("")){
            loadEditedStory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.title_activity_my_stories));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onMyStorySelected(MyStoryItem item) {
        startEdit(item);
    }

    /**
     * Dispatches by item content: an unpublished draft in state 500 opens the editor, remote
     * status 1 or 9 opens the detail screen, and 7 or 3 goes through openRemoteStory. The checks
     * are separate ifs, so any other status does nothing.
     */
    void onItemClick(MyStoryItem item) {
        if (adapter != null)
            adapter.clearSelection();
        if (item.LocalStory != null && item.LocalStory.StoryState == 500 && item.Story == null) {
            openEditorFor(item.LocalStory);
        }
        if (item.Story != null && (item.Story.Status == 1 || item.Story.Status == 9)) {
            openStoryDetail(item.Story);
        }
        if (item.Story != null && (item.Story.Status == 7 || item.Story.Status == 3)) {
            openRemoteStory(item);
        }

    }

    /**
     * Shows the overlay in message mode and hides the confirm buttons. A blank reason falls back
     * to a fixed default text.
     */
    @Override
    public void showRemovalReason(String reason) {
        overlayLayout.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        String trimmed = AppUtils.trimToEmpty(reason);
        String message = trimmed.length() == 0
                ? "作品里有黄暴内容，修改后再发布吧~"
                : trimmed;
        messageText.setText(message);
    }

    /**
     * Remembers the draft id and shows the overlay in confirm mode. Nothing is deleted until
     * confirmAction runs.
     */
    @Override
    public void onDeleteDraft(String storyId) {
        Log.w("MyStories", "onDeleteLocalStory : " + storyId);
        pendingDeleteId = storyId;
        overlayLayout.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
    }

    private volatile String pendingDeleteId = "";

    /**
     * Only if the cache deletes the draft does it refresh localStories, drop the row and update
     * the empty view from the remaining count. The overlay closes and the pending id is cleared in
     * every case.
     */
    void confirmAction() {
        if (pendingDeleteId != null && pendingDeleteId.length() > 0) {
            if (LocalStoryCache.getInstance(this, preferences.nickname().getOr("none")).deleteStory(pendingDeleteId)) {
                buildLocalItems();
                if (adapter != null){
                    adapter.removeLocalStory(pendingDeleteId);
                    if (adapter.getCount() == 0){
                        showEmptyView();
                    }
                    else{
                        hideEmptyView();
                    }
                }
            }
        }
        overlayLayout.setVisibility(View.GONE);
        pendingDeleteId = "";
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, Back only closes it instead of leaving the screen.
        if (overlayLayout.getVisibility() == View.VISIBLE){
            overlayLayout.setVisibility(View.GONE);
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Cancels a pending delete as well as closing the overlay.
     */
    void hideOverlay(){
        pendingDeleteId = "";
        overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Behaves like Back, but finishes the activity directly.
     */
    void handleBack(){
        if (overlayLayout.getVisibility() == View.VISIBLE){
            overlayLayout.setVisibility(View.GONE);
        }
        else{
            finish();
        }
    }

    void notifyChanged(){
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    // Downloads the published story archive and imports it as a local editable copy
    void downloadStory(final LocalEditStory localStory) {
        // Resets the panel to its loading state before any checks, so a previous error view does
        // not linger.
        progressBar.setProgress(0);
        downloadLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // Needs pendingStory with a nonzero Index and at least one chapter. Otherwise the panel is
        // hidden, fromPublish is reset and a toast reports the failure.
        if (pendingStory != null && pendingStory.Index != 0 && pendingStory.Chapters != null && pendingStory.Chapters.length > 0) {
            // The archive address is built from the story Index, chapter number 1 and the first
            // chapter's Version.
            String downloadUrl = String.format(ServerAddress.of("http://dl.example/story/%d/chapter/%d.zip?v=%d"), pendingStory.Index, 1, pendingStory.Chapters[0].Version);
            String savePath = "";
            LocalEditStory usingStory = null;
            // An existing draft's id and zip path are reused so the import is tied to that draft.
            // Without one, a new random local id is made.
            if (localStory != null && localStory.LocalStoryId != null){
                usingStory = localStory;
                savePath = LocalStoryCache.getInstance(this, preferences.nickname().getOr("none")).getZipPath(usingStory);
            }
            else{
                usingStory = new LocalEditStory();
                usingStory.LocalStoryId = UUID.randomUUID().toString();
                savePath = LocalStoryCache.getInstance(this, preferences.nickname().getOr("none")).getZipPath(usingStory);
            }

            // Final so the callback can use it. This is both the id given to importPublishedStory
            // and the id opened afterwards.
            final String storyId = usingStory.LocalStoryId;

            Log.w("MyStories", "download edit story :" + downloadUrl);
            Log.w("MyStories", "download edit savePath :" + savePath);
            Ion.with(this)
                    .load(downloadUrl)
                    .progressBar(progressBar)
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            // For example, 512 of 2048 bytes gives 25. The value is shown only
                            // once total is positive.
                            final int currentProgress = (int) ((float)downloaded / total * 100);
                            if (total > 0)
                                showProgress(currentProgress);
                        }
                    })
                    .write(new File(savePath))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            boolean success = false;
                            if (e != null) {
                                // A cancelled download ends quietly; any other error shows a
                                // toast.
                                if (!(e instanceof CancellationException))
                                    showToast(getString(R.string.err_redirect_cannot_load_data));
                            }
                            else{
                                try {
                                    // Imports the archive as pendingStory under storyId. The
                                    // downloaded zip is deleted afterwards whether or not the
                                    // import worked.
                                    success = LocalStoryCache.getInstance(BaseMyStoriesActivity.this, preferences.nickname().getOr("none")).importPublishedStory(file.getAbsolutePath(), pendingStory, storyId);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                    showToast(getString(R.string.err_redirect_cannot_load_data));
                                }
                                finally {
                                    if (file != null && !file.delete()) {
                                        Log.d("Mobok", String.format("delete %s failed", file.getAbsolutePath()));
                                    }
                                }
                            }
                            // Runs on every outcome, so the panel and the pending state are always
                            // settled.
                            onDownloadFinished(storyId, success);
                        }
                    });
        } else {
            downloadLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            fromPublish = false;
            showToast("下载失败:无法获取作品编号");
        }
    }

    void handleShareResult(int resultCode, Intent intent){
        // The share service is created on first use and then kept for later results.
        if (shareService == null) {
            shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        }
        // The sign-in result is forwarded only when the share configuration holds a matching SSO
        // handler.
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(5668);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(5668, resultCode, intent);
            shareService.getConfig().addFollow(SHARE_MEDIA.SINA, "0000000000");
        }
    }


    @Override
    public void onEditDraft(String storyId) {
        openEditStory(storyId);
    }

    /**
     * Edits the info of a published story. A local copy with the same InfoVersion opens at once;
     * otherwise the story is downloaded first, and fromPublish makes the finished download open
     * the info editor. Status 1 also asks that editor to update the local info.
     */
    void startEdit(final MyStoryItem item){
        if (item.Story != null) {
            if (item.Story.Status == 1) {
                updateLocalInfo = true;
            }
            fromPublish = true;
            LocalEditStory localStory = findLocalByIndex(item.Story);
            if (localStory != null && localStory.LastVersionNum == item.Story.InfoVersion){
                openEditStory(localStory.LocalStoryId);
            }
            else {
                Log.w("MyStories", "start download story:" + item.Story.Title);
                pendingStory = item.Story;
                downloadStory(localStory);
            }
        }
    }

    /**
     * The whole story object is passed together with chapter index -1.
     */
    void openStoryDetail(StoryV3 item){
        Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
        intent.putExtra("EXTRA_STORY", item);
        intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
        startActivity(intent);
    }

    void openEditorFor(LocalEditStory localStory) {
        openEditor(localStory.LocalStoryId);
    }

    /**
     * Stories with CreatedBy 0 go to the detail screen. Others open the chapter editor, with a
     * download first when no local copy has the current InfoVersion.
     */
    void openRemoteStory(MyStoryItem item){
        if (item.Story != null){
            if (item.Story.CreatedBy == 0){
                openStoryDetail(item.Story);
            }
            else {
                LocalEditStory localStory = findLocalByIndex(item.Story);
                Log.w("MyStories", "storyVersion :" + item.Story.InfoVersion);
                if (localStory != null && localStory.LastVersionNum == item.Story.InfoVersion) {
                    openEditor(localStory.LocalStoryId);
                } else {
                    Log.w("MyStories", "start download story:" + item.Story.Title);
                    pendingStory = item.Story;
                    downloadStory(localStory);
                }
            }
        }
    }

}
