package com.jalnerix.mobok;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.jalnerix.adapter.FragmentIdPagerAdapter;
import com.jalnerix.api.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-page guide whose four cover images act as the page indicator.
 */
public class GuideActivity extends android.support.v4.app.e {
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
        com.d.a.t.a(this).a(R.drawable.blank).a(coverImage1);
        com.d.a.t.a(this).a(R.drawable.ic_story_type_cover_selected).a(coverImage2);
        com.d.a.t.a(this).a(R.drawable.ic_story_type_cover_selected).a(coverImage3);
        com.d.a.t.a(this).a(R.drawable.ic_story_type_cover_selected).a(coverImage4);
        pagerAdapter = new FragmentIdPagerAdapter(f(), pageIndexes);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new GuidePageChangeListener());
        // A limit of 3 keeps all four pages alive, so no guide page is recreated while swiping.
        pager.setOffscreenPageLimit(3);
    }

    /**
     * Page 1 goes home or to tag selection depending on the isStoryTagSelected preference. Page 2
     * always goes to tag selection. Any other index stays here.
     */
    void onStepSelected(int pageIndex){
        if(pageIndex == 1){
            if(userManager.isStoryTagSelected().a(false)){
                HomeActivityV3_.createBuilder(this).a();
                finish();
            }else{
                StoryTagSelectionActivity_.intentBuilder(this).a();
                finish();
            }
        }
        if(pageIndex == 2){
            StoryTagSelectionActivity_.intentBuilder(this).a();
            finish();
        }
    }

    void openRegister() {
        RegisterActivity_.newBuilder(this).a(1);
    }

    void openLogin() {
        LoginActivity_.createBuilder(this).a(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    class GuidePageChangeListener implements ViewPager.f {
        @Override
        public void a_(int position) {
            // The selected page shows a blank cover, the others the "selected" marker
            if (currentPage != position) {
                // The old cover is restored before the new one is blanked. currentPage is updated
                // last, so that step still sees the old index. Positions must be 0..3.
                com.d.a.t.a(GuideActivity.this).a(R.drawable.ic_story_type_cover_selected).a(coverImages.get(currentPage));
                com.d.a.t.a(GuideActivity.this).a(R.drawable.blank).a(coverImages.get(position));
                currentPage = position;
            }
        }

        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void b(int state) {
        }

    }
}
