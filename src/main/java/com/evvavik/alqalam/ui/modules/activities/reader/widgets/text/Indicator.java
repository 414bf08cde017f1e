/*
 * Keeps a page-number bubble and a thumb mark lined up with a seek bar while the user drags it.
 * The constructor registers itself as the slider's listener and hides both views. Starting a drag
 * shows them, and each progress change moves the bubble over the thumb and reports the progress
 * through IndicatorInterface.showPageIndicator. Releasing reports the progress through showPage
 * and then hides the views again. setMax and updateIndicator write straight to the slider.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.ui.widgets.ReversedSeekBar;

import nl.v.ImageView;

public class Indicator implements SeekBar.OnSeekBarChangeListener {

    /**
     * Cached on the first progress change and edited in place; passing it back through
     * setLayoutParams is what makes the bubble lay out again.
     */
    RelativeLayout.LayoutParams indicatorLayoutParams;
    ReversedSeekBar mSlider;
    ImageView mPAgeIndicatorMark;
    LinearLayout mPageIndicator;
    IndicatorInterface mIndicatorInterface;


    public Indicator(IndicatorInterface mIndicatorInterface, ReversedSeekBar mSlider, ImageView mPAgeIndicatorMark, LinearLayout mPageIndicator) {
        this.mIndicatorInterface = mIndicatorInterface;
        this.mSlider = mSlider;
        this.mPAgeIndicatorMark = mPAgeIndicatorMark;
        this.mPageIndicator = mPageIndicator;

        mSlider.setOnSeekBarChangeListener(this);
        hideIndicators();

    }

    /**
     * fromUser is not checked, so a programmatic setProgress from updateIndicator also moves the
     * views and calls showPageIndicator, even while they are hidden.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (indicatorLayoutParams == null)
            indicatorLayoutParams = (RelativeLayout.LayoutParams) mPageIndicator.getLayoutParams();

        Rect thumbRect = mSlider.getSeekBarThumb().getBounds();
        int[] sliderLocation = new int[2];
        mSlider.getLocationInWindow(sliderLocation);

        if (Locale.isLTR()) {
            // Centers the bubble on the thumb: a thumb center of 100, a bubble width of 60 and a
            // slider at x 20 give 100 - (30 - 20) = 90. The result is then clamped to [0,
            // rightEdge - width], with rightEdge taken from the slider's grandparent.
            int leftMargin = thumbRect.centerX() - (mPageIndicator.getMeasuredWidth() / 2 - sliderLocation[0]);
            int rightEdge = ((View) mSlider.getParent().getParent()).getRight();
            if (leftMargin >= 0) {
                if (leftMargin + mPageIndicator.getMeasuredWidth() > rightEdge) {
                    leftMargin = rightEdge - mPageIndicator.getMeasuredWidth();
                }
            } else {
                leftMargin = 0;
            }
            indicatorLayoutParams.setMargins(leftMargin, indicatorLayoutParams.topMargin, indicatorLayoutParams.rightMargin, indicatorLayoutParams.bottomMargin);
        } else {
            int rightEdge = ((View) mSlider.getParent().getParent()).getRight();
            // Mirrors the LTR case, measured from the right: rightEdge 500, center 100, width 60
            // and slider x 20 give 500 - (100 + 30 + 20) = 350, which is clamped the same way.
            int rightMargin = rightEdge - (thumbRect.centerX() + (mPageIndicator.getMeasuredWidth() / 2 + sliderLocation[0]));
            if (rightMargin >= 0) {
                if (rightMargin + mPageIndicator.getMeasuredWidth() > rightEdge) {
                    rightMargin = rightEdge - mPageIndicator.getMeasuredWidth();
                }
            } else {
                rightMargin = 0;
            }
            indicatorLayoutParams.setMargins(indicatorLayoutParams.leftMargin, indicatorLayoutParams.topMargin, rightMargin, indicatorLayoutParams.bottomMargin);
        }
        mPageIndicator.setLayoutParams(indicatorLayoutParams);
        mPAgeIndicatorMark.setX(thumbRect.left);
        showPageIndicator((ReversedSeekBar) seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showIndicators();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIndicatorInterface.showPage(getProgress((ReversedSeekBar) seekBar));
        hideIndicators();
    }


    public void setMax(int max) {
        mSlider.setMax(max);
    }

    public void updateIndicator(int pageNumber) {
        setProgress(pageNumber);
    }

    private void showIndicators() {
        mPageIndicator.setVisibility(View.VISIBLE);
        mPAgeIndicatorMark.setVisibility(View.VISIBLE);
    }

    private void hideIndicators() {
        mPageIndicator.setVisibility(View.GONE);
        mPAgeIndicatorMark.setVisibility(View.GONE);
    }

    private void showPageIndicator(ReversedSeekBar seekBar) {
        mIndicatorInterface.showPageIndicator(getProgress(seekBar));
    }

    /**
     * Reads the slider field and ignores the argument.
     */
    private int getProgress(ReversedSeekBar seekBar) {
        return mSlider.getProgress();
    }

    private void setProgress(int value) {
        mSlider.setProgress(value);
    }

    public interface IndicatorInterface {
        void showPage(int indicatedPageNumber);
        void showPageIndicator(int indicatedPageNumber);
    }

}
