/*
 * Binds RedirectActivity's preferences, story service, three error strings, window flags and
 * layout views, and reroutes its methods by thread. showError, applyTextStyle, showMessage,
 * refreshUi and refreshView are posted to the main looper, while startReader, loadData,
 * delayedStart and notifyProgress run as BackgroundExecutor tasks. onCreate makes this instance's
 * notifier current, runs initialize and the base onCreate, and restores the old notifier. Only
 * then does it call setContentView, whose override fires onViewChanged to look up the views,
 * attach the back-button listener and call afterViews. As a result, every view field is still null
 * while the base onCreate runs.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Extends RedirectActivity by wiring its resources, views and click listener. Some methods are
 * reposted to the UI thread and others are handed to BackgroundExecutor, so callers launch this class
 * rather than the base one.
 */
public final class RedirectActivity_ extends RedirectActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives notifyViewChanged from each setContentView overload. onCreate makes it the current
     * notifier while initialize registers this activity, so this activity is its listener.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper when the activity is constructed, so every Runnable posted through
     * it runs on the UI thread, whichever thread called the wrapped method.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The builder's intent targets RedirectActivity_, so the threading overrides below are the
     * versions that run, not the bare base class.
     */
    public static IntentBuilder newBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Keeps the support Fragment so that startForResult delivers the result to that fragment
     * rather than to its host activity.
     */
    public static IntentBuilder newBuilder(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    /**
     * Runs before super.onCreate, so the base class already sees userManager, storyApi and
     * the three error strings set.
     */
    private void initialize(Bundle savedInstanceState) {
        userManager = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        cannotCreateDirError = resources_.getString(R.string.err_cannot_create_dir);
        redirectLoadDataError = resources_.getString(R.string.err_redirect_cannot_load_data);
        chapterIndexOutOfRangeError = resources_.getString(R.string.err_chapter_index_out_of_range);
        this.
                getWindow().
                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        storyApi = new StoryServiceImpl(this);
        // requestWindowFeature has to come before any content is added, and Android throws if it
        // is called later. It is placed here, ahead of the setContentView call at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    public void showError(final int index, final String detail) {
        // Returns at once, and the base showError runs later on the UI thread. Because of this,
        // the executor tasks below can call it. index and detail are final so the Runnable can
        // capture them.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RedirectActivity_.super.showError(index, detail);
            }

        });
    }

    @Override
    public void startReader(final int firstChapterIndex, final boolean fromDownloadPage) {
         // The base method runs inside the task given to BackgroundExecutor, not on the caller's stack.
         // Only this task has a name and a non-zero second argument.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("RedirectStartReaderTask", 2000, "") {

            @Override
            public void execute() {
                try {
                    // In AndroidAnnotations the second Task argument is a delay in milliseconds,
                    // so the base startReader begins about two seconds after this call returns.
                    // The name lets the task be identified within the executor.
                    RedirectActivity_.super.startReader(firstChapterIndex, fromDownloadPage);
                } catch (Throwable exception) {
                    // Throwables are handed to the default uncaught-exception handler together
                    // with the worker thread, so a failure surfaces as an uncaught exception
                    // instead of ending inside the task. Every executor wrapper in this class does
                    // the same.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread() ,exception);
                }
            }
        });
    }

    @Override
    public void applyTextStyle(final TextView view, final int color, final int fontSize) {
        // The TextView reference is held until the posted Runnable runs, and the style is then
        // applied on the UI thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RedirectActivity_.super.applyTextStyle(view, color, fontSize);
            }

        });
    }

    @Override
    public void showMessage(final String msg) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RedirectActivity_.super.showMessage(msg);
            }

        });
    }

    @Override
    public void loadData(final String packageUrl, final int index, final int packageSize) {
         // This task has no delay, so the base loadData starts as soon as the executor runs it,
         // off the caller's thread.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    RedirectActivity_.super.loadData(packageUrl, index, packageSize);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread() ,exception);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Each lookup is cast to the type of the base class field. An id missing from the layout
        // leaves its field null rather than throwing, because casting null succeeds.
        coverImage = ((ImageView) viewFinder.findViewById(R.id.imgCover));
        goBackButton = ((ImageView) viewFinder.findViewById(R.id.btnGoBack));
        kaiMuci4Text = ((TextView) viewFinder.findViewById(R.id.kaiMuci4));
        goodRateImage = ((ImageView) viewFinder.findViewById(R.id.img_good_rate));
        titleText = ((TextView) viewFinder.findViewById(R.id.tvTitle));
        redirectNetworkErrorText = ((TextView) viewFinder.findViewById(R.id.tv_redirect_network_error));
        barrageNumText = ((TextView) viewFinder.findViewById(R.id.tv_barrage_num));
        viewNumText = ((TextView) viewFinder.findViewById(R.id.tv_view_num));
        kaiMuci2Text = ((TextView) viewFinder.findViewById(R.id.kaiMuci2));
        authorAvatarImage = ((ImageView) viewFinder.findViewById(R.id.img_author_avatar));
        kaiMuci3Text = ((TextView) viewFinder.findViewById(R.id.kaiMuci3));
        kaiMuci0Text = ((TextView) viewFinder.findViewById(R.id.kaiMuci0));
        evaluateTagLayout = ((LinearLayout) viewFinder.findViewById(R.id.layout_evaluate_tag));
        downloadProgressBar = ((ProgressBar) viewFinder.findViewById(R.id.pbDownload));
        chapterTitleText = ((TextView) viewFinder.findViewById(R.id.tvChapterTitle));
        authorNameText = ((TextView) viewFinder.findViewById(R.id.tvAuthorName));
        evaluateRealTimeText = ((TextView) viewFinder.findViewById(R.id.tv_evaluate_real_time));
        kaiMuci1Text = ((TextView) viewFinder.findViewById(R.id.kaiMuci1));
        kaiMuciLayout = ((LinearLayout) viewFinder.findViewById(R.id.kaiMuciLayout));
        viewNumImage = ((ImageView) viewFinder.findViewById(R.id.img_view_num));
        summaryText = ((TextView) viewFinder.findViewById(R.id.tvSummary));
        goodRateText = ((TextView) viewFinder.findViewById(R.id.tv_good_rate));
        redirectBackgroundImage = ((ImageView) viewFinder.findViewById(R.id.img_redirect_background));
        barrageNumImage = ((ImageView) viewFinder.findViewById(R.id.img_barrage_num));
        // The back button is the only view given a listener here. The null check skips wiring when
        // the layout has no btnGoBack.
        if (goBackButton != null) {
            goBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RedirectActivity_.this.onGoBackClick();
                }

            });
        }
        // Called last, after every field above is assigned, so the base class can rely on all of
        // them in afterViews.
        afterViews();
    }

    @Override
    public void delayedStart() {
         // The delay argument is 1500 ms, so the base delayedStart begins about one and a half
         // seconds after this call returns.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1500, "") {

            @Override
            public void execute() {
                try {
                    RedirectActivity_.super.delayedStart();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread() ,exception);
                }
            }
        });
    }

    @Override
    public void notifyProgress(final int downloadedSize, final int totalSize) {
         // Each progress report becomes its own zero-delay executor task, so the base
         // notifyProgress never runs on the caller's thread.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    RedirectActivity_.super.notifyProgress(downloadedSize, totalSize);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread() ,exception);
                }
            }
        });
    }

    @Override
    public void refreshUi() {
        // refreshUi and refreshView both post to the main looper, so they can be called from the
        // executor tasks above and still touch views on the UI thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RedirectActivity_.super.refreshUi();
            }

        });
    }

    @Override
    public void refreshView() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RedirectActivity_.super.refreshView();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is static. It is swapped for viewNotifier so that the registration
        // inside initialize attaches this activity to it. It is put back after super.onCreate so
        // that registrations elsewhere go to the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate. This call reaches the override below,
        // which triggers onViewChanged.
        setContentView(R.layout.activity_redirect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK event calls onBackPressed, not auto-repeats, and only while the SDK
        // level is below 5. super.onKeyDown still runs in every case.
        if ((SdkVersionHelper.getSdkInt() < 5)&&keyCode == android.view.KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means that findViewById in onViewChanged sees the
        // new content. Every overload does this, so any later content change rebinds all view
        // fields and calls afterViews again.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    /**
     * Passes straight through. onViewChanged reaches it through the HasViews interface.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder(Context context) {
            super(context, RedirectActivity_.class);
        }

        /**
         * getActivity() is read at construction, so the fragment should already be attached, since
         * getActivity() returns null otherwise.
         */
        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), RedirectActivity_.class);
            supportFragment_ = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Checks the support fragment first, then the framework fragment, so the result
            // reaches the onActivityResult of whichever fragment is set. Otherwise the base
            // builder starts the activity from its Context.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
