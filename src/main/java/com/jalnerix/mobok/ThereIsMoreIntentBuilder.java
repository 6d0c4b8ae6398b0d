package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;

/**
 * Intent builder that targets ThereIsMoreActivity_.
 */
public class ThereIsMoreIntentBuilder
  extends a.a.a.a.a_2
{
  private Fragment fragment;
  private android.support.v4.app.Fragment supportFragment;
  
  public ThereIsMoreIntentBuilder(Context context)
  {
    super(context, ThereIsMoreActivity_.class);
  }
  
  // Starts for a result through the fragment when one was given.
  public void a(int requestCode)
  {
    if (this.supportFragment != null) {
      this.supportFragment.startActivityForResult(this.b, requestCode);
    } else if (this.fragment != null) {
      this.fragment.startActivityForResult(this.b, requestCode);
    } else {
      super.a(requestCode);
    }
  }
}
