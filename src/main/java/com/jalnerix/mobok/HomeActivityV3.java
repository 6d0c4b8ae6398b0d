package com.jalnerix.mobok;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.adapter.MainPagerAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.NotificationApi;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetUnreadNum;
import com.jalnerix.entity.GetUserInfoResult;
import com.jalnerix.util.AppUtils;

/**
 * The V3 main screen: following, home and discovery tabs in one pager, the unread-message badge,
 * the new-follower dot on the avatar, and the buttons for the message centre, the download manager and the user centre.
 */
public class HomeActivityV3 extends FragmentActivity {

    private static final int PAGE_FOLLOWING = 0;
    private static final int PAGE_HOME = 1;
    private static final int PAGE_SPECIAL = 2;

    AppPreferences userSession;
    StoryApi storyApi;
    NotificationApi notificationApi;

    ViewPager viewPager;
    TextView tabFollowing;
    TextView tabCenter;
    TextView tabRight;
    ImageView tabIndicator;
    FrameLayout messageBadge;
    TextView messageCountText;
    TextView messageDot;
    ImageView avatarView;
    ImageView avatarPlaceholder;

    private MainPagerAdapter pagerAdapter;
    private int currentPage = PAGE_HOME;
    private int unreadCount;
    private int totalCount;
    private int newFollowerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storyApi.setClient(new TimeoutClient(10000));
        notificationApi.setClient(new TimeoutClient(10000));
        notificationApi.setHeader("X-AVOSCloud-Application-Id", "YOUR_LEANCLOUD_APP_ID");
        notificationApi.setHeader("X-AVOSCloud-Application-Key", "YOUR_LEANCLOUD_APP_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeDeferred();
    }

    void setupViews() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new HomePageChangeListener());
        viewPager.setCurrentItem(PAGE_HOME);
        updateTabs(PAGE_HOME);
    }

    void openFollowing() {
        viewPager.setCurrentItem(PAGE_FOLLOWING);
    }

    void selectCenterPage() {
        viewPager.setCurrentItem(PAGE_HOME);
    }

    void selectRightPage() {
        viewPager.setCurrentItem(PAGE_SPECIAL);
    }

    void openUserCenter() {
        UserCenterActivity_.intentBuilder(this).startForResult(1);
    }

    void openMessageCenter() {
        if (isLoggedIn()) {
            NotificationCenterActivity_.intent(this)
                    .extra("EXTRA_NEW_MESSAGE_NUM", unreadCount)
                    .extra("EXTRA_ALL_MESSAGE_NUM", totalCount)
                    .start();
        } else {
            LoginActivity_.createBuilder(this).startForResult(4);
        }
    }

    void openDownloadManager() {
        DownloadManagerActivity_.intent(this).start();
    }

    /**
     * Blocking call to the notification service; the generated subclass runs it in the background.
     */
    void refreshUnreadMessageNum() {
        if (!isLoggedIn()) {
            newFollowerCount = 0;
            updateMessageBadge(0);
            return;
        }
        try {
            GetUserInfoResult info = storyApi.getUserInfo(userSession.token().get());
            if (info != null && info.Result) {
                newFollowerCount = info.Data.NewFollowerCount;
            }
            GetUnreadNum result = notificationApi.fetchUnreadCount(userSession.nickname().get());
            if (result != null) {
                totalCount = result.total;
                updateMessageBadge(result.unread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateMessageBadge(int count) {
        unreadCount = count;
        messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        messageCountText.setText(count > 99 ? "99+" : String.valueOf(count));
        messageDot.setVisibility(newFollowerCount > 0 ? View.VISIBLE : View.GONE);
    }

    void onResumeDeferred() {
        refreshAvatar();
        refreshUnreadMessageNum();
    }

    void onLoginEvent(int resultCode) {
        refreshAvatar();
        if (isLoggedIn()) {
            refreshUnreadMessageNum();
            openMessageCenter();
        }
    }

    void onUserEvent(int resultCode) {
        refreshAvatar();
        refreshUnreadMessageNum();
    }

    private boolean isLoggedIn() {
        return userSession.token().getOr("").length() > 0;
    }

    private void refreshAvatar() {
        String avatarUrl = userSession.avatarUrl().getOr("");
        if (isLoggedIn() && avatarUrl.length() > 0) {
            AppUtils.loadAvatar(this, avatarView, avatarUrl);
            avatarView.setVisibility(View.VISIBLE);
            avatarPlaceholder.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.GONE);
            avatarPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    private void updateTabs(int position) {
        int selected = getResources().getColor(R.color.red_main);
        int normal = getResources().getColor(R.color.text_97);
        tabFollowing.setTextColor(position == PAGE_FOLLOWING ? selected : normal);
        tabCenter.setTextColor(position == PAGE_HOME ? selected : normal);
        tabRight.setTextColor(position == PAGE_SPECIAL ? selected : normal);
    }

    private class HomePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateTabs(Math.round(position + positionOffset));
            tabIndicator.setTranslationX((position + positionOffset) * tabCenter.getWidth());
        }

        @Override
        public void onPageSelected(int position) {
            Fragment previous = pagerAdapter.getCachedFragment(currentPage);
            Fragment next = pagerAdapter.getCachedFragment(position);
            if (previous instanceof HomeStoryFragment) {
                ((HomeStoryFragment) previous).onHide();
            }
            if (previous instanceof SpecialBaseFragment) {
                ((SpecialBaseFragment) previous).hideSearchOverlay();
            }
            if (next instanceof HomeStoryFragment) {
                ((HomeStoryFragment) next).onShow();
            }
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
