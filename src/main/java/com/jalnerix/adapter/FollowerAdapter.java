/*
 * Backs a list view of followers built from Follower entries, one row per entry. Rows are inflated
 * once and reused through a ViewHolder tag. getView then sets avatar, nickname and a reading
 * summary derived from IsHadReadAll and StoryCount, where appendStyledText styles the number or
 * the whole phrase. The list may start null and be filled or extended by addFollowers, and
 * getCount reports 0 while it is null.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.entity.Follower;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import java.util.List;

public class FollowerAdapter extends BaseAdapter {
	private Context context;
	private List<Follower> followers;
	
	public FollowerAdapter(Context context, List<Follower> followers) {
		this.context = context;
		this.followers = followers;
	}
	
	/**
	 * Appends rather than replaces, styling the whole new text with the readCount appearance; the
	 * span is exclusive at both ends, so text appended after it stays unstyled.
	 */
	private void appendStyledText(TextView textView, String text) {
		TextAppearanceSpan numberSpan = new TextAppearanceSpan(context, R.style.readCount);
	    SpannableString spannableText = new SpannableString(text);
	    spannableText.setSpan(numberSpan, 0, text.length(), 
	        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    textView.append(spannableText);
	}	
	
	/**
	 * An existing list gets the new entries appended; otherwise the passed list itself becomes the
	 * backing list.
	 */
	public void addFollowers(List<Follower> followers) {
		if(this.followers != null) 
			this.followers.addAll(followers);
		else 
			this.followers = followers;
	}
	
	@Override
	public int getCount() {
		return followers != null ? followers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return followers != null ? followers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, inflate one and keep its child views in a ViewHolder tag for
		// reuse.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_follower_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_platform_user);
			holder.name = (TextView) convertView.findViewById(R.id.tv_follow_name);
			holder.story = (TextView) convertView.findViewById(R.id.tv_follower_story);
			holder.replacement = (TextView) convertView.findViewById(R.id.tv_replacement);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Follower follower = followers.get(position);
		
		// The replacement view is hidden on the first row only; both branches are needed because a
		// recycled row may carry either state.
		if(position==0)
			holder.replacement.setVisibility(View.GONE);
		else
			holder.replacement.setVisibility(View.VISIBLE);

		// An empty URL loads the bundled default avatar, so recycled rows do not keep an old
		// picture.
		if(!follower.User.AvatarUrl.isEmpty()) {
			AppUtils.loadAvatar(context, holder.avatar, follower.User.AvatarUrl);
		} else {
			com.squareup.picasso.Picasso.with(context).load(R.drawable.ic_default_avatar).into(holder.avatar);
		}

		holder.name.setText(follower.User.Nickname);
		// Clears text left by a recycled row, since the read-all branch only appends.
		holder.story.setText("");
		// Three cases: read-all shows one fully styled phrase, a StoryCount of 0 shows a plain
		// phrase, and otherwise the count is styled between plain text, e.g. StoryCount 3 gives
		// the prefix, a styled 3, then the suffix.
		if(follower.IsHadReadAll) {
			appendStyledText(holder.story, "看过我的全部作品");
		} else {
			if(follower.StoryCount == 0) {
				holder.story.setText("还没看过我的作品");
			} else {
				// setText sets the prefix first, then the styled count and the suffix are appended
				// in that order.
				holder.story.setText("看过我的");
				appendStyledText(holder.story, String.valueOf(follower.StoryCount));
				holder.story.append("部作品");
			}
		}

		return convertView;
	}
	
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView story;
		TextView replacement;
    }
}
