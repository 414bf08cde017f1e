/*
 * Stands in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * here serves. Only the members the app calls: it wraps the activity's content, holds a left and a
 * right menu layout behind it (hidden), keeps views added on top, and shows the content again on
 * showContent. The reader opens no menu through it and uses TOUCHMODE_NONE, so there is no swiping.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_CONTENT = 1;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private final FrameLayout mContent;

    private int mMode;
    private int mTouchModeAbove;
    private int mShadowWidth;
    private Drawable mShadow;
    private Drawable mSecondaryShadow;
    private float mFadeDegree;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mSecondaryMenu = new FrameLayout(context);
        mContent = new FrameLayout(context);
        mMenu.setVisibility(View.GONE);
        mSecondaryMenu.setVisibility(View.GONE);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(mSecondaryMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadow = ContextCompat.getDrawable(getContext(), resId);
    }

    /** Width of both menus. */
    public void setBehindWidthRes(int resId) {
        int width = getResources().getDimensionPixelSize(resId);
        mMenu.getLayoutParams().width = width;
        mSecondaryMenu.getLayoutParams().width = width;
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    /**
     * SLIDING_CONTENT: moves the views of the activity's content frame into this menu and puts
     * the menu in their place.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            mContent.addView(child);
        }
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
    }

    public void setSecondaryMenu(int layoutResId) {
        mSecondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, true);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    /** Adds a view over the content and the menus, at the top edge unless it has layout params. */
    public void addViewTop(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        addView(view);
    }

    /** Hides an open menu; the closed listener hears of it. */
    public void showContent(boolean animate) {
        boolean wasOpen = mMenu.getVisibility() == View.VISIBLE
                || mSecondaryMenu.getVisibility() == View.VISIBLE;
        mMenu.setVisibility(View.GONE);
        mSecondaryMenu.setVisibility(View.GONE);
        if (wasOpen && mOnClosedListener != null) {
            mOnClosedListener.onClosed();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Shadow at the inner edge of an open menu.
        if (mShadow != null && mMenu.getVisibility() == View.VISIBLE) {
            mShadow.setBounds(mMenu.getRight(), 0, mMenu.getRight() + mShadowWidth, getHeight());
            mShadow.draw(canvas);
        }
        if (mSecondaryShadow != null && mSecondaryMenu.getVisibility() == View.VISIBLE) {
            mSecondaryShadow.setBounds(mSecondaryMenu.getLeft() - mShadowWidth, 0, mSecondaryMenu.getLeft(), getHeight());
            mSecondaryShadow.draw(canvas);
        }
    }
}
