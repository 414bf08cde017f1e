/*
 * Stores and reads H4 rows through the ORMLite DAO from H4.getDao(). Lookups and upserts match on
 * webId together with the H4.TYPE_ID constant. Both update overloads route through createOrUpdate,
 * which uses isExists to choose between inserting and rewriting columns in place. Every
 * non-private method catches all exceptions, logs the message and returns null, false or nothing.
 */
package com.evvavik.alqalam.data.persistor.database.models.h4package;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.Subject;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class H4Query {
    /**
     * Catch blocks log String.valueOf(e.getMessage()), so a missing exception message is logged as
     * the text null.
     */
    private static final String TAG = H4Query.class.getCanonicalName();

    protected static void update(H4 h4) {
        try {
            createOrUpdate(h4, H4.getDao());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Loops createOrUpdate over the list inside one DAO batch task. Null entries are skipped. A
     * null list or a failing entry ends the loop early and yields false after logging. An empty
     * list returns true with no writes.
     */
    protected static boolean update(final List<H4> h4List) {
        try {
            final Dao<H4, Integer> dao = H4.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (H4 h4 : h4List) {
                        createOrUpdate(h4, dao);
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
     * Returns the first row with this webId and H4.TYPE_ID, or null when none exists or the query
     * throws.
     */
    protected static H4 getH4(int h4WebId) {
        try {
            QueryBuilder<H4, Integer> queryBuilder = H4.getDao().queryBuilder();
            queryBuilder.where()
                    .eq("webId", h4WebId)
                    .and()
                    .eq("typeId", H4.TYPE_ID);
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Only rows with non-null content are returned, ordered by parentId, then order, then webId.
     * Example: (parentId, order) pairs (3,2), (1,5), (3,1) come back as (1,5), (3,1), (3,2). No
     * match gives an empty list; an error gives null.
     */
    protected static List<H4> getH4OfBook(Integer bookId) {
        try {
            QueryBuilder<H4, Integer> queryBuilder = H4.getDao().queryBuilder();
            queryBuilder.where()
                    .eq("bookId", bookId)
                    .and()
                    .eq("typeId", H4.TYPE_ID)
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
     * Removes only the rows of this book whose typeId is H4.TYPE_ID.
     */
    protected static void delete(Integer bookId) {
        try {
            DeleteBuilder<H4, Integer> queryBuilder = H4.getDao().deleteBuilder();
            queryBuilder.where().eq("bookId", bookId).and().eq("typeId", H4.TYPE_ID);
            queryBuilder.delete();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * A null argument is ignored. A new webId and H4.TYPE_ID pair is inserted whole; an existing
     * one has its columns rewritten. SQL errors are rethrown so the batch loop stops.
     */
    private static void createOrUpdate(H4 h4, Dao<H4, Integer> dao) throws SQLException {
        if (h4 != null) {
            if (!isExists(h4, dao)) {
                dao.create(h4);
            } else {
                UpdateBuilder<H4, Integer> updateBuilder = dao.updateBuilder();

                updateBuilder.where()
                        .eq("webId", h4.getWebId())
                        .and()
                        .eq("typeId", H4.TYPE_ID);

                updateBuilder.updateColumnValue("webId", h4.getWebId());
                // The match uses H4.TYPE_ID while this writes the object's own typeId; if they
                // differ, the stored typeId changes.
                updateBuilder.updateColumnValue("typeId", h4.getTypeId());
                updateBuilder.updateColumnValue("bookId", h4.getBookId());
                updateBuilder.updateColumnValue("parentId", h4.getParentId());
                updateBuilder.updateColumnValue("active", h4.getActive());
                updateBuilder.updateColumnValue("order", h4.getOrder());
                updateBuilder.updateColumnValue("language", h4.getLanguage());
                updateBuilder.updateColumnValue("title", h4.getTitle());
                // Keep the stored content when the incoming one is blank
                if (!TextUtils.isEmpty(h4.getContent()) && h4.getContent().trim().length() > 0)
                    updateBuilder.updateColumnValue("content", h4.getContent());
                // Updates every row matching the pair. Example: stored content "text" with
                // incoming null or whitespace stays "text", because the content column is then
                // never set.
                updateBuilder.update();
            }
        }
    }

    /**
     * A count-of query over webId and H4.TYPE_ID; a count above zero, duplicates included, means
     * the row exists.
     */
    private static boolean isExists(H4 h4, Dao<H4, Integer> dao) throws SQLException {
        QueryBuilder<H4, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.setCountOf(true);
        queryBuilder.setWhere(
                queryBuilder.where()
                        .eq("webId", h4.getWebId())
                        .and()
                        .eq("typeId", H4.TYPE_ID)
        );

        return dao.countOf(queryBuilder.prepare()) > 0;
    }
}
