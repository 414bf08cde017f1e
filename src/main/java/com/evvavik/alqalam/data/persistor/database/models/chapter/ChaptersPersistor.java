/*
 * Public static entry point for chapter storage that passes each call unchanged to the
 * package-level ChapterQuery methods. Failures show up only as the null results or silent no-ops
 * ChapterQuery produces.
 */
package com.evvavik.alqalam.data.persistor.database.models.chapter;

import com.evvavik.alqalam.data.persistor.database.models.Chapter;

import java.util.List;

public class ChaptersPersistor {
    /**
     * The success flag from the batch update is dropped.
     */
    public static void persist(List<Chapter> chapters) {
        ChapterQuery.update(chapters);
    }

    public static void persist(Chapter chapter) {
        ChapterQuery.update(chapter);
    }

    /**
     * The argument is matched against the webId column.
     */
    public static Chapter getChapter(int chapterId) {
        return ChapterQuery.getChapter(chapterId);
    }

    public static List<Chapter> getChaptersOfBook(Integer bookId) {
        return ChapterQuery.getChaptersOfBook(bookId);
    }

    public static void delete(Integer bookId) {
        ChapterQuery.delete(bookId);
    }
}
