/*
 * Wires the story type screen onto its base class. onCreate makes this activity's notifier
 * current, registers the activity, runs the base onCreate, restores the previous notifier and sets
 * the layout, which leads to onViewChanged. onViewChanged binds the sort views, tab strip and
 * pager, attaches the back, sort toggle, latest and hottest handlers, and then calls initTabs.
 * Nothing is posted to a handler or run on a background executor.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.widget.PagerSlidingTabStrip;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoryTypeActivity_ extends StoryTypeActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Receives the listener registered in initialize; each setContentView overload notifies it.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

  public static StoryTypeActivity_.StoryTypeIntentBuilder intentBuilder(Context context)
  {
    return new StoryTypeActivity_.StoryTypeIntentBuilder(context);
  }

  /**
   * Only registers the listener; it runs while this.viewInjector is the current notifier, so the
   * registration lands there.
   */
  private void initialize(Bundle bundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  // Binds the views and click listeners once the content view is set
  @Override
  public void onViewChanged(HasViews viewFinder)
  {
    // A missing id leaves the field null, and only views that were found get click listeners.
    this.sortArrow = ((ImageView) viewFinder.findViewById(R.id.img_search_by_tag));
    this.sortMask = ((RelativeLayout) viewFinder.findViewById(R.id.layout_sort_type_list));
    this.tabStrip = ((PagerSlidingTabStrip) viewFinder.findViewById(R.id.page_indicator));
    this.latestLabel = ((TextView) viewFinder.findViewById(R.id.tv_sort_new));
    this.sortLabel = ((TextView) viewFinder.findViewById(R.id.tvTitle));
    this.viewPager = ((ViewPager) viewFinder.findViewById(R.id.vp_story_type));
    this.hottestLabel = ((TextView) viewFinder.findViewById(R.id.tv_sort_hot));
    View goBackButton = viewFinder.findViewById(R.id.btn_Go_back);
    if (goBackButton != null)
      goBackButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          StoryTypeActivity_.this.closeActivity();
        }
      });
    if (this.latestLabel != null)
      this.latestLabel.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          StoryTypeActivity_.this.selectLatest();
        }
      });
    // The sort type container is not stored; tapping it calls animateSortMenu.
    View sortTypeLayout = viewFinder.findViewById(R.id.layout_sort_type);
    if (sortTypeLayout != null)
      sortTypeLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          StoryTypeActivity_.this.animateSortMenu();
        }
      });
    if (this.hottestLabel != null)
      this.hottestLabel.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          StoryTypeActivity_.this.selectHottest();
        }
      });
    // Runs once viewPager and tabStrip are assigned and every listener above is set.
    initTabs();
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    // Register this activity with its own notifier while initializing, then restore the previous one
    OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
    initialize(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousInjector);
    // Called after the previous notifier is restored; this call triggers onViewChanged.
    setContentView(R.layout.activity_story_type);
  }

  // On old platform versions the back key is routed to onBackPressed by hand
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // A repeat count of 0 limits this to the first press, so holding the key does not call
    // onBackPressed again and again.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
      onBackPressed();
    // super.onKeyDown is called in every case and its result returned, so this override never
    // consumes the key by itself.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public View findViewById(int id)
  {
    // Delegates unchanged; onViewChanged performs its lookups through it by way of HasViews.
    return super.findViewById(id);
  }

  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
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

  /**
   * startForResult prefers the support fragment, then the native fragment, and otherwise starts
   * from the builder's context.
   */
  public static class StoryTypeIntentBuilder extends ActivityIntentBuilder<StoryTypeActivity_.StoryTypeIntentBuilder>
  {
    private Fragment nativeFragment;
    private android.support.v4.app.Fragment supportFragment;

    public StoryTypeIntentBuilder(Context context)
    {
      super(context, StoryTypeActivity_.class);
    }

    @Override
    public void startForResult(int requestCode)
    {
      if (this.supportFragment != null)
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      else if (this.nativeFragment != null)
        this.nativeFragment.startActivityForResult(this.intent, requestCode);
      else
        super.startForResult(requestCode);
    }
  }
}
