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

/**
 * Loading runs inside a task object and UI updates are posted to the main thread; the work itself
 * stays in the superclass.
 */
public final class StoryListFragment2
  extends BaseFragment
  implements org.a.a.c.a_2, org.a.a.c.b
{
  private final org.a.a.c.c viewInjector = new org.a.a.c.c();
  private View rootView;

  /**
   * Bound to the main looper, so anything posted here runs on the UI thread whichever thread posts
   * it.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  private void initServices(Bundle savedInstanceState)
  {
      userSession = new AppPreferences(c());
      org.a.a.c.c.a((org.a.a.c.b) this);
      storyApi = new StoryServiceImpl(c());
  }

  @Override
  public void loadData() {
      // The superclass load runs inside this object's a() callback. Any throwable goes to the
      // default uncaught-exception handler instead of escaping the callback.
      org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "loadData") {
          @Override
          public void a() {
              try {
                  StoryListFragment2.super.loadData();
              } catch (Throwable throwable) {
                  Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
              }
          }
      });
  }
  
  @Override
  public void refreshUi() {
      // Posted because callers may be on a background thread, while the superclass touches views.
      this.uiHandler.post(new Runnable() {
          @Override
          public void run() {
              StoryListFragment2.super.refreshUi();
          }
      });
  }
  
  @Override
    public View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
      this.rootView = super.a(inflater, parent, savedInstanceState);
      // This layout is inflated only when the superclass returns no view.
      if (this.rootView == null)
      {
        this.rootView = inflater.inflate(R.layout.fragment_list_only_me, parent, false);
      }
      return this.rootView;
    }
  
  @Override
  public void a(View view, Bundle savedInstanceState)
  {
    super.a(view, savedInstanceState);
    this.viewInjector.a((org.a.a.c.a_2) this);
  }
  @Override
  public void a(org.a.a.c.a_2 viewFinder)
  {
      this.refreshLayout = ((SwipeRefreshLayout)viewFinder.findViewById(R.id.refreshLayout));
      this.listView = ((ListView)viewFinder.findViewById(R.id.lvStory));
      // The listener is attached only when lvStory exists. Items are cast to Story, so the adapter
      // must hold only Story objects.
      if (this.listView != null) {
          this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  StoryListFragment2.this.openStory((Story) parent.getAdapter().getItem(position));
              }
          });
      }
      // Runs after both fields are assigned, even when either lookup returned null.
      setupViews();
  }
  @Override
  public void onStoriesLoaded(final Story[] stories)
  {
      // The array is captured as final and handed to the superclass on the UI thread.
      uiHandler.post(new Runnable(){
        @Override
        public void run() {
          StoryListFragment2.super.onStoriesLoaded(stories);
        }
      });
  }
  
  @Override
  public void d(Bundle savedInstanceState) {
      // Views of this fragment notify its own listener; the previous notifier is restored afterwards
      org.a.a.c.c previousInjector = org.a.a.c.c.a(this.viewInjector);
      // Services are created before super.d, so they already exist when it runs.
      initServices(savedInstanceState);
      super.d(savedInstanceState);
      org.a.a.c.c.a(previousInjector);
  }

  @Override
  public View findViewById(int id) {
      // Returns null until a() has stored the root view.
      if (this.rootView == null) {
          return null;
      }
      return this.rootView.findViewById(id);
  }
  }
