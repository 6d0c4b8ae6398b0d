package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.data.AppPreferences_;
import com.jalnerix.data.StoryServiceImpl_;

/**
 * Subclass of ThereIsMoreActivity adding view binding and click handling. View refresh and
 * messages are posted to the main thread; the download runs in a task that routes failures to the
 * default uncaught exception handler.
 */
public final class ThereIsMoreActivity_ extends ThereIsMoreActivity
  implements org.a.a.c.a_2, org.a.a.c.b
{
  private final org.a.a.c.c viewInjector = new org.a.a.c.c();
  /**
   * Work posted here always runs later on the UI thread, never inline, whichever thread posts it.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  private void initialize(Bundle bundle)
  {
    this.appPreferences = new AppPreferences_(this);
    org.a.a.c.c.a((org.a.a.c.b) this);
    this.storyApi = new StoryServiceImpl_(this);
  }

  // Binds the views and click listeners once the content view is set
  @Override
  public void a(org.a.a.c.a_2 viewFinder)
  {
    this.collectButton = ((ImageView) viewFinder.findViewById(R.id.btnCollect));
    this.infoText = ((TextView) viewFinder.findViewById(R.id.tvInfo));
    View replayButton = viewFinder.findViewById(R.id.btnReplay);
    if (replayButton != null)
      replayButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ThereIsMoreActivity_.this.replay();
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
    // Called once all three buttons and the text view are looked up; fields are null when their
    // ids are absent.
    initViews();
  }

  @Override
  public void downloadContent()
  {
    // An exception from the parent call is handed to the default uncaught exception handler
    // instead of propagating to the caller.
    org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "")
    {
      @Override
      public void a()
      {
        try
        {
          ThereIsMoreActivity_.super.downloadContent();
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
    org.a.a.c.c previousInjector = org.a.a.c.c.a(this.viewInjector);
    initialize(bundle);
    super.onCreate(bundle);
    org.a.a.c.c.a(previousInjector);
    setContentView(R.layout.activity_there_is_more);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Returns true when the parent handled the item or it was the home button. Home closes the
    // activity only when the parent did not consume it.
    boolean handled = true;
    if (!super.onOptionsItemSelected(item))
    {
      if (item.getItemId() == android.R.id.home)
        closeActivity();
      else
        handled = false;
    }
    return handled;
  }

  @Override
  public void refreshView()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        ThereIsMoreActivity_.super.refreshView();
      }
    });
  }

  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    this.viewInjector.a((org.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.viewInjector.a((org.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.viewInjector.a((org.a.a.c.a_2) this);
  }

  @Override
  public void showMessage(final String msg)
  {
    // The message is captured now and shown once the post runs on the UI thread.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        ThereIsMoreActivity_.super.showMessage(msg);
      }
    });
  }
}
