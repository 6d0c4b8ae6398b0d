/*
 * One entry for a list view, set once through the constructor with an icon resource id, a title
 * and a flag.
 */
package com.jalnerix.entity;

public class MeFunctionItem {
    public int iconResId;//图标资源id
    public String title;//标题
    public boolean isFunction;//区分开拆分线view、item（功能项）

    public MeFunctionItem(int iconResId, String title, boolean isFunction) {
        this.iconResId = iconResId;
        this.title = title;
        this.isFunction = isFunction;
    }
}
