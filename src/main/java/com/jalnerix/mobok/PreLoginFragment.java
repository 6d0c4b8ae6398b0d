/*
 * Binds the pre-login page views through the AndroidAnnotations view notifier. onCreate registers
 * this fragment as the listener, onCreateView supplies the root view, and onViewCreated notifies
 * the listener. The listener then looks up the container and the background image and loads the
 * background. findViewById searches only this fragment's root view, so lookups work only after
 * onCreateView.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreLoginFragment
  extends PreLoginBaseFragment
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  private View rootView;
  
  /**
   * Registers with whichever notifier is current, which onCreate has set to viewInjector.
   */
  private void registerCallbacks(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    // The layout is inflated only when the superclass supplies no view.
    this.rootView = super.onCreateView(inflater, parent, savedInstanceState);
    if (this.rootView == null)
    {
      this.rootView = inflater.inflate(R.layout.fragment_pre_login, parent, false);
    }
    return this.rootView;
  }
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.viewInjector.notifyViewChanged((HasViews) this);
  }
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The value returned here is passed back after super.onCreate, so the swap lasts only for that call.
    OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
    registerCallbacks(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousInjector);
  }

  @Override
  public View findViewById(int id)
  {
    // Before onCreateView, or if it produced no view, every lookup returns null.
    if (this.rootView == null)
      return null;
    return this.rootView.findViewById(id);
  }
  
  @Override
  public void onViewChanged(HasViews viewFinder)
  {
    this.container = ((RelativeLayout)viewFinder.findViewById(R.id.layout_pre_login_container));
    this.backgroundView = ((ImageView)viewFinder.findViewById(R.id.img_background));
    loadBackgroundImage();
  }
}
