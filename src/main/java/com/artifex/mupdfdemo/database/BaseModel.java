/*
 * Shared persistence for the ORMLite models. Each call fetches the DAO for a class through the
 * process-wide PdfDatabaseHelper, so PdfDatabaseHelper.init must have run first. Instance methods
 * save or remove this object in the table of its runtime class. Static methods read or delete all
 * rows of a class for one book. SQL errors are printed or logged rather than thrown.
 */
package com.artifex.mupdfdemo.database;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class BaseModel {
    protected static final String TAG = "BaseModel";

    protected static final String COLUMN_BOOK_ID = "book_id";

    protected static Dao getDao(Class clazz) throws SQLException {
        PdfDatabaseHelper helper = PdfDatabaseHelper.getDatabaseHelper();
        return helper.getDao(clazz);
    }

    /**
     * createOrUpdate inserts when the id is null or not yet stored, and otherwise updates the
     * existing row.
     */
    public void insertOrUpdate() {
        try {
            Dao<BaseModel, ?> dao = getDao(getClass());
            dao.createOrUpdate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete() {
        try {
            Dao dao = getDao(getClass());
            dao.delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all rows of the class for the book, or null on failure.
     */
    public static List<BaseModel> getAll(Class clazz, int bookId) {
        List<BaseModel> result = null;
        try {
            QueryBuilder<BaseModel, ?> queryBuilder = getDao(clazz).queryBuilder();
            Where where = queryBuilder.where();
            where.eq(COLUMN_BOOK_ID, bookId);
            result = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Removes every row of the given class for the book in a single delete statement.
     */
    public static void deleteAll(Class clazz, int bookId) {
        try {
            Dao<BaseAnnotationModel, ?> dao = getDao(clazz);
            DeleteBuilder<BaseAnnotationModel, ?> builder = dao.deleteBuilder();

            Where where = builder.where();
            where.eq(COLUMN_BOOK_ID, bookId);

            builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
