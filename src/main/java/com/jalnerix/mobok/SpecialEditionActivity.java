/*
 * Shows one compilation: a zooming cover header with title, summary and story count, above a paged
 * list of its stories. The compilation comes from the launching intent. setupViews builds the
 * header, draws the info and shows any cached stories for this compilation. The worker loads
 * replace the list with the first page and save it to the cache, add later pages, and store each
 * page's PageSum in the inherited pageSum. Opening a story sets launchedStoryDetail, after which
 * back and the close actions start the home screen instead of only finishing.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.SpecialStoryAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryCache;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetCompliationStoryResult;
import com.jalnerix.entity.GetCompliationStoryWithPageSum;
import com.jalnerix.entity.SpecialEdition;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.RefreshListener;
import com.jalnerix.util.AppUtils;
import com.jalnerix.widget.PullToZoomListView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

public class SpecialEditionActivity extends BaseShareActivity implements RefreshListener {
	TextView titleView;
	
	TextView summaryView;
	
	TextView storyCountView;
	
	ImageView coverView;
	
	PullToZoomListView listView;
	
	RelativeLayout layout;
	
	ImageView bannerView;
	
	StoryApi api;
	
	AppPreferences session;
	
	private SpecialEdition edition;
	
	private View headerView;
	private SpecialStoryAdapter2 adapter;
	
	private StoryCache storyCache;
	
	private String pageName = "合辑详情";
	
	/**
	 * The header height is in dp and is converted to pixels when the header is sized.
	 */
	private final int headerHeight = 180;
	
	void showEditionInfo() {
		// A missing compilation extra closes the screen at once, with a toast.
		if (edition == null) {
			Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (edition.CoverURL != null && !edition.CoverURL.isEmpty()) {
				// The cover path is appended to the address from ServerAddress.of. A null or empty
				// path uses the bundled banner instead.
				Picasso.with(this).load(ServerAddress.of("http://images.example/") + edition.CoverURL).placeholder(R.drawable.default_story_cover_banner).into(listView.getHeaderView());
			} else {
				Picasso.with(this).load(R.drawable.default_story_cover_banner).into(listView.getHeaderView());
			}
		
			titleView.setText(edition.Title);
			summaryView.setText(edition.Summary);
			storyCountView.setText(String.valueOf(edition.StoryCount) + "部");
			
			// The zoom header is added only once headerView exists; setupViews inflates it before
			// calling here.
			if (listView != null && headerView != null) {
				listView.addZoomView(headerView);
				listView.setHeaderSize(AppUtils.getScreenWidth(this), AppUtils.dpToPx(this, headerHeight));
				listView.invalidate();
			}
		}
	}
	
	void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh() {
		refreshList();
	}
	
	void showStories(StoryV3[] stories) {
		if (listView.getAdapter() != null) {
			adapter = null;
		}
		
		// The array is copied into an ArrayList because Arrays.asList alone gives a fixed-size
		// list, and appendStories later calls addAll on the adapter.
		adapter = new SpecialStoryAdapter2(this, new ArrayList<StoryV3>(Arrays.asList(stories)), screenWidth, screenHeight, this);
		adapter.setShowHeader(false);
		listView.setAdapter(adapter);
	}
	
	protected class EditionStoryClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
			// Reads the row from the list's own adapter by position, and a null item does nothing.
			StoryV3 story = (StoryV3) listView.getAdapter().getItem(position);
			if (story != null) {
				Intent i = StoryDetailListActivity_.intentBuilder(SpecialEditionActivity.this).get();
				i.putExtra("EXTRA_STORY", story);
				i.putExtra("EXTRA_CHAPTER_INDEX", -1);
				// Set before starting the detail screen, so a later back press from here goes
				// home.
				launchedStoryDetail = true;
				startActivity(i);
			}
		}
	}
	
	@Override
	protected void reloadData() {
		loadStoriesInBackground();
	}
	
	@Override
	protected void onRefreshFinished() {
		
	}
	
	@Override
	protected void loadData() {
		loadStoriesInBackground();
	}
	
	@Override
	protected void loadMoreData() {
		loadMoreStoriesInBackground();
	}
	
	// SpecialEditionActivity_ runs this on a worker: page 1, which hides the overlay once it has
	// loaded. A failure ends with the overlay gone and the error view shown, both posted to the UI
	// thread.
	void loadStoriesInBackground() {
		try {
			fetchStories();
		} catch (Exception e) {
			e.printStackTrace();
			setLoading(false);
			showError();
		}
	}
	
	// SpecialEditionActivity_ runs this on a worker: the next page, rolled back on failure as
	// loadNextPage does.
	void loadMoreStoriesInBackground() {
		try {
			fetchNextPage();
		} catch (Exception e) {
			e.printStackTrace();
			currentPage--;
		}
	}

	@Override
	protected boolean refreshAdapterIfNeeded() {
		boolean isLoaded = false;
	
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			isLoaded = true;
		}
		
		return isLoaded;
	}
	
	// 打开过故事详情后，返回时回到首页
	private boolean launchedStoryDetail = false;

    @Override  
    public void onBackPressed()  
    {  
       // launchedStoryDetail is only ever set to true in this class, so once a story has been
       // opened, every back press starts the home screen.
       if(launchedStoryDetail)
    	{
    	   HomeActivityV3_.createBuilder(this).start();
    	}
       else
    	   SpecialEditionActivity.this.finish();
    }  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_special_edition);
		}
		
		Intent intent=getIntent();
		// May be null, in which case showEditionInfo shows a toast and finishes.
		edition = intent.getParcelableExtra("EXTRA_SPECIAL_EDITION");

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

	@Override
	protected void refreshData() {
		refreshAdapter();
	}

	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private int pageSize = 10;
	
	void setupViews() {
		attachStateViews(layout);
		
		storyCache = new StoryCache(this);
		
		screenWidth = AppUtils.getScreenWidth(this);
		screenHeight = AppUtils.getScreenHeight(this);

		api.setClient(new TimeoutClient(10000));
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated against the list without attaching it; showEditionInfo adds it as the zoom
		// view.
		headerView = inflater.inflate(R.layout.list_special_header, listView, false);
		// summaryView comes from the header, so it must be bound before showEditionInfo sets its
		// text.
		bindHeaderViews();
		
		showEditionInfo();
		
		listView.setRefreshListener(this);
		listView.setOnScrollListener(this);
		
		listView.setOnItemClickListener(new EditionStoryClickListener());
		
		// Cached stories for this compilation are shown at once and the loading and status views
		// hidden. With no cache entry, those views stay as they are.
		if (edition != null && storyCache.hasCompilations()) {
			GetCompliationStoryWithPageSum cached = storyCache.findCompilation(edition.ID);
			
			if (cached != null && cached.Stories != null && cached.Stories.length > 0) {
				showStories(cached.Stories);
				showLoadingView(false);//已有数据，在这里不显示正在加载
				setLoading(false);
				showStatusView(false);
			}
		}
	}
	
	void fetchStories() {
		// Only a successful result clears the loading state here. After an exception, the catch in
		// loadStoriesInBackground clears it.
		showLoadingView(true);
		setLoading(true);
		showStatusView(true);
		// A missing token is sent as an empty string, and edition must be non-null by this point.
		GetCompliationStoryResult result = api.getCompilationStories(session.token().getOr(""), edition.ID, currentPage, pageSize);
		
		if (result != null && result.Result) {
			setLoading(false);
			if (result.Data.Stories != null && result.Data.Stories.length > 0) {
				pageSum = result.Data.PageSum;
				showStories(result.Data.Stories);
				
				// Only first-page responses are written to the cache.
				storyCache.saveCompilation(result.Data);
			} else {
				// A successful but empty first page shows an empty list, unless rows are already
				// shown.
				showEmptyState();
			}
		}
	}
	
	void fetchNextPage() {
		GetCompliationStoryResult result = api.getCompilationStories(session.token().getOr(""), edition.ID, currentPage, pageSize);
		
		if (result != null && result.Result) {
			pageSum = result.Data.PageSum;
			// appendStories ignores a null array, and also any page that arrives before an adapter
			// exists.
			appendStories(result.Data.Stories);
		}
	}
	
	void showEmptyState() {
		if (listView != null) {
			if (listView.getAdapter() != null) {
				// Resets to page 1 only when the list has no rows, so rows already shown, such as
				// cached ones, are kept.
				if (listView.getAdapter().getCount() == 0) {
					currentPage = 1;
					showStories(new StoryV3[0]);
				}
			} else {
				currentPage = 1;
				showStories(new StoryV3[0]);
			}
		}
	}
	
	void returnToHome() {
		if (launchedStoryDetail)
			HomeActivityV3_.createBuilder(this).start();
		else
			finish();
	}
	
	void bindHeaderViews() {
		if (headerView != null) {
			summaryView = (TextView) headerView.findViewById(R.id.tv_header_special_summary);
		}
	}
	
	void closeEdition() {
		if (launchedStoryDetail)
			HomeActivityV3_.createBuilder(this).start();
		else
			finish();
	}
	
	void appendStories(StoryV3[] stories) {
		if (adapter != null && stories != null) {
			adapter.addAll(Arrays.asList(stories));
			adapter.notifyDataSetChanged();
		}
	}
}
