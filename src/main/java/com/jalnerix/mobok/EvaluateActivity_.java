package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryV3;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of EvaluateActivity that assigns its dependencies and views, wires click listeners, and
 * routes selected superclass calls either to the main thread or through BackgroundExecutor. It is
 * final, so further subclassing has to target EvaluateActivity.
 */
public final class EvaluateActivity_
    extends EvaluateActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread, whichever
     * thread posted it. Runnables posted to one handler run in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static EvaluateActivity_.IntentBuilder builder(Context context) {
        return new EvaluateActivity_.IntentBuilder(context);
    }

    /**
     * Called from onCreate before super.onCreate, so the fields set here are already in place when
     * the superclass onCreate runs.
     */
    private void initialize(Bundle savedInstanceState) {
        userSession = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The message is read from resources once here, so it is ready before super.onCreate and
        // before any view binding.
        loadErrorMessage = getResources().getString(R.string.err_cannot_load_data);
        apiService = new StoryServiceImpl(this);
        // requestWindowFeature has to be called before any content is set. onCreate calls
        // setContentView only after initialize has run, which keeps that order.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
    }

    /**
     * A forwarding method to call its super class, so that its async version is called.
     */
    @Override
    public void submitRating(final int type, final View button) {
        // The superclass submitRating is not run directly in this method. It runs only inside the
        // execute() callback of the task handed to BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    EvaluateActivity_.super.submitRating(type, button);
                } catch (Throwable e) {
                    // A Throwable from the superclass call does not propagate out of execute(). It is
                    // handed, with the current thread, to the default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showResult(final View layoutResult, final View layoutEmpty, final List<View> views, final View vImage, final int sid) {
        // Posted, not run inline. The superclass showResult runs on the main thread on a later
        // loop pass, so the caller returns before the views change, even when it is already on the
        // main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                EvaluateActivity_.super.showResult(layoutResult, layoutEmpty, views, vImage, sid);
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showStory(final TextView vStoryTitle, final StoryV3 story) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EvaluateActivity_.super.showStory(vStoryTitle, story);
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showMessage(final String message) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EvaluateActivity_.super.showMessage(message);
            }
        }
        );
    }

    /**
     * Binds each view field through finder. A field stays null when the current layout has no view
     * with that id, which is why every listener below is guarded by a null check.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        authorAvatarView = ((ImageView) finder.findViewById(R.id.img_evaluate_author_avatar));
        realTimeView = ((TextView) finder.findViewById(R.id.tv_evaluate_real_time));
        viewItemLayout = ((RelativeLayout) finder.findViewById(R.id.layout_view_item));
        rightLayout = ((RelativeLayout) finder.findViewById(R.id.evaluateLayout_right));
        homeButton = ((ImageView) finder.findViewById(R.id.img_evaluate_home));
        storyTitleView = ((TextView) finder.findViewById(R.id.tv_evaluate_story_title));
        goodButton = ((TextView) finder.findViewById(R.id.tv_evaluate_good));
        shareButton = ((ImageView) finder.findViewById(R.id.img_evaluate_share));
        askText = ((TextView) finder.findViewById(R.id.ask_text));
        authorNameView = ((TextView) finder.findViewById(R.id.tv_evaluate_author_name));
        resultLayout = ((RelativeLayout) finder.findViewById(R.id.evaluateLayout_result));
        badButton = ((TextView) finder.findViewById(R.id.tv_evaluate_bad));
        storyLayout = ((RelativeLayout) finder.findViewById(R.id.layout_story_content));
        tagLayout = ((LinearLayout) finder.findViewById(R.id.layout_evaluate_tag));
        resultImage = ((ImageView) finder.findViewById(R.id.img_evaluate_result));
        bottomAvatarView = ((ImageView) finder.findViewById(R.id.img_evaluate_bottom_author_avatar));
        backButton = ((ImageView) finder.findViewById(R.id.btnGoBack));
        viewIcon = ((ImageView) finder.findViewById(R.id.img_view));
        viewCountText = ((TextView) finder.findViewById(R.id.tv_view_num));
        sameFeelResultText = ((TextView) finder.findViewById(R.id.tv_the_same_feel_result));
        storyImage = ((ImageView) finder.findViewById(R.id.img_evaluate_story));
        normalButton = ((TextView) finder.findViewById(R.id.tv_evaluate_normal));
        storySummaryText = ((TextView) finder.findViewById(R.id.tv_evaluate_story_summry));
        resultBigImage = ((ImageView) finder.findViewById(R.id.img_evaluate_result_big));
        {
            // A listener is attached only to a view that was found. A missing view is skipped
            // silently and gets no click handler.
            if (bottomAvatarView!= null) {
                bottomAvatarView.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openAuthorPage();
                    }
                }
                );
            }
        }
        {
            if (badButton!= null) {
                badButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        rateBad();
                    }
                }
                );
            }
        }
        {
            if (backButton!= null) {
                backButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                }
                );
            }
        }
        {
            if (goodButton!= null) {
                goodButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        rateGood();
                    }
                }
                );
            }
        }
        {
            if (normalButton!= null) {
                normalButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        rateNormal();
                    }
                }
                );
            }
        }
        {
            if (authorAvatarView!= null) {
                authorAvatarView.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openAuthorPage();
                    }
                }
                );
            }
        }
        {
            if (shareButton!= null) {
                shareButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        share();
                    }
                }
                );
            }
        }
        {
            if (homeButton!= null) {
                homeButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goHome();
                    }
                }
                );
            }
        }
        // Runs last, after every view field is bound and every listener is attached.
        setupViews();
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showLoading(final int msgId) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EvaluateActivity_.super.showLoading(msgId);
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void hideLoading() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EvaluateActivity_.super.hideLoading();
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its async version is called.
     */
    @Override
    public void loadStoryInfo(final int storyIndex) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    EvaluateActivity_.super.loadStoryInfo(storyIndex);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showToast(final int msgId) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EvaluateActivity_.super.showToast(msgId);
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showStatus(final int msgId) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EvaluateActivity_.super.showStatus(msgId);
            }
        }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super.onActivityResult always runs first. Only request code 5668 gets extra handling;
        // every other code passes through with no further action.
        switch (requestCode) {
            case 5668:
                handleSsoResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back to the same static call once super.onCreate
        // returns, so the swap covers only initialize and super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Runs after that value is passed back. The overridden setContentView then hands this to
        // viewHelper.
        setContentView(R.layout.activity_evaluate);
    }

    @Override
    public void setContentView(int layoutResID) {
        // super comes first because the new content must exist before viewHelper.notifyViewChanged(this);
        // otherwise lookups through this would not find the new views. All three overloads keep
        // this order.
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, EvaluateActivity_.class);
        }

        /**
         * The start target is chosen in this order: support fragment, then platform fragment, then
         * the base builder. When a fragment starts the activity, the result returns to that
         * fragment's onActivityResult rather than the activity's.
         */
        @Override
        public void startForResult(int requestCode) {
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

}
