/*
 * Pairs an icon resource id with a title string, both set once at construction.
 */
package com.jalnerix.entity;

public class FunctionItem {
    public int iconResId;
    public String title;

    public FunctionItem(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }
}
