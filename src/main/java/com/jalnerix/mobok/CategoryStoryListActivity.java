/*
 * Lists the stories of the category from EXTRA_CATEGORY, loading page 1 in setupListView and
 * further pages each time the list comes to rest. currentPage and pageCount drive the paging:
 * loadStories takes pageCount from the server's PageSum, and onScrollStateChanged calls
 * loadNextPage while currentPage is below pageCount, then removes the loading footer once every
 * page is in. The loading flag stops page requests from overlapping, and appendStories adds rows
 * to the adapter that showStories built.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnerix.adapter.CategoryStoryAdapter;
import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.Category;
import com.jalnerix.entity.GetCategoryStoryListResult;
import com.jalnerix.entity.Story;
import com.jalnerix.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Paged stories of the category given in EXTRA_CATEGORY, 10 per page, newest first. The next
 * page loads when scrolling stops while pages remain.
 */
public class CategoryStoryListActivity
  extends Activity
  implements AbsListView.OnScrollListener
{
  StoryApi storyService;
  ListView listView;
  PullToRefreshLayout pullToRefreshLayout;
  private Category category;
  private int currentPage;
  private int pageCount;
  private View footerView;
  private CategoryStoryAdapter adapter;
  private boolean loading;
  private int visibleItemCount;
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.category = getIntent().getParcelableExtra("EXTRA_CATEGORY");
    // The category is read once here and its Id is used for every later request.
    setTitle(this.category.Category);
  }
  
  void setupListView()
  {
    this.currentPage = 1;
    // pageCount stays 1 until the first answer, so no next page is requested before then.
    this.pageCount = 1;
    // The footer is inflated once and reused, so the add, count and remove calls all work on the
    // same view.
    this.footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer_loading, this.listView, false);
    this.listView.setOnScrollListener(this);
    
    loadStories();
  }
  
  void openStoryDetail(Story story)
  {
    Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
    intent.putExtra("EXTRA_STORY_INDEX", story.Index);
    startActivity(intent);
  }
  
  void showToast(String message)
  {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
  
  void showStories(Story[] stories)
  {
    // The footer is added only while more pages remain, for example PageSum 3 with page 1 shown;
    // the count check keeps it from being added twice.
    if ((this.currentPage < this.pageCount) && (this.listView.getFooterViewsCount() == 0)) {
      this.listView.addFooterView(this.footerView);
    }
    // Each call builds a new adapter that replaces the whole list.
    this.adapter = new CategoryStoryAdapter(this, new ArrayList(Arrays.asList(stories)), AppUtils.getScreenSize(this));
    this.listView.setAdapter(this.adapter);
  }
  
  void appendStories(Story[] stories)
  {
    this.adapter.addAll(Arrays.asList(stories));
    this.adapter.notifyDataSetChanged();
    this.loading = false;
  }
  
  void loadStories()
  {
    try
    {
      GetCategoryStoryListResult ret = this.storyService.getCategoryStories(this.category.Id, this.currentPage, 10, 1);
      // A successful but empty first page leaves the list without an adapter, so
      // onScrollStateChanged never requests more pages.
      if ((ret.Result) && (ret.Data.Stories.length > 0))
      {
        this.pageCount = ret.Data.PageSum;
        showStories(ret.Data.Stories);
      }
    }
    catch (Exception e)
    {
      showToast(getResources().getString(R.string.err_cannot_load_data));
    }
  }
  
  void loadNextPage()
  {
    // The flag is cleared in appendStories or on failure; a failed page is retried on the next idle.
    if (this.loading) {
      return;
    }
    this.loading = true;
    // The page number is advanced before the request, and any failure steps it back below so that
    // the same page is asked for again.
    this.currentPage += 1;
    try
    {
      GetCategoryStoryListResult ret = this.storyService.getCategoryStories(this.category.Id, this.currentPage, 10, 1);
      if ((ret.Result) && (ret.Data.Stories.length > 0))
      {
        appendStories(ret.Data.Stories);
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // This point is reached on a refused reply, an empty page or an exception.
    this.currentPage -= 1;
    this.loading = false;
    showToast(getResources().getString(R.string.err_cannot_load_data));
  }
  
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // The count is kept for onScrollStateChanged, which pages only while rows are visible.
    this.visibleItemCount = visibleItemCount;
  }
  
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Paging needs an adapter, at least one visible row and the idle scroll state.
    if ((view.getAdapter() == null) || (this.visibleItemCount <= 0) || (scrollState != SCROLL_STATE_IDLE)) {
      return;
    }
    // For example, with pageCount 3, pages 2 and 3 load on later idles, and the idle after page 3
    // removes the footer.
    if (this.currentPage < this.pageCount) {
      loadNextPage();
    } else if (this.listView.getFooterViewsCount() > 0) {
      this.listView.removeFooterView(this.footerView);
    }
  }
}
