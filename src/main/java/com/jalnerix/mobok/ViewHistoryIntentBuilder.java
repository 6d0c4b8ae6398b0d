package com.jalnerix.mobok;

import android.app.Fragment;

/**
 * Intent builder for ViewHistoryActivity_, created from a support fragment.
 */
public class ViewHistoryIntentBuilder
  extends a.a.a.a.a_2
{
  private Fragment fragment;
  private android.support.v4.app.Fragment supportFragment;
  
  public ViewHistoryIntentBuilder(android.support.v4.app.Fragment fragment)
  {
    super(fragment.b(), ViewHistoryActivity_.class);
    // Kept so that a(requestCode) starts through this fragment, and the result returns to it.
    this.supportFragment = fragment;
  }
  
  // Starts for a result through the fragment when one was given.
  public void a(int requestCode)
  {
    // The support fragment is tried first, then the platform fragment, then the base builder.
    if (this.supportFragment != null) {
      this.supportFragment.startActivityForResult(this.b, requestCode);
    } else if (this.fragment != null) {
      this.fragment.startActivityForResult(this.b, requestCode);
    } else {
      super.a(requestCode);
    }
  }
}
