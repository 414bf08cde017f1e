/*
 * Subclass of ReadyListView that passes its three constructors through and adds a way to remove an
 * item decoration from the inner RecyclerView held in mRecyclerView.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.mellevia.recycleview.ReadyListView;

public class SimpleListView extends ReadyListView {

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        mRecyclerView.removeItemDecoration(itemDecoration);
    }
}
