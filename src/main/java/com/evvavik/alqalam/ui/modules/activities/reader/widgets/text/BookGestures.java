/*
 * Turns touches on a target view into reader actions. A horizontal fling changes the page, taps
 * are forwarded, scrolls are forwarded as long presses, and the end of a pinch changes the
 * background color. The constructor installs a touch listener that feeds every event to a
 * ScaleGestureDetector and a GestureDetectorCompat. Both detectors call back into this object,
 * which forwards to the ITouchListeners given; a null listener disables all actions.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evvavik.alqalam.business.Locale;

public class BookGestures implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    GestureDetectorCompat mGestureDetector;
    ITouchListeners mITouchListeners;
    View mTarget;

    private ScaleGestureDetector mScaleDetector;


    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning false here does not stop the detector, which still reports the later tap,
        // scroll, fling and long press.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return mITouchListeners != null && mITouchListeners.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Each scroll step is reported as a long press at the current point e2, so the listener
        // gets repeated calls while the finger moves.
        if (mITouchListeners != null)
            mITouchListeners.onLongPress(e2);

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mITouchListeners != null)
            mITouchListeners.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Acts only when the swipe is mostly horizontal and both its distance and its horizontal
        // speed exceed 150. For example, dX -200, dY 40 and velocityX -900 is a leftward swipe,
        // giving the next page in left-to-right locales and the previous page otherwise.
        float dY = e2.getY() - e1.getY();
        float dX = e2.getX() - e1.getX();

        if (mITouchListeners != null) {
            // Check Horizontal / Vertical movement
            if (Math.abs(dX) > Math.abs(dY)) {
                // Check distance and velocity
                if (Math.abs(dX) > 150 && Math.abs(velocityX) > 150) {
                    if (dX >= 0) {
                        if (Locale.isLTR()) {
                            mITouchListeners.showPreviousPage();
                        } else {
                            mITouchListeners.showNextPage();
                        }
                    } else {
                        if (Locale.isLTR()) {
                            mITouchListeners.showNextPage();
                        } else {
                            mITouchListeners.showPreviousPage();
                        }
                    }
                }
            }
        }

        // Reports the fling as handled even when no page change happened.
        return true;
    }

    public BookGestures(Context context, View target, ITouchListeners listener) {
        mTarget = target;
        mGestureDetector = new GestureDetectorCompat(context, this);
        mScaleDetector = new ScaleGestureDetector(context, this);
        mITouchListeners = listener;

        mTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mScaleDetector.onTouchEvent(event);

                mGestureDetector.onTouchEvent(event);

                // Returning false lets the target's own touch handling still run after both
                // detectors have seen the event.
                return false;
            }

        });

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    /**
     * The scale amount is never read; finishing a pinch only asks the listener to change the
     * background color.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (mITouchListeners != null) {
            mITouchListeners.changeBgColor();
        }
    }

    public interface ITouchListeners {
        boolean onSingleTapUp(MotionEvent e);

        void showPreviousPage();

        void showNextPage();

        void onLongPress(MotionEvent e);

        void changeBgColor();

    }
}
