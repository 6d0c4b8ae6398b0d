/*
 * Wraps PreLoginActivity to show a full-screen window without a title bar, bind four cover images
 * and a pager, wire the register and login entries, and route activity results. onCreate applies
 * the helpers and window flags before super.onCreate and then sets the layout. Setting the layout
 * triggers onViewChanged, which finds the views, attaches the click handlers and calls setupPager.
 * The static intent method returns a builder that starts this activity, optionally for a result
 * through a fragment.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalnerix.api.AppPreferences;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreLoginActivity_ extends PreLoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * initHelpers registers this activity with it, and each setContentView overload fires it to
     * rerun onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Each call returns a new builder aimed at this class; starting the activity is left to the
     * caller through the builder.
     */
    public static PreLoginActivity_.PreLoginIntentBuilder intent(Context context) {
        return new PreLoginActivity_.PreLoginIntentBuilder(context);
    }

    private void initHelpers(Bundle savedInstance) {
        // Assigned before super.onCreate, so the superclass onCreate can already use userManager.
        userManager = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These window changes come before super.onCreate and before any content is set. The
        // platform rejects requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        coverImage2 = (ImageView) provider.findViewById(R.id.img_pre_2);
        coverImage3 = (ImageView) provider.findViewById(R.id.img_pre_3);
        pager = (ViewPager) provider.findViewById(R.id.vp_tag);
        coverImage1 = (ImageView) provider.findViewById(R.id.img_pre_1);
        coverImage4 = (ImageView) provider.findViewById(R.id.img_pre_4);
        {
            // Each click target is looked up and wired only if it exists, so a layout without it
            // simply gets no handler instead of crashing.
            View view = provider.findViewById(R.id.layout_register);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.openRegister();
                    }

                }
                );
            }
        }
        {
            View view = provider.findViewById(R.id.layout_login);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.openLogin();
                    }

                }
                );
            }
        }
        // setupPager runs only after the pager and all four cover images have been assigned, so it
        // can use them; it runs again on every setContentView call.
        setupPager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled: its result code goes to onLoginResult and the returned
        // intent is ignored. Every other code ends after the superclass has seen it.
        switch (requestCode) {
            default:
                break;
            case 1:
                onLoginResult(resultCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initHelpers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // setContentView fires this instance's own notifier directly.
        setContentView(R.layout.activity_pre_login);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below Eclair the platform does not call onBackPressed, so the
        // first press (repeat count 0) calls it here. The event still goes on to super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        // Defers straight to the Activity lookup; onViewChanged reaches it through the HasViews
        // provider.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class PreLoginIntentBuilder extends ActivityIntentBuilder<PreLoginActivity_.PreLoginIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public PreLoginIntentBuilder(Context context) {
            super(context, PreLoginActivity_.class);
        }

        /**
         * A support fragment takes precedence over a platform fragment, so the result returns to
         * that fragment's onActivityResult. When neither is set, the base builder starts the
         * activity from its context.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult((intent), requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult((intent), requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

    }

}
