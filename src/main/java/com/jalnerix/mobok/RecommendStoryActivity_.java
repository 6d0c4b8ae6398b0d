/*
 * Extends RecommendStoryActivity so that, once the story layout is set, tabStrip and pager are
 * looked up, the back button is wired to close, and setupTabs runs. onCreate makes viewRegistry
 * the current notifier while initialize registers this activity, then restores the previous
 * notifier and sets the layout. Each setContentView overload fires viewRegistry, which calls
 * onViewChanged.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerix.widget.PagerSlidingTabStrip;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecommendStoryActivity_ extends RecommendStoryActivity
        implements HasViews, OnViewChangedListener {
    /**
     * Receives this activity as a listener in initialize. Each setContentView overload notifies
     * it.
     */
    private final OnViewChangedNotifier viewRegistry = new OnViewChangedNotifier();
    public static RecommendStoryIntentBuilder intent(Context context) {
        return new RecommendStoryIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews viewfinder) {
        tabStrip = (PagerSlidingTabStrip) viewfinder.findViewById(R.id.page_indicator);
        pager = (ViewPager) viewfinder.findViewById(R.id.vp_recommend_story);
        // The back button is held only as a local View. If the layout has no such id, the lookup
        // returns null and no listener is attached.
        View view = viewfinder.findViewById(R.id.btn_Go_back);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    RecommendStoryActivity_.this.close();
                }
            });
        }
        // Runs after tabStrip and pager are assigned.
        setupTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize runs between the two replaceNotifier calls, so its registration goes into
        // viewRegistry. The final setContentView then triggers onViewChanged.
        OnViewChangedNotifier previousRegistry = OnViewChangedNotifier.replaceNotifier(viewRegistry);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousRegistry);
        setContentView(R.layout.activity_recomend_story);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Below SDK 5 the back key is not routed to onBackPressed automatically
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            onBackPressed();
        }
        // super.onKeyDown runs on every SDK version and supplies the returned value.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Must run while viewRegistry is the current notifier, as onCreate arranges.
     */
    private void initialize(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    public static class RecommendStoryIntentBuilder extends ActivityIntentBuilder<RecommendStoryIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public RecommendStoryIntentBuilder(Context context) {
            super(context, RecommendStoryActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment wins over a platform fragment. With neither set,
            // super.startForResult(requestCode) handles the request.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // super runs first in every overload, so the layout exists before
        // viewRegistry.notifyViewChanged is called.
        super.setContentView(layoutResID);
        viewRegistry.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Any later setContentView call rebinds tabStrip and pager and runs setupTabs again.
        viewRegistry.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewRegistry.notifyViewChanged((HasViews) this);
    }
}
