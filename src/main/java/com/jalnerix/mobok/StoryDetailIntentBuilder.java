package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;

/**
 * Intent builder that targets StoryDetailActivity_.
 */
public class StoryDetailIntentBuilder
  extends a.a.a.a.a_2
{
  private Fragment fragment;
  private android.support.v4.app.Fragment supportFragment;
  
  public StoryDetailIntentBuilder(Context context)
  {
    super(context, StoryDetailActivity_.class);
  }
  
  public StoryDetailIntentBuilder(android.support.v4.app.Fragment fragment)
  {
    super(fragment.b(), StoryDetailActivity_.class);
    // Kept so that a(requestCode) starts the activity through this fragment, and the result
    // returns to it.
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
