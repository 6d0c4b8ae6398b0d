package com.jalnerix.mobok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Binds views from fragment_pre_login, then loads the background for its pageIndex.
 */
public final class PreLoginFragment
  extends PreLoginBaseFragment
  implements org.a.a.c.a_2, org.a.a.c.b
{
  private final org.a.a.c.c viewInjector = new org.a.a.c.c();
  private View rootView;
  
  private void registerCallbacks(Bundle savedInstanceState)
  {
    org.a.a.c.c.a((org.a.a.c.b) this);
  }
  @Override
  public View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    this.rootView = super.a(inflater, parent, savedInstanceState);
    // The layout is inflated only when the superclass returns no view.
    if (this.rootView == null)
    {
      this.rootView = inflater.inflate(R.layout.fragment_pre_login, parent, false);
    }
    return this.rootView;
  }
  @Override
  public void a(View view, Bundle savedInstanceState)
  {
    super.a(view, savedInstanceState);
    this.viewInjector.a((org.a.a.c.a_2) this);
  }
  @Override
  public void d(Bundle savedInstanceState)
  {
    // The value returned here is passed back after super.d, so the swap lasts only for that call.
    org.a.a.c.c previousInjector = org.a.a.c.c.a(this.viewInjector);
    registerCallbacks(savedInstanceState);
    super.d(savedInstanceState);
    org.a.a.c.c.a(previousInjector);
  }

  @Override
  public View findViewById(int id)
  {
    // Returns null until a() has stored the root view.
    if (this.rootView == null)
      return null;
    return this.rootView.findViewById(id);
  }
  
  @Override
  public void a(org.a.a.c.a_2 viewFinder)
  {
    this.container = ((RelativeLayout)viewFinder.findViewById(R.id.layout_pre_login_container));
    this.backgroundView = ((ImageView)viewFinder.findViewById(R.id.img_background));
    // Called only after backgroundView is assigned, since loadBackgroundImage draws into it.
    loadBackgroundImage();
  }
}
