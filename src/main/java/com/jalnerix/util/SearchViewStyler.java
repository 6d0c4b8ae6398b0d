/*
 * Finds the text, plate and close-button child views inside a platform SearchView by their
 * resource names, then lets callers recolour the query text and hint through setters that return
 * the styler for chaining.
 */
package com.jalnerix.util;

import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

public class SearchViewStyler {
    private final SearchView searchView;

    private final int srcTextId;
    private final int plateId;
    private final int closeButtonId;

    /**
     * Uses the action view of the given menu item as the SearchView.
     */
    public SearchViewStyler(Menu menu, int id) {
        this((SearchView) menu.findItem(id).getActionView());
    }

    public SearchViewStyler(SearchView searchView)
    {
        this.searchView = searchView;

        // getIdentifier returns 0 when a name is not found, and the setters then do nothing.
        srcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        plateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
    }

    /**
     * Unchecked cast to whatever view type the caller assigns the result to.
     */
    private<T extends  View> T findView(int id) {
        return (T) searchView.findViewById(id);
    }

    public SearchViewStyler setTextColor(int color)
    {
        if (srcTextId != 0) {
            AutoCompleteTextView srcText = findView(srcTextId);
            srcText.setTextColor(color);
        }
        return this;
    }

    public SearchViewStyler setHintTextColor(int color)
    {
        if (srcTextId != 0) {
            AutoCompleteTextView srcText = findView(srcTextId);
            srcText.setHintTextColor(color);
        }
        return this;
    }
}
