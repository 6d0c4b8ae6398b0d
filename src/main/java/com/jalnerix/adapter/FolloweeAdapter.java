/*
 * Backs a list view of followed users from a list of Followee entries, one row per entry. The list
 * may start null, in which case getCount reports no rows until addFollowees supplies one, and
 * removeItem deletes an entry and asks the view to redraw. getView inflates a row or reuses a
 * recycled one, caches its child views in a ViewHolder tag, then fills avatar, nickname, profile
 * text and two counts from the entry at that position.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.entity.Followee;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import java.util.List;

public class FolloweeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null until addFollowees supplies a list; while null, getCount returns 0 and getItem
	 * returns null.
	 */
	private List<Followee> followees;
	
	public FolloweeAdapter(Context context, List<Followee> followees) {
		this.context = context;
		this.followees = followees;
	}
	
	/**
	 * position must be a valid index; removal shifts later entries down by one, so
	 * notifyDataSetChanged makes the view rebind every visible row.
	 */
	public void removeItem(int position) {
		if(followees != null) {
			followees.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * An existing list gets the new entries appended; otherwise the passed list itself becomes the
	 * backing list, so later changes to it show up here.
	 */
	public void addFollowees(List<Followee> followees) {
		if(this.followees != null) 
			this.followees.addAll(followees);
		else 
			this.followees = followees;
	}
	
	@Override
	public int getCount() {
		return followees != null ? followees.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return followees != null ? followees.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an entry's id changes when an earlier entry is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, inflate one and keep its child views in a ViewHolder tag so reused
		// rows skip the findViewById lookups.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_followee_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_author_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_author_name);
			holder.profile = (TextView) convertView.findViewById(R.id.tv_author_profile);
			holder.followerCount = (TextView) convertView.findViewById(R.id.tv_follower_num);
			holder.storyCount = (TextView) convertView.findViewById(R.id.tv_story_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Followee followee = followees.get(position);

		// An empty URL loads the bundled default avatar instead, so a recycled row never keeps the
		// previous user's picture.
		if(!followee.User.AvatarUrl.isEmpty())  {
			AppUtils.loadAvatar(context, holder.avatar, followee.User.AvatarUrl );

		} else {
			com.squareup.picasso.Picasso.with(context).load(R.drawable.ic_default_avatar).into(holder.avatar);
		}

		holder.name.setText(followee.User.Nickname);
		// An empty profile is shown as a fixed placeholder sentence.
		if (followee.Profile.equals(""))
			holder.profile.setText("这个人很懒，还没有签名");
		else
		holder.profile.setText(followee.Profile);
		// Each count follows a fixed label, e.g. a FollowerCount of 12 shows the label then 12.
		holder.followerCount.setText("粉丝 " + String.valueOf(followee.FollowerCount));
		holder.storyCount.setText("作品 " + String.valueOf(followee.StoryCount));


		return convertView;
	}


	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView profile;
		TextView followerCount;
		TextView storyCount;
    }
}
