/*
 * Stores and reads H5 rows through the ORMLite DAO from H5.getDao(). Single lookups and upserts
 * key on webId together with the H5.TYPE_ID constant. Single and list updates both go through
 * createOrUpdate, which asks isExists whether to insert or to rewrite columns in place. Every
 * non-private method catches all exceptions, logs the message and returns null, false or nothing,
 * so callers cannot tell an error from an empty result.
 */
package com.evvavik.alqalam.data.persistor.database.models.h5package;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.data.persistor.database.models.H5;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class H5Query {
    /**
     * Catch blocks wrap e.getMessage() in String.valueOf, so a null message is logged as the text
     * null.
     */
    private static final String TAG = H5Query.class.getCanonicalName();

    protected static void update(H5 h5) {
        try {
            createOrUpdate(h5, H5.getDao());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Applies createOrUpdate to each entry within one DAO batch task. Null entries are skipped. A
     * null list or any failing write stops the loop and returns false after logging. An empty list
     * returns true.
     */
    protected static boolean update(final List<H5> h5List) {
        try {
            final Dao<H5, Integer> dao = H5.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (H5 h5 : h5List) {
                        createOrUpdate(h5, dao);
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
     * Returns the first row whose webId is the argument and whose typeId is H5.TYPE_ID, or null if
     * there is none or the query fails.
     */
    protected static H5 getH5list(int h5listWebId) {
        try {
            QueryBuilder<H5, Integer> queryBuilder = H5.getDao().queryBuilder();
            queryBuilder.where()
                    .eq("webId", h5listWebId)
                    .and()
                    .eq("typeId", H5.TYPE_ID);
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Rows with null content are left out. The rest are sorted by parentId, then order, then
     * webId, so (parentId, order) pairs (2,2), (2,1), (1,4) come back as (1,4), (2,1), (2,2).
     * Errors give null.
     */
    protected static List<H5> getH5OfBook(Integer bookId) {
        try {
            QueryBuilder<H5, Integer> queryBuilder = H5.getDao().queryBuilder();
            queryBuilder.where()
                    .eq("bookId", bookId)
                    .and()
                    .eq("typeId", H5.TYPE_ID)
                    .and()
                    .isNotNull("content");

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
     * Filters on bookId alone, so rows of any typeId for that book are deleted.
     */
    protected static void delete(Integer bookId) {
        try {
            DeleteBuilder<H5, Integer> queryBuilder = H5.getDao().deleteBuilder();
            queryBuilder.where().eq("bookId", bookId);
            queryBuilder.delete();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Ignores null. Inserts the whole object when no row has its webId with H5.TYPE_ID, otherwise
     * overwrites the listed columns. SQL errors propagate so the batch loop aborts.
     */
    private static void createOrUpdate(H5 h5, Dao<H5, Integer> dao) throws SQLException {
        if (h5 != null) {
            if (!isExists(h5, dao)) {
                dao.create(h5);
            } else {
                UpdateBuilder<H5, Integer> updateBuilder = dao.updateBuilder();

                updateBuilder.where()
                        .eq("webId", h5.getWebId())
                        .and()
                        .eq("typeId", H5.TYPE_ID);

                updateBuilder.updateColumnValue("webId", h5.getWebId());
                // The match uses H5.TYPE_ID, but this writes the object's own typeId, so a
                // differing value replaces it.
                updateBuilder.updateColumnValue("typeId", h5.getTypeId());
                updateBuilder.updateColumnValue("bookId", h5.getBookId());
                updateBuilder.updateColumnValue("parentId", h5.getParentId());
                updateBuilder.updateColumnValue("active", h5.getActive());
                updateBuilder.updateColumnValue("order", h5.getOrder());
                updateBuilder.updateColumnValue("language", h5.getLanguage());
                updateBuilder.updateColumnValue("title", h5.getTitle());
                // Keep the stored content when the incoming one is blank
                if (!TextUtils.isEmpty(h5.getContent()) && h5.getContent().trim().length() > 0)
                    updateBuilder.updateColumnValue("content", h5.getContent());
                // Every row matching the pair is updated. Example: stored content "abc" with
                // incoming "   " stays "abc", since trim() yields length 0.
                updateBuilder.update();
            }
        }
    }

    /**
     * Counts rows with this webId and H5.TYPE_ID; any count above zero, duplicates included, means
     * the row exists.
     */
    private static boolean isExists(H5 h5, Dao<H5, Integer> dao) throws SQLException {
        QueryBuilder<H5, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.setCountOf(true);
        queryBuilder.setWhere(
                queryBuilder.where()
                        .eq("webId", h5.getWebId())
                        .and()
                        .eq("typeId", H5.TYPE_ID)
        );

        return dao.countOf(queryBuilder.prepare()) > 0;
    }
}
