package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnerix.data.AccountPreferences;
import com.jalnerix.data.StoryApiImpl;
import com.jalnerix.entity.Story;

/**
 * Subclass of StoryListBaseActivity that sets up services and the list view. Page loads are
 * wrapped, and list changes are posted to the main thread.
 */
public final class ViewHistoryActivity_
  extends StoryListBaseActivity
  implements a.a.a.c.a_2, a.a.a.c.b_2
{
  private final a.a.a.c.c injectionHelper = new a.a.a.c.c();
  /**
   * Bound to the main looper, so posted Runnables run on the UI thread whichever thread calls in.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  
  public static ViewHistoryIntentBuilder newIntentBuilder(Fragment fragment)
  {
    return new ViewHistoryIntentBuilder(fragment);
  }
  
  /**
   * Runs before super.onCreate, so the base class has storyService and userService before any page
   * is requested.
   */
  private void initServices(Bundle savedInstanceState)
  {
    userService = new AccountPreferences(this);
    a.a.a.c.c.a((a.a.a.c.b_2)this);
    storyService = new StoryApiImpl(this);
  }
  
  // Binds the views once the layout has been set.
  public void a(a.a.a.c.a_2 viewFinder)
  {
    listView = ((ListView)viewFinder.findViewById(R.id.lvStory));
    if (listView != null) {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
          // The story comes from the adapter current at click time, which showStories replaces and
          // appendStories grows.
          openStoryDetail((Story)parent.getAdapter().getItem(position));
        }
      });
    }
    // initList registers the scroll listener on listView, so it must come after listView is
    // assigned.
    initList();
  }
  
  public void showToast(final String message)
  {
    handler.post(new Runnable()
    {
      public void run()
      {
        ViewHistoryActivity_.super.showToast(message);
      }
    });
  }
  
  /**
   * Posted because it replaces the list adapter, which must happen on the UI thread.
   */
  public void showStories(final Story[] stories)
  {
    handler.post(new Runnable()
    {
      public void run()
      {
        ViewHistoryActivity_.super.showStories(stories);
      }
    });
  }
  
  public void loadFirstPage()
  {
    // Any Throwable from the base load goes to the default uncaught-exception handler instead of
    // being lost.
    a.a.a.a_2.a(new a.a.a.b_2("", 0, "loadData")
    {
      public void a()
      {
        try
        {
          ViewHistoryActivity_.super.loadFirstPage();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  /**
   * Posted because it changes the adapter's data and clears the loading flag on the UI thread.
   */
  public void appendStories(final Story[] stories)
  {
    handler.post(new Runnable()
    {
      public void run()
      {
        ViewHistoryActivity_.super.appendStories(stories);
      }
    });
  }
  
  public void loadNextPage()
  {
    a.a.a.a_2.a(new a.a.a.b_2("", 0, "loadMoreData")
    {
      public void a()
      {
        try
        {
          ViewHistoryActivity_.super.loadNextPage();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The returned value is restored right after super.onCreate, so the swap covers only service
    // setup and base creation.
    a.a.a.c.c previousContext = a.a.a.c.c.a(this.injectionHelper);
    initServices(savedInstanceState);
    super.onCreate(savedInstanceState);
    a.a.a.c.c.a(previousContext);
    setContentView(R.layout.activity_view_history);
  }
  
  /**
   * Each overload binds views after the content is set, so a(viewFinder) finds them.
   */
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.injectionHelper.a((a.a.a.c.a_2)this);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.injectionHelper.a((a.a.a.c.a_2)this);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.injectionHelper.a((a.a.a.c.a_2)this);
  }
}
