package com.jalnerix.mobok;

import android.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Intent builder for ViewHistoryActivity_, created from a support fragment.
 */
public class ViewHistoryIntentBuilder
  extends ActivityIntentBuilder<ViewHistoryIntentBuilder>
{
  private Fragment fragment;
  private android.support.v4.app.Fragment supportFragment;
  
  public ViewHistoryIntentBuilder(android.support.v4.app.Fragment fragment)
  {
    super(fragment.getActivity(), ViewHistoryActivity_.class);
    // Kept so that startForResult starts through this fragment, and the result returns to it.
    this.supportFragment = fragment;
  }
  
  // Starts for a result through the fragment when one was given.
  public void startForResult(int requestCode)
  {
    // The support fragment is tried first, then the platform fragment, then the base builder.
    if (this.supportFragment != null) {
      this.supportFragment.startActivityForResult(this.intent, requestCode);
    } else if (this.fragment != null) {
      this.fragment.startActivityForResult(this.intent, requestCode);
    } else {
      super.startForResult(requestCode);
    }
  }
}
