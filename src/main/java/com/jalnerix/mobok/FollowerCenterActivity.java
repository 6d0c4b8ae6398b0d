package com.jalnerix.mobok;

import android.content.Intent;
import android.widget.ListView;

import com.jalnerix.adapter.FollowerAdapter;
import com.jalnerix.entity.Follower;
import com.jalnerix.entity.GetFollowersWithPageSumResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The users who follow the signed-in author, with how many of the author's stories each has read.
 */
public class FollowerCenterActivity extends FollowListActivity {

    ListView followerList;

    private FollowerAdapter adapter;

    void setupViews() {
        setupList(followerList, R.string.title_activity_follower_center);
    }

    @Override
    int loadPage(int page) throws Exception {
        GetFollowersWithPageSumResult result = apiService.getFollowers(userSession.token().getOr(""), page, pageSize);
        if (!result.Result || result.Data == null) {
            return -1;
        }
        pageSum = result.Data.PageSum;
        List<Follower> followers = new ArrayList<Follower>();
        if (result.Data.Followers != null) {
            followers.addAll(Arrays.asList(result.Data.Followers));
        }
        if (page == 1) {
            showFollowers(followers);
        } else {
            appendFollowers(followers);
        }
        return followers.size();
    }

    void showFollowers(List<Follower> followers) {
        hideError();
        hideEmptyView();
        adapter = new FollowerAdapter(this, followers);
        followerList.setAdapter(adapter);
        showFooterStatus(false);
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
