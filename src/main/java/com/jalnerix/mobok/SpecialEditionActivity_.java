/*
 * Extends SpecialEditionActivity. onCreate creates session and api and then installs
 * activity_special_edition, which triggers onViewChanged to bind the list, the header texts and
 * two back buttons before calling setupViews. The remaining overrides change only threads: display
 * callbacks such as showStories, setLoading, showError or onRefreshFinished are posted to the main
 * looper, while loadStoriesInBackground, loadMoreStoriesInBackground and onPageResumed run through
 * BackgroundExecutor. Background work reaches the screen by calling the posted methods, which run
 * later in posting order. SpecialEditionIntentBuilder starts this subclass, optionally from a
 * fragment.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.widget.PullToZoomListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecialEditionActivity_
        extends SpecialEditionActivity
        implements HasViews, OnViewChangedListener {

  /**
   * Holds this activity's registration and is notified directly by every setContentView override.
   */
  private final OnViewChangedNotifier injectionNotifier = new OnViewChangedNotifier();
  /**
   * Main-looper handler that every posted display callback below goes through.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * Returns a builder whose intent targets SpecialEditionActivity_, so the started screen gets
   * this wiring.
   */
  public static SpecialEditionIntentBuilder createIntent(Context context) {
    return new SpecialEditionIntentBuilder(context);
  }

  /**
   * Runs before super.onCreate while injectionNotifier is installed, so session and api exist for
   * the base onCreate, and the listener registration lands on this activity's notifier.
   */
  private void init(Bundle savedInstanceState) {
    session = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    api = new StoryServiceImpl(this);
  }

  @Override
  public void showEditionInfo() {
    // The edition info is shown on the UI thread, so this can be called from the background
    // loaders.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.showEditionInfo();
      }
    });
  }

  @Override
  public void refreshAdapter() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.refreshAdapter();
      }
    });
  }

  /**
   * Called after every setContentView. Ids missing from the layout leave null fields with no
   * listener. setupViews runs only after all the views are looked up.
   */
  @Override
  public void onViewChanged(HasViews provider) {
    // Kept only as a local. btnGoBack closes the edition, while btn_Go_back, bound below, returns
    // home.
    ImageView backButton = (ImageView) provider.findViewById(R.id.btnGoBack);
    // The view under this id must be a PullToZoomListView, or the cast fails.
    this.listView = (PullToZoomListView) provider.findViewById(R.id.lvSpecialEdition);
    this.storyCountView = (TextView) provider.findViewById(R.id.tv_header_special_sum);
    this.layout = (RelativeLayout) provider.findViewById(R.id.layout_special_edition);
    ImageView goBackButton = (ImageView) provider.findViewById(R.id.btn_Go_back);
    this.titleView = (TextView) provider.findViewById(R.id.tv_header_special_title);
    if (goBackButton != null) {
      goBackButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SpecialEditionActivity_.this.returnToHome();
        }
      });
    }
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SpecialEditionActivity_.this.closeEdition();
        }
      });
    }
    // Runs after all lookups and listeners, so setupViews can use every field bound above.
    setupViews();
  }

  @Override
  public void showStories(final StoryV3 [] stories) {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.showStories(stories);
      }
    });
  }

  @Override
  public void appendStories(final StoryV3 [] stories) {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.appendStories(stories);
      }
    });
  }

  @Override
  public void setLoading(final boolean isLoading) {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        // The loading flag reaches the base setLoading on the UI thread, after any display calls
        // posted earlier.
        SpecialEditionActivity_.super.setLoading(isLoading);
      }
    });
  }

  @Override
  public void loadStoriesInBackground() {
    // Loading runs on a worker thread and this call returns immediately. A Throwable from the base
    // method goes, with that thread, to the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SpecialEditionActivity_.super.loadStoriesInBackground();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void loadMoreStoriesInBackground() {
    // Uses the same worker-thread and failure path as loadStoriesInBackground. Completion is
    // reported to the screen through the posted onLoadMoreFinished.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SpecialEditionActivity_.super.loadMoreStoriesInBackground();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void hideLoading() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.hideLoading();
      }
    });
  }

  @Override
  public void showLoading() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.showLoading();
      }
    });
  }

  @Override
  public void showError() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.showError();
      }
    });
  }

  @Override
  public void showEmptyView() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.showEmptyView();
      }
    });
  }

  @Override
  public void onLoadMoreFinished() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.onLoadMoreFinished();
      }
    });
  }

  @Override
  public void onNetworkError() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.onNetworkError();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every request code reaches the base handler first. 5668 is additionally passed to
    // handleSsoResult.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 5668:
        handleSsoResult(resultCode, data);
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in injectionNotifier around init and super.onCreate so that registrations made there
    // bind to this activity, then restores the previous notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the restore, yet binding still happens, because setContentView notifies the
    // injectionNotifier field directly rather than the current static notifier.
    setContentView(R.layout.activity_special_edition);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Below API level 5 the back key is forwarded to onBackPressed here
    if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    // The base handler always receives the key event too.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onRefreshFinished() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SpecialEditionActivity_.super.onRefreshFinished();
      }
    });
  }

  @Override
  public void onPageResumed() {
    // Unlike onPageCleared, which is posted to the UI thread, the resume work runs on a worker
    // thread. The base method must therefore reach views only through the posted methods.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SpecialEditionActivity_.super.onPageResumed();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies after the layout is installed so onViewChanged can find the new views. The other
    // overloads do the same.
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
        SpecialEditionActivity_.super.onPageCleared();
      }
    });
  }

  public static class SpecialEditionIntentBuilder
          extends ActivityIntentBuilder<SpecialEditionIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public SpecialEditionIntentBuilder(Context context) {
      super(context, SpecialEditionActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
      // Prefers a support fragment, then a platform fragment, so the result returns to that
      // fragment. Otherwise the base builder starts the activity.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode);
      } else {
        super.startForResult(requestCode);
      }
    }
  }
}
