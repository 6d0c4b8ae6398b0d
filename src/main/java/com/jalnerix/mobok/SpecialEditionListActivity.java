/*
 * Shows a grid of compilations with pull-to-refresh and paging. A tap logs the view and then opens
 * that compilation's detail screen. initViews wires the grid, starts the refresh spinner and draws
 * any cached compilations. The load methods run on a worker and call the API synchronously. They
 * replace the grid with page 1 and save it to the cache, then append later pages. pageSum and
 * currentPage are the inherited paging state they update.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.adapter.HotEditionAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryCache;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetCompliationsResult;
import com.jalnerix.entity.SpecialEdition;
import com.jalnerix.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

public class SpecialEditionListActivity extends BaseListActivity {
	SwipeRefreshLayout refreshLayout;
	
	RelativeLayout rootLayout;
	
	GridView gridView;
	
	TextView titleView;
	
	TextView hintView;
	
	StoryApi api;
	
	AppPreferences session;
	
	private StoryCache storyCache;
	
	private HotEditionAdapter adapter;

	private int screenWidth = 0;
	
	private int pageSize = 10;
	
	//Pageview
	private String pageName = "合辑列表";
	
	void recordEditionView(String id) {
		recordEditionView(api, session, id);
	}
	
	// A tap on a compilation here and on the discovery tab records its view through this.
	static void recordEditionView(StoryApi api, AppPreferences session, String id) {
		try {
			// A failure in the logging call is printed and ignored, so the tap still opens the
			// compilation.
			api.logCompilationView(session.token().get(), session.installationId().getOr(""), id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class EditionClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps are ignored while the grid has no adapter or no rows.
			if (gridView != null && gridView.getAdapter() != null && gridView.getAdapter().getCount() > 0) {
				SpecialEdition edition = (SpecialEdition) gridView.getAdapter().getItem(position);
				if (edition != null) {
					recordEditionView(edition.ID);
					
					Intent intent = SpecialEditionActivity_.createIntent(SpecialEditionListActivity.this).get();
					// The compilation is passed as a parcelable under the extra key that
					// SpecialEditionActivity reads in onCreate.
					intent.putExtra("EXTRA_SPECIAL_EDITION", edition);
					startActivity(intent);
				}
			}
		}
	}
	
	void showEditions(final SpecialEdition[] editions) {
		// With a null array the field ends up null while the grid keeps its previous adapter, and
		// appendEditions then adds nothing.
		if (adapter != null) {
			adapter = null;
		}
		
		if (editions != null) {
			adapter = new HotEditionAdapter(this, new ArrayList<SpecialEdition>(Arrays.asList(editions)), screenWidth);
			gridView.setAdapter(adapter);
		}
	}

	@Override
	protected void reloadData() {
		loadEditionsInBackground();
	}
	
	void	appendEditions(final SpecialEdition[] editions) {
		if (adapter != null) {
			// editions must be non-null; fetchMoreEditions passes only non-empty arrays.
			adapter.addEditions(Arrays.asList(editions));
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRefreshFinished() {
		refreshLayout.setRefreshing(false);
	}
	
	@Override
	protected void loadData() {
		loadEditionsInBackground();
	}
	
	@Override
	protected void loadMoreData() {
		loadMoreEditionsInBackground();
	}
	
	// SpecialEditionListActivity_ runs this on a worker: page 1, then the overlay through setLoading
	// on the UI thread. A failure shows the error view, also posted to the UI thread.
	void loadEditionsInBackground() {
		try {
			fetchEditions();
		} catch (Exception e) {
			e.printStackTrace();
			showError();
		}
		// Reached after both success and failure, so the loading state ends either way.
		setLoading(false);
	}
	
	// SpecialEditionListActivity_ runs this on a worker: the next page, rolled back on failure as
	// loadNextPage does.
	void loadMoreEditionsInBackground() {
		try {
			fetchMoreEditions();
		} catch (Exception e) {
			e.printStackTrace();
			currentPage--;
		}
	}

	@Override
	protected boolean refreshAdapterIfNeeded() {
		boolean notified = false;
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			notified = true;
		}
		
		return notified;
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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}
	
	void initViews() {
		
		attachStateViews(rootLayout);
		
		screenWidth = AppUtils.getScreenWidth(this);
				
		api.setClient(new TimeoutClient(10000));
		
		hintView.setVisibility(View.GONE);
		
		gridView.setOnScrollListener(this);
		
		gridView.setOnItemClickListener(new EditionClickListener());
		
		refreshLayout.setColorSchemeResources(R.color.red_main);
		refreshLayout.setOnRefreshListener(this);
		// Starts in the refreshing state; onRefreshFinished clears it.
		refreshLayout.setRefreshing(true);
		
		storyCache = new StoryCache(this);
		
		setTitle();
		
		// 有缓存时先显示缓存的合辑
		if (storyCache.hasSpecialEditions()) {
			try {
				// A cache read that throws is printed and skipped, leaving the loading views as
				// they were.
				showEditions(storyCache.loadSpecialEditions());
				
				showLoadingView(false);
				setLoading(false);
				showStatusView(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void setTitle() {
		titleView.setText(getString(R.string.title_activity_edition_list));
	}
	
	void fetchEditions() {
		// Raised before the blocking call; setLoading(false) in loadEditionsInBackground lowers
		// the loading state afterwards.
		showLoadingView(true);
		setLoading(true);
		showStatusView(true);
		
		GetCompliationsResult result = api.getCompilations(session.token().getOr(""), currentPage, pageSize);
		
		if (result != null && result.Result) {
			// An empty or missing Compliations array changes nothing: the grid, the cache and
			// pageSum stay as before.
			if (result.Data.Compliations != null && result.Data.Compliations.length > 0) {
				pageSum = result.Data.PageSum;
				showEditions(result.Data.Compliations);
				
				try {
					// A failed cache write is printed and does not undo what was just shown.
					storyCache.saveSpecialEditions(result.Data.Compliations);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	void fetchMoreEditions() {
		// No loading views are raised for later pages, unlike fetchEditions.
		GetCompliationsResult result = api.getCompilations(session.token().getOr(""), currentPage, pageSize);
		
		if (result != null && result.Result) {
			if (result.Data.Compliations != null && result.Data.Compliations.length > 0) {
				pageSum = result.Data.PageSum;
				appendEditions(result.Data.Compliations);
			}
		}
	}
	
	void closeActivity() {
		finish();
	}
}
