package com.jalnerix.mobok;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnerix.util.AppUtils;

public class PreLoginBaseFragment
        extends Fragment {

    int pageIndex = 0;
    RelativeLayout container;
    ImageView backgroundView;

    /**
     * Builds the PreLoginFragment subclass, which binds the views. pageIndex is set before the
     * fragment is shown, so it is ready when the background loads.
     */
    public static Fragment newInstance(int pageIndex) {
        PreLoginFragment preLoginFragment = new PreLoginFragment();
        preLoginFragment.setPageIndex(pageIndex);
        return preLoginFragment;
    }

    void loadBackgroundImage() {
        int screenWidth = AppUtils.getScreenWidth(c());
        int screenHeight = AppUtils.getScreenHeight(c());
        // Only indexes 1..4 have a background. Any other value leaves backgroundView untouched.
        switch (pageIndex) {
            case 1:
                // Resized to the full screen size before display.
                com.d.a.t.a(c()).a(R.drawable.pre_login_1).a(screenWidth, screenHeight).a(backgroundView);
                break;
            case 2:
                com.d.a.t.a(c()).a(R.drawable.pre_login_2).a(screenWidth, screenHeight).a(backgroundView);
                break;
            case 3:
                com.d.a.t.a(c()).a(R.drawable.pre_login_3).a(screenWidth, screenHeight).a(backgroundView);
                break;
            case 4:
                com.d.a.t.a(c()).a(R.drawable.pre_login_4).a(screenWidth, screenHeight).a(backgroundView);
                break;
        }
    }

    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
