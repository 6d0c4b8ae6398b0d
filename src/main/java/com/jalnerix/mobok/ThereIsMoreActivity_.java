/*
 * Adds view wiring to StoryBaseActivity. onCreate makes this activity's notifier current and
 * builds the preferences and story service objects. It then runs the base onCreate, restores the
 * previous notifier and, unless the activity is already finishing, sets the layout. That layout
 * call leads to onViewChanged, which binds the collect button and info text, connects the replay,
 * share and collect taps, and calls updateInfo. The home menu item closes the screen when the base
 * class does not handle it.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of StoryBaseActivity adding view binding and click handling. View refresh and
 * messages are posted to the main thread; the download runs in a task that routes failures to the
 * default uncaught exception handler.
 */
public final class ThereIsMoreActivity_ extends StoryBaseActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Receives the listener registered in initialize and is notified after every setContentView.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * Runs before super.onCreate, so the base onCreate already sees userService and storyService
   * set.
   */
  private void initialize(Bundle bundle)
  {
    this.userService = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.storyService = new StoryServiceImpl(this);
  }

  // Binds the views and click listeners once the content view is set
  @Override
  public void onViewChanged(HasViews viewFinder)
  {
    this.collectButton = ((ImageView) viewFinder.findViewById(R.id.btnCollect));
    this.infoText = ((TextView) viewFinder.findViewById(R.id.tvInfo));
    // The replay and share buttons are not stored in fields; a lookup that returns null simply
    // gets no listener.
    View replayButton = viewFinder.findViewById(R.id.btnReplay);
    if (replayButton != null)
      replayButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ThereIsMoreActivity_.this.openReader();
        }
      });
    View shareButton = viewFinder.findViewById(R.id.btnShare);
    if (shareButton != null)
      shareButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ThereIsMoreActivity_.this.share();
        }
      });
    if (this.collectButton != null)
      this.collectButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ThereIsMoreActivity_.this.collect();
        }
      });
    // updateInfo runs after infoText and collectButton are assigned and the listeners are
    // attached.
    updateInfo();
  }

  @Override
  public void addFavorite()
  {
    // Favoriting runs on an executor thread, while showCollectedIcon posts to the main looper.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ThereIsMoreActivity_.super.addFavorite();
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
    // Restored before the finishing check, so the previous notifier is back whether or not a
    // layout follows; when the activity is finishing, onViewChanged never runs and the view fields
    // stay unset.
    OnViewChangedNotifier.replaceNotifier(previousInjector);
    // The base class finishes at once when the story extras are missing; nothing is bound then.
    if (!isFinishing())
      setContentView(R.layout.activity_there_is_more);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Starts true and drops to false only when super declines and the id is not home; for example,
    // home with super returning false calls finish and returns true, while any other id that super
    // declines returns false.
    boolean handled = true;
    if (!super.onOptionsItemSelected(item))
    {
      if (item.getItemId() == android.R.id.home)
        finish();
      else
        handled = false;
    }
    return handled;
  }

  @Override
  public void showCollectedIcon()
  {
    // Posted to the main looper, so a call from an executor thread still changes the icon on the
    // UI thread, after the current message.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        ThereIsMoreActivity_.super.showCollectedIcon();
      }
    });
  }

  @Override
  public View findViewById(int id)
  {
    // Delegates unchanged; the HasViews lookups in onViewChanged go through it.
    return super.findViewById(id);
  }

  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Notifies after super.setContentView so the new views can be found; the other overloads work
    // the same way.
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
  public void showToast(final String msg)
  {
    // msg is captured as passed and shown when the post runs on the UI thread.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        ThereIsMoreActivity_.super.showToast(msg);
      }
    });
  }
}
