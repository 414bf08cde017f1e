/*
 * Parses date strings of the form "yyyy-MM-dd HH:mm:ss" in the device's default locale and time
 * zone.
 */
package com.evvavik.alqalam.business.json;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateJsonDeserializer extends JsonDeserializer<Date> {
    private static final String TAG = DateJsonDeserializer.class.getName();

    @Override
    public Date deserialize(com.fasterxml.jackson.core.JsonParser jp, DeserializationContext ctxt)
            throws IOException {
        try {
            // A new formatter is created for each call, so no SimpleDateFormat instance is shared
            // between parses.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return format.parse(jp.getText());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Any failure, including text that does not match the pattern, is logged and rethrown
            // unchecked, not as an IOException.
            throw new RuntimeException(e);
        }
    }
}
