/*
 * Builds an intent for CategoryStoryListActivity_ from a support fragment, using the fragment's
 * host activity as the context.
 */
package com.jalnerix.mobok;

import android.support.v4.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Intent builder for CategoryStoryListActivity_, created from a support fragment.
 */
public class CategoryStoryListIntent
  extends ActivityIntentBuilder<CategoryStoryListIntent>
{
  public CategoryStoryListIntent(Fragment fragment)
  {
    super(fragment.getActivity(), CategoryStoryListActivity_.class);
  }
}
