/*
 * Extends HomeActivity with view binding and click wiring for the home screen. onCreate registers
 * the activity on its own OnViewChangedNotifier and creates the preference object before
 * super.onCreate, then sets the layout. Each setContentView notifies the notifier, which calls
 * onViewChanged to assign the spinner, title, list and avatar fields, attach listeners and call
 * initViews. onActivityResult forwards the result code of request code 1 to onLoginResult.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnerix.entity.FunctionItem;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_
    extends HomeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private void initialize(Bundle savedInstanceState) {
        // Created before super.onCreate, so the base onCreate can already read the session.
        userSession = new com.jalnerix.api.AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Null until setContentView triggers this method, and null for any id the layout lacks.
        filterSpinner = ((Spinner) finder.findViewById(R.id.spSort));
        titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        menuList = ((ListView) finder.findViewById(R.id.lvFunctions));
        avatarView = ((ImageView) finder.findViewById(R.id.imgAvatar));
        {
            View view = finder.findViewById(R.id.imgAvatar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivity_.this.openUserCenter();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.actionToggleDrawer);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivity_.this.toggleMenu();
                    }

                });
            }
        }
        {
            // The list's adapter must return FunctionItem objects, since the item at the clicked
            // position is cast to FunctionItem before onMenuItemSelected gets it.
            AdapterView adapterView = ((AdapterView) finder.findViewById(R.id.lvFunctions));
            if (adapterView!= null) {
                adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HomeActivity_.this.onMenuItemSelected(((FunctionItem)parent.getAdapter().getItem(position)));
                    }

                });
            }
        }
        // Runs after all fields and listeners are bound.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is dispatched, and the data intent is not passed on; for example,
        // requestCode 1 with RESULT_CANCELED calls onLoginResult(RESULT_CANCELED).
        switch (requestCode) {
            case  1:
                onLoginResult(resultCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during initialization go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so view fields are still null while the base onCreate runs.
        setContentView(R.layout.activity_home);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the back key is routed to onBackPressed here
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        // Always reached, so on old levels the back key goes to onBackPressed and then to the base
        // handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        // Serves as the finder lookup that onViewChanged uses.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinds all views and listeners whenever the content view changes.
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

}
