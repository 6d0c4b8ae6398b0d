/*
 * Shows the stories held by the DownloadService singleton as fixed-height rows, each with a cover
 * image on the left and a title, summary, author, view count and colour-tagged duration. The list
 * is fetched once in the constructor and again only when reloadStories is called, so callers have
 * to reload and then notify the list view to pick up changes. Row height and image width are
 * worked out from screen sizes passed in at construction and applied once, when each row view is
 * first inflated.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.DownloadService;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.mobok.R;
import com.jalnerix.mobok.StoryListener;
import com.jalnerix.util.AppUtils;
import com.jalnerix.util.TagColors;

import java.math.BigDecimal;
import java.util.List;

public class SpecialStoryAdapter extends BaseAdapter {

	private List<StoryV3> stories = null;
	private Context context = null;
	private int imageWidth = 0;
	private int itemHeight = 0;
	private StoryListener storyListener = null;

	public SpecialStoryAdapter(Context context, int imageWidth, int screenHeight,
			StoryListener storyListener) {
		this.context = context;
		this.imageWidth = imageWidth;
		this.storyListener = storyListener;
		// Integer division happens before BigDecimal sees the value, so the value is already whole
		// and the rounding changes nothing. For example, a screen height of 1001 gives 125, and
		// 1920 gives 240.
		itemHeight = new BigDecimal(screenHeight / 8).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();
		this.stories = DownloadService.getInstance(this.context).getStories();
	}
	
	/**
	 * Swaps in the service's current list without notifying observers. The caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void reloadStories() {
		stories = DownloadService.getInstance(context).getStories();
	}

	@Override
	public int getCount() {
		return this.stories != null ? this.stories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.stories != null ? stories.get(position) : null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SpecialStoryHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_special_story_item, parent, false);
			holder = new SpecialStoryHolder();

			holder.paddingHeader = (FrameLayout) convertView
					.findViewById(R.id.layout_padding_header);

			holder.specialContainer = (RelativeLayout) convertView
					.findViewById(R.id.layout_special_container);

			// The fixed height is applied only when the view is inflated. Recycled rows keep it
			// because every row is built the same way.
			RelativeLayout.LayoutParams containerLayout = (android.widget.RelativeLayout.LayoutParams) holder.specialContainer
					.getLayoutParams();
			containerLayout.height = itemHeight;
			containerLayout.width = RelativeLayout.LayoutParams.MATCH_PARENT;

			holder.specialContainer.setLayoutParams(containerLayout);

			holder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_special_img);

			// The cover takes a third of the given image width, for example 1080 gives 360 pixels,
			// with a 1 px top margin and a 2 px bottom margin.
			android.widget.RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
					imageWidth / 3, RelativeLayout.LayoutParams.MATCH_PARENT);
			imageLayout.setMargins(0, 1, 0, 2); //left,top,right,bottom
			holder.imageLayout.setLayoutParams(imageLayout);

			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.img_special_item_story);
			holder.watchIcon = (ImageView) convertView
					.findViewById(R.id.img_special_watch);

			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_special_story_title);
			holder.summaryText = (TextView) convertView
					.findViewById(R.id.tv_special_story_summary);
			holder.authorText = (TextView) convertView
					.findViewById(R.id.tv_special_author_name);
			holder.viewCountText = (TextView) convertView
					.findViewById(R.id.tv_special_view_num);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_special_story_time);
			holder.indexText = (TextView) convertView
					.findViewById(R.id.tv_story_mask_index);
			holder.maskLayout = (FrameLayout) convertView
					.findViewById(R.id.layout_recommend_story_mask);
			holder.bottomLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_special_story_bottom);
			
			// The default banner and the grey watch icon are loaded once, when the view is
			// inflated. The banner is replaced when a story is bound.
			Picasso.with(context).load(R.drawable.default_story_cover_banner)
			.into(holder.coverImage);
			Picasso.with(context).load(R.drawable.ic_watch_gray).into(holder.watchIcon);
			convertView.setTag(holder);

		} else {
			holder = (SpecialStoryHolder) convertView.getTag();
			// Clears the text fields and hides the mask on reuse, so a row whose story is null
			// doesn't show the previous story's text.
			holder.titleText.setText("");
			holder.summaryText.setText("");
			holder.authorText.setText("");
			holder.viewCountText.setText("");
			holder.maskLayout.setVisibility(View.GONE);
		}

		final StoryV3 story = (StoryV3) getItem(position);

		if (story != null) {
			
			// Only the first row has no top spacing above it.
			if(position == 0) {
				holder.paddingHeader.setVisibility(View.GONE);
			} else {
				holder.paddingHeader.setVisibility(View.VISIBLE);
			}
			holder.titleText.setText(story.Title);
			holder.summaryText.setText(story.Summary);
			holder.authorText.setText(story.Author.Nickname);
			holder.viewCountText.setText(AppUtils.formatCount(story.ViewCount));
			// ConsumeTime is held as a string. Long.parseLong throws NumberFormatException unless
			// it is a decimal long.
			String consumeTime = AppUtils.formatDuration(Long
					.parseLong(story.ConsumeTime));
			holder.timeText.setText(consumeTime);
			// The background is first reset to the colour for an empty tag, so a recycled row
			// doesn't keep the previous story's tag colour. The first tag, if there is one, then
			// overrides it.
			holder.timeText.setBackgroundColor(TagColors.getColorForTag(""));
			if (story.Tags.length > 0) {
				holder.timeText.setBackgroundColor(TagColors
						.getColorForTag(story.Tags[0]));
			}
			if ((story.SmallCoverURL != null && !story.SmallCoverURL.isEmpty())
					|| (story.CoverURL != null && !story.CoverURL.isEmpty())) {
				// A crop with all four values zero counts as no crop, and the small cover is
				// requested. Otherwise the full cover is cropped on the server: W=300, H=200,
				// X=10, Y=20 gives "?imageMogr2/crop/!300x200a10a20/format/webp".
				boolean emptyCrop = story.CoverCrop.H == 0
						&& story.CoverCrop.W == 0 && story.CoverCrop.X == 0
						&& story.CoverCrop.Y == 0;
				
				String url = "";
				if(emptyCrop) {
					url = ServerAddress.of("http://static.example/") + story.SmallCoverURL + "?imageMogr2/format/webp";
				} else {
					url = ServerAddress.of("http://cdn.example/") + story.CoverURL
							+ String.format(
									"?imageMogr2/crop/!%dx%da%da%d/format/webp",
									story.CoverCrop.W, story.CoverCrop.H,
									story.CoverCrop.X, story.CoverCrop.Y);
				}
				Picasso.with(context).load(url)
						.placeholder(R.drawable.default_placeholder)
						.into(holder.coverImage);

			} else {
				// A story with no cover URLs gets the bundled banner, so a recycled row doesn't
				// keep the previous story's cover.
				Picasso.with(context)
						.load(R.drawable.default_story_cover_banner)
						.placeholder(R.drawable.default_placeholder)
						.into(holder.coverImage);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's views in the view tag, so a recycled row skips the findViewById lookups and
	 * the layout-parameter setup done on inflation.
	 */
	static class SpecialStoryHolder {
		public FrameLayout paddingHeader;
		public RelativeLayout imageLayout;
		public ImageView coverImage;
		public ImageView watchIcon;
		public TextView titleText;
		public TextView summaryText;
		public TextView authorText;
		public TextView viewCountText;
		public TextView timeText;
		public TextView indexText;
		public FrameLayout maskLayout;
		public RelativeLayout bottomLayout;
		public RelativeLayout specialContainer;
	}
}
