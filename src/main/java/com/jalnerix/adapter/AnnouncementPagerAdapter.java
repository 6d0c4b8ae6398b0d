/*
 * Builds one swipeable page per announcement, each an inflated view showing a cover image loaded
 * by Picasso and a title, where a tap opens the announcement's URL in the web view activity. The
 * view pager calls instantiateItem to add a page to its container, isViewFromObject to match that
 * page to the key it returned, and destroyItem to drop it. The list passed in is held by
 * reference, so its size sets the page count.
 */
package com.jalnerix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.Announcement;
import com.jalnerix.mobok.R;
import com.jalnerix.mobok.WebViewActivity_;

import java.util.List;

public class AnnouncementPagerAdapter extends PagerAdapter {
    private List<Announcement> announcements;

    private Activity activity;

    public AnnouncementPagerAdapter(Activity activity, List<Announcement> ancs) {
        this.announcements = ancs;
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Announcement announcement = announcements.get(position);
        // Inflated with a null parent because container.addView below attaches it, so the root's
        // layout_ attributes from the XML are not applied from a parent here.
        View view = this.activity.getLayoutInflater().inflate(R.layout.view_announcement, null);

        ImageView imgCover = (ImageView) view.findViewById(R.id.imgCover);
        Picasso.with(this.activity).load(ServerAddress.of("http://media.example/") + announcement.CoverURL).into(imgCover);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(announcement.Title);

        // The announcement is final so the listener can read it, and each page's listener keeps
        // its own item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebViewActivity_.intentBuilder(activity).get();
                intent.putExtra("EXTRA_TITLE", activity.getString(R.string.title_activity_web_view));
                intent.putExtra("EXTRA_URL", announcement.URL);
                activity.startActivity(intent);
            }
        });

        container.addView(view);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem casts the key back to a View.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return announcements.size();
    }
}
