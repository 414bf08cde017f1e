/*
 * Reads the current token's text as an int. JSON null maps to -1.
 */
package com.evvavik.alqalam.business.json;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class IntegerJsonDeserializer extends JsonDeserializer<Integer> {
    private static final String TAG = IntegerJsonDeserializer.class.getName();

    @Override
    public Integer deserialize(com.fasterxml.jackson.core.JsonParser jp, DeserializationContext ctxt)
            throws IOException {
        try {
            // Example: "12" gives 12. " 12", "12.5" and values outside the int range all throw.
            return Integer.parseInt(jp.getText());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Parse errors are logged and rethrown unchecked, not as an IOException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Integer getNullValue() {
        // Callers see -1 for a JSON null, not a null Integer.
        return -1;
    }
}
