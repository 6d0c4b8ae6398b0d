/*
 * Wires StoryListFragment3 to its views and services and moves its work across threads. onCreate
 * installs this fragment's own OnViewChangedNotifier while it creates AppPreferences and
 * StoryServiceImpl, so the view lookup in onViewChanged runs after onViewCreated. onViewChanged
 * finds the refresh layout and list, hooks item clicks and calls setupList. loadData and
 * loadMoreData run the superclass versions through BackgroundExecutor. showStories, appendStories
 * and stopRefreshing post the superclass versions to the main thread through mainHandler.
 */
package com.jalnerix.mobok;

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
import com.jalnerix.entity.Story;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyStoryListFragment extends StoryListFragment3 implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier eventBinder = new OnViewChangedNotifier();
	private Handler mainHandler;
	private View rootView;

    public MyStoryListFragment() {
		super();
		// Bound to the main looper, so every posted runnable touches views on the UI thread.
		mainHandler = new Handler(Looper.getMainLooper());
	}

    private void setupServices(final Bundle savedInstanceState) {
        sessionManager = new AppPreferences(getActivity());
        // Registers with whichever notifier is current. onCreate has made that eventBinder.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        storyService = new StoryServiceImpl(getActivity());
	}

	@Override
	public void stopRefreshing() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MyStoryListFragment.super.stopRefreshing();
			}
		});
	}

	@Override
	public void loadData() {
		// Runs the network call off the main thread. Its UI updates come back through the posting
		// overrides below.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadData") {

			@Override
			public void execute() {
				try {
					MyStoryListFragment.super.loadData();

				} catch (final Throwable e) {
					// Sent to the default uncaught-exception handler, so a failure is not lost
					// inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
	}

	@Override
	public void loadMoreData() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadMoreData") {

			@Override
			public void execute() {
				try {
					MyStoryListFragment.super.loadMoreData();

				} catch (final Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// StoryListFragment3 does not override onCreateView, so Fragment's default null return
		// leads to this layout being inflated.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_list_only_me, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged, which needs rootView set by onCreateView.
		eventBinder.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(final HasViews finder) {
		// finder.findViewById searches rootView through the override at the end of this class.
		refreshLayout = (SwipeRefreshLayout)finder.findViewById(R.id.refreshLayout);
		storyListView = (ListView)finder.findViewById(R.id.lvStory);
		if (storyListView != null) {
			storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> adapter, final View parent, final int position, final long rowId) {
					// Items come from the wrapped adapter by raw position.
					openStoryDetail((Story)adapter.getAdapter().getItem(position));
				}

			});
		}

		// Must follow the view lookups, since setupList uses storyListView and refreshLayout and
		// then starts loadData.
		setupList();
	}

	@Override
	public void showStories(final Story[] stories) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MyStoryListFragment.super.showStories(stories);
			}
		});
	}

	@Override
	public void appendStories(final Story[] stories) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MyStoryListFragment.super.appendStories(stories);
			}
		});
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Order matters: the swap must come before setupServices so that registration lands on
		// eventBinder, and the previous notifier is put back after super.onCreate.
		final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(eventBinder);
		setupServices(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@Override
	public View findViewById(final int viewId) {
		// Returns null until onCreateView has set rootView.
		return rootView == null ? null : rootView.findViewById(viewId);
	}

}
