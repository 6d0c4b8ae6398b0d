/*
 * Callbacks for a click on a story's author, as SimpleUser, or on a StoryV3.
 */
package com.jalnerix.listener;

import com.jalnerix.entity.SimpleUser;
import com.jalnerix.entity.StoryV3;

public interface StoryClickListener {
    public void onUserClick(SimpleUser author);
    public void onStoryClick(StoryV3 story);
}
