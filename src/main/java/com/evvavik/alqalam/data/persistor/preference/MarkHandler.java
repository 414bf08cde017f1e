/*
 * Persists reading positions in two private preference files: last_pos holds one JSON-encoded Mark
 * under a fixed key plus PDF page numbers keyed by decimal book id, and notesPrefs holds Marks as
 * JSON keyed by reference id. Marks pass to and from JSON through the shared JsonParser, and write
 * or parse failures surface as RuntimeException. getPage finds which page of a ContentView holds a
 * stored Mark. Because book-id keys are digit strings, they never collide with last_pos_key in the
 * same file.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evvavik.alqalam.business.json.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import my.smart.reader.ContentView;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;

public class MarkHandler {
    private static final String TAG = MarkHandler.class.getSimpleName();
    private static final String DATABASE_NAME = "last_pos";
    private static final String NOTES_DATABASE_NAME = "notesPrefs";

    private static final String KEY = "last_pos_key";

    /**
     * Overwrites the single stored position; one key holds it for all books.
     */
    public static void storeLastPositionOfBook(Context context, Mark mark) {
        context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY, getMarkAsString(mark)).apply();
    }

    /**
     * Returns null when no position has been stored.
     */
    public static Mark getLastPositionOfBook(Context context) {
        String mark = context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE)
                .getString(KEY, null);
        return getMark(mark);
    }


    public static void saveLastBookPdfPage(Context context, int bookId, int pageNo) {
        context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE).edit().
                putInt(String.valueOf(bookId), pageNo).apply();

    }

    /**
     * -1 means no page was saved for this book.
     */
    public static int getLastBookPdfPage(Context context, int bookId) {
        return context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE).getInt(String.valueOf(bookId), -1
        );

    }

    /**
     * Wraps the checked JSON error in an unchecked one; the cause is only logged, not attached.
     */
    private static String getMarkAsString(Mark mark) {
        String value;
        try {
            value = JsonParser.getInstance().writeJson(mark);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "error at writing mark", e);
            throw new RuntimeException("error at writing mark");
        }
        return value;
    }

    /**
     * A null string means nothing was stored and yields null; malformed JSON throws
     * RuntimeException.
     */
    private static Mark getMark(String markJson) {
        Mark mark = null;
        if (markJson == null) {
            return mark;
        }
        try {
            mark = JsonParser.getInstance().readJson(markJson, Mark.class);
        } catch (IOException e) {
            Log.e(TAG, "error at reading mark", e);
            throw new RuntimeException("error at reading mark");
        }
        return mark;
    }

    /**
     * Returns -1 for a null mark; otherwise it returns the result of the page search, which is 0
     * when no page matches.
     */
    public static int getPage(ContentView contentView, Mark mark) {
        if (mark != null) {
            return getPageFromMark(contentView, mark);
        } else {
            return -1;
        }

    }

    /**
     * Walks the pages in the map's iteration order and returns the key of the first page whose
     * content id matches, whose content type is equal ignoring case, and whose offsets fit the
     * mark by the rules below.
     */
    private static int getPageFromMark(ContentView contentView, Mark lastMark) {
        Map<Integer, Page> pages = contentView.getPages();
        int pageNumber = 0;
        for (Map.Entry<Integer, Page> entry : pages.entrySet()) {
            Page page = entry.getValue();
            if (page.getContentId().equals(lastMark.getContentId()) &&
                    page.getContentType().equalsIgnoreCase(lastMark.getContentType())) {
                Log.d(TAG, "getPageFromMark: is page " + page.getPageNumber() + " marked?");
                // When the mark starts at or after the page start, it matches if it ends within
                // the page, or if the part past the page end is under half the mark's length by
                // integer division. For example, page 100-200 with mark 150-240 gives 40 < 45, a
                // match; mark 150-260 gives 60 < 55, no match, and the loop moves on.
                if (lastMark.getStartOffset() >= page.getStartOffset()) {
                    if (lastMark.getEndOffset() <= page.getEndOffset()) {
                        Log.d(TAG, "getPageFromMark: page: start " + page.getStartOffset() + ", end "
                                + page.getEndOffset() + ", mark: start " + lastMark.getStartOffset() +
                                ", end " + lastMark.getEndOffset() + "<- YES(1)");
                        pageNumber = entry.getKey();
                        break;
                    } else if (lastMark.getEndOffset() - page.getEndOffset() <
                            (lastMark.getEndOffset() - lastMark.getStartOffset()) / 2) {
                        Log.d(TAG, "getPageFromMark: page: start " + page.getStartOffset() + ", end "
                                + page.getEndOffset() + ", mark: start " + lastMark.getStartOffset() +
                                ", end " + lastMark.getEndOffset() + "<- YES(2)");
                        pageNumber = entry.getKey();
                        break;
                    }
                } else {
                    // When the mark starts before the page, the two tests below together cover
                    // every end offset, so such a page is always taken.
                    if (lastMark.getEndOffset() <= page.getEndOffset()) {
                        Log.d(TAG, "getPageFromMark: page: start " + page.getStartOffset() + ", end "
                                + page.getEndOffset() + ", mark: start " + lastMark.getStartOffset() +
                                ", end " + lastMark.getEndOffset() + "<- YES(3)");
                        pageNumber = entry.getKey();
                        break;
                    } else if (lastMark.getEndOffset() > page.getEndOffset()) {
                        Log.d(TAG, "getPageFromMark: page: start " + page.getStartOffset() + ", end "
                                + page.getEndOffset() + ", mark: start " + lastMark.getStartOffset() +
                                ", end " + lastMark.getEndOffset() + "<- YES(4)");
                        pageNumber = entry.getKey();
                        break;
                    }
                }
                Log.d(TAG, "getPageFromMark: page: start " + page.getStartOffset() + ", end "
                        + page.getEndOffset() + ", mark: start " + lastMark.getStartOffset() +
                        ", end " + lastMark.getEndOffset() + "<- NO");
            }
        }
        return pageNumber;
    }


    /**
     * Only empties notesPrefs; the last position and PDF pages in last_pos stay.
     */
    public static void clear(Context context) {
        context.getSharedPreferences(NOTES_DATABASE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Clears notesPrefs before writing, so the file ends up holding exactly the map's entries.
     */
    public static void store(Context context, Map<String, Mark> map) {
        clear(context);
        final SharedPreferences preferences = context.getSharedPreferences(NOTES_DATABASE_NAME, Context.MODE_PRIVATE);

        for (Map.Entry<String, Mark> entry : map.entrySet()) {
            preferences.edit().putString(entry.getKey().toString(),
                    getMarkAsString(entry.getValue())).apply();
        }
    }

    public static Map<String, Mark> getMap(Context context) {
        Map<String, Mark> map = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(NOTES_DATABASE_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Each value is read back as JSON; an entry that does not parse throws
            // RuntimeException and aborts the whole read.
            Mark mark = getMark(entry.getValue().toString()); // string to mark
            map.put(entry.getKey(), mark);
        }
        return map;
    }

    public static Mark getMarkfromMap(Context context, String key) {
        return getMap(context).get(key);
    }

    /**
     * Loads all marks, replaces or adds the one under referenceId, then rewrites the whole file.
     */
    public static void addMark(Context context, Mark mark, String referenceId) {
        Map<String, Mark> map = getMap(context);
        map.put(referenceId, mark);
        store(context, map);
    }
}
