/*
 * Checks that a tap selects the segment under it, tells the listener once with that index and
 * moves the indicator colour there. NATIVE graphics mode makes drawing into a bitmap produce real
 * pixels to sample.
 */
package com.evvavik.alqalam.ui.widgets.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentedControlViewTest {

    private final List<Integer> mSelected = new ArrayList<>();

    /**
     * Three items in an exact 300 x 60 layout give 100 px segments, [0,100), [100,200) and
     * [200,300). The first is selected with a red indicator, and each listener call is recorded in
     * mSelected.
     */
    private SegmentedControlView build() {
        SegmentedControlView view = new SegmentedControlView(RuntimeEnvironment.getApplication(), null);
        view.setIndicatorColor(Color.RED);
        view.setMenuList(Arrays.asList("a", "b", "c"));
        view.setSelectedIndex(0);
        view.setOnSegmentSelectListener(new SegmentedControlView.OnSegmentSelectListener() {
            @Override
            public void onSegmentSelect(View v, int index) {
                mSelected.add(index);
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);
        return view;
    }

    /**
     * Sends a down and an up at the same x, 50 ms apart, at y 30, which is mid-height.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 30, 0));
    }

    /** Colour in the middle-top of the segment spanning [left, left + 100). */
    private static int fill(View view, int left) {
        // Draws the whole view and samples x = left + 50, y = 10. For example, left 200 samples
        // pixel (250, 10).
        Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(left + 50, 10);
    }

    @Test
    public void tapSelectsThatSegmentAndNotifies() {
        SegmentedControlView view = build();
        assertEquals(Color.RED, fill(view, 0));

        // x 250 falls in [200,300), so the expected index is 2.
        tap(view, 250);

        assertEquals(Arrays.asList(2), mSelected);
        assertEquals(Color.RED, fill(view, 200));
        assertNotEquals(Color.RED, fill(view, 0));
    }
}
