/*
 * Lists short stories in a RecyclerView as numbered rows. Each row shows its list position plus
 * one and the story title, and reports the story's Index to the PageSelectListener when tapped.
 * Colours are chosen at bind time from the public nightMode and currentIndex fields. The row whose
 * Index equals currentIndex is highlighted in a day or night palette, and rows that are not
 * current and have a Ticket above zero are greyed. Because those fields are read only while
 * binding, changing them shows up only after the rows are rebound. findPreviousPosition turns a
 * story Index back into a list position.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerix.entity.ShortStory;
import com.jalnerix.listener.PageSelectListener;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import java.util.List;

public class ShortStoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ShortStory> stories;
    /**
     * Both are read in bindStoryItem; currentIndex is compared with story.Index, not with the list
     * position.
     */
    public boolean nightMode = false;
    public int currentIndex = 0;
    private PageSelectListener listener;
    private int itemWidth = 0;

    public ShortStoryAdapter(Context context, List<ShortStory> stories, int width, PageSelectListener listener) {
        this.context = context;
        this.stories = stories;
        // Space for two and a half items after three 10dp gaps. For example, a width of 1080 with
        // dpToPx returning 30 gives (1080 - 90) / 2.5 = 396.
        itemWidth = (int) ((width - AppUtils.dpToPx(this.context, 10.0f) * 3) / 2.5);
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return stories != null ? stories.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a StoryHolder.
        bindStoryItem((StoryHolder) holder, position);
    }

    public void bindStoryItem(final StoryHolder holder, int position) {
        final ShortStory story = stories.get(position);
        // Only the first row shows the leading padding view; every other row hides it with GONE.
        if (position == 0)
            holder.paddingView.setVisibility(View.VISIBLE);
        else
            holder.paddingView.setVisibility(View.GONE);
        if (story != null) {
            holder.titleView.setText(story.Title);
            // The number shown comes from the list position, so position 0 is labelled "1."
            // whatever the story's Index is.
            holder.indexView.setText(String.valueOf(position + 1) + ".");
            // A new listener is set on each bind so it captures the story now bound to this
            // recycled holder.
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (listener != null)
                            listener.onPageSelected(story.Index);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            Log.w("stanford", "storyIndex: " + story.Index);

            if (nightMode) {
                if (currentIndex == story.Index) {
                    holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.indexView.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.containerLayout.setBackgroundResource(R.drawable.bg_story_type_current_item_night);
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#929292"));
                    holder.indexView.setTextColor(Color.parseColor("#D7D7D7"));
                    holder.containerLayout.setBackgroundResource(R.drawable.bg_story_type_item_night);
                }
            } else {
                if (currentIndex == story.Index) {
                    holder.titleView.setTextColor(Color.parseColor("#F22A5C"));
                    holder.indexView.setTextColor(Color.parseColor("#F22A5C"));
                    holder.containerLayout.setBackgroundResource(R.drawable.bg_story_type_current_item_day);
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#929292"));
                    holder.indexView.setTextColor(Color.parseColor("#434343"));
                    holder.containerLayout.setBackgroundResource(R.drawable.bg_story_type_item_day);
                }
            }
            // Runs after the palette choice and overrides both text colours for non-current
            // stories with a positive Ticket, in day and night mode alike.
            if (currentIndex != story.Index) {
                if (story.Ticket > 0) {
                    holder.titleView.setTextColor(Color.parseColor("#C4C4C4"));
                    holder.indexView.setTextColor(Color.parseColor("#C4C4C4"));
                }
            }
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public StoryHolder createStoryHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_read_story_item, parent, false);
        return new StoryHolder(view);
    }

    static class StoryHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView titleView;
        public TextView paddingView;
        public LinearLayout containerLayout;

        public StoryHolder(View view) {
            super(view);
            indexView = (TextView) view.findViewById(R.id.tv_story_index);
            titleView = (TextView) view.findViewById(R.id.tv_story_name);
            paddingView = (TextView) view.findViewById(R.id.tv_padding);
            containerLayout = (LinearLayout) view.findViewById(R.id.layout_read_story_item_container);
        }
    }

    /**
     * Finds the last position whose story Index equals the argument and steps back one when that
     * position is above 0. For example, with Indexes [7, 8, 9] and argument 9, it finds position 2
     * and returns 1. A match at position 0 returns 0, and no match returns -1.
     */
    public int findPreviousPosition(int currentIndex) {
        int index = -1;
        if (stories != null) {
            for (int i = 0; i < stories.size(); i++) {
                if (stories.get(i).Index == currentIndex) {
                    index = i;
                }
            }
            if (index != -1 && index > 0) {
                index--;
            }
        }
        return index;
    }
}
