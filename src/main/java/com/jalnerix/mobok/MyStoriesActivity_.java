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
import com.jalnerix.api.StoryApi;
import com.jalnerix.service.UserManager;

import java.util.List;

import org.a.a.b_2;

/**
 * Story list screen. Every UI update below is reposted to the main thread, and loading,
 * downloading, reloading and retrying go through org.a.a.a_2.a.
 */
public final class MyStoriesActivity_ extends BaseMyStoriesActivity implements org.a.a.c.a_2, org.a.a.c.b {

  private final org.a.a.c.c binder = new org.a.a.c.c();

  /**
   * Tied to the main looper, so posted runnables always run on the UI thread whatever thread calls
   * the override.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  public static MyStoriesActivity_.MyStoriesIntentBuilder intent(Context context) {
    return new MyStoriesActivity_.MyStoriesIntentBuilder(context);
  }

  /**
   * Runs before super.onCreate so userManager and storyApi are ready for the base class's
   * onCreate.
   */
  private void initComponents(Bundle RoboDialog) {
    userManager = new UserManager(this);
    org.a.a.c.c.a((org.a.a.c.b) this);
    storyApi = new StoryApi(this);
  }

  @Override
  public void showMessage(final String message, final boolean longDuration) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showMessage(message, longDuration);
      }
    });
  }

  @Override
  public void updateStoryList(final List<StoryV3> stories) {
    // The list reference is captured, not copied. Changes the caller makes to it before the post
    // runs are what the base method sees.
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.updateStoryList(stories);
      }
    });
  }

  @Override
  public void a(org.a.a.c.a_2 finder) {
    // Each cast assumes the layout's view type for that id. A mismatch throws ClassCastException
    // while binding.
    deleteTipLayout = (RelativeLayout) finder.findViewById(R.id.layout_delete_tip);
    refreshLayout = (SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout);
    titleView = (TextView) finder.findViewById(R.id.tvTitle);
    reasonView = (TextView) finder.findViewById(R.id.tv_reason);
    downloadRetryLayout = (RelativeLayout) finder.findViewById(R.id.layout_download_retry);
    downloadingLayout = (RelativeLayout) finder.findViewById(R.id.layout_downloading);
    downloadLayout = (RelativeLayout) finder.findViewById(R.id.layout_download);
    pageTipLayout = (RelativeLayout) finder.findViewById(R.id.layout_page_tip);
    storyListView = (ListView) finder.findViewById(R.id.lvStories);
    downloadProgressBar = (ProgressBar) finder.findViewById(R.id.pbDownload);
    downloadProgressText = (TextView) finder.findViewById(R.id.tv_download_progress);
    containerLayout = (RelativeLayout) finder.findViewById(R.id.layout_my_stories_container);
    // pageTipLayout, cancel and the field-less views only get listeners when present. The tip
    // layout and the cancel view both call dismissTip.
    if (pageTipLayout != null) {
      pageTipLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MyStoriesActivity_.this.dismissTip();
        }
      });
    }
    View cancelView = finder.findViewById(R.id.tv_cancel);
    if (cancelView != null) {
      cancelView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MyStoriesActivity_.this.dismissTip();
        }
      });
    }
    View confirmView = finder.findViewById(R.id.tv_confirm);
    if (confirmView != null) {
      confirmView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MyStoriesActivity_.this.confirmDelete();
        }
      });
    }
    View backView = finder.findViewById(R.id.btn_Go_back);
    if (backView != null) {
      backView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MyStoriesActivity_.this.goBack();
        }
      });
    }
    if (storyListView != null) {
      storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView,
            View view, int position, long id) {
          // The adapter must hold MyStoryItem objects, or this cast throws on click.
          MyStoriesActivity_.this.openStory((MyStoryItem) adapterView.getAdapter().getItem(position));
        }
      });
    }
    // Runs after every field above is assigned and every listener attached.
    setupViews();
  }

  @Override
  public void showLocalEditStory(final LocalEditStory localEditStory) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showLocalEditStory(localEditStory);
      }
    });
  }

  @Override
  public void showStoryList(final List<StoryV3> stories) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showStoryList(stories);
      }
    });
  }

  @Override
  public void showError(final String message) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showError(message);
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
  public void setDownloadProgress(final int progress) {
    // Progress is posted, so rapid updates from a worker arrive on the UI thread in the order they
    // were posted.
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.setDownloadProgress(progress);
      }
    });
  }

  @Override
  public void loadStories() {
    org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

      @Override
      public void a() {
        try {
          MyStoriesActivity_.super.loadStories();
        } catch (Throwable e) {
          // Throwables from the base loader are forwarded to the default uncaught handler for the
          // current thread instead of being swallowed.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void downloadStories() {
    org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

      @Override
      public void a() {
        try {
          MyStoriesActivity_.super.downloadStories();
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
  public void showEmptyState() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showEmptyState();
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
    // super runs first for every request code. Only 5668 is then routed to onStoryResult, and
    // other codes get nothing further here.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 5668:
        onStoryResult(resultCode, data);
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle RoboDialog) {
    // The returned value is handed back after super.onCreate, bracketing initComponents and
    // super.onCreate.
    org.a.a.c.c previousBinder = org.a.a.c.c.a(binder);
    initComponents(RoboDialog);
    super.onCreate(RoboDialog);
    org.a.a.c.c.a(previousBinder);
    // Runs after that bracket has been closed.
    setContentView(R.layout.activity_my_stories);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent mEvent) {
    // Route the back key to onBackPressed on old SDK versions
    if (b_2.a() < 5) {
      // A repeat count of 0 means holding the key triggers onBackPressed once, not on every
      // repeat. super.onKeyDown still runs afterwards either way.
      if (keyCode == KeyEvent.KEYCODE_BACK
          && mEvent.getRepeatCount() == 0) {
        onBackPressed();
      }
    }
    return super.onKeyDown(keyCode, mEvent);
  }

  @Override
  public void showDownloadProgress() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.showDownloadProgress();
      }
    });
  }

  @Override
  public void reloadData() {
    org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

      @Override
      public void a() {
        try {
          MyStoriesActivity_.super.reloadData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void retryDownload() {
    org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

      @Override
      public void a() {
        try {
          MyStoriesActivity_.super.retryDownload();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // All three overloads repeat this call after the content is set, so every way of setting
    // content reaches it.
    binder.a((org.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    binder.a((org.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    binder.a((org.a.a.c.a_2) this);
  }

  @Override
  public void refreshData() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MyStoriesActivity_.super.refreshData();
      }
    });
  }

  public static class MyStoriesIntentBuilder extends org.a.a.a.a_2<MyStoriesActivity_.MyStoriesIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public MyStoriesIntentBuilder(Context context) {
      super(context, MyStoriesActivity_.class);
    }

    @Override
    public void a(int requestCode) {
      // Precedence is the support fragment, then the platform fragment, then the builder itself.
      // The result comes back to whichever one started the activity.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(b, requestCode);
      } else {
        if (fragment != null) {
          fragment.startActivityForResult(b, requestCode);
        } else {
          super.a(requestCode);
        }
      }
    }
  }
}
