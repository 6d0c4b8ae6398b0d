/*
 * Runs the history list within the activity lifecycle. onCreate creates the preferences and story
 * service while injectionHelper is installed, then sets the layout. Each setContentView overload
 * notifies injectionHelper, and onViewChanged binds the list, wires item clicks and calls
 * initList. Page loads run as background tasks, while showToast, showStories and appendStories
 * post the base versions to a main-looper Handler, so the base class's calls from the loading
 * thread update views on the UI thread.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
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

public final class ViewHistoryActivity_
  extends StoryListBaseActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
  private Handler handler = new Handler(Looper.getMainLooper());
  
  /**
   * Building from a support fragment lets a result return to that fragment.
   */
  public static ViewHistoryIntentBuilder newIntentBuilder(Fragment fragment)
  {
    return new ViewHistoryIntentBuilder(fragment);
  }
  
  private void initServices(Bundle savedInstanceState)
  {
    userService = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    storyService = new StoryServiceImpl(this);
  }
  
  // Binds the views once the layout has been set.
  public void onViewChanged(HasViews viewFinder)
  {
    // Bound before initList, which sets the scroll listener and footer on this list.
    listView = ((ListView)viewFinder.findViewById(R.id.lvStory));
    if (listView != null) {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
          openStoryDetail((Story)parent.getAdapter().getItem(position));
        }
      });
    }
    // Runs on every setContentView call, each time resetting paging and loading page 1 again.
    initList();
  }
  
  public void showToast(final String message)
  {
    handler.post(new Runnable()
    {
      public void run()
      {
        // Toasts raised by background loads are shown on the main thread.
        ViewHistoryActivity_.super.showToast(message);
      }
    });
  }
  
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
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadData")
    {
      public void execute()
      {
        try
        {
          ViewHistoryActivity_.super.loadFirstPage();
        }
        catch (Throwable e)
        {
          // Errors are forwarded to the default uncaught handler instead of being dropped inside
          // the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  public void appendStories(final Story[] stories)
  {
    handler.post(new Runnable()
    {
      public void run()
      {
        // Running on the main thread also means the loading flag is cleared there, after the rows
        // are added.
        ViewHistoryActivity_.super.appendStories(stories);
      }
    });
  }
  
  public void loadNextPage()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadMoreData")
    {
      public void execute()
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
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
    initServices(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Set after the services exist, so initList, reached through onViewChanged, can already use
    // storyService and userService.
    setContentView(R.layout.activity_view_history);
  }
  
  /**
   * Each overload binds views after the content is set, so onViewChanged finds them.
   */
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.injectionHelper.notifyViewChanged(this);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.injectionHelper.notifyViewChanged(this);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.injectionHelper.notifyViewChanged(this);
  }
  
  public View findViewById(int id)
  {
    // Views are looked up in the activity's content.
    return super.findViewById(id);
  }
}
