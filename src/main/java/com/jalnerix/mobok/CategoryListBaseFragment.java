/*
 * Fetches the category list from a StoryApi and shows it in a grid, and opens a category's story
 * list when a category is picked. initCategories calls loadCategories, which passes a successful,
 * non-empty result to showCategories. A subclass can move loading off the main thread and showing
 * onto it. gridView and categoryService must be set before initCategories runs.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.jalnerix.adapter.CategoryGridAdapter;
import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.Category;
import com.jalnerix.entity.GetCategoryListResult;

import java.util.ArrayList;
import java.util.Arrays;

public class CategoryListBaseFragment
  extends Fragment
{
  GridView gridView;
  CategoryGridAdapter categoryAdapter;
  StoryApi categoryService;
  
  void loadCategories()
  {
    try
    {
      GetCategoryListResult ret = this.categoryService.getCategories();
      // A failed or empty result shows nothing, so any grid already on screen stays as it is.
      if ((ret.Result) && (ret.Data.length > 0)) {
        showCategories(ret.Data);
      }
    }
    catch (Exception e)
    {
      // Any failure, including a null Data array, is only logged.
      e.printStackTrace();
    }
  }
  
  void openCategoryStories(Category category)
  {
    Intent intent = CategoryStoryListActivity_.createBuilder(this).get();
    intent.putExtra("EXTRA_CATEGORY", category);
    startActivity(intent);
  }
  
  void showCategories(Category[] categories)
  {
    // Checks the grid's adapter rather than the field, so the first call skips clearing the
    // not-yet-created adapter.
    if (gridView.getAdapter() != null)
    {
      this.categoryAdapter.clear();
      this.categoryAdapter = null;
    }
    ArrayList<Category> rows = new ArrayList(Arrays.asList(categories));
    
    this.categoryAdapter = new CategoryGridAdapter(getActivity(), rows);
    gridView.setAdapter(this.categoryAdapter);
  }
  
  void initCategories()
  {
    loadCategories();
  }
}
