/*
 * A RecyclerView that adds only the constructor used when it is inflated from layout XML.
 */
package com.jalnerix.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MobokRecyclerView extends RecyclerView {

    public MobokRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
