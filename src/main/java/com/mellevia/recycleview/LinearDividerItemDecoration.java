/*
 * Spaces RecyclerView items apart by the divider drawable's intrinsic size and paints that
 * drawable in the gaps, leaving the first item without one. getItemOffsets reserves the gap above
 * each item in vertical layouts, or to its left otherwise. onDrawOver paints into that same gap
 * after the children are drawn. Both read orientation through getLayoutOrientation, so the layout
 * manager must be set before layout or drawing. A null divider turns both into no-ops.
 */
package com.mellevia.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class LinearDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * Default divider will be used
     */
    public LinearDividerItemDecoration(Context context, AttributeSet attrs) {
        // Reads the theme's listDivider drawable; recycle must come after getDrawable because the
        // TypedArray cannot be used once recycled.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    /**
     * Custom divider will be used
     */
    public LinearDividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override


    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Without a drawable no space is reserved, matching onDrawOver, which then draws nothing.
        if (divider == null) {
            return;
        }
        // Positions below 1 are the first item (0) and a view with no adapter position (-1);
        // neither gets a gap.
        if (parent.getChildPosition(view) < 1) {
            return;
        }
        // 1 matches LinearLayoutManager.VERTICAL; every other value is treated as horizontal.
        if (getLayoutOrientation(parent) == 1) { // vertical
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override

    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }


        final int layoutOrientation = getLayoutOrientation(parent);


        if (layoutOrientation == 1) { // vertical
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            // Index 0 is the first attached child, which is not necessarily adapter item 0, and no
            // divider is drawn above it.
            for (int i = 1; i < childCount; i++) { // skip first
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                final int dividerHeight = divider.getIntrinsicHeight();
                // With top 100, margin 0 and height 2, the bounds run from y 98 to 100.
                final int bottom = child.getTop() - params.topMargin;
                final int top = bottom - dividerHeight;


                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 1; i < childCount; i++) { // skip first
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                final int dividerWidth = divider.getIntrinsicWidth();
                // With left 50, margin 4 and width 3, the divider spans x 43 to 46, just outside
                // the child's margin.
                final int right = child.getLeft() - params.leftMargin;
                final int left = right - dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * A staggered manager gives its own orientation; any other manager must be a
     * LinearLayoutManager. A null manager passes the cast and then throws NullPointerException.
     */
    private static int getLayoutOrientation(RecyclerView parent) {
        RecyclerView.LayoutManager layoutMan = parent.getLayoutManager();
        if (layoutMan instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutMan).getOrientation();
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager)layoutMan;
        return layoutManager.getOrientation();
    }
}
