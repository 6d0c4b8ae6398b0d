/*
 * Extends SearchActivity with AndroidAnnotations wiring. onCreate builds the preferences and the
 * story service. After that, each setContentView call makes onViewChanged look up the search
 * screen's views, attach click, focus, editor-action and text listeners, and then call setupViews.
 * The other overrides change only the thread a base method runs on: display methods such as
 * showStories, showMessage or showNoResult are posted to the main looper, while
 * loadSearchConditions, searchStory and clearResults run through BackgroundExecutor. Callers of
 * these methods therefore return at once, and the work happens later. SearchIntentBuilder starts
 * this subclass, optionally through a fragment.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryV3;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_
        extends SearchActivity
        implements HasViews, OnViewChangedListener {

  /**
   * Receives the registration that init makes while onCreate has it installed. Each setContentView
   * override also notifies it directly, so view binding stays tied to this instance.
   */
  private final OnViewChangedNotifier injectionNotifier = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so runnables posted from any thread, BackgroundExecutor tasks
   * included, run on the UI thread in the order they were posted.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * The builder targets SearchActivity_ rather than SearchActivity, so the started activity gets
   * the view binding and thread switching defined here.
   */
  public static SearchIntentBuilder createIntent(Context context) {
    return new SearchIntentBuilder(context);
  }

  /**
   * Runs from onCreate before super.onCreate, so preferences and storyService already exist when
   * the base onCreate runs. The static register call goes to whichever notifier is currently
   * installed, which onCreate has set to injectionNotifier.
   */
  private void init(Bundle savedInstanceState) {
    preferences = new AppPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    storyService = new StoryServiceImpl(this);
  }

  @Override
  public void showMessage(final int messageId) {
    // The base showMessage is deferred to the UI thread, so a caller on a worker thread returns
    // before the message appears.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.showMessage(messageId);
      }
    });
  }

  @Override
  public void onViewChanged(HasViews provider) {
    // Each lookup returns null when the current layout lacks that id. The cast throws
    // ClassCastException if the id names a different kind of view.
    this.loadingLayout = (FrameLayout) provider.findViewById(R.id.layout_search_loading);
    this.coverLayout = (FrameLayout) provider.findViewById(R.id.layout_search_cover);
    this.searchEditText = (EditText) provider.findViewById(R.id.edt_Search);
    this.searchListView = (ListView) provider.findViewById(R.id.search_listView);
    this.noResultLayout = (RelativeLayout) provider.findViewById(R.id.layout_search_no_result);
    this.networkErrorLayout = (RelativeLayout) provider.findViewById(R.id.layout_network_error);
    this.matchCountText = (TextView) provider.findViewById(R.id.tv_match_count);
    this.searchButton = (ImageView) provider.findViewById(R.id.btnSearch);
    this.editContainer = (RelativeLayout) provider.findViewById(R.id.layout_edtSearch_container);
    this.subjectLayout = (RelativeLayout) provider.findViewById(R.id.layout_search_subject);
    this.noResultText = (TextView) provider.findViewById(R.id.tv_search_no_result);
    this.authorListLayout = (RelativeLayout) provider.findViewById(R.id.layout_author_list);
    this.clearTextButton = (ImageView) provider.findViewById(R.id.btn_ClearSearchText);
    this.backButton = (ImageView) provider.findViewById(R.id.btnGoBack);
    this.focusLayout = (LinearLayout) provider.findViewById(R.id.layout_take_focus);
    {
      // The retry button is not kept in a field. It only gets a listener, and only when the layout
      // contains it.
      View view = provider.findViewById(R.id.btn_retry);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            SearchActivity_.this.retrySearch();
          }
        });
      }
    }
    // The search field gets three listeners (click, focus change and editor action), each
    // forwarding its arguments to the base class.
    if (searchEditText != null) {
      searchEditText.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SearchActivity_.this.onSearchClick();
        }
      });
      searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
          SearchActivity_.this.onFocusChanged(view, hasFocus);
        }
      });
      searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
          SearchActivity_.this.onEditorAction(view, actionId);
          // Returning true marks every editor action as consumed, whatever actionId was, so the
          // system's default handling for that action does not run after onEditorAction.
          return true;
        }
      });
    }
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SearchActivity_.this.goBack();
        }
      });
    }
    if (searchButton != null) {
      searchButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SearchActivity_.this.performSearch();
        }
      });
    }
    if (editContainer != null) {
      editContainer.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SearchActivity_.this.onEditContainerClick();
        }
      });
    }
    if (clearTextButton != null) {
      clearTextButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SearchActivity_.this.clearSearchText();
        }
      });
    }
    if (coverLayout != null) {
      coverLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SearchActivity_.this.onCoverClick();
        }
      });
    }
    {
      // The search field is looked up again, this time as a TextView. Only onTextChanged is
      // forwarded; it fires on every change of the text, including changes made in code.
      TextView view = ((TextView) provider.findViewById(R.id.edt_Search));
      if (view != null) {
        view.addTextChangedListener(new TextWatcher() {

          @Override
          public void afterTextChanged(Editable editable) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            SearchActivity_.this.onTextChanged();
          }
        });
      }
    }
    // Called last so that setupViews sees every field and listener set above. It runs again on
    // each later setContentView.
    setupViews();
  }

  @Override
  public void loadSearchConditions(final boolean isSearching) {
    // The base method runs on a worker thread and this call returns immediately. Any Throwable it
    // raises is handed, together with the worker thread, to the default uncaught exception
    // handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadConditions") {

      @Override
      public void execute() {
        try {
          SearchActivity_.super.loadSearchConditions(isSearching);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showStories(final StoryV3 [] stories) {
    // The array reference is captured and passed to the base showStories when the runnable runs on
    // the UI thread, not when this method is called.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.showStories(stories);
      }
    });
  }

  @Override
  public void searchStory(final String keyword) {
    // The search request runs off the UI thread. Its results can reach the screen only through the
    // posted methods, such as showStories, appendStories or showNoResult.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("RequestSearchStory", 0, "searchStory") {

      @Override
      public void execute() {
        try {
          SearchActivity_.super.searchStory(keyword);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void setKeyboardVisible(final boolean isOpen) {
    // Keyboard visibility changes are posted, so they are safe to request from a worker thread
    // such as the search task.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.setKeyboardVisible(isOpen);
      }
    });
  }

  @Override
  public void appendStories(final StoryV3 [] stories) {
    // Like showStories, the append happens on the UI thread after earlier posted calls have run.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.appendStories(stories);
      }
    });
  }

  @Override
  public void showSubject(final String text) {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.showSubject(text);
      }
    });
  }

  @Override
  public void setClearVisible(final boolean isVisible) {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.setClearVisible(isVisible);
      }
    });
  }

  @Override
  public void onSearchResult(final String text) {
    // The result text is delivered to the base onSearchResult on the UI thread, in posting order
    // with the other display calls.
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.onSearchResult(text);
      }
    });
  }

  @Override
  public void clearResults() {
    // Runs on a background thread, and failures are forwarded the same way as in
    // loadSearchConditions.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SearchActivity_.super.clearResults();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showNoResult() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.showNoResult();
      }
    });
  }

  @Override
  public void hideNoResult() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.hideNoResult();
      }
    });
  }

  @Override
  public void showNetworkError() {
    uiHandler.post(new Runnable() {

      @Override
      public void run() {
        SearchActivity_.super.showNetworkError();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The base handler runs first for every request code. Only 5668 is then also passed, with its
    // result code and data, to handleSsoResult.
    super.onActivityResult(requestCode, resultCode, data);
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
    // Installs injectionNotifier as the current notifier so that init's registration lands on it,
    // and keeps it installed through super.onCreate. The previous notifier is then restored, so
    // later registrations elsewhere go back to it.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Below API level 5 the back key is forwarded to onBackPressed here
    if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    // The key event always reaches the base handler as well, whether or not onBackPressed ran.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies only after the layout is installed, so findViewById in onViewChanged sees the new
    // views. The other two overloads follow the same order.
    injectionNotifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    injectionNotifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injectionNotifier.notifyViewChanged(this);
  }

  /**
   * Builds the intent for SearchActivity_ and chooses which component starts it when a result is
   * wanted.
   */
  public static class SearchIntentBuilder
          extends ActivityIntentBuilder<SearchIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public SearchIntentBuilder(Context context) {
      super(context, SearchActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
      // A support fragment takes precedence over a platform fragment, and either over the context,
      // so the result goes to that fragment's onActivityResult. With neither fragment set, the
      // base builder starts the activity.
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
