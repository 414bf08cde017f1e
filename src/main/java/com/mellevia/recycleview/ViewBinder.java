package com.mellevia.recycleview;

/**
 * Root views of CycleAdapter rows must implement this, or binding throws.
 */
public interface ViewBinder {
    public void bindViews(Object model, int position); // called inside the rowView View Holder
}
