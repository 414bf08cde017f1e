/*
 * Reads a JSON value as a Boolean. A string is false only if, after trimming, it is exactly "0".
 * JSON null gives false, and any other token is rejected.
 */
package com.evvavik.alqalam.business.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class BooleanJsonDeserializer extends JsonDeserializer<Boolean> {
    private static final String TAG = BooleanJsonDeserializer.class.getName();

    @Override
    public Boolean deserialize(com.fasterxml.jackson.core.JsonParser jp, DeserializationContext ctxt)
            throws IOException {

        JsonToken token = jp.getCurrentToken();
        if (token.equals(JsonToken.VALUE_STRING)) {
            // Example: " 0 " gives false, while "1", "" and "false" all give true.
            return !jp.getText().trim().equals("0");
        } else if (token.equals(JsonToken.VALUE_NULL)) {
            return getNullValue();
        }

        Log.e(TAG, "mapping Exception: Can not deserialize instance of Boolean");
        // Number tokens and the literal true and false tokens reach this point. They are logged
        // and fail with a mapping exception.
        throw ctxt.mappingException(Boolean.class);
    }

    @Override
    public Boolean getNullValue() {
        // Used for JSON null, so a missing flag reads as false instead of null.
        return false;
    }
}
