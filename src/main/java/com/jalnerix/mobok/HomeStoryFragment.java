/*
 * Builds the home story list and reacts to taps on it. loadHomeData gathers search keywords,
 * announcements and the first page of stories; showStories groups them into HomeStoryItem rows
 * with buildItems and installs a new HomeStoryAdapter, while loadPage and appendStories add later
 * pages to that same adapter. The sectorState field is shared by these calls: buildItems only
 * advances it and showStories resets it, so an appended page continues in the sector where the
 * list ended. initViews shows keywords and stories cached in StoryCache before any request
 * completes.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnerix.adapter.HomeStoryAdapter;
import com.jalnerix.api.AnnouncementApi;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryCache;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.CoverCrop;
import com.jalnerix.entity.GetAnnouncementResult;
import com.jalnerix.entity.GetSearchConditionResult;
import com.jalnerix.entity.GetStoryListWithPageSumResultV3;
import com.jalnerix.entity.HomeStoryItem;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.StoryPlayListener;
import com.jalnerix.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeStoryFragment extends BaseShareFragment implements StoryPlayListener {

    /**
     * 列表View实例
     */
    ListView listView;

    RelativeLayout storyContainer;

    SwipeRefreshLayout refreshLayout;

    AppPreferences userSession;

    /**
     * 故事接口实例
     */
    StoryApi storyApi;

    AnnouncementApi announcementApi;

    /**
     * 友盟页面统计
     */
    private String pageName = "首页";
    /**
     * 列表适配器
     */
    private HomeStoryAdapter adapter;
    /**
     * Set from the screen width in initViews and handed to each new adapter.
     */
    private int columnWidth = 0;
    /**
     * 本地缓存
     */
    private StoryCache storyCache;
    /**
     * 当前模块状态
     * 0：初始状态。
     * 1：进入第一模块.
     * 2：进入第二模块.
     * 3：进入第三模块.
     * 4：进入第四模块.
     */
    private int sectorState = 0;
    /**
     * 搜索条件
     */
    private List<String> keywords;


    @Override
    protected void setupList() {
        loadHomeData();
    }

    @Override
    protected void onLoadFinished() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void loadFirstPage() {
        loadHomeData();
    }

    @Override
    protected void loadNextPage() {
        loadPage();
    }

    @Override
    protected boolean hasCachedData() {
        // True when an adapter exists, unless the list's first visible row is row 0; only in the
        // true case are the rows also redrawn, and at the top or without an adapter nothing is
        // touched.
        if (adapter == null) {
            return false;
        }
        boolean hasData = true;
        if (listView != null && listView.getFirstVisiblePosition() == 0) {
            hasData = false;
        } else {
            adapter.notifyDataSetChanged();
        }
        return hasData;
    }

    /**
     * 点击模块进入相应界面
     */
    void onStoryItemClick(HomeStoryItem item) {
        // Sector types 2 and 7, and any type not checked below, open nothing.
        if (!isAdded() || item == null) {
            return;
        }
        if (item.SectorType == 1 || item.SectorType == 3 || item.SectorType == 4) {
            if (item.PrimaryStory != null) {
                // Type 99 marks an announcement row from loadHomeData, whose Reason holds the
                // announcement URL, so it opens in the web view.
                if (item.PrimaryStory.Type == 99) {
                    Intent intent = WebViewActivity_.intentBuilder(getActivity()).get();
                    intent.putExtra("EXTRA_URL", item.PrimaryStory.Reason);
                    intent.putExtra("EXTRA_TITLE", item.PrimaryStory.Title);
                    startActivity(intent);
                } else {
                    item.PrimaryStory.Ticket = 1;
                    Intent intent = StoryDetailListActivity_.intentBuilder(getActivity()).get();
                    intent.putExtra("EXTRA_STORY", item.PrimaryStory);
                    intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
                    startActivity(intent);
                }
            }
        }
        if (item.SectorType == 6) {
            MobclickAgent.onEvent(getActivity() , "OpenEditorFromHome");
            // Only a user with a stored nickname and role 2 goes straight to the editor; everyone
            // else is sent to author registration.
            if (userSession.nickname().exists() && userSession.role().get() == 2) {
                startActivity(EditorActivity_.intent(getActivity()).get());
            } else {
                RegisterAuthorActivity_.newBuilder(this).start();
            }
        }
        if (item.SectorType == 5) {
            Intent intent = RecommendStoryActivity_.intent(getActivity()).get();
            intent.putExtra("EXTRA_DEFAULT_SELECTED_PAGE_INDEX", 1);
            startActivity(intent);
        }
    }

    void showStories(List<StoryV3> stories) {
        if (!isAdded()) {
            return;
        }
        if (adapter != null) {
            adapter = null;
        }
        // Resetting the state makes buildItems group the new list from the first sector again.
        sectorState = 0;
        List<HomeStoryItem> items = buildItems(stories);
        adapter = new HomeStoryAdapter(getActivity(), columnWidth, this, this, items);
        // Keywords exist only after initViews read cached ones or loadHomeData fetched a non-empty
        // set.
        if (keywords != null) {
            adapter.setSearchKeywords(keywords);
        }
        listView.setAdapter(adapter);
    }

    /**
     * 将获取到的数据按照模块进行组合
     */
    List<HomeStoryItem> buildItems(List<StoryV3> stories) {
        // Stories are grouped into sectors 1 to 4 in order, and a story that fits no branch for
        // the current state, such as a Type 3 story at state 0, produces no row. Example from
        // state 0 with types 99, 1, 3, 3, 3, 1, 2, where the first Type 1 passes the first
        // survival check and the second passes the second: rows are 1, 1, marker 5, 2 holding two
        // stories, 2, marker 6, 3, marker 7, 3, ending at state 4.
        List<HomeStoryItem> items = new ArrayList<>();
        for (int i = 0; i < stories.size(); i++) {
            HomeStoryItem item = null;
            StoryV3 story = stories.get(i);

            if ((sectorState == 0 || sectorState == 1) && (story.Type == 1 || story.Type == 2) && AppUtils.isInFirstSurvivalRange(story.SurvivalAt)) {
                //进入第一模块
                sectorState = 1;
                item = new HomeStoryItem();
                item.PrimaryStory = story;
                item.SectorType = 1;
            } else if ((sectorState == 1 || sectorState == 2) && story.Type == 3) {
                //进入第二模块
                item = new HomeStoryItem();
                item.PrimaryStory = story;
                item.SectorType = 2;
                // Only the first Type 3 story after sector 1 gets the type 5 row before it and the
                // tag-header flag.
                if (sectorState == 1) {
                    HomeStoryItem moreItem = new HomeStoryItem();
                    moreItem.SectorType = 5;
                    items.add(moreItem);
                    item.IsTagHeader = true;
                }
                sectorState = 2;
                // Consecutive Type 3 stories share one row; the partner is consumed by advancing
                // i, so it is not visited again.
                if (i + 1 < stories.size()) {
                    StoryV3 secondStory = stories.get(i + 1);
                    if (secondStory.Type == 3) {
                        item.SecondaryStory = secondStory;
                        i++;
                    }
                }
            } else if ((sectorState == 2 || sectorState == 3) && story.Type == 1 && AppUtils.isInSecondSurvivalRange(story.SurvivalAt)) {
                //进入第三模块
                item = new HomeStoryItem();
                item.PrimaryStory = story;
                item.SectorType = 3;
                if (sectorState == 2) {
                    HomeStoryItem tagItem = new HomeStoryItem();
                    tagItem.SectorType = 6;
                    items.add(tagItem);
                    item.IsTagHeader = true;
                }
                sectorState = 3;
            } else if (sectorState == 3 || sectorState == 4) {
                //进入第四模块
                item = new HomeStoryItem();
                // From state 3 on, any story the third branch rejects lands here, still as
                // SectorType 3; the first one inserts the type 7 search row carrying the current
                // keywords.
                item.PrimaryStory = story;
                item.SectorType = 3;
                if (sectorState == 3) {
                    HomeStoryItem searchItem = new HomeStoryItem();
                    searchItem.SectorType = 7;
                    searchItem.searchList = keywords;
                    items.add(searchItem);
                }
                sectorState = 4;
            }
            // Announcements always become sector 1 rows, replacing any item built above, though a
            // branch may already have moved sectorState or added a marker row.
            if (story.Type == 99) {
                item = new HomeStoryItem();
                item.PrimaryStory = story;
                item.SectorType = 1;
            }

            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    void appendStories(StoryV3[] stories) {
        // Needs the adapter created by showStories; buildItems continues from the sectorState the
        // list last reached.
        adapter.appendStories(buildItems(Arrays.asList(stories)));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStoryPlay(StoryV3 story) {
        if (!isAdded()) {
            return;
        }
        if (story != null) {
            story.Ticket = 1;
            Intent intent = StoryDetailListActivity_.intentBuilder(getActivity()).get();
            intent.putExtra("EXTRA_STORY", story);
            intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
            startActivity(intent);
        } else {
            MobclickAgent.onEvent(getActivity(), "OpenMysteryStory");
            startActivity(MysteryActivity_.intent(getActivity()).get());
        }
    }

    @Override
    protected void onDownloadProgress() {
        // HomeFragment overrides notifyDataChanged to run on the main looper, so this callback may
        // come from any thread.
        notifyDataChanged();
    }

    void initViews() {
        attachStateViews(storyContainer);
        attachFooter(listView);
        setEmptyEnabled(false);

        // Must be set before the cached list below is shown, because showStories passes it to the
        // adapter.
        columnWidth = AppUtils.getScreenWidth(getActivity());

        storyApi.setClient(new TimeoutClient(10000));

        listView.setOnScrollListener(this);

        refreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(getActivity(), 40.0F));
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setRefreshing(false);

        //读取缓存的搜索条件
        storyCache = new StoryCache(getActivity());
        // Keywords are read before the cached stories so the adapter built from the cache receives
        // them.
        if (storyCache.hasSearchCondition()) {
            try {
                keywords = Arrays.asList(storyCache.loadSearchCondition().Keywords);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //读取缓存的 v3 协议的故事列表
        if (storyCache.hasStories()) {
            try {
                List<StoryV3> storyList = new ArrayList<>();
                storyList.addAll(Arrays.asList(storyCache.loadStoriesV3()));
                setLoadingEnabled(false);
                setErrorEnabled(false);
                showStories(storyList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Issues the keyword, announcement and story requests in turn, each in its own try block, so
     * one failing does not stop the others.
     */
    void loadHomeData() {
        //获取搜索条件
        try {
            GetSearchConditionResult searchConditionResult = storyApi.getSearchConditions();
            // Keywords are replaced only by a successful non-empty result, so a failed request
            // keeps the previous set.
            if (searchConditionResult.Result && searchConditionResult.Data != null && searchConditionResult.Data.Keywords != null && searchConditionResult.Data.Keywords.length > 0) {
                keywords = Arrays.asList(searchConditionResult.Data.Keywords);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取故事列表
        List<StoryV3> storyList = new ArrayList<>();
        try {
            GetAnnouncementResult announcementResult = announcementApi.getAnnouncement();
            // Each announcement becomes a Type 99 story with its URL in Reason and a zeroed crop,
            // and all of them precede the fetched stories.
            for (int i = 0; i < announcementResult.Data.length; i++) {
                StoryV3 story = new StoryV3();
                story.Title = announcementResult.Data[i].Title;
                story.CoverURL = announcementResult.Data[i].CoverURL;
                story.Reason = announcementResult.Data[i].URL;
                story.ConsumeTime = "200000";
                story.Tags = new String[]{"体验"};
                story.Type = 99;
                story.SmallCoverURL = story.CoverURL;
                story.CoverCrop = new CoverCrop();
                story.CoverCrop.H = 0;
                story.CoverCrop.W = 0;
                story.CoverCrop.X = 0;
                story.CoverCrop.Y = 0;

                storyList.add(story);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            GetStoryListWithPageSumResultV3 storyListResult = storyApi.getStoryListV3ByUser(userSession.token().getOr(""), currentPage, 10);
            if (storyListResult != null && storyListResult.Result && storyListResult.Data.Stories != null && storyListResult.Data.Stories.length > 0) {
                pageSum = storyListResult.Data.PageSum;
                storyList.addAll(Arrays.asList(storyListResult.Data.Stories));
                // The cache is updated only when the story page is non-empty, and the saved array
                // includes the announcements ahead of it.
                storyCache.saveStoriesV3(storyList.toArray(new StoryV3[storyList.size()]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If both requests yielded nothing, the list already on screen stays as it is.
        if (storyList.size() > 0) {
            showStories(storyList);
        }
    }

    void loadPage() {
        // Has no try block, so exceptions from the request reach the caller; page size is 10, as
        // in loadHomeData.
        GetStoryListWithPageSumResultV3 result = storyApi.getStoryListV3ByUser(userSession.token().getOr(""), this.currentPage, 10);
        if (result.Result && result.Data.Stories != null) {
            this.pageSum = result.Data.PageSum;
            appendStories(result.Data.Stories);
        }
    }

    void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 模块可视
     */
    void onFragmentSelected() {
        // The boolean from hasCachedData is discarded, so selecting the page only redraws rows
        // when the list is scrolled away from the top.
        refreshIfVisible();
    }

    void refreshIfVisible() {
        hasCachedData();
    }

    public void onShow() {
        if (!isAdded()) {
            return;
        }
        // Page tracking started here is ended in onHide.
        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(getActivity());
    }

    public void onHide() {
        if (!isAdded()) {
            return;
        }
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(getActivity());
    }
}
