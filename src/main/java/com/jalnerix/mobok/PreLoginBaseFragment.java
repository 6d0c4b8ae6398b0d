/*
 * Base for the pre-login pages; each page shows one full-screen background image chosen by its
 * page index.
 */
package com.jalnerix.mobok;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;

public class PreLoginBaseFragment
        extends Fragment {

    int pageIndex = 0;
    RelativeLayout container;
    ImageView backgroundView;

    /**
     * Returns a PreLoginFragment, the subclass that binds the views, with its page index already
     * set.
     */
    public static Fragment newInstance(int pageIndex) {
        PreLoginFragment preLoginFragment = new PreLoginFragment();
        preLoginFragment.setPageIndex(pageIndex);
        return preLoginFragment;
    }

    /**
     * Picks the drawable for pages 1 to 4 and has Picasso resize it to the screen's width and
     * height into backgroundView. Any other index, including the default 0, loads nothing.
     * backgroundView must already be bound.
     */
    void loadBackgroundImage() {
        int screenWidth = AppUtils.getScreenWidth(getActivity());
        int screenHeight = AppUtils.getScreenHeight(getActivity());
        switch (pageIndex) {
            case 1:
                Picasso.with(getActivity()).load(R.drawable.pre_login_1).resize(screenWidth, screenHeight).into(backgroundView);
                break;
            case 2:
                Picasso.with(getActivity()).load(R.drawable.pre_login_2).resize(screenWidth, screenHeight).into(backgroundView);
                break;
            case 3:
                Picasso.with(getActivity()).load(R.drawable.pre_login_3).resize(screenWidth, screenHeight).into(backgroundView);
                break;
            case 4:
                Picasso.with(getActivity()).load(R.drawable.pre_login_4).resize(screenWidth, screenHeight).into(backgroundView);
                break;
        }
    }

    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
