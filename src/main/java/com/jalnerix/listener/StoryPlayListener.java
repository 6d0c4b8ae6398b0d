/*
 * Single callback that asks for the given StoryV3 story to be played.
 */
package com.jalnerix.listener;

import com.jalnerix.entity.StoryV3;

public interface StoryPlayListener {
    public void onStoryPlay(StoryV3 story);
}
