/*
 * Runs the category fragment within the fragment lifecycle. onCreate creates the service.
 * onCreateView inflates the layout, and onViewCreated notifies injectionHelper, which calls
 * onViewChanged to bind the grid and start initCategories. loadCategories runs the base loading as
 * a background task, and showCategories posts the base display to a main-looper Handler, so the
 * fetch stays off the UI thread while grid updates run on it.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Category;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryListFragment
  extends CategoryListBaseFragment
  implements HasViews, OnViewChangedListener
{
  private View rootView;
  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
  private Handler handler = new Handler(Looper.getMainLooper());
  
  private void initServices(Bundle savedInstanceState)
  {
    // Runs while onCreate has injectionHelper installed as the current notifier, so this fragment
    // becomes its listener.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    categoryService = new StoryServiceImpl(getActivity());
  }
  
  public void loadCategories()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      public void execute()
      {
        try
        {
          // The base method calls showCategories, which this class overrides to post to the main
          // thread.
          CategoryListFragment.super.loadCategories();
        }
        catch (Throwable e)
        {
          // Errors are forwarded to the default uncaught handler instead of being dropped inside
          // the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Fragment's default onCreateView returns null, so the layout is normally inflated below.
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.fragment_category, container, false);
    }
    return this.rootView;
  }
  
  // Binds the views once the fragment's view has been created.
  public void onViewChanged(HasViews viewFinder)
  {
    this.gridView = ((GridView)viewFinder.findViewById(R.id.gvCategory));
    if (this.gridView != null) {
      this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
          // The category is taken from the adapter, so it matches the row shown at that position.
          openCategoryStories((Category)parent.getAdapter().getItem(position));
        }
      });
    }
    initCategories();
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged with this fragment as the view finder; rootView is already set, so
    // findViewById can resolve views.
    this.injectionHelper.notifyViewChanged(this);
  }
  
  public void showCategories(final Category[] categories)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        // Runs the base grid update on the main looper, whichever thread called this method.
        CategoryListFragment.super.showCategories(categories);
      }
    });
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The returned value is restored right after super.onCreate, so the swap covers only service setup.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
    initServices(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public View findViewById(int id)
  {
    // Returns null until onCreateView has stored the root view.
    return this.rootView == null ? null : this.rootView.findViewById(id);
  }
}
