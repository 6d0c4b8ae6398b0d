/*
 * Shows the user's viewing history as a paged list, 10 stories per page. initList resets paging to
 * page 1, prepares the loading footer, listens for scrolling and loads the first page, which
 * records PageSum as pageCount. Each idle scroll state loads the next page while currentPage is
 * below pageCount, and appendStories adds those stories to the same adapter. The loading flag
 * keeps page requests from overlapping; a subclass can run loads in the background and post list
 * updates to the UI thread.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnerix.adapter.CategoryStoryAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.GetStoryListWithPageSumResult;
import com.jalnerix.entity.Story;
import com.jalnerix.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class StoryListBaseActivity
  extends Activity
  implements AbsListView.OnScrollListener
{
  StoryApi storyService;
  AppPreferences userService;
  ListView listView;
  private int currentPage;
  private int pageCount;
  private View footerView;
  private CategoryStoryAdapter adapter;
  private boolean loading;
  private int visibleItemCount;
  
  void initList()
  {
    this.currentPage = 1;
    // pageCount stays 1 until the first response, so scrolling requests no further pages before
    // the total is known.
    this.pageCount = 1;
    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with the list as parent for layout params but not attached; showStories adds it
    // only when more pages exist.
    this.footerView = inflater.inflate(R.layout.view_list_footer_loading, this.listView, false);
    this.listView.setOnScrollListener(this);
    
    loadFirstPage();
  }
  
  void openStoryDetail(Story story)
  {
    Intent intent = StoryDetailActivity_.newBuilder(this).get();
    intent.putExtra("EXTRA_STORY", story);
    startActivity(intent);
  }
  
  void showToast(String message)
  {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
  
  void showStories(Story[] stories)
  {
    // The footer is added only while pages remain, and only once.
    if ((this.currentPage < this.pageCount) && (this.listView.getFooterViewsCount() == 0)) {
      this.listView.addFooterView(this.footerView);
    }
    if (this.listView.getAdapter() != null)
    {
      this.adapter.clear();
      this.adapter = null;
    }
    ArrayList<Story> rows = new ArrayList(Arrays.asList(stories));
    
    this.adapter = new CategoryStoryAdapter(this, rows, AppUtils.getScreenSize(this));
    this.listView.setAdapter(this.adapter);
  }
  
  void loadFirstPage()
  {
    try
    {
      GetStoryListWithPageSumResult ret = this.storyService.getViewHistory(this.userService.token().get(), this.currentPage, 10);
      // An empty first page leaves pageCount at 1 and shows nothing.
      if ((ret.Result) && (ret.Data.Stories.length > 0))
      {
        this.pageCount = ret.Data.PageSum;
        showStories(ret.Data.Stories);
      }
    }
    catch (Exception e)
    {
      // A failure leaves paging state unchanged, so the list stays empty.
      showToast(getResources().getString(R.string.err_cannot_load_data));
    }
  }
  
  void appendStories(Story[] stories)
  {
    this.adapter.addAll(Arrays.asList(stories));
    this.adapter.notifyDataSetChanged();
    // Cleared only after the rows are added, so the next idle scroll can request another page.
    this.loading = false;
  }
  
  void loadNextPage()
  {
    // Blocks a second request while one is pending. The flag is cleared in appendStories or on
    // failure.
    if (this.loading) {
      return;
    }
    this.loading = true;
    // The page advances before the request and is rolled back on failure, so the next idle
    // scroll retries the same page.
    this.currentPage += 1;
    try
    {
      // For example, after the first page currentPage is 2 here, so stories 11 to 20 are
      // requested.
      GetStoryListWithPageSumResult ret = this.storyService.getViewHistory(this.userService.token().get(), this.currentPage, 10);
      if ((ret.Result) && (ret.Data.Stories.length > 0)) {
        appendStories(ret.Data.Stories);
      } else {
        // An empty page is treated like a failure and rolled back.
        this.currentPage -= 1;
        this.loading = false;
        showToast(getResources().getString(R.string.err_cannot_load_data));
      }
    }
    catch (Exception e)
    {
      this.currentPage -= 1;
      this.loading = false;
      showToast(getResources().getString(R.string.err_cannot_load_data));
      e.printStackTrace();
    }
  }
  
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // Stored for onScrollStateChanged, whose callback does not carry the count.
    this.visibleItemCount = visibleItemCount;
  }
  
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Scroll events are ignored before the list has an adapter or while no rows are visible.
    if ((view.getAdapter() == null) || (this.visibleItemCount <= 0)) {
      return;
    }
    // Example with PageSum 3: pages 2 and 3 load on idle, and once currentPage is 3 the next idle
    // removes the footer.
    if (scrollState == SCROLL_STATE_IDLE) {
      // Any idle state triggers the next load, whatever the scroll position.
      if (this.currentPage < this.pageCount) {
        loadNextPage();
      } else if (this.listView.getFooterViewsCount() > 0) {
        this.listView.removeFooterView(this.footerView);
      }
    }
  }
}
