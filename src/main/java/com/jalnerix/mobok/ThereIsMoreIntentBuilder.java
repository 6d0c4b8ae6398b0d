/*
 * Builds an intent for ThereIsMoreActivity_ from a Context, and startForResult starts it through a
 * fragment when either fragment field is set, or through the base builder otherwise.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;

import org.androidannotations.api.builder.ActivityIntentBuilder;

public class ThereIsMoreIntentBuilder
  extends ActivityIntentBuilder<ThereIsMoreIntentBuilder>
{
  private Fragment fragment;
  /**
   * Framework and support fragments are separate types, each with its own startActivityForResult,
   * so both are held.
   */
  private android.support.v4.app.Fragment supportFragment;
  
  public ThereIsMoreIntentBuilder(Context context)
  {
    super(context, ThereIsMoreActivity_.class);
  }
  
  // Starts for a result through the fragment when one was given.
  public void startForResult(int requestCode)
  {
    if (this.supportFragment != null) {
      this.supportFragment.startActivityForResult(this.intent, requestCode);
    } else if (this.fragment != null) {
      this.fragment.startActivityForResult(this.intent, requestCode);
    } else {
      super.startForResult(requestCode);
    }
  }
}
