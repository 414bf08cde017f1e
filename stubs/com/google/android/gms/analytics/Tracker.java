/*
 * Stand-in for Google Analytics' Tracker: it keeps the values it is given and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mValues = new HashMap<>();

    public void set(String key, String value) {
        mValues.put(key, value);
    }
}
