package com.jalnerix.listener;

import com.jalnerix.entity.StoryRole;

/**
 * Callbacks from the role editor rows: add, delete, rename or select a role, pick its avatar, and
 * finish editing a name.
 */
public interface StoryRoleListener {
    public void onRoleDeleted(StoryRole role);
    public void onRoleSelected(StoryRole role, boolean isEffect);
    public void onAddRole();
    public void onNameEditDone();
    public void onRoleRenamed(String name, String oldName, StoryRole role);
    public void onRoleAvatarClick(StoryRole role);
}
