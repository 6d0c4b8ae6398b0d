/*
 * Binds Story items to list_story rows, caching each row's views in a StoryHolder tag and reusing
 * recycled rows. On reuse, it cancels the avatar load and resets the avatar and category before
 * binding, because the avatar and the remote cover load only when their URLs are non-empty. Each
 * bind fills the title, barrage count, update time, author, original and editor-pick badges,
 * category, avatar and cover. The category shows only when showCategory was set in the
 * constructor.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.Story;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StoryAdapter extends ArrayAdapter<Story> {
	/**
	 * Fixed at construction; decides whether tvCategory is visible on every row.
	 */
	private boolean showCategory = false;

	/**
	 * Holds a row's child views; it is stored as the row tag and read back on reuse.
	 */
	static class StoryHolder {
        public ImageView imgRecommended;
        public ImageView imgCover;
        public TextView tvTitle;
        public TextView tvDanmuCount;
        public TextView tvUpdateTime;
        public TextView tvAuthorName;
        public ImageView imgOriginal;
        public ImageView imgAuthorAvatar;
        public TextView tvCategory;
	}
	
	public StoryAdapter(Context context, List<Story> stories, boolean showCategory) {
		super(context, R.layout.list_story, stories);
		this.showCategory = showCategory;
	}

	/**
	 * Inflates and caches views for a new row, or resets the reused ones on a recycled row, then
	 * binds the story at position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        StoryHolder holder = null;

		if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.list_story, parent, false);
			holder = new StoryHolder();
			holder.imgRecommended = (ImageView) convertView.findViewById(R.id.imgIsRecommendedByEditor);
			holder.imgCover = (ImageView) convertView.findViewById(R.id.imgCover);
			holder.imgOriginal = (ImageView) convertView.findViewById(R.id.imgOriginal);
			holder.imgAuthorAvatar = (ImageView) convertView.findViewById(R.id.imgAuthorAvatar);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDanmuCount = (TextView) convertView.findViewById(R.id.tvDanmuCount);
			holder.tvUpdateTime = (TextView) convertView.findViewById(R.id.tvUpdateTime);
			holder.tvAuthorName = (TextView) convertView.findViewById(R.id.tvAuthorName);
            holder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);

			convertView.setTag(holder);
		} else {
            holder = (StoryHolder) convertView.getTag();
			// Cancel any pending load and reset the avatar because it is loaded only when AvatarUrl
			// is non-empty. Without this reset, a recycled row keeps the previous author's picture.
			Picasso.with(this.getContext()).cancelRequest(holder.imgAuthorAvatar);
			holder.imgAuthorAvatar.setImageResource(R.drawable.ic_default_avatar);
            holder.tvCategory.setText("");
		}

        // The item, its Author and the author's AvatarUrl must be non-null, since each is
        // dereferenced without a check.
        Story story = this.getItem(position);
        holder.tvTitle.setText(story.Title);
        // BarrageCount is shown as a plain decimal, so 1234 displays as 1234.
        holder.tvDanmuCount.setText(String.valueOf(story.BarrageCount));
        holder.tvUpdateTime.setText(story.UpdateTime);
        holder.tvAuthorName.setText(story.Author.Nickname);
        holder.imgOriginal.setVisibility(story.IsOriginal ? View.VISIBLE : View.GONE);
        holder.imgRecommended.setVisibility(story.IsRecommendedByEditor ? View.VISIBLE : View.GONE);
        holder.tvCategory.setText(story.Category);
        // The category text is always filled; only its visibility follows showCategory.
        holder.tvCategory.setVisibility(this.showCategory ? View.VISIBLE : View.GONE);

        // An empty AvatarUrl leaves in place whatever image the row already holds, which on reuse
        // is the default avatar set above.
        if(!story.Author.AvatarUrl.isEmpty()) {
            AppUtils.loadAvatar(this.getContext(), holder.imgAuthorAvatar, story.Author.AvatarUrl);
        }

        // Without a small cover any pending load is cancelled and the local banner is set
        // directly, replacing any cover left on a recycled row.
        if(story.SmallCoverURL != null && !story.SmallCoverURL.isEmpty()){
            String url = ServerAddress.of("http://covers.example/")+story.SmallCoverURL + "?imageMogr2/format/webp";
            Picasso.with(this.getContext()).load(url).placeholder(R.drawable.default_placeholder).into(holder.imgCover);
        } else {
            Picasso.with(this.getContext()).cancelRequest(holder.imgCover);
            holder.imgCover.setImageResource(R.drawable.default_story_cover_banner);
        }
		
		return convertView;
	}

}
