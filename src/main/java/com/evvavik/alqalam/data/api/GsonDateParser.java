package com.evvavik.alqalam.data.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import static com.evvavik.alqalam.data.persistor.database.DatabaseUtils.DATE_FORMAT;

/**
 * Gson for the web services: the server's date strings ("yyyy-MM-dd HH:mm:ss") become Date fields.
 */
public class GsonDateParser {

    private static Gson sGson;

    public static synchronized Gson getGsonInstance() {
        if (sGson == null) {
            sGson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        }
        return sGson;
    }
}
