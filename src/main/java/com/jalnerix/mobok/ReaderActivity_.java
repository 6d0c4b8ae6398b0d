/*
 * Wraps ReaderActivity so that view references, listeners, resource strings and service objects
 * are filled in at creation, and so that each overridden action runs on the thread it needs.
 * onCreate makes viewInjector the current notifier and calls initialize, which registers this
 * activity and builds userManager, the message strings, storyApi and eventApi. It then restores
 * the old notifier and sets the reader layout. Each setContentView overload fires viewInjector,
 * which calls onViewChanged to bind fields, attach listeners and then call afterViews. Screen
 * updates are posted to mainHandler, while loading, rating, reporting, sharing, following, sending
 * and playing run as BackgroundExecutor tasks.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.HttpEventApi;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Paragraph;
import com.jalnerix.entity.VisibleParagraph;
import com.jalnerix.widget.MobokRecyclerView;
import com.jalnerix.widget.VerticalSeekBar;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ReaderActivity that binds view fields and listeners once content is set, and
 * reroutes the overridden methods either through mainHandler or through BackgroundExecutor.execute. Every
 * override calls ReaderActivity_.super, never this, so the parent's body runs and the override is
 * not entered again.
 */
public final class ReaderActivity_ extends ReaderActivity implements HasViews, OnViewChangedListener {
    /**
     * Holds the listeners registered during initialize. Each setContentView overload calls
     * notifyViewChanged on it, and that call is what invokes onViewChanged.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a Runnable posted from any thread, including a
     * BackgroundExecutor worker, runs on the UI thread in the order it was posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Entry point for starting this screen. The builder targets ReaderActivity_ rather than
     * ReaderActivity, so the bindings and thread routing defined here are in place once the
     * activity opens.
     */
    public static ReaderIntentBuilder intent(Context context) {
        return new ReaderIntentBuilder(context);
    }

    /**
     * Returns at once and the parent body runs later on a worker thread, so a caller cannot assume
     * the chapter is reloaded when this call returns.
     */
    @Override
    public void reloadChapter() {
        // Any Throwable from the parent body goes to the default uncaught-exception handler of the
        // current thread instead of escaping execute(). Every method wrapped this way below follows the
        // same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    ReaderActivity_.super.reloadChapter();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * The parent body runs on the UI thread 3000 ms (3 s) after the call. Each call queues its own
     * Runnable, so two calls one second apart run the parent body twice, at 3 s and at 4 s,
     * instead of restarting one delay.
     */
    @Override
    public void hideTipDelayed() {
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                ReaderActivity_.super.hideTipDelayed();
            }
        }, 3000L);
    }

    /**
     * Posted rather than run directly, so it may be called from a worker thread. The parent body
     * then runs on the UI thread after anything already queued there.
     */
    @Override
    public void requestLogin() {
        mainHandler.post(new Runnable() {
            public void run() {
                ReaderActivity_.super.requestLogin();
            }
        });
    }

    /**
     * The serial "followAuthor" makes these tasks run one after another. A second call starts only
     * after the first task has finished, so the two never run at the same time.
     */
    @Override
    public void followAuthor() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "followAuthor") {

            public void execute() {
                try {
                    ReaderActivity_.super.followAuthor();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * Shares mainHandler with hideDanmuBar, so posts run in call order. A show followed by a hide,
     * made from any threads in that order, leaves the bar hidden.
     */
    @Override
    public void showDanmuBar() {
        mainHandler.post(new Runnable() {
            public void run() {
                ReaderActivity_.super.showDanmuBar();
            }
        });
    }

    @Override
    public void hideDanmuBar() {
        mainHandler.post(new Runnable() {
            public void run() {
                ReaderActivity_.super.hideDanmuBar();
            }
        });
    }

    /**
     * Runs on the UI thread. The same handler later carries the delayed hideTipDelayed body.
     */
    @Override
    public void showTipPlay() {
        mainHandler.post(new Runnable() {
            public void run() {
                ReaderActivity_.super.showTipPlay();
            }
        });
    }

    /**
     * Posted like the other screen updates. If setSpeed was posted before this call, its Runnable
     * runs first.
     */
    @Override
    public void updateSpeedText() {
        mainHandler.post(new Runnable() {
            public void run() {
                ReaderActivity_.super.updateSpeedText();
            }
        });
    }

    /**
     * Runs off the UI thread. Any view change the parent body needs must go through one of the
     * posted methods, such as showMessage.
     */
    @Override
    public void reportStory() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    ReaderActivity_.super.reportStory();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * Like reportStory, this returns before the parent body runs on a worker thread.
     */
    @Override
    public void shareStory() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    ReaderActivity_.super.shareStory();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * The ImageView passed in is captured and used when the Runnable runs. That exact view is
     * updated, even if backgroundImage is rebound by a later setContentView before then.
     */
    @Override
    public void setBackgroundImage(final ImageView imageView) {
        mainHandler.post(new Runnable() {
            public void run() {
                ReaderActivity_.super.setBackgroundImage(imageView);
            }
        });
    }

    /**
     * The paragraph is captured by reference, so any change made to the object before the post
     * runs is what the parent sees.
     */
    @Override
    public void showParagraph(final VisibleParagraph paragraph) {
        mainHandler.post(new Runnable() {
            public void run() {
                ReaderActivity_.super.showParagraph(paragraph);
            }
        });
    }

    /**
     * All three arguments are captured final and handed unchanged to the parent on a worker
     * thread. This method returns before the send completes.
     */
    @Override
    public void sendDanmu(final String text, final int index, final String token) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    ReaderActivity_.super.sendDanmu(text,index,token);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * The list is passed by reference and not copied here, so edits made to it before the Runnable
     * runs are seen by the parent.
     */
    @Override
    public void showParagraphs(final List<VisibleParagraph> paragraphs) {
        mainHandler.post(new Runnable() {
            public void run() {
                ReaderActivity_.super.showParagraphs(paragraphs);
            }
        });
    }

    /**
     * Called from notifyViewChanged after every setContentView. A lookup yields null when the
     * current layout has no view with that id, and the null checks below then skip wiring that
     * view.
     */
    @Override
    public void onViewChanged(HasViews viewfinder) {
        tuchengView = (TextView) viewfinder.findViewById(R.id.tucheng);
        dayNightSwitchedButton = (ImageView) viewfinder.findViewById(R.id.btnDayNightModeSwitched);
        reportButton = (ImageView) viewfinder.findViewById(R.id.btnReport);
        speedSeekBar = (VerticalSeekBar) viewfinder.findViewById(R.id.sk_bar);
        danmuSwitcherButton = (ImageView) viewfinder.findViewById(R.id.btnDanmuSwitcher);
        danmuEditCoverView = (TextView) viewfinder.findViewById(R.id.tv_danmu_edit_cover);
        shareButton = (ImageView) viewfinder.findViewById(R.id.btnShare);
        danmuEditText = (EditText) viewfinder.findViewById(R.id.edtDanmu);
        tipPlayLayout = (RelativeLayout) viewfinder.findViewById(R.id.layout_tip_play);
        canvasList = (MobokRecyclerView) viewfinder.findViewById(R.id.lvCanvas);
        danmuSwitchedButton = (ImageView) viewfinder.findViewById(R.id.btnDanmuSwitched);
        danmuYumImage = (ImageView) viewfinder.findViewById(R.id.imgDanmuYum);
        voteText = (TextView) viewfinder.findViewById(R.id.tv_reader_vote);
        contentFrame = (FrameLayout) viewfinder.findViewById(R.id.contentFrame);
        replayButton = (ImageView) viewfinder.findViewById(R.id.btnReplay);
        rocketImage = (ImageView) viewfinder.findViewById(R.id.imgRocket);
        autoPlayText = (TextView) viewfinder.findViewById(R.id.tv_autoPlay);
        backgroundImage = (ImageView) viewfinder.findViewById(R.id.img_reader_background);
        speedText = (TextView) viewfinder.findViewById(R.id.tv_speed);
        sendDanmuLayout = (RelativeLayout) viewfinder.findViewById(R.id.sendDanmuLayout);
        goBackButton = (ImageView) viewfinder.findViewById(R.id.btnGoBack);
        topBarLayout = viewfinder.findViewById(R.id.topBarLayout);
        dayNightSwitchButton = (ImageView) viewfinder.findViewById(R.id.btnDayNightModeSwitch);
        speedImage = (ImageView) viewfinder.findViewById(R.id.img_speed);
        playProgressBar = (ProgressBar) viewfinder.findViewById(R.id.pbPlayProgress);
        gifBackgroundImage = (ImageView) viewfinder.findViewById(R.id.gif_reader_background);
        speedBarLayout = (RelativeLayout) viewfinder.findViewById(R.id.layout_speed_bar);
        colorBeltLayout = viewfinder.findViewById(R.id.colorBeltLayout);
        // findFragment returns null when no fragment with R.id.fragmentDanmu is attached. Unlike
        // the fields above, this one comes from the fragment manager and not from the view tree.
        danmuFragment = (DanmuFragment) findFragment(R.id.fragmentDanmu);
        if (voteText != null) {
            voteText.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    ReaderActivity_.this.vote();
                }

            }
            );
        }
        if (danmuSwitcherButton != null) {
            danmuSwitcherButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    ReaderActivity_.this.toggleDanmu();
                }
            }
            );
        }
        // Both danmu buttons call toggleDanmu, so tapping either one flips the same state.
        if (danmuSwitchedButton != null) {
            danmuSwitchedButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    ReaderActivity_.this.toggleDanmu();
                }
            }
            );
        }
        if (goBackButton != null) {
            goBackButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    ReaderActivity_.this.goBack();
                }

            }
            );
        }
        if (speedText != null) {
            speedText.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    ReaderActivity_.this.toggleSpeedBar();
                }

            }
            );
        }
        // speedText and speedImage both call toggleSpeedBar, so either one opens or closes the
        // same bar.
        if (speedImage != null) {
            speedImage.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    ReaderActivity_.this.toggleSpeedBar();
                }

            }
            );
        }
        if (reportButton != null) {
            reportButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    ReaderActivity_.this.showReportDialog();
                }

            }
            );
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    ReaderActivity_.this.showShareDialog();
                }

            }
            );
        }
        if (danmuEditText != null) {
            danmuEditText.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    ReaderActivity_.this.onDanmuEditClick();
                }

            }
            );
            // Forwards the view and its new focus state. hasFocus is false when the field loses
            // focus.
            danmuEditText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

                public void onFocusChange(View view, boolean hasFocus) {
                    ReaderActivity_.this.onDanmuFocusChanged(view, hasFocus);
                }

            }
            );
            danmuEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
                    ReaderActivity_.this.onDanmuEditorAction(textview, actionId);
                    // Returning true marks every editor action as handled, whatever
                    // onDanmuEditorAction did with it, so the TextView skips its default action
                    // handling.
                    return true;
                }

            }
            );
        }
        if (dayNightSwitchButton != null) {
            dayNightSwitchButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    ReaderActivity_.this.toggleDayNight();
                }
            }
            );
        }
        // Both day/night buttons call toggleDayNight, so either one switches the same mode.
        if (dayNightSwitchedButton != null) {
            dayNightSwitchedButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    ReaderActivity_.this.toggleDayNight();
                }

            }
            );
        }
        if (replayButton != null) {
            replayButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    ReaderActivity_.this.replay();
                }

            }
            );
        }
        if (canvasList != null) {
            canvasList.setOnTouchListener(new android.view.View.OnTouchListener() {

                public boolean onTouch(View view, MotionEvent motionevent) {
                    // The result of onCanvasTouch decides whether the touch is consumed. With true
                    // the list's own touch handling is skipped, and with false it scrolls as
                    // usual.
                    return ReaderActivity_.this.onCanvasTouch(view, motionevent);
                }

            }
            );
        }
        // Called last, so afterViews can rely on every field and listener set above. Another
        // setContentView call runs it again.
        afterViews();
    }

    @Override
    public void setDanmuVisible(final boolean visibility) {
        mainHandler.post(new Runnable() {

            public void run() {
                ReaderActivity_.super.setDanmuVisible(visibility);
            }
        });
    }

    /**
     * The progress value is passed through as-is, with no clamping here, and applied on the UI
     * thread.
     */
    @Override
    public void setSpeed(final int progress) {
        mainHandler.post(new Runnable() {

            public void run() {
                ReaderActivity_.super.setSpeed(progress);
            }

        });
    }

    /**
     * Tasks with the serial "rateStory" run one at a time. Two ratings made in a row reach the
     * parent in the order they were made.
     */
    @Override
    public void rateStory(final int rate, final ImageView imageView) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "rateStory") {

            public void execute() {
                try {
                    ReaderActivity_.super.rateStory(rate,imageView);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * Shares mainHandler with showParagraphs, so a showParagraphs call followed by appendParagraph
     * calls is applied in that same order.
     */
    @Override
    public void appendParagraph(final VisibleParagraph paragraph) {
        mainHandler.post(new Runnable() {

            public void run() {
                ReaderActivity_.super.appendParagraph(paragraph);
            }

        });
    }

    @Override
    public void showTitle(final String title) {
        mainHandler.post(new Runnable() {

            public void run() {
                ReaderActivity_.super.showTitle(title);
            }

        });
    }

    /**
     * Both values are passed through unchanged. For example, setProgress(3, 10) gives the parent 3
     * and 10 on the UI thread.
     */
    @Override
    public void setProgress(final int progress, final int max) {
        mainHandler.post(new Runnable() {

            public void run() {
                ReaderActivity_.super.setProgress(progress,max);
            }

        });
    }

    /**
     * Unlike the other background tasks here, this one gets the non-empty id
     * "mPlayChapterContentTaskId". BackgroundExecutor.cancelAll can match that id to cancel a
     * pending or running playback task.
     */
    @Override
    public void playChapter(final Paragraph[] paragraphs) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("mPlayChapterContentTaskId", 0, "") {

            public void execute() {
                try {
                    ReaderActivity_.super.playChapter(paragraphs);
                } catch (Throwable throwable) {

                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * Posted to the UI thread, so background tasks can report text through it.
     */
    @Override
    public void showMessage(final String message) {
        mainHandler.post(new Runnable() {

            public void run() {
                ReaderActivity_.super.showMessage(message);
            }

        });
    }

    /**
     * Each load method has its own serial. Repeated calls to one loader queue behind each other,
     * while different loaders may run side by side.
     */
    @Override
    public void loadPageEndInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadPageEndInfo") {

            public void execute() {
                try {
                    ReaderActivity_.super.loadPageEndInfo();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * Serial "loadFollowInfo", so overlapping calls to this loader run one after another.
     */
    @Override
    public void loadFollowInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadFollowInfo") {

            public void execute() {
                try {
                    ReaderActivity_.super.loadFollowInfo();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * Serial "loadStoryInfo", so a second call waits for the first task to finish.
     */
    @Override
    public void loadStoryInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadStoryInfo") {

            public void execute() {
                try {
                    ReaderActivity_.super.loadStoryInfo();
                } catch (Throwable throwable) {

                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * Serial "loadStoryList", with the same queuing as the other loaders.
     */
    @Override
    public void loadStoryList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadStoryList") {

            public void execute() {
                try {
                    ReaderActivity_.super.loadStoryList();
                } catch (Throwable throwable) {

                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    /**
     * Posted to the UI thread, so it may be called from the worker thread that runs playChapter.
     */
    @Override
    public void onPlayEnd() {
        mainHandler.post(new Runnable() {

            public void run() {
                ReaderActivity_.super.onPlayEnd();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. initialize runs before super.onCreate, so the parent's onCreate
        // already sees userManager, the message strings, storyApi and eventApi.
        // setContentView comes last, and its override below calls
        // viewInjector.notifyViewChanged(this) once the layout is set.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        // The replaceNotifier call above made viewInjector current, so the registration inside
        // initialize lands in viewInjector.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the prior notifier keeps later registrations by other objects out of
        // viewInjector.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_reader);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Below SDK 5 the back key is not routed to onBackPressed automatically
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            onBackPressed();
        }
        // super.onKeyDown runs on every SDK version, and its result is what this method returns.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void refreshLayout() {
        // Posted so a worker thread can request a layout refresh. The parent body runs on the UI
        // thread.
        mainHandler.post(new Runnable() {

            public void run() {

                ReaderActivity_.super.refreshLayout();
            }

        });
    }

    /**
     * Depends on the notifier that onCreate sets. Called any other way, the registration would go
     * to whatever notifier is current at that moment. userManager, storyApi and eventApi all take
     * this activity as their Context.
     */
    private void initialize(Bundle bundle) {
        userManager = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        Resources resources = getResources();
        loadingMessage = resources.getString(R.string.info_loading_please_wait);
        createDirErrorMessage = resources.getString(R.string.err_cannot_create_dir);
        loadDataErrorMessage = resources.getString(R.string.err_cannot_load_data);
        chapterOutOfRangeMessage = resources.getString(R.string.err_chapter_index_out_of_range);
        toBeContinuedMessage = resources.getString(R.string.info_to_be_continue);
        storyApi = new StoryServiceImpl(this);
        eventApi = new HttpEventApi(this);
    }

    /**
     * Fulfils HasViews by delegating to the activity's own lookup. The viewfinder calls in
     * onViewChanged resolve here.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Uses the platform FragmentManager, so only android.app.Fragment instances are found. The
     * result is null when no fragment has that id.
     */
    private Fragment findFragment(int id) {
        return getFragmentManager().findFragmentById(id);
    }

    /**
     * Builds an intent aimed at ReaderActivity_. startForResult decides which object launches it.
     */
    public static class ReaderIntentBuilder extends ActivityIntentBuilder<ReaderIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ReaderIntentBuilder(Context context) {
            super(context, ReaderActivity_.class);
        }

        /**
         * The launcher is chosen in this order: supportFragment, then fragment, then the context
         * through super. The result is delivered to whichever fragment made the call.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

    /**
     * A second call with another layout reruns onViewChanged, which rebinds every field, attaches
     * fresh listeners and calls afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        // The layout is set before notifying, so the lookups in onViewChanged run against the new
        // view.
        super.setContentView(view);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same order as the other overloads: set the content, then notify.
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((HasViews) this);
    }
}
