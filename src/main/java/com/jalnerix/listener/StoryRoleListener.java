package com.jalnerix.listener;

import com.jalnerix.entity.StoryRole;

/**
 * All six methods must be implemented, including both onRoleSelected overloads.
 */
public interface StoryRoleListener {
    public void onRoleSelected(StoryRole role);
    public void onRoleSelected(StoryRole role, boolean isEffect);
    public void onCancel();
    public void onClear();
    public void onRoleAdded(String name, String oldName, StoryRole role);
    public void onRoleRemoved(StoryRole role);
}
