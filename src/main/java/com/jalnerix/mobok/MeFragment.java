/*
 * Wires layout, services and menu onto BaseMeFragment in the AndroidAnnotations style. onCreate
 * swaps in its own OnViewChangedNotifier while initServices registers this fragment, then restores
 * the previous notifier. onViewCreated later fires that notifier, and onViewChanged looks up the
 * views, binds the tab and avatar clicks and calls setupViews. showToast is posted to the main
 * looper and uploadAvatar runs on a background executor, so either can be called from any thread.
 * Activity results with request codes 3 and 4 drive the crop and avatar steps.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.PackageApiImpl;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeFragment extends BaseMeFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Gets this fragment's registration in onCreate and fires it once the view exists.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private View rootView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Looks inside the inflated root and returns null before onCreateView has set rootView.
     */
    @Override
    public View findViewById(int id) {
        return (rootView == null
                ? null
                : rootView.findViewById(id));
    }

    /**
     * Must run while injector is the current notifier so the registration lands on it. It also
     * fills the base class's preferences, error text and upload and user API fields, and turns on
     * the options menu.
     */
    private void initServices(Bundle savedInstanceState) {
        sessionManager = new AppPreferences(this.getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        errorMessage = getActivity().getResources().getString(R.string.err_failed_to_upload_avatar);
        setHasOptionsMenu(true);
        uploadApi = new PackageApiImpl(getActivity());
        userApi = new StoryServiceImpl(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Uses a view from the superclass when there is one and inflates fragment_me only when
        // there is none.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees every result first. Code 3 then goes to cropImage, code 4 to
        // onAvatarCropped, and any other code is ignored.
        switch (requestCode) {
            case 3:
                cropImage(resultCode, data);
                break;
            case 4:
                onAvatarCropped(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.me, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that findViewById can search rootView.
        injector.notifyViewChanged(this);
    }

    @Override
    public void showToast(final String text) {
        // Posted to the main looper so a toast from the background upload task is shown on the UI
        // thread.
        mainHandler.post(new Runnable() {
            public void run() {
                MeFragment.super.showToast(text);
            }
        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        viewPager = (ViewPager) finder.findViewById(R.id.meRelatedPager);
        avatarView = (ImageView) finder.findViewById(R.id.imgAvatar);
        tabContainer = (ViewGroup) finder.findViewById(R.id.pagerTitleLayout);
        nameView = (TextView) finder.findViewById(R.id.tvNickname);
        // Each click target is bound only if the layout has it. One variable is reused for the
        // three tab layouts.
        View view = finder.findViewById(R.id.favoriteLayout);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFirstTab();
                }
            });
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickAvatar();
                }
            });
        }
        view = finder.findViewById(R.id.myStoriesLayout);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showThirdTab();
                }
            });
        }
        view = finder.findViewById(R.id.viewHistoryLayout);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSecondTab();
                }
            });
        }
        // Called last, so setupViews sees every view field already set.
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance, and the settings item is handled only if it did
        // not consume the event.
        if (!super.onOptionsItemSelected(item))
            if (item.getItemId() == R.id.actionSetting) {
                openProfile();
                return true;
            } else {
                return false;
            }
        else {
            return true;
        }
    }

    @Override
    public void uploadAvatar(final String fileName) {
        // Runs the base upload off the main thread. Any Throwable is passed to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MeFragment.super.uploadAvatar(fileName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Swapped in before initServices so registerOnViewChangedListener attaches to injector,
        // then restored after super.onCreate so the previous notifier is current again.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initServices(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

}
