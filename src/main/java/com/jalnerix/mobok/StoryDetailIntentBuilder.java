package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Intent builder that targets StoryDetailActivity_.
 */
public class StoryDetailIntentBuilder
  extends ActivityIntentBuilder<StoryDetailIntentBuilder>
{
  private Fragment fragment;
  private android.support.v4.app.Fragment supportFragment;
  
  public StoryDetailIntentBuilder(Context context)
  {
    super(context, StoryDetailActivity_.class);
  }
  
  public StoryDetailIntentBuilder(android.support.v4.app.Fragment fragment)
  {
    super(fragment.getActivity(), StoryDetailActivity_.class);
    // Kept so that startForResult starts the activity through this fragment, and the result
    // returns to it.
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
