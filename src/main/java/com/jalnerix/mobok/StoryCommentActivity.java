/*
 * Shows a story's discussion: a short list of hot comments followed by paged regular comments,
 * both fetched through StoryApi and flattened into CommentItem rows for a CommentAdapter. Refresh
 * rebuilds the whole list, load-more appends one page, and a successful post reloads every page
 * loaded so far in one request. An input panel slides up for a new comment or for a reply to a
 * reply; isReplying and replyTarget decide which request sendCommentText makes. Writing, liking
 * and opening a comment's detail need a stored token; without one, LoginActivity is started for
 * result with request code 1. The story must arrive as the EXTRA_STORY intent extra, since nearly
 * every request and row uses its Index and author.
 */
package com.jalnerix.mobok;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.CommentAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentAgreeBinder;
import com.jalnerix.entity.CommentItem;
import com.jalnerix.entity.CommentReply;
import com.jalnerix.entity.GetStoryCommentWithPageSumResult;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.CommentAgreeListener;
import com.jalnerix.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryCommentActivity extends BaseListActivity implements CommentAgreeListener {

    AppPreferences accountManager;

	StoryApi storyApi;
	
	ListView commentList;
	
	TextView titleView;
	
	RelativeLayout headerLayout;
	SwipeRefreshLayout refreshLayout;
	RelativeLayout inputPanel;
	ImageView backButton;

	LinearLayout focusHolder;
	EditText inputEdit;
	TextView sendButton;
    TextView tipView;

	private CommentAdapter commentAdapter;
	private StoryV3 story = null;
	/**
	 * Number of regular comments per page; reloadComments multiplies it by currentPage to refetch
	 * all loaded pages at once.
	 */
	private int pageSize = 5;

	private int pageIndex = 1;
	/**
	 * Number of hot comments requested, always from hot page pageIndex.
	 */
	private int loadCount = 5;
	/**
	 * Cap on replies shown under each comment; a comment with more gets a trailing row carrying
	 * the hidden count.
	 */
	private int replyLimit = 5;
	private boolean appendNew = false;
	/**
	 * Chooses sendReply over sendComment when text is sent.
	 */
	private boolean isReplying = false;
	/**
	 * While true, the back key closes the input panel instead of leaving the screen.
	 */
	private boolean isInputShown = false;
	/**
	 * Set from the EXTRA_OPEN_SUB_PAGE extra: the panel opens at once and closing it finishes the
	 * screen, until a send clears the flag.
	 */
	private boolean openInputOnStart = false;
    /**
     * Reply row the panel answers; its CommentId is the parent and its reply ID the target.
     */
    private CommentItem replyTarget;
    private String pageName = "评论列表";
	
	void initViews() {
		attachStateViews(headerLayout);
        titleView.setText(getString(R.string.title_activity_story_comment));
		storyApi.setClient(new TimeoutClient(10000));
		refreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(this, 40f));
		refreshLayout.setColorSchemeResources(R.color.red_main);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setRefreshing(false);
		commentList.setOnScrollListener(this);

		// The send button starts disabled and grey; updateSendButton enables it once the field
		// holds text.
		sendButton.setEnabled(false);
		sendButton.setTextColor(Color.parseColor("#C4C4C4"));

		// Opening straight into the input panel skips the loading view and the slide-in animation,
		// and hides back so only the panel's close path applies.
		if (openInputOnStart) {
			showLoadingView(false);
			backButton.setVisibility(View.GONE);
            titleView.setText("发布讨论");
			inputPanel.setVisibility(View.VISIBLE);
			inputEdit.setHint(getString(R.string.info_click_comment));
            tipView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
			focusInput();
		}
	}
	
	void refreshAdapter() {
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fetches hot and regular comments and replaces the adapter. A failed hot request only leaves
	 * the hot list empty, but a thrown regular request keeps the current rows. pageSum changes
	 * only when a non-empty page comes back.
	 */
	void loadCommentPages() {
		List<Comment> hotComments = new ArrayList<Comment>();
		List<Comment> comments = new ArrayList<Comment>();
		
		try {
			GetStoryCommentWithPageSumResult hotResult = storyApi.getHotStoryComments(accountManager.token().getOr(""), this.story.Index, this.pageIndex, this.loadCount, this.appendNew, this.replyLimit);
			if (hotResult.Result) {
				if (hotResult.Data != null) {
					if (hotResult.Data.Comments != null) {
						if (hotResult.Data.Comments.length > 0) {
							hotComments = Arrays.asList(hotResult.Data.Comments);
						}
					}
				}
			}
		} catch (Exception hotError) {
			hotError.printStackTrace();
		}		
		
		boolean loadFailed = false;
		try {
			GetStoryCommentWithPageSumResult result = storyApi.getStoryComments(accountManager.token().getOr(""), this.story.Index, this.currentPage, this.pageSize, this.replyLimit);
			if (result.Result) {
				if (result.Data != null) {
					if (result.Data.Comments != null) {
						if (result.Data.Comments.length > 0) {
							this.pageSum = result.Data.PageSum;
							comments = Arrays.asList(result.Data.Comments);
						}
					}	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFailed = true;
		}
		
		// When the list could not be fetched, the comments already shown stay.
		if (!loadFailed) {
			bindComments(hotComments, comments);
		}
	}
	
	/**
	 * Fetches page currentPage and appends its rows; an empty or unsuccessful result appends
	 * nothing and leaves pageSum as it was.
	 */
	void loadMoreComments() {
		List<Comment> comments = new ArrayList<Comment>();

		GetStoryCommentWithPageSumResult result = storyApi.getStoryComments(accountManager.token().getOr(""), this.story.Index, this.currentPage, this.pageSize, this.replyLimit);
		if (result.Result) {
			if (result.Data != null) {
				if (result.Data.Comments != null) {
					if (result.Data.Comments.length > 0) {
						this.pageSum = result.Data.PageSum;
						comments = Arrays.asList(result.Data.Comments);
					}
				}	
			}
		}
		
		showComments(comments);		
	}
	
	void showKeyboard() {
		InputMethodManager imm = (InputMethodManager)	this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputEdit.requestFocus();
		imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
	}
	
	void hideKeyboard() {	
		if (focusHolder != null) {
			// Taking focus away first lets the field lose focus before the keyboard is hidden.
			focusHolder.requestFocus();//使EditText触发一次失去焦点事件
		}
		InputMethodManager imm = (InputMethodManager)	getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(),0);
	}
	
	void focusInput() {
		showKeyboard();
	}	
	
	/**
	 * On success the panel closes, which also clears the typed text, and the list reloads; on
	 * failure the text stays so it can be sent again.
	 */
	void onSendResult(boolean result) {
		if (result) {
			setReplyMode(false);
			reloadComments();
			Toast.makeText(this, getString(R.string.info_send_comment_success), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.info_send_comment_failed), Toast.LENGTH_SHORT).show();
		}
	}
	
	void close() {
		this.finish();
	}
	
	void startWriteComment() {
		if (accountManager.token().exists()) {
			isInputShown = true;
			isReplying = false;
			setReplyMode(true);
			inputEdit.setHint(getString(R.string.info_click_comment));
			titleView.setText("发布讨论");
		} else {
            LoginActivity_.createBuilder(this).startForResult(1);
		}
	}
	
	void sendCommentText() {
		// After any send, closing the panel returns to the list instead of finishing the screen.
		this.openInputOnStart = false;
		// Empty text sends nothing, and so does reply mode without a reply target.
		if (!inputEdit.getText().toString().equals("")) {
			if (isReplying) {
				if (replyTarget != null) {
					sendReply(replyTarget.CommentId, replyTarget.UserReply.ID, inputEdit.getText().toString());
				}
			} else {
				sendComment(inputEdit.getText().toString());
			}
		}		
	}
	
	/**
	 * When the screen opened straight into the panel, there is no list to return to, so closing
	 * leaves the screen.
	 */
	void handleCloseInput() {
		if (this.openInputOnStart) {
			hideKeyboard();
			this.finish();
		} else {
			isInputShown = false;
			setReplyMode(false);
		}
	}
	
	void updateSendButton() {
		if (inputEdit.getText().length() == 0) {
			sendButton.setEnabled(false);
			sendButton.setTextColor(Color.parseColor("#C4C4C4"));
		} else {
			sendButton.setEnabled(true);
			sendButton.setTextColor(Color.parseColor("#F22A5C"));
		}
	}
	
	/**
	 * Any thrown error is reported the same way as a false Result.
	 */
	void sendComment(final String content) {
		try {
			onSendResult(storyApi.postStoryComment(accountManager.token().getOr(""), this.story.Index, content).Result);
		} catch (Exception e) {
			e.printStackTrace();
			onSendResult(false);
		}		
	}
	
	/**
	 * parentId is the top-level comment's ID and targetId the ID of the reply being answered.
	 */
	void sendReply(final String parentId, final String targetId, final String content) {
		try {
			onSendResult(storyApi.postReplyToReply(accountManager.token().getOr(""), parentId, targetId, content).Result);
		} catch (Exception e) {
			e.printStackTrace();
			onSendResult(false);
		}				
	}
	
	/**
	 * Always builds a fresh adapter, so scroll-appended pages are dropped and the list restarts
	 * from the rows given.
	 */
	void bindComments(List<Comment> hotComments, List<Comment> comments) {
		ArrayList<CommentItem> items = new ArrayList<CommentItem>();
		buildCommentItems(hotComments, items, true, false);
		buildCommentItems(comments, items, false, false);		
		if (this.commentAdapter != null) {
			this.commentAdapter = null;
		}
		this.commentAdapter = new CommentAdapter(this, items, this, this.story.Author.Nickname);
		this.commentList.setAdapter(this.commentAdapter);
	}
	
	/**
	 * Rows are built with isMoreComment set, so none of them carries a first-of-section flag.
	 * Nothing is added before an adapter exists.
	 */
	void showComments(List<Comment> comments) {
		ArrayList<CommentItem> items = new ArrayList<CommentItem>();
		buildCommentItems(comments, items, false, true);
		if (this.commentAdapter != null) {
			this.commentAdapter.addComments(items);
			this.commentAdapter.notifyDataSetChanged();	
		}
	}
	
	/**
	 * Unlike bindComments, keeps an existing adapter and swaps its rows.
	 */
	void updateComments(List<Comment> hotComments, List<Comment> comments) {
		ArrayList<CommentItem> items = new ArrayList<CommentItem>();
		buildCommentItems(hotComments, items, true, false);
		buildCommentItems(comments, items, false, false);
		if (this.commentAdapter == null) {
			this.commentAdapter = new CommentAdapter(this, items, this, this.story.Author.Nickname);
			this.commentList.setAdapter(this.commentAdapter);	
		} else {
			this.commentAdapter.setComments(items);
			this.commentAdapter.notifyDataSetChanged();		
		}
	}
	
	/**
	 * Flattens comments into rows: one comment row, then up to replyLimit reply rows, then a row
	 * for the hidden replies if any. Example with replyLimit 5 and ReplyCount 7: moreReplyCount is
	 * 2, replies one to five are added, the sixth breaks the loop, no reply is marked last, and
	 * the trailing row is added with the last flag set. With ReplyCount 3 and three replies, the
	 * third is marked last and no trailing row follows.
	 */
	void buildCommentItems(List<Comment> comments, List<CommentItem> items, boolean hotComment, boolean isMoreComment) {
		if (comments != null) {
			if (comments.size() > 0) {
				boolean first = true;
				for (Comment c : comments) {
					int moreReplyCount = 0;
					boolean isLastCommentReply = false;
					
					if (c.ReplyCount > this.replyLimit) {
						moreReplyCount = c.ReplyCount - this.replyLimit; 
					}
					// A comment with no replies is itself the last row of its group.
					if (c.ReplyCount == 0) {
						isLastCommentReply = true;
					}	

					// In the code's argument order, the first flag marks the first hot comment and
					// the second the first regular comment. Appended pages set neither.
					if (isMoreComment) {
						items.add(new CommentItem(false, false, false, false, c, null, moreReplyCount, isLastCommentReply, c.ID));
					} else {
						if (hotComment) {
							items.add(new CommentItem(first, false, false, false, c, null, moreReplyCount, isLastCommentReply, c.ID));
						} else {
							items.add(new CommentItem(false, first, false, false, c, null, moreReplyCount, isLastCommentReply, c.ID));
						}
						first = false;						
					}

					// Reply rows and the trailing count row are only added when a Replies array is
					// present, even if ReplyCount is above zero.
					if (c.Replies != null) {
						int replyCount = 0;
						for (CommentReply r : c.Replies) {
							replyCount++;
							if (replyCount > this.replyLimit) {
								break;
							}
							if (replyCount == c.ReplyCount) {
								isLastCommentReply = true;
							}
							// Replies written by the story's author are flagged by matching
							// nicknames.
							if (r.From.Nickname.equals(this.story.Author.Nickname)) {
								r.IsStoryAuthor = true;
							}
							items.add(new CommentItem(false, false, true, false, null, r, moreReplyCount, isLastCommentReply, c.ID));
						}						
						if (moreReplyCount > 0) {
							items.add(new CommentItem(false, false, false, true, null, null, moreReplyCount, true, c.ID));
						}
					}
				}
			}
		}				
	}
	
	/**
	 * Refetches the hot comments and every regular page loaded so far, then updates the rows in
	 * place. Here a false Result counts as a failure, and finishLoading runs either way.
	 */
	void reloadComments() {
		List<Comment> hotComments = new ArrayList<Comment>();
		List<Comment> comments = new ArrayList<Comment>();
		
		try {
			GetStoryCommentWithPageSumResult hotResult = storyApi.getHotStoryComments(accountManager.token().getOr(""), this.story.Index, this.pageIndex, this.loadCount, this.appendNew, this.replyLimit);
			if (hotResult.Result) {
				if (hotResult.Data != null) {
					if (hotResult.Data.Comments != null) {
						if (hotResult.Data.Comments.length > 0) {
							hotComments = Arrays.asList(hotResult.Data.Comments);
						}
					}
				}
			}
		} catch (Exception hotError) {
			hotError.printStackTrace();
		}		
		
		// Reload every page loaded so far in a single request
		int loadPageCount = currentPage * pageSize;
		boolean loadFailed = false;
		try {
			GetStoryCommentWithPageSumResult result = storyApi.getStoryComments(accountManager.token().getOr(""), this.story.Index, 1, loadPageCount, this.replyLimit);
			if (result.Result) {
				if (result.Data != null) {
					if (result.Data.Comments != null) {
						if (result.Data.Comments.length > 0) {
							comments = Arrays.asList(result.Data.Comments);
						}
					} 
				} 
			} else {
				loadFailed = true;
			}
		} catch (Exception e) {
			loadFailed = true;
		}
		
		if (!loadFailed) {
			updateComments(hotComments, comments);
		}
		finishLoading();
	}
	
	@Override
	protected void loadData() {
		loadCommentPages();
	}

	@Override
	protected void onRefreshFinished() {
		refreshLayout.setRefreshing(false);
	}

	@Override
	protected void reloadData() {
		loadCommentPages();
	}

	@Override
	protected void loadMoreData() {
		loadMoreComments();
	}	
	
    /**
     * Changes the like state only after the server accepts it, and the count is kept from going
     * below zero. Errors are printed and leave the row unchanged.
     */
    void toggleLike(CommentAgreeBinder commentAgreeBinder) {
		try {
			if (commentAgreeBinder.comment != null) {
				if (commentAgreeBinder.comment.IsLiked) {
					if (storyApi.unlikeComment(accountManager.token().getOr(""), commentAgreeBinder.comment.ID).Result) {
						commentAgreeBinder.comment.IsLiked = false;
						if (commentAgreeBinder.comment.LikeCount <= 0) {
							commentAgreeBinder.comment.LikeCount = 0;
						} else {
							commentAgreeBinder.comment.LikeCount--;
						}
						refreshAdapter();
					}
				} else {
					if (storyApi.likeComment(accountManager.token().getOr(""), commentAgreeBinder.comment.ID).Result) {
						commentAgreeBinder.comment.IsLiked = true;
						commentAgreeBinder.comment.LikeCount++;	//添加成功，赞数加1
						refreshAdapter();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    void setReplyMode(boolean mode) {
		if (mode) {
			backButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            titleView.setText("发布讨论");

			// Slides the panel up from a full screen height below its resting place; it becomes
			// visible when the slide starts and the keyboard opens once it ends.
			ObjectAnimator anim = ObjectAnimator.ofFloat(inputPanel, "translationY", new float[]{ AppUtils.getScreenHeight(this), 0 });			
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					inputPanel.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					showKeyboard();
				}
			});
			anim.start();		
		} else {
			// Closing resets both input flags and clears the text before the panel slides down.
			// The panel is hidden only after the slide ends.
			isInputShown = false;
			isReplying = false;
			inputEdit.setText("");
			titleView.setText(getString(R.string.title_activity_story_comment));
			backButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
			
			ObjectAnimator anim = ObjectAnimator.ofFloat(inputPanel, "translationY", new float[]{ 0, AppUtils.getScreenHeight(this) });
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					hideKeyboard();
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					inputPanel.setVisibility(View.GONE);
				}				
			});
			anim.start();
		}
	}
    /**
     * A reply row opens the panel aimed at that reply. Any other row opens the comment's detail
     * screen with the comment, its ID and the story.
     */
    void onCommentItemClick(CommentItem item) {
		if (accountManager.token().exists()) {
			if (item != null) {
				if (item.IsReply) {
					isInputShown = true;
					isReplying = true;
                    replyTarget = item;
					setReplyMode(true);
                    titleView.setText(String.format(getString(R.string.format_edt_reply_to), item.UserReply.From.Nickname));
                    inputEdit.setHint(String.format(getString(R.string.format_edt_reply_to), item.UserReply.From.Nickname));
				} else {
					Intent intent = CommentDetailActivity_.newIntentBuilder(this).get();
					// The hidden-replies row holds no comment of its own, so the adapter looks the
					// parent up by CommentId.
					if (item.IsMoreReply) {
						intent.putExtra("EXTRA_COMMENT", this.commentAdapter.findCommentById(item.CommentId));
					} else {
						intent.putExtra("EXTRA_COMMENT", item.UserComment);	
					}
					intent.putExtra("EXTRA_COMMENT_DETAIL_PARAM_ID", item.CommentId);
					intent.putExtra("EXTRA_COMMENT_DETAIL_PARAM_TYPE", "Comment");
					intent.putExtra("EXTRA_STORY", this.story);
					startActivity(intent);
				}
			}
		} else {
            LoginActivity_.createBuilder(this).startForResult(1);
		}				
	}
	@Override
	protected boolean refreshAdapterIfNeeded() {
		if (this.commentAdapter != null) {
			this.commentAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

    @Override
    public void onAgree(CommentAgreeBinder commentAgreeBinder) {
        if (accountManager.token().exists()) {
            toggleLike(commentAgreeBinder);

            // The scale animation starts once toggleLike returns, whatever the server answered.
            if (commentAgreeBinder.imageView != null) {
                Animator animator = AnimatorInflater.loadAnimator(this, R.animator.agree_scale);
                animator.setTarget(commentAgreeBinder.imageView);
                animator.start();
            }
        } else {
            LoginActivity_.createBuilder(this).startForResult(1);
        }
    }

	@Override
	public void onBackPressed() {
		// An open panel absorbs the back key; the screen stays.
		if (this.isInputShown) {
			setReplyMode(false);
			return;
		} else {
			super.onBackPressed();
		}
	}    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//加载toolbar样式
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_write_comment);
		}

		Intent intent = getIntent();
		// Without a story in the intent, a toast is shown and the screen is finished.
		this.story = intent.getParcelableExtra("EXTRA_STORY");
		this.openInputOnStart = intent.getBooleanExtra("EXTRA_OPEN_SUB_PAGE", false);
		if (this.story == null) {
			Toast.makeText(this, getString(R.string.err_cannot_load_data), Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page timer for pageName runs from resume to pause, matching onResume
        // below.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

}
