package com.jalnerix.mobok;

import android.widget.ImageView;

import com.jalnerix.entity.LinkData;

/**
 * Callbacks the reader's paragraph list uses for login, links, other stories, rating, following
 * and the author page.
 */
public interface ContentActionListener {
    void requestLogin();

    void openLink(LinkData data);

    void openStory(int storyIndex);

    void onRate(int rate, ImageView rateView);

    void hidePlayTip();

    void onFollowClick();

	void openAuthor();
}
