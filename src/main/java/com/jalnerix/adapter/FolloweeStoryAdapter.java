/*
 * Shows one row per followed author: the author's name, profile line and avatar, then up to three
 * of the author's stories, with the first story's image filling the row's single cover view.
 * Clicks on the author block and on each story block go to the StoryClickListener given at
 * construction, and nothing happens when that listener is null. The backing list is held by
 * reference, so clearStories and addStories change the caller's list. Neither method notifies the
 * adapter, so a data-set-changed notification is needed before the list redraws.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.FolloweeStoryItem;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.StoryClickListener;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import java.util.List;

public class FolloweeStoryAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports 0. getView indexes it directly, which holds
     * because a list view only asks for positions below getCount.
     */
    private List<FolloweeStoryItem> stories;
    private Context context;
    private StoryClickListener listener;

    public FolloweeStoryAdapter(Context context, StoryClickListener listener, List<FolloweeStoryItem> stories) {
        this.context = context;
        this.stories = stories;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return stories != null ? stories.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return stories != null ? stories.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an item across clearStories or
        // addStories.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolloweeViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_follow_story, viewGroup, false);
            viewHolder = new FolloweeViewHolder();
            viewHolder.storyCover = (ImageView) view.findViewById(R.id.img_story_cover);
            viewHolder.authorAvatar = (ImageView) view.findViewById(R.id.img_author_avatar);
            viewHolder.authorName = (TextView) view.findViewById(R.id.tv_author_name);
            viewHolder.authorProfile = (TextView) view.findViewById(R.id.tv_author_profile);
            viewHolder.story1Title = (TextView) view.findViewById(R.id.tv_story1_title);
            viewHolder.story1Summary = (TextView) view.findViewById(R.id.tv_story1_summary);
            viewHolder.story2Title = (TextView) view.findViewById(R.id.tv_story2_title);
            viewHolder.story2Summary = (TextView) view.findViewById(R.id.tv_story2_summary);
            viewHolder.story3Title = (TextView) view.findViewById(R.id.tv_story3_title);
            viewHolder.story3Summary = (TextView) view.findViewById(R.id.tv_story3_summary);
            viewHolder.authorInfoLayout = (RelativeLayout) view.findViewById(R.id.layout_author_info);
            viewHolder.story1Layout = (RelativeLayout) view.findViewById(R.id.layout_story1);
            viewHolder.story2Layout = (RelativeLayout) view.findViewById(R.id.layout_story2);
            viewHolder.story3Layout = (RelativeLayout) view.findViewById(R.id.layout_story3);
            viewHolder.paddingHeader = (LinearLayout) view.findViewById(R.id.layout_padding_header);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FolloweeViewHolder) view.getTag();
            // The header padding is hidden on every recycled row before the position check, so a
            // row that was once first does not keep its padding when it is reused further down.
            viewHolder.paddingHeader.setVisibility(View.GONE);
        }
        // only the first row shows the top padding
        if (i == 0) {
            viewHolder.paddingHeader.setVisibility(View.VISIBLE);
        }
        // A null entry leaves the row's views as they were; only non-null items are bound.
        final FolloweeStoryItem item = stories.get(i);
        if (item != null) {
            viewHolder.authorName.setText(item.Author.Nickname);
            // An empty profile is replaced by a fixed placeholder line.
            if (item.Author.Profile.equals("")) {
                viewHolder.authorProfile.setText("这个作者好懒呀，都木有签名╭(╯^╰)╮");
            } else {
                viewHolder.authorProfile.setText(item.Author.Profile);
            }
            // The item is captured per bind and the listener is read at click time, so a recycled
            // row reports the author it currently shows.
            viewHolder.authorInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUserClick(item.Author);
                    }
                }
            });

            // A non-empty avatar URL goes through AppUtils.loadAvatar. An empty one loads the
            // bundled default through Picasso, which also replaces any request left on the
            // recycled image view.
            if (!item.Author.AvatarUrl.isEmpty()) {
                AppUtils.loadAvatar(context, viewHolder.authorAvatar, item.Author.AvatarUrl);
            } else {
                Picasso.with(context).load(R.drawable.ic_default_avatar).into(viewHolder.authorAvatar);
            }
            // Only the first three entries of Stories are shown. Each missing slot hides its
            // block, and a null array hides all three.
            if (item.Stories != null) {
                StoryV3 story1 = null;
                StoryV3 story2 = null;
                StoryV3 story3 = null;
                if (item.Stories.length > 0) {
                    story1 = item.Stories[0];
                }
                if (item.Stories.length > 1) {
                    story2 = item.Stories[1];
                }
                if (item.Stories.length > 2) {
                    story3 = item.Stories[2];
                }
                if (story1 != null) {
                    viewHolder.story1Layout.setVisibility(View.VISIBLE);
                    viewHolder.story1Title.setText(story1.Title);
                    viewHolder.story1Summary.setText(story1.Summary);
                    // A Ticket above zero dims both texts. Colours are set in both cases because a
                    // recycled row may still carry dimmed colours from an earlier story.
                    setTextDimmed(story1.Ticket > 0, viewHolder.story1Title, viewHolder.story1Summary);
                    // story1 is assigned more than once, so the anonymous listener cannot capture
                    // it; this final copy holds the story for the click.
                    final StoryV3 clickStory = story1;
                    viewHolder.story1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onStoryClick(clickStory);
                            }
                        }
                    });
                    // Only the first story sets the shared cover image. With neither a small nor a
                    // full cover URL it loads the default banner; otherwise it builds a URL below.
                    if ((story1.SmallCoverURL == null || story1.SmallCoverURL.isEmpty())
                            && (story1.CoverURL == null || story1.CoverURL.isEmpty())) {
                        Picasso.with(context).load(R.drawable.default_story_cover_banner).placeholder(
                                R.drawable.default_placeholder).into(viewHolder.storyCover);
                    } else {
                        String url;
                        // without a crop the small cover is used, otherwise the full cover is cropped
                        if (story1.CoverCrop.H == 0
                                && story1.CoverCrop.W == 0
                                && story1.CoverCrop.X == 0
                                && story1.CoverCrop.Y == 0) {
                            // This branch needs all four crop fields to be zero; a single non-zero
                            // field switches to the cropped full cover.
                            url = String.format(ServerAddress.of("http://cdn.story.example/%s?imageMogr2/format/webp"),
                                    story1.SmallCoverURL);
                        } else {
                            // The crop box fills the four numbers in W, H, X, Y order: W=300,
                            // H=200, X=10, Y=20 yields crop/!300x200a10a20 in the path.
                            url = String.format(ServerAddress.of("http://images.story.example/%s?imageMogr2/crop/!%dx%da%da%d/format/webp"),
                                    story1.CoverURL, story1.CoverCrop.W, story1.CoverCrop.H,
                                    story1.CoverCrop.X, story1.CoverCrop.Y);
                        }
                        Picasso.with(context).load(url).placeholder(
                                R.drawable.default_placeholder).into(viewHolder.storyCover);
                    }
                } else {
                    viewHolder.story1Layout.setVisibility(View.GONE);
                }
                if (story2 != null) {
                    viewHolder.story2Layout.setVisibility(View.VISIBLE);
                    viewHolder.story2Title.setText(story2.Title);
                    viewHolder.story2Summary.setText(story2.Summary);
                    setTextDimmed(story2.Ticket > 0, viewHolder.story2Title, viewHolder.story2Summary);
                    final StoryV3 clickStory = story2;
                    viewHolder.story2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onStoryClick(clickStory);
                            }
                        }
                    });
                } else {
                    viewHolder.story2Layout.setVisibility(View.GONE);
                }
                if (story3 != null) {
                    viewHolder.story3Layout.setVisibility(View.VISIBLE);
                    viewHolder.story3Title.setText(story3.Title);
                    viewHolder.story3Summary.setText(story3.Summary);
                    setTextDimmed(story3.Ticket > 0, viewHolder.story3Title, viewHolder.story3Summary);
                    final StoryV3 clickStory = story3;
                    viewHolder.story3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onStoryClick(clickStory);
                            }
                        }
                    });
                } else {
                    viewHolder.story3Layout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.story1Layout.setVisibility(View.GONE);
                viewHolder.story2Layout.setVisibility(View.GONE);
                viewHolder.story3Layout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Dimmed rows use one light grey for both texts. Normal rows use a dark title and a mid-grey
     * summary.
     */
    private void setTextDimmed(boolean dimmed, TextView title, TextView summary) {
        if (dimmed) {
            title.setTextColor(Color.parseColor("#C4C4C4"));
            summary.setTextColor(Color.parseColor("#C4C4C4"));
        } else {
            title.setTextColor(Color.parseColor("#434343"));
            summary.setTextColor(Color.parseColor("#929292"));
        }
    }

    /**
     * Empties the list in place, which also empties the list object the caller passed in. With no
     * list, nothing happens.
     */
    public void clearStories() {
        if (stories != null) {
            stories.clear();
        }
    }

    /**
     * Appends to the current list. When there is none, it adopts the given list itself, so later
     * changes through the adapter go to that list.
     */
    public void addStories(List<FolloweeStoryItem> stories) {
        if (this.stories != null) {
            this.stories.addAll(stories);
        } else {
            this.stories = stories;
        }
    }

    /**
     * Child views of one row, looked up once at inflation and kept in the row's tag.
     */
    static class FolloweeViewHolder {
        ImageView authorAvatar;
        ImageView storyCover;
        TextView authorName;
        TextView authorProfile;
        TextView story1Title;
        TextView story1Summary;
        TextView story2Title;
        TextView story2Summary;
        TextView story3Title;
        TextView story3Summary;
        RelativeLayout story1Layout;
        RelativeLayout story2Layout;
        RelativeLayout story3Layout;
        RelativeLayout authorInfoLayout;
        LinearLayout paddingHeader;
    }
}
