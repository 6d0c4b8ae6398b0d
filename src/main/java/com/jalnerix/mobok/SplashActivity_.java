/*
 * Prepares the splash screen. init, which onCreate runs before the base onCreate, creates two
 * AppPreferences objects and the api, switches the window to fullscreen and removes the title bar.
 * onCreate then sets activity_splash, which triggers onViewChanged to bind the version label and
 * call loadVersionName.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of SplashActivity that sets window options, binds the version label and runs
 * migrateBookmarksAndRoute in the background.
 */
public final class SplashActivity_
        extends SplashActivity
        implements HasViews, OnViewChangedListener {

  /**
   * Receives this activity's registration during onCreate and is notified by each setContentView
   * overload.
   */
  private final OnViewChangedNotifier injectionNotifier = new OnViewChangedNotifier();

  private void init(Bundle savedInstanceState) {
    // session and preferences get two separate AppPreferences instances, each built from this
    // activity.
    session = new AppPreferences(this);
    preferences = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    api = new StoryServiceImpl(this);
    // requestWindowFeature must be called before any content is set. init runs before the
    // setContentView at the end of onCreate, which keeps that order.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  @Override
  public void migrateBookmarksAndRoute() {
    // Runs on a background thread, so migrateBookmarksAndRoute must not touch views directly. A
    // Throwable goes to the default uncaught handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SplashActivity_.super.migrateBookmarksAndRoute();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onViewChanged(HasViews provider) {
    this.versionNameText = (TextView) provider.findViewById(R.id.tvVersionName);
    // Called only after versionNameText is bound, so loadVersionName can write to it.
    loadVersionName();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier restore. Binding still happens because the override notifies
    // injectionNotifier directly.
    setContentView(R.layout.activity_splash);
  }

  @Override
  public View findViewById(int id) {
    // Only delegates to the Activity lookup. This is the method onViewChanged reaches through
    // provider.
    return super.findViewById(id);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies after the layout is set, so the version label can be found.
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
}
