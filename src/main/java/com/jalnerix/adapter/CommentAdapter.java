/*
 * Backs a list of story comments in which each CommentItem in the list becomes one of four row
 * kinds: a top-level comment, a reply line, a "more replies" line, or the write-comment row.
 * getView asks getItemViewType for the kind, which it reads from the item's flags, and hands the
 * possibly recycled row to the matching bind method. On first use each bind method inflates a
 * layout and caches a holder in the view's tag; later calls reuse that holder. The new-comment
 * count, the translucent flag and the story author's nickname are read while binding, so setters
 * only affect rows bound afterwards. Reply rows are built by appending styled spans in a fixed
 * order.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentAgreeBinder;
import com.jalnerix.entity.CommentItem;
import com.jalnerix.listener.CommentAgreeListener;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Each row kind has its own layout and holder class, and getViewTypeCount reports all four, so a
 * recycled view is only ever handed back to the bind method that created it and the holder cast in
 * that method holds.
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * These values are used directly as view-type ids, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private final int TYPE_COMMENT = 0;
    private final int TYPE_REPLY = 1;
    private final int TYPE_MORE_REPLY = 2;
    private final int TYPE_WRITE_COMMENT = 3;

    /**
     * The adapter keeps this list object rather than a copy, so addComments and setComments change
     * what the list view shows.
     */
    private List<CommentItem> comments = null;
    private Context context = null;
    private CommentItem writeCommentItem = null;
    /**
     * Shown in the "new comments" header only when it is non-zero, and only once the header row is
     * bound again.
     */
    private int newCommentCount = 0;
    /**
     * Expects a timestamp, a numeric zone offset and then the literal word UTC. A single instance
     * is shared by every row that formatTime parses.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z 'UTC'");
    /**
     * May be null, in which case tapping the agree area does nothing.
     */
    private CommentAgreeListener listener = null;
    /**
     * Compared exactly with each comment author's nickname to decide the author colour and badge.
     */
    private String storyAuthorNickname = "";
    /**
     * When set, the comment, reply and more-reply rows paint their container with a mostly opaque
     * white (alpha E5).
     */
    private boolean translucent = false;

    public CommentAdapter(Context context, List<CommentItem> comments, CommentAgreeListener agreeListener, String authorNickname) {
        this.context = context;
        this.comments = comments;
        listener = agreeListener;
        storyAuthorNickname = authorNickname;

        writeCommentItem = new CommentItem();
        writeCommentItem.IsWriteCommentView = true;
    }

    /**
     * This row has no bound data, so the holder is only stored to keep the tag convention that the
     * other row kinds follow.
     */
    private View inflateWriteCommentView(View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_story_detail_write_comment, viewGroup, false);
            WriteCommentHolder holder = new WriteCommentHolder();
            view.setTag(holder);
        } else {
            WriteCommentHolder holder = (WriteCommentHolder) view.getTag();
        }
        return view;
    }

    /**
     * Lays out one top-level comment: the optional hot or new section tag, the divider, the
     * avatar, the agree state, the name with the author badge, the text and the relative time.
     */
    private View bindCommentView(View view, ViewGroup viewGroup, CommentItem item) {
        CommentHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_big_comment_item, viewGroup, false);
            holder = new CommentHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.img_comment_avatar);
            holder.agreeTypeIcon = (ImageView) view.findViewById(R.id.img_agree_type);
            holder.authorTagIcon = (ImageView) view.findViewById(R.id.img_author_tag);
            holder.timeText = (TextView) view.findViewById(R.id.tv_comment_time);
            holder.userNameText = (TextView) view.findViewById(R.id.tv_comment_user);
            holder.agreeCountText = (TextView) view.findViewById(R.id.tv_comment_agree_num);
            holder.contentText = (TextView) view.findViewById(R.id.tv_comment);
            holder.endCommentLine = (TextView) view.findViewById(R.id.tv_end_comment_line);
            holder.lineView = (TextView) view.findViewById(R.id.tv_line);
            holder.newCommentCountText = (TextView) view.findViewById(R.id.tv_new_comment_num);
            holder.agreeLayout = (RelativeLayout) view.findViewById(R.id.layout_agree);
            holder.commentContainer = (RelativeLayout) view.findViewById(R.id.layout_comment_common_container);
            holder.tagLayout = (RelativeLayout) view.findViewById(R.id.layout_comment_tag);
            holder.hotTagLayout = (FrameLayout) view.findViewById(R.id.layout_hot_comment_tag);
            holder.newTagLayout = (FrameLayout) view.findViewById(R.id.layout_new_comment_tag);
            view.setTag(holder);
        } else {
            holder = (CommentHolder) view.getTag();
        }

        // This only paints the background when the flag is true; nothing here sets the colour back
        // when it is false.
        if (translucent) {
            holder.commentContainer.setBackgroundColor(Color.parseColor("#E5FFFFFF"));
        }

        // Hot and new header rows share tagLayout, and only one of the two inner tags is shown.
        // Rows that are neither hide tagLayout further down.
        if (item.IsHotHeader) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.hotTagLayout.setVisibility(View.VISIBLE);
            holder.newTagLayout.setVisibility(View.GONE);
        }

        if (item.IsNewHeader) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.hotTagLayout.setVisibility(View.GONE);
            holder.newTagLayout.setVisibility(View.VISIBLE);

            // With a zero count the header text is left unchanged, so it keeps whatever text it
            // had from the layout or from an earlier bind.
            if (0 != newCommentCount) {
                holder.newCommentCountText.setText("最新评论 (" + newCommentCount + ")");
            }
        }

        // The last row of a comment group shows the end line in place of the normal thin divider.
        // Both branches set both views, so recycled rows never keep the other state.
        if (item.IsEnd) {
            holder.endCommentLine.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.endCommentLine.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        }

        if (!item.IsHotHeader && !item.IsNewHeader) {
            holder.tagLayout.setVisibility(View.GONE);
        }

        final Comment comment = item.UserComment;
        // When there is no avatar URL, the default avatar is still loaded explicitly, so a
        // recycled row does not keep the previous user's picture.
        if (!comment.Author.AvatarUrl.isEmpty()) {
            AppUtils.loadAvatar(context, holder.avatarView, comment.Author.AvatarUrl);
        } else {
            Picasso.with(context)
                .load(R.drawable.ic_default_avatar)
                .into(holder.avatarView);
        }

        //bind agree count
        holder.agreeCountText.setText(String.valueOf(comment.LikeCount));
        // A liked comment gets the filled agree icon and an orange count. Otherwise the icon is
        // the outline one and the count is grey.
        if (comment.IsLiked) {
            holder.agreeTypeIcon.setImageResource(R.drawable.ic_user_agree);
            holder.agreeCountText.setTextColor(Color.parseColor("#FF7700"));
        } else {
            holder.agreeTypeIcon.setImageResource(R.drawable.ic_agree);
            holder.agreeCountText.setTextColor(Color.parseColor("#C4C4C4"));
        }

        // The click listener is replaced on every bind, so a recycled row always reports its
        // current comment. It passes that row's icon so the listener can update the icon in place.
        final ImageView agreeTypeIcon = holder.agreeTypeIcon;
        holder.agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onAgree(new CommentAgreeBinder(comment, agreeTypeIcon, null));
                }
            }
        });

        holder.userNameText.setText(comment.Author.Nickname);
        // The story author's name is drawn in its own colour, with the author badge.
        if (storyAuthorNickname.equals(comment.Author.Nickname)) {
            holder.userNameText.setTextColor(Color.parseColor("#E1425E"));
            holder.authorTagIcon.setVisibility(View.VISIBLE);
        } else {
            holder.userNameText.setTextColor(Color.parseColor("#727272"));
            holder.authorTagIcon.setVisibility(View.GONE);
        }
        holder.contentText.setText(comment.Content);
        // If CreatedAt can't be parsed, the time view is set to an empty string.
        holder.timeText.setText(formatTime(comment.CreatedAt));

        return view;
    }

    /**
     * Appends the styled "reply" label (回复) and two spaces. It is only called when the reply names
     * a recipient.
     */
    private void appendReplyTag(TextView replyTextView) {
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.replyTag);
        SpannableString styledSpan = new SpannableString("回复  ");
        styledSpan.setSpan(span, 0, "回复  ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyTextView.append(styledSpan);
    }

    /**
     * Fills the format_reply_to string resource with the recipient's name and appends the result
     * in the replyFrom style.
     */
    private void appendReplyTo(TextView replyTextView, String to) {
        String replyToFormat = String.format(context.getString(R.string.format_reply_to), to);
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.replyFrom);
        SpannableString styledSpan = new SpannableString(replyToFormat);
        styledSpan.setSpan(span, 0, replyToFormat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyTextView.append(styledSpan);
    }

    /**
     * The colon marks the end of the speaker's name only when no recipient follows. For example,
     * from "A" with no recipient gives "A:  ", and with a recipient gives "A  ", which is followed
     * by the reply label.
     */
    private void appendReplyFromName(TextView replyTextView, String from, boolean reply) {
        String styledReplyFromName = "";
        if (reply) {
            styledReplyFromName = from + ":  ";
        } else {
            styledReplyFromName = from + "  ";
        }
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.replyFrom);
        SpannableString styledSpan = new SpannableString(styledReplyFromName);
        styledSpan.setSpan(span, 0, styledReplyFromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyTextView.append(styledSpan);
    }

    /**
     * Works like appendReplyFromName, but only the name gets the author style. The colon or spaces
     * after it are appended unstyled.
     */
    private void appendReplyFromAuthor(TextView replyTextView, String from, boolean reply) {
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.replyFromAuthor);
        SpannableString styledSpan = new SpannableString(from);
        styledSpan.setSpan(span, 0, from.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyTextView.append(styledSpan);
        if (reply) {
            replyTextView.append(":  ");
        } else {
            replyTextView.append("  ");
        }
    }

    private void appendReplyTime(TextView replyTextView, String replyTime) {
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.replyTime);
        SpannableString styledSpan = new SpannableString(replyTime);
        styledSpan.setSpan(span, 0, replyTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyTextView.append(styledSpan);
    }

    /**
     * Two trailing spaces separate the content from the time span that bindReplyView appends next.
     */
    private void appendReplyContent(TextView replyTextView, String content) {
        content = content + "  ";
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.replyContent);
        SpannableString styledSpan = new SpannableString(content);
        styledSpan.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyTextView.append(styledSpan);
    }

    /**
     * Builds a reply as one TextView made of spans: the speaker, then the reply label and
     * recipient if there is one, then the content, then the relative time. For example, a reply
     * from A to nobody reads "A:  content  time".
     */
    private View bindReplyView(View view, ViewGroup viewGroup, CommentItem item) {
        ReplyHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_reply_item, viewGroup, false);
            holder = new ReplyHolder();
            holder.replyText = (TextView) view.findViewById(R.id.tv_reply);
            holder.endCommentLine = (TextView) view.findViewById(R.id.tv_end_comment_line);
            holder.commentContainer = (LinearLayout) view.findViewById(R.id.layout_comment_common_container);
            // Because the spans are appended, the text has to start empty. Without the clear on
            // reuse, a recycled row would show the previous reply followed by this one.
            holder.replyText.setText("");
            view.setTag(holder);
        } else {
            holder = (ReplyHolder) view.getTag();
            holder.replyText.setText("");
        }

        if (translucent) {
            holder.commentContainer.setBackgroundColor(Color.parseColor("#E5FFFFFF"));
        }

        // The fully transparent colour in the else branch resets a recycled row that was
        // highlighted earlier.
        if (item.IsHighLight) {
            holder.replyText.setBackgroundColor(Color.parseColor("#E8E8E8"));
        } else {
            holder.replyText.setBackgroundColor(Color.parseColor("#00E8E8E8"));
        }

        if (item.IsEnd) {
            holder.endCommentLine.setVisibility(View.VISIBLE);
        } else {
            holder.endCommentLine.setVisibility(View.GONE);
        }
        // An empty To string means the reply has no recipient. This decides both the punctuation
        // after the speaker and whether the reply label is added.
        if (item.UserReply.IsStoryAuthor) {
            appendReplyFromAuthor(holder.replyText, item.UserReply.From.Nickname, item.UserReply.To.equals(""));
        } else {
            appendReplyFromName(holder.replyText, item.UserReply.From.Nickname, item.UserReply.To.equals(""));
        }

        if (!item.UserReply.To.equals("")) {
            appendReplyTag(holder.replyText);
            appendReplyTo(holder.replyText, item.UserReply.To);
        }

        appendReplyContent(holder.replyText, item.UserReply.Content);
        appendReplyTime(holder.replyText, formatTime(item.UserReply.CreatedAt));

        return view;
    }

    /**
     * Shows how many replies are hidden, by filling format_more_reply with MoreNum as a string.
     */
    private View bindMoreReplyView(View view, ViewGroup viewGroup, CommentItem item) {
        MoreReplyHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_more_reply_item, viewGroup, false);
            holder = new MoreReplyHolder();
            holder.moreReplyText = (TextView) view.findViewById(R.id.tv_more_reply);
            holder.endCommentLine = (TextView) view.findViewById(R.id.tv_end_comment_line);
            holder.commentContainer = (LinearLayout) view.findViewById(R.id.layout_comment_common_container);
            view.setTag(holder);
        } else {
            holder = (MoreReplyHolder) view.getTag();
        }

        if (translucent) {
            holder.commentContainer.setBackgroundColor(Color.parseColor("#E5FFFFFF"));
        }

        if (item.IsEnd) {
            holder.endCommentLine.setVisibility(View.VISIBLE);
        } else {
            holder.endCommentLine.setVisibility(View.GONE);
        }
        holder.moreReplyText.setText(String.format(context.getString(R.string.format_more_reply), String.valueOf(item.MoreNum)));

        return view;
    }

    /**
     * Turns the server timestamp into relative display text through AppUtils.formatTime. On a
     * ParseException it logs the stack trace and returns an empty string.
     */
    private String formatTime(String commentTime) {
        String formatTime = "";
        try {
            Date time = dateFormat.parse(commentTime);
            formatTime = AppUtils.formatTime(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * Holds no views because the write-comment row binds nothing.
     */
    static class WriteCommentHolder {

    }

    static class CommentHolder {
        ImageView avatarView;
        ImageView agreeTypeIcon;
        ImageView authorTagIcon;
        TextView userNameText;
        TextView timeText;
        TextView agreeCountText;
        TextView contentText;
        TextView newCommentCountText;
        TextView endCommentLine;
        TextView lineView;
        RelativeLayout agreeLayout;
        RelativeLayout commentContainer;
        RelativeLayout tagLayout;
        FrameLayout hotTagLayout;
        FrameLayout newTagLayout;
    }

    static class ReplyHolder {
        TextView replyText;
        TextView endCommentLine;
        LinearLayout commentContainer;
    }

    static class MoreReplyHolder {
        TextView moreReplyText;
        TextView endCommentLine;
        LinearLayout commentContainer;
    }

    /**
     * Scans every row in order and returns the first comment whose ID matches. Rows without a
     * UserComment are skipped. It returns null when the list is null or empty, or when nothing
     * matches.
     */
    public Comment findCommentById(String id) {
        if (null != comments && comments.size() > 0) {
            for (CommentItem commentItem : comments) {
                if (null != commentItem.UserComment) {
                    Comment comment = commentItem.UserComment;
                    if (comment.ID.equals(id)) {
                        return comment;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The new value appears only after the new-comment header row is rebound, for example after
     * notifyDataSetChanged.
     */
    public void setNewCommentCount(int count) {
        newCommentCount = count;
    }

    /**
     * Appends to the shared list. Nothing is appended if the adapter was built with a null list,
     * and the list view only shows the new rows after notifyDataSetChanged.
     */
    public void addComments(List<CommentItem> data) {
        if (null != comments) {
            comments.addAll(data);
        }
    }

    public void setTranslucent(boolean flag) {
        translucent = flag;
    }

    /**
     * The current list is cleared before the reference is swapped. Nothing happens when the
     * current list is null, so an adapter built with a null list keeps showing zero rows.
     */
    public void setComments(List<CommentItem> comments) {
        if (null != this.comments) {
            this.comments.clear();
            this.comments = comments;
        }
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return comments != null ? comments.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an id changes whenever rows are inserted above it.
        return i;
    }

    /**
     * The flags are checked in a fixed order, so an item marked both as a reply and as a
     * more-replies row counts as a reply. Any item with none of the flags, and any call on an
     * empty list, falls back to the comment kind.
     */
    @Override
    public int getItemViewType(int position) {
        if (comments != null && comments.size() > 0) {
            if (comments.get(position).IsReply) {
                return TYPE_REPLY;
            } else if (comments.get(position).IsMoreReply) {
                return TYPE_MORE_REPLY;
            } else if (comments.get(position).IsWriteCommentView) {
                return TYPE_WRITE_COMMENT;
            } else if (!comments.get(position).IsReply && !comments.get(position).IsMoreReply) {
                return TYPE_COMMENT;
            }
        }
        return TYPE_COMMENT;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of type constants (0 to 3). Otherwise recycled views could be
        // handed to the wrong bind method.
        return 4;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommentItem item = (CommentItem) getItem(i);

        // Each case returns the view it was given if there was one, or a newly inflated one. A
        // type with no case would return the incoming view unchanged.
        switch (getItemViewType(i)) {
            case TYPE_COMMENT:
                view = bindCommentView(view, viewGroup, item);
                break;

            case TYPE_REPLY:
                view = bindReplyView(view, viewGroup, item);
                break;

            case TYPE_MORE_REPLY:
                view = bindMoreReplyView(view, viewGroup, item);
                break;

            case TYPE_WRITE_COMMENT:
                view = inflateWriteCommentView(view, viewGroup);
                break;
        }

        return view;
    }
}
