/*
 * Reads the database name and version from Android resources and holds the date pattern and locale
 * that stored models use for dates.
 */
package com.evvavik.alqalam.data.persistor.database;

import android.content.Context;

import com.evvavik.alqalam.R;

/**
 * Utility class that holds database initialization values.
 *
 */
public class DatabaseUtils {

    /**
     * Uses a 24-hour clock, since HH covers hours 0 to 23.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_LOCALE = "us";

    public static String getDatabaseName(Context context) {
        return context.getString(R.string.DATABASE_NAME);
    }

    public static int getDatabaseVERSION(Context context) {
        return context.getResources().getInteger(R.integer.DATABASE_VERSION);
    }
}
