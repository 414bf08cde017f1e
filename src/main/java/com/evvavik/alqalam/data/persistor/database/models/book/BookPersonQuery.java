/*
 * Writes lists of book-person links to the database and looks up single links. update stores every
 * entry in one ORMLite batch, using the three-column lookup to choose between inserting and
 * overwriting, and reports success as a boolean. Each lookup returns null when nothing matches or
 * the query throws.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.concurrent.Callable;

public class BookPersonQuery {


    private static final String TAG = "BookPersonQuery";

    /*
     * update the specified list of bookpersons
    */
    protected static boolean update(final List<BookPerson> bookPersonList) {
        // Exceptions from getDao or from inside the batch land here, are logged and yield false;
        // String.valueOf keeps a null message printable.
        try {
            final Dao<BookPerson, Integer> dao = BookPerson.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (BookPerson bookperson : bookPersonList) {
                        if (bookperson.getBookId() == null) {
                            continue;
                        }
                        // An existing row is matched on book, person and role, so a second role of
                        // the same person gets its own row.
                        BookPerson bookperson1 = getBookPerson(bookperson.getBookId(), bookperson.getPersonId(), bookperson.getPersonRuleId());

                        if (bookperson1 == null) {
                            dao.create(bookperson);
                        } else {
                            // Taking the stored id turns the save into an overwrite: book 4,
                            // person 9, role 1 matching row 30 gets id 30, so dao.update rewrites
                            // row 30 instead of inserting a second row with the same book, person
                            // and role.
                            bookperson.setId(bookperson1.getId());
                            dao.update(bookperson);
                        }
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
     * A failed query also returns null, which update then treats as a new entry.
     */
    protected static BookPerson getBookPerson(int bookId, int personId, int personRuleId) {
        try {
            QueryBuilder<BookPerson, Integer> queryBuilder =
                    BookPerson.getDao().queryBuilder();
            queryBuilder.where()
                    .eq(BookPerson.COLUMN_BOOK_ID, bookId)
                    .and()
                    .eq(BookPerson.COLUMN_PERSON_ID, personId)
                    .and()
                    .eq(BookPerson.COLUMN_PERSON_RULE_ID, personRuleId)
                    .query();

            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }


    /**
     * Filters on book only, so when a book has several people or roles the result is whichever
     * matching row comes first.
     */
    protected static BookPerson getBookPerson( int bookId) {
        try {
            QueryBuilder<BookPerson, Integer> queryBuilder =
                    BookPerson.getDao().queryBuilder();
            queryBuilder.where()
                    .eq(BookPerson.COLUMN_BOOK_ID, bookId)
                    .query();

            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

}
