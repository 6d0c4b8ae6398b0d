/*
 * Wires the tag selection screen onto its base class. onCreate makes this activity's notifier
 * current, builds the preferences and story service objects, and sets full screen and no title. It
 * then runs the base onCreate, restores the previous notifier and sets the layout, which triggers
 * onViewChanged. onViewChanged binds the grid, tip layout and bottom bar, attaches click handlers
 * and calls showTip. List, tag and message updates are reposted to the main looper, while
 * uploadTags, onRefreshComplete, hideLoading and showError run on BackgroundExecutor, with
 * failures passed to the default uncaught exception handler.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryTypeTag;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoryTagSelectionActivity_
  extends StoryTagSelectionActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Receives the listener registered in initialize and calls onViewChanged each time a content
   * view is set.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  /**
   * Main-looper handler; runnables posted through it run on the UI thread in the order they were
   * posted.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * The builder targets the generated subclass, so launching through it is what brings in the
   * wiring below.
   */
  public static StoryTagSelectionIntentBuilder intentBuilder(Context context)
  {
    return new StoryTagSelectionIntentBuilder(context);
  }

  /**
   * Runs before super.onCreate while this.viewInjector is current, so both services are set and
   * the listener is registered on this activity's notifier by the time the base onCreate runs.
   */
  private void initialize(Bundle bundle)
  {
    this.userService = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Passed as both value and mask so only that flag changes. Like the title request, it has to
    // come before the content view is set.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.storyService = new StoryServiceImpl(this);
    // Requested before super.onCreate and setContentView as the platform requires.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  // Binds the views and click listeners once the content view is set
  @Override
  public void onViewChanged(HasViews viewFinder)
  {
    // Lookups return null for ids absent from the layout; the fields take that null, and only
    // views that were found get listeners.
    this.gridView = ((GridView) viewFinder.findViewById(R.id.grid_story_tags));
    this.tipLayout = ((RelativeLayout) viewFinder.findViewById(R.id.layout_story_tag_selection_container));
    this.bottomBar = ((RelativeLayout) viewFinder.findViewById(R.id.layout_open_app));
    if (this.bottomBar != null)
      this.bottomBar.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          StoryTagSelectionActivity_.this.publishIfSelected();
        }
      });
    if (this.gridView != null)
      this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          // The clicked position indexes the adapter directly, so its items must be StoryTypeTag
          // instances; each tap passes that tag to toggleFollow.
          StoryTagSelectionActivity_.this.toggleFollow((StoryTypeTag) parent.getAdapter().getItem(position));
        }
      });
    // Called after the fields and listeners are in place, so showTip runs with gridView, tipLayout
    // and bottomBar already assigned.
    showTip();
  }

  @Override
  public void clearList()
  {
    // Deferred to the main thread; the caller gets control back before the list is cleared.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.clearList();
      }
    });
  }

  @Override
  public void hideActionBar()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.hideActionBar();
      }
    });
  }

  @Override
  public void hideLoading()
  {
    // Runs the superclass hideLoading on an executor thread rather than posting it, unlike
    // setLoading.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryTagSelectionActivity_.super.hideLoading();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    // Register this activity with its own notifier while initializing, then restore the previous one
    OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
    initialize(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousInjector);
    // Set after the previous notifier is restored; it fires onViewChanged through
    // this.viewInjector.
    setContentView(R.layout.activity_story_tag_selelction);
  }

  @Override
  public void onRefreshComplete()
  {
    // Queued with no delay; a throw inside the superclass method reaches the default uncaught
    // exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryTagSelectionActivity_.super.onRefreshComplete();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void refreshList()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.refreshList();
      }
    });
  }

  @Override
  public void scrollToTop()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.scrollToTop();
      }
    });
  }

  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Notification comes after super.setContentView so the lookups in onViewChanged find the new
    // views; the other overloads work the same way.
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setLoading(final boolean show)
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.setLoading(show);
      }
    });
  }

  @Override
  public void setTags(final List<StoryTypeTag> tags)
  {
    // The tags reference is captured as passed; the superclass receives that same list object once
    // the post runs on the UI thread.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.setTags(tags);
      }
    });
  }

  @Override
  public void showActionBar()
  {
    // Both action bar methods are posted, so a hide followed by a show applies in that order
    // whichever thread calls them.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.showActionBar();
      }
    });
  }

  @Override
  public void showEmptyView()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.showEmptyView();
      }
    });
  }

  @Override
  public void showError()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryTagSelectionActivity_.super.showError();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showRetryView()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.showRetryView();
      }
    });
  }

  @Override
  public void showToast(final String msg)
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryTagSelectionActivity_.super.showToast(msg);
      }
    });
  }

  @Override
  public void uploadTags()
  {
    // Runs the superclass upload on an executor thread; a throw there goes to the default uncaught
    // exception handler, with the executor thread as the thread argument.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryTagSelectionActivity_.super.uploadTags();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * startForResult tries the support fragment first, then the native fragment, and otherwise
   * starts the activity from the builder's context.
   */
  public static class StoryTagSelectionIntentBuilder extends ActivityIntentBuilder<StoryTagSelectionIntentBuilder>
  {
    private Fragment nativeFragment;
    private android.support.v4.app.Fragment supportFragment;

    public StoryTagSelectionIntentBuilder(Context context)
    {
      super(context, StoryTagSelectionActivity_.class);
    }

    @Override
    public void startForResult(int requestCode)
    {
      if (this.supportFragment != null)
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      else if (this.nativeFragment != null)
        this.nativeFragment.startActivityForResult(this.intent, requestCode);
      else
        super.startForResult(requestCode);
    }
  }
}
