package com.jalnerix.mobok;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalnerix.adapter.FolloweeAdapter;
import com.jalnerix.api.FollowRefreshManager;
import com.jalnerix.entity.Followee;
import com.jalnerix.entity.GetFolloweesWithPageSumResult;
import com.jalnerix.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * The authors the signed-in user follows. A long press offers to unfollow; the list reloads when
 * shown again after a follow changed elsewhere.
 */
public class FolloweeCenterActivity extends FollowListActivity<Followee> {

    SwipeMenuListView listView;

    private FolloweeAdapter adapter;

    void setupViews() {
        setupList(listView, R.string.title_activity_followee_center);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final Followee followee = (Followee) parent.getAdapter().getItem(position);
                if (followee != null) {
                    new AlertDialog.Builder(FolloweeCenterActivity.this)
                            .setMessage(getString(R.string.info_unfollow_author, followee.User.Nickname))
                            .setPositiveButton(R.string.action_unfollow, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelFollow(position, followee.User.Id);
                                }
                            })
                            .setNegativeButton(R.string.action_cancel, null)
                            .show();
                }
                return true;
            }
        });
    }

    @Override
    int loadPage(int page) throws Exception {
        GetFolloweesWithPageSumResult result = apiService.getFollowees(userSession.token().getOr(""), page, pageSize);
        return result.Result && result.Data != null ? showPage(page, result.Data.PageSum, result.Data.Followees) : -1;
    }

    @Override
    void showItems(List<Followee> followees, boolean firstPage) {
        if (firstPage) {
            showFollowees(followees);
        } else {
            appendFollowees(followees);
        }
    }

    void showFollowees(List<Followee> followees) {
        adapter = new FolloweeAdapter(this, followees);
        showAdapter(listView, adapter);
    }

    void appendFollowees(List<Followee> followees) {
        if (adapter != null) {
            adapter.addFollowees(followees);
            adapter.notifyDataSetChanged();
        }
    }

    // 在后台线程中调用：取消成功后让关注动态在下次显示时重新加载
    void cancelFollow(int position, String authorId) {
        boolean canceled = false;
        try {
            canceled = apiService.unsubscribe(userSession.token().getOr(""), authorId).Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (canceled) {
            FollowRefreshManager.getInstance().setNeedRefresh(true);
        }
        onCancelFollowResult(canceled, position);
    }

    void onCancelFollowResult(boolean canceled, int position) {
        if (canceled) {
            adapter.removeItem(position);
            if (adapter.getCount() == 0) {
                showEmpty();
            }
        } else {
            showToast(getString(R.string.err_unfollow_failed));
        }
    }

    void openWriter(Followee followee) {
        if (followee != null) {
            Intent intent = WriterActivity_.intentBuilder(this).get();
            intent.putExtra("EXTRA_AUTHOR", followee.User);
            startActivity(intent);
        }
    }

    /**
     * Redraws the rows it has, unless a follow changed since (FollowRefreshManager), which reloads
     * the list.
     */
    @Override
    protected boolean refreshAdapterIfNeeded() {
        if (adapter != null && !FollowRefreshManager.getInstance().isNeedRefresh()) {
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
