/*
 * Base for activities that show a list with swipe refresh and paging. Subclasses attach the
 * overlays and footer once their layout exists. From then on, currentPage and pageSum drive the
 * footer text, the spinner and the scroll-triggered calls to loadNextPage. refreshList and
 * loadNextPage run the subclass loads synchronously between setting and clearing loading, and
 * report any exception those loads throw in the footer. onResume chooses between a full reload, an
 * adapter redraw and the error overlay, depending on the network.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.util.NetworkUtils;

/**
 * Base of the screens, the activity twin of BaseListFragment. It owns the loading, error and empty
 * overlays, the list footer and scroll paging; subclasses supply the loads. The first resume always
 * loads page 1; later ones reload only when refreshAdapterIfNeeded has nothing to redraw.
 */
public abstract class BaseActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Set by the first attachStateViews call. It is also the parent that custom views are added
     * to, so the setCustom methods must follow attachStateViews.
     */
    private ViewGroup contentContainer;
    private View loadingLayout;
    private View errorLayout;
    private View emptyLayout;
    private View customErrorView;
    private View customEmptyView;
    private View footerView;
    /**
     * Null until attachFooter runs; while it is null, showFooterStatus does nothing.
     */
    TextView footerText;

    /**
     * When false, showLoading leaves the loading overlay hidden; hideLoading and setLoading ignore
     * this flag.
     */
    private boolean loadingEnabled = true;
    /**
     * Gates both showEmptyView and showRetryView. When false, they hide their overlay instead of
     * showing it.
     */
    private boolean statusEnabled = true;

    /**
     * Guards refresh and load-more against overlapping each other.
     */
    protected boolean loading = false;
    /**
     * Set only by onDestroy; the base class itself never reads it.
     */
    protected boolean destroyed = false;
    /**
     * 0 means nothing has loaded yet, which onResume treats as a first visit. refreshList sets it
     * to 1, and loadNextPage adds one per page.
     */
    protected int currentPage = 0;
    /**
     * The number of pages available. refreshList resets it to 1 and subclasses raise it from their
     * results; currentPage < pageSum means more pages remain.
     */
    protected int pageSum = 0;
    /**
     * The last count reported by onScroll. Zero means nothing is visible, which blocks load-more.
     */
    private int visibleItemCount = 0;

    /**
     * Loads page 1 when the screen is set up and again from the retry button.
     */
    abstract protected void loadData();
    /**
     * Called by finishLoading after every refreshList, whether the reload succeeded or threw.
     */
    abstract protected void onRefreshFinished();
    /**
     * Reloads page 1 inside refreshList. An exception thrown here becomes the footer error text.
     */
    abstract protected void reloadData();
    /**
     * Loads currentPage, which loadNextPage has already advanced. Throwing makes the page number
     * roll back.
     */
    abstract protected void loadMoreData();
    /**
     * Returns true when the subclass could redraw from data it already holds. False makes onResume
     * reload from page 1.
     */
    abstract protected boolean refreshAdapterIfNeeded();

    /**
     * Called by onResume, before the error overlay shows, when there is no network. Empty by
     * default.
     */
    protected void onNoNetwork() {
    }

    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network the error overlay stays instead of loading.
            if (NetworkUtils.isNetworkAvailable(BaseActivity.this)) {
                hideError();
                // Retry restarts paging at page 1, just like a fresh load.
                currentPage = 1;
                loadData();
            } else {
                showError();
            }
        }
    };

    /**
     * The page is advanced before loading. On an exception it rolls back, so the same page is
     * retried, and the footer shows the error text.
     */
    void loadNextPage() {
        if (!loading) {
            loading = true;
            currentPage++;
            try {
                loadMoreData();
                showFooterStatus(false);
            } catch (Exception e) {
                e.printStackTrace();
                currentPage--;
                showFooterStatus(true);
            }
            // The catch above swallows any exception, so this line always runs and a failed load
            // never leaves paging locked.
            loading = false;
        }
    }

    /**
     * Resets to page 1 of 1 before loading, so more pages exist only once the subclass sets
     * pageSum.
     */
    void refreshList() {
        if (!loading) {
            currentPage = 1;
            // Example: with pageSum 1 and currentPage 1, the footer says no more data. Once
            // reloadData sets pageSum to 3, the footer shows please-wait and scrolling loads pages
            // 2 and 3.
            pageSum = 1;
            loading = true;
            showLoading();
            try {
                reloadData();
                showFooterStatus(false);
            } catch (Exception e) {
                e.printStackTrace();
                showFooterStatus(true);
            }
            // The loading overlay hides on success and failure alike. loading is then released
            // through finishLoading, which also notifies the subclass.
            hideLoading();
            finishLoading();
        }
    }

    void finishLoading() {
        loading = false;
        onRefreshFinished();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Inflates the three overlays into the container once; they start hidden.
     */
    protected void attachStateViews(ViewGroup contentContainer) {
        if (this.contentContainer == null) {
            this.contentContainer = contentContainer;
            LayoutInflater inflater = LayoutInflater.from(this);
            emptyLayout = inflater.inflate(R.layout.prompt_empty_data, contentContainer, false);
            loadingLayout = inflater.inflate(R.layout.prompt_common_data_loading, contentContainer, false);
            errorLayout = inflater.inflate(R.layout.prompt_network_error, contentContainer, false);
            errorLayout.findViewById(R.id.btn_retry).setOnClickListener(retryListener);
            // Add order sets stacking: error above loading, loading above empty.
            contentContainer.addView(emptyLayout);
            contentContainer.addView(loadingLayout);
            contentContainer.addView(errorLayout);
        }
    }

    protected void setCustomErrorView(int resId) {
        // Uses contentContainer as the parent, so attachStateViews must have run first. Once this
        // view is set, hideError and showRetryView act only on it and leave the default error
        // overlay as it was.
        customErrorView = LayoutInflater.from(this).inflate(resId, contentContainer, false);
        customErrorView.findViewById(R.id.btn_retry).setOnClickListener(retryListener);
        contentContainer.addView(customErrorView);
    }

    protected void setCustomEmptyView(int resId) {
        // Once this view is set, showEmptyView and hideEmptyView switch to it and leave the
        // default empty overlay as it was.
        customEmptyView = LayoutInflater.from(this).inflate(resId, contentContainer, false);
        contentContainer.addView(customEmptyView);
    }

    protected void setCustomErrorMargin(int top) {
        setTopMargin(customErrorView, top);
    }

    protected void setCustomEmptyMargin(int top) {
        setTopMargin(customEmptyView, top);
    }

    private void setTopMargin(View view, int top) {
        // Before setCustomErrorView or setCustomEmptyView has run, the view is null and the margin
        // call does nothing.
        if (view != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = top;
            view.setLayoutParams(params);
        }
    }

    /**
     * Only the first call adds the footer; later calls change nothing.
     */
    protected void attachFooter(ListView listView) {
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer_loading, listView, false);
            // Added as not selectable and with no data object, so tapping the footer does not act
            // like tapping a list item.
            listView.addFooterView(footerView, null, false);
            footerText = (TextView) footerView.findViewById(R.id.tv_footer_tip);
        }
    }

    void showFooterStatus(boolean networkError) {
        if (footerText != null) {
            if (networkError) {
                // Example: at currentPage 2 of pageSum 3 the footer reads please-wait with the
                // spinner on. At 3 of 3 it reads no more data with the spinner off. An error shows
                // the error text, also without the spinner.
                footerText.setText(getString(R.string.info_loading_network_error));
            } else if (currentPage < pageSum) {
                footerText.setText(getString(R.string.info_loading_please_wait));
            } else {
                footerText.setText(getString(R.string.info_loading_no_more_data));
            }
            showFooterSpinner(!networkError && currentPage < pageSum);
        }
    }

    // The footer's spinner turns only while another page is to come.
    void showFooterSpinner(boolean shown) {
        // Needs attachFooter to have run, since footerView is read here without a null check.
        footerView.findViewById(R.id.pb_footer_loading).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing respects the enabled flags; hiding always acts.
     */
    void showLoading() {
        setVisible(loadingLayout, loadingEnabled);
    }

    void hideLoading() {
        setVisible(loadingLayout, false);
    }

    // StoryDetailListActivity_ and StoryTagSelectionActivity_ run showError on a worker and post showRetryView to the UI thread.
    void showError() {
        showRetryView();
    }

    void hideError() {
        // Acts on the custom error view once one is set, otherwise on the default overlay.
        setVisible(customErrorView != null ? customErrorView : errorLayout, false);
    }

    void showEmptyView() {
        setVisible(customEmptyView != null ? customEmptyView : emptyLayout, statusEnabled);
    }

    void hideEmptyView() {
        setVisible(customEmptyView != null ? customEmptyView : emptyLayout, false);
    }

    void showRetryView() {
        setVisible(customErrorView != null ? customErrorView : errorLayout, statusEnabled);
    }

    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the loading overlay at once, whatever the enabled flag says.
     */
    void setLoading(boolean show) {
        setVisible(loadingLayout, show);
    }

    /**
     * Whether later loads show the loading overlay; screens with data on hand turn it off.
     */
    void showLoadingView(boolean enabled) {
        loadingEnabled = enabled;
    }

    /**
     * Whether the error and empty overlays may show.
     */
    void showStatusView(boolean enabled) {
        statusEnabled = enabled;
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    void showActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Pads the view by the navigation bar height when the window draws under a translucent
     * navigation bar; otherwise nothing changes.
     */
    protected void applyBottomInset(View view) {
        // Bitwise test of the window flags: only a window that has the translucent-navigation flag
        // gets padded.
        if (view != null && (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            // Looks up the platform's own dimension by name. An id of 0 means the device defines
            // none, and the inset stays 0.
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int inset = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            // Adds to the existing bottom padding, so each call adds the inset again.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() + inset);
        }
    }

    protected void applyListInset(ListView listView) {
        applyBottomInset(listView);
        // Lets rows scroll into the padded strip, so the last row can still move clear of the
        // navigation bar.
        listView.setClipToPadding(false);
    }

    /**
     * The generated subclasses implement HasViews, whose findViewById returns a plain View.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    // Hooks the generated subclasses wrap; the base has nothing to do for them.
    protected void refreshData() {}
    void clearList() {}
    void scrollToTop() {}
    void setRefreshing(boolean refreshing) {}
    void onRefreshComplete() {}
    void onRefreshDone() {}
    void onRefreshStarted() {}
    void onLoadMoreStarted() {}
    void onLoadMoreFinished() {}
    void onLoadMore2() {}
    void onPageResumed() {}
    void onPageCleared() {}
    void onNetworkError() {}
    void onNetworkChanged() {}
    void showRetryState() {}
    void showDownloadComplete() {}
    void showDownloadFailed() {}
    void clearInput() {}
    void focusInput2() {}
    void onLikeSuccess() {}
    void onReplySuccess() {}
    void onSendSuccess() {}
    void onSendFailed() {}

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // When currentPage is 0, short-circuiting means refreshAdapterIfNeeded is not called
            // at all.
            if (currentPage == 0 || !refreshAdapterIfNeeded()) {
                refreshList();
            }
        } else {
            onNoNetwork();
            // The list is left as it was, and the error overlay covers it if statusEnabled allows.
            showError();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the visible count is kept; onScrollStateChanged uses it to skip load-more on an
        // empty list.
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * Loads more only when scrolling is idle, the last row is visible, pages remain and no load is
     * running.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count includes the footer. Example: 20 rows plus the footer give a count of 21, so
        // the last visible position must be 20, the footer itself.
        if (scrollState == SCROLL_STATE_IDLE && visibleItemCount > 0 && !loading
                && view.getLastVisiblePosition() == view.getCount() - 1 && currentPage < pageSum) {
            loadNextPage();
        }
    }
}
