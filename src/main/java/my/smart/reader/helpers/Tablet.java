/*
 * Reads the boolean resource isTablet from the given context's resources.
 */
package my.smart.reader.helpers;

import android.content.Context;

import my.smart.reader.R;

public class Tablet
{
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
