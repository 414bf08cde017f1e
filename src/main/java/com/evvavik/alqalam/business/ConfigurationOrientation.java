/*
 * Reports whether the screen is in portrait, either from a context's current resources or from a
 * Configuration handed to a configuration-change callback.
 */
package com.evvavik.alqalam.business;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * This class responsible to deal with screen orientation
 */
public class ConfigurationOrientation {

    public static boolean isPortrait(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isPortrait(Configuration newConfig) {
        // Any orientation other than portrait, ORIENTATION_UNDEFINED included, counts as
        // landscape, and both outcomes are logged at error level.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("On Config Change", "PORTRAIT");
            return true;
        } else {
            Log.e("On Config Change", "LANDSCAPE");
            return false;
        }
    }


}
