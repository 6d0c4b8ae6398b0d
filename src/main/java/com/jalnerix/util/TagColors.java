/*
 * Maps a tag's text to a fixed background colour and fills a horizontal LinearLayout with one
 * white-text label per tag in that colour.
 */
package com.jalnerix.util;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TagColors {
    /**
     * Matches the tag by exact string equality; every tag not listed keeps the first colour. The
     * tag must be non-null, since a switch on a null String throws NullPointerException.
     */
    public static int getColorForTag(String tag)
    {
        int color = Color.parseColor("#486CA3");
        switch(tag)
        {
            case "脑洞":
                color = Color.parseColor("#7ED321");
                break;
            case "逗逼":
                color = Color.parseColor("#CA354E");
                break;
            case "节操":
                color = Color.parseColor("#F5A623");
                break;
            case "搅基":
                color = Color.parseColor("#00A196");
                break;
            case "吓尿":
                color = Color.parseColor("#050F07");
                break;
            case "日常":
                color = Color.parseColor("#F43A2B");
                break;
            case "萌哭":
                color = Color.parseColor("#514aac");
                break;
            case "奇幻":
                color = Color.parseColor("#8738bf");
                break;
        }

        return color;
    }

    /**
     * Fills the layout with one chip per tag, each in its tag's colour.
     */
    public static void showTags(LinearLayout layout, String[] tags)
    {
        // Old views are removed first, so repeated calls replace the tags instead of adding to
        // them; a null array leaves the layout empty.
        layout.removeAllViews();
        if (tags == null) {
            return;
        }
        // The same 4dp value pads each label on both sides and also sets the gap after it, so the
        // last label gets a trailing margin too.
        int padding = AppUtils.dpToPx(layout.getContext(), 4);
        for (String tag : tags) {
            TextView tagView = new TextView(layout.getContext());
            tagView.setText(tag);
            tagView.setTextColor(Color.WHITE);
            // The single-argument setTextSize takes scaled pixels.
            tagView.setTextSize(12);
            tagView.setPadding(padding, 0, padding, 0);
            tagView.setBackgroundColor(getColorForTag(tag));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding;
            layout.addView(tagView, params);
        }
    }
}
