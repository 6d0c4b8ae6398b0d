/*
 * Wires the story detail screen onto its base class through view lookup, click handlers, thread
 * hand-offs and an intent builder. onCreate makes this activity's own view notifier current,
 * builds the preferences and story service objects, and restores the previous notifier before
 * setting the layout. Setting any content view notifies that notifier, which calls onViewChanged
 * to fill the view fields, attach listeners and run initView. List, header, action bar and message
 * methods are reposted to the main looper. Download, paging, chapter loading, ticket, like and a
 * few status methods run on BackgroundExecutor. Each wrapped method calls its superclass version
 * with the same arguments.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentAgreeBinder;
import com.jalnerix.entity.CommentItem;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoryDetailListActivity_
  extends StoryDetailListActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Collects the listener registered in initialize and, after each setContentView, calls its
   * onViewChanged; it is a per-instance field, so each activity has its own.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
   * them, and a post made from the UI thread still waits until the current message finishes.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * Launch entry point; the builder targets the generated subclass, so launching through it is
   * what brings in the wiring below.
   */
  public static StoryDetailListIntentBuilder intentBuilder(Context context)
  {
    return new StoryDetailListIntentBuilder(context);
  }

  /**
   * Support fragment variant: the fragment's activity becomes the context and the fragment is
   * kept, so startForResult launches through the fragment and the result is delivered to that
   * fragment's onActivityResult.
   */
  public static StoryDetailListIntentBuilder intentBuilder(Fragment fragment)
  {
    return new StoryDetailListIntentBuilder(fragment);
  }

  /**
   * Called while this.viewInjector is the current notifier, so the registration lands on this
   * instance's notifier; both service objects are assigned before super.onCreate, so the base
   * class already sees them when its onCreate runs.
   */
  private void initialize(Bundle bundle)
  {
    this.accountManager = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.storyApi = new StoryServiceImpl(this);
    // It must be requested before any content view is set, which is why it runs ahead of
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  @Override
  public void appendComments(final List<Comment> comments)
  {
    // The list reference is captured as passed, so the superclass receives the same list object
    // when the post runs, including any changes the caller made in between.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.appendComments(comments);
      }
    });
  }

  @Override
  public void bindStoryInfo()
  {
    // Deferred to the main thread, so a caller on a worker thread returns before the story info is
    // bound.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.bindStoryInfo();
      }
    });
  }

  // Binds the views and click listeners once the content view is set
  @Override
  public void onViewChanged(HasViews viewFinder)
  {
    // Each lookup yields null when the layout lacks that id; the field is assigned anyway, and the
    // listeners below are attached only to views that were found.
    this.commentList = ((ListView) viewFinder.findViewById(R.id.lvComment));
    this.metaContainer = ((LinearLayout) viewFinder.findViewById(R.id.layout_story_detail_tag));
    this.barrageCountText = ((TextView) viewFinder.findViewById(R.id.tv_barrage_num));
    this.toolbarLayout = ((RelativeLayout) viewFinder.findViewById(R.id.layout_story_detail_actionbar));
    this.bottomBar = ((RelativeLayout) viewFinder.findViewById(R.id.layout_story_detail_write_comment_container));
    this.titleContainer = ((LinearLayout) viewFinder.findViewById(R.id.layout_story_detail_actionbar_separator));
    this.barrageIcon = ((ImageView) viewFinder.findViewById(R.id.img_barrage_num));
    this.coverImage = ((ImageView) viewFinder.findViewById(R.id.story_detail_background));
    this.viewCountText = ((TextView) viewFinder.findViewById(R.id.tv_view_num));
    this.likeIcon = ((ImageView) viewFinder.findViewById(R.id.img_good_rate));
    this.likeCountText = ((TextView) viewFinder.findViewById(R.id.tv_good_rate));
    this.headerLayout = ((RelativeLayout) viewFinder.findViewById(R.id.layout_story_detail_list_container));
    this.toolbarTitle = ((TextView) viewFinder.findViewById(R.id.tv_action_title));
    this.viewCountIcon = ((ImageView) viewFinder.findViewById(R.id.img_view_num));
    this.metaText = ((TextView) viewFinder.findViewById(R.id.tv_story_tag_and_time));
    if (this.bottomBar != null)
      this.bottomBar.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          StoryDetailListActivity_.this.openWriteComment();
        }
      });
    // The edit field is not stored in a field; it gets the same handler as the bottom bar, so
    // tapping either one calls openWriteComment.
    View writeCommentEdit = viewFinder.findViewById(R.id.edt_write_comment);
    if (writeCommentEdit != null)
      writeCommentEdit.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          StoryDetailListActivity_.this.openWriteComment();
        }
      });
    View goBackButton = viewFinder.findViewById(R.id.btn_Go_back);
    if (goBackButton != null)
      goBackButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          StoryDetailListActivity_.this.closeActivity();
        }
      });
    if (this.commentList != null)
      this.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          // position indexes the adapter directly, so every adapter item must be a CommentItem or
          // the cast throws ClassCastException on click.
          StoryDetailListActivity_.this.onCommentClicked((CommentItem) parent.getAdapter().getItem(position));
        }
      });
    // Runs after every field above is assigned and the listeners are attached; a later
    // setContentView call notifies again and so runs initView again.
    initView();
  }

  @Override
  public void clearList()
  {
    // Like the other posted methods, the clear happens later on the main thread, so code right
    // after this call still sees the old list contents.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.clearList();
      }
    });
  }

  @Override
  public void downloadStory()
  {
    // Tasks that share a serial name run one after another in submission order, so two download
    // requests never overlap; a delay of 0 queues the task at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "storyDetailDownload")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryDetailListActivity_.super.downloadStory();
        }
        catch (Throwable e)
        {
          // The Throwable is caught and handed to the default uncaught exception handler, with the
          // executor thread as the thread argument.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void hideActionBar()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.hideActionBar();
      }
    });
  }

  @Override
  public void hideLoading()
  {
    // Unlike setLoading, which posts to the main thread, this runs the superclass hideLoading on
    // an executor thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryDetailListActivity_.super.hideLoading();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // super runs first, then the request code is matched; any code other than the two below falls
    // to default and is ignored here.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    case WRITE_COMMENT_REQUEST_CODE:
      onWriteCommentResult(resultCode, data);
      break;
    // The literal 5668 is routed to handleShareResult; WRITE_COMMENT_REQUEST_CODE must be a
    // constant different from it, since a case label must be a compile-time constant and duplicate
    // labels do not compile.
    case 5668:
      handleShareResult(resultCode, data);
      break;
    default:
      break;
    }
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    // Register this activity with its own notifier while initializing, then restore the previous one
    OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
    initialize(bundle);
    // The notifier is still current here, so any listener registered during super.onCreate also
    // lands on this activity's notifier.
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousInjector);
    // Set after the previous notifier is restored; this call triggers onViewChanged, so views are
    // bound only once onCreate reaches this line.
    setContentView(R.layout.activity_story_detail_list);
  }

  @Override
  public void loadMoreCommentsInBackground()
  {
    // Paging runs on an executor thread; a throw inside the superclass method goes to the default
    // uncaught exception handler like the other background tasks.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryDetailListActivity_.super.loadMoreCommentsInBackground();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void loadChaptersAndRead()
  {
    // Its serial name differs from the download's, so a chapter load can run at the same time as a
    // download.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadChapterAndStartRead")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryDetailListActivity_.super.loadChaptersAndRead();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void refreshCommentAdapter()
  {
    // Posted rather than run directly, so the adapter refresh waits behind any list changes posted
    // earlier.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.refreshCommentAdapter();
      }
    });
  }

  @Override
  public void refreshList()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.refreshList();
      }
    });
  }

  @Override
  public void initEmptyAdapter()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.initEmptyAdapter();
      }
    });
  }

  @Override
  public void scrollToTop()
  {
    // Handler posts run in order, so this scroll applies to the list as left by any clear, show or
    // append posted before it.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.scrollToTop();
      }
    });
  }

  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Notification follows super.setContentView so the views exist when onViewChanged looks them
    // up; the other two overloads do the same.
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setLoading(final boolean show)
  {
    // show is captured as passed; several posted calls apply in posting order, so the last one
    // decides the final state.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.setLoading(show);
      }
    });
  }

  @Override
  public void showToast(final String text)
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.showToast(text);
      }
    });
  }

  @Override
  public void showActionBar()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.showActionBar();
      }
    });
  }

  @Override
  public void showComments(final List<Comment> comments)
  {
    // Same hand-off as appendComments: the list object is passed on unchanged when the post runs.
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.showComments(comments);
      }
    });
  }

  @Override
  public void showEmptyView()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.showEmptyView();
      }
    });
  }

  @Override
  public void showError()
  {
    // Runs the superclass showError on an executor thread rather than posting it to the main
    // looper.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryDetailListActivity_.super.showError();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showRetryView()
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        StoryDetailListActivity_.super.showRetryView();
      }
    });
  }

  @Override
  public void takeTicket(final int storyIndex)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          // storyIndex is captured when takeTicket is called, not when the task runs.
          StoryDetailListActivity_.super.takeTicket(storyIndex);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void toggleLike(final CommentAgreeBinder holder)
  {
    // The holder is used on the executor thread, and the serial name queues each toggleLike behind
    // any earlier one still running.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "commentOperate")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryDetailListActivity_.super.toggleLike(holder);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Builder for launching this screen; startForResult tries the support fragment first, then the
   * native fragment, and otherwise uses the builder's own context.
   */
  public static class StoryDetailListIntentBuilder extends ActivityIntentBuilder<StoryDetailListIntentBuilder>
  {
    private android.app.Fragment nativeFragment;
    private Fragment supportFragment;

    public StoryDetailListIntentBuilder(Context context)
    {
      super(context, StoryDetailListActivity_.class);
    }

    public StoryDetailListIntentBuilder(Fragment fragment)
    {
      super(fragment.getActivity(), StoryDetailListActivity_.class);
      this.supportFragment = fragment;
    }

    @Override
    public void startForResult(int requestCode)
    {
      // Launching through a fragment sends the result to that fragment; with neither fragment set,
      // the superclass starts from the context.
      if (this.supportFragment != null)
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      else if (this.nativeFragment != null)
        this.nativeFragment.startActivityForResult(this.intent, requestCode);
      else
        super.startForResult(requestCode);
    }
  }
}
