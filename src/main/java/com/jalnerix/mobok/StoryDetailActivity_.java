/*
 * Wires BaseDetailActivity to the story detail layout and routes its work to threads. onCreate
 * builds preferences and the story service and asks for a window without a title. It then calls
 * setContentView, which fires onViewChanged to bind the detail views, attach click listeners and
 * call initViews. Loading, downloading, status and comment operations run on BackgroundExecutor,
 * while UI follow-ups such as showMessage and hideLoading are posted to a main-looper Handler.
 * onActivityResult forwards one request code to handleSsoResult after the superclass has handled
 * the result.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.CommentAgreeBinder;
import com.jalnerix.widget.MobokScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoryDetailActivity_
  extends BaseDetailActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Per-activity notifier that carries this activity's view-binding listener; only the
   * setContentView overloads fire it.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  /**
   * Posts UI work to the main looper so the background methods below can trigger screen updates
   * safely from any thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  
  /**
   * Returns a StoryDetailIntentBuilder bound to the given context for starting the detail screen.
   */
  public static StoryDetailIntentBuilder newBuilder(Context context)
  {
    return new StoryDetailIntentBuilder(context);
  }
  
  /**
   * requestWindowFeature must be called before any setContentView. initialize runs at the start of
   * onCreate, ahead of the setContentView there, which keeps that order.
   */
  private void initialize(Bundle savedInstanceState)
  {
    this.accountManager = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.storyApi = new StoryServiceImpl(this);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }
  
  @Override
  public void updateStatus(final int storyIndex)
  {
    // storyIndex is captured at call time; the inherited updateStatus then runs on an executor
    // thread, and the caller returns immediately.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
          try {
              StoryDetailActivity_.super.updateStatus(storyIndex);
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void commentOperate(final CommentAgreeBinder commentAgreeBinder)
  {
    // The serial name commentOperate queues agree operations one at a time in request order, so
    // repeated taps on one comment are applied in sequence.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "commentOperate")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryDetailActivity_.super.commentOperate(commentAgreeBinder);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void updateCommentAgree(final CommentAgreeBinder commentAgreeBinder, final boolean changed)
  {
    // The binder and the changed flag are captured together, so the main-thread update sees the
    // pair passed in this call.
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryDetailActivity_.super.updateCommentAgree(commentAgreeBinder, changed);
      }
    });
  }
  
  @Override
  public void showMessage(final String message)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryDetailActivity_.super.showMessage(message);
      }
    });
  }
  
  @Override
  public void onViewChanged(HasViews finder)
  {
    // Fields are null when the layout lacks an id; the listener code below checks each one before
    // use.
    this.authorLayout = ((RelativeLayout)finder.findViewById(R.id.layout_story_detail_author));
    this.goodRateIcon = ((ImageView)finder.findViewById(R.id.img_good_rate));
    this.scrollView = ((MobokScrollView)finder.findViewById(R.id.story_detail_scrollview));
    this.barrageIcon = ((ImageView)finder.findViewById(R.id.img_barrage_num));
    this.authorAvatar = ((ImageView)finder.findViewById(R.id.img_story_detail_author_avatar));
    this.authorName = ((TextView)finder.findViewById(R.id.tv_author_name));
    this.viewNumText = ((TextView)finder.findViewById(R.id.tv_view_num));
    this.viewNumIcon = ((ImageView)finder.findViewById(R.id.img_view_num));
    this.tagLayout = ((LinearLayout)finder.findViewById(R.id.layout_story_detail_tag));
    this.actionbarSeparator = ((LinearLayout)finder.findViewById(R.id.layout_story_detail_actionbar_separator));
    this.titleView = ((TextView)finder.findViewById(R.id.tv_story_title));
    this.sizeText = ((TextView)finder.findViewById(R.id.tv_story_size));
    this.commentLayout = ((RelativeLayout)finder.findViewById(R.id.layout_story_detail_comment));
    this.goodRateText = ((TextView)finder.findViewById(R.id.tv_good_rate));
    this.actionbarLayout = ((RelativeLayout)finder.findViewById(R.id.layout_story_detail_actionbar));
    this.tagAndTimeText = ((TextView)finder.findViewById(R.id.tv_story_tag_and_time));
    this.barrageText = ((TextView)finder.findViewById(R.id.tv_barrage_num));
    this.backgroundView = ((ImageView)finder.findViewById(R.id.story_detail_background));
    this.summaryText = ((TextView)finder.findViewById(R.id.tv_story_summary));
    this.placeholderLayout = ((FrameLayout)finder.findViewById(R.id.layout_story_detail_placeholder));
    this.containerLayout = ((RelativeLayout)finder.findViewById(R.id.layout_story_detail_container));
    this.noCommentsLayout = ((RelativeLayout)finder.findViewById(R.id.layout_no_comments));
    this.writeCommentLayout = ((RelativeLayout)finder.findViewById(R.id.layout_story_detail_write_comment));
    this.actionTitle = ((TextView)finder.findViewById(R.id.tv_action_title));
    this.downloadIcon = ((ImageView)finder.findViewById(R.id.img_download));
    if (this.authorAvatar != null) {
      this.authorAvatar.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryDetailActivity_.this.openAuthorProfile();
        }
      });
    }
    // Download, read, back and share views are looked up only to attach listeners and are not
    // stored in fields.
    View downloadView = finder.findViewById(R.id.layout_download);
    if (downloadView != null) {
      downloadView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryDetailActivity_.this.startDownload();
        }
      });
    }
    View readStoryView = finder.findViewById(R.id.tv_read_story);
    if (readStoryView != null) {
      readStoryView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryDetailActivity_.this.startReading();
        }
      });
    }
    // writeCommentLayout is both kept as a field and given a click listener that opens the comment
    // writer.
    if (this.writeCommentLayout != null) {
      this.writeCommentLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryDetailActivity_.this.openCommentWriter();
        }
      });
    }
    View backButton = finder.findViewById(R.id.btn_Go_back);
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryDetailActivity_.this.goBack();
        }
      });
    }
    View shareButton = finder.findViewById(R.id.img_share);
    if (shareButton != null) {
      shareButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryDetailActivity_.this.share();
        }
      });
    }
    // initViews runs after all fields and listeners are in place, and again whenever a
    // setContentView overload fires the notifier.
    initViews();
  }
  
  @Override
  public void storyDetailGetComment()
  {
    // Each loader uses its own serial name, so calls to one method queue behind each other, while
    // different methods, such as loadStoryInfo and storyDetailDownload, can run in parallel.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "storyDetailGetComment") {
      @Override
      public void execute() {
          try {
              StoryDetailActivity_.super.storyDetailGetComment();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void hideLoading()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryDetailActivity_.super.hideLoading();
      }
    });
  }
  
  @Override
  public void onStoryLoaded()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryDetailActivity_.super.onStoryLoaded();
      }
    });
  }
  
  @Override
  public void onStoryError()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryDetailActivity_.super.onStoryError();
      }
    });
  }
  
  @Override
  public void loadStoryInfo()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadStoryInfo") {
      @Override
      public void execute() {
          try {
              StoryDetailActivity_.super.loadStoryInfo();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void storyDetailDownload()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "storyDetailDownload") {
      @Override
      public void execute() {
          try {
              StoryDetailActivity_.super.storyDetailDownload();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The superclass sees every result first. Only requestCode 5668 is also passed to
    // handleSsoResult; any other code stops after the superclass call.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    case 5668: 
      handleSsoResult(resultCode, data);
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Listeners registered during init go to this activity's notifier; the previous one is restored afterwards.
    OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
    // initialize has to precede super.onCreate so the listener registers on viewInjector and the
    // window feature is requested early enough.
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousInjector);
    // Loading the layout here fires onViewChanged once the notifier has been restored and the
    // fields from initialize exist.
    setContentView(R.layout.activity_story_detail);
  }
  
  @Override
  public void loadChapterAndStartRead()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadChapterAndStartRead") {
      @Override
      public void execute() {
          try {
              StoryDetailActivity_.super.loadChapterAndStartRead();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    // Notifying after each overload rebinds every view field and listener whenever the content
    // view is replaced.
    super.setContentView(layoutResID);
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
}
