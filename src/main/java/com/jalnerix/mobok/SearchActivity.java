/*
 * Takes a keyword from the launching intent or the search box and pages
 * StoryApi.searchStoriesByKeyword results into a list. performSearch and retrySearch go through
 * startSearch, which resets the inherited currentPage and pageSum before searchStory. Later pages
 * come through loadMoreData with the same keyword and are appended to the existing adapter. With
 * no keyword, loadSearchConditions fills the hot keyword and author grid from the network or its
 * cached copy, and tapping an entry runs it as a search. coverLayout and the keyboard are shown
 * while typing and hidden when a search starts.
 */
package com.jalnerix.mobok;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.HotSearchAdapter;
import com.jalnerix.adapter.SpecialStoryAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryCache;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetSearchConditionResult;
import com.jalnerix.entity.GetSearchStoryWithPageSumResult;
import com.jalnerix.entity.SearchCondition;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches stories by keyword, page by page. Before a search it shows the hot keywords and
 * authors; a keyword that names a tag also links to that tag's page.
 */
public class SearchActivity extends BaseShareActivity {

    FrameLayout loadingLayout;
    FrameLayout coverLayout;
    EditText searchEditText;
    ListView searchListView;
    RelativeLayout noResultLayout;
    RelativeLayout networkErrorLayout;
    TextView matchCountText;
    ImageView searchButton;
    RelativeLayout editContainer;
    RelativeLayout subjectLayout;
    TextView noResultText;
    RelativeLayout authorListLayout;
    ImageView clearTextButton;
    ImageView backButton;
    LinearLayout focusLayout;

    AppPreferences preferences;
    StoryApi storyService;

    private SpecialStoryAdapter2 adapter;
    private StoryCache cache;
    /**
     * The last searched text, trimmed; empty means no search has been made, which onNoNetwork,
     * retrySearch and the hot grid's visibility depend on.
     */
    private String keyword = "";
    /**
     * Tag name returned with the first result page, or null; openSubject matches it against the
     * cached tag names.
     */
    private String subject;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Stories requested per page.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.activity_search);
    }

    void setupViews() {
        storyService.setClient(new TimeoutClient(10000));
        cache = new StoryCache(this);
        screenWidth = AppUtils.getScreenWidth(this);
        screenHeight = AppUtils.getScreenHeight(this);
        // attachFooter and registering the activity as scroll listener hook the list into the base
        // class's footer and paging handling.
        attachFooter(searchListView);
        searchListView.setOnScrollListener(this);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the list's adapter holding StoryV3 items; openStoryDetail
                // ignores null.
                openStoryDetail((StoryV3) parent.getAdapter().getItem(position));
            }
        });
        ((GridView) authorListLayout.findViewById(R.id.grid_hot_search)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are plain strings, keyword or author name alike, so either is
                // searched as text.
                searchEditText.setText((String) parent.getAdapter().getItem(position));
                performSearch();
            }
        });
        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubject();
            }
        });
        // The home feed and discovery pass the keyword as an extra, a SearchView as a query.
        Intent intent = getIntent();
        String query = intent.getStringExtra("EXTRA_QUERY_CONDITION");
        if (query == null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        // A keyword from the intent only fills the box and the keyword field here; the request
        // itself is made by retrySearch through loadData or reloadData. Without a keyword the hot
        // list is loaded instead.
        if (query != null && query.trim().length() > 0) {
            keyword = query.trim();
            searchEditText.setText(keyword);
            searchEditText.setSelection(searchEditText.length());
        } else {
            loadSearchConditions(false);
        }
    }

    void openStoryDetail(StoryV3 story) {
        if (story != null) {
            Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
            intent.putExtra("EXTRA_STORY", story);
            // Passes -1 as the chapter index, the value RedirectActivity reads as no chapter asked
            // for.
            intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
            startActivity(intent);
        }
    }

    /**
     * Opens the story-type page on the tab of the tag the keyword named.
     */
    void openSubject() {
        // Defaults to the first tab; a cache miss, a load error or no matching name all leave it
        // at 0, and if several tags share the name the last one wins.
        int index = 0;
        try {
            if (cache.hasStoryTypeTags()) {
                StoryTypeTag[] tags = cache.loadStoryTypeTags();
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i].Name.equals(subject)) {
                        index = i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = StoryTypeActivity_.intentBuilder(this).get();
        intent.putExtra("EXTRA_DEFAULT_SELECTED_PAGE_INDEX", index);
        startActivity(intent);
    }

    // 在后台线程中调用：不在搜索时加载热门关键字和作者，网络失败时用缓存
    void loadSearchConditions(boolean searching) {
        if (!searching) {
            SearchCondition condition = null;
            try {
                GetSearchConditionResult result = storyService.getSearchConditions();
                // A fresh result is cached so that a later launch without network can still show
                // it.
                if (result.Result && result.Data != null) {
                    condition = result.Data;
                    cache.saveSearchCondition(condition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The cached copy is used only when the network gave nothing.
                if (condition == null && cache.hasSearchCondition()) {
                    condition = cache.loadSearchCondition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (condition != null) {
                // Keywords come first, then authors, in one list for the same grid.
                final List<String> items = new ArrayList<String>();
                if (condition.Keywords != null) {
                    items.addAll(Arrays.asList(condition.Keywords));
                }
                if (condition.Authors != null) {
                    items.addAll(Arrays.asList(condition.Authors));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((GridView) authorListLayout.findViewById(R.id.grid_hot_search)).setAdapter(new HotSearchAdapter(SearchActivity.this, items));
                        // Shown only if no keyword has been searched by the time this runs, so a
                        // late result does not cover search results.
                        authorListLayout.setVisibility(keyword.length() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }

    // 在后台线程中调用：currentPage 为 1 时是新的搜索，否则追加下一页
    void searchStory(String keyword) {
        // Read once, so the branches and the catch below all use the same page number.
        int page = currentPage;
        try {
            GetSearchStoryWithPageSumResult result = storyService.searchStoriesByKeyword(preferences.token().getOr(""), keyword, page, pageSize, "ANDROID", preferences.installationId().getOr(""));
            if (!result.Result || result.Data == null) {
                // Turns a refused or empty response into an exception so it shares the error path
                // below.
                throw new IllegalStateException(result.ErrorMsg);
            }
            // pageSum is stored for the base class's paging.
            pageSum = result.Data.PageSum;
            StoryV3[] stories = result.Data.Stories != null ? result.Data.Stories : new StoryV3[0];
            // Later pages are appended even when empty, and only page 1 decides between the
            // no-result panel and a fresh list. For example, page 1 with 0 stories shows the
            // no-result panel, while page 3 with 0 stories only resets the footer.
            if (page > 1) {
                appendStories(stories);
            } else if (stories.length == 0) {
                showNoResult();
            } else {
                onSearchResult(getString(R.string.info_search_match_count, result.Data.MatchCount));
                showSubject(result.Data.Tag != null ? result.Data.Tag.Name : null);
                showStories(stories);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (page > 1) {
                // Steps the page counter back so the same page is requested again next time,
                // keeping the results already shown.
                currentPage--;
                showMessage(R.string.err_cannot_load_data);
            } else {
                // A failed first page replaces the list with the network error panel.
                showNetworkError();
            }
        }
    }

    // 在后台线程中调用：丢弃还在排队的搜索
    void clearResults() {
        BackgroundExecutor.cancelAll("RequestSearchStory", true);
    }

    void performSearch() {
        String text = searchEditText.getText().toString().trim();
        if (text.length() > 0) {
            keyword = text;
            // Closes the cover and keyboard before the request.
            onCoverClick();
            startSearch();
        }
    }

    private void startSearch() {
        networkErrorLayout.setVisibility(View.GONE);
        authorListLayout.setVisibility(View.GONE);
        hideNoResult();
        loadingLayout.setVisibility(View.VISIBLE);
        // Resetting paging here is what makes searchStory treat the request as a new search rather
        // than a next page.
        currentPage = 1;
        pageSum = 1;
        searchStory(keyword);
    }

    void retrySearch() {
        if (keyword.length() > 0) {
            startSearch();
        }
    }

    void showStories(StoryV3[] stories) {
        loadingLayout.setVisibility(View.GONE);
        searchListView.setVisibility(View.VISIBLE);
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list; the new adapter
        // replaces any earlier results.
        adapter = new SpecialStoryAdapter2(this, new ArrayList<StoryV3>(Arrays.asList(stories)), screenWidth, screenHeight);
        searchListView.setAdapter(adapter);
        showFooterStatus(false);
    }

    void appendStories(StoryV3[] stories) {
        // Without a first page there is no adapter, so the stories are dropped; the footer is
        // reset either way.
        if (adapter != null) {
            adapter.addAll(Arrays.asList(stories));
            adapter.notifyDataSetChanged();
        }
        showFooterStatus(false);
    }

    void onSearchResult(String text) {
        matchCountText.setText(text);
        matchCountText.setVisibility(View.VISIBLE);
    }

    void showSubject(String text) {
        subject = text;
        if (text != null) {
            ((TextView) subjectLayout.findViewById(R.id.tv_search_subject)).setText(getString(R.string.info_search_subject, text));
        }
        subjectLayout.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    void showNoResult() {
        loadingLayout.setVisibility(View.GONE);
        searchListView.setVisibility(View.GONE);
        matchCountText.setVisibility(View.GONE);
        subjectLayout.setVisibility(View.GONE);
        // Quotes the keyword that was searched, not the current box text.
        noResultText.setText(getString(R.string.info_search_no_result, keyword));
        noResultLayout.setVisibility(View.VISIBLE);
    }

    void hideNoResult() {
        noResultLayout.setVisibility(View.GONE);
    }

    void showNetworkError() {
        loadingLayout.setVisibility(View.GONE);
        searchListView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    void showMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    void onSearchClick() {
        coverLayout.setVisibility(View.VISIBLE);
        setKeyboardVisible(true);
    }

    void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            onSearchClick();
        }
    }

    void onEditContainerClick() {
        onSearchClick();
    }

    void onEditorAction(TextView view, int actionId) {
        performSearch();
    }

    void onCoverClick() {
        coverLayout.setVisibility(View.GONE);
        setKeyboardVisible(false);
    }

    void onTextChanged() {
        setClearVisible(searchEditText.length() > 0);
    }

    void clearSearchText() {
        searchEditText.setText("");
        // Only queued searches are cancelled; results already on screen stay until the next
        // search.
        clearResults();
        onSearchClick();
    }

    void setClearVisible(boolean isVisible) {
        clearTextButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding moves the focus to focusLayout, so the next tap on the box shows the keyboard again.
     */
    void setKeyboardVisible(boolean isOpen) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            searchEditText.requestFocus();
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            focusLayout.requestFocus();
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    void goBack() {
        setKeyboardVisible(false);
        finish();
    }

    @Override
    protected void onNoNetwork() {
        // Reported only once a keyword exists, so the hot list screen is left as it is.
        if (keyword.length() > 0) {
            showNetworkError();
        }
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void loadData() {
        retrySearch();
    }

    @Override
    protected void reloadData() {
        retrySearch();
    }

    @Override
    protected void loadMoreData() {
        // Reads currentPage as it stands, unlike startSearch, which resets it to 1, so the current
        // list is kept and extended.
        searchStory(keyword);
    }

    @Override
    protected void onRefreshFinished() {
    }

    @Override
    protected boolean refreshAdapterIfNeeded() {
        // Returns whether there was an adapter to refresh, which is false before the first result
        // page.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
