/*
 * Wires StoryCommentActivity to its layout and routes its work to the right thread. onCreate sets
 * up preferences and the story service, then calls setContentView, which fires onViewChanged. That
 * method binds the layout's views to inherited fields, attaches click, item and text listeners,
 * and finally calls initViews. Each overridden worker method hands the inherited body to
 * BackgroundExecutor, and each UI method posts it to a main-looper Handler, so callers on any
 * thread return at once and the real work happens later. IntentBuilder starts this activity,
 * optionally through a fragment when a result is wanted.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoryCommentActivity_
  extends StoryCommentActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * One notifier per activity instance; it holds the listener registered in initialize and is
   * fired by every setContentView overload, which is the only path shown that reaches
   * onViewChanged.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so every Runnable posted here runs on the UI thread. It runs after
   * the current main-thread message finishes, even when the caller is already on that thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  
  /**
   * Static entry point for starting this screen; the builder targets StoryCommentActivity_ itself,
   * so the wiring in this class applies to the started activity.
   */
  public static StoryCommentActivity_.IntentBuilder createBuilder(Context context)
  {
    return new StoryCommentActivity_.IntentBuilder(context);
  }
  
  /**
   * Runs before super.onCreate, so accountManager and storyApi are already assigned by the time
   * the parent's onCreate and the later view binding run.
   */
  private void initialize(Bundle savedInstanceState)
  {
    this.accountManager = new AppPreferences(this);
    // This reaches viewInjector only because onCreate made it the current notifier just before
    // calling initialize.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.storyApi = new StoryServiceImpl(this);
  }
  
  @Override
  public void reloadComments()
  {
    // Runs the inherited reload off the main thread. Tasks sharing the serial name
    // reloadCommentData run one at a time in submission order, so two quick reloads do not
    // overlap.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "reloadCommentData") {
      @Override
      public void execute() {
          try {
              StoryCommentActivity_.super.reloadComments();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void showKeyboard()
  {
    // Posting instead of calling directly lets code on background threads ask for keyboard
    // changes; the change happens only once the main thread reaches this message.
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.showKeyboard();
      }
    });
  }
  
  @Override
  public void refreshAdapter()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.refreshAdapter();
      }
    });
  }
  
  @Override
  public void focusInput()
  {
    // The second argument delays the inherited focusInput by 1000 ms, and the body runs on an
    // executor thread, not on the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {
      @Override
      public void execute() {
          try {
              StoryCommentActivity_.super.focusInput();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void sendComment(final String content)
  {
    // content is captured as a final parameter, so the task sends the value passed at call time;
    // the caller returns before the send finishes.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
          try {
              StoryCommentActivity_.super.sendComment(content);
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void sendReply(final String parentId, final String targetId, final String content)
  {
    // All three ids and the text are captured together, so one reply task always sees a consistent
    // set of arguments.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
          try {
              StoryCommentActivity_.super.sendReply(parentId, targetId, content);
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void showComments(final List<Comment> comments)
  {
    // The list reference is passed as is to the main thread, so changing it from the calling
    // thread after this call can race with the inherited showComments.
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.showComments(comments);
      }
    });
  }
  
  @Override
  public void bindComments(final List<Comment> hotComments, final List<Comment> comments)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.bindComments(hotComments, comments);
      }
    });
  }
  
  @Override
  public void onViewChanged(HasViews finder)
  {
    // Each lookup yields null when the layout lacks that id, which is why every listener below is
    // attached only after a null check.
    this.titleView = ((TextView)finder.findViewById(R.id.tvTitle));
    this.inputPanel = ((RelativeLayout)finder.findViewById(R.id.layout_send_comment));
    this.backButton = ((ImageView)finder.findViewById(R.id.btn_Go_back));
    this.refreshLayout = ((SwipeRefreshLayout)finder.findViewById(R.id.refreshLayout));
    this.sendButton = ((TextView)finder.findViewById(R.id.tv_send_comment));
    this.inputEdit = ((EditText)finder.findViewById(R.id.edt_comment_content));
    this.headerLayout = ((RelativeLayout)finder.findViewById(R.id.layout_story_comment_container));
    this.focusHolder = ((LinearLayout)finder.findViewById(R.id.layout_take_focus));
    this.commentList = ((ListView)finder.findViewById(R.id.lvComment));
    this.tipView = ((TextView)finder.findViewById(R.id.tv_cancel_send_comment));
    if (this.sendButton != null)
    {
      this.sendButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryCommentActivity_.this.sendCommentText();
        }
      });
    }
    // This view is looked up only to attach a click listener; it is not kept in a field.
    View writeCommentView = finder.findViewById(R.id.layout_story_detail_write_comment);
    if (writeCommentView != null)
    {
      writeCommentView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryCommentActivity_.this.startWriteComment();
        }
      });
    }
    if (this.backButton != null)
    {
      this.backButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryCommentActivity_.this.close();
        }
      });
    }
    if (this.tipView != null)
    {
      this.tipView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          StoryCommentActivity_.this.handleCloseInput();
        }
      });
    }
    // The adapter must return a CommentItem for every position, or the cast throws
    // ClassCastException when a row is tapped.
    if (this.commentList != null)
    {
      this.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          StoryCommentActivity_.this.onCommentItemClick((CommentItem)parent.getAdapter().getItem(position));
        }
      });
    }
    // Same id as inputEdit, so the watcher sits on the comment editor itself. updateSendButton
    // runs on every text change, including changes made from code such as setText.
    TextView contentText = (TextView)finder.findViewById(R.id.edt_comment_content);
    if (contentText != null)
    {
      contentText.addTextChangedListener(new TextWatcher()
      {
        public void afterTextChanged(Editable s) {}
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
          StoryCommentActivity_.this.updateSendButton();
        }
      });
    }
    // initViews runs last, after every field and listener above is set, and runs again each time a
    // setContentView overload fires the notifier.
    initViews();
  }
  
  @Override
  public void toggleLike(final CommentAgreeBinder commentAgreeBinder)
  {
    // The serial name commentOperate makes like toggles run one at a time in the order they were
    // requested, so rapid taps are applied in sequence.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "commentOperate")
    {
      @Override
      public void execute()
      {
        try
        {
          StoryCommentActivity_.super.toggleLike(commentAgreeBinder);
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
  public void updateComments(final List<Comment> hotComments, final List<Comment> comments)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.updateComments(hotComments, comments);
      }
    });
  }
  
  @Override
  public void setLoading(final boolean show)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.setLoading(show);
      }
    });
  }
  
  @Override
  public void onSendResult(final boolean result)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.onSendResult(result);
      }
    });
  }
  
  @Override
  public void clearInput()
  {
    // Unlike the UI methods around it, clearInput goes through BackgroundExecutor rather than the
    // handler, so the inherited body runs on an executor thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
          try {
              StoryCommentActivity_.super.clearInput();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void showEmptyView()
  {
    // showEmptyView is likewise dispatched to an executor thread, not posted to the main looper.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
          try {
              StoryCommentActivity_.super.showEmptyView();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void hideKeyboard()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.hideKeyboard();
      }
    });
  }
  
  @Override
  public void focusInput2()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.focusInput2();
      }
    });
  }
  
  @Override
  public void onSendSuccess()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.onSendSuccess();
      }
    });
  }
  
  @Override
  public void onSendFailed()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.onSendFailed();
      }
    });
  }
  
  @Override
  public void onLoadMore2()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.onLoadMore2();
      }
    });
  }
  
  @Override
  public void onRefreshDone()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.onRefreshDone();
      }
    });
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Listeners registered during init go to this activity's notifier; the previous one is restored afterwards.
    OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
    // Must run while viewInjector is the current notifier, so this activity's listener
    // registration lands on its own notifier.
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restoring the earlier notifier means registrations made outside this onCreate do not land on
    // viewInjector.
    OnViewChangedNotifier.replaceNotifier(previousInjector);
    // Setting the layout last fires onViewChanged, so views are bound only after the fields
    // assigned in initialize exist.
    setContentView(R.layout.activity_story_comment);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Before API level 5 the back key is routed to onBackPressed manually.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    // The event still reaches the superclass after the manual onBackPressed call, whatever the SDK
    // level.
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void scrollToTop()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        StoryCommentActivity_.super.scrollToTop();
      }
    });
  }
  
  @Override
  public void loadNextPage()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
          try {
              StoryCommentActivity_.super.loadNextPage();
          } catch (Throwable exc) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exc);
          }
      }
    });
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    // Every overload notifies only after the layout is in place, so swapping layouts rebinds
    // fields and listeners to the new views.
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
  
  /**
   * Builds the intent for StoryCommentActivity_ and chooses who starts it when a result is
   * expected.
   */
  public static class IntentBuilder
    extends ActivityIntentBuilder<StoryCommentActivity_.IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    
    public IntentBuilder(Context context)
    {
      super(context, StoryCommentActivity_.class);
    }
    
    @Override
    public void startForResult(int requestCode)
    {
      // A support fragment takes precedence over a platform fragment, so the result goes to the
      // support fragment when both are set. With neither, the base builder starts the activity
      // from its context.
      if (this.supportFragment != null)
      {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
        return;
      }
      if (this.fragment != null)
      {
        this.fragment.startActivityForResult(this.intent, requestCode);
        return;
      }
      super.startForResult(requestCode);
    }
  }
}
