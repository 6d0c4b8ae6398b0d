package com.jalnerix.listener;

import com.jalnerix.entity.MyStoryItem;

/**
 * Selection passes the whole item, a draft's edit and delete pass only its local id, and a
 * taken-down story passes the reason it was taken down.
 */
public interface MyStoryListener {
    public void onMyStorySelected(MyStoryItem story);
    public void showRemovalReason(String reason);
    public void onDeleteDraft(String localStoryId);
    public void onEditDraft(String localStoryId);
}
