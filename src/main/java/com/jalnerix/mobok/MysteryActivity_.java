/*
 * Wires an activity over BaseMysteryActivity. onCreate creates userManager and storyApi, registers
 * with this instance's notifier, then inflates activity_mystery. The resulting onViewChanged binds
 * the title, loading, retry and no-story views, attaches back and retry clicks, and calls
 * setupViews. loadData runs the base method on a BackgroundExecutor thread after a delay, and
 * showContent is posted to the main looper so that background work can call it.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Mystery screen. showContent is reposted to the main thread, and loadData goes through
 * BackgroundExecutor with 1000 where the other screens pass 0.
 */
public final class MysteryActivity_ extends BaseMysteryActivity implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

  /**
   * Main-looper handler used by showContent to move the base call onto the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  public static MysteryActivity_.MysteryIntentBuilder intent(Context context) {
    return new MysteryActivity_.MysteryIntentBuilder(context);
  }

  /**
   * Runs before super.onCreate with binder current, so the base onCreate already has both services
   * and this activity is registered for view changes.
   */
  private void initComponents(Bundle savedInstanceState) {
    userManager = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    storyApi = new StoryServiceImpl(this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    titleView = (TextView) finder.findViewById(R.id.tvTitle);
    loadingLayout = (RelativeLayout) finder.findViewById(R.id.layout_mystery_loading);
    // retryView is both stored and given a click listener below, so retry() can be triggered only
    // when the layout contains tv_retry.
    retryView = (TextView) finder.findViewById(R.id.tv_retry);
    noStoryLayout = (RelativeLayout) finder.findViewById(R.id.layout_mystery_no_story);
    View backView = finder.findViewById(R.id.btn_Go_back);
    if (backView != null) {
      backView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MysteryActivity_.this.goBack();
        }
      });
    }
    if (retryView != null) {
      retryView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MysteryActivity_.this.retry();
        }
      });
    }
    // Called after binding so setupViews sees the assigned fields.
    setupViews();
  }

  @Override
  public void loadData() {
    // In the AndroidAnnotations Task constructor the second argument is the delay in milliseconds.
    // The base loadData therefore starts roughly one second after this call returns rather than
    // immediately.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {

      @Override
      public void execute() {
        try {
          MysteryActivity_.super.loadData();
        } catch (Throwable e) {
          // Errors thrown by the base loadData on the executor thread are handed to the default
          // uncaught-exception handler.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showContent() {
    // Posted, so the base showContent runs on the UI thread in a later message even if called from
    // the background load.
    handler.post(new Runnable() {

      @Override
      public void run() {
        MysteryActivity_.super.showContent();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in binder around initComponents and super.onCreate, then restores the prior notifier
    // so only this activity's registration is affected.
    OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder);
    initComponents(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousBinder);
    setContentView(R.layout.activity_mystery);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after the base call makes onViewChanged read the freshly installed views.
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
  public View findViewById(int id) {
    return super.findViewById(id);
  }

  public static class MysteryIntentBuilder extends ActivityIntentBuilder<MysteryActivity_.MysteryIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public MysteryIntentBuilder(Context context) {
      super(context, MysteryActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
      // Result delivery goes to the support fragment if set, otherwise the platform fragment,
      // otherwise the builder's context.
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
