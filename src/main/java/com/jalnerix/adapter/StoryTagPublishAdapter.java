/*
 * Shows story tags as chips labelled by Alias, with the selection tracked by tag Name and shown
 * through each tag's IsPublishTag flag. setTags fills the list, setSelectedTag moves the flag from
 * the old name to the new one, getView colours each chip from the flag, and getSelectedTagAlias
 * maps the chosen name back to its alias. Tags should be set before a selection is made, since
 * only tags already in the list get their flag changed. The flags live on the StoryTypeTag objects
 * themselves, so anything else holding those objects sees them too.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.mobok.R;

import java.util.ArrayList;
import java.util.List;

public class StoryTagPublishAdapter extends BaseAdapter {

    private Context context;

    private List<StoryTypeTag> tags = new ArrayList<StoryTypeTag>();
    private String selectedTagName;

    public StoryTagPublishAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the alias of the first tag whose Name equals the selected name, or an empty string
     * when nothing is selected or no tag matches.
     */
    public String getSelectedTagAlias() {
        if (selectedTagName != null && tags != null) {
            for (StoryTypeTag tag : tags) {
                if (tag.Name.equals(selectedTagName)) {
                    return tag.Alias;
                }
            }
        }

        return "";
    }

    /**
     * With a name already selected, a different name clears the flag on tags with the old name and
     * sets it on tags with the new one, and the same name changes nothing. On the first call every
     * tag with the given name is flagged, and a null name matches no tag and leaves the selection
     * empty.
     */
    public void setSelectedTag(String tagName) {
        if (selectedTagName != null) {
            if (tags != null && !selectedTagName.equals(tagName)) {
                for (StoryTypeTag tag : tags) {
                    if (tag.Name.equals(selectedTagName)) {
                        tag.IsPublishTag = false;
                    }
                }

                selectedTagName = tagName;

                for (StoryTypeTag tag : tags) {
                    if (tag.Name.equals(selectedTagName)) {
                        tag.IsPublishTag = true;
                    }
                }
            }
        } else {
            selectedTagName = tagName;

            for (StoryTypeTag tag : tags) {
                if (tag.Name.equals(selectedTagName)) {
                    tag.IsPublishTag = true;
                }
            }
        }
    }

    /**
     * Because the field starts as an empty list, the given tags are copied into it rather than the
     * caller's list being kept, so later changes to the caller's list do not reach the adapter.
     */
    public void setTags(List<StoryTypeTag> tags) {
        if (this.tags != null) {
            this.tags.clear();
            this.tags.addAll(tags);
        } else {
            this.tags = tags;
        }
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
        StoryTagPublishHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_story_tag_publish, parent, false);
            holder = new StoryTagPublishHolder();

            holder.tagName = (TextView) convertView.findViewById(R.id.tv_story_tag);

            convertView.setTag(holder);
        } else {
            holder = (StoryTagPublishHolder) convertView.getTag();
        }

        StoryTypeTag tag = tags.get(position);

        // Selected tags get white text on the selected background and the others the app red on
        // the plain one; both properties are set in each branch because a recycled row may come
        // from the other state.
        if (tag != null) {
            if (tag.IsPublishTag) {
                holder.tagName.setTextColor(context.getResources().getColor(R.color.white_text_color));
                holder.tagName.setBackgroundResource(R.drawable.bg_publish_story_tag_selected);
            } else {
                holder.tagName.setTextColor(context.getResources().getColor(R.color.default_app_red));
                holder.tagName.setBackgroundResource(R.drawable.bg_publish_story_tag);
            }
            holder.tagName.setText(tag.Alias);
        }
        return convertView;
    }

    static class StoryTagPublishHolder {
        /**
         * story tag
         */
        public TextView tagName;
    }
}
