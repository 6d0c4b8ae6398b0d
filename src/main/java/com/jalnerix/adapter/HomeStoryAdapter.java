/*
 * Adapts a list of HomeStoryItem records into the rows of an Android list view, where each item's
 * SectorType picks one of seven row layouts. getView asks getItemViewType for that type and sends
 * the row to a matching bind method. Each bind method inflates its layout once, keeps the child
 * views in a holder stored as the view tag, and rebinds that holder when the row view is recycled.
 * Pixel sizes come from the screen width given to the constructor. Story taps, author taps and
 * keyword taps go out through the two listener interfaces.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.HomeStoryItem;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.StoryPlayListener;
import com.jalnerix.mobok.R;
import com.jalnerix.mobok.StoryListener;
import com.jalnerix.util.AppUtils;
import com.jalnerix.util.TagColors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeStoryAdapter extends BaseAdapter {
    /**
     * Used for inflation, Picasso, dp conversion and StoryStorage, so it must stay valid as long
     * as the adapter shows rows.
     */
    private Context context;
    /**
     * Receives author-avatar taps (showStory) and hot-search keyword taps (showMessage). It is
     * checked for null before each use, so null only turns those taps off.
     */
    private StoryListener actionListener;
    /**
     * Receives taps on either half of a two-story row. It may be handed a null story when the
     * right half has no story.
     */
    private StoryPlayListener detailListener;
    /**
     * Holds the adapter of the most recently bound hot-search row. All hot-search rows share this
     * single field.
     */
    private HotSearchAdapter hotSearchAdapter;
    private List<HomeStoryItem> storyItems;
    private List<String> searchKeywords;
    /**
     * minStoryHeight and minContentHeight are set once in the constructor and applied as minimum
     * heights when a single-story row is inflated.
     */
    private float minStoryHeight = 0;
    private float minContentHeight = 0;
    /**
     * newStoryRowHeight and coverHeight size the two-story row and its two covers. They are
     * applied only when that layout is inflated.
     */
    private float newStoryRowHeight = 0;
    private float coverHeight = 0;

    /**
     * Must be greater than every SectorType value, because Android requires each view type to fall
     * in 0 to getViewTypeCount() minus one.
     */
    private final int typeCount = 8;

    /**
     * The screen width must be in pixels. All derived sizes are computed here once, so a later
     * width change, such as a rotation, needs a new adapter.
     */
    public HomeStoryAdapter(Context context, int screenWidth, StoryListener actionListener, StoryPlayListener detailListener, List<HomeStoryItem> items) {
        this.context = context;
        this.actionListener = actionListener;
        this.detailListener = detailListener;

        // With a 1080 px screen, minStoryHeight is 1080 / 1.8 = 600 and minContentHeight is 600 /
        // 3.4, about 176.5, cast to 176 when applied.
        minStoryHeight = screenWidth / 1.8f;
        minContentHeight = minStoryHeight / 3.4f;

        // two new stories share one row, minus the horizontal margins
        float newStoryItemWidth = (screenWidth - AppUtils.dpToPx(this.context, 24f)) / 2.0f;
        // Assuming dpToPx returns 72 for 24dp on a 1080 px screen: the item width is (1080 - 72) /
        // 2 = 504, so the row height is 504 × 0.75 = 378.
        newStoryRowHeight = newStoryItemWidth * 0.75f;
        // With the same 504 px item width, the cover height is 504 × 0.52 = 262.08, which becomes
        // 262 when cast to int in bindNewStoryView.
        coverHeight = newStoryItemWidth * 0.52f;

        // The caller's list is kept by reference, not copied. A later appendStories call writes
        // into that same list.
        storyItems = items;
    }

    /**
     * RecommendStoryHolder and WriteStoryHolder only cache their one image view. Their rows bind
     * no item data.
     */
    static class RecommendStoryHolder {
        public ImageView recommendImage;
    }

    static class WriteStoryHolder {
        public ImageView writeStoryImage;
    }

    /**
     * Caches every child view of the single-story layout, so a recycled row skips findViewById.
     * Fields set by one bind stay on the views until the next bind changes them.
     */
    static class StoryItemHolder {
        public ImageView cover;
        public ImageView authorAvatar;
        public ImageView evaluateResult;
        public TextView realTime;
        public TextView storyTitle;
        public TextView storySummary;
        public TextView authorName;

        public LinearLayout itemLayout;
        public RelativeLayout evaluateRightLayout;
        public RelativeLayout progressLayout;
        public ProgressBar progressBar;
        public LinearLayout evaluateTagLayout;

        public TextView viewNum;
        public ImageView viewIcon;

        public RelativeLayout contentLayout;
        public TextView storyTime;

        public FrameLayout sectorTagLayout;
    }

    /**
     * measureView is measured once at inflation. Its measured height then serves as the height of
     * one keyword cell for every later bind of that row.
     */
    static class HotSearchHolder {
        public GridView keywordGrid;
        public TextView measureView;
    }

    /**
     * Holds both halves of a two-story row, plus the shared sector header. The left* and right*
     * fields mirror each other one to one.
     */
    static class NewStoryHolder {
        LinearLayout container;

        FrameLayout sectorTagLayout;
        TextView sectorTag;

        RelativeLayout leftLayout;
        ImageView leftCover;
        ImageView leftEvaluateResult;
        ImageView leftViewIcon;
        TextView leftTag;
        TextView leftAuthor;
        TextView leftViewNum;
        TextView leftTitle;
        TextView leftSummary;

        RelativeLayout rightLayout;
        ImageView rightCover;
        ImageView rightEvaluateResult;
        ImageView rightViewIcon;
        TextView rightTag;
        TextView rightAuthor;
        TextView rightViewNum;
        TextView rightTitle;
        TextView rightSummary;
    }

    /**
     * Adds into the list object already held, which is also the caller's original list. A null
     * held list simply adopts the given one. The list view refreshes only when
     * notifyDataSetChanged is called.
     */
    public void appendStories(List<HomeStoryItem> items) {
        if (storyItems != null) {
            storyItems.addAll(items);
        } else {
            storyItems = items;
        }
    }

    public void setSearchKeywords(List<String> keywords) {
        searchKeywords = keywords;
    }

    @Override
    public int getCount() {
        // An adapter without a list reports zero rows, so getView is never asked for a position.
        return storyItems != null ? storyItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions come from the list view and stay below getCount. A position past the end still
        // throws from List.get.
        return storyItems != null ? storyItems.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id. Ids are therefore not stable across appendStories or
        // list changes.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    /**
     * The item's SectorType is returned as is. A missing item falls back to type 1, the plain
     * story row. getView chooses its bind method from this value.
     */
    @Override
    public int getItemViewType(int i) {
        HomeStoryItem item = (HomeStoryItem)getItem(i);

        return item != null ? item.SectorType : 1;
    }

    /**
     * Sets the grid height by hand because the grid sits in a list row and would not size itself
     * to its content. Zero keywords collapse it to height 0.
     */
    private void setKeywordGridHeight(int keywordCount, int measureHeight, GridView gridView) {
        if (keywordCount > 0) {
            // four keywords per row
            int rowCount = keywordCount / 4 + (((keywordCount % 4) > 0) ? 1 : 0);
            // Each row adds a 13dp gap to the measured cell height. For 10 keywords the row count
            // is 10 / 4 = 2 plus 1 for the remainder, so 3 rows. A 40 px cell with a 39 px gap
            // gives (40 + 39) × 3 = 237 px.
            int gridHeight = (measureHeight + AppUtils.dpToPx(context, 13f)) * rowCount;

            // The cast requires the grid's parent in list_home_hot_search to be a RelativeLayout.
            // Any other parent makes this throw ClassCastException.
            RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            gridParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            gridParams.height = gridHeight;

            gridView.setLayoutParams(gridParams);
        } else {
            RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            gridParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            gridParams.height = 0;

            gridView.setLayoutParams(gridParams);
        }
    }

    /**
     * Inflates the layout once and caches the holder. No item data is bound, so every recycled row
     * looks the same.
     */
    private View bindRecommendView(View convertView, ViewGroup parent) {
        View v = convertView;
        RecommendStoryHolder holder;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.list_home_recommand_story, parent, false);
            holder = new RecommendStoryHolder();
            holder.recommendImage = (ImageView) v.findViewById(R.id.img_recommend_story);

            v.setTag(holder);
        } else {
            holder = (RecommendStoryHolder) v.getTag();
        }

        return v;
    }

    /**
     * Works like bindRecommendView for the write-story layout, returning the view with no per-item
     * binding.
     */
    private View bindWriteView(View convertView, ViewGroup parent) {
        View v = convertView;
        WriteStoryHolder holder;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.list_home_write_story, parent, false);
            holder = new WriteStoryHolder();
            holder.writeStoryImage = (ImageView) v.findViewById(R.id.img_write_story);

            v.setTag(holder);
        } else {
            holder = (WriteStoryHolder) v.getTag();
        }

        return v;
    }

    /**
     * Sizes the keyword grid, sets its click handler and swaps in a fresh HotSearchAdapter on each
     * bind. The grid height and the grid contents come from two different lists, as the existing
     * comment notes.
     */
    private View bindHotSearchView(View convertView, ViewGroup parent, HomeStoryItem item) {
        View v = convertView;
        HotSearchHolder holder;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.list_home_hot_search, parent, false);
            holder = new HotSearchHolder();
            holder.keywordGrid = (GridView)v.findViewById(R.id.grid_home_hot_search);

            holder.measureView = (TextView)v.findViewById(R.id.tv_measure);
            // AppUtils.measureView is called here so that getMeasuredHeight below returns a real
            // height before the row has been laid out.
            AppUtils.measureView(holder.measureView);

            v.setTag(holder);
        } else {
            holder = (HotSearchHolder) v.getTag();
        }

        // The row count comes from searchKeywords (none when setSearchKeywords was never called).
        // The grid contents come from item.searchList instead.
        setKeywordGridHeight(searchKeywords != null ? searchKeywords.size() : 0, holder.measureView.getMeasuredHeight(), holder.keywordGrid);

        // The listener reads the hotSearchAdapter field when the tap happens, not when it is
        // bound. A tap therefore resolves its position against the adapter made by the latest
        // hot-search bind.
        holder.keywordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on an empty grid are ignored. A null keyword is never passed on to
                // showMessage.
                if (hotSearchAdapter != null && hotSearchAdapter.getCount() > 0) {
                    String keyword = (String)hotSearchAdapter.getItem(position);

                    if (actionListener != null && keyword != null) {
                        actionListener.showMessage(keyword);
                    }
                }
            }
        });

        if (hotSearchAdapter != null) {
            hotSearchAdapter = null;
        }

        // A missing searchList is replaced with an empty list and written back to the item, so
        // later binds and the new adapter never see null.
        if (item.searchList == null) {
            item.searchList = new ArrayList<>();
        }

        // A new adapter is created on every bind, even for a recycled row, so the grid always
        // shows this item's list.
        hotSearchAdapter = new HotSearchAdapter(context, item.searchList);
        holder.keywordGrid.setAdapter(hotSearchAdapter);

        return v;
    }

    /**
     * Rate 1, 2 and 3 select the good, normal and bad seal images.
     */
    private void setRateSeal(int rateValue, ImageView imageView) {
        switch (rateValue) {
            case 1:
                Picasso.with(context).load(R.drawable.seal_good).into(imageView);
                break;
            case 2:
                Picasso.with(context).load(R.drawable.seal_normal).into(imageView);
                break;
            case 3:
                Picasso.with(context).load(R.drawable.seal_bad).into(imageView);
                break;
            default:
                // Any other rate, including the 0 used for "not rated", clears the image. This
                // matters because a recycled row may still show an earlier seal.
                imageView.setImageBitmap(null);
                break;
        }
    }

    /**
     * Loads a story cover into the given view. When both URLs are null or empty it uses the
     * default banner without a network request. Shared by both halves of the two-story row.
     */
    private void loadStoryCover(ImageView cover, StoryV3 story){
        if ((story.SmallCoverURL != null && !story.SmallCoverURL.isEmpty()) || (story.CoverURL != null && !story.CoverURL.isEmpty())) {
            String coverUrl = "";
            // A crop rectangle of all zeros means no crop, so the small cover is requested with
            // only a WebP format parameter. The story must have a non-null CoverCrop.
            if (story.CoverCrop.H == 0 && story.CoverCrop.W == 0 && story.CoverCrop.X == 0 && story.CoverCrop.Y == 0) {
                coverUrl = ServerAddress.of("http://cdn.example/") + story.SmallCoverURL+"?imageMogr2/format/webp";
            } else {
                // crop the full cover on the server side
                coverUrl = ServerAddress.of("http://img.example/") + story.CoverURL + String.format("?imageMogr2/crop/!%dx%da%da%d/format/webp", story.CoverCrop.W, story.CoverCrop.H, story.CoverCrop.X, story.CoverCrop.Y);

            }

            // The placeholder shows while the image loads. The default banner replaces it if the
            // download fails.
            Picasso.with(context).load(coverUrl).
                    error(R.drawable.default_story_cover_banner)
                    .placeholder(R.drawable.default_placeholder).into(cover);
        } else {
            // Neither URL is set, so the bundled default banner is shown with no network request.
            Picasso.with(context).load(R.drawable.default_story_cover_banner).into(cover);
        }
    }

    /**
     * Binds the left half from a story. A null story leaves the left views and their click handler
     * as the previous bind left them, apart from the text fields that bindNewStoryView clears on
     * reuse.
     */
    private void bindLeftStory(NewStoryHolder holder, final StoryV3 story) {
        if (story != null) {
            loadStoryCover(holder.leftCover, story);

            // A missing author shows an empty name rather than leaving a recycled name in place.
            holder.leftAuthor.setText(story.Author != null ? story.Author.Nickname : "");

            holder.leftTitle.setText(story.Title);
            holder.leftSummary.setText(story.Summary);

            // ConsumeTime is a string and must hold a decimal long, otherwise parseLong throws
            // NumberFormatException. Tags must be non-null, because its length is read without a
            // check.
            String consumeTime = AppUtils.formatConsumeTime(Long.parseLong(story.ConsumeTime));
            // Only the first tag is used. It is appended directly to the formatted time and also
            // colours the label. With no tags the background is cleared so a recycled colour does
            // not remain.
            if (story.Tags.length > 0) {
                consumeTime += story.Tags[0];
                holder.leftTag.setBackgroundColor(TagColors.getColorForTag(story.Tags[0]));
            } else {
                holder.leftTag.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.leftTag.setText(consumeTime);

            // A zero or negative count hides both the icon and the number instead of showing 0.
            if (story.ViewCount > 0) {
                holder.leftViewIcon.setVisibility(View.VISIBLE);
                holder.leftViewNum.setVisibility(View.VISIBLE);

                holder.leftViewNum.setText(AppUtils.formatCount(story.ViewCount));
            } else {
                holder.leftViewIcon.setVisibility(View.GONE);
                holder.leftViewNum.setVisibility(View.GONE);
            }

            // A positive Ticket greys both title and summary. Otherwise the normal dark title and
            // mid-grey summary colours are restored for recycled rows.
            if (story.Ticket > 0) {
                holder.leftTitle.setTextColor(Color.parseColor("#C4C4C4"));
                holder.leftSummary.setTextColor(Color.parseColor("#C4C4C4"));
            } else {
                holder.leftTitle.setTextColor(Color.parseColor("#434343"));
                holder.leftSummary.setTextColor(Color.parseColor("#929292"));
            }

            // The rate comes from the server value when it is non-zero. Otherwise it comes from a
            // local bookmark that is marked rated. If neither applies, or reading fails, it stays
            // 0 and the seal is cleared.
            int rateValue = 0;
            if (story.Rate == 0) {
                try {
                    // Local storage is looked up by the story's Index. The bookmark is read on
                    // every bind, on the calling thread.
                    StoryStorage st = new StoryStorage(context, story.Index);
                    if (st.hasBookmark()) {
                        Bookmark bookmark = st.loadBookmark();
                        if (bookmark != null && bookmark.rated) {
                            rateValue = bookmark.rateValue;
                        }
                    }
                } catch (IOException ex) {
                    // A read failure only prints the stack trace. The row still binds with rate 0.
                    ex.printStackTrace();
                }
            } else {
                rateValue = story.Rate;
            }

            setRateSeal(rateValue, holder.leftEvaluateResult);

            // The listener captures this story, so a recycled row always opens the story it was
            // last bound to.
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailListener != null) {
                        detailListener.onStoryPlay(story);
                    }
                }
            });
        }
    }

    /**
     * Mirrors bindLeftStory for the right half. It also handles a missing story by showing a
     * placeholder card, and it always sets the click handler.
     */
    private void bindRightStory(NewStoryHolder holder, final StoryV3 story) {
        if (story != null) {
            // These two views are hidden by the null branch below. They must be shown again here
            // because the row may be a recycled one that had no second story.
            holder.rightTag.setVisibility(View.VISIBLE);
            holder.rightAuthor.setVisibility(View.VISIBLE);

            loadStoryCover(holder.rightCover, story);

            // The author, tag, view count, colour and rating steps match bindLeftStory one for
            // one, so a change to one side usually needs the same change on the other.
            holder.rightAuthor.setText(story.Author != null ? story.Author.Nickname : "");

            holder.rightTitle.setText(story.Title);
            holder.rightSummary.setText(story.Summary);

            String consumeTime = AppUtils.formatConsumeTime(Long.parseLong(story.ConsumeTime));
            if (story.Tags.length > 0) {
                consumeTime += story.Tags[0];
                holder.rightTag.setBackgroundColor(TagColors.getColorForTag(story.Tags[0]));
            } else {
                holder.rightTag.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.rightTag.setText(consumeTime);

            if (story.ViewCount > 0) {
                holder.rightViewIcon.setVisibility(View.VISIBLE);
                holder.rightViewNum.setVisibility(View.VISIBLE);

                holder.rightViewNum.setText(AppUtils.formatCount(story.ViewCount));
            } else {
                holder.rightViewIcon.setVisibility(View.GONE);
                holder.rightViewNum.setVisibility(View.GONE);
            }

            if (story.Ticket > 0) {
                holder.rightTitle.setTextColor(Color.parseColor("#C4C4C4"));
                holder.rightSummary.setTextColor(Color.parseColor("#C4C4C4"));
            } else {
                holder.rightTitle.setTextColor(Color.parseColor("#434343"));
                holder.rightSummary.setTextColor(Color.parseColor("#929292"));
            }

            int rateValue = 0;
            if (story.Rate == 0) {
                try {
                    StoryStorage st = new StoryStorage(context, story.Index);
                    if (st.hasBookmark()) {
                        Bookmark bookmark = st.loadBookmark();
                        if (bookmark != null && bookmark.rated) {
                            rateValue = bookmark.rateValue;
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                rateValue = story.Rate;
            }

            // Uses the same three-step rate resolution as the left half: server value, then rated
            // bookmark, then 0.
            setRateSeal(rateValue, holder.rightEvaluateResult);
        } else {
            // no second story: show the mystery placeholder
            Picasso.with(context).load(R.drawable.ic_mystery_cover).error(R.drawable.default_story_cover_banner).
                    placeholder(R.drawable.default_story_cover_banner).into(holder.rightCover);

            // With no second story, the tag, author and view count are hidden and cleared so
            // values from a recycled row do not show through.
            holder.rightTag.setVisibility(View.GONE);
            holder.rightAuthor.setVisibility(View.GONE);

            holder.rightViewNum.setVisibility(View.GONE);
            holder.rightViewIcon.setVisibility(View.GONE);

            holder.rightTag.setText("");
            holder.rightAuthor.setText("");
            holder.rightViewNum.setText("");

            holder.rightTitle.setText("这里是神秘莫测的未知故事");
            holder.rightSummary.setText("这是什么故事，我也不知道呀@_@");
        }

        // Set in both branches, so a tap on the placeholder card still reaches onStoryPlay, with a
        // null story.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailListener != null) {
                    detailListener.onStoryPlay(story);
                }
            }
        });
    }

    /**
     * Binds a row holding two new stories side by side. It fixes the sizes and the sector label at
     * inflation, clears recycled text, then binds each half.
     */
    private View bindNewStoryView(View convertView, ViewGroup parent, HomeStoryItem item) {
        View v = convertView;
        NewStoryHolder holder;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.list_story_new, parent, false);
            holder = new NewStoryHolder();

            holder.container = (LinearLayout)v.findViewById(R.id.layout_new_story_container);

            holder.sectorTagLayout = (FrameLayout)v.findViewById(R.id.layout_story_sector_tag);
            holder.sectorTag = (TextView) v.findViewById(R.id.tv_story_sector_tag);

            holder.leftLayout = (RelativeLayout)v.findViewById(R.id.layout_left_story);
            holder.leftCover = (ImageView) v.findViewById(R.id.img_left_story_cover);
            holder.leftEvaluateResult = (ImageView)v.findViewById(R.id.img_left_evaluate_result);
            holder.leftViewIcon = (ImageView)v.findViewById(R.id.img_left_view);
            holder.leftTag = (TextView)v.findViewById(R.id.tv_left_story_tag);
            holder.leftAuthor = (TextView) v.findViewById(R.id.tv_left_author_name);
            holder.leftViewNum = (TextView)v.findViewById(R.id.tv_left_view_num);

            holder.leftTitle = (TextView)v.findViewById(R.id.tv_left_story_title);
            holder.leftSummary = (TextView)v.findViewById(R.id.tv_left_story_summary);

            holder.rightLayout = (RelativeLayout) v.findViewById(R.id.layout_right_story);
            holder.rightCover = (ImageView)v.findViewById(R.id.img_right_story_cover);
            holder.rightEvaluateResult = (ImageView)v.findViewById(R.id.img_right_evaluate_result);
            holder.rightViewIcon = (ImageView)v.findViewById(R.id.img_right_view);
            holder.rightTag = (TextView)v.findViewById(R.id.tv_right_story_tag);
            holder.rightAuthor = (TextView) v.findViewById(R.id.tv_right_author_name);
            holder.rightViewNum = (TextView)v.findViewById(R.id.tv_right_view_num);

            holder.rightTitle = (TextView)v.findViewById(R.id.tv_right_story_title);
            holder.rightSummary = (TextView)v.findViewById(R.id.tv_right_story_summary);

            // The label background, colour and text are set once at inflation because they are the
            // same for every row of this type.
            holder.sectorTagLayout.setBackgroundResource(R.drawable.bg_sector_new_story);
            holder.sectorTag.setBackgroundColor(Color.parseColor("#00A196"));
            holder.sectorTag.setText("今日新作");

            // These casts require the container's parent to be a LinearLayout and each cover's
            // parent to be a RelativeLayout. The sizes come from the constructor's screen-width
            // arithmetic.
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams)holder.container.getLayoutParams();
            containerParams.height = (int)newStoryRowHeight;
            holder.container.setLayoutParams(containerParams);

            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams)holder.leftCover.getLayoutParams();
            coverParams.height = (int)coverHeight;
            holder.leftCover.setLayoutParams(coverParams);

            coverParams = (RelativeLayout.LayoutParams)holder.rightCover.getLayoutParams();
            coverParams.height = (int)coverHeight;
            holder.rightCover.setLayoutParams(coverParams);

            v.setTag(holder);
        } else {
            // Clearing the recycled text first means a field that a bind step skips shows empty
            // rather than another story's values.
            holder = (NewStoryHolder) v.getTag();

            holder.leftAuthor.setText("");
            holder.leftTitle.setText("");
            holder.leftSummary.setText("");
            holder.leftViewNum.setText("");

            holder.rightAuthor.setText("");
            holder.rightTitle.setText("");
            holder.rightSummary.setText("");
            holder.rightViewNum.setText("");
        }

        // The header shows only on items flagged as the start of their sector, so it appears once
        // above a run of rows.
        if (item.IsTagHeader) {
            holder.sectorTagLayout.setVisibility(View.VISIBLE);
            holder.sectorTag.setVisibility(View.VISIBLE);
        } else {
            holder.sectorTagLayout.setVisibility(View.GONE);
            holder.sectorTag.setVisibility(View.GONE);
        }

        // The left half binds first, then the right. Each fills only its own half of the holder.
        bindLeftStory(holder, item.PrimaryStory);
        bindRightStory(holder, item.SecondaryStory);

        return v;
    }

    /**
     * hasSectorHeader lets a header show only where the item also has IsTagHeader set.
     * hasPublishTime controls the publish time line.
     */
    private View bindStoryView(View convertView, ViewGroup parent, HomeStoryItem item, boolean hasSectorHeader, boolean hasPublishTime) {
        // Binds a single-story row for view types 1, 3 and 4. The two flags decide whether the
        // sector header and the publish time may show. When PrimaryStory is null, only the holder
        // setup and the recycle resets run.
        View v = convertView;
        StoryItemHolder holder;
        // Declared final so the click listener below can capture it. It is the only story this row
        // shows.
        final StoryV3 story = item.PrimaryStory;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.list_story_item, parent, false);
            holder = new StoryItemHolder();
            holder.cover = (ImageView) v.findViewById(R.id.img_evaluate_story);
            holder.authorAvatar = (ImageView)v.findViewById(R.id.img_evaluate_author_avatar);

            holder.evaluateResult = (ImageView) v.findViewById(R.id.img_evaluate_result);
            holder.realTime = (TextView) v.findViewById(R.id.tv_evaluate_real_time);

            holder.storyTitle = (TextView) v.findViewById(R.id.tv_evaluate_story_title);
            holder.storySummary = (TextView) v.findViewById(R.id.tv_evaluate_story_summry);

            holder.authorName = (TextView) v.findViewById(R.id.tv_evaluate_author_name);

            holder.itemLayout = (LinearLayout)v.findViewById(R.id.homelistitem);
            holder.progressLayout = (RelativeLayout)v.findViewById(R.id.layout_home_progress);
            holder.progressBar = (ProgressBar)v.findViewById(R.id.pb_readProgress);

            holder.evaluateRightLayout = (RelativeLayout) v.findViewById(R.id.evaluateLayout_right);

            holder.evaluateTagLayout = (LinearLayout) v.findViewById(R.id.layout_evaluate_tag);

            holder.viewNum = (TextView)v.findViewById(R.id.tv_view_num);
            holder.viewIcon = (ImageView) v.findViewById(R.id.img_view);

            holder.contentLayout = (RelativeLayout)v.findViewById(R.id.layout_story_content);
            holder.storyTime = (TextView)v.findViewById(R.id.tv_story_time);
            holder.sectorTagLayout = (FrameLayout)v.findViewById(R.id.layout_story_sector_tag);

            // The view-count icon is the same on every row, so it loads only at inflation.
            Picasso.with(context).load(R.drawable.ic_watch_gray).into(holder.viewIcon);

            // Minimum heights, not fixed ones, so rows with longer text can still grow taller.
            holder.evaluateRightLayout.setMinimumHeight((int)minStoryHeight);
            holder.contentLayout.setMinimumHeight((int)minContentHeight);
            v.setTag(holder);
        } else {
            // A recycled row may have had its avatar hidden, the progress bar shown or old text
            // set. These resets restore the defaults before the new story is bound.
            holder = (StoryItemHolder) v.getTag();

            holder.authorAvatar.setVisibility(View.VISIBLE);
            holder.authorName.setVisibility(View.VISIBLE);

            // The default avatar shows until a real avatar loads, so the previous author's picture
            // never appears on this story.
            Picasso.with(context).load(R.drawable.ic_default_avatar).into(holder.authorAvatar);

            holder.realTime.setText("");
            holder.viewNum.setText("");

            // Progress starts hidden and is shown again only for a story with an unfinished
            // bookmark, further down.
            holder.progressLayout.setVisibility(View.GONE);
        }

        if (story != null) {
            if (hasPublishTime) {
                // An empty formatted time hides the line rather than showing a blank gap.
                String publishTime = AppUtils.formatTime(AppUtils.parseTime(story.PublishTime));
                if (publishTime.length() > 0) {
                    holder.storyTime.setVisibility(View.VISIBLE);
                    holder.storyTime.setText(publishTime);
                } else {
                    holder.storyTime.setVisibility(View.GONE);
                }
            } else {
                holder.storyTime.setVisibility(View.GONE);
            }

            // Both conditions must hold: the view type allows a header and the item starts a
            // sector. Type 3 passes true; types 1 and 4 pass false.
            if (hasSectorHeader && item.IsTagHeader) {
                holder.sectorTagLayout.setVisibility(View.VISIBLE);
            } else {
                holder.sectorTagLayout.setVisibility(View.GONE);
            }

        // Unlike the two-story row, which tests for a positive count, any non-zero count is shown
        // here.
        if (story.ViewCount != 0) {
            holder.viewIcon.setVisibility(View.VISIBLE);
            holder.viewNum.setVisibility(View.VISIBLE);

            holder.viewNum.setText(AppUtils.formatCount(story.ViewCount));
        } else {
            holder.viewIcon.setVisibility(View.GONE);
            holder.viewNum.setVisibility(View.GONE);
        }

        // The parsed value is kept because it is reused below as the divisor for reading progress.
        long consumeTimeValue = Long.parseLong(story.ConsumeTime);
        String consumeTime = AppUtils.formatConsumeTime(consumeTimeValue);
        // Only the first tag is used, as in the two-story row.
        if (story.Tags.length > 0) {
            consumeTime += story.Tags[0];
            // mutate() gives this view its own copy of the background, so changing its colour does
            // not recolour other rows that share the same drawable. The background must be a
            // GradientDrawable, otherwise the cast throws.
            GradientDrawable drawable = (GradientDrawable) holder.evaluateTagLayout.getBackground().mutate();
            drawable.setColor(TagColors.getColorForTag(story.Tags[0]));
            holder.evaluateTagLayout.invalidate();
        }

        holder.realTime.setText(consumeTime);
        holder.storyTitle.setText(story.Title);
        holder.storySummary.setText(story.Summary);

        // With no author, the avatar and name are hidden, and the avatar gets no new click
        // handler.
        if (story.Author == null) {
            holder.authorAvatar.setVisibility(View.GONE);
            holder.authorName.setVisibility(View.GONE);
        } else {
            holder.authorName.setText(story.Author.Nickname);

            // AvatarUrl must be non-null whenever Author is set, because isEmpty is called on it
            // without a check.
            if (!story.Author.AvatarUrl.isEmpty()) {
                AppUtils.loadAvatar(context, holder.authorAvatar, story.Author.AvatarUrl);
            } else {
                Picasso.with(context).load(R.drawable.ic_default_avatar).into(holder.authorAvatar);
            }

            // An avatar tap goes to actionListener.showStory with this row's story, separate from
            // the play listener used by the two-story rows.
            holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.showStory(story);
                    }
                }
            });
        }

        // Builds the cover URL the same way as loadStoryCover. This copy sets no error image, so a
        // failed download leaves the placeholder in place.
        if ((story.SmallCoverURL != null && !story.SmallCoverURL.isEmpty()) || (story.CoverURL != null && !story.CoverURL.isEmpty())) {
            String coverUrl = "";
            if (story.CoverCrop.H == 0 && story.CoverCrop.W == 0 && story.CoverCrop.X == 0 && story.CoverCrop.Y == 0) {
                coverUrl = ServerAddress.of("http://cdn.example/") + story.SmallCoverURL+"?imageMogr2/format/webp";
            } else {
                // crop the full cover on the server side
                coverUrl = ServerAddress.of("http://img.example/") + story.CoverURL + String.format("?imageMogr2/crop/!%dx%da%da%d/format/webp", story.CoverCrop.W, story.CoverCrop.H, story.CoverCrop.X, story.CoverCrop.Y);

            }

            Picasso.with(context).load(coverUrl).
                    placeholder(R.drawable.default_placeholder).into(holder.cover);
        } else {
            Picasso.with(context).load(R.drawable.default_story_cover_banner).placeholder(R.drawable.default_placeholder).into(holder.cover);
        }

        // One StoryStorage object serves both the rate lookup and the reading-progress check
        // below.
        StoryStorage st = new StoryStorage(context, story.Index);
            int rateValue = 0;
            // Server rate first, then a rated local bookmark, then 0 when there is none or reading
            // fails.
            if (story.Rate == 0) {
                try {
                    if (st.hasBookmark()) {
                        Bookmark bookmark = st.loadBookmark();
                        if (bookmark != null && bookmark.rated) {
                            rateValue = bookmark.rateValue;
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                rateValue = story.Rate;
            }
        setRateSeal(rateValue, holder.evaluateResult);

        // Sets the colours from Ticket first. The bookmark check below may then override them to
        // grey.
        if (story.Ticket > 0) {
            holder.storyTitle.setTextColor(Color.parseColor("#C4C4C4"));
            holder.storySummary.setTextColor(Color.parseColor("#C4C4C4"));
        } else {
            holder.storyTitle.setTextColor(Color.parseColor("#434343"));
            holder.storySummary.setTextColor(Color.parseColor("#929292"));
        }

        // stories with a bookmark are greyed out and show the reading progress
        try {
            // Any bookmark greys the text, finished or not. Only an unfinished bookmark also shows
            // the progress bar.
            if (st.hasBookmark()) {
                holder.storyTitle.setTextColor(Color.parseColor("#C4C4C4"));
                holder.storySummary.setTextColor(Color.parseColor("#C4C4C4"));
                Bookmark bookmark = st.loadBookmark();
                if (bookmark != null && !bookmark.finished) {
                    // The product is computed in long because 100L widens it. A read time of 90
                    // against a consume time of 300 gives 9000 / 300 = 30 percent. A zero on
                    // either side gives 0 and avoids dividing by zero.
                    int progress = (bookmark.readTime == 0 || consumeTimeValue == 0) ? 0 : (int) (bookmark.readTime * 100L / consumeTimeValue);
                    // The progress drawable is set again on every bind, using the deprecated
                    // one-argument getDrawable.
                    holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.bg_reading_progress));
                    holder.progressBar.setProgress(progress);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

        return v;
    }

    /**
     * Sends each position to a bind method by its view type, passing convertView so that view can
     * be reused. The list view only hands back views of the same type, which the holder casts
     * depend on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        HomeStoryItem item = (HomeStoryItem)getItem(position);
        int viewType = getItemViewType(position);

        // Type 1 is a plain story, 2 a pair of new stories, 3 a story with header and publish
        // time, 4 a story with publish time only, 5 recommend, 6 write and 7 hot search.
        switch (viewType) {
            case 5:
                v = bindRecommendView(v, parent);
                break;
            case 6:
                v = bindWriteView(v, parent);
                break;
            case 7:
                v = bindHotSearchView(v, parent, item);
                break;
            case 3:
                v = bindStoryView(v, parent, item,true,true);
                break;
            case 2:
                v = bindNewStoryView(v, parent, item);
                break;
            case 1:
                v = bindStoryView(v, parent, item,false,false);
                break;
            case 4:
                v = bindStoryView(v, parent, item,false,true);
                break;
            // Any other type, including 0, returns convertView unchanged.
            default:
                break;
        }

        return v;
    }
}
