/*
 * Base fragment for paged lists with swipe-to-refresh and load-more on scroll. It keeps page state
 * in currentPage, pageSum and loading, and shows one of three overlays (loading, error, empty)
 * inside a container given through attachStateViews. refreshData resets to page 1 and calls
 * loadFirstPage. An idle scroll that stops at the last row calls loadMore, which advances the
 * page, calls loadNextPage and rolls back on an exception. onResume refreshes when the network is
 * up and hasCachedData returns false, and otherwise calls onNoNetwork and shows the error overlay.
 * The retry button reruns setupList after the network check.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.util.NetworkUtils;

public abstract class BaseListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

    /**
     * When set, the custom views (headerView, loadingView, customErrorView) are used instead of
     * the default layouts in the show and hide methods.
     */
    ViewGroup contentContainer;
    RelativeLayout loadingLayout;
    RelativeLayout errorLayout;
    RelativeLayout emptyLayout;
    Button retryButton;
    View footerView;
    TextView footerTipView;
    View headerView;
    View loadingView;
    View customErrorView;

    /**
     * Loaded in attachStateViews, so they stay null until it runs.
     */
    private String loadingText;
    private String noMoreText;
    private String errorText;

    /**
     * These flags gate only the show methods. The hide methods always run.
     */
    private boolean loadingEnabled = true;
    private boolean errorEnabled = true;
    private boolean emptyEnabled = true;

    /**
     * Set and cleared on the calling thread around each load. It blocks a second load only while
     * the first is still running.
     */
    protected boolean loading = false;
    /**
     * Stays 0 until refreshData sets it to 1.
     */
    protected int currentPage = 0;
    protected int pageSum = 0;
    /**
     * Copied from onScroll and read by updateFooterText and onScrollStateChanged.
     */
    protected int visibleItemCount = 0;
    protected int totalItemCount = 0;

    abstract protected void setupList();
    abstract protected void onLoadFinished();
    abstract protected void loadFirstPage();
    abstract protected void loadNextPage();
    abstract protected boolean hasCachedData();

    /**
     * Hook for subclasses. It does nothing by default.
     */
    protected void onNoNetwork() {

    }

    /**
     * For example, with page 2 loaded, a failure while loading page 3 sets currentPage back to 2
     * and shows the error text in the footer.
     */
    void loadMore() {
        if (!loading) {
            loading = true;
            currentPage++;
            try {
                loadNextPage();
                updateFooterText(false);
            }
            catch (Exception e) {
                e.printStackTrace();
                currentPage--;
                updateFooterText(true);
            }
            loading = false;
        }
    }

    /**
     * pageSum starts at 1, so no further page is assumed until loadFirstPage reports more.
     */
    void refreshData() {
        if (!loading) {
            currentPage = 1;
            pageSum = 1;
            loading = true;
            showLoading();
            try {
                loadFirstPage();
                updateFooterText(false);
            }
            catch (Exception e) {
                e.printStackTrace();
                updateFooterText(true);
            }
            hideLoading();
            // Clears loading before onLoadFinished, so the hook may start a new load.
            finishLoading();
        }
    }

    void finishLoading() {
        loading = false;
        onLoadFinished();
    }

    /**
     * headerView takes precedence over emptyLayout, and emptyEnabled gates both.
     */
    void showHeader() {
        if (emptyEnabled) {
            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
            else if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        else if (emptyLayout != null)  {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    void showLoading() {
        if (loadingEnabled) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            else if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        else if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    void showError() {
        if (errorEnabled) {
            if (customErrorView != null) {
                customErrorView.setVisibility(View.VISIBLE);
            }
            else if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    void hideError() {
        if (customErrorView != null) {
            customErrorView.setVisibility(View.GONE);
        }
        else if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    void retryLoad() {
        // The check is skipped once the fragment is detached, since getActivity would then be
        // null.
        if (isAdded()) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                hideError();
                loadInitialPage();
            } else {
                showError();
            }
        }
    }

    void loadInitialPage() {
        setupList();
    }

    protected void attachStateViews(ViewGroup contentContainer) {
        // Does nothing while the fragment is detached, because inflation needs getActivity.
        if (isAdded()) {

            // The first container is kept. Later calls with a different container still add to the
            // first one.
            if (this.contentContainer == null) {
                this.contentContainer = contentContainer;
            }

            if (loadingLayout == null) {
                loadingLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.prompt_common_data_loading, this.contentContainer, false);
            }

            if (errorLayout == null) {
                errorLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.prompt_network_error, this.contentContainer, false);
            }

            if (emptyLayout == null) {
                emptyLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.prompt_empty_data, this.contentContainer, false);
            }

            // Kept if setCustomErrorView already set it, so the custom error view's button stays
            // in use.
            if (retryButton == null) {
                retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
            }

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });

            // Read again on every call, so later calls see any change in strings.
            loadingText = getString(R.string.info_loading_please_wait);
            noMoreText = getString(R.string.info_loading_no_more_data);
            errorText = getString(R.string.info_loading_network_error);

            // Add order sets stacking: the error overlay draws above loading, and loading above
            // empty. They are added on the first call only.
            if (emptyLayout.getParent() == null) {
                this.contentContainer.addView(emptyLayout);
                this.contentContainer.addView(loadingLayout);
                this.contentContainer.addView(errorLayout);
            }

        }
    }

    protected void attachFooter(ListView listView) {
        // Runs only once. If the list already has a footer, this one is inflated but not added,
        // and footerTipView still points into it.
        if (footerView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = layoutInflater.inflate(R.layout.view_list_footer_loading, listView, false);
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView, null, false);
            }
            footerTipView = (TextView) footerView.findViewById(R.id.tv_footer_tip);
        }
    }

    /**
     * contentContainer must already be set by attachStateViews, since the view is added to it.
     */
    protected void setCustomErrorView(int resId) {
        if (isAdded()) {
            if (customErrorView == null) {
                customErrorView = LayoutInflater.from(getActivity()).inflate(resId, contentContainer, false);
            }
            // Replaces the default error layout's retry button, so retries come from the custom
            // view.
            retryButton = (Button) customErrorView.findViewById(R.id.btn_retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });

            if (customErrorView.getParent() == null) {
                contentContainer.addView(customErrorView);
            }
        }
    }

    /**
     * The cast needs RelativeLayout params, so the container must be a RelativeLayout.
     */
    protected void setCustomErrorMargin(int top) {
        if (isAdded()) {
            if (customErrorView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customErrorView.getLayoutParams();
                params.setMargins(0, top, 0, 0);
                customErrorView.setLayoutParams(params);
            }
        }
    }

    protected void setHeaderMargin(int top) {
        if (headerView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
            params.setMargins(0, top, 0, 0);
            headerView.setLayoutParams(params);
        }
    }

    public void setLoadingEnabled(boolean show) {
        this.loadingEnabled = show;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    public void setErrorEnabled(boolean show) {
        this.errorEnabled = show;
    }

    public void setEmptyEnabled(boolean show){
        this.emptyEnabled = show;
    }

    /**
     * Worked cases: page 1 of 1 with every row visible leaves the footer blank, page 2 of 5 shows
     * loadingText, and page 5 of 5 shows noMoreText.
     */
    void updateFooterText(boolean isError) {
        if (isAdded() && footerTipView != null) {

            if (isError) {
                footerTipView.setText(errorText);
            }
            else if (currentPage == 1 && pageSum == 1 && visibleItemCount == totalItemCount) {
                footerTipView.setText("");
            }
            else {
                if(currentPage < pageSum) {
                    footerTipView.setText(loadingText);
                }
                else {
                    footerTipView.setText(noMoreText);
                }
            }
            // The spinner turns only while another page is to come.
            footerView.findViewById(R.id.pb_footer_loading).setVisibility(!isError && currentPage < pageSum ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Loads only when the subclass has nothing cached, so returning to the fragment
                // keeps its rows.
                if (!hasCachedData()) {
                    refreshData();
                }
            } else {
                onNoNetwork();
                showError();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only an idle list with at least one row visible can trigger a load, and never while
        // another load runs.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleItemCount > 0 && !loading) {
            // getCount includes the header and footer rows, so the last row is the footer. For
            // example, stopping there on page 2 of 3 loads page 3.
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && (currentPage < pageSum)) {
                loadMore();
            }
        }
    }
}
