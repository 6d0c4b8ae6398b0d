package com.jalnerix.mobok;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paged list of users of the signed-in account (its followers or the authors it follows), with
 * pull-to-refresh and paging at the end of the list. Subclasses fetch and show one page.
 */
public abstract class FollowListActivity<T> extends BaseListActivity {

    AppPreferences userSession;
    StoryApi apiService;
    RelativeLayout containerLayout;
    SwipeRefreshLayout refreshLayout;
    TextView titleView;

    protected int pageSize = 20;

    /**
     * Blocking: fetches the page and hands it to showPage, or returns -1 when the server refuses.
     */
    abstract int loadPage(int page) throws Exception;

    /**
     * Page 1 replaces the list, a later page is appended.
     */
    abstract void showItems(List<T> items, boolean firstPage);

    /**
     * Keeps the page count, shows page 1 or appends a later page, and returns its item count.
     */
    int showPage(int page, int pageCount, T[] items) {
        pageSum = pageCount;
        List<T> list = new ArrayList<T>();
        if (items != null) {
            list.addAll(Arrays.asList(items));
        }
        showItems(list, page == 1);
        return list.size();
    }

    /**
     * On the UI thread: the first page's adapter goes in, in place of the overlays.
     */
    void showAdapter(ListView listView, BaseAdapter adapter) {
        hideError();
        hideEmptyView();
        listView.setAdapter(adapter);
        showFooterStatus(false);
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

    void setupList(ListView listView, int titleId) {
        // Without a signed-in user the screen closes.
        if (!userSession.token().exists()) {
            finish();
        }
        apiService.setClient(new TimeoutClient(10000));
        titleView.setText(titleId);
        attachStateViews(containerLayout);
        attachFooter(listView);
        showLoadingView(false);
        listView.setOnScrollListener(this);
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
    }

    // 在后台线程中调用
    void refresh() {
        currentPage = 1;
        try {
            int count = loadPage(1);
            if (count == 0) {
                showEmpty();
            } else if (count < 0) {
                showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showNetworkError();
        }
        dismissRefresh();
    }

    // 在后台线程中调用：currentPage 已由 BaseActivity 加一，失败时退回
    void loadMore() {
        showLoadingMore();
        try {
            loadPage(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
            currentPage--;
        }
        hideLoadingMore();
    }

    // 在后台线程中调用
    void onDestroyed() {
        destroyed = true;
    }

    void showEmpty() {
        hideError();
        showEmptyView();
    }

    void showNetworkError() {
        showError();
    }

    void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    void dismissRefresh() {
        refreshLayout.setRefreshing(false);
    }

    void showLoadingMore() {
        if (footerText != null) {
            footerText.setText(R.string.info_loading_please_wait);
            showFooterSpinner(true);
        }
    }

    void hideLoadingMore() {
        showFooterStatus(false);
    }

    void closeActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        onDestroyed();
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        refresh();
    }

    @Override
    protected void reloadData() {
        setRefreshing(true);
        refresh();
    }

    @Override
    protected void loadMoreData() {
        loadMore();
    }

    @Override
    protected void onRefreshFinished() {
    }
}
