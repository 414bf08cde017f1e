/*
 * Nested expandable list whose measured height is fixed at rows of 56 dp, so it can sit fully
 * shown inside a parent list row. updateRows must be called after the items or the expansion state
 * change and before the next measure.
 */
package com.artifex.mupdfdemo.outlines;

import android.content.Context;
import android.widget.ExpandableListView;

import com.artifex.mupdfdemo.DPConverter;
import com.artifex.mupdfdemo.OutlineItem;

import java.util.List;

public class OutlineChildExpandableListView extends ExpandableListView {
    /**
     * Static, so every new instance overwrites it using its own context's density.
     */
    private static int ROW_HEIGHT;

    public List<OutlineItem> mItems;

    private int rows;

    public OutlineChildExpandableListView(Context context) {
        super(context);
        ROW_HEIGHT = (int) DPConverter.toPX(context, 56);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int newWidth = getMeasuredWidth();
        int newHeight = rows * ROW_HEIGHT;
        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public boolean hasChildAt(int position) {
        return mItems.get(position).getChilds().size() > 0;
    }

    public void updateRows() {
        setRows(calculateRowCount(mItems, this));
    }

    private void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * Counts one row per group plus one per child of each expanded group. For example, three
     * groups with the second expanded and holding two children give 5.
     */
    private int calculateRowCount(List<OutlineItem> items, ExpandableListView listView) {
        int rows = 0;
        int c = items.size();
        for (int i = 0; i < c; i++) {
            rows += 1;
            if (listView != null && listView.isGroupExpanded(i)) {
                rows += items.get(i).getChilds().size();
            }
        }
        return rows;
    }
}
