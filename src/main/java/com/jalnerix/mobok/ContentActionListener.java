package com.jalnerix.mobok;

import android.widget.ImageView;

import com.jalnerix.entity.LinkData;

/**
 * Callbacks a content view uses for loading, links, images, errors.
 */
public interface ContentActionListener {
    void showLoading();

    void openLink(LinkData data);

    void showError(int messageId);

    void loadImage(int imgId, ImageView imageView);

    void hideProgress();

    void clearCache();

	void showEmpty();
}
