/*
 * Subclass of DownloadManagerActivity that wires up its views, its clicks and its threading
 * through AndroidAnnotations helpers. onCreate makes activityHelper the current
 * OnViewChangedNotifier just long enough to register this activity and run the base onCreate, then
 * restores the previous notifier and sets the layout. Each setContentView overload then calls
 * notifyViewChanged, which reaches onViewChanged; that method looks up the view fields, attaches
 * the listeners and finally calls initViews. deleteCacheStory and loadDownloadStory run the base
 * method on BackgroundExecutor, while refreshDownloadList and refreshView post the base method to
 * the main looper, so background work can call them and the base code still runs on the UI thread.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.entity.StoryV3;
import com.jalnerix.widget.swipemenulistview.SwipeMenuListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadManagerActivity_
    extends DownloadManagerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity, and onViewChanged receives its notifications. It must be
     * the current notifier while onCreate registers the activity, or the registration would go to
     * a different notifier.
     */
    private final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper when the activity is constructed, so runnables posted here run on
     * the UI thread whichever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Entry point for starting this screen. The builder's intent targets DownloadManagerActivity_,
     * so the subclass with its view binding is what gets launched, not the base class.
     */
    public static DownloadManagerIntentBuilder intent(Context context) {
        return new DownloadManagerIntentBuilder(context);
    }

    @Override
    public void deleteCacheStory(final int position) {
        // Runs the base deletion off the UI thread and returns at once; position is captured as
        // final for the task. The serial name "deleteCacheStory" makes BackgroundExecutor queue
        // these tasks one after another, so two deletions never run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "deleteCacheStory") {


            @Override
            public void execute() {
                try {
                    DownloadManagerActivity_ .super.deleteCacheStory(position);
                } catch (Throwable e) {
                    // A throwable from the background thread is passed to the default
                    // uncaught-exception handler instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    private void bindActivityHelper(Bundle savedInstanceState) {
        // registerOnViewChangedListener is static and registers with whichever notifier is
        // current, which is why onCreate calls this only after swapping in activityHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void loadDownloadStory() {
        // Same pattern as deleteCacheStory, but with its own serial name, so loads queue among
        // themselves and not behind deletions.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadDownloadStory") {


            @Override
            public void execute() {
                try {
                    DownloadManagerActivity_ .super.loadDownloadStory();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void refreshDownloadList() {
        // Posting instead of calling directly puts the base refresh on the UI thread even when a
        // background task calls it. The call returns before the refresh happens, even when it is
        // made on the UI thread.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                DownloadManagerActivity_ .super.refreshDownloadList();
            }

        });
    }

    @Override
    public void refreshView() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                DownloadManagerActivity_ .super.refreshView();
            }

        });
    }

    /**
     * Builder returned by intent(). startForResult chooses what launches the activity, which
     * decides whose onActivityResult receives the result.
     */
    public static class DownloadManagerIntentBuilder
        extends ActivityIntentBuilder<DownloadManagerIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public DownloadManagerIntentBuilder(Context context) {
            super(context, DownloadManagerActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A held support fragment takes priority over a framework fragment. With neither held,
            // the base builder starts the activity from the context given to the constructor.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5668 is routed, to handleSsoResult; for any other code the superclass
        // call above is all that runs.
        switch (requestCode) {
            case 5668:
                handleSsoResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: activityHelper becomes current, bindActivityHelper registers this
        // activity with it, the base onCreate runs, and the previous notifier is restored. Only
        // then does setContentView fire the notification, so the view fields are still null while
        // the base onCreate runs.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        bindActivityHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        setContentView(R.layout.activity_download_manager);
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);
        // Every layout change rebinds the view fields and listeners through onViewChanged; the
        // other two overloads do the same.
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each lookup returns null when the current layout lacks the id. The field is then left
        // null and the listener setup below skips it.
        cleanDataButton = ((ImageView) finder.findViewById(R.id.img_actionbar_clean_data));
        listView = ((SwipeMenuListView) finder.findViewById(R.id.lvDownloadStory));
        noDataLayout = ((RelativeLayout) finder.findViewById(R.id.layout_no_data));
        noDataImage = ((ImageView) finder.findViewById(R.id.img_no_data));
        refreshLayout = ((android.support.v4.widget.SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout));
        totalSizeText = ((TextView) finder.findViewById(R.id.tv_current_total_size));
        totalCacheLayout = ((RelativeLayout) finder.findViewById(R.id.layout_total_cache));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        cancelCleanText = ((TextView) finder.findViewById(R.id.tv_cancel_clean));
        View view_Go_back = finder.findViewById(R.id.btn_Go_back);
        if (view_Go_back!= null) {
            view_Go_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            });
        }
        if (cancelCleanText!= null) {
            cancelCleanText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    cancelClean();
                }

            });
        }
        if (cleanDataButton!= null) {
            cleanDataButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    cleanData();
                }

            });
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked adapter item is cast to StoryV3, so the list's adapter must hold
                    // only StoryV3 items.
                    openStoryDetail(((StoryV3)(parent.getAdapter().getItem(position))));
                }

            });
        }
        // Runs last, after every field and listener has been set, so initViews can rely on them.
        initViews();
    }

}
