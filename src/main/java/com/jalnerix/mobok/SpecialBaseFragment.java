/*
 * Shows a list of compilations beneath a header that holds a search box, a grid of hot-search
 * keywords and a grid of story-type tiles, with pull-to-refresh. init wires the header and first
 * fills both grids from StoryCache, then loadData calls the StoryApi for keywords, story-type tags
 * and compilations, and the keyword and tag results are written back to the cache. The loading
 * flag, set in loadData and cleared in stopRefreshing, keeps a pull-to-refresh from starting a
 * second load. The search overlay (searchCover) and the keyboard helpers move between two states:
 * while typing, the list is disabled and the overlay is shown; closing or searching undoes both.
 * Grid heights are computed from item counts and screen size rather than left to the GridView.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.jalnerix.adapter.HotSearchAdapter;
import com.jalnerix.adapter.SpecialEditionAdapter;
import com.jalnerix.adapter.StoryTypeAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryCache;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetCompliationsResult;
import com.jalnerix.entity.GetSearchConditionResult;
import com.jalnerix.entity.GetStoryTypeTagResult;
import com.jalnerix.entity.SearchCondition;
import com.jalnerix.entity.SpecialEdition;
import com.jalnerix.entity.StoryType;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.util.AppUtils;
import com.jalnerix.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpecialBaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * True from the start of loadData until stopRefreshing runs; while true, onRefresh ignores the
     * gesture.
     */
    private boolean loading;

    private String defaultTitle = "本周热门";

    private String networkErrorText;

    private String loadingText;

    private String noMoreDataText;

    /**
     * Holds the last search condition and story-type tags so the header grids can be filled before
     * any network reply arrives; created in init, so the load methods need init to have run first.
     */
    private StoryCache cache;

    private String pageName = "分类";

    StoryApi dataService;

    ListView listView;

    RelativeLayout networkErrorLayout;
    SwipeRefreshLayout refreshLayout;

    AppPreferences settings;

    /**
     * Inflated once in init and added to the list as a header row; every header widget below is
     * looked up inside it.
     */
    private View headerView;

    private GridView hotSearchGrid;
    private GridView storyTypeGrid;
    private EditText searchInput;
    private ImageView searchButton;

    private HotSearchClickListener hotSearchClickListener;

    private StoryTypeClickListener storyTypeClickListener;

    private SpecialEditionAdapter editionAdapter;

    private HotSearchAdapter keywordAdapter;

    private StoryTypeAdapter storyTypeAdapter;

    /**
     * Overlay sized to the screen height in initHeaderViews; shown while the search box is active
     * and hidden by a tap on it, by a search or by hideSearchOverlay.
     */
    private FrameLayout searchCover;

    /**
     * Sample text view that is measured, never filled, to get one hot-search row height for
     * updateHotSearchHeight.
     */
    TextView demoText;

    /**
     * Receives focus in hideKeyboard so the search box loses it, which lets a later focus gain on
     * the box fire its listener again.
     */
    private LinearLayout focusLayout;

    /**
     * Both stay 0 until init reads the screen size; the header layout and grid heights computed
     * before then would use 0.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Needs dataService, settings, listView and refreshLayout to be set already. Order matters:
     * the header must be inflated and the cache created before initHeaderViews and the cache-only
     * loads use them.
     */
    void init() {
        networkErrorText = getString(R.string.info_loading_network_error);
        loadingText = getString(R.string.info_loading_please_wait);
        noMoreDataText = getString(R.string.info_loading_no_more_data);

        // Network calls made through dataService give up after 10 * 1000 ms, that is 10 seconds.
        dataService.setClient(new TimeoutClient(10 * 1000));
        screenWidth = AppUtils.getScreenWidth(getActivity());
        screenHeight = AppUtils.getScreenHeight(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent but not attached, so the header's child views get
        // layout params of the right type, which initHeaderViews casts.
        headerView = inflater.inflate(R.layout.list_home_edition_header, listView, false);
        cache = new StoryCache(getActivity());
        initHeaderViews();
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
        // The spinner shows from here until stopRefreshing, at the end of loadData, turns it off.
        refreshLayout.setRefreshing(true);
        if (listView != null && headerView != null) {
            // The header is added before any adapter is set, which older platform versions require
            // for ListView.addHeaderView.
            listView.addHeaderView(headerView);
            listView.setOnItemClickListener(new EditionClickListener());
            // The network-error layout is considered only when nothing is cached; with cached data
            // the list stays visible even when offline.
            if(!cache.hasSearchCondition() && !cache.hasStoryTypeTags()){
                updateNetworkState();
            }
            // Passing true reads only from the cache, so both grids fill at once without waiting
            // for the network.
            loadHotSearch(true);
            loadStoryTypeTags(true);
        }
        loadData();
    }

    /**
     * Fetches fresh keywords and story-type tags (the false argument bypasses the cache), then
     * compilations. Any failure is printed and skipped, so showEditionsIfEmpty and stopRefreshing
     * run on every path.
     */
    void loadData() {
        loading = true;
        loadHotSearch(false);
        loadStoryTypeTags(false);
        try {
            // Editions are replaced only when the call succeeds and returns at least one
            // compilation; otherwise the current list is left as it is.
            GetCompliationsResult result = dataService.getCompilations(settings.token().getOr(""), 1, 10);
            if (result.Result && result.Data.Compliations != null && result.Data.Compliations.length > 0) {
                setEditions(result.Data.Compliations);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showEditionsIfEmpty();
        stopRefreshing();
    }

    /**
     * Makes sure the list ends up with an adapter: when none is set, or the set one reports zero
     * items, an empty edition array is installed.
     */
    void showEditionsIfEmpty() {
        if (listView != null) {
            if (listView.getAdapter() != null) {
                if (listView.getAdapter().getCount() == 0) {
                    setEditions(new SpecialEdition[0]);
                }
            } else {
                setEditions(new SpecialEdition[0]);
            }
        }
    }

    /**
     * Finds and wires the header widgets; the grid listeners are created once and reused if this
     * runs again.
     */
    void initHeaderViews() {
        if (headerView != null) {
            if (hotSearchClickListener == null) {
                hotSearchClickListener = new HotSearchClickListener();
            }
            if (storyTypeClickListener == null) {
                storyTypeClickListener = new StoryTypeClickListener();
            }
            searchCover = (FrameLayout) headerView.findViewById(R.id.layout_search_cover);
            focusLayout = (LinearLayout) headerView.findViewById(R.id.layout_take_focus);
            // The cover is stretched to the full screen height so it covers the list below the
            // search box while searching.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchCover.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = screenHeight;
            searchCover.setLayoutParams(params);

            // A tap outside the search box closes search mode: the list is enabled again, the
            // overlay is hidden and the keyboard is dismissed.
            searchCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.setEnabled(true);
                    searchCover.setVisibility(View.GONE);
                    hideKeyboard();
                }
            });
            searchInput = (EditText) headerView.findViewById(R.id.edt_Search);
            if (searchInput != null) {
                // Both a click and a focus gain open search mode, because on a touch screen the
                // first tap on an unfocused EditText usually only gives it focus and does not
                // count as a click.
                searchInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchCover.setVisibility(View.VISIBLE);
                        listView.setEnabled(false);
                        showKeyboard();
                    }
                });
                searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focus) {
                        if (focus) {
                            searchCover.setVisibility(View.VISIBLE);
                            listView.setEnabled(false);
                            showKeyboard();
                        }
                    }
                });
            }
            searchButton = (ImageView) headerView.findViewById(R.id.btnSearch);
            if (searchButton != null) {
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty query does nothing; otherwise search mode is closed before the
                        // query text is passed to the search screen.
                        if (searchInput.getText().length() != 0) {
                            hideKeyboard();
                            listView.setEnabled(true);
                            searchCover.setVisibility(View.GONE);
                            Intent intent = SearchActivity_.createIntent(getActivity()).get();
                            intent.putExtra("EXTRA_QUERY_CONDITION", searchInput.getText().toString());
                            startActivity(intent);
                        }
                    }
                });
            }

            // The null checks keep an already-found grid and its listener from being looked up and
            // wired a second time.
            if(hotSearchGrid == null) {
                hotSearchGrid = (GridView) headerView.findViewById(R.id.grid_hot_search);
                hotSearchGrid.setOnItemClickListener(hotSearchClickListener);
            }
            if(storyTypeGrid == null) {
                storyTypeGrid = (GridView) headerView.findViewById(R.id.grid_story_types);
                storyTypeGrid.setOnItemClickListener(storyTypeClickListener);
            }
        }
    }

    /**
     * When the network is still unavailable, nothing happens and the error layout stays on screen.
     */
    void retryLoading(){
        if(NetworkUtils.isNetworkAvailable()) {
            refreshLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            loadData();
        }
    }

    /**
     * Shows exactly one of the two layouts: the refresh layout when the network is available, the
     * error layout when it is not.
     */
    void updateNetworkState(){
        if(!NetworkUtils.isNetworkAvailable()){
            refreshLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears loading before hiding the spinner, which makes the next pull-to-refresh able to start
     * a load.
     */
    void stopRefreshing() {
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * Lets the hosting screen close search mode from outside; unlike the cover tap, it copes with
     * a list that was never bound.
     */
    public void hideSearchOverlay(){
        hideKeyboard();
        if(listView != null)
            listView.setEnabled(true);
        searchCover.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        if (isAdded()) {
            if (focusLayout != null) {
                // Moving focus to focusLayout first takes it away from the search box, so the
                // box's focus listener fires again on the next tap.
                focusLayout.requestFocus();
            }
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * The search box is focused before the request because the input method shows the keyboard for
     * the focused view; SHOW_FORCED asks for it even when no hardware key event asked for it.
     */
    private void showKeyboard() {
        if (isAdded()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            searchInput.requestFocus();
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Measures with no size limits, so the view reports its natural width and height.
     */
    void measureView(View view){
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Resizes the grid to fit the list before setting the adapter. An empty list hides the grid,
     * and a null list or a detached fragment changes nothing.
     */
    void setHotSearchKeywords(List<String> hotList) {
        if(isAdded() && hotList != null) {
            if (keywordAdapter != null){
                keywordAdapter = null;
            }
            updateHotSearchHeight(hotList.size());
            keywordAdapter = new HotSearchAdapter(getActivity(), hotList);
            hotSearchGrid.setAdapter(keywordAdapter);
        }
    }

    /**
     * Arrays.asList gives the adapter a fixed-size list backed by the array; an empty array
     * produces an empty list.
     */
    void setEditions(SpecialEdition[] editions) {
        if(isAdded()){
            if (editionAdapter != null) {
                editionAdapter = null;
            }
            editionAdapter = new SpecialEditionAdapter(getActivity(), Arrays.asList(editions));
            listView.setAdapter(editionAdapter);
        }
    }

    /**
     * Converts tags to StoryType items in list order. A null or empty list leaves the grid's
     * current adapter and height untouched.
     */
    void setStoryTypes(List<StoryTypeTag> types) {
        if(isAdded()) {
            List<StoryType> data = new ArrayList<>();
                if (types != null && types.size() > 0) {
                    for (int i = 0; i < types.size(); i++) {
                        // Each item takes its position in the tag list as its first value, so the
                        // first tag gets 0 and the fifth gets 4.
                        data.add(new StoryType(i, types.get(i).Name, types.get(i).Alias, types.get(i).PictURL));
                    }
                }
            if (storyTypeAdapter != null) {
                storyTypeAdapter = null;
            }
            if (data.size() > 0) {
                updateStoryTypeHeight(data.size());
                storyTypeAdapter = new StoryTypeAdapter(getActivity(), data, screenWidth);
                storyTypeGrid.setAdapter(storyTypeAdapter);
            }
        }
    }

    /**
     * With forceCache true, only the cache is read and nothing is fetched. With false, the fresh
     * result is shown and then cached; when the call fails or throws, the grid keeps whatever it
     * showed before.
     */
    void loadHotSearch(boolean forceCache) {
        try {
            List<String> hotList = new ArrayList<>();
            SearchCondition searchCondition = new SearchCondition();
            if (forceCache) {
                if (cache.hasSearchCondition()) {
                    searchCondition = cache.loadSearchCondition();
                    // The cached keywords go straight to the grid; a cache entry whose keyword
                    // array is null throws here, and the exception is swallowed below, so the grid
                    // stays as it was.
                    hotList = Arrays.asList(searchCondition.Keywords);
                    setHotSearchKeywords(hotList);
                }
            } else {
                GetSearchConditionResult result = dataService.getSearchConditions();
                if (result.Result && result.Data != null) {

                    // Authors and keywords are copied only when non-empty; otherwise the fields
                    // keep whatever new SearchCondition() gives them.
                    if (result.Data.Authors != null && result.Data.Authors.length > 0) {
                        searchCondition.Authors = result.Data.Authors;
                    }
                    if (result.Data.Keywords != null && result.Data.Keywords.length > 0) {
                        searchCondition.Keywords = result.Data.Keywords;
                        hotList = Arrays.asList(result.Data.Keywords);
                    }
                    //最新的热门搜索关键字
                    setHotSearchKeywords(hotList);
                    // The condition is saved even when no keywords came back; in that case hotList
                    // is empty and the grid has just been hidden.
                    cache.saveSearchCondition(searchCondition);
                }
            }
        } catch (Exception e) {
            // Errors are ignored here
        }
    }

    @Override
    public void onRefresh() {
        // A pull while a load is running starts no second load; that gesture's spinner is turned
        // off when the running load calls stopRefreshing.
        if (!loading) {
            loadData();
        }
    }

    /**
     * The same cache-or-network split as loadHotSearch. A network result replaces the grid and the
     * cache only when it holds at least one tag.
     */
    void loadStoryTypeTags(boolean forceCache) {
        try {
            if (forceCache) {
                if (cache.hasStoryTypeTags()) {
                    setStoryTypes(Arrays.asList(cache.loadStoryTypeTags()));
                }
            } else {
                GetStoryTypeTagResult result = dataService.getStoryTypeTags(settings.token().getOr(""));
                if (result.Result && result.Data != null && result.Data.length > 0) {
                    setStoryTypes(Arrays.asList(result.Data));
                    cache.saveStoryTypeTags(result.Data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with 7 types: 7 / 3 = 2 rows, plus 1 for the remainder, gives 3; the extra row below
     * makes 4. Each row is a third of the screen width less 64dp, plus 15sp, 3dp and 14dp, and the
     * grid height is 4 rows plus 5dp.
     */
    void updateStoryTypeHeight(int size) {
        if (isAdded()) {
            if (size > 0) {
                int rowNum = size / 3;
                int colNum = size % 3;
                if (colNum > 0)
                    rowNum += 1;
                // One row beyond the rows needed for size items is added on every call.
                rowNum += 1;
                int rowHeight = (screenWidth - AppUtils.dpToPx(getActivity(), 64)) / 3 + AppUtils.spToPx(getActivity(), 15) +
                        AppUtils.dpToPx(getActivity(), 3) + AppUtils.dpToPx(getActivity(), 14);
                int height = rowHeight * rowNum + AppUtils.dpToPx(getActivity(), 5);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) storyTypeGrid.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = height;
                storyTypeGrid.setLayoutParams(layoutParams);
            } else {
                storyTypeGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Four keywords per row. Example with 6 keywords: 6 / 4 = 1 row, plus 1 for the remainder,
     * gives 2, so the height is 2 × the sample text height + 1 × 24dp of gap between rows.
     */
    void updateHotSearchHeight(int size) {
        if(isAdded()) {
            if (size > 0) {
                int rowNum = size / 4;
                int colNum = size % 4;
                if (colNum > 0)
                    rowNum += 1;
                measureView(demoText);
                // The gap is counted once between each pair of rows, so a single row gets no gap.
                int height = rowNum * demoText.getMeasuredHeight() + ((rowNum - 1) * AppUtils.dpToPx(getActivity(), 24));

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hotSearchGrid.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = height;
                hotSearchGrid.setLayoutParams(layoutParams);
                hotSearchGrid.setVisibility(View.VISIBLE);
            } else {
                hotSearchGrid.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the analytics page named in pageName and reloads the data on every resume, closed
        // again in onPause.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(getActivity());
        loadData();
    }

    /**
     * Ends the analytics page opened in onResume().
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Opens the search screen with the tapped keyword as the query, after recording an analytics
     * event.
     */
    class HotSearchClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(isAdded() && hotSearchGrid != null && hotSearchGrid.getAdapter() != null){
                String item = (String)hotSearchGrid.getAdapter().getItem(position);
                // The event is recorded before the null check, so it counts taps even when no
                // keyword is found at that position.
                MobclickAgent.onEvent(getActivity(), "OpenStoryTypeFromFoundPage");
                if (item != null) {
                    Intent intent = SearchActivity_.createIntent(getActivity()).get();
                    intent.putExtra("EXTRA_QUERY_CONDITION", item);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Hands the tapped compilation's ID to the shared record method in SpecialEditionListActivity,
     * along with the data service and settings.
     */
    void recordEditionView(String id) {
        SpecialEditionListActivity.recordEditionView(dataService, settings, id);
    }

    class EditionClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The header row gives no item; a compilation row opens as the compilation list's do.
            SpecialEdition edition = (SpecialEdition) parent.getAdapter().getItem(position);
            if (edition != null) {
                // The view is recorded before the compilation screen opens, and the whole edition
                // object goes to that screen as an extra.
                recordEditionView(edition.ID);
                Intent intent = SpecialEditionActivity_.createIntent(getActivity()).get();
                intent.putExtra("EXTRA_SPECIAL_EDITION", edition);
                startActivity(intent);
            }
        }
    }

    /**
     * Positions 0–2 open the recommendation screen at that page; any later position opens the
     * story-type screen at position − 3, so a tap on position 5 opens page 2.
     */
    class StoryTypeClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (storyTypeGrid != null && storyTypeGrid.getAdapter() != null) {
                // The first three items open the recommendation pages
                if (position < 3) {
                    Intent intent = RecommendStoryActivity_.intent(getActivity()).get();
                    intent.putExtra("EXTRA_DEFAULT_SELECTED_PAGE_INDEX", position);
                    startActivity(intent);
                } else {
                    StoryType type = (StoryType) storyTypeGrid.getAdapter().getItem(position);
                    if(type != null) {
                        Intent intent = StoryTypeActivity_.intentBuilder(getActivity()).get();
                        intent.putExtra("EXTRA_DEFAULT_SELECTED_PAGE_INDEX", position - 3);
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
