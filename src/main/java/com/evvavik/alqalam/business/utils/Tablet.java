/*
 * Returns the R.bool.isTablet resource value for the context's current configuration.
 */
package com.evvavik.alqalam.business.utils;

import android.content.Context;

import com.evvavik.alqalam.R;

public class Tablet {

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
