package com.jalnerix.mobok;

import android.content.Intent;
import android.widget.ListView;

import com.jalnerix.adapter.FollowerAdapter;
import com.jalnerix.entity.Follower;
import com.jalnerix.entity.GetFollowersWithPageSumResult;

import java.util.List;

/**
 * The users who follow the signed-in author, with how many of the author's stories each has read.
 */
public class FollowerCenterActivity extends FollowListActivity<Follower> {

    ListView followerList;

    private FollowerAdapter adapter;

    void setupViews() {
        setupList(followerList, R.string.title_activity_follower_center);
    }

    @Override
    int loadPage(int page) throws Exception {
        GetFollowersWithPageSumResult result = apiService.getFollowers(userSession.token().getOr(""), page, pageSize);
        return result.Result && result.Data != null ? showPage(page, result.Data.PageSum, result.Data.Followers) : -1;
    }

    @Override
    void showItems(List<Follower> followers, boolean firstPage) {
        if (firstPage) {
            showFollowers(followers);
        } else {
            appendFollowers(followers);
        }
    }

    void showFollowers(List<Follower> followers) {
        adapter = new FollowerAdapter(this, followers);
        showAdapter(followerList, adapter);
    }

    void appendFollowers(List<Follower> followers) {
        if (adapter != null) {
            adapter.addFollowers(followers);
            adapter.notifyDataSetChanged();
        }
    }

    void openWriter(Follower follower) {
        if (follower != null) {
            Intent intent = WriterActivity_.intentBuilder(this).get();
            intent.putExtra("EXTRA_AUTHOR", follower.User);
            startActivity(intent);
        }
    }

    @Override
    protected boolean refreshAdapterIfNeeded() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
