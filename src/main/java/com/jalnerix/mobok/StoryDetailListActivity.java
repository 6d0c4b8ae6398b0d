/*
 * Shows one story's detail page. A list header holds the cover, summary, size and author. The
 * toolbar changes look as the author row scrolls past, and below the header sit hot comments, new
 * comments and reply previews. onCreate takes the story or its index from the intent, and initView
 * wires the header, sets an empty adapter and takes a ticket. hideLoading then fetches the story
 * info, binds it and loads the first comment page, which showComments turns into CommentItem rows
 * for a fresh CommentAdapter, while later pages are appended. Posted comments, likes and download
 * progress feed back through shared fields such as pendingCommentId, commentPosted and storySize.
 */
package com.jalnerix.mobok;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.CommentAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.DownloadService;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentAgreeBinder;
import com.jalnerix.entity.CommentItem;
import com.jalnerix.entity.CommentReply;
import com.jalnerix.entity.GetAllTypeStoryCommentWithPageSumResult;
import com.jalnerix.entity.GetChapterListResult;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.CommentAgreeListener;
import com.jalnerix.listener.ProgressListener;
import com.jalnerix.util.AppUtils;
import com.jalnerix.util.NetworkUtils;
import com.jalnerix.util.TagColors;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 作品详情页
 *
 */
public class StoryDetailListActivity extends BaseActivity implements AbsListView.OnScrollListener, CommentAgreeListener, ProgressListener {
	
	/**
	 * Reported to the analytics page start and end calls in onResume and onPause.
	 */
	private String pageName = "作品详情";
	
	/**
	 * Request code for the login screen, opened when a like or a comment click happens without a
	 * token.
	 */
	private static final int LOGIN_REQUEST_CODE = 1;
	/**
	 * Shared by the write-comment, reply and comment-detail screens.
	 */
	static final int WRITE_COMMENT_REQUEST_CODE = 7;
	
	StoryApi storyApi;
	
	AppPreferences accountManager;
	
	RelativeLayout headerLayout;
	
	RelativeLayout toolbarLayout;
	
	LinearLayout titleContainer;
	
	TextView toolbarTitle;
	
	ImageView viewCountIcon;
	
	ImageView barrageIcon;
	
	ImageView coverImage;
	
	LinearLayout metaContainer;
	
	TextView metaText;
	
	// 点赞数
	TextView likeCountText;
	
	// 阅读数
	TextView viewCountText;
	
	// 弹幕数
	TextView barrageCountText;
	
	ImageView likeIcon;
	
	RelativeLayout bottomBar;
	
	// 评论列表
	ListView commentList;
	
	/**
	 * Null until the intent supplies a story or loadStoryInfo succeeds. Comment loading reads
	 * story.Index and story.Author, so it can only run after this is set.
	 */
	private StoryV3 story = null;
	/**
	 * Key for bookmarks, downloads, tickets and chapter fetches. A value of 0 stands for no known
	 * story.
	 */
	private int storyIndex = 0;
	/**
	 * Set by bindStoryInfo and reused as the total in the download progress text.
	 */
	private String storySize;
	
	RelativeLayout storyDetailContainer;
	RelativeLayout authorLayout;
	RelativeLayout noCommentsLayout;
	RelativeLayout downloadLayout;
	RelativeLayout loadingCommentsLayout;
	FrameLayout placeholderLayout;
	
	ImageView authorAvatar;
	ImageView downloadIcon;
	ImageView shareIcon;
	
	TextView summaryText;
	TextView sizeText;
	TextView authorNameText;
	TextView readStoryButton;
	TextView titleText;
	
	/**
	 * The server's total comment count from the first page, handed to the adapter as the
	 * new-comment count.
	 */
	private int commentsCount = 0;
	
	/**
	 * Replaced by a new list on every first-page load, so reloading never duplicates hot rows.
	 */
	List<Comment> hotComments = null;
	
	/**
	 * Page size for both the first comment page and every later page.
	 */
	private int commentPageSize = 10;
	
	/**
	 * Each comment shows at most this many replies. The rest collapse into one more-replies row.
	 */
	private int replyPreviewCount = 3;
	
	private CommentAdapter commentAdapter;
	
	private View listHeaderView;
	
	/**
	 * Set by onWriteCommentResult and matched against comment IDs in moveReplyCommentToTop.
	 */
	private String pendingCommentId;
	
	/**
	 * Set after a post so that refreshAdapterIfNeeded skips exactly one refresh.
	 */
	private boolean commentPosted = false;
	
	/**
	 * One-shot request, cleared by moveReplyCommentToTop whether or not the comment is found.
	 */
	private boolean pendingCommentAtTop = false;
	
	private UMSocialService shareService;
	
	/**
	 * getLocationInWindow fills this array, and index 1 holds the author row's top edge in window
	 * pixels.
	 */
	private int[] authorLocation = new int[2];
	
	/**
	 * Starts false. onScroll sets it to true after applying the expanded look and to false after
	 * applying the collapsed look, so each look is applied once per crossing.
	 */
	private boolean toolbarCollapsed = false;
	
	/**
	 * Stays 0 until initView computes it from the status bar height plus 48 dp and 15 dp.
	 */
	private int scrollThreshold = 0;
	
	void initView() {
		// onCreate may already have closed the screen for want of a story.
		if (isFinishing()) {
			return;
		}
		MobclickAgent.onEvent(this, "OpenStoryDetail");
		Log.w("Quill", "StoryIndex: " + storyIndex);

		this.attachStateViews(headerLayout);

		this.showLoadingView(false);

		this.showStatusView(false);

		// 设置各个部件
		setupHeader();

		// 评论列表添加滚动监听
		commentList.setOnScrollListener(this);

		// toolbar 切换样式的滚动阈值
		this.scrollThreshold = AppUtils.getStatusBarHeight(this) + AppUtils.dpToPx(this, 48.0F) + AppUtils.dpToPx(this, 15.0F);

		// A story from the intent is bound at once. Without one, bindStoryInfo runs later, when
		// loadStoryInfo has fetched it.
		if (story != null) {
			bindStoryInfo();
		}

		// The ticket needs only the index, so it does not wait for the story info.
		takeTicket(storyIndex);
	}
	
	/**
	 * 初始化评论列表头部
	 */
	void setupHeader() {
		// Inflated with commentList as the parent for layout params but not attached to it.
		// addHeaderView attaches it below.
		if (listHeaderView == null) {
			listHeaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.list_story_detail_header, commentList, false);
		}
		if (listHeaderView != null) {
			storyDetailContainer = (RelativeLayout) listHeaderView.findViewById(R.id.layout_story_detail_container);
			loadingCommentsLayout = (RelativeLayout) listHeaderView.findViewById(R.id.layout_loading_comments);
			noCommentsLayout = (RelativeLayout) listHeaderView.findViewById(R.id.layout_no_comments);
			authorLayout = (RelativeLayout) listHeaderView.findViewById(R.id.layout_story_detail_author);
			downloadLayout = (RelativeLayout) listHeaderView.findViewById(R.id.layout_download);
			placeholderLayout = (FrameLayout) listHeaderView.findViewById(R.id.layout_story_detail_placeholder);
			authorAvatar = (ImageView) listHeaderView.findViewById(R.id.img_story_detail_author_avatar);
			downloadIcon = (ImageView) listHeaderView.findViewById(R.id.img_download);
			shareIcon = (ImageView) listHeaderView.findViewById(R.id.img_share);
			summaryText = (TextView) listHeaderView.findViewById(R.id.tv_story_summary);
			sizeText = (TextView) listHeaderView.findViewById(R.id.tv_story_size);
			authorNameText = (TextView) listHeaderView.findViewById(R.id.tv_author_name);
			readStoryButton = (TextView) listHeaderView.findViewById(R.id.tv_read_story);
			titleText = (TextView) listHeaderView.findViewById(R.id.tv_story_title);
			
			// Until a story is bound, taps on the avatar do nothing.
			authorAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (story != null) {
						Intent intent = WriterActivity_.intentBuilder(StoryDetailListActivity.this).get();
						intent.putExtra("EXTRA_AUTHOR", story.Author);
						startActivity(intent);
					}
				}
			});
			
			readStoryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (story == null) {
						return;
					}
					Bookmark bookmark = null;
					// -1 means no bookmark. A bookmark that fails to read is treated the same way.
					int chapterIndex = -1;
					// Bookmarks are stored per story index, so a bookmark can be found even before
					// the story info arrives.
					StoryStorage storage = new StoryStorage(StoryDetailListActivity.this, storyIndex);
					if (storage.hasBookmark()) {
						try {
							bookmark = storage.loadBookmark();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bookmark != null) {
						chapterIndex = bookmark.chapterIndex;
					}
					// 没有章节信息时先获取章节列表
					if (story.Chapters == null || story.Chapters.length == 0) {
						// The bookmark's chapter is used only in the else branch.
						// loadChaptersAndRead always starts from -1.
						loadChaptersAndRead();
					} else {
						// RedirectActivity_ receives the whole story, with chapters, plus the
						// chapter index, which is -1 when no bookmark could be read.
						Intent intent = RedirectActivity_.newBuilder(StoryDetailListActivity.this).get();
						intent.putExtra("EXTRA_STORY", story);
						intent.putExtra("EXTRA_CHAPTER_INDEX", chapterIndex);
						startActivity(intent);
					}
				}
			});
			
			downloadLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					downloadStory();
				}
			});
			
			shareIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MobclickAgent.onEvent(StoryDetailListActivity.this, "ShareStoryFromStoryInfo");
					AppUtils.shareStory(StoryDetailListActivity.this, null, story, -1);
				}
			});
			
			// Runs after the header views are looked up, because it measures storyDetailContainer
			// and resizes placeholderLayout.
			adjustPlaceholderHeight();
		}
		if (commentList != null && listHeaderView != null) {
			// The header is added before initEmptyAdapter calls setAdapter. Older ListView
			// versions reject addHeaderView once an adapter is set.
			commentList.addHeaderView(listHeaderView);
			// Without a network, the no-comments view shows at once in place of the loading view.
			if (NetworkUtils.isNetworkAvailable(this)) {
				loadingCommentsLayout.setVisibility(View.VISIBLE);
				noCommentsLayout.setVisibility(View.GONE);
			} else {
				noCommentsLayout.setVisibility(View.VISIBLE);
				loadingCommentsLayout.setVisibility(View.GONE);
			}
			// An empty adapter lets the header show at once, while the comments are still loading.
			initEmptyAdapter();
		}
	}
	
	/**
	 * 根据屏幕高度调整头部占位区域的高度
	 */
	void adjustPlaceholderHeight() {
		AppUtils.measureView(bottomBar);
		// The bottom bar is measured before its height is read, so the half-height is computed
		// from a measured value.
		int halfHeight = (int) ((AppUtils.getScreenHeight(this) - AppUtils.getStatusBarHeight(this) - bottomBar.getMeasuredHeight()) * 0.5F);
		AppUtils.measureView(storyDetailContainer);
		int measuredHeight = storyDetailContainer.getMeasuredHeight();
		// The placeholder fills at least half of the space between the status bar and the bottom
		// bar, and grows by however much the detail block falls short of that half. For example,
		// with a 1920 px screen, a 60 px status bar and a 140 px bottom bar, half is 860. A 600 px
		// detail block then gives 860 + 260 = 1120, while a 900 px block gives 860.
		int placeholderHeight = measuredHeight < halfHeight ? halfHeight + (halfHeight - measuredHeight) : halfHeight;
		// The cast assumes placeholderLayout sits inside a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) placeholderLayout.getLayoutParams();
		layoutParams.height = placeholderHeight;
		placeholderLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * 获取作品详情
	 */
	void loadStoryInfo() {
		int index = 0;
		// The story info is fetched up to three times. A failed result or an exception both use up
		// one attempt, and setting index to 3 ends the loop after the first success.
		while (index < 3) {
			index++;
			try {
				// A blocking network call. Users who are not logged in send an empty token.
				GetStoryInfoResult storyRet = storyApi.getStoryInfo(storyIndex, accountManager.token().getOr(""));
				// Only the first element of Data is used, and an empty Data counts as a failed
				// attempt.
				if (storyRet.Result && storyRet.Data.length > 0) {
					story = storyRet.Data[0];
					index = 3;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// If all attempts fail, the screen closes, but only when there was no story before the
		// fetch. A story passed in through the intent stays in place.
		if (story == null) {
			showToast(getString(R.string.err_cannot_load_data));
			finish();
		}
		else {// 加载作品信息成功，绑定作品基本信息
			// Binding comes before loadComments, so the header is filled even if the comment fetch
			// fails.
			bindStoryInfo();

			// 加载评论列表
			loadComments();
		}
	}
	
	/**
	 * 获取热评+最新评论列表
	 */
	void loadComments() {
		// The new-comment list is local, while hot comments are kept in a field because
		// showComments reads them separately.
		hotComments = new ArrayList<Comment>();
		List<Comment> allComments = new ArrayList<Comment>();

		try {
			// currentPage and pageSum are not declared in this class and are read from the base
			// class. story must be non-null here.
			GetAllTypeStoryCommentWithPageSumResult result = storyApi.getAllTypeStoryComments(accountManager.token().getOr(""), story.Index,
					currentPage, commentPageSize, replyPreviewCount);
			if (result.Result && result.Data != null) {
				// 加载更多评论是要知道总页数
				this.pageSum = result.Data.PageSum;
				this.commentsCount = result.Data.CommentsCount;
				if (result.Data.HotComments != null) {
					hotComments.addAll(Arrays.asList(result.Data.HotComments));
				}
				if (result.Data.Comments != null) {
					allComments.addAll(Arrays.asList(result.Data.Comments));
				}
			}
		}
		catch (Exception ex) {
			// On failure both lists stay empty, so showComments shows the no-comments view with a
			// single write-comment row.
			ex.printStackTrace();
		}

		// 显示评论信息
		showComments(allComments);
	}
	
	/**
	 * 加载更多评论
	 */
	void loadMoreCommentsPage() {
		List<Comment> moreComments = new ArrayList<Comment>();

		// This call is not wrapped in try. An exception goes to loadMoreCommentsInBackground,
		// which then steps currentPage back by one.
		GetAllTypeStoryCommentWithPageSumResult result = storyApi.getAllTypeStoryComments(accountManager.token().getOr(""), story.Index,
				currentPage, commentPageSize, replyPreviewCount);
		// An empty or failed page leaves pageSum as it was, and an empty list is still passed on
		// to be appended.
		if (result.Result && result.Data != null && result.Data.Comments != null && result.Data.Comments.length > 0) {
			this.pageSum = result.Data.PageSum;
			moreComments.addAll(Arrays.asList(result.Data.Comments));
		}

		// An empty list adds no rows but still triggers notifyDataSetChanged.
		appendComments(moreComments);
		
	}
	
	/**
	 * 显示评论
	 */
	void showComments(List<Comment> comments) {
		List<CommentItem> renderComments = new ArrayList<CommentItem>();

		// 对于刚刚回复过的评论，放到最上面
		moveReplyCommentToTop(comments);
		
		// Hot rows come first, then new ones. Both use the first-page path, so each list gets its
		// own first-item flag.
		buildCommentItems(hotComments, renderComments, true, false);
		buildCommentItems(comments, renderComments, false, false);
		// The old adapter is dropped and a new one built, so a first-page load replaces the list
		// instead of adding to it.
		if (commentAdapter != null) {
			commentAdapter = null;
		}
		
		loadingCommentsLayout.setVisibility(View.GONE);
		// When there are no comments, a single write-comment item is added, so the list is never
		// left blank.
		if (renderComments.size() > 0) {
			noCommentsLayout.setVisibility(View.GONE);
		} else {
			noCommentsLayout.setVisibility(View.VISIBLE);

			// 没有评论处添加发表评论框
			CommentItem commentItem = new CommentItem();
			commentItem.IsWriteCommentView = true;
			renderComments.add(commentItem);
		}
		// story.Author must be non-null here, because its nickname is passed to the adapter.
		commentAdapter = new CommentAdapter(this, renderComments, this, story.Author.Nickname);
		
		commentAdapter.setTranslucent(true);
		// This is the server total, not the number of rows built.
		commentAdapter.setNewCommentCount(commentsCount);
		commentList.setAdapter(commentAdapter);
	}
	
	/**
	 * 构建评论显示项
	 */
	void buildCommentItems(List<Comment> comments, List<CommentItem> renderComments, boolean IsHotComment, boolean IsMoreComments) {
		if (comments != null && comments.size() > 0) {
			// In the hot list, this marks the first hot comment (first flag). In the new list, it
			// marks the first new comment (second flag). Comments from "load more" pages never get
			// either flag, because they are appended below existing items.
			boolean isFirstComment = true;
			for (Comment comment : comments) {
				int moreReplyCount = 0;
				boolean IsLastReply = false;

				// Example: with 5 replies and a preview of 3, moreReplyCount is 2. Three or fewer
				// replies give 0.
				if (comment.ReplyCount > replyPreviewCount) {
					moreReplyCount = comment.ReplyCount - replyPreviewCount;
				}
				// A comment with no replies is itself the last row of its group.
				if (comment.ReplyCount == 0) {
					IsLastReply = true;
				}

				if (IsMoreComments) {
					// Every row, including reply and more-replies rows, carries comment.ID, so
					// onCommentClicked can trace any row back to its comment.
					CommentItem commentItem = new CommentItem(false, false, false, false, comment, null, moreReplyCount, IsLastReply, comment.ID);
					renderComments.add(commentItem);
				} else {// 非 more comments
					if (IsHotComment) {
						CommentItem commentItem = new CommentItem(isFirstComment, false, false, false, comment, null, moreReplyCount, IsLastReply, comment.ID);
						renderComments.add(commentItem);
					} else {
						CommentItem commentItem = new CommentItem(false, isFirstComment, false, false, comment, null, moreReplyCount, IsLastReply, comment.ID);
						renderComments.add(commentItem);
					}

					if (isFirstComment) {
						isFirstComment = false;
					}
				}
				
				// 添加回复评论
				int index = 0;
				// A comment whose Replies is null gets neither reply rows nor a more-replies row,
				// even when ReplyCount is above 0.
				if (comment.Replies != null) {
					// Trace with ReplyCount 5 and a preview of 3: replies 1 to 3 are added with
					// IsLastReply false, the fourth ends the loop, and a more-replies row with a
					// count of 2 closes the group.
					for (CommentReply reply : comment.Replies) {
						index++;
						// At most replyPreviewCount replies are rendered, even if the server sends
						// more.
						if (index > replyPreviewCount) {
							break;
						}
						// A reply is flagged last only when every reply is shown. When replies are
						// cut off, the "more replies" item added below carries the last flag
						// instead.
						if (index == comment.ReplyCount) {
							IsLastReply = true;
						}
						// Author replies are found by nickname, and the flag is set on the reply
						// object itself.
						if (reply.From.Nickname.equals(story.Author.Nickname)) {
							// The comparison needs non-null reply.From, its Nickname, and
							// story.Author.
							reply.IsStoryAuthor = true;
						}
						
						renderComments.add(new CommentItem(false, false, true, false, null, reply, moreReplyCount, IsLastReply, comment.ID));
					}

					if (moreReplyCount > 0) {// 有更多回复，添加更多回复项
						renderComments.add(new CommentItem(false, false, false, true, null, null, moreReplyCount, true, comment.ID));
					}
				}
			} // for
		} // if	
	}
	
	/**
	 * 追加更多评论
	 */
	void appendComments(List<Comment> comments) {
		ArrayList<CommentItem> moreComments = new ArrayList<CommentItem>();

		Log.w("quill", "Fill more comments");

		// Passing true for IsMoreComments keeps the first-item flags off appended rows.
		buildCommentItems(comments, moreComments, false, true);

		// If no adapter exists yet, the built rows are dropped.
		if (commentAdapter != null) {
			commentAdapter.addComments(moreComments);
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Called after a like or unlike succeeds, so the row shows the new state and count.
	 */
	void refreshCommentAdapter() {
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 先放一个空的评论适配器
	 */
	void initEmptyAdapter() {
		ArrayList<CommentItem> emptyItems = new ArrayList<CommentItem>();
		if (commentAdapter != null) {
			commentAdapter = null;
		}
		// No story is known yet, so an empty author nickname is passed. showComments replaces this
		// adapter later.
		commentAdapter = new CommentAdapter(this, emptyItems, this, "");
		commentAdapter.setTranslucent(true);
		commentList.setAdapter(commentAdapter);
	}
	
	void bindStoryInfo() {
		try {
			// 标题
			toolbarTitle.setText(story.Title);
			
			// ConsumeTime is a string parsed as a long. A bad value throws, and the catch below
			// then skips every later binding step.
			String metadata = AppUtils.formatConsumeTime(Long.parseLong(story.ConsumeTime));
			// 类型
			if (story.Tags.length > 0) {
				// The first tag is joined straight onto the formatted time, and no separator is
				// added here.
				metadata += story.Tags[0];

				// 按类型名设置颜色
				GradientDrawable drawable = (GradientDrawable) metaContainer.getBackground();
				// Only the first tag decides the badge colour. The cast assumes the background is
				// a GradientDrawable.
				int color = TagColors.getColorForTag(story.Tags[0]);
				drawable.setColor(color);
			}
			// 头部中的标题
			titleText.setText(story.Title);
			
			summaryText.setText(story.Summary);
			metaText.setText(metadata);
			
			likeCountText.setText(AppUtils.formatCount(story.NiceRateCount));
			viewCountText.setText(AppUtils.formatCount(story.ViewCount));
			barrageCountText.setText(AppUtils.formatCount(story.BarrageCount));
			
			// 计算作品大小
			storySize = AppUtils.getStorySize(story);
			
			// 该作品是否已经成功下载过
			if (DownloadService.getInstance(this).isStoryCompleted(storyIndex)) {
				// A completed download shows the "done" label in place of the size.
				sizeText.setTextColor(Color.parseColor("#F22A5C"));
				sizeText.setText(getString(R.string.offline_done));
				Picasso.with(this).load(R.drawable.ic_downloaded).into(downloadIcon);
			} else {
				// 显示作品大小
				sizeText.setText(storySize);
			}

			// 作者昵称与头像，没有头像地址时显示默认头像
			if (story.Author != null) {
				authorNameText.setText(story.Author.Nickname);
			}
			
			// AvatarUrl must be non-null when Author is present.
			if (story.Author != null && !story.Author.AvatarUrl.isEmpty()) {
				AppUtils.loadAvatar(this, authorAvatar, story.Author.AvatarUrl);
			} else {
				Picasso.with(this).load(R.drawable.ic_default_avatar).into(authorAvatar);
			}
			
			// 加载封面图
			Picasso.with(this).load(ServerAddress.of("http://images.example/") + story.CoverURL + "?imageMogr2/format/webp").placeholder(R.drawable.default_placeholder)
					.error(R.drawable.default_story_cover).into(coverImage);
		} catch (Exception ex) {
			// Any failure skips the rest of the bindings, so the later views, the cover among
			// them, keep what they showed before.
			ex.printStackTrace();
		}
		
	}
	
	void openWriteComment() {
		// A storyIndex of 0 means no story is known, so nothing is opened.
		if (storyIndex != 0) {
			// The result comes back under WRITE_COMMENT_REQUEST_CODE.
			Intent intent = WriteCommentActivity_.intentBuilder(this).get();
			intent.putExtra("EXTRA_STORY_INDEX", storyIndex);
			startActivityForResult(intent, WRITE_COMMENT_REQUEST_CODE);
		}
	}
	
	void downloadStory() {
		MobclickAgent.onEvent(this, "DownloadStoryFromStoryInfo");
		if (story != null) {
			// Without a story, the click only records the analytics event. Progress then reaches
			// this screen through the listener added in onResume.
			DownloadService.getInstance(this).addStory(story, accountManager.token().getOr(""));
		}
	}
	
	/**
	 * 获取章节列表后从头开始阅读
	 */
	void loadChaptersAndRead() {
		try {
			// Chapters are fetched with an empty token. On success they are stored on story
			// itself, so a later read click skips this fetch.
			GetChapterListResult chapterRet = storyApi.getChapterList(storyIndex, "");
			if (chapterRet.Result && chapterRet.Data.length > 0) {
				story.Chapters = chapterRet.Data;
				Intent intent = RedirectActivity_.newBuilder(this).get();
				intent.putExtra("EXTRA_STORY", story);
				intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
				startActivity(intent);
			} else {
				showToast("获取章节信息失败");
			}
		} catch (Exception ex) {
			showToast("获取章节信息失败");
		}
	}
	
	/**
	 * 为作品领取 ticket
	 */
	void takeTicket(int storyIndex) {
		try {
			// A failed ticket is only logged, and the screen carries on.
			if (!storyApi.takeTicket(accountManager.token().get(), storyIndex).Result) {
				Log.d("DEBUG", "Take Ticket Failed on story:" + storyIndex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 显示折叠的 toolbar
	 */
	void showCollapsedToolbar() {
		toolbarLayout.setBackgroundResource(R.color.app_actionbar_background_color);
		titleContainer.setVisibility(View.VISIBLE);
		toolbarTitle.setVisibility(View.VISIBLE);
		
		// 顶部 toolbar 上需要隐藏的元素
		metaContainer.setVisibility(View.GONE);
		likeCountText.setVisibility(View.GONE);
		viewCountText.setVisibility(View.GONE);
		barrageCountText.setVisibility(View.GONE);
		likeIcon.setVisibility(View.GONE);
		viewCountIcon.setVisibility(View.GONE);
		barrageIcon.setVisibility(View.GONE);
	}
	
	/**
	 * 显示正常的 toolbar
	 */
	void showExpandedToolbar() {
		// #00FFFFFF has zero alpha, so the toolbar becomes fully transparent over the cover.
		toolbarLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		titleContainer.setVisibility(View.GONE);
		toolbarTitle.setVisibility(View.GONE);
		
		// 显示 toolbar 
		metaContainer.setVisibility(View.VISIBLE);
		likeCountText.setVisibility(View.VISIBLE);
		viewCountText.setVisibility(View.VISIBLE);
		barrageCountText.setVisibility(View.VISIBLE);
		likeIcon.setVisibility(View.VISIBLE);
		viewCountIcon.setVisibility(View.VISIBLE);
		barrageIcon.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The location array is reused, so no array is allocated on each scroll event.
		authorLayout.getLocationInWindow(authorLocation);

		// 需要折叠 toolbar
		if (authorLocation[1] < scrollThreshold) {
			// Example: with the author row's top at 200 px and a threshold of 261 px, this branch
			// runs. The collapsed look is applied only when the flag is true, and clearing the
			// flag stops later events from applying it again.
			if (toolbarCollapsed) {
				showCollapsedToolbar();
			}
			toolbarCollapsed = false;
		} else {// 显示 toolbar
			// While the author row is at or below the threshold, the expanded look is applied once
			// and the flag is set.
			if (!toolbarCollapsed) {
				showExpandedToolbar();
			}
			toolbarCollapsed = true;
		}

		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	void closeActivity() {
		finish();
	}
	
	void setStatusText(String message) {
		// sizeText also shows the size and the done label, so progress text overwrites them.
		sizeText.setText(message);
	}
	
	void handleShareResult(int resultCode, Intent data) {
		if (shareService == null) {
			shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
		}
		
		// SSO 授权回调
		UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(5668);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(5668, resultCode, data);
			// 新浪微博关注
			shareService.getConfig().addFollow(SHARE_MEDIA.SINA, "YOUR_WEIBO_UID");
		}
	}
	
	@Override
	public void onProgress(int cur, int total) {
		// Once the story is fully downloaded, this switches the size line to the "done" state.
		if (DownloadService.getInstance(this).isStoryCompleted(storyIndex)) {
			// cur and total are not read. Completion is checked with the service by storyIndex.
			sizeText.setTextColor(Color.parseColor("#F22A5C"));
			setStatusText(getString(R.string.offline_done));
			Picasso.with(this).load(R.drawable.ic_downloaded).into(downloadIcon);
		}
	}
	
	@Override
	public void onProgress(int cur, int total, long rate, boolean inProgress) {
		// The progress arguments are ignored, and the cached size is read from the service
		// instead. The total is the storySize set by bindStoryInfo.
		long size = DownloadService.getInstance(this).getCachedSize(storyIndex);
		// With nothing cached, only the total size is shown. Otherwise the line reads
		// cached/total, for example "1.2MB/3.4MB".
		if (size != 0) {
			setStatusText(AppUtils.formatSize(size) + "/" + storySize);
		} else {
			setStatusText(storySize);
		}
	}
	
	@Override
	public void onAgree(CommentAgreeBinder commentAgreeBinder) {
		// Without a token, the login screen opens and no like request is sent.
		if (accountManager.token().exists()) {
			// toggleLike makes its network call first. The animation then plays whether or not the
			// server accepted the like.
			toggleLike(commentAgreeBinder);
			
			if (commentAgreeBinder.imageView != null) {
				Animator animator = AnimatorInflater.loadAnimator(StoryDetailListActivity.this, R.animator.agree_scale);
				animator.setTarget(commentAgreeBinder.imageView);
				animator.start();
			}
		} else {
			LoginActivity_.createBuilder(this).startForResult(LOGIN_REQUEST_CODE);
		}
	}
	
	void onCommentClicked(CommentItem commentItem) {
		if (accountManager.token().exists()) {
			if (commentItem != null) {
				// Reply rows open the writer with the comment ID and the reply being answered. All
				// other rows open the comment detail screen.
				if (commentItem.IsReply) {
					// 回复某条回复
					Intent i = WriteCommentActivity_.intentBuilder(this).get();
					i.putExtra("EXTRA_STORY_INDEX", storyIndex);
					i.putExtra("EXTRA_COMMENT_ID", commentItem.CommentId);
					i.putExtra("EXTRA_COMMENT_REPLY", commentItem.UserReply);
					startActivityForResult(i, WRITE_COMMENT_REQUEST_CODE);
				} else {// 主评论区
					Intent i = CommentDetailActivity_.newIntentBuilder(this).get();
					if (commentItem.IsMoreReply) {
						// A "more replies" row holds no comment, so the full comment is looked up
						// by its ID.
						i.putExtra("EXTRA_COMMENT", commentAdapter.findCommentById(commentItem.CommentId));
					} else {
						i.putExtra("EXTRA_COMMENT", commentItem.UserComment);
					}
					i.putExtra("EXTRA_COMMENT_DETAIL_PARAM_ID", commentItem.CommentId);
					i.putExtra("EXTRA_COMMENT_DETAIL_PARAM_TYPE", "Comment");
					i.putExtra("EXTRA_STORY", story);
					// The detail screen reuses the write-comment request code.
					startActivityForResult(i, WRITE_COMMENT_REQUEST_CODE);
				}
			}
		} else {
			LoginActivity_.createBuilder(this).startForResult(LOGIN_REQUEST_CODE);
		}
	}
	
	void onWriteCommentResult(int result, Intent data) {
		// Only RESULT_FIRST_USER means a comment or reply was posted.
		if (result == RESULT_FIRST_USER) {
			if (data != null) {
				pendingCommentId = data.getStringExtra("EXTRA_COMMENT_ID");
				if (pendingCommentId != null) {
					// This asks the next showComments to move the comment with this ID to the top.
					pendingCommentAtTop = true;
				}
			}
			// This makes the next refreshAdapterIfNeeded skip one refresh.
			commentPosted = true;
		} else {
			// Any other result clears both flags, so an earlier pending comment is not moved
			// later.
			commentPosted = false;
			pendingCommentAtTop = false;
		}
	}
	
	@Override
	protected boolean refreshAdapterIfNeeded() {
		// Returns true only when notifyDataSetChanged actually ran.
		boolean refreshed = false;
		// The posted-comment flag is consumed here, so only one refresh is skipped.
		if (commentPosted) {
			commentPosted = false;
		} else if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
			refreshed = true;
		}
		return refreshed;
	}
	
	/**
	 * 如果评论刚刚写完，将此评论置顶
	 */
	void moveReplyCommentToTop(List<Comment> comments) {
		// The request is one-shot. It is cleared even when the comment is not on this page.
		if (pendingCommentAtTop) {
			pendingCommentAtTop = false;

			Comment pendingComment = null;
			for (Comment comment : comments) {
				// Every comment ID must be non-null for equals to run.
				if (comment.ID.equals(pendingCommentId)) {
					pendingComment = comment;
					break;
				}
			}

			if (pendingComment != null) {
				// Example: IDs [a, b, c] with c pending become [c, a, b]. This runs before the
				// rows are built, so the moved comment still sits below the hot comments.
				comments.remove(pendingComment);
				comments.add(0, pendingComment);
			}
		}
	}
	
	void toggleLike(CommentAgreeBinder commentAgreeBinder) {
		try {
			if (commentAgreeBinder.comment != null) {
				if (commentAgreeBinder.comment.IsLiked) {
					// The local state changes only after the server reports success.
					if (storyApi.unlikeComment(accountManager.token().getOr(""), commentAgreeBinder.comment.ID).Result) {
						commentAgreeBinder.comment.IsLiked = false;
						// The like count is clamped so it never drops below 0.
						if (commentAgreeBinder.comment.LikeCount <= 0) {
							commentAgreeBinder.comment.LikeCount = 0;
						} else {
							commentAgreeBinder.comment.LikeCount--;
						}
						refreshCommentAdapter();
					}
				} else if (storyApi.likeComment(accountManager.token().getOr(""), commentAgreeBinder.comment.ID).Result) {
					commentAgreeBinder.comment.IsLiked = true;
					// A like has no upper clamp and raises the count by one.
					commentAgreeBinder.comment.LikeCount++;
					refreshCommentAdapter();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void loadData() {
		// Loading data does the same work as hideLoading: story info first, then the first comment
		// page.
		hideLoading();
	}
	
	@Override
	protected void onRefreshFinished() {
	}
	
	// refreshList calls hideLoading next, which loads page 1.
	@Override
	protected void reloadData() {
	}
	
	@Override
	protected void loadMoreData() {
		// On failure, the fetch rolls currentPage back by one.
		loadMoreCommentsInBackground();
	}
	
	// StoryDetailListActivity_ runs this on a worker: page 1, then the overlay through setLoading on
	// the UI thread.
	@Override
	void hideLoading() {
		loadStoryInfo();
		// This runs even when loadStoryInfo has already called finish.
		setLoading(false);
	}
	
	// StoryDetailListActivity_ runs this on a worker: the next comment page, rolled back on failure
	// as loadNextPage does.
	void loadMoreCommentsInBackground() {
		try {
			loadMoreCommentsPage();
		} catch (Exception e) {
			e.printStackTrace();
			currentPage--;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The listener is registered in onResume and removed here, so progress updates only reach
		// this screen while it is visible.
		DownloadService.getInstance(this).removeListener(this);
		
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DownloadService.getInstance(this).addListener(this);
		
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Can be null
		story = intent.getParcelableExtra("EXTRA_STORY");

		// 故事ID
		this.storyIndex = intent.getIntExtra("EXTRA_STORY_INDEX", 0);

		if (story != null) {
			// The story's own Index takes precedence over the index extra.
			this.storyIndex = story.Index;
		}

		// With neither a story nor an index, the screen closes at once.
		if (story == null && this.storyIndex == 0) {
			Toast.makeText(this, getString(R.string.err_cannot_load_data), Toast.LENGTH_SHORT).show();
			// finish does not end onCreate early. initView checks isFinishing to skip its setup.
			finish();
		}	
	}
}
