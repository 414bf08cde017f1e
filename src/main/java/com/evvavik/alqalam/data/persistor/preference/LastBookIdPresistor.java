/*
 * Keeps a map from main-book key to last book id as int entries in the private LastBookId file;
 * every update reads the whole map, changes one entry and rewrites the file.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LastBookIdPresistor {
    public static final String LastBookId_DATABASE_NAME = "LastBookId";

    public static void clear(Context context) {
        context.getSharedPreferences(LastBookId_DATABASE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Clears the file first, so keys missing from the map are dropped; a null value fails when it
     * is unboxed for putInt.
     */
    public static void store(Context context, Map<String, Integer> map) {
        clear(context);
        final SharedPreferences preferences = context.getSharedPreferences(LastBookId_DATABASE_NAME, Context.MODE_PRIVATE);

        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            preferences.edit().putInt(entry.getKey().toString(),
                    entry.getValue()).apply();
        }
    }

    public static Map<String, Integer> getMap(Context context) {
        Map<String, Integer> map = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(LastBookId_DATABASE_NAME, Context.MODE_PRIVATE);
        // Each stored value is cast to Integer, so any non-int entry in the file throws
        // ClassCastException.
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            map.put(entry.getKey(), (Integer) entry.getValue());
        }
        return map;

    }

    /**
     * Gives -1 when the key has no entry.
     */
    public static Integer getLastBook(Context context, String mainBook) {       // مفتاح الكتاب الرئيسي
        if (getMap(context).get(mainBook) != null){
            return getMap(context).get(mainBook);
        } else {
            return -1;
        }

    }



    /**
     * For example, with {"12"=40} stored, adding ("7", 3) rewrites the file as 12=40 and 7=3.
     */
    public static void addLastBookID(Context context ,String mainBook , Integer lastBook) {
        Map<String, Integer> map = getMap(context);
        map.put(mainBook, lastBook);
        store(context, map);
    }
}
