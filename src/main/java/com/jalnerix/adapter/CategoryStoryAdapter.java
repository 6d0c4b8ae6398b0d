/*
 * Fills a list row per story with its title, view count, BarrageCount shown in the danmu field,
 * author nickname, avatar and cover, reusing rows through a holder kept in each view's tag. Images
 * are fetched with Picasso from a ServerAddress.of result joined with the story's relative paths,
 * and the screen size given at construction sets the requested cover size. The story's Author, the
 * author's AvatarUrl and the story's CoverURL must be non-null, as each is dereferenced directly.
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
import com.jalnerix.entity.Story;
import com.jalnerix.mobok.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryStoryAdapter extends ArrayAdapter<Story> {

    /**
     * Only the x value is read, and covers are requested as squares a third of the screen width
     * wide.
     */
    private Point screenSize;

    public CategoryStoryAdapter(Context context, List<Story> objects, Point screenSize) {
        super(context, R.layout.list_category_story, objects);

        this.screenSize = screenSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryStoryHolder holder;
        // A new row looks its views up once and stores them in the tag, and a recycled row reads
        // them back instead of searching the view tree again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_category_story, parent, false);
            holder = new CategoryStoryHolder();

            holder.cover = (ImageView) convertView.findViewById(R.id.imgCover);
            holder.originalImage = (ImageView) convertView.findViewById(R.id.imgOriginal);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.tvViewCount);
            holder.danmuCountView = (TextView) convertView.findViewById(R.id.tvDanmuCount);
            holder.authorNameView = (TextView) convertView.findViewById(R.id.tvAuthorName);

            convertView.setTag(holder);
        } else {
            holder = (CategoryStoryHolder) convertView.getTag();
        }

        Story story = getItem(position);

        holder.titleView.setText(story.Title);
        // Counts are turned into strings because setText with an int would be taken as a string
        // resource id.
        holder.viewCountView.setText(String.valueOf(story.ViewCount));
        holder.danmuCountView.setText(String.valueOf(story.BarrageCount));
        holder.authorNameView.setText(story.Author.Nickname);

        // Cancel any pending load and reset first so a recycled row never shows the previous
        // story's avatar when this story has none.
        Picasso.with(getContext()).cancelRequest(holder.avatar);
        holder.avatar.setImageResource(R.drawable.ic_default_avatar);
        if (!story.Author.AvatarUrl.isEmpty()) {
            Picasso.with(getContext()).load(ServerAddress.of("http://media.example/") + story.Author.AvatarUrl + "?imageView2/5/w/47/h/47/format/webp")
                    .placeholder(R.drawable.ic_default_avatar).into(holder.avatar);
        }

        // An empty cover path shows the default banner, and the pending request is cancelled first
        // so an older load cannot later overwrite it on a recycled row.
        if (story.CoverURL.isEmpty()) {
            Picasso.with(getContext()).cancelRequest(holder.cover);
            holder.cover.setImageResource(R.drawable.default_story_cover_banner);
        } else {
            // Example: a screen width of 1080 asks for a 360 by 360 image, and integer division
            // drops the remainder, so 1000 gives 333.
            Picasso.with(getContext()).load(ServerAddress.of("http://media.example/") + story.CoverURL +
                            String.format("?imageView2/5/w/%d/h/%d/format/webp", screenSize.x / 3, screenSize.x / 3))
                    .placeholder(R.drawable.default_story_cover_banner)
                    .into(holder.cover);
        }

        return convertView;
    }

    static class CategoryStoryHolder {
        public ImageView cover;
        public ImageView originalImage;
        public ImageView avatar;
        public TextView titleView;
        public TextView viewCountView;
        public TextView danmuCountView;
        public TextView authorNameView;
    }
}
