/*
 * Binds a list of StoryV3 items to rows of list_special_story_item. The constructors fix the row
 * height and image width from the screen size. getView inflates a row once, sizes it and caches
 * its views in a SpecialStoryHolder tag, or it reuses a recycled row after clearing its texts and
 * rank mask. Each row then shows the publish age, title, summary, author, view count and a
 * duration with a tag color, plus a cover loaded with Picasso. The first row can get a header gap,
 * and the first three rows can get rank badges. Both flags are read on every getView, so setting
 * them affects only rows bound afterwards.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.mobok.R;
import com.jalnerix.mobok.StoryListener;
import com.jalnerix.util.AppUtils;
import com.jalnerix.util.TagColors;

import java.math.BigDecimal;
import java.util.List;

/**
 * List adapter for StoryV3 rows. Row sizes come from the screen width and height given to the
 * constructor and are applied only when a row view is first inflated.
 */
public class SpecialStoryAdapter2 extends ArrayAdapter<StoryV3> {
	/**
	 * Used to inflate rows and as the Picasso context; the same object is also passed to the
	 * superclass.
	 */
	private Context context;
    /**
     * Screen size in pixels as given to the constructor; screenWidth sets the image column width
     * and screenHeight sets itemHeight.
     */
    int screenWidth = 0;
	int screenHeight = 0;
    int itemHeight = 0;
    /**
     * When true, positions 0 to 2 show a numbered, colored mask as a rank badge.
     */
    boolean showRanking= false;
    private StoryListener storyListener;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    static class SpecialStoryHolder {
        public TextView tvPublishTime;
        public ImageView imgCover;
        public ImageView imgWatch;
        public TextView tvTitle;
        public TextView tvSummary;
        public TextView tvAuthorName;
        public TextView tvViewNum;
        public TextView tvStoryTime;
        public TextView tvMaskIndex; //编号
        public RelativeLayout layoutImg;
        public RelativeLayout layoutContainer;
        public FrameLayout layoutMask;
        public RelativeLayout layoutBottom;
        public FrameLayout layoutPaddingHeader; //间隔部分
    }

    /**
     * When true, position 0 shows the padding header; it defaults to true, unlike showRanking.
     */
    boolean showHeader = true;
    /**
     * Same sizing as the five-argument constructor, but leaves storyListener null.
     */
    public SpecialStoryAdapter2(Context context, List<StoryV3> stories, int screenWidth, int screenHeight) {
        super(context, R.layout.list_special_story_item, stories);
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // itemHeight is screenHeight / 7.5, rounded half up (mode 4) to an int. For example, 1000
        // / 7.5 = 133.33 gives 133, and 1080 gives 144.
        this.itemHeight = (new BigDecimal(this.screenHeight / 7.5)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Computes itemHeight the same way as the four-argument constructor and also keeps the given
     * StoryListener.
     */
    public SpecialStoryAdapter2(Context context, List<StoryV3> stories, int screenWidth, int screenHeight, StoryListener storyListener) {
        super(context, R.layout.list_special_story_item, stories);
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.itemHeight = (new BigDecimal(this.screenHeight / 7.5)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        this.storyListener = storyListener;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowRanking(boolean showRanking) {
        this.showRanking = showRanking;
    }

	/**
	 * Either inflates and sizes a new row or takes the holder from convertView, then binds the
	 * item at position; a null item leaves the row as inflated or as cleared.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        SpecialStoryHolder holder = null;

		if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_special_story_item, parent, false);
			holder = new SpecialStoryHolder();

            holder.layoutPaddingHeader = (FrameLayout) convertView.findViewById(R.id.layout_padding_header);
            holder.layoutContainer = (RelativeLayout) convertView.findViewById(R.id.layout_special_container);
            // The container gets itemHeight and full width. This is done only once per inflated
            // view, since the sizes never change after construction.
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.layoutContainer.getLayoutParams();
            containerParams.height = itemHeight;
            containerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            holder.layoutContainer.setLayoutParams(containerParams);

            holder.layoutImg = (RelativeLayout) convertView.findViewById(R.id.layout_special_img);
            // The image column is a third of screenWidth by integer division, so 1000 gives 333.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.screenWidth / 3, RelativeLayout.LayoutParams.MATCH_PARENT);
            // One pixel of top margin and two of bottom margin, in pixels as setMargins takes
            // them.
            layoutParams.setMargins(0, 1, 0, 2);
            holder.layoutImg.setLayoutParams(layoutParams);

			holder.imgCover = (ImageView) convertView.findViewById(R.id.img_special_item_story);
            holder.imgWatch = (ImageView) convertView.findViewById(R.id.img_special_watch);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_special_story_title);
            holder.tvSummary = (TextView) convertView.findViewById(R.id.tv_special_story_summary);
            holder.tvAuthorName = (TextView) convertView.findViewById(R.id.tv_special_author_name);
            holder.tvViewNum = (TextView) convertView.findViewById(R.id.tv_special_view_num);
            holder.tvStoryTime = (TextView) convertView.findViewById(R.id.tv_special_story_time);
            holder.tvMaskIndex = (TextView) convertView.findViewById(R.id.tv_story_mask_index);
            holder.layoutMask = (FrameLayout) convertView.findViewById(R.id.layout_recommend_story_mask);
            holder.layoutBottom = (RelativeLayout) convertView.findViewById(R.id.layout_special_story_bottom);
            holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_story_time);

            // The default cover and the watch icon are set only at inflation; the cover is
            // replaced below, while the watch icon stays for the view's life.
            Picasso.with(this.context).load(R.drawable.default_story_cover_banner ).into(holder.imgCover);
            Picasso.with(this.context).load(R.drawable.ic_watch_gray ).into(holder.imgWatch);
			convertView.setTag(holder);
		} else {
            holder = (SpecialStoryHolder) convertView.getTag();
            // Clears the previous row's texts and hides the rank mask, so a badge shown at
            // positions 0 to 2 does not stay on a view reused at another position.
            holder.tvTitle.setText("");
            holder.tvSummary.setText("");
            holder.tvAuthorName.setText("");
            holder.tvViewNum.setText("");
            holder.layoutMask.setVisibility(View.GONE);
        }

        StoryV3 story = this.getItem(position);
        if(story != null) {
            // An empty description from formatTime hides the publish-time view instead of showing
            // a blank one.
            String durDesc = AppUtils.formatTime(AppUtils.parseTime(story.PublishTime));
            if(durDesc.length() > 0) {
                holder.tvPublishTime.setVisibility(View.VISIBLE);
                holder.tvPublishTime.setText(durDesc);
            } else{
                holder.tvPublishTime.setVisibility(View.GONE);
            }

            // Only the first row gets the header gap, and only while showHeader is true; every
            // other row hides it, including a recycled former first row.
            if(position == 0 && this.showHeader) {
                holder.layoutPaddingHeader.setVisibility(View.VISIBLE);
            }else{
                holder.layoutPaddingHeader.setVisibility(View.GONE);
            }

            // Ranks 1 to 3 each set their own text and mask color; rows at position 3 and beyond
            // rely on the mask being hidden at recycle time.
            if(position == 0 && this.showRanking) {
                holder.tvMaskIndex.setText("1");
                holder.layoutMask.setVisibility(View.VISIBLE);
                holder.layoutMask.setBackgroundColor(Color.parseColor("#F2223B"));
            }
            if(position == 1 && this.showRanking) {
                holder.tvMaskIndex.setText("2");
                holder.layoutMask.setVisibility(View.VISIBLE);
                holder.layoutMask.setBackgroundColor(Color.parseColor("#FC7927"));
            }
            if(position == 2 && this.showRanking) {
                holder.tvMaskIndex.setText("3");
                holder.layoutMask.setVisibility(View.VISIBLE);
                holder.layoutMask.setBackgroundColor(Color.parseColor("#F8A41B"));
            }

            holder.tvTitle.setText(story.Title);
            holder.tvSummary.setText(story.Summary);
            // Author must be non-null here, because it is dereferenced without a check.
            holder.tvAuthorName.setText(story.Author.Nickname);
            holder.tvViewNum.setText(AppUtils.formatCount(story.ViewCount));
            // ConsumeTime is a string parsed as a decimal long; a non-numeric value makes
            // parseLong throw NumberFormatException.
            String times = AppUtils.formatDuration(Long.parseLong(story.ConsumeTime));
            holder.tvStoryTime.setText(times);
            // The color for an empty tag is set first, so an untagged story never keeps a recycled
            // row's tag color; a first tag then overrides it.
            holder.tvStoryTime.setBackgroundColor(TagColors.getColorForTag(""));
            if(story.Tags.length > 0) {
                holder.tvStoryTime.setBackgroundColor(TagColors.getColorForTag(story.Tags[0]));
            }

            // A positive Ticket greys out title and summary. Both colors are set in either branch,
            // because a recycled view keeps its last text color.
            if(story.Ticket > 0) {
                holder.tvTitle.setTextColor(Color.parseColor("#C4C4C4"));
                holder.tvSummary.setTextColor(Color.parseColor("#C4C4C4"));
            }else{
                holder.tvTitle.setTextColor(Color.parseColor("#434343"));
                holder.tvSummary.setTextColor(Color.parseColor("#929292"));
            }

            if(((story.SmallCoverURL != null && !story.SmallCoverURL.isEmpty()) || (story.CoverURL != null && !story.CoverURL.isEmpty()))){
                String url;
                // without a crop rectangle the small cover is used, otherwise the full cover is cropped
                if(story.CoverCrop.H == 0 && story.CoverCrop.W == 0 && story.CoverCrop.X == 0 && story.CoverCrop.Y == 0) {
                    url= ServerAddress.of("http://covers.example/") + story.SmallCoverURL + "?imageMogr2/format/webp";
                }else {
                    // For example, W=300, H=200, X=10, Y=20 yields the query
                    // ?imageMogr2/crop/!300x200a10a20/format/webp.
                    url = ServerAddress.of("http://images.example/") + story.CoverURL+
                            String.format("?imageMogr2/crop/!%dx%da%da%d/format/webp",story.CoverCrop.W,story.CoverCrop.H,story.CoverCrop.X,story.CoverCrop.Y) ;
                }
                // The placeholder shows while the remote cover loads.
                Picasso.with(this.context).load(url).placeholder(R.drawable.default_placeholder).into(holder.imgCover);
            } else {
                // With neither URL set, the local banner goes through Picasso too, so it replaces
                // any cover left on a recycled row.
                Picasso.with(this.context).load(R.drawable.default_story_cover_banner).placeholder(R.drawable.default_placeholder).into(holder.imgCover);
            }
        }

        // Asks for a new layout pass after rebinding, so changed visibilities and texts are
        // measured again.
        convertView.requestLayout();
		return convertView;
	}

}
