/*
 * Shows a four-page guide in a ViewPager and routes the user after login or registration.
 * setupPager must run before paging, because it fills coverImages and sets the starting covers
 * that GuidePageChangeListener later swaps as the selected page changes. Login and register both
 * start for result, and onLoginResult picks the next screen from the returned code and the stored
 * tag flag.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.jalnerix.adapter.FragmentIdPagerAdapter;
import com.jalnerix.api.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-page guide whose four cover images act as the page indicator.
 */
public class PreLoginActivity extends FragmentActivity {
    /**
     * Index of the page whose cover is currently blank, 0 to 3.
     */
    int currentPage = 0;
    private FragmentIdPagerAdapter pagerAdapter;

    ViewPager pager;
    ImageView coverImage1;
    ImageView coverImage2;
    ImageView coverImage3;
    ImageView coverImage4;
    AppPreferences userManager;

    /**
     * Indexed by pager position, so images must be added in page order, one per page index.
     */
    private List<ImageView> coverImages = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void setupPager() {
        // Ids 1 to 4 handed to the adapter, one per page; position p of this list holds id p + 1.
        List<Integer> pageIndexes = new ArrayList<Integer>();
        pageIndexes.add(1);
        pageIndexes.add(2);
        pageIndexes.add(3);
        pageIndexes.add(4);

        coverImages.add(coverImage1);
        coverImages.add(coverImage2);
        coverImages.add(coverImage3);
        coverImages.add(coverImage4);

        // The first cover starts blank to match currentPage 0. The others show the selected
        // marker.
        Picasso.with(this).load(R.drawable.blank).into(coverImage1);
        // Picasso sets each cover asynchronously from its drawable resource.
        Picasso.with(this).load(R.drawable.ic_story_type_cover_selected).into(coverImage2);
        Picasso.with(this).load(R.drawable.ic_story_type_cover_selected).into(coverImage3);
        Picasso.with(this).load(R.drawable.ic_story_type_cover_selected).into(coverImage4);
        pagerAdapter = new FragmentIdPagerAdapter(getSupportFragmentManager(), pageIndexes);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new GuidePageChangeListener());
        // A limit of 3 keeps all four pages alive, so no guide page is recreated while swiping.
        pager.setOffscreenPageLimit(3);
    }

    /**
     * Result 1 of login or register goes home or to tag selection depending on the
     * isStoryTagSelected preference. Result 2 always goes to tag selection. Any other result stays here.
     */
    void onLoginResult(int resultCode){
        if(resultCode == 1){
            // A missing preference counts as no tags chosen.
            if(userManager.isStoryTagSelected().getOr(false)){
                HomeActivityV3_.createBuilder(this).start();
                // Finishing right after starting the next screen means back does not return to the
                // guide.
                finish();
            }else{
                StoryTagSelectionActivity_.intentBuilder(this).start();
                finish();
            }
        }
        if(resultCode == 2){
            StoryTagSelectionActivity_.intentBuilder(this).start();
            finish();
        }
    }

    void openRegister() {
        // Register and login both use request code 1, so onLoginResult handles their results the
        // same way.
        RegisterActivity_.newBuilder(this).startForResult(1);
    }

    void openLogin() {
        LoginActivity_.createBuilder(this).startForResult(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the VM for a garbage collection once the activity is destroyed.
        System.gc();
    }

    /**
     * Only onPageSelected acts; scroll callbacks are ignored.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The selected page shows a blank cover, the others the "selected" marker
            if (currentPage != position) {
                // The old cover is restored before the new one is blanked. currentPage is updated
                // last, so that step still sees the old index. Positions must be 0..3.
                Picasso.with(PreLoginActivity.this).load(R.drawable.ic_story_type_cover_selected).into(coverImages.get(currentPage));
                Picasso.with(PreLoginActivity.this).load(R.drawable.blank).into(coverImages.get(position));
                currentPage = position;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }
}
