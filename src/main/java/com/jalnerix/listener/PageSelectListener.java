/*
 * Callback that receives the int page index when a page is selected.
 */
package com.jalnerix.listener;

public interface PageSelectListener {
    public void onPageSelected(int page);
}
