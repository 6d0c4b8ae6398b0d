/*
 * Wires an activity on top of BaseMeActivity. onCreate first builds the preferences and
 * story-service objects, then inflates activity_me. That inflation triggers onViewChanged, which
 * binds two TextViews, attaches click handlers for cache clearing, back, writing a response and
 * logout, and finally calls setupViews. showMessage is deferred onto the main looper, while
 * loadData and clearStories run the base implementations on BackgroundExecutor threads. The
 * listener registration only reaches binder because onCreate makes binder the current notifier
 * while initComponents runs.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Started through intent(). Overrides that touch the UI are reposted to the main thread. The data
 * loaders pass their work to BackgroundExecutor instead of running it inline.
 */
public final class MeActivity_ extends BaseMeActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in initComponents. Each setContentView overload notifies it,
     * so onViewChanged rebinds the views after every content change.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so posted runnables execute on the UI thread whichever thread
     * calls the overriding method.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns a new builder aimed at this class; call start or startForResult on it to launch the
     * activity.
     */
    public static MeActivity_.MeIntentBuilder intent(Context context) {
        return new MeActivity_.MeIntentBuilder(context);
    }

    /**
     * Must run while binder is the current notifier (see onCreate). Otherwise
     * registerOnViewChangedListener attaches this activity to another notifier, and onViewChanged
     * never fires from setContentView. Both service objects are built before super.onCreate, so
     * the base onCreate can already use them.
     */
    private void initComponents(Bundle savedInstanceState) {
        userManager = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        storyApi = new StoryServiceImpl(this);
    }

    @Override
    public void showMessage(final String message) {
        // The base call runs in a later queued message even when invoked on the main thread, so
        // code after showMessage cannot assume the message is already shown.
        handler.post(new Runnable() {

            @Override
            public void run() {
                MeActivity_.super.showMessage(message);
            }
        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null when the layout lacks an id. The three click views below are
        // null-checked, but these two fields are stored as found.
        cacheTipView = (TextView) finder.findViewById(R.id.tv_clean_cache_tip);
        titleView = (TextView) finder.findViewById(R.id.tvTitle);
        View cleanCacheView = finder.findViewById(R.id.layout_clean_cache);
        if (cleanCacheView != null) {
            cleanCacheView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeActivity_.this.clearCache();
                }
            });
        }
        View backView = finder.findViewById(R.id.btn_Go_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeActivity_.this.goBack();
                }
            });
        }
        View writeResponseView = finder.findViewById(R.id.layout_write_response);
        if (writeResponseView != null) {
            writeResponseView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeActivity_.this.writeResponse();
                }
            });
        }
        View logoutView = finder.findViewById(R.id.layout_logout);
        if (logoutView != null) {
            logoutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeActivity_.this.logout();
                }
            });
        }
        // Called last so setupViews sees the fields assigned above.
        setupViews();
    }

    @Override
    public void loadData() {
        // The base loadData runs off the main thread, so any view work it triggers has to go
        // through a posted method such as showMessage.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MeActivity_.super.loadData();
                } catch (Throwable e) {
                    // A throwable from the base method goes to the process-wide default handler
                    // rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void clearStories(final String cacheSize) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MeActivity_.super.clearStories(cacheSize);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was in effect. Keeping it lets the swap be
        // undone after super.onCreate, so an enclosing notifier is left as it was.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
        // Runs after the restore, but each setContentView override notifies binder directly, so
        // onViewChanged still fires for this activity.
        setContentView(R.layout.activity_me);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView means the new view tree is installed before
        // onViewChanged looks up ids.
        binder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        binder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        binder.notifyViewChanged((HasViews) this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static class MeIntentBuilder extends ActivityIntentBuilder<MeActivity_.MeIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public MeIntentBuilder(Context context) {
            super(context, MeActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // The intent is delivered from the support fragment if one is set, else the platform
            // fragment, else the builder's own context.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }

}
