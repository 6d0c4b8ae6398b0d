/*
 * Backs a ListView of notifications with three row types, chosen by each item's ItemType: full
 * notification rows, secondary rows that share the same layout but use a flatter title style, and
 * a footer row that offers more notifications. getView dispatches on getItemViewType to one
 * builder per type. The two notification builders reuse row views through a NotificationHolder
 * tag, build the title by appending styled spans, and format CreatedAt through the shared UTC
 * dateFormat. The item list is shared with the caller, and addItems and removeFooter change it in
 * place, so notifyDataSetChanged must follow them before the list redraws.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.entity.NotificationBindItem;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NotificationAdapter extends BaseAdapter{

    /**
     * Held by reference rather than copied, so changes the caller makes to this list show up here
     * too.
     */
    private List<NotificationBindItem> items;
    private Context context;

    /**
     * ListView recycles rows per view type, so every ItemType value must be one of the three
     * constants below, each less than typeCount.
     */
    private final int typeCount = 3;
    private final int typeNotification = 0;
    private final int typeAction = 1;
    private final int typeFooter = 2;
    /**
     * The trailing Z is quoted, so it is matched as a literal character and no zone is read from
     * the text; the constructor sets UTC so parsed times are taken as UTC.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SS'Z'");

    public NotificationAdapter(Context context, List<NotificationBindItem> items)
    {
        this.context = context;
        this.items = items;
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    @Override
    public int getItemViewType(int position) {
        NotificationBindItem item = items.get(position);
        // A null item is reported as a notification row.
        return item != null?item.ItemType : typeNotification;
    }

    @Override
    public int getCount() {
        return items != null?items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        NotificationBindItem item = items.get(position);
        // Any type outside the three constants falls through and returns convertView unchanged.
        switch (getItemViewType(position))
        {
            case typeNotification:
                view = getNotificationView(convertView, parent, item);
                break;
            case typeAction:
                view = getSecondaryNotificationView(convertView, parent, item);
                break;
            case typeFooter:
                view = getFooterView(convertView, parent);
                break;
            default:
                break;
        }
        return view;
    }

    private View getNotificationView(View convertView, ViewGroup parent, NotificationBindItem item)
    {
        View view = convertView;
        NotificationHolder holder;
        // Inflates and caches the child views only for a fresh row; a recycled row reuses the
        // holder stored in its tag.
        if(view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.list_notification_item, parent, false);
            holder = new NotificationHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.img_notification_avatar);
            holder.titleView = (TextView) view.findViewById(R.id.tv_notification_title);
            holder.timeView = (TextView) view.findViewById(R.id.tv_notification_time);
            holder.contentView = (TextView) view.findViewById(R.id.tv_notification_content);
            view.setTag(holder);
        }
        else
        {
            holder = (NotificationHolder) view.getTag();
        }
        if(item.Notification != null && item.Notification.data != null)
        {
            holder.contentView.setText(item.Notification.data.Content);
            // An empty AvatarUrl falls back to the bundled default avatar drawable.
            if(!item.Notification.data.Who.AvatarUrl.isEmpty()) {
                AppUtils.loadAvatar(context, holder.avatarView, item.Notification.data.Who.AvatarUrl);
            }else
            {
                Picasso.with(context).load(R.drawable.ic_default_avatar).into(holder.avatarView);
            }
            // The title is built with append, so it is cleared first; otherwise a recycled row
            // would keep the previous item's text.
            holder.titleView.setText("");
            // Action 5 gets a fixed sentence after the nickname, with the nickname in replyAction
            // style. Every other action is nickname (replyFrom), then action text (replyAction),
            // then target text (replyFrom).
            if(item.Notification.data.Action == 5)
            {
                appendNameText(holder.titleView, item.Notification.data.Who.Nickname, true, false);
                appendNameText(holder.titleView, "\u4f5c\u8005\u5728\u4f60\u8bc4\u8bba\u7684\u4f5c\u54c1\u91cc\u7559\u8a00\u4e86", false , false);
            }
            else {
                appendNameText(holder.titleView, item.Notification.data.Who.Nickname, false, false);
                appendActionText(holder.titleView, getActionText(item.Notification.data.Action));
                appendTargetText(holder.titleView, getTargetText(item.Notification.data.Target));

            }
            holder.timeView.setText(formatTime(item.Notification.data.CreatedAt));
           }
        return view;
    }

    /**
     * Builds the same layout as getNotificationView, but secondary is true on every name span and
     * the action text goes through appendTargetText, so the whole title ends up in replyFrom
     * style.
     */
    private View getSecondaryNotificationView(View convertView, ViewGroup parent, NotificationBindItem item)
    {
        View view = convertView;
        NotificationHolder holder;
        if(view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.list_notification_item, parent, false);
            holder = new NotificationHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.img_notification_avatar);
            holder.titleView = (TextView) view.findViewById(R.id.tv_notification_title);
            holder.timeView = (TextView) view.findViewById(R.id.tv_notification_time);
            holder.contentView = (TextView) view.findViewById(R.id.tv_notification_content);
            view.setTag(holder);
        }
        else
        {
            holder = (NotificationHolder) view.getTag();
        }
        if(item.Notification != null && item.Notification.data != null)
        {
            holder.contentView.setText(item.Notification.data.Content);
            if(!item.Notification.data.Who.AvatarUrl.isEmpty()) {
                AppUtils.loadAvatar(context, holder.avatarView, item.Notification.data.Who.AvatarUrl);
            }else
            {
                Picasso.with(context).load(R.drawable.ic_default_avatar).into(holder.avatarView);
            }
            holder.titleView.setText("");
            if(item.Notification.data.Action == 5)
            {
                appendNameText(holder.titleView, item.Notification.data.Who.Nickname, false, true);
                appendNameText(holder.titleView, "\u4f5c\u8005\u5728\u4f60\u8bc4\u8bba\u7684\u4f5c\u54c1\u91cc\u7559\u8a00\u4e86", false , true);
            }else {
                appendNameText(holder.titleView, item.Notification.data.Who.Nickname, false, true);
                appendTargetText(holder.titleView, getActionText(item.Notification.data.Action));
                appendTargetText(holder.titleView, getTargetText(item.Notification.data.Target));

            }
            holder.timeView.setText(formatTime(item.Notification.data.CreatedAt));
        }
        return view;
    }

    /**
     * The footer background and its label are set again on every bind, including recycled rows.
     */
    private View getFooterView(View convertView, ViewGroup parent)
    {
        View view = convertView;
        FooterHolder holder;
        if(view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.view_comment_footer, parent, false);
            holder = new FooterHolder();
            holder.showAllView = (TextView) view.findViewById(R.id.tv_show_all_comments);
            view.setTag(holder);
        }
        else
        {
            holder = (FooterHolder) view.getTag();
        }
        view.setBackgroundColor(context.getResources().getColor(R.color.app_background_color));
        holder.showAllView.setText(context.getString(R.string.info_show_more_notification));
        return view;
    }

    /**
     * Maps action codes 1 to 4 to string resources. Any other code gives "", which then appends an
     * empty span.
     */
    private String getActionText(int action)
    {
        return action == 1? context.getString(R.string.info_comment_action):
                action == 2? context.getString(R.string.info_like_action):
                        action == 3 ? context.getString(R.string.info_reply_action):
                                action == 4? context.getString(R.string.info_follow_action):"";
    }


    /**
     * Targets 2 and 3 both map to the same reply-target string; unknown targets give "".
     */
    private String getTargetText(int target)
    {
        return target == 1? context.getString(R.string.info_story_target):
                target == 2? context.getString(R.string.info_reply_target):
                        target == 3 ? context.getString(R.string.info_reply_target):
                                target == 4? context.getString(R.string.info_follow_target):"";
    }

    private void appendActionText(TextView view, String actionText)
    {
        TextAppearanceSpan ap = new TextAppearanceSpan(context, R.style.replyAction);
        SpannableString action = new SpannableString(actionText);
        action.setSpan(ap, 0, actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(action);
    }

    private void appendTargetText(TextView view, String actionText)
    {
        TextAppearanceSpan ap = new TextAppearanceSpan(context, R.style.replyFrom);
        SpannableString action = new SpannableString(actionText);
        action.setSpan(ap, 0, actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(action);
    }


    /**
     * Appends two spaces so the next span is separated from this one. replyAction style is used
     * only when first is true and secondary is false. For example, ("abc", true, false) appends
     * "abc  " in replyAction style, and ("abc", true, true) appends it in replyFrom style.
     */
    private void appendNameText(TextView view, String text, boolean first, boolean secondary)
    {
        text += "  ";
        TextAppearanceSpan ap ;
        if(first && !secondary)
            ap = new TextAppearanceSpan(context, R.style.replyAction);
        else
            ap = new TextAppearanceSpan(context, R.style.replyFrom);
        SpannableString action = new SpannableString(text);
        action.setSpan(ap, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(action);
    }


    /**
     * Parses the server timestamp with dateFormat and hands the Date to AppUtils.formatTime. On
     * ParseException it logs the stack trace and returns "", so the time view goes blank.
     */
    private String formatTime(String time)
    {
        String createAt = "";
        try {
            Date date = dateFormat.parse(time);
            Log.w("stanford", "Data Object: " + date.toString());
            createAt = AppUtils.formatTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.w("stanford", "CreateAt:" + createAt);
        return createAt;
    }




    /**
     * The holders cache findViewById results in the row's tag, so binding a recycled row does no
     * lookups.
     */
    static   class NotificationHolder
    {
        TextView titleView, timeView, contentView;
        ImageView avatarView;
    }

    static  class FooterHolder
    {
        TextView showAllView;
    }

    /**
     * Appends to the current list, which also changes the caller's list, or takes the given list
     * as-is when none is held yet.
     */
    public void addItems(List<NotificationBindItem> items)
    {
        if(this.items != null)
        {
            this.items.addAll(items);
        }
        else
        {
            this.items = items;
        }
    }

    /**
     * Removes only the first footer found. The loop stops right after the removal, so the shifted
     * indices are never read.
     */
    public void removeFooter()
    {
        if(items != null && items.size() > 0)
        {
            for(int i = 0; i < items.size();i++)
            {
                if(items.get(i).ItemType == typeFooter) {
                    items.remove(i);
                    break;
                }
            }
        }
    }
}
