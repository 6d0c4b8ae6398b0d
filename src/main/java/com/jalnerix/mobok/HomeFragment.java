/*
 * Runs HomeStoryFragment's loading methods on the AndroidAnnotations BackgroundExecutor and posts
 * its view-updating methods to the main looper, so the superclass code can call either kind from
 * any thread. Setup follows a fixed order: onCreate installs this fragment's own
 * OnViewChangedNotifier while initDependencies creates the preference and API objects and
 * registers the fragment as listener. onCreateView then stores the root view, and onViewCreated
 * fires the notifier so onViewChanged binds the list, container and refresh layout before calling
 * initViews.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnerix.api.AnnouncementApiImpl;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.HomeStoryItem;
import com.jalnerix.entity.StoryV3;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment extends HomeStoryFragment implements HasViews, OnViewChangedListener {

	/**
	 * Set in onCreateView; until then findViewById returns null for every id.
	 */
	private View rootView;
	/**
	 * Bound to the main looper, so each posted Runnable runs on the UI thread whatever thread
	 * posted it.
	 */
	private Handler uiHandler;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public HomeFragment() {
        super();
        uiHandler = new Handler(Looper.getMainLooper());
    }

	/**
	 * The static registration call adds this fragment to whichever notifier is current, so this
	 * must run while onCreate has viewNotifier installed.
	 */
	private void initDependencies(Bundle savedInstanceState) {
		userSession = new AppPreferences(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		storyApi = new StoryServiceImpl(getActivity());
		announcementApi = new AnnouncementApiImpl(getActivity());
	}

	@Override
	public void loadMore() {
		// Runs the superclass fetch on a worker thread; a Throwable goes to the default
		// uncaught-exception handler rather than being dropped by the executor. refreshData and
		// loadInitialPage follow the same pattern.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

			@Override
			public void execute() {
				try {
					HomeFragment.super.loadMore();
				} catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	public void refreshData() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

			@Override
			public void execute() {
				try {
					HomeFragment.super.refreshData();
				} catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	public void finishLoading() {
		// Posted because the superclass may call UI methods from the worker tasks above; each
		// show, hide, append and update override below does the same.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.finishLoading();
			}
		});
	}

	@Override
	public void showHeader() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.showHeader();
			}
		});
	}

	@Override
	public void hideHeader() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.hideHeader();
			}
		});
	}

	@Override
	public void showLoading() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.showLoading();
			}
		});
	}

	@Override
	public void hideLoading() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.hideLoading();
			}
		});
	}

	@Override
	public void showError() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.showError();
			}
		});
	}

	@Override
	public void hideError() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.hideError();
			}
		});
	}

	@Override
	public void loadInitialPage() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

			@Override
			public void execute() {
				try {
					HomeFragment.super.loadInitialPage();
				} catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		// A view from the superclass is used as is; fragment_home_list is inflated only when that
		// returns null.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_home_list, container, false);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 5668 gets extra handling; every code still reaches the superclass
		// first.
		switch (requestCode) {
			case 5668:
				handleSsoResult(resultCode, data);
				break;
		}
	}

	@Override
	public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // rootView is set by now, so the lookups in onViewChanged can succeed.
        viewNotifier.notifyViewChanged((HasViews)this);
	}
	
	@Override
	public void showStories(final java.util.List<com.jalnerix.entity.StoryV3> stories) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.showStories(stories);
			}
		});
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// These package-level superclass fields must be bound before initViews, which uses them
		// without null checks.
		listView = (ListView) hasViews.findViewById(R.id.pinnedListView);
		storyContainer = (RelativeLayout) hasViews.findViewById(R.id.layout_home_story_container);
		refreshLayout = (SwipeRefreshLayout) hasViews.findViewById(R.id.refreshLayout);
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
					// Casts the adapter item, so the list's adapter must hold HomeStoryItem
					// objects.
					onStoryItemClick((HomeStoryItem) parent.getAdapter().getItem(position));
				}
			});
		}
		initViews();
	}

	@Override
	public void appendStories(final StoryV3[] stories) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				HomeFragment.super.appendStories(stories);
			}
		});
	}

	@Override
	public void notifyDataChanged() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.notifyDataChanged();
			}
		});
	}

	@Override
	public void onFragmentSelected() {
		// Waits 1000 ms before running, and tasks sharing the serial key fragmentSelected run one
		// at a time.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "fragmentSelected") {

			@Override
			public void execute() {
				try {
					HomeFragment.super.onFragmentSelected();
				} catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	public void refreshIfVisible() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.refreshIfVisible();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only registrations made between these two swaps reach viewNotifier; the previous
		// notifier is restored afterwards. initDependencies runs before super.onCreate so its
		// fields exist when the superclass's onCreate runs.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
		initDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public android.view.View findViewById(int id) {
		return (rootView == null ? null : rootView.findViewById(id));
	}

	@Override
	public void updateFooterText(final boolean hasMoreData) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				HomeFragment.super.updateFooterText(hasMoreData);
			}
		});
	}
}
