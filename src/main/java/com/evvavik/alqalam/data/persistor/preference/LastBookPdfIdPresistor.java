/*
 * Uses the same scheme as the book-id store but in its own LastBookIdPdf file: a map from
 * main-book key to the last PDF book id, rewritten whole on each change.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LastBookPdfIdPresistor {
    public static final String LastBookId_Pdf_DATABASE_NAME = "LastBookIdPdf";

    public static void clear(Context context) {
        context.getSharedPreferences(LastBookId_Pdf_DATABASE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Clearing before writing makes the file mirror the map exactly; each entry is committed by a
     * separate asynchronous apply.
     */
    public static void store(Context context, Map<String, Integer> map) {
        clear(context);
        final SharedPreferences preferences = context.getSharedPreferences(LastBookId_Pdf_DATABASE_NAME, Context.MODE_PRIVATE);

        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            preferences.edit().putInt(entry.getKey().toString(),
                    entry.getValue()).apply();
        }
    }

    public static Map<String, Integer> getMap(Context context) {
        Map<String, Integer> map = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(LastBookId_Pdf_DATABASE_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Values are cast to Integer, so the file must hold only ints.
            map.put(entry.getKey(), (Integer) entry.getValue());
        }
        return map;

    }

    /**
     * Gives -1 for a key with no entry.
     */
    public static Integer getLastPdfBook(Context context, String mainBook) {       // مفتاح الكتاب الرئيسي
        if (getMap(context).get(mainBook) != null){
            return getMap(context).get(mainBook);
        } else {
            return -1;
        }

    }



    /**
     * This is a read-modify-write; with {"3"=9} stored, adding ("3", 11) replaces the old value
     * and rewrites the file as 3=11.
     */
    public static void addLastPdfBookID(Context context ,String mainBook , Integer lastBook) {
        Map<String, Integer> map = getMap(context);
        map.put(mainBook, lastBook);
        store(context, map);
    }
}
