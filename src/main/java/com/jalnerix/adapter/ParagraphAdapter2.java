/*
 * Renders a story as a chat-style reader list in a RecyclerView: dialogue bubbles, asides,
 * pictures, GIFs, link cards, padding rows and an end-of-story block with rating, follow and
 * more-stories cards. getItemViewType turns each paragraph's Type (and for some types IsMajorRole)
 * into a view type, createHolder inflates the layout for that view type, and bindHolder switches
 * on Type again to fill the holder's views, so the two switches must agree on which views each
 * layout holds. Paragraphs are appended or removed through the add and remove methods, which
 * change the list under a lock and then notify the RecyclerView. Taps are forwarded to the
 * ContentActionListener given to setListener. nightMode and showShadow are read only at bind time,
 * while loggedIn is read at click time.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.jalnerix.entity.AuthorStatisticsInfo;
import com.jalnerix.entity.LinkData;
import com.jalnerix.entity.ShortStory;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.entity.VisibleParagraph;
import com.jalnerix.listener.PageSelectListener;
import com.jalnerix.mobok.R;
import com.jalnerix.mobok.ContentActionListener;
import com.jalnerix.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ParagraphAdapter2 extends RecyclerView.Adapter implements PageSelectListener {
    /**
     * Story shown by the end cards: rating counts and the reader's Rate, the author's name and
     * avatar, and Index for the short-story list.
     */
    public StoryV3 story;
    /**
     * Follower count and followed state for the follow card; when null, the card shows the
     * no-followers text and the follow button.
     */
    public AuthorStatisticsInfo author;
    /**
     * Stories offered in the end block's horizontal list; when null or empty, bindStoryCard adds
     * nothing.
     */
    public List<ShortStory> shortStories;
    private LinkClickListener linkListener;
    /**
     * When false, follow and rate taps call requestLogin instead of the action, and the value is
     * read at tap time.
     */
    private boolean loggedIn = false;
    private boolean nightMode = false;
    /**
     * Latch that makes bindHolder call hidePlayTip at most once for the adapter's lifetime.
     */
    private boolean notifiedScroll = false;
    /**
     * Taken by the three methods that change paragraphs; getItemCount, bindHolder and getParagraph
     * read the list without it.
     */
    private final Object lock = new Object();
    private int offset = 0;
    /**
     * Screen width in pixels, the base for every width limit below and passed on to
     * ShortStoryAdapter.
     */
    private int screenWidth = 0;

    /**
     * Full content width for aside pictures, and the upper and lower bounds for chat pictures, all
     * set in the constructor.
     */
    private int imageWidth = 0;
    private int imageMaxWidth = 0;
    private int imageMinWidth = 0;

    /**
     * Width limits for GIFs, set with the same margins as the picture limits, so each equals its
     * picture counterpart.
     */
    private int gifWidth = 0;
    private int gifMaxWidth = 0;
    private int gifMinWidth = 0;
    /**
     * Text placed in the role-name view of the end-of-story row (Type 50).
     */
    private String endText;
    /**
     * Created on the first story-card bind and reused by every later list, so night-mode changes
     * and currentIndex apply to one shared instance.
     */
    private ShortStoryAdapter storyAdapter;
    private boolean showShadow = false;
    /**
     * Paragraphs in display order; adapter positions index straight into this list.
     */
    private List<VisibleParagraph> paragraphs = new ArrayList<>();
    private ContentActionListener listener;
    private Context context;
    private RecyclerView storyList;
    private LinearLayoutManager storyLayoutManager;
    /**
     * When true, bindFollowCard returns at once and no follow card is added.
     */
    public boolean followHidden;

    private boolean hasCover = false;

    /**
     * Each width is the screen width less a fixed dp margin converted to pixels. For example, on a
     * 1080px screen where AppUtils.dpToPx turns 16, 70 and 120 dp into 48, 210 and 360px,
     * imageWidth is 1032, imageMaxWidth is 870 and imageMinWidth is 720.
     */
    public ParagraphAdapter2(Context context, boolean hasCover, boolean loggedIn, String end, boolean nightMode, int screenWidth) {
        this.context = context;
        this.hasCover = hasCover;
        this.loggedIn = loggedIn;
        this.endText = end;
        this.nightMode = nightMode;
        this.linkListener = new LinkClickListener();

        this.screenWidth = screenWidth;
        imageMinWidth = screenWidth - AppUtils.dpToPx(context, 120.0F);
        imageMaxWidth = screenWidth - AppUtils.dpToPx(context, 70.0F);
        imageWidth = screenWidth - AppUtils.dpToPx(context, 16.0F);

        gifMinWidth = screenWidth - AppUtils.dpToPx(context, 120.0F);
        gifMaxWidth = screenWidth - AppUtils.dpToPx(context, 70.0F);
        gifWidth = screenWidth - AppUtils.dpToPx(context, 16.0F);
    }

    /**
     * One instance is shared by every link view. It reads the LinkData from the tapped view's tag,
     * so each view it is set on must carry a LinkData tag, as bindLinkCard and bindImageCard do,
     * or the cast throws ClassCastException.
     */
    class LinkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                LinkData link = (LinkData) v.getTag();
                listener.openLink(link);
            }
        }
    }

    /**
     * Always sets the width to imageWidth and scales the height by the same ratio, enlarging or
     * shrinking as needed. For example, a 600x400 bitmap with imageWidth 1032 gives scale 1.72 and
     * a 1032x688 view.
     */
    private void resizeImageView(ImageView iv, int imgWidth, int imgHeight) {
        ViewGroup.LayoutParams vl = iv.getLayoutParams();
        float scale = (float) imageWidth / (float) imgWidth;
        vl.width = imageWidth;
        vl.height = (int) (scale * imgHeight);
        iv.setLayoutParams(vl);
    }

    /**
     * The card is looked up by id inside the holder's end container and is inflated and added only
     * when missing, so rebinding a recycled end row updates one card instead of stacking copies. A
     * view without an id receives a generated one.
     */
    private void bindFollowCard(final ParagraphHolder holder) {
        if (!followHidden) {
            View followView = holder.getEndContainer().findViewById(R.id.layout_reader_follow_container);
            if (followView == null) {
                followView = LayoutInflater.from(context).inflate(R.layout.reader_follow_item, holder.getEndContainer(), false);
                holder.getEndContainer().addView(followView);
            }
            if (followView.getId() == 0) {
                followView.setId(AppUtils.generateViewId());
            }
            final TextView tvName = (TextView) followView.findViewById(R.id.tv_author_name);
            final TextView tvFunNum = (TextView) followView.findViewById(R.id.tv_author_fun_num);
            final Button btnFollow = (Button) followView.findViewById(R.id.btn_follow);
            final Button btnUnfollow = (Button) followView.findViewById(R.id.btn_unFollow);

        // With no story or author, the name view keeps whatever text it already had.
        if(story!=  null && story.Author != null)
            tvName.setText(story.Author.Nickname);

            // A positive count is formatted by AppUtils.formatCount and followed by the followers
            // suffix. A zero count or a null author shows the no-followers message instead.
            if(author != null && author.FollowerCount > 0){
                tvFunNum.setText( AppUtils.formatCount(author.FollowerCount) +"粉丝");

            }else
            {
                tvFunNum.setText("还没有粉丝");
            }
        // Exactly one of the two buttons is visible: unfollow when the author is already followed,
        // follow otherwise, including when author is null.
        if(author != null && author.IsHadFollowed){
                btnFollow.setVisibility(View.GONE);
                btnUnfollow.setVisibility(View.VISIBLE);
            }else{
                btnFollow.setVisibility(View.VISIBLE);
                btnUnfollow.setVisibility(View.GONE);
            }

            // Both buttons call the same onFollowClick, with no follow state passed, so the
            // listener decides what the tap means.
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (loggedIn) {
                            listener.onFollowClick();
                        } else {
                            listener.requestLogin();
                        }
                    }
                }
            });
            btnUnfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (loggedIn) {
                            listener.onFollowClick();
                        } else {
                            listener.requestLogin();
                        }
                    }
                }
            });

            // An empty AvatarUrl falls back to the bundled default avatar, and tapping the avatar
            // opens the author page.
            if (story != null && story.Author != null) {
                final ImageView imgAvatar = (ImageView) followView.findViewById(R.id.img_writer_avatar);
                if (!story.Author.AvatarUrl.isEmpty()) {
                    AppUtils.loadAvatar(context, imgAvatar, story.Author.AvatarUrl);
                }else{
                    Picasso.with(context).load(R.drawable.ic_default_avatar).into(imgAvatar);
                }
                imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.openAuthor();
                        }
                    }
                });
            }
            // The background is set on each bind, so a rebind after a night-mode change recolors
            // the card.
            if (nightMode) {
                followView.setBackgroundColor(Color.parseColor("#262525"));
            } else {
                followView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    /**
     * The url is treated as a local file path, not fetched from the network. An empty string or a
     * missing file both load the default avatar, and the missing case is also logged.
     */
    private void loadAvatar(String url, ParagraphHolder holder) {
        if (url.length() == 0) {
            Picasso.with(context).load(R.drawable.default_avatar).into(holder.getAvatarImage());
        } else {
            File file = new File(url);

            if (file.exists()) {
                Picasso.with(context).load(file).into(holder.getAvatarImage());
            } else {
                Log.d("DEBUG", String.format("image is missing %s", file.getAbsolutePath()));
                Picasso.with(context).load(R.drawable.default_avatar).into(holder.getAvatarImage());
            }
        }
    }

    /**
     * Clamps the width of a GIF shown as an aside between gifMinWidth and gifWidth and scales the
     * height by the same ratio. Widths in range keep their natural size. For example, with
     * gifWidth 1032, a 1200x600 GIF gets scale 0.86 and becomes 1032x516. The cast requires the
     * GIF view's parent to be a RelativeLayout.
     */
    private void resizeGifImage(GifImageView gifImage, int imgWidth, int imgHeight) {
        float scaleMax = (float) gifWidth / (float) imgWidth;
        float scaleMin = (float) gifMinWidth / (float) imgWidth;

        RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) gifImage.getLayoutParams();

        if (imgWidth > gifWidth) {
            vl.width = gifWidth;
            vl.height = (int) (scaleMax * imgHeight);
        } else if (imgWidth < gifMinWidth) {
            vl.width = gifMinWidth;
            vl.height = (int) (scaleMin * imgHeight);
        } else {
            vl.width = imgWidth;
            vl.height = imgHeight;
        }


        gifImage.setLayoutParams(vl);
    }

    /**
     * A paragraph without attributes gets a loop count of 0, which GifDrawable treats as looping
     * forever.
     */
    private void applyGifLoopCount(GifDrawable gif, VisibleParagraph paragraph) {
        if (paragraph != null && paragraph.ParagraphAttributes != null) {
            gif.setLoopCount(paragraph.ParagraphAttributes.loopCount);
        } else {
            gif.setLoopCount(0);
        }
    }

    /**
     * Clamps a chat picture's width between imageMinWidth and imageMaxWidth and keeps its aspect
     * ratio, so small images are enlarged. For example, with imageMinWidth 720, a 200x300 bitmap
     * gets scale 3.6 and becomes 720x1080.
     */
    private void resizeImageNarrow(ImageView iv, int imgWidth, int imgHeight) {
        float scaleMax = (float) imageMaxWidth / (float) imgWidth;
        float scaleMin = (float) imageMinWidth / (float) imgWidth;
        ViewGroup.LayoutParams vl = iv.getLayoutParams();

        if (imgWidth > imageMaxWidth) {
            vl.width = imageMaxWidth;
            vl.height = (int) (scaleMax * imgHeight);
        } else if (imgWidth < imageMinWidth) {
            vl.width = imageMinWidth;
            vl.height = (int) (scaleMin * imgHeight);
        } else {
            vl.width = imgWidth;
            vl.height = imgHeight;
        }

        iv.setLayoutParams(vl);
    }

    /**
     * Reuses the rating card in the end container by id, inflating it only when absent, in the
     * same way as bindFollowCard.
     */
    private void bindRateCard(final ParagraphHolder holder) {
        View rateView = holder.getEndContainer().findViewById(R.id.layout_reader_rate_container);
        if (rateView == null) {
            rateView = LayoutInflater.from(context).inflate(R.layout.reader_rate_item, holder.getEndContainer(), false);
            holder.getEndContainer().addView(rateView);
        }
        if (rateView.getId() == 0) {
            rateView.setId(AppUtils.generateViewId());
        }
        final ImageView niceView = (ImageView) rateView.findViewById(R.id.img_rate_nice);
        final ImageView normalView = (ImageView) rateView.findViewById(R.id.img_rate_normal);
        final ImageView badView = (ImageView) rateView.findViewById(R.id.img_rate_bad);
        final TextView topView = (TextView) rateView.findViewById(R.id.tv_reader_rate_top);
        final TextView badTextView = (TextView) rateView.findViewById(R.id.tv_rate_bad);
        final TextView niceTextView = (TextView) rateView.findViewById(R.id.tv_rate_nice);
        final TextView normalTextView = (TextView) rateView.findViewById(R.id.tv_rate_normal);
        // Base text colors are set before the selection step, so the highlight color below
        // overrides the base color of the chosen option.
        if (nightMode) {
            rateView.setBackgroundColor(Color.parseColor("#262525"));
            topView.setTextColor(Color.parseColor("#929292"));
            niceTextView.setTextColor(Color.parseColor("#929292"));
            normalTextView.setTextColor(Color.parseColor("#929292"));
            badTextView.setTextColor(Color.parseColor("#929292"));
        } else {
            rateView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            topView.setTextColor(Color.parseColor("#222222"));
            niceTextView.setTextColor(Color.parseColor("#434343"));
            normalTextView.setTextColor(Color.parseColor("#434343"));
            badTextView.setTextColor(Color.parseColor("#434343"));
        }

        // Labels show each count in parentheses, for example 差评 (4). A Rate of 1, 2 or 3
        // highlights one option and resets the other two icons. Any other value changes no icon.
        if (story != null) {
            badTextView.setText("差评 (" + story.AwfulRateCount + ")");
            normalTextView.setText("一般 (" + story.OrdinaryRateCount + ")");
            niceTextView.setText("好评 (" + story.NiceRateCount + ")");
            if (story.Rate == 1) {
                niceTextView.setTextColor(Color.parseColor("#EE6873"));
                niceView.setImageResource(R.drawable.rate_nice_selected);
                normalView.setImageResource(R.drawable.rate_nornal);
                badView.setImageResource(R.drawable.rate_bad);
            }
            if (story.Rate == 2) {
                normalTextView.setTextColor(Color.parseColor("#EE6873"));
                niceView.setImageResource(R.drawable.rate_nice);
                normalView.setImageResource(R.drawable.rate_nornal_selected);
                badView.setImageResource(R.drawable.rate_bad);
            }
            if (story.Rate == 3) {
                badTextView.setTextColor(Color.parseColor("#EE6873"));
                niceView.setImageResource(R.drawable.rate_nice);
                normalView.setImageResource(R.drawable.rate_nornal);
                badView.setImageResource(R.drawable.rate_bad_selected);
            }
        }
        RelativeLayout niceLayout = (RelativeLayout) rateView.findViewById(R.id.layout_rate_nice);
        RelativeLayout normalLayout = (RelativeLayout) rateView.findViewById(R.id.layout_rate_normal);
        RelativeLayout badLayout = (RelativeLayout) rateView.findViewById(R.id.layout_rate_bad);

        // The rating codes passed to onRate match story.Rate: 1 is nice, 2 is normal and 3 is
        // bad. When loggedIn is false, the click only calls requestLogin.
        niceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (loggedIn) {
                        listener.onRate(1, niceView);
                    } else {
                        listener.requestLogin();
                    }
                }
            }
        });

        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (loggedIn) {
                        listener.onRate(2, normalView);
                    } else {
                        listener.requestLogin();
                    }
                }
            }
        });

        badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (loggedIn) {
                        listener.onRate(3, badView);
                    } else {
                        listener.requestLogin();
                    }
                }
            }
        });
    }

    /**
     * Binds a link card shown as an aside (Type 16). The linkData.image file is decoded on the
     * calling thread, and a missing file leaves the image view unchanged. The image, both texts
     * and the outer container all get the same LinkData tag and the shared listener, so a tap
     * anywhere on the card opens the same link.
     */
    private void bindLinkCard(final ParagraphHolder holder, final VisibleParagraph paragraph) {
        File file = new File(paragraph.linkData.image);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.getContentImage().setImageBitmap(bmp);
        } else {
            Log.d("DEBUG", String.format("image is missing %s", file.getAbsolutePath()));
        }

        holder.getItemContainer().setBackgroundResource(nightMode ? R.drawable.bg_aside_night : R.drawable.bg_aside);
        holder.getSubContentText().setTextColor(Color.parseColor(nightMode ? "#5B5B5B" : "#888888"));
        holder.getContentText().setTextColor(Color.parseColor(nightMode ? "#606060" : "#677076"));

        holder.getSubContentText().setText(paragraph.linkData.subtitle);
        holder.getContentText().setText(paragraph.linkData.title);

        holder.getContentImage().setTag(paragraph.linkData);
        holder.getContentImage().setOnClickListener(linkListener);

        holder.getContentText().setTag(paragraph.linkData);
        holder.getContentText().setOnClickListener(linkListener);

        holder.getSubContentText().setTag(paragraph.linkData);
        holder.getSubContentText().setOnClickListener(linkListener);

        holder.getItemContainer().setTag(paragraph.linkData);
        holder.getItemContainer().setOnClickListener(linkListener);
    }

    /**
     * Uses the same clamping as resizeGifImage but with gifMaxWidth as the upper bound, for GIFs
     * inside chat bubbles. The cast requires a FrameLayout parent.
     */
    private void resizeGifNarrow(GifImageView gifImage, int imgWidth, int imgHeight) {

        float scaleMax = (float) gifMaxWidth / (float) imgWidth;
        float scaleMin = (float) gifMinWidth / (float) imgWidth;
        FrameLayout.LayoutParams vl = (FrameLayout.LayoutParams) gifImage.getLayoutParams();

        if (imgWidth > gifMaxWidth) {
            vl.width = gifMaxWidth;
            vl.height = (int) (scaleMax * imgHeight);
        } else if (imgWidth < gifMinWidth) {
            vl.width = gifMinWidth;
            vl.height = (int) (scaleMin * imgHeight);
        } else {
            vl.width = imgWidth;
            vl.height = imgHeight;
        }


        gifImage.setLayoutParams(vl);
    }

    /**
     * Does nothing without short stories. On first build for a holder, the list is made
     * horizontal. storyList and storyLayoutManager are overwritten, so they always refer to the
     * list built most recently, and currentIndex is set only at that time.
     */
    private void bindStoryCard(ParagraphHolder holder) {
        if (shortStories != null && shortStories.size() > 0) {
            View storyView = holder.getEndContainer().findViewById(R.id.layout_reader_story_container);

            // The story list is built only when this holder's end container does not yet have it.
            // storyAdapter is a single instance owned by this adapter, and each new list is given
            // it once created. It is given this adapter as its PageSelectListener.
            if (storyView == null) {
                storyView = LayoutInflater.from(context).inflate(R.layout.reader_story_list, holder.getEndContainer(), false);
                storyLayoutManager = new LinearLayoutManager(context);
                storyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                storyList = (RecyclerView) storyView.findViewById(R.id.lvReaderStory);
                storyList.setLayoutManager(storyLayoutManager);
                if(storyAdapter ==null)
                {
                    storyAdapter = new ShortStoryAdapter(context, shortStories, screenWidth, this);
                }
                storyList.setAdapter(storyAdapter);
                storyAdapter.currentIndex = story.Index;
                holder.getEndContainer().addView(storyView);
                // A result of -1 means there is no position to restore, so the list stays at its
                // start.
                if (storyAdapter.findPreviousPosition(story.Index) != -1) {
                    storyList.scrollToPosition(storyAdapter.findPreviousPosition(story.Index));
                }
            }
            // The shared story adapter is refreshed only when its night mode differs, which avoids
            // a full rebind of the list on every end-row bind.
            if (storyAdapter.nightMode != nightMode){
                storyAdapter.nightMode = nightMode;
                storyAdapter.notifyDataSetChanged();
            }
            RelativeLayout topContainer = (RelativeLayout) storyView.findViewById(R.id.layout_reader_story_list_top);
            TextView sum = (TextView) storyView.findViewById(R.id.tv_story_sum);
            TextView allStory = (TextView) storyView.findViewById(R.id.tv_all_story);
            TextView padding = (TextView) storyView.findViewById(R.id.tv_padding);
            topContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openAuthor();
                    }
                }
            });
            // The count is placed between 共 and 部>, so 12 stories read 共12部>.
            sum.setText("共" + String.valueOf(shortStories.size()) + "部>");
            if (nightMode) {
                storyView.setBackgroundColor(Color.parseColor("#262525"));
                padding.setBackgroundColor(Color.parseColor("#434343"));
                allStory.setTextColor(Color.parseColor("#929292"));
            } else {
                storyView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                padding.setBackgroundColor(Color.parseColor("#D7D7D7"));
                allStory.setTextColor(Color.parseColor("#434343"));
            }
        }
    }

    /**
     * Binds a link card shown inside a chat bubble (Type 17). The bubble drawable and subtitle
     * color depend on IsMajorRole, and the title color depends only on night mode. The click
     * target is the link container rather than the item container used by bindLinkCard.
     */
    private void bindImageCard(final ParagraphHolder holder, final VisibleParagraph paragraph) {
        File file = new File(paragraph.linkData.image);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.getContentImage().setImageBitmap(bmp);
        } else {
            Log.d("DEBUG", String.format("image is missing %s", file.getAbsolutePath()));
        }

        if (paragraph.IsMajorRole) {
            holder.getLinkContainer().setBackgroundResource(nightMode ? R.drawable.chat_fromv3_img_night : R.drawable.chat_fromv3_img);
        } else {
            holder.getLinkContainer().setBackgroundResource(nightMode ? R.drawable.chat_tov3_img_night : R.drawable.chat_tov3_img);
        }
        if (paragraph.IsMajorRole) {
            holder.getSubContentText().setTextColor(Color.parseColor(nightMode ? "#5B5B5B" : "#888888"));
            holder.getContentText().setTextColor(Color.parseColor(nightMode ? "#959595" : "#000000"));
        } else {
            holder.getSubContentText().setTextColor(Color.parseColor(nightMode ? "#6D6D6D" : "#B7B7B7"));
            holder.getContentText().setTextColor(Color.parseColor(nightMode ? "#959595" : "#000000"));
        }

        holder.getSubContentText().setText(paragraph.linkData.subtitle);
        holder.getContentText().setText(paragraph.linkData.title);

        holder.getContentImage().setTag(paragraph.linkData);
        holder.getContentImage().setOnClickListener(linkListener);

        holder.getContentText().setTag(paragraph.linkData);
        holder.getContentText().setOnClickListener(linkListener);

        holder.getSubContentText().setTag(paragraph.linkData);
        holder.getSubContentText().setOnClickListener(linkListener);

        holder.getLinkContainer().setTag(paragraph.linkData);
        holder.getLinkContainer().setOnClickListener(linkListener);
    }

    /**
     * Each card is appended to the end container on its first bind, so this call order sets their
     * top-to-bottom order: rating, then follow, then stories.
     */
    private void bindEndCards(ParagraphHolder holder) {
        bindRateCard(holder);
        bindFollowCard(holder);
        bindStoryCard(holder);
    }

    @Override
    public int getItemCount() {
        return paragraphs.size();
    }

    // Maps the paragraph type to the view type used by createHolder
    @Override
    public int getItemViewType(int i) {
        // Types not listed below keep 1, which creates the chat-from layout.
        int viewType = 1;
        final VisibleParagraph paragraph = paragraphs.get(i);

        // View type numbers do not match paragraph types. For example, Type 16 becomes 17 (aside
        // link) and Type 17 becomes 15 or 16 (chat link). Major-role text (6) becomes 0 and
        // major-role pictures (9) become 4, both to-layouts, while major-role GIFs (15) become 13,
        // also a to-layout. Type 51 gets its own layout but has no case in bindHolder.
        switch (paragraph.Type) {
            case 6:
                viewType = paragraph.IsMajorRole ? 0 : 1;
                break;
            case 7:
                viewType = 2;
                break;
            case 9:
                viewType = paragraph.IsMajorRole ? 4 : 5;
                break;
            case 10:
                viewType = 3;
                break;
            case 11:
                viewType = -1;
                break;
            case 14:
                viewType = 14;
                break;
            case 15:
                viewType = paragraph.IsMajorRole ? 13 : 12;
                break;
            case 16:
                viewType = 17;
                break;
            case 17:
                viewType = paragraph.IsMajorRole ? 15 : 16;
                break;
            case 50:
                viewType = 50;
                break;
            case 51:
                viewType = 51;
                break;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ParagraphHolder) viewHolder, i);
    }

    /**
     * Role name is bound first for every type, then the switch fills type-specific views. Each
     * case calls holder getters that return null when the inflated layout lacks that view, so a
     * case must stay in step with the layout chosen by getItemViewType.
     */
    public void bindHolder(final ParagraphHolder holder, int position) {
        final VisibleParagraph paragraph = paragraphs.get(position);
        bindRoleName(holder, paragraph);

        switch (paragraph.Type) {
            case 50:
                bindEndCards(holder);
                break;
            case 11:
                // Padding rows (Type 11) get a single space as their text.
                holder.getContentText().setText(" ");
                break;
            case 6:
                // Plain dialogue (Type 6): avatar from a local path, then a bubble drawable chosen
                // by role and night mode.
                loadAvatar(paragraph.RoleAvatarUrl, holder);
                holder.getContentText().setTextColor(Color.parseColor(nightMode ? "#959595" : "#000000"));
                if (paragraph.IsMajorRole) {
                    holder.getContentText().setBackgroundResource(nightMode ? R.drawable.chat_fromv3_night : R.drawable.chat_fromv3);
                } else {
                    holder.getContentText().setBackgroundResource(nightMode ? R.drawable.chat_tov3_night : R.drawable.chat_tov3);
                }
                holder.getContentText().setText(paragraph.Content);
                break;
            case 15:
                loadAvatar(paragraph.RoleAvatarUrl, holder);
                if (paragraph.IsMajorRole) {
                    holder.getImageContainer().setBackgroundResource(nightMode ? R.drawable.chat_fromv3_img_night : R.drawable.chat_fromv3_img);
                } else {
                    holder.getImageContainer().setBackgroundResource(nightMode ? R.drawable.chat_tov3_img_night : R.drawable.chat_tov3_img);
                }

                // Content holds a local GIF path. An IOException is printed, and the view then
                // keeps any drawable and size from its previous bind.
                File gif = new File(paragraph.Content);
                if (gif.exists()) {
                    try {
                        GifDrawable gf = new GifDrawable(gif.getAbsolutePath());
                        holder.getGifImage().setBackgroundDrawable(gf);
                        applyGifLoopCount(gf, paragraph);
                        resizeGifNarrow(holder.getGifImage(), gf.getIntrinsicWidth(), gf.getIntrinsicHeight());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {Log.d("DEBUG", String.format("image is missing %s", gif.getAbsolutePath()));
                }
                break;
            case 7:
                // Aside text (Type 7) uses the same muted colors and aside background as the link
                // card in bindLinkCard.
                holder.getContentText().setText(paragraph.Content);
                holder.getContentText().setTextColor(Color.parseColor(nightMode ? "#606060" : "#677076"));
                holder.getContentText().setBackgroundResource(nightMode ? R.drawable.bg_aside_night : R.drawable.bg_aside);
                break;
            case 16:
                bindLinkCard(holder, paragraph);
                break;
            case 17:
                bindImageCard(holder, paragraph);
                break;
            case 9:
                loadAvatar(paragraph.RoleAvatarUrl, holder);
                if (paragraph.IsMajorRole) {
                    holder.getImageContainer().setBackgroundResource(nightMode ? R.drawable.chat_fromv3_img_night : R.drawable.chat_fromv3_img);
                } else {
                    holder.getImageContainer().setBackgroundResource(nightMode ? R.drawable.chat_tov3_img_night : R.drawable.chat_tov3_img);
                }

                // Chat pictures (Type 9) are decoded from the local path in Content and sized with
                // the narrow picture limits.
                File file = new File(paragraph.Content);
                if (file.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    holder.getRoundImage().setImageBitmap(bmp);
                    resizeImageNarrow(holder.getRoundImage(), bmp.getWidth(), bmp.getHeight());
                } else {
                    Log.d("DEBUG", String.format("image is missing %s", file.getAbsolutePath()));
                }
                break;
            case 14:
                // Aside GIFs (Type 14) use the wider gifWidth limit and show no avatar.
                File asideGif = new File(paragraph.Content);
                if (asideGif.exists()) {
                    try {
                        GifDrawable gf = new GifDrawable(asideGif.getAbsolutePath());
                        holder.getGifImage().setBackgroundDrawable(gf);
                        applyGifLoopCount(gf, paragraph);
                        resizeGifImage(holder.getGifImage(), gf.getIntrinsicWidth(), gf.getIntrinsicHeight());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("DEBUG", String.format("image is missing %s", asideGif.getAbsolutePath()));
                }

                break;
            case 10:
                // Aside pictures (Type 10) are always scaled to imageWidth.
                File bmpfile = new File(paragraph.Content);
                if (bmpfile.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(bmpfile.getAbsolutePath());
                    holder.getContentImage().setImageBitmap(bmp);
                    resizeImageView(holder.getContentImage(), bmp.getWidth(), bmp.getHeight());
                } else {
                    Log.d("DEBUG", String.format("image is missing %s", bmpfile.getAbsolutePath()));
                }
                break;
        }


        // Notify once, when an item past the first one is bound
        if (!notifiedScroll && position != 0) {
            // The flag is set before the listener check, so if no listener is set at that moment,
            // hidePlayTip is never called later.
            notifiedScroll = true;
            if (listener != null) {
                listener.hidePlayTip();
            }
        }
    }

    /**
     * Layouts without a role-name view return at once. Only Types 50, 6 and 9 change its text and
     * visibility, but the color and shadow are applied to every row that has the view.
     */
    public void bindRoleName(ParagraphHolder holder, VisibleParagraph paragraph) {
        if (holder.getRoleName() == null) {
            return;
        }
        if(paragraph.Type == 50){
            holder.getRoleName().setVisibility(View.VISIBLE);
            holder.getRoleName().setText(endText);
        }
        if (paragraph.Type == 9 || paragraph.Type == 6) {
            holder.getRoleName().setVisibility(paragraph.IsShowRoleName ? View.VISIBLE : View.GONE);
            holder.getRoleName().setText(paragraph.Role);
        }
        if(showShadow){
            holder.getRoleName().setTextColor(Color.parseColor("#ffffff"));
            holder.getRoleName().setShadowLayer(2f, 1f, 1f, Color.parseColor("#000000"));
        }else{
            // A shadow radius of 0 removes the shadow layer, undoing the shadow left by a bind
            // made while showShadow was on.
            holder.getRoleName().setShadowLayer(0, 0, 0, Color.parseColor("#00ffffff"));
            holder.getRoleName().setTextColor(Color.parseColor(nightMode ? "#b7b7b7" : "#4d4e43"));
        }
    }

    /**
     * The new item's index is the last index after the add, so a list of 5 notifies position 5.
     * The notify runs outside the lock and, like every RecyclerView notify, must run on the main
     * thread.
     */
    public void addParagraph(VisibleParagraph paragraph) {
        synchronized (lock) {
            paragraphs.add(paragraph);
        }
        notifyItemInserted(paragraphs.size() - 1);
    }

    public void setListener(ContentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Appends all items in order, then rebinds the whole list instead of notifying a range.
     */
    public void addParagraphs(List<VisibleParagraph> paragraphs) {
        synchronized (lock) {
            this.paragraphs.addAll(paragraphs);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect on cards already on screen, since click handlers read the field when tapped.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Removes every element equal to one in the argument, including duplicates, then rebinds the
     * whole list.
     */
    public void removeParagraphs(List<VisibleParagraph> paragraphsToRemove) {
        synchronized (lock) {
            paragraphs.removeAll(paragraphsToRemove);
        }
        notifyDataSetChanged();
    }

    /**
     * No notify is sent, so rows already bound keep their old colors until rebound.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * View types with no case, including the default 1 mapping path for unknown ones that reaches
     * here as 1, map as listed; any other value falls back to the plain aside layout.
     */
    public ParagraphHolder createHolder(ViewGroup viewGroup, int viewType) {
        int viewId = R.layout.view_aside;

        switch (viewType) {
            case 0:
                viewId = R.layout.view_chat_to;
                break;
            case 1:
                viewId = R.layout.view_chat_from;
                break;
            case 2:
                viewId = R.layout.view_aside;
                break;
            case 3:
                viewId = R.layout.view_aside_picture;
                break;
            case 4:
                viewId = R.layout.view_chat_to_picture;
                break;
            case 5:
                viewId = R.layout.view_chat_from_picture;
                break;
            case 12:
                viewId = R.layout.view_chat_from_gif;
                break;
            case 13:
                viewId = R.layout.view_chat_to_gif;
                break;
            case 14:
                viewId = R.layout.view_aside_gif;
                break;
            case -1:
                viewId = R.layout.view_padding_content;
                break;
            case 15:
                viewId = R.layout.view_chat_to_link;
                break;
            case 16:
                viewId = R.layout.view_chat_from_link;
                break;
            case 17:
                viewId = R.layout.view_aside_link;
                break;
            case 50:
                viewId = R.layout.view_endof_story;
                break;
            case 51:
                viewId = R.layout.view_end_editions;
                break;
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewId, viewGroup, false);

        return new ParagraphHolder(view);
    }

    /**
     * Looks up every child view any row layout may contain, once per holder. Views missing from
     * the inflated layout stay null, and the binding code depends on getItemViewType to avoid
     * touching them.
     */
    public static class ParagraphHolder extends RecyclerView.ViewHolder {
        private FrameLayout imageContainer;
        private TextView contentText;
        private TextView roleName;
        private ImageView contentImage;
        private ImageView avatarImage;
        private RoundedImageView roundImage;
        private GifImageView gifImage;
        private LinearLayout endContainer;
        private TextView subContentText;
        private RelativeLayout linkContainer;
        private RelativeLayout itemContainer;
        private GridView editionGrid;
        private TextView editionTip;

        public ParagraphHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tvContent);
            roleName = (TextView) itemView.findViewById(R.id.tvRoleName);
            contentImage = (ImageView) itemView.findViewById(R.id.imgvContent);
            avatarImage = (ImageView) itemView.findViewById(R.id.imgvAvatar);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.tv_imgvContent);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.reader_item_container);

            roundImage = (RoundedImageView) itemView.findViewById(R.id.imgvContent_round);
            gifImage = (GifImageView) itemView.findViewById(R.id.gifContent);
            endContainer = (LinearLayout) itemView.findViewById(R.id.layout_end_reader_container);
            subContentText = (TextView) itemView.findViewById(R.id.tvSubContent);
            linkContainer = (RelativeLayout) itemView.findViewById(R.id.layout_reader_link);
            editionGrid = (GridView) itemView.findViewById(R.id.grid_hot_edition);
            editionTip = (TextView) itemView.findViewById(R.id.tv_edition_tip);
        }

        public RoundedImageView getRoundImage() {
            return roundImage;
        }

        public GifImageView getGifImage() {
            return gifImage;
        }

        public TextView getSubContentText() {
            return subContentText;
        }

        public RelativeLayout getLinkContainer() {
            return linkContainer;
        }

        public LinearLayout getEndContainer() {
            return endContainer;
        }

        public TextView getContentText() {
            return contentText;
        }

        public ImageView getContentImage() {
            return contentImage;
        }

        public ImageView getAvatarImage() {
            return avatarImage;
        }

        public TextView getRoleName() {
            return roleName;
        }

        public FrameLayout getImageContainer() {
            return imageContainer;
        }

        public RelativeLayout getItemContainer() {
            return itemContainer;
        }
    }

    /**
     * Only read in bindRoleName, so rows already bound change only when rebound.
     */
    public void setShowShadow(boolean shadow){
        showShadow = shadow;
    }

    /**
     * Called by ShortStoryAdapter, which receives this adapter as its PageSelectListener, and
     * forwards the chosen story index to openStory.
     */
    @Override
    public void onPageSelected(int storyIndex) {
        if (listener != null) {
            listener.openStory(storyIndex);
        }
    }

    /**
     * No bounds check, so a position outside the list throws IndexOutOfBoundsException.
     */
    public VisibleParagraph getParagraph(int position) {
        return paragraphs.get(position);
    }
}
