/*
 * Seek bar that keeps the drawable last passed to setThumb so callers can read it back through
 * getSeekBarThumb. The progress getter and setter only delegate to the superclass.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public class ReversedSeekBar extends AppCompatSeekBar {
    Drawable mThumb;

    public ReversedSeekBar(Context context) {
        super(context);
    }

    public ReversedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReversedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Keeps the thumb after the superclass call, so getSeekBarThumb returns exactly what was
        // last set.
        mThumb = thumb;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress();
    }
    /**
     * Returns null until setThumb has been called on this instance.
     */
    public Drawable getSeekBarThumb() {
        return mThumb;
    }
}
