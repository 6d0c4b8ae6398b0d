package com.jalnerix.mobok;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Announcement;
import com.jalnerix.entity.Story;

/**
 * Runs network loads as background tasks and posts every view update back to the main thread.
 */
public final class StoryListOnlyFragment extends StoryListFragment implements org.a.a.c.a_2, org.a.a.c.b
{
    private View rootView;
    private final org.a.a.c.c injectionHelper = new org.a.a.c.c();
    private Handler uiHandler;

    {
        // Bound to the main looper so posts from background threads run on the UI thread.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }
    
	private void initServices(Bundle savedInstanceState)
	{
		accountManager = new AppPreferences(this.c());
		org.a.a.c.c.a((org.a.a.c.b) this);
		Resources resources = c().getResources();
		loadingText = resources.getString(R.string.info_loading_please_wait);
		errorText = resources.getString(R.string.err_cannot_load_data);
		storyApi = new StoryServiceImpl(c());
	}
	
    @Override
    public void stopRefreshing()
    {
        // Called at the end of the background load, so the view change is posted to the UI thread.
        this.uiHandler.post(new Runnable() {
				@Override
				public void run()
				{
					StoryListOnlyFragment.super.stopRefreshing();
				}
			});
    }

    @Override
    public void loadStories()
    {
        // n() cancels tasks by this "loadData" id. Renaming it here means renaming it there.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "loadData") {
				@Override
				public void a()
				{
					try {
						StoryListOnlyFragment.super.loadStories();
					}
					catch (Throwable th)
					{
						// Errors go to the default uncaught handler instead of being lost in the
						// background thread.
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
					}
				}
			});
    }

    @Override
    public void loadNextPage()
    {
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "loadMoreData") {
				@Override
				public void a()
				{
					try {
						StoryListOnlyFragment.super.loadNextPage();
					}
					catch (Throwable th)
					{
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
					}
				}
			});
    }

    @Override
    public void loadAnnouncements()
    {
        // Empty id, so n() never cancels announcement loads.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {
				@Override
				public void a()
				{
					try {
						StoryListOnlyFragment.super.loadAnnouncements();
					}
					catch (Throwable th)
					{
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
					}
				}
			});
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.a(inflater, container, savedInstanceState);
        // Falls back to fragment_list_only when the superclass creates no view.
        if (this.rootView == null)
            this.rootView = inflater.inflate(R.layout.fragment_list_only, container, false);
        return this.rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState)
    {
        super.a(view, savedInstanceState);
        // Binding runs once the view exists. It ends in initViews, which starts the first loads.
        this.injectionHelper.a((org.a.a.c.a_2) this);
    }

    @Override
    public void a(org.a.a.c.a_2 finder)
    {
        listView = ((ListView)finder.findViewById(R.id.lvStory));
        refreshLayout = ((SwipeRefreshLayout)finder.findViewById(R.id.refreshLayout));
        if (this.listView != null)
        	this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The lookup goes through the parent's adapter, whose positions include the
					// announcement header and loading footer.
					openStory((Story)parent.getAdapter().getItem(position));
				}
			});
        
        initViews();
    }

    @Override
    public void showAnnouncements(final Announcement[] announcements)
    {
        this.uiHandler.post(new Runnable() {
				@Override
				public void run()
				{
					StoryListOnlyFragment.super.showAnnouncements(announcements);
				}
			});
    }

    @Override
    public void showStories(final Story[] stories)
    {
        this.uiHandler.post(new Runnable() {
				@Override
				public void run()
				{
					StoryListOnlyFragment.super.showStories(stories);
				}
			});
    }

    @Override
    public void appendStories(final Story[] stories)
    {
        this.uiHandler.post(new Runnable() {
				@Override
				public void run()
				{
					StoryListOnlyFragment.super.appendStories(stories);
				}
			});
    }

    @Override
    public void d(Bundle savedInstanceState)
    {
        // install this fragment's notifier while injecting, then restore the previous one
    	org.a.a.c.c previousInjectionpageHelper = org.a.a.c.c.a(injectionHelper);
        // Preferences, strings and the API are created here, before the view is bound and
        // initViews uses them.
        initServices(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.c.c.a(previousInjectionpageHelper);
    }
    
    @Override
    public View findViewById(int i)
    {
        // Returns null until the view has been created.
        return rootView == null ? null : rootView.findViewById(i);
    }

}
