/*
 * Keeps one long timestamp per key in a private preferences file, using the constants at the
 * bottom as keys; a single shared instance wraps the file, and -1 marks a key with no stored
 * value.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class ApiPreferences {
    private static ApiPreferences instance = null;

    /**
     * Builds the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static ApiPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new ApiPreferences(context, DATABASE_NAME);
        }
        return instance;
    }

    private static final String DATABASE_NAME = "api_last_updated_date";
    private SharedPreferences preferences;

    private ApiPreferences(Context context, String databaseName) {
        preferences = context.getSharedPreferences(databaseName, Context.MODE_PRIVATE);
    }

    public void persist(String key, Long lastUpdated) {
        preferences.edit().putLong(key, lastUpdated).apply();
    }

    /**
     * Returns -1 when the key was never written or was cleared.
     */
    public Long get(String key) {
        return preferences.getLong(key, -1);
    }

    /**
     * Writes -1 instead of removing the key, so get reports a cleared key the same way as one
     * never stored.
     */
    public void clear(String key) {
        persist(key, -1L);
    }

    public static final String CONTENT_LAST_UPDATED_DATE = "content_last_updated_date";
    public static final String Collection_LAST_UPDATED_DATE = "collection_last_updated_date";
    public static final String BOOK_LAST_UPDATED_DATE = "book_last_updated_date";
    public static final String NEWS_LAST_UPDATED_DATE = "news_last_updated_date";
    public static final String PERSON_LAST_UPDATED_DATE = "person_last_updated_date";
    public static final String CATEGORIES_LAST_UPDATED_DATE = "categories_last_updated_date";
    public static final String LANGUAGE_LAST_UPDATED_DATE = "language_last_updated_date";

}
