/*
 * Reads and writes Index rows through the ORMLite Dao from Index.getDao(). A record is identified
 * by its webId together with Index.TYPE_ID, not by primary key. Both update paths go through
 * createOrUpdate, which counts matches with isExists and then either rewrites the matched row
 * column by column or inserts the object. Every method catches any exception and logs its message,
 * so callers get null, false or nothing instead of an error.
 */
package com.evvavik.alqalam.data.persistor.database.models.index;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.data.persistor.database.models.Index;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class IndexQuery {

    private static final String TAG = IndexQuery.class.getName();

    protected static void update(final Index index) {
        try {
            createOrUpdate(index, Index.getDao());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Writes the whole list inside one callBatchTasks call. Returns true only if every item was
     * written; the first exception ends the loop, and false is returned.
     */
    protected static boolean update(final List<Index> indexList) {
        try {
            final Dao<Index, Integer> dao = Index.getDao();

            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Index index : indexList) {
                        createOrUpdate(index, dao);
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * Returns the first row whose webId equals the argument and whose typeId is Index.TYPE_ID, or
     * null when none matches or the query fails.
     */
    protected static Index getIndex(final int webId) {
        Index index = null;
        try {
            QueryBuilder<Index, Integer> query = Index.getDao().queryBuilder();
            query.where().
                    eq("webId", webId).and().
                    eq("typeId", Index.TYPE_ID);
            index = query.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return index;
    }

    protected static List<Index> getIndexesOfBook(final Integer bookId) {
        List<Index> indexes = null;
        try {
            QueryBuilder<Index, Integer> query = Index.getDao().queryBuilder();
            query.where().
                    eq("bookId", bookId).and().
                    eq("typeId", Index.TYPE_ID);
            // Sorts ascending on parentId, then order, then webId, so siblings under one parent
            // come out together in their set order, with webId breaking ties.
            query.orderBy("parentId", true).orderBy("order", true).orderBy("webId", true);
            indexes = query.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return indexes;
    }

    /**
     * Removes every row with this bookId whatever its typeId, since the filter has no typeId
     * condition.
     */
    protected static void delete(final Integer bookId) {
        try {
            DeleteBuilder<Index, Integer> deletedBuilder = Index.getDao().deleteBuilder();
            deletedBuilder.where().eq("bookId", bookId);
            deletedBuilder.delete();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * A null index is skipped silently. The update path matches on webId and Index.TYPE_ID, so it
     * rewrites the existing record without relying on the object's own key.
     */
    private static void createOrUpdate(Index index, Dao<Index, Integer> dao) throws SQLException {
        if (index != null) {
            if (isExists(index, dao)) {
                UpdateBuilder<Index, Integer> updateBuilder = dao.updateBuilder();
                updateBuilder.where().eq("webId", index.getWebId()).and().
                        eq("typeId", Index.TYPE_ID);
                updateBuilder.updateColumnValue("webId", index.getWebId());
                updateBuilder.updateColumnValue("typeId", index.getTypeId());
                updateBuilder.updateColumnValue("bookId", index.getBookId());
                updateBuilder.updateColumnValue("parentId", index.getParentId());
                updateBuilder.updateColumnValue("active", index.getActive());
                updateBuilder.updateColumnValue("order", index.getOrder());
                updateBuilder.updateColumnValue("language", index.getLanguage());
                updateBuilder.updateColumnValue("title", index.getTitle());
                // Content is overwritten only when the incoming text is non-blank. null, "" and "
                // " all fail this test, so a record sent without content keeps its stored content.
                if (!TextUtils.isEmpty(index.getContent()) && index.getContent().trim().length() > 0)
                    updateBuilder.updateColumnValue("content", index.getContent());
                updateBuilder.update();
            } else {
                dao.create(index);
            }
        }
    }

    private static boolean isExists(Index index, Dao<Index, Integer> dao) throws SQLException {
        QueryBuilder<Index, Integer> builder = dao.queryBuilder();
        // Turns the builder into a SELECT COUNT(*) so that no rows are loaded; the count is then
        // compared with zero.
        builder.setCountOf(true);
        builder.setWhere(builder.where().eq("webId", index.getWebId()).and().
                eq("typeId", Index.TYPE_ID));
        PreparedQuery<Index> preparedQuery = builder.prepare();
        Long count = dao.countOf(preparedQuery);
        return count > 0;
    }
}
