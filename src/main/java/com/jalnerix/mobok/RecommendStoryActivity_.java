package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerix.widget.PagerSlidingTabStrip;

import org.a.a.b_2;

/**
 * Follows the same scheme as ReaderActivity_. Fields and the back-button listener are set once
 * content is set, and only then does setupTabs run.
 */
public final class RecommendStoryActivity_ extends RecommendStoryActivity
        implements org.a.a.c.a_2, org.a.a.c.b {
    private final org.a.a.c.c viewRegistry = new org.a.a.c.c();
    public static RecommendStoryIntentBuilder intent(Context context) {
        return new RecommendStoryIntentBuilder(context);
    }

    @Override
    public void a(org.a.a.c.a_2 viewfinder) {
        pageIndicator = (PagerSlidingTabStrip) viewfinder.findViewById(R.id.page_indicator);
        recommendPager = (ViewPager) viewfinder.findViewById(R.id.vp_recommend_story);
        // The back button is held only in a local. If the layout has no btn_Go_back, no close
        // listener is attached.
        View view = viewfinder.findViewById(R.id.btn_Go_back);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    RecommendStoryActivity_.this.close();
                }
            });
        }
        // Runs after pageIndicator and recommendPager are assigned.
        setupTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize must run before super.onCreate, and the content is set last.
        org.a.a.c.c viewinjector = org.a.a.c.c.a(viewRegistry);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c.a(viewinjector);
        setContentView(R.layout.activity_recomend_story);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Below SDK 5 the back key is not routed to onBackPressed automatically
        if (b_2.a() < 5 && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void initialize(Bundle bundle) {
        org.a.a.c.c.a((org.a.a.c.b) this);
    }

    public static class RecommendStoryIntentBuilder extends org.a.a.a.a_2<RecommendStoryIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public RecommendStoryIntentBuilder(Context context) {
            super(context, RecommendStoryActivity_.class);
        }

        @Override
        public void a(int i) {
            // A support fragment wins over a platform fragment. With neither set, super.a(i)
            // handles the request.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(b, i);
            } else if (fragment != null) {
                fragment.startActivityForResult(b, i);
            } else {
                super.a(i);
            }
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // super runs first in every overload, so the layout exists before viewRegistry.a is
        // called.
        super.setContentView(layoutResID);
        viewRegistry.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewRegistry.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewRegistry.a((org.a.a.c.a_2) this);
    }
}
