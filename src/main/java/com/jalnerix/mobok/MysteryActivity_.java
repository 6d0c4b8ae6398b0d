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

import com.jalnerix.api.StoryApi;
import com.jalnerix.service.UserManager;

/**
 * Mystery screen. showContent is reposted to the main thread, and loadData goes through
 * org.a.a.a_2.a with 1000 where the other screens pass 0.
 */
public final class MysteryActivity_ extends BaseMysteryActivity implements org.a.a.c.a_2, org.a.a.c.b {

  private final org.a.a.c.c binder = new org.a.a.c.c();

  private Handler handler = new Handler(Looper.getMainLooper());

  public static MysteryActivity_.MysteryIntentBuilder intent(Context context) {
    return new MysteryActivity_.MysteryIntentBuilder(context);
  }

  /**
   * Completes before super.onCreate, so the base class's onCreate can rely on userManager and
   * storyApi.
   */
  private void initComponents(Bundle RoboDialog) {
    userManager = new UserManager(this);
    org.a.a.c.c.a((org.a.a.c.b) this);
    storyApi = new StoryApi(this);
  }

  @Override
  public void a(org.a.a.c.a_2 finder) {
    titleView = (TextView) finder.findViewById(R.id.tvTitle);
    loadingLayout = (RelativeLayout) finder.findViewById(R.id.layout_mystery_loading);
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
    // retryView is both a field and a click target. A layout without tv_retry leaves it null and
    // gets no retry handler.
    if (retryView != null) {
      retryView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          MysteryActivity_.this.retry();
        }
      });
    }
    // Called after all four fields are assigned.
    setupViews();
  }

  @Override
  public void loadData() {
    org.a.a.a_2.a(new org.a.a.a_2.a_3("", 1000, "") {

      @Override
      public void a() {
        try {
          MysteryActivity_.super.loadData();
        } catch (Throwable e) {
          // A failure in the base loadData reaches the default uncaught handler with the current
          // thread rather than being lost.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showContent() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        MysteryActivity_.super.showContent();
      }
    });
  }

  @Override
  public void onCreate(Bundle RoboDialog) {
    // The returned value is restored after super.onCreate, so the two calls bracket initComponents
    // and super.onCreate.
    org.a.a.c.c previousBinder = org.a.a.c.c.a(binder);
    initComponents(RoboDialog);
    super.onCreate(RoboDialog);
    org.a.a.c.c.a(previousBinder);
    setContentView(R.layout.activity_mystery);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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

  public static class MysteryIntentBuilder extends org.a.a.a.a_2<MysteryActivity_.MysteryIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public MysteryIntentBuilder(Context context) {
      super(context, MysteryActivity_.class);
    }

    @Override
    public void a(int requestCode) {
      // A support fragment wins over a platform fragment, and with neither the builder starts the
      // activity on its own.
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
