/*
 * Callback that receives a loaded StoryV3 or a message to display.
 */
package com.jalnerix.mobok;

import com.jalnerix.entity.StoryV3;

public interface StoryListener {
    void showStory(final StoryV3 story);
    void showMessage(final String message);
}
