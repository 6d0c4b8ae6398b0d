/*
 * Binds views and threading for StoryListFragment. onCreate creates the preferences, strings and
 * StoryServiceImpl while this fragment's notifier is installed. onCreateView inflates
 * fragment_list_only, and onViewCreated triggers onViewChanged, which finds the list and refresh
 * layout, wires item clicks to openStory and calls initViews. Load methods run the base code as
 * BackgroundExecutor tasks, while show, append and stopRefreshing are posted to the main looper,
 * so network calls stay off the UI thread and view changes happen on it. Any Throwable in a task
 * goes to the default uncaught-exception handler.
 */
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoryListOnlyFragment extends StoryListFragment implements HasViews, OnViewChangedListener
{
    private View rootView;
    /**
     * Collects listeners registered during onCreate; notified once the view exists.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    private Handler uiHandler;

    {
        // Bound to the main looper, so posted runnables run on the UI thread whichever thread
        // posts them.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }
    
	private void initServices(Bundle savedInstanceState)
	{
		accountManager = new AppPreferences(this.getActivity());
		// Registers with the current notifier, which onCreate has just swapped to injectionHelper.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		Resources resources = getActivity().getResources();
		loadingText = resources.getString(R.string.info_loading_please_wait);
		errorText = resources.getString(R.string.err_cannot_load_data);
		// storyApi exists before initViews sets its client.
		storyApi = new StoryServiceImpl(getActivity());
	}
	
    @Override
    public void stopRefreshing()
    {
        // Called from the background loadStories task, so the view update is posted.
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
        // onDestroyView cancels tasks by this "loadData" id. Renaming it here means renaming it there.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadData") {
				@Override
				public void execute()
				{
					try {
						StoryListOnlyFragment.super.loadStories();
					}
					catch (Throwable th)
					{
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
					}
				}
			});
    }

    @Override
    public void loadNextPage()
    {
        // "loadMoreData" is the id onDestroyView cancels for next-page loads.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadMoreData") {
				@Override
				public void execute()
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
        // Empty id, so onDestroyView never cancels announcement loads.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
				@Override
				public void execute()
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base Fragment returns null by default, so the layout is normally inflated here.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null)
            this.rootView = inflater.inflate(R.layout.fragment_list_only, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged, which needs rootView set above so findViewById can find the views.
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        listView = ((ListView)finder.findViewById(R.id.lvStory));
        refreshLayout = ((SwipeRefreshLayout)finder.findViewById(R.id.refreshLayout));
        if (this.listView != null)
        	this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The parent's adapter is used rather than the StoryAdapter so that the header
					// row offsets positions correctly.
					openStory((Story)parent.getAdapter().getItem(position));
				}
			});
        
        // Runs only after listView and refreshLayout are assigned, since initViews uses both.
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
    public void onCreate(Bundle savedInstanceState)
    {
        // install this fragment's notifier while injecting, then restore the previous one
    	OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        // Runs while injectionHelper is installed, so the registration in initServices reaches
        // this fragment's notifier.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    
    @Override
    public View findViewById(int id)
    {
        // Returns null before onCreateView, and looks only inside this fragment's own view tree.
        return rootView == null ? null : rootView.findViewById(id);
    }

}
