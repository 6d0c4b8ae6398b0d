/*
 * Binds FavoriteStory items to rows of the list_favorite_story layout, reusing inflated rows
 * through a view holder kept in each row's tag. The screen size passed in at construction sets the
 * requested cover size, which is a third of the screen width for both sides.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.FavoriteStory;
import com.jalnerix.mobok.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteStoryAdapter extends ArrayAdapter<FavoriteStory> {

    /**
     * Read only in getView, where its x sets the cover request size, so it must be non-null before
     * the first row is bound.
     */
    private Point screenSize;

    public FavoriteStoryAdapter(Context context, List<FavoriteStory> favoriteStories,
                                Point screenSize) {
        super(context, R.layout.list_favorite_story, favoriteStories);
        this.screenSize = screenSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder viewHolder;
        // A new row is inflated and its child views looked up once. A recycled row returns the
        // holder stored in its tag, so each field below is set on every bind to overwrite the
        // previous item's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_favorite_story,
                    parent, false);
            viewHolder = new FavoriteViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.imgCover);
            viewHolder.originalTag = (ImageView) convertView.findViewById(R.id.imgOriginal);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.updateInfo = (TextView) convertView.findViewById(R.id.tvUpdateInfo);
            viewHolder.hasUpdate = (TextView) convertView.findViewById(R.id.tvHasUpdate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FavoriteViewHolder) convertView.getTag();
        }
        FavoriteStory favorite = getItem(position);
        viewHolder.title.setText(favorite.Title);
        viewHolder.updateInfo.setText(String.format("%s更新 : %s",favorite.UpdateTime, favorite.LatestChapterTitle));
        viewHolder.hasUpdate.setVisibility(favorite.UpdatedChaptersNum > 0 ? View.VISIBLE : View.GONE);
        viewHolder.originalTag.setVisibility(favorite.IsOriginal ? View.VISIBLE : View.GONE);
        // For an empty cover, the pending Picasso request on this recycled image view is cancelled
        // first, so a load started for an earlier item cannot replace the default banner
        // afterwards.
        if (favorite.CoverURL.isEmpty()) {
            Picasso.with(getContext()).cancelRequest(viewHolder.cover);
            viewHolder.cover.setImageResource(R.drawable.default_story_cover_banner);
        } else {
            // Width and height are both a third of the screen width: a 1080-pixel-wide screen
            // gives 360 for each.
            String url = String.format(ServerAddress.of("http://cdn.story.example/%s?imageView2/5/w/%d/h/%d/format/webp"),
                    favorite.CoverURL, screenSize.x/3, screenSize.x/3);
            Picasso.with(getContext()).load(url).placeholder(
                    R.drawable.default_story_cover_banner).into(viewHolder.cover);
        }
        return convertView;
    }

    static class FavoriteViewHolder
    {
        public ImageView cover;
        public ImageView originalTag;
        public TextView title;
        public TextView updateInfo;
        public TextView hasUpdate;
    }
}
