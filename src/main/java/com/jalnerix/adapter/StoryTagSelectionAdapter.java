/*
 * Shows story tags in a list with each tag's picture, alias and a followed or not-followed look,
 * and reports which tags are followed. setTags copies tags into the adapter's own list and clear
 * empties it. getFollowedTagIds and hasFollowedTag read the IsFollowed flag on those same objects,
 * so they reflect any flag changes made to the tags after they were set. Rows are reused through a
 * holder stored in each view's tag.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.mobok.R;

import java.util.ArrayList;
import java.util.List;

public class StoryTagSelectionAdapter extends BaseAdapter {

    private Context context;

    private List<StoryTypeTag> tags = new ArrayList<StoryTypeTag>();

    public StoryTagSelectionAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        if (this.tags != null)
            this.tags.clear();
    }

    /**
     * The caller's entries are copied into the field, which starts as an empty list, so later
     * changes to the caller's list do not reach the adapter, while the tag objects themselves are
     * shared.
     */
    public void setTags(List<StoryTypeTag> tags) {
        if (this.tags != null) {
            this.tags.clear();
            this.tags.addAll(tags);
        } else {
            this.tags = tags;
        }
    }

    /**
     * Collects the ID of each followed tag in list order into a new list, which is empty when no
     * tag is followed.
     */
    public List<String> getFollowedTagIds() {
        List<String> ids = new ArrayList<String>();
        if (this.tags != null && this.tags.size() > 0) {
            for (StoryTypeTag tag : this.tags) {
                if (tag.IsFollowed) {
                    ids.add(tag.ID);
                }
            }
        }

        return ids;
    }

    /**
     * Stops at the first followed tag, so the result is true exactly when getFollowedTagIds would
     * return a non-empty list.
     */
    public boolean hasFollowedTag() {
        boolean hasFollowedTag = false;
        if (this.tags != null && this.tags.size() > 0) {
            for (StoryTypeTag tag : this.tags) {
                if (tag.IsFollowed) {
                    hasFollowedTag = true;
                    break;
                }
            }
        }

        return hasFollowedTag;
    }

    @Override
    public int getCount() {
        return tags != null ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tags != null ? tags.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryTagSelectionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_story_tag_selection_item, parent, false);
            holder = new StoryTagSelectionHolder();

            holder.tagIcon = (ImageView) convertView.findViewById(R.id.img_story_tag);
            holder.tagCover = (ImageView) convertView.findViewById(R.id.img_story_tag_cover);
            holder.unselectedIcon = (ImageView) convertView.findViewById(R.id.img_story_tag_unselected);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_story_tag_selected);

            holder.tagNameView = (TextView) convertView.findViewById(R.id.tv_story_tag_name);

            convertView.setTag(holder);
        } else {
            holder = (StoryTagSelectionHolder) convertView.getTag();
        }

        StoryTypeTag tag = tags.get(position);

        if (tag != null) {
            // The picture URL is the ServerAddress.of result followed by the tag's PictURL; the
            // banner placeholder shows until it loads, and a new request replaces any earlier one
            // Picasso holds for this image view on a recycled row.
            Picasso.with(context).load(ServerAddress.of("http://cdn.example/") + tag.PictURL)
                    .placeholder(R.drawable.default_story_cover_banner)
                    .into(holder.tagIcon);
            // Followed tags hide the cover and the unselected icon and show the selected icon, and
            // unfollowed tags get the reverse; all three are set each time because the row may be
            // recycled.
            if (tag.IsFollowed) {
                holder.tagCover.setVisibility(View.GONE);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.unselectedIcon.setVisibility(View.GONE);
            } else {
                holder.tagCover.setVisibility(View.VISIBLE);
                holder.selectedIcon.setVisibility(View.GONE);
                holder.unselectedIcon.setVisibility(View.VISIBLE);
            }

            holder.tagNameView.setText(tag.Alias);
        }
        return convertView;
    }

    static class StoryTagSelectionHolder {
        /**
         * tag picture
         */
        public ImageView tagIcon;

        /**
         * cover image for icon if not selected
         */
        public ImageView tagCover;

        /**
         * unfollow icon
         */
        public ImageView unselectedIcon;

        /**
         * selected icon
         */
        public ImageView selectedIcon;

        /**
         * name of story tag
         */
        public TextView tagNameView;
    }
}
