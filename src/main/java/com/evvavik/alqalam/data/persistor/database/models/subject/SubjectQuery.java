/*
 * Stores and reads Subject rows, scoping reads and upserts to the type Subject.TYPE_ID and
 * identifying a subject by webId plus that type rather than by its primary key. Single and batch
 * writes both go through createOrUpdate, which counts matching rows with isExists and then either
 * updates the listed columns in place or inserts a new row. Exceptions are caught, logged and
 * turned into null, false or a silent return. Only delete ignores typeId, removing every row of
 * the book.
 */
package com.evvavik.alqalam.data.persistor.database.models.subject;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.data.persistor.database.models.Subject;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SubjectQuery {
    private static final String TAG = SubjectQuery.class.getName();

    /**
     * Uses the same createOrUpdate as the batch write, so a single save follows the same
     * match-by-webId and keep-content rules.
     */
    protected static void update(Subject subject) {
        try {
            Dao<Subject, Integer> dao = Subject.getDao();
            createOrUpdate(subject, dao);
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Each subject goes through createOrUpdate inside one callBatchTasks block. Returns false if
     * any step throws, and true otherwise.
     */
    protected static boolean update(final List<Subject> subjectList) {
        try {
            final Dao<Subject, Integer> dao = Subject.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Subject subject : subjectList) {
                        createOrUpdate(subject, dao);
                    }

                    return true;
                }
            });

            return true;
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
            return false;
        }
    }

    protected static Subject getSubject(int webId) {
        try {
            QueryBuilder<Subject, Integer> query = Subject.getDao().queryBuilder();
            // queryForFirst returns the first matching row, or null when no row matches.
            query.where().eq("webId", webId).and().eq("typeId", Subject.TYPE_ID);
            return query.queryForFirst();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
            return null;
        }
    }

    protected static List<Subject> getSubjectsOfBook(Integer bookId) {
        try {
            QueryBuilder<Subject, Integer> query = Subject.getDao().queryBuilder();
            // Rows with null content are left out of the book listing.
            query.where()
                    .eq("bookId", bookId)
                    .and()
                    .eq("typeId", Subject.TYPE_ID)
                    .and()
                    .isNotNull("content");
            // Sorted by parentId, then order, then webId, all ascending. For example, rows (parent
            // 1, order 2), (parent 0, order 5) and (parent 1, order 1) come out as parent 0 first,
            // then parent 1 order 1, then parent 1 order 2.
            query.orderBy("parentId", true)
                    .orderBy("order", true)
                    .orderBy("webId", true);

            return query.query();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
            return null;
        }
    }

    protected static void delete(Integer bookId) {
        try {
            DeleteBuilder<Subject, Integer> delete = Subject.getDao().deleteBuilder();
            delete.where().eq("bookId", bookId);
            delete.delete();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    private static void createOrUpdate(Subject subject, Dao<Subject, Integer> dao) throws SQLException {
        // A null entry in a batch is skipped rather than failing the whole batch.
        if (subject == null) return;

        if (isExists(subject, dao)) {
            UpdateBuilder<Subject, Integer> update = dao.updateBuilder();
            // Updates every row with this webId and type, not just one, and leaves the primary key
            // column untouched.
            update.where().eq("webId", subject.getWebId()).and().eq("typeId", Subject.TYPE_ID);
            update.updateColumnValue("webId", subject.getWebId());
            update.updateColumnValue("typeId", subject.getTypeId());
            update.updateColumnValue("bookId", subject.getBookId());
            update.updateColumnValue("parentId", subject.getParentId());
            update.updateColumnValue("active", subject.getActive());
            update.updateColumnValue("order", subject.getOrder());
            update.updateColumnValue("language", subject.getLanguage());
            update.updateColumnValue("title", subject.getTitle());

            // Keep the stored content when the incoming one is blank
            if (!TextUtils.isEmpty(subject.getContent()) && subject.getContent().trim().length() > 0) {
                // Null, empty and whitespace-only text, such as three spaces, all leave the stored
                // column as it was.
                update.updateColumnValue("content", subject.getContent());
            }

            update.update();
        } else {
            // No row with this webId and type exists yet, so the subject is inserted as a new row.
            dao.create(subject);
        }
    }

    private static boolean isExists(Subject subject, Dao<Subject, Integer> settingsDAO) throws SQLException {
        QueryBuilder<Subject, Integer> query = settingsDAO.queryBuilder();
        // setCountOf turns the query into a row count, so countOf returns the number of matches;
        // any count above zero means the subject exists.
        query.setCountOf(true);
        query.setWhere(query.where().eq("webId", subject.getWebId()).and().eq("typeId", Subject.TYPE_ID));

        return settingsDAO.countOf(query.prepare()) > 0;
    }
}
