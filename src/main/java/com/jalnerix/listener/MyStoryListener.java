package com.jalnerix.listener;

import com.jalnerix.entity.MyStoryItem;

/**
 * Selection passes the whole item, while delete, edit and share pass only its id.
 */
public interface MyStoryListener {
    public void onMyStorySelected(MyStoryItem story);
    public void onDelete(String id);
    public void onEdit(String id);
    public void onShare(String id);
}
