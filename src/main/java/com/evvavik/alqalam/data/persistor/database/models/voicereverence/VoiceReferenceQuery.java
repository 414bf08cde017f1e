/*
 * Persists and queries VoiceReference rows, each carrying a start and end offset within a book's
 * content. Writes use ORMLite createOrUpdate, alone or inside callBatchTasks. Reads filter by
 * bookId and, depending on the method, by contentId, by range bounds, or by the -1 markers of a
 * reference with no range yet. Every method catches exceptions, logs the message and returns null,
 * false or nothing, and the two single-result lookups rely on that catch to turn an empty result
 * into null.
 */
package com.evvavik.alqalam.data.persistor.database.models.voicereverence;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import java.util.List;
import java.util.concurrent.Callable;

public class VoiceReferenceQuery {
    private static final String TAG = VoiceReferenceQuery.class.getName();

    /**
     * The debug line is written after the save, so it shows the id and range only once the write
     * has succeeded.
     */
    protected static void update(VoiceReference voiceReference) {
        try {
            Dao<VoiceReference, Integer> dao = VoiceReference.getDao();

            dao.createOrUpdate(voiceReference);
            Log.d(TAG, "update> voiceId: " + voiceReference.getId() + ", start: " + voiceReference.getStart() + ", end:" + voiceReference.getEnd());
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * All saves run in one callBatchTasks block. Returns true when the block completes, and false
     * if any save, or a null list, throws.
     */
    protected static boolean update(final List<VoiceReference> referenceList) {
        try {
            final Dao<VoiceReference, Integer> dao = VoiceReference.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (VoiceReference reference : referenceList) {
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
     * Returns null both for an unknown id and on failure.
     */
    protected static VoiceReference getVoiceReference(int id) {
        try {
            Dao<VoiceReference, Integer> dao = VoiceReference.getDao();
            return dao.queryForId(id);
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return null;
    }

    /**
     * The parameter is compared with the bookId column, so this removes all voice references of
     * the book.
     */
    protected static void delete(Integer bookId) {
        try {
            DeleteBuilder<VoiceReference, Integer> delete = VoiceReference.getDao().deleteBuilder();
            delete.where().eq("bookId", bookId);
            delete.delete();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Returns every reference of the book, configured or not, as an empty list when there are
     * none.
     */
    protected static List<VoiceReference> getVoiceReferencesOfBook(Integer bookId) {
        try {
            QueryBuilder<VoiceReference, Integer> query = VoiceReference.getDao().queryBuilder();
            query.where().eq("bookId", bookId);
            return query.query();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return null;
    }

    /**
     * Picks a reference lying wholly inside the selection: for selection 10 to 50, a row from 20
     * to 30 matches but a row from 5 to 30 does not. With no orderBy, the result is whichever
     * matching row the database returns first. An empty result makes get(0) throw, and the catch
     * turns that into null.
     */
    public static VoiceReference getVoiceReferencesOfSelection(int bookId, int start, int end) {
        try {
            QueryBuilder<VoiceReference, Integer> query = VoiceReference.getDao().queryBuilder();
            query.where().eq("bookId", bookId)
                    .and()
                    .ge("start", start)
                    .and()
                    .le("end", end);

            return query.query().get(0);
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return null;
    }

    /**
     * Finds the reference whose range contains offset, the end excluded, so back-to-back verses
     * don't overlap: offset 20 matches 20 to 30, not 15 to 20. No match gives null through the
     * caught get(0) exception.
     */
    static VoiceReference getVoiceReferenceFromOffset(Integer bookId, Integer contentId, int offset) {
        try {
            QueryBuilder<VoiceReference, Integer> query = VoiceReference.getDao().queryBuilder();
            // Unconfigured rows never match: for offset -1, start -1 passes the le test but end -1
            // fails the gt test.
            query.where().eq("bookId", bookId)
                    .and()
                    .eq("contentId", contentId)
                    .and()
                    .le("start", offset)
                    .and()
                    .gt("end", offset);

            return query.query().get(0);
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return null;
    }

    /**
     * Lists the book's references that still await a range, as opposed to the full listing in
     * getVoiceReferencesOfBook.
     */
    public static List<VoiceReference> getUnConfiguredVoiceReferences(Integer bookId) {
        try {
            QueryBuilder<VoiceReference, Integer> query = VoiceReference.getDao().queryBuilder();
            Where<VoiceReference, Integer> where = query.where();
            // Unconfigured references still have start and end at -1
            where.and(
                    where.eq("bookId", bookId),
                    where.eq("start", -1),
                    where.eq("end", -1)
            );

            // Gives an empty list when every reference of the book already has a range.
            return query.query();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return null;
    }

}
