/*
 * A story list fragment whose loading runs off the main thread. loadStories hands the superclass
 * load to BackgroundExecutor, while showStories and stopRefreshing post their superclass calls to
 * the main looper so the views are touched only there. onCreate installs this fragment's view
 * notifier and creates the preferences and the story service. Once the view exists, onViewChanged
 * binds the refresh layout and the list, sends item taps to openStory and calls initViews.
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

public final class StoryListFragment2
  extends BaseFragment
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  private View rootView;

  /**
   * Handler on the main looper, used by showStories and stopRefreshing to run their work on the
   * main thread.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  private void initServices(Bundle savedInstanceState)
  {
      preferences = new AppPreferences(getActivity());
      // Registered with the notifier that is current at this point, which onCreate has set to
      // viewInjector.
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      storyApi = new StoryServiceImpl(getActivity());
  }

  @Override
  public void loadStories() {
      // The superclass load runs inside this object's execute() callback. Any throwable goes to the
      // default uncaught-exception handler instead of escaping the callback.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadData") {
          @Override
          public void execute() {
              try {
                  StoryListFragment2.super.loadStories();
              } catch (Throwable throwable) {
                  Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
              }
          }
      });
  }
  
  @Override
  public void stopRefreshing() {
      // Posted rather than called directly, so the superclass call runs on the main thread even
      // when it is invoked from the background load.
      this.uiHandler.post(new Runnable() {
          @Override
          public void run() {
              StoryListFragment2.super.stopRefreshing();
          }
      });
  }
  
  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
      this.rootView = super.onCreateView(inflater, parent, savedInstanceState);
      if (this.rootView == null)
      {
        this.rootView = inflater.inflate(R.layout.fragment_list_only_me, parent, false);
      }
      return this.rootView;
    }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.viewInjector.notifyViewChanged(this);
  }
  @Override
  public void onViewChanged(HasViews viewFinder)
  {
      this.refreshLayout = ((SwipeRefreshLayout)viewFinder.findViewById(R.id.refreshLayout));
      this.listView = ((ListView)viewFinder.findViewById(R.id.lvStory));
      // If the layout has no list, no click listener is set, but initViews still runs.
      if (this.listView != null) {
          this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  // The adapter's items must be Story objects, or this cast throws.
                  StoryListFragment2.this.openStory((Story) parent.getAdapter().getItem(position));
              }
          });
      }
      initViews();
  }
  @Override
  public void showStories(final Story[] stories)
  {
      // The array is captured here and shown later on the main thread.
      uiHandler.post(new Runnable(){
        @Override
        public void run() {
          StoryListFragment2.super.showStories(stories);
        }
      });
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      // Views of this fragment notify its own listener; the previous notifier is restored afterwards
      OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
      // Services are created before super.onCreate, so they already exist when it runs.
      initServices(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousInjector);
  }

  @Override
  public View findViewById(int id) {
      // With no root view yet, every lookup returns null.
      if (this.rootView == null) {
          return null;
      }
      return this.rootView.findViewById(id);
  }
  }
