/*
 * Notification list activity over NotificationCenterActivity. initComponents builds userManager,
 * cloudApi and storyApi before super.onCreate. Inflating activity_notification_center then
 * triggers onViewChanged, which binds the empty layout, title, refresh layout and list, wires back
 * and item clicks, and calls setupViews. Loading, refreshing, reloading, history paging and detail
 * opening run the superclass methods on BackgroundExecutor threads. The display methods here,
 * including the notification arrays and the footer, error and timeout states, are posted to the
 * main looper so those threads can call them directly.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.entity.LeanCloudNotification;
import com.jalnerix.entity.NotificationBindItem;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LeanCloudNotificationApi;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Notification list screen. Display methods are reposted to the main thread, and loading, paging
 * and opening a detail go through BackgroundExecutor.
 */
public final class NotificationCenterActivity_ extends NotificationCenterActivity implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

  /**
   * All display overrides post through this handler, so their base implementations always run on
   * the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  public static NotificationCenterActivity_.NotificationCenterIntentBuilder intent(Context context) {
    return new NotificationCenterActivity_.NotificationCenterIntentBuilder(context);
  }

  /**
   * Creates the three services used by the superclass while binder is current, so the listener
   * registration reaches it.
   */
  private void initComponents(Bundle savedInstanceState) {
    userManager = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    cloudApi = new LeanCloudNotificationApi(this);
    storyApi = new StoryServiceImpl(this);
  }

  @Override
  public void openDetail(final String id, final String type) {
    // The third argument is the AndroidAnnotations serial. Tasks sharing "openCommentDetail" run
    // one after another, so repeated openDetail calls queue instead of overlapping. It is the only
    // task in this class with a non-empty serial.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "openCommentDetail") {

      @Override
      public void execute() {
        try {
          NotificationCenterActivity_.super.openDetail(id, type);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // These lookups return null for ids missing from the layout. Only listView is checked before a
    // listener is attached.
    emptyLayout = (RelativeLayout) finder.findViewById(R.id.layout_notification_container);
    titleView = (TextView) finder.findViewById(R.id.tvTitle);
    refreshLayout = (SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout);
    listView = (ListView) finder.findViewById(R.id.lvNotification);
    View backView = finder.findViewById(R.id.btn_Go_back);
    if (backView != null) {
      backView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          NotificationCenterActivity_.this.closeActivity();
        }
      });
    }
    if (listView != null) {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView,
            View view, int position, long id) {
          // The adapter item is cast to NotificationBindItem, so the list adapter must supply that
          // type or a click throws ClassCastException.
          NotificationCenterActivity_.this.handleItemClick((NotificationBindItem) adapterView.getAdapter().getItem(position));
        }
      });
    }
    // Runs after every field and listener is set, so setupViews can use them.
    setupViews();
  }

  @Override
  public void showNotifications(final LeanCloudNotification[] notifications) {
    // The array reference is captured as passed; the base showNotifications receives the same
    // array when the message runs.
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showNotifications(notifications);
      }
    });
  }

  @Override
  public void appendNotifications(final LeanCloudNotification[] notifications) {
    // Appending is also posted, so an append issued after a show from the same thread is applied
    // after it.
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.appendNotifications(notifications);
      }
    });
  }

  @Override
  public void showFooterStatus(final boolean networkError) {
    // The networkError flag is captured at call time and passed through unchanged to the base
    // footer logic.
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showFooterStatus(networkError);
      }
    });
  }

  @Override
  public void loadData() {
    // The base loadData runs on an executor thread, and failures are routed to the default
    // uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          NotificationCenterActivity_.super.loadData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void refreshData() {
    // refreshData, reloadData and loadMoreHistory are each queued as independent tasks; nothing in
    // this class orders them against one another.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          NotificationCenterActivity_.super.refreshData();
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
        NotificationCenterActivity_.super.showLoading();
      }
    });
  }

  @Override
  public void hideLoading() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.hideLoading();
      }
    });
  }

  @Override
  public void showEmptyView() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showEmptyView();
      }
    });
  }

  @Override
  public void showRetryState() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showRetryState();
      }
    });
  }

  @Override
  public void showDownloadComplete() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showDownloadComplete();
      }
    });
  }

  @Override
  public void showDownloadFailed() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showDownloadFailed();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes binder current for the registration in initComponents and returns the
    // old notifier, which is restored after super.onCreate.
    OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder);
    initComponents(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousBinder);
    // Inflation fires binder through the setContentView override, so views are bound only after
    // the base onCreate has finished.
    setContentView(R.layout.activity_notification_center);
  }

  @Override
  public void showError() {
    // Posting lets the background loaders report errors without touching views off the UI thread.
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showError();
      }
    });
  }

  @Override
  public void reloadData() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          NotificationCenterActivity_.super.reloadData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The notification follows the base call so onViewChanged finds the new view tree.
    binder.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    binder.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    binder.notifyViewChanged(this);
  }

  @Override
  public void showStoryLoadTimeout() {
    // Timeout display goes through the main looper like the other states, so it runs after any UI
    // messages already queued.
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showStoryLoadTimeout();
      }
    });
  }

  @Override
  public void loadMoreHistory() {
    // History paging executes the superclass method off the UI thread; its results come back
    // through the posted append and footer methods.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          NotificationCenterActivity_.super.loadMoreHistory();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showLoadingIndicator() {
    // Posted to the main looper like every other indicator change in this class.
    handler.post(new Runnable() {

      @Override
      public void run() {
        NotificationCenterActivity_.super.showLoadingIndicator();
      }
    });
  }

  public static class NotificationCenterIntentBuilder extends ActivityIntentBuilder<NotificationCenterActivity_.NotificationCenterIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public NotificationCenterIntentBuilder(Context context) {
      super(context, NotificationCenterActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
      // The support fragment is tried first, then the platform fragment, and only if both are null
      // does the builder start the activity from its context.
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
