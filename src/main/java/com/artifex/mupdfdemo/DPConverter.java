/*
 * Converts a length in density-independent pixels to physical pixels, using the display metrics of
 * the given context.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DPConverter {
    public static float toPX(Context context, float dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
