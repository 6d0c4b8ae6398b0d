/*
 * Extends SpecialEditionListActivity. onCreate creates session and api and then sets
 * activity_special_edition_list. That makes onViewChanged bind the title, refresh layout, hint
 * text, grid and root layout, hook the back button to closeActivity and call initViews. Loading
 * editions, loading more, recording a view and the resume step run on BackgroundExecutor threads.
 * Showing or appending editions, the loading, refresh and load-more callbacks, and the empty,
 * error and network callbacks are posted to the main looper in the order they are called.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.SpecialEdition;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecialEditionListActivity_
        extends SpecialEditionListActivity
        implements HasViews, OnViewChangedListener {

  /**
   * Gets the registration from init and is notified by each setContentView overload.
   */
  private final OnViewChangedNotifier injectionNotifier = new OnViewChangedNotifier();
  /**
   * Handler on the main looper. Every posted callback in this class runs through it, in posting
   * order.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * Called before super.onCreate, so session and api are ready for the base onCreate and the
   * listener registration goes to injectionNotifier.
   */
  private void init(Bundle savedInstanceState) {
    session = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    api = new StoryServiceImpl(this);
  }

  @Override
  public void recordEditionView(final String editionId) {
    // editionId is captured and passed unchanged to the base method on a worker thread. The caller
    // returns first, and any Throwable goes to the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SpecialEditionListActivity_.super.recordEditionView(editionId);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onViewChanged(HasViews provider) {
    // A missing id leaves the field null, and a view of another type under that id fails the cast.
    this.titleView = (TextView) provider.findViewById(R.id.tvTitle);
    this.refreshLayout = (SwipeRefreshLayout) provider.findViewById(R.id.refreshLayout);
    this.hintView = (TextView) provider.findViewById(R.id.tv_request_author);
    this.gridView = (GridView) provider.findViewById(R.id.grid_hot_edition);
    this.rootLayout = (RelativeLayout) provider.findViewById(R.id.layout_special_edition);
    {
      // The back button is only given a listener, and only if the layout contains it.
      View view = provider.findViewById(R.id.btn_Go_back);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            SpecialEditionListActivity_.this.closeActivity();
          }
        });
      }
    }
    // Runs after every field is bound, and again on each later setContentView.
    initViews();
  }

  @Override
  public void showEditions(final SpecialEdition [] editions) {
    // The editions array is handed to the base showEditions on the UI thread when the runnable
    // runs.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.showEditions(editions);
      }
    });
  }

  @Override
  public void appendEditions(final SpecialEdition [] editions) {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.appendEditions(editions);
      }
    });
  }

  @Override
  public void setLoading(final boolean isLoading) {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.setLoading(isLoading);
      }
    });
  }

  @Override
  public void loadEditionsInBackground() {
    // loadEditionsInBackground and loadMoreEditionsInBackground run on background threads, while
    // the refresh and load-more callbacks are posted to the UI thread. Code in the background ones
    // must not touch views directly.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SpecialEditionListActivity_.super.loadEditionsInBackground();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void loadMoreEditionsInBackground() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SpecialEditionListActivity_.super.loadMoreEditionsInBackground();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onRefreshStarted() {
    // Refresh start and finish are both posted, so they reach the UI in the order they were
    // called.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.onRefreshStarted();
      }
    });
  }

  @Override
  public void onRefreshFinished() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.onRefreshFinished();
      }
    });
  }

  @Override
  public void onLoadMoreStarted() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.onLoadMoreStarted();
      }
    });
  }

  @Override
  public void onLoadMoreFinished() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.onLoadMoreFinished();
      }
    });
  }

  @Override
  public void showEmptyView() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.showEmptyView();
      }
    });
  }

  @Override
  public void showError() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.showError();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // injectionNotifier is current only during init and super.onCreate, which is where this
    // activity's registration happens.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Triggers onViewChanged through the setContentView override below, even though the previous
    // notifier has already been restored.
    setContentView(R.layout.activity_special_edition_list);
  }

  @Override
  public void onNetworkChanged() {
    // Network changes are reported on the UI thread, whichever thread calls this.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.onNetworkChanged();
      }
    });
  }

  @Override
  public void onPageResumed() {
    // The resume work runs on a worker thread, with failures sent to the default uncaught
    // exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SpecialEditionListActivity_.super.onPageResumed();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notification follows the layout change so that the lookups in onViewChanged see the new
    // views.
    injectionNotifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    injectionNotifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injectionNotifier.notifyViewChanged(this);
  }

  @Override
  public void onPageCleared() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionListActivity_.super.onPageCleared();
      }
    });
  }
}
