/*
 * Wraps PublishStoryActivity, the screen where a story's name, description, banners and type tags
 * are edited and the story is published. onCreate creates the preference, story and package
 * helpers before super.onCreate and then sets the layout. The view notifier then fires
 * onViewChanged, which binds fourteen views, attaches handlers for share, banner picking, back,
 * save, retry and tag selection, and calls initViews. Loading and publishing run on
 * BackgroundExecutor, and their outcomes come back through methods that post to the main thread.
 * onActivityResult sends banner pick, banner crop and one further request code to their handlers.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.PackageApiImpl;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.entity.StoryV3;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PublishStoryActivity_ extends PublishStoryActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * initHelpers registers this activity with it, and each setContentView overload fires it so
     * the views are rebound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so onStoryLoaded, onTagsLoaded, onPublishResult and showMessage
     * are safe to call from the background bodies.
     */
    private Handler mainHandler = new Handler(Looper
                                              .getMainLooper());

    public static PublishStoryActivity_ .PublishStoryIntentBuilder intent(Context context) {
        return new PublishStoryActivity_ .PublishStoryIntentBuilder(context);
    }

    /**
     * Runs before super.onCreate, so userManager, storyApi and packageApi are all set before the
     * superclass onCreate uses them.
     */
    private void initHelpers(Bundle savedInstance) {
        userManager = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        storyApi = new StoryServiceImpl(this);
        packageApi = new PackageApiImpl(this);
    }

    /**
     * HasViews wants a plain View findViewById; since API 26 the Activity one is generic, so it
     * is restated here.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // Views missing from the layout leave their fields null. Only the click wiring below
        // checks for null; initViews receives the fields as they are.
        saveButton = (TextView) provider.findViewById(R.id.tv_save_story);
        nameEdit = (EditText) provider.findViewById(R.id.edt_story_name);
        loadingText = (TextView) provider.findViewById(R.id.tv_loading);
        titleView = (TextView) provider.findViewById(R.id.tvTitle);
        publishingLayout = (RelativeLayout) provider.findViewById(R.id.layout_publishing);
        horizontalBanner = (ImageView) provider.findViewById(R.id.img_banner_Horizontal);
        publishSuccessLayout = (RelativeLayout) provider.findViewById(R.id.layout_publish_success);
        verticalBanner = (ImageView) provider.findViewById(R.id.img_banner_Vertical);
        descriptionEdit = (EditText) provider.findViewById(R.id.edt_story_description);
        updateSuccessText = (TextView) provider.findViewById(R.id.tv_update_success);
        contentScroll = (ScrollView) provider.findViewById(R.id.scroll_story_content);
        updateSuccessLayout = (RelativeLayout) provider.findViewById(R.id.layout_update_success);
        publishFailedLayout = (RelativeLayout) provider.findViewById(R.id.layout_publish_failed);
        tagGrid = (GridView) provider.findViewById(R.id.grid_story_tags);
        {
            View view = provider.findViewById(R.id.tv_share_story);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PublishStoryActivity_.this.shareStory();
                    }

                }

                );
            }
        }
        // The banner image views serve as their own click targets. Vertical and horizontal banners
        // go to separate pickers, and each is wired only if present.
        if (verticalBanner!= null) {
            verticalBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PublishStoryActivity_.this.pickVerticalBanner();
                }

            }

            );
        }
        if (horizontalBanner!= null) {
            horizontalBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PublishStoryActivity_.this.pickHorizontalBanner();
                }

            }

            );
        }
        {
            View view = provider.findViewById(R.id.img_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PublishStoryActivity_.this.goBack();
                    }

                }

                );
            }
        }
        {
            // Retry and the save button both call saveStory, so a failed publish is retried along
            // the same path as the first save.
            View view = provider.findViewById(R.id.tv_publish_retry);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PublishStoryActivity_.this.saveStory();
                    }

                }

                );
            }
        }
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PublishStoryActivity_.this.saveStory();
                }

            }

            );
        }
        if (tagGrid!= null) {
            tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem(position) is cast directly, so the grid's adapter must hold
                    // StoryTypeTag items; any other item type throws ClassCastException on click.
                    PublishStoryActivity_.this.selectTag(((StoryTypeTag)(parent.getAdapter().getItem(position))));
                }

            }

            );
        }
        initViews();
    }

    @Override
    public void onStoryLoaded(final StoryV3 story) {
        // The story is captured as final and handed over unchanged, so the superclass sees the
        // exact instance the loader passed.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                PublishStoryActivity_.super.onStoryLoaded(story);
            }

        }
        );
    }

    @Override
    public void onPublishResult(final PublishStoryActivity.PublishResult result) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                PublishStoryActivity_.super.onPublishResult(result);
            }

        }
        );
    }

    @Override
    public void loadStoryTypeTags(final boolean showMessage) {
        // Tasks that share the serial "loadStoryTypeTag" run one at a time. Two quick calls, for
        // example a first load and a retry with showMessage true, therefore never load tags
        // concurrently.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadStoryTypeTag") {

            @Override
            public void execute() {
                try {
                    PublishStoryActivity_.super.loadStoryTypeTags(showMessage);
                } catch (Throwable e) {
                    // Any throwable goes to the process-wide default handler instead of being lost
                    // in the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onTagsLoaded(final List<StoryTypeTag> tagList) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                PublishStoryActivity_.super.onTagsLoaded(tagList);
            }

        }
        );
    }

    @Override
    public void showMessage(final String msg) {
        // Posting lets the background loading bodies report a message without touching views off
        // the UI thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                PublishStoryActivity_.super.showMessage(msg);
            }

        }
        );
    }

    @Override
    public void loadInitialData() {
        // Initial loading runs off the UI thread; its results have to come back through the
        // posting callbacks such as onStoryLoaded and onTagsLoaded.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PublishStoryActivity_.super.loadInitialData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void publishStory() {
        // The id "PublishStoryTaskId" lets BackgroundExecutor.cancelAll with that id cancel a
        // publish that has not yet started.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("PublishStoryTaskId", 0, "") {

            @Override
            public void execute() {
                try {
                    // The publish outcome should be reported through onPublishResult, which posts
                    // it back to the UI thread.
                    PublishStoryActivity_.super.publishStory();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first, then the request code chooses a handler. Codes
        // 3 and 4 pass the result code, with code 3 also passing the intent data. Unknown codes
        // are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
            case 3:
                onBannerPicked(resultCode, data);
                break;
            case 4:
                onBannerCropped(resultCode);
                break;
            // This code goes to handleSsoResult with both the result code and the returned intent.
            case 5668:
                handleSsoResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initHelpers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged and initViews run after super.onCreate has
        // finished.
        setContentView(R.layout.activity_publish_story);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below Eclair onBackPressed is not dispatched, so the first
        // press calls it here before the event continues to super.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The listeners are notified only after the platform has attached the content, so every
        // lookup in onViewChanged sees the new views.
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

    public static class PublishStoryIntentBuilder extends ActivityIntentBuilder<PublishStoryActivity_ .PublishStoryIntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public PublishStoryIntentBuilder(Context context) {
            super(context, PublishStoryActivity_ .class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment wins over a platform fragment, so the result returns to that
            // fragment's onActivityResult rather than to an activity. With neither set, the base
            // builder starts the activity from its context.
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
