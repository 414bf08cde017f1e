/*
 * Stores and reads Chapter rows through the ORMLite DAO from Chapter.getDao(). Lookups and upserts
 * of one chapter match on webId together with the Chapter.TYPE_ID constant, not on the DAO's
 * Integer id. Writes go, singly or batched, through createOrUpdate, which first counts matches
 * with isExists and then either inserts the object or rewrites its columns in place. Every
 * non-private method catches all exceptions, logs the message and returns null, false or nothing,
 * so callers see a failure only as a missing result.
 */
package com.evvavik.alqalam.data.persistor.database.models.chapter;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ChapterQuery {
    /**
     * Each catch block logs String.valueOf(e.getMessage()), so an exception with no message is
     * logged as the text null instead of passing a null message.
     */
    private static final String TAG = ChapterQuery.class.getCanonicalName();

    protected static void update(Chapter chapter) {
        try {
            createOrUpdate(chapter, Chapter.getDao());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Runs createOrUpdate for each element inside one DAO batch task. Null elements are skipped
     * there. A null list, or any element whose write fails, throws out of the loop, stops the
     * remaining elements and makes this return false after logging. An empty list writes nothing
     * and returns true.
     */
    protected static boolean update(final List<Chapter> chapters) {
        try {
            final Dao<Chapter, Integer> dao = Chapter.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Chapter chapter : chapters) {
                        createOrUpdate(chapter, dao);
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * Returns the first row whose webId equals the argument and whose typeId is Chapter.TYPE_ID,
     * or null when nothing matches or the query fails.
     */
    protected static Chapter getChapter(int chapterWebId) {
        try {
            QueryBuilder<Chapter, Integer> queryBuilder = Chapter.getDao().queryBuilder();
            queryBuilder.where().eq("webId", chapterWebId).and().eq("typeId", Chapter.TYPE_ID);
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Sorting by parentId, then order, then webId puts siblings together: (parentId, order) pairs
     * (2,1), (1,3) and (1,1) come back as (1,1), (1,3), (2,1). No match gives an empty list; an
     * error gives null.
     */
    protected static List<Chapter> getChaptersOfBook(Integer bookId) {
        try {
            QueryBuilder<Chapter, Integer> queryBuilder = Chapter.getDao().queryBuilder();
            queryBuilder.where()
                    .eq("bookId", bookId)
                    .and()
                    .eq("typeId", Chapter.TYPE_ID);

            queryBuilder
                    .orderBy("parentId", true)
                    .orderBy("order", true)
                    .orderBy("webId", true);

            return queryBuilder.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * The condition has no typeId term, so every row with this bookId is removed, whatever its
     * typeId.
     */
    protected static void delete(Integer bookId) {
        try {
            DeleteBuilder<Chapter, Integer> queryBuilder = Chapter.getDao().deleteBuilder();
            queryBuilder.where().eq("bookId", bookId);
            queryBuilder.delete();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * A null chapter is ignored. A chapter with no row for its webId and Chapter.TYPE_ID is
     * inserted with all its fields; otherwise the listed columns are rewritten. SQL errors
     * propagate, which is what lets a failure abort the loop in update(List).
     */
    private static void createOrUpdate(Chapter chapter, Dao<Chapter, Integer> dao) throws SQLException {
        if (chapter != null) {
            if (!isExists(chapter, dao)) {
                dao.create(chapter);
            } else {
                UpdateBuilder<Chapter, Integer> updateBuilder = dao.updateBuilder();

                updateBuilder.where()
                        .eq("webId", chapter.getWebId())
                        .and()
                        .eq("typeId", Chapter.TYPE_ID);

                updateBuilder.updateColumnValue("webId", chapter.getWebId());
                // The WHERE clause matches on the constant Chapter.TYPE_ID, but this writes the
                // chapter's own typeId, so a differing value replaces the stored one.
                updateBuilder.updateColumnValue("typeId", chapter.getTypeId());
                updateBuilder.updateColumnValue("bookId", chapter.getBookId());
                updateBuilder.updateColumnValue("parentId", chapter.getParentId());
                updateBuilder.updateColumnValue("active", chapter.getActive());
                updateBuilder.updateColumnValue("order", chapter.getOrder());
                updateBuilder.updateColumnValue("language", chapter.getLanguage());
                updateBuilder.updateColumnValue("title", chapter.getTitle());
                // Keep the stored content when the incoming one is blank
                if (!TextUtils.isEmpty(chapter.getContent()) && chapter.getContent().trim().length() > 0)
                    updateBuilder.updateColumnValue("content", chapter.getContent());
                // Applies to every row matching the pair, so any duplicates all get the same
                // values. Example: stored content "abc" with incoming "  " stays "abc", because
                // trim() leaves length 0.
                updateBuilder.update();
            }
        }
    }

    /**
     * Builds a count-of query over webId and Chapter.TYPE_ID. Any count above zero, duplicates
     * included, means the row exists.
     */
    private static boolean isExists(Chapter chapter, Dao<Chapter, Integer> dao) throws SQLException {
        QueryBuilder<Chapter, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.setCountOf(true);
        queryBuilder.setWhere(
                queryBuilder.where()
                        .eq("webId", chapter.getWebId())
                        .and()
                        .eq("typeId", Chapter.TYPE_ID)
        );

        return dao.countOf(queryBuilder.prepare()) > 0;
    }
}
