/*
 * Item click callbacks carrying an action code, with or without a button label.
 */
package com.jalnerix.listener;

import android.view.View;

public interface ItemActionListener {
    public void onItemClick(View view, int action);
    public void onItemClick(View view, String btnLabel, int action);
}
