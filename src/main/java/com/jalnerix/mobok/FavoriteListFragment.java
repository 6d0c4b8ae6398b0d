/*
 * Shows the signed-in user's favourite stories in a pull-to-refresh list, backed by a per-nickname
 * local cache and the remote StoryApi. initView wires the refresh and long-press handlers and
 * creates the cache. loadLocal then shows the cached list, if there is one, and always continues
 * to loadRemote, which replaces both the list and the cache with the server's copy. A long press
 * asks for confirmation, deletes the story on the server and, only on success, removes it from the
 * cache and the list. Opening a story first reports it as read when it has unread chapter updates.
 */
package com.jalnerix.mobok;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnerix.adapter.FavoriteStoryAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.FavoriteStoryCache;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.FavoriteStory;
import com.jalnerix.entity.GetFavoriteStoryListResult;
import com.jalnerix.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    private FavoriteStoryAdapter adapter;
    StoryApi remoteApi;
    AppPreferences userSession;
    FavoriteStoryCache favoriteCache;

    /**
     * True while loadRemote runs; onRefresh ignores pulls in the meantime.
     */
    private boolean loading = false;

    /**
     * Expects listView, refreshLayout, remoteApi and userSession to be assigned before it is
     * called.
     */
    void initView() {
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final FavoriteStory story = (FavoriteStory) parent.getItemAtPosition(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(String.format("确认从收藏列表中删除《%s》吗？", story.Title)).setTitle("删除确认");
                builder.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteFavorite(story);
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
                return true;
            }
        });
        // Installs the client used by every remoteApi request below.
        remoteApi.setClient(new TimeoutClient(10000));
        // favoriteCache is created here only when this check holds. onResume creates it later if it
        // is still missing.
        if (userSession.nickname().exists()) {
            favoriteCache = new FavoriteStoryCache(getActivity(), userSession.nickname().get());
        }
        loadLocal();
    }

    void login() {
        // Request code 1 identifies the login result.
        LoginActivity_.createBuilder(this).startForResult(1);
    }

    void loadLocal() {
        if (favoriteCache != null && favoriteCache.fileExists()) {
            try {
                FavoriteStory[] fs = favoriteCache.reload();
                // An empty cache leaves the list untouched, and read errors are printed. In both
                // cases the remote load still runs.
                if (fs.length > 0) {
                    showList(fs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadRemote();
    }

    void loadRemote() {
        loading = true;
        try {
            // Any failure, from the network or from the cache, is printed and swallowed, and
            // finishRefresh still runs so the spinner stops.
            GetFavoriteStoryListResult result = remoteApi.getFavoriteStories(userSession.token().get());
            if (result.Result) {
                showList(result.Data);
                // The cache is rewritten only after a successful result, using the same array that
                // the list shows.
                favoriteCache.replaceAll(result.Data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishRefresh();
    }

    void finishRefresh() {
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    public void openStory(FavoriteStory fs) {
        markRead(fs);
        Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
        intent.putExtra("EXTRA_STORY_INDEX", fs.Index);
        startActivity(intent);
    }

    void showList(FavoriteStory[] favoriteStories) {
        // Skipped when the fragment has no activity, since the adapter needs one.
        if (getActivity() != null) {
            if (listView.getAdapter() == null) {
                // Copying into an ArrayList gives a resizable list for the later clear, addAll and
                // remove calls; Arrays.asList alone is fixed-size.
                List<FavoriteStory> dataList = new ArrayList<FavoriteStory>(Arrays.asList(favoriteStories));
                adapter = new FavoriteStoryAdapter(getActivity(), dataList, AppUtils.getScreenSize(getActivity()));
                listView.setAdapter(adapter);
            } else {
                adapter.clear();
                adapter.addAll(favoriteStories);
                adapter.notifyDataSetChanged();
            }
        }
    }

    void markRead(FavoriteStory fs) {
        // Only stories with unread updates are reported, using the current Unix time in seconds.
        // The cached update count is reset only if the request does not throw.
        if (fs.UpdatedChaptersNum > 0) {
            try {
                remoteApi.updateProgress(userSession.token().get(), fs.Index, System.currentTimeMillis() / 1000);
                favoriteCache.resetUpdates(fs.Index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void deleteFavorite(FavoriteStory fs) {
        try {
            // The cache and the list change only when the server confirms the removal.
            if (remoteApi.unfavoriteStory(userSession.token().get(), fs.Index).Result) {
                favoriteCache.removeFavorite(fs.Index);
                removeItem(fs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void removeItem(FavoriteStory fs) {
        adapter.remove(fs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        if (!loading) {
            loadRemote();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates the cache if the nickname was missing when initView ran but exists now.
        if (favoriteCache == null && userSession.nickname().exists()) {
            favoriteCache = new FavoriteStoryCache(getActivity(), userSession.nickname().get());
        }
    }
}
