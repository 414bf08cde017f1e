/*
 * Static ORMLite helpers that write, read and delete Reference rows through the DAO returned by
 * Reference.getDao(). Every method catches any exception, logs its message and falls back to a
 * default: no effect for the void writes and delete, false for the batch write, and null for the
 * reads, so callers see null rather than an exception. Single reads are keyed by the Integer id,
 * while delete and the book listing filter on the bookId column.
 */
package com.evvavik.alqalam.data.persistor.database.models.reference;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvavik.alqalam.data.persistor.database.models.Reference;

import java.util.List;
import java.util.concurrent.Callable;

public class ReferenceQuery {
    private static final String TAG = ReferenceQuery.class.getName();

    /**
     * Inserts the row when it is new and updates it otherwise; ORMLite createOrUpdate decides this
     * from the entity id.
     */
    protected static void update(Reference reference) {
        try {
            Dao<Reference, Integer> dao = Reference.getDao();
            dao.createOrUpdate(reference);
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * All createOrUpdate calls run inside one callBatchTasks block so the DAO can batch them.
     * Returns true once the block returns, and false if any save, or a null list, throws.
     */
    protected static boolean update(final List<Reference> referenceList) {
        try {
            final Dao<Reference, Integer> dao = Reference.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Reference reference : referenceList) {
                        dao.createOrUpdate(reference);
                    }

                    return true;
                }
            });

            return true;
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return false;
    }

    /**
     * queryForId gives null for an unknown id as well as on failure, so callers cannot tell the
     * two cases apart.
     */
    protected static Reference getReference(int id) {
        try {
            Dao<Reference, Integer> dao = Reference.getDao();
            return dao.queryForId(id);
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return null;
    }

    /**
     * Removes every row whose bookId column equals the argument; when nothing matches, nothing is
     * deleted.
     */
    protected static void delete(Integer bookId) {
        try {
            DeleteBuilder<Reference, Integer> delete = Reference.getDao().deleteBuilder();
            delete.where().eq("bookId", bookId);
            delete.delete();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Gives an empty list when the book has no rows, and null only when the query throws.
     */
    protected static List<Reference> getReferencesOfBook(Integer bookId) {
        try {
            QueryBuilder<Reference, Integer> query = Reference.getDao().queryBuilder();
            query.where().eq("bookId", bookId);
            return query.query();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return null;
    }

}
