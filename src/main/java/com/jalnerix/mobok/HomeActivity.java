package com.jalnerix.mobok;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnerix.adapter.FunctionAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.entity.FunctionItem;
import com.jalnerix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The v1 home: a side menu switching between the category tabs and the user centre, and an
 * action bar with the drawer toggle, the title, the sort spinner and the avatar.
 */
public class HomeActivity extends FragmentActivity implements MainController {

    AppPreferences userSession;

    Spinner filterSpinner;
    TextView titleView;
    ListView menuList;
    ImageView avatarView;

    private DrawerLayout drawerLayout;
    private List<FunctionItem> functionItems = new ArrayList<FunctionItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments find spSort in the action bar's custom view.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_home);
    }

    void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        filterSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.home_sort_entries,
                android.R.layout.simple_spinner_dropdown_item));
        functionItems.add(new FunctionItem(R.drawable.ic_menu_stories, getString(R.string.menu_all_stories)));
        functionItems.add(new FunctionItem(R.drawable.ic_menu_me, getString(R.string.menu_user_center)));
        menuList.setAdapter(new FunctionAdapter(this, functionItems));
        refreshAvatar();
        showContent(new AllKindOfStoriesFragment(), functionItems.get(0).title);
    }

    void onMenuItemSelected(FunctionItem item) {
        drawerLayout.closeDrawer(menuList);
        if (functionItems.indexOf(item) == 0)
            showContent(new AllKindOfStoriesFragment(), item.title);
        else
            openUserCenter();
    }

    /**
     * The avatar: the user centre when signed in, otherwise the login screen (request 1).
     */
    void openUserCenter() {
        if (isLoggedIn())
            showContent(new MeFragment(), getString(R.string.menu_user_center));
        else
            LoginActivity_.createBuilder(this).startForResult(1);
    }

    void onLoginResult(int resultCode) {
        refreshAvatar();
        if (isLoggedIn())
            openUserCenter();
    }

    /**
     * The drawer toggle: opens the menu when closed, closes it when open.
     */
    void toggleMenu() {
        if (drawerLayout.isDrawerOpen(menuList))
            drawerLayout.closeDrawer(menuList);
        else
            drawerLayout.openDrawer(menuList);
    }

    @Override
    public void setToolbarColor(int colorRes) {
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorRes)));
    }

    @Override
    public void setSortVisible(boolean visible) {
        filterSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showContent(Fragment fragment, String title) {
        titleView.setText(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.homeContent, fragment).commit();
    }

    private boolean isLoggedIn() {
        return userSession.token().getOr("").length() > 0;
    }

    private void refreshAvatar() {
        String avatarUrl = userSession.avatarUrl().getOr("");
        if (isLoggedIn() && avatarUrl.length() > 0)
            AppUtils.loadAvatar(this, avatarView, avatarUrl);
        else
            avatarView.setImageResource(R.drawable.default_user_avatar);
    }
}
