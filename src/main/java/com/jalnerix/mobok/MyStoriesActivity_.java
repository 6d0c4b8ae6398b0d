/*
 * Backs a story list activity over BaseMyStoriesActivity. onCreate builds preferences and
 * storyApi, registers this activity with its own notifier and inflates activity_my_stories.
 * onViewChanged then binds twelve views, wires overlay, confirm, back and list-item clicks, and
 * calls initView. Paging, reload and edited-story loading run the base methods on
 * BackgroundExecutor threads. The UI methods here (list updates, progress, loading, empty, retry
 * and download states, toasts and downloadStory) are posted to the main looper, so the loaders can
 * call them from any thread. Activity results with code 5668 also reach handleShareResult after
 * the base handling.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.MyStoryItem;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Story list screen. Every UI update below is reposted to the main thread, and loading,
 * downloading, reloading and retrying go through BackgroundExecutor.
 */
public final class MyStoriesActivity_ extends BaseMyStoriesActivity implements HasViews, OnViewChangedListener {

  /**
   * Collects the listener registered during onCreate. Each setContentView overload fires it, so
   * the fields below are re-read whenever the content view changes.
   */
  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

  /**
   * Every posted runnable below runs on this main-looper handler. Posts from one thread are
   * processed in the order they were made, so a sequence of progress or list updates applies in
   * call order.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Entry point for launching: returns a builder aimed at this class.
   */
  public static MyStoriesActivity_.MyStoriesIntentBuilder intent(Context context) {
    return new MyStoriesActivity_.MyStoriesIntentBuilder(context);
  }

  /**
   * Runs before super.onCreate so preferences and storyApi are ready for the base class's
   * onCreate.
   */
  private void initComponents(Bundle savedInstanceState) {
    preferences = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    storyApi = new StoryServiceImpl(this);
  }

  @Override
  public void onDownloadFinished(final String message, final boolean longDuration) {
    // The two final parameters are captured by the runnable, so the base method gets the values as
    // they were at call time.
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.onDownloadFinished(message, longDuration);
      }
    });
  }

  @Override
  public void appendStories(final List<StoryV3> stories) {
    // The list reference is handed to the runnable as is; changes the caller makes to it before
    // the message runs are visible to the base appendStories.
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.appendStories(stories);
      }
    });
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // Any of these lookups yields null when the layout lacks that id. Only overlayLayout and
    // listView are null-checked before use here.
    confirmLayout = (RelativeLayout) finder.findViewById(R.id.layout_delete_tip);
    refreshLayout = (SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout);
    titleView = (TextView) finder.findViewById(R.id.tvTitle);
    messageText = (TextView) finder.findViewById(R.id.tv_reason);
    errorLayout = (RelativeLayout) finder.findViewById(R.id.layout_download_retry);
    loadingLayout = (RelativeLayout) finder.findViewById(R.id.layout_downloading);
    downloadLayout = (RelativeLayout) finder.findViewById(R.id.layout_download);
    overlayLayout = (RelativeLayout) finder.findViewById(R.id.layout_page_tip);
    listView = (ListView) finder.findViewById(R.id.lvStories);
    progressBar = (ProgressBar) finder.findViewById(R.id.pbDownload);
    progressText = (TextView) finder.findViewById(R.id.tv_download_progress);
    emptyLayout = (RelativeLayout) finder.findViewById(R.id.layout_my_stories_container);
    // overlayLayout, cancel and the field-less views only get listeners when present. The tip
    // layout and the cancel view both call hideOverlay.
    if (overlayLayout != null) {
      overlayLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MyStoriesActivity_.this.hideOverlay();
        }
      });
    }
    View cancelView = finder.findViewById(R.id.tv_cancel);
    if (cancelView != null) {
      cancelView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MyStoriesActivity_.this.hideOverlay();
        }
      });
    }
    View confirmView = finder.findViewById(R.id.tv_confirm);
    if (confirmView != null) {
      confirmView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MyStoriesActivity_.this.confirmAction();
        }
      });
    }
    View backView = finder.findViewById(R.id.btn_Go_back);
    if (backView != null) {
      backView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MyStoriesActivity_.this.handleBack();
        }
      });
    }
    if (listView != null) {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView,
            View view, int position, long id) {
          // The adapter item at the clicked position is cast to MyStoryItem, so an adapter holding
          // any other type makes the click throw ClassCastException.
          MyStoriesActivity_.this.onItemClick((MyStoryItem) adapterView.getAdapter().getItem(position));
        }
      });
    }
    // Called after all fields and listeners are set, so initView can rely on them.
    initView();
  }

  @Override
  public void downloadStory(final LocalEditStory localEditStory) {
    // Unlike the loaders, downloadStory is posted to the main looper, so the base implementation
    // runs on the UI thread once the current message finishes.
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.downloadStory(localEditStory);
      }
    });
  }

  @Override
  public void showStories(final List<StoryV3> stories) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showStories(stories);
      }
    });
  }

  @Override
  public void showToast(final String message) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showToast(message);
      }
    });
  }

  @Override
  public void setLoading(final boolean isLoading) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.setLoading(isLoading);
      }
    });
  }

  @Override
  public void showProgress(final int progress) {
    // The progress value is passed through unchanged; no range check happens in this override.
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showProgress(progress);
      }
    });
  }

  @Override
  public void loadFirstPage() {
    // The base loadFirstPage runs off the UI thread. Its results reach the screen only through the
    // posted methods above, such as showStories and hideLoading.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          MyStoriesActivity_.super.loadFirstPage();
        } catch (Throwable e) {
          // A failure inside the background task is forwarded to the default uncaught-exception
          // handler instead of vanishing in the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void loadMore() {
    // loadMore is queued as a separate task, and nothing in this class orders it against a
    // loadFirstPage or reloadData already running.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          MyStoriesActivity_.super.loadMore();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showLoading() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showLoading();
      }
    });
  }

  @Override
  public void hideLoading() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.hideLoading();
      }
    });
  }

  @Override
  public void showEmptyView() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showEmptyView();
      }
    });
  }

  @Override
  public void showRetryState() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showRetryState();
      }
    });
  }

  @Override
  public void showDownloadComplete() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showDownloadComplete();
      }
    });
  }

  @Override
  public void showDownloadFailed() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showDownloadFailed();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // super runs first for every request code. Only 5668 is then routed to handleShareResult, and
    // other codes get nothing further here.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 5668:
        handleShareResult(resultCode, data);
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes binder the current notifier so the registration in initComponents lands in it; the
    // previous notifier is put back right after super.onCreate.
    OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder);
    initComponents(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousBinder);
    // Inflating here fires onViewChanged through the setContentView override, which binds views
    // only after the base onCreate has run.
    setContentView(R.layout.activity_my_stories);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Route the back key to onBackPressed on old SDK versions
    if (SdkVersionHelper.getSdkInt() < 5) {
      // Only the first down event of a press (repeat count 0) calls onBackPressed, and
      // super.onKeyDown still runs afterwards either way.
      if (keyCode == KeyEvent.KEYCODE_BACK
          && event.getRepeatCount() == 0) {
        onBackPressed();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void reloadData() {
    // Same pattern as the other loaders: the base reloadData runs on an executor thread with its
    // failures routed to the default handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          MyStoriesActivity_.super.reloadData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void loadEditedStory() {
    // loadEditedStory is also moved off the UI thread; any screen update it causes has to use the
    // posted methods.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          MyStoriesActivity_.super.loadEditedStory();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Fired after the base call so the new content is attached before the fields are looked up
    // again.
    binder.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    binder.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    binder.notifyViewChanged((HasViews) this);
  }

  @Override
  public void notifyChanged() {
    // Posting keeps the base notifyChanged on the UI thread even when a background load triggers
    // it.
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.notifyChanged();
      }
    });
  }

  public static class MyStoriesIntentBuilder extends ActivityIntentBuilder<MyStoriesActivity_.MyStoriesIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public MyStoriesIntentBuilder(Context context) {
      super(context, MyStoriesActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
      // Start priority is support fragment, then platform fragment, then the builder's context;
      // the first non-null one receives the activity result.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment != null) {
          fragment.startActivityForResult(intent, requestCode);
        } else {
          super.startForResult(requestCode);
        }
      }
    }
  }
}
