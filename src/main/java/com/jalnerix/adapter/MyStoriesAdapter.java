/*
 * Lists the user's own stories. Each item is either an unpublished local draft or a server story
 * with a status, and getView binds each row through one of three binders. One piece of state is
 * shared across rows: selectedItem, the single item whose edit menu is open. Tapping a row's edit
 * icon sets or clears it and refreshes the list, and every menu action clears it before calling
 * the listener. updateStory, removeLocalStory and addItems change the held list in place, and of
 * these only removeLocalStory refreshes the view.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.MyStoryItem;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.MyStoryListener;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyStoriesAdapter extends BaseAdapter {

	static class MyStoryViewHolder {
		public ImageView cover, cancelReasonIcon, specialWatchIcon, commentIcon, editIcon;
		public TextView title, summary, commentCount, viewCount, barrageCount, niceCount, ordinaryCount, awfulCount,
			statusView, padding, deleteButton, editButton;
		public LinearLayout editMenu;
	}
	
	private Context context;
	private List<MyStoryItem> items;
	
	/**
	 * Receives row actions. While it is null, the menu buttons and the removal-reason icon do
	 * nothing.
	 */
	private MyStoryListener listener;
	
	/**
	 * Compared by identity in getView, so at most one row shows its edit menu.
	 */
	private MyStoryItem selectedItem;
	
	public MyStoriesAdapter(Context c, List<MyStoryItem> items) {
		this.context = c;
		this.items = items;
	}
	
	/**
	 * Assumes CoverCrop is non-null. An all-zero crop fetches the small cover unchanged. Any other
	 * crop fetches the full cover with the crop box as query parameters; for example W=640, H=360,
	 * X=0, Y=20 gives crop/!640x360a0a20. Both request webp and fall back to the default banner on
	 * error.
	 */
	private void loadCover(ImageView cover, StoryV3 story) {
		if ((story.SmallCoverURL != null && !story.SmallCoverURL.isEmpty()) ||
			(story.CoverURL != null && !story.CoverURL.isEmpty())) {
			String url = (story.CoverCrop.H == 0 && story.CoverCrop.W == 0 
					&& story.CoverCrop.X == 0 && story.CoverCrop.Y == 0) ? 
						ServerAddress.of("http://app.example/") + story.SmallCoverURL + "?imageMogr2/format/webp" : 
							ServerAddress.of("http://cdn.example/") + story.CoverURL + 
								String.format("?imageMogr2/crop/!%dx%da%da%d/format/webp", 
										story.CoverCrop.W, story.CoverCrop.H, story.CoverCrop.X, 
										story.CoverCrop.Y);
			
			Picasso.with(context)
			.load(url)
			.error(R.drawable.default_story_cover_banner)
			.placeholder(R.drawable.default_placeholder)
			.into(cover);
			
		} else {
			// With neither URL set, the bundled banner is shown directly.
			Picasso.with(context)
			.load(R.drawable.default_story_cover_banner)
			.placeholder(R.drawable.default_placeholder)
			.into(cover);
		}
	}
	
	/**
	 * Binds a server story with status 1 or 9. Title, summary and cover come from bindStoryInfo,
	 * which prefers the local draft's values when they are present.
	 */
	private void bindPublished(final MyStoryViewHolder holder, final MyStoryItem item) {
		StoryV3 story = item.Story;
		
		bindStoryInfo(holder, item);
		
		// A positive Ticket greys out the title and summary. Otherwise the normal colours are set
		// again, which a recycled row needs.
		if (story.Ticket > 0) {
			holder.title.setTextColor(Color.parseColor("#C4C4C4"));
			holder.summary.setTextColor(Color.parseColor("#C4C4C4"));
		} else {
			holder.title.setTextColor(Color.parseColor("#434343"));
			holder.summary.setTextColor(Color.parseColor("#929292"));
		}
		
		// The delete button and its spacer are hidden for published stories.
		holder.deleteButton.setVisibility(View.GONE);
		holder.padding.setVisibility(View.GONE);
		
		// Closing the menu and clearing selectedItem before calling the listener keeps the menu
		// closed when the list is next redrawn.
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					holder.editMenu.setVisibility(View.GONE);
					selectedItem = null;
					listener.onMyStorySelected(item);
				}
			}
		});
		
		// Status 1 gets one label. Every other status reaching here, which getView limits to 9,
		// gets the other label.
		if (story.Status == 1) {
			holder.statusView.setText("已发布");
		} else {
			holder.statusView.setText("预览作品");
		}
		holder.statusView.setTextColor(Color.parseColor("#979797"));
		holder.editIcon.setVisibility(View.VISIBLE);
		
		// Every count goes through AppUtils.formatCount; only the comment count carries a text
		// prefix.
		holder.commentCount.setText("评论 " + AppUtils.formatCount(story.CommentCount));
		holder.viewCount.setText(AppUtils.formatCount(story.ViewCount));
		holder.barrageCount.setText(AppUtils.formatCount(story.BarrageCount));
		holder.niceCount.setText(AppUtils.formatCount(story.NiceRateCount));
		holder.ordinaryCount.setText(AppUtils.formatCount(story.OrdinaryRateCount));
		holder.awfulCount.setText(AppUtils.formatCount(story.AwfulRateCount));
	}
	
	/**
	 * Binds a local draft with no server story. It uses the cover from the local file path, the
	 * draft's own texts and zeroed counts.
	 */
	private void bindOffline(final MyStoryViewHolder holder, final MyStoryItem item) {
		// Captured once so both click handlers report the same id. nullToEmpty makes a missing id
		// arrive as an empty string.
		final String localStoryId = item.LocalStory.LocalStoryId;
		
		if (item.LocalStory.StoryCoverHor != null && item.LocalStory.StoryCoverHor.length() > 0) {
			File f = new File(item.LocalStory.StoryCoverHor);
			Picasso.with(context)
			.load(f)
			.error(R.drawable.default_story_cover_banner)
			.placeholder(R.drawable.default_placeholder)
			.into(holder.cover);
		} else {
			Picasso.with(context)
			.load(R.drawable.default_story_cover_banner)
			.error(R.drawable.default_story_cover_banner)
			.placeholder(R.drawable.default_placeholder)
			.into(holder.cover);
		}
		
		// Of the three binders, only this one shows the delete button and its spacer.
		holder.deleteButton.setVisibility(View.VISIBLE);
		holder.padding.setVisibility(View.VISIBLE);
		
		// For drafts, the edit button reports onEditDraft and the delete button onDeleteDraft, both
		// with the local id.
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					holder.editMenu.setVisibility(View.GONE);
					selectedItem = null;
					listener.onEditDraft(AppUtils.nullToEmpty(localStoryId));
				}
			}
		});
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					holder.editMenu.setVisibility(View.GONE);
					selectedItem = null;
					listener.onDeleteDraft(AppUtils.nullToEmpty(localStoryId));
				}
			}
		});
		
		// An empty or missing name is shown as a fixed placeholder title.
		holder.title.setText(AppUtils.nullToEmpty(item.LocalStory.StoryName).equals("") ? 
				"尚未命名" : AppUtils.nullToEmpty(item.LocalStory.StoryName));
		holder.summary.setText(item.LocalStory.StoryDescription);
		holder.title.setTextColor(Color.parseColor("#434343"));
		holder.summary.setTextColor(Color.parseColor("#929292"));
		
		holder.statusView.setText("未发布");
		holder.statusView.setTextColor(Color.parseColor("#F5A623"));
		
		holder.editIcon.setVisibility(View.VISIBLE);
		
		holder.commentCount.setText("评论 0");
		holder.viewCount.setText("0");
		holder.barrageCount.setText("0");
		holder.niceCount.setText("0");
		holder.ordinaryCount.setText("0");
		holder.awfulCount.setText("0");
	}
	
	/**
	 * Binds a story with status 7 or 3. It adds the removal-reason icon, which getView hides for
	 * every row before binding.
	 */
	private void bindRemoved(final MyStoryViewHolder holder, final MyStoryItem item) {
		bindStoryInfo(holder, item);
		
		holder.cancelReasonIcon.setVisibility(View.VISIBLE);
		holder.cancelReasonIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The story's Reason string is handed to showRemovalReason.
					listener.showRemovalReason(item.Story.Reason);
				}
				
			}
		});
		
		holder.deleteButton.setVisibility(View.GONE);
		holder.padding.setVisibility(View.GONE);
		
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					holder.editMenu.setVisibility(View.GONE);
					selectedItem = null;
					listener.onMyStorySelected(item);
				}
			}
		});
		
		// Same colour rule as bindPublished: a positive Ticket greys out the texts.
		if (item.Story.Ticket > 0) {
			holder.title.setTextColor(Color.parseColor("#C4C4C4"));
			holder.summary.setTextColor(Color.parseColor("#C4C4C4"));
		} else {
			holder.title.setTextColor(Color.parseColor("#434343"));
			holder.summary.setTextColor(Color.parseColor("#929292"));
		}
		
		holder.statusView.setText("已下架");
		holder.statusView.setTextColor(Color.parseColor("#F22A5C"));
		
		holder.editIcon.setVisibility(View.VISIBLE);
		
		holder.commentCount.setText("评论 " + AppUtils.formatCount(item.Story.CommentCount));
		holder.viewCount.setText(AppUtils.formatCount(item.Story.ViewCount));
		holder.barrageCount.setText(AppUtils.formatCount(item.Story.BarrageCount));
		holder.niceCount.setText(AppUtils.formatCount(item.Story.NiceRateCount));
		holder.ordinaryCount.setText(AppUtils.formatCount(item.Story.OrdinaryRateCount));
		holder.awfulCount.setText(AppUtils.formatCount(item.Story.AwfulRateCount));
	}
	
	/**
	 * Local draft values win over server values only when they are non-empty. A blank local name
	 * falls back to Story.Title and a blank description to Story.Summary. A local cover is used
	 * only if its file still exists; otherwise loadCover fetches the server cover, so Story must
	 * be non-null whenever a local value is missing.
	 */
	private void bindStoryInfo(MyStoryViewHolder holder, MyStoryItem item) {
		
		boolean hasCover = false;
		
		if (item.LocalStory != null && AppUtils.nullToEmpty(item.LocalStory.StoryName).length() > 0) {
			holder.title.setText(item.LocalStory.StoryName);
		} else {
			holder.title.setText(item.Story.Title);
		}
		
		if (item.LocalStory != null && AppUtils.nullToEmpty(item.LocalStory.StoryDescription).length() > 0) {
			holder.summary.setText(item.LocalStory.StoryDescription);
		} else {
			holder.summary.setText(item.Story.Summary);
		}
		
		if (item.LocalStory != null && item.LocalStory.StoryCoverHor != null && item.LocalStory.StoryCoverHor.length() > 0) {
			File f = new File(item.LocalStory.StoryCoverHor);
			if (f.exists()) {
				Picasso.with(context)
				.load(f)
				.error(R.drawable.default_story_cover_banner)
				.placeholder(R.drawable.default_placeholder)
				.into(holder.cover);
				
				hasCover = true;
			}
		}
		
		if (!hasCover) {
			loadCover(holder.cover, item.Story);
		}

	}

	/**
	 * Refreshes the list only when a menu was open.
	 */
	public void clearSelection() {
		if (selectedItem != null) {
			selectedItem = null;
			notifyDataSetChanged();
		}
	}
	
	public void setListener(MyStoryListener l) {
		this.listener = l;
	}
	
	/**
	 * Matches items by local draft id or, for items without a draft, by Story.Index equal to the
	 * draft's MappingStoryId. Every match gets the new draft, and gets the new story only when one
	 * is passed. localStory must be non-null, and the list is not refreshed here.
	 */
	public void updateStory(LocalEditStory localStory, StoryV3 story) {
		if (items != null) {
			for (MyStoryItem item : items) {
				if ((item.LocalStory != null && item.LocalStory.LocalStoryId != null 
						&& item.LocalStory.LocalStoryId.equals(localStory.LocalStoryId)) || 
						(item.Story != null && item.LocalStory == null && item.Story.Index == localStory.MappingStoryId)) {
					item.LocalStory = localStory;
					if (story != null) {
						item.Story = story;
					}
				}
			}
		}
	}
	
	public void removeLocalStory(String localStoryId) {
		// Matches are gathered first and removed after the loop, because removing inside a
		// for-each over the list would throw ConcurrentModificationException.
		List<MyStoryItem> localStories = new ArrayList<MyStoryItem>();
		if (items != null) {
			for (MyStoryItem item : items) {
				// Only drafts in state 500 with the given id are removed.
				if (item.LocalStory != null && item.LocalStory.LocalStoryId != null 
						&& item.LocalStory.LocalStoryId.equals(localStoryId) && item.LocalStory.StoryState == 500) {
					localStories.add(item);
				}
			}
			items.removeAll(localStories);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * When no list was held, the passed list itself becomes the adapter's list, so later changes
	 * to it show up here. No refresh is triggered.
	 */
	public void addItems(List<MyStoryItem> more) {
		if (items != null) {
			items.addAll(more);
		} else {
			items = more;
		}
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyStoryViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_my_stories_item, parent, false);
			holder = new MyStoryViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.img_story);
			holder.title = (TextView) convertView.findViewById(R.id.tv_story_title);
			holder.summary = (TextView) convertView.findViewById(R.id.tv_story_summary);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.viewCount = (TextView) convertView.findViewById(R.id.tv_read_num);
			holder.barrageCount = (TextView) convertView.findViewById(R.id.tv_barrage_num);
			holder.niceCount = (TextView) convertView.findViewById(R.id.tv_nice_num);
			holder.ordinaryCount = (TextView) convertView.findViewById(R.id.tv_normal_num);
			holder.awfulCount = (TextView) convertView.findViewById(R.id.tv_awful_num);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_story_status);
			holder.editButton = (TextView) convertView.findViewById(R.id.tv_menu_edit);
			holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_menu_delete);
			holder.editMenu = (LinearLayout) convertView.findViewById(R.id.layout_edit_menu);
			holder.padding = (TextView) convertView.findViewById(R.id.tv_padding);
			holder.cancelReasonIcon = (ImageView) convertView.findViewById(R.id.img_cancel_reason);
			holder.specialWatchIcon = (ImageView) convertView.findViewById(R.id.img_special_watch);
			holder.commentIcon = (ImageView) convertView.findViewById(R.id.img_comment);
			holder.editIcon = (ImageView) convertView.findViewById(R.id.img_edit_story);
			
			// These icons are the same on every row, so they are loaded once when the row is
			// created.
			Picasso.with(context).load(R.drawable.ic_watch_gray).into(holder.specialWatchIcon);
			Picasso.with(context).load(R.drawable.ic_danmu_gray).into(holder.commentIcon);
			
			convertView.setTag(holder);
		} else {
			holder = (MyStoryViewHolder) convertView.getTag();
		}

		// The binders below are exclusive: the offline case needs a null Story, and the published
		// and removed status sets do not overlap, so at most one runs.
		final MyStoryItem item = items.get(position);
		
		holder.editMenu.setVisibility(View.GONE);
		// Reset before binding, because only bindRemoved shows this icon and a recycled row may
		// have shown it.
		holder.cancelReasonIcon.setVisibility(View.GONE);
		
		if (selectedItem == item) {
			holder.editMenu.setVisibility(View.VISIBLE);
		} else {
			holder.editMenu.setVisibility(View.GONE);
		}
		
		// Toggles this row's menu. notifyDataSetChanged then redraws every row, which closes a
		// menu open on another row because selectedItem now names only this item.
		holder.editIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (holder.editMenu.getVisibility() == View.GONE) {
					selectedItem = item;
					holder.editMenu.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				} else {
					selectedItem = null;
					holder.editMenu.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
				
			}
		});
		
		// state 500: local story that has not been published yet
		if (item.LocalStory != null && item.LocalStory.StoryState == 500 && item.Story == null) {
			bindOffline(holder, item);
		}
		
		// status 1: published, 9: preview
		if (item.Story != null && (item.Story.Status == 1 || item.Story.Status == 9)) {
			bindPublished(holder, item);
		}

		// status 7 and 3: taken down
		if (item.Story != null && (item.Story.Status == 7 
				|| item.Story.Status == 3)) {
			bindRemoved(holder, item);
		}
		
		return convertView;
	}

}
