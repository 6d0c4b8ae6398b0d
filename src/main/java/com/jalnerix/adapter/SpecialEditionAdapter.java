/*
 * Shows special editions in a list. Each row has a banner image under a mask, a title coloured by
 * the edition's first tag, a summary and a story count. New rows are inflated once, get the
 * default banner and mask, and store their holder in the tag. Recycled rows have their texts
 * cleared before rebinding. The section heading is shown only on the row at position 0, and the
 * banner is loaded from the edition's CoverURL when one is present.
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
import com.jalnerix.entity.SpecialEdition;
import com.jalnerix.mobok.R;
import com.jalnerix.util.TagColors;

import java.util.List;

public class SpecialEditionAdapter extends ArrayAdapter<SpecialEdition> {

    private Context context;

    public SpecialEditionAdapter(Context context, List<SpecialEdition> editions) {
        super(context, R.layout.list_special_item, editions);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SpecialEditionHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_special_item, parent, false);
            holder = new SpecialEditionHolder();
            holder.storyImage = (ImageView) view.findViewById(R.id.img_special_story);
            holder.coverImage = (ImageView) view.findViewById(R.id.img_special_cover);
            holder.titleView = (TextView) view.findViewById(R.id.tv_special_title);
            holder.descriptionView = (TextView) view.findViewById(R.id.tv_special_description);
            holder.numView = (TextView) view.findViewById(R.id.tv_special_num);
            holder.topTitleView = (TextView) view.findViewById(R.id.tv_special_top_title);
            // The mask is loaded only when a row is inflated; recycled rows keep the mask they
            // already have.
            com.squareup.picasso.Picasso.with(context).load(R.drawable.default_story_cover_banner).into(holder.storyImage);
            com.squareup.picasso.Picasso.with(context).load(R.drawable.special_edition_mask).into(holder.coverImage);
            view.setTag(holder);
        } else {
            holder = (SpecialEditionHolder) view.getTag();
            // Clears old texts so a recycled row does not show the previous edition's data if
            // getItem returns null.
            holder.titleView.setText("");
            holder.descriptionView.setText("");
            holder.numView.setText("");
        }

        SpecialEdition edition = getItem(position);
        if (edition != null) {
            // Visibility is set both ways because recycled rows may carry the other state.
            if (position != 0) {
                holder.topTitleView.setVisibility(View.GONE);
            } else {
                holder.topTitleView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(edition.Title);
            // Only the first tag sets the colour; when there are no tags, the colour comes from
            // TagColors for an empty string.
            if (edition.Tags != null && edition.Tags.length > 0) {
                holder.titleView.setBackgroundColor(TagColors.getColorForTag(edition.Tags[0]));
            } else {
                holder.titleView.setBackgroundColor(TagColors.getColorForTag(""));
            }
            holder.descriptionView.setText(edition.Summary);
            // The count is followed by a fixed suffix character.
            holder.numView.setText(String.valueOf(edition.StoryCount) + "\u90e8");
            if (edition.CoverURL != null && !edition.CoverURL.isEmpty()) {
                // Builds the image address by appending the relative CoverURL to the base returned
                // by ServerAddress.of; the placeholder shows until the load finishes.
                com.squareup.picasso.Picasso.with(context).load(ServerAddress.of("http://cdn.example/") + edition.CoverURL).placeholder(R.drawable.default_placeholder).into(holder.storyImage);
            } else {
                // A null or empty CoverURL loads the bundled default banner instead.
                com.squareup.picasso.Picasso.with(context).load(R.drawable.default_story_cover_banner).placeholder(R.drawable.default_placeholder).into(holder.storyImage);
            }
        }
        return view;
    }

    static class SpecialEditionHolder {
        public ImageView storyImage;
        public ImageView coverImage;
        public TextView titleView, descriptionView, numView, topTitleView;
    }
}
