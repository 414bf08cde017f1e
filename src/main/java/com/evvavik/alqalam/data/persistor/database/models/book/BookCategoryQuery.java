/*
 * Writes lists of book-category links to the database and looks up single links. update stores
 * every entry inside one ORMLite batch, using the two-column lookup to choose between inserting a
 * new row and overwriting a matching one. Both lookups return null when no row matches or the
 * query throws.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.concurrent.Callable;

public class BookCategoryQuery {


    private static final String TAG = "BookCategoryQuery";

    /*
     * update the specified list of BookCategories
    */
    protected static boolean update(final List<BookCategory> bookCategoryList) {
        // Any exception, including one thrown inside the batch, ends here and is logged, so
        // callers get false instead of an error; String.valueOf turns a missing message into the
        // text null.
        try {
            final Dao<BookCategory, Integer> dao = BookCategory.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (BookCategory bookcategory : bookCategoryList) {
                        if (bookcategory.getBookId() == null) {
                            continue;
                        }
                        BookCategory bookcategory1 = getBookCategory(bookcategory.getBookId(), bookcategory.getCategoryId());

                        if (bookcategory1 == null) {
                            dao.create(bookcategory);
                        } else {
                            // Copying the stored row's id makes update overwrite that row: an
                            // entry for book 7 and category 2 that matches stored row 12 gets id
                            // 12 and replaces row 12 instead of adding the pair again.
                            bookcategory.setId(bookcategory1.getId());
                            dao.update(bookcategory);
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
    protected static BookCategory getBookCategory(int bookId, int categoryId) {
        try {
            QueryBuilder<BookCategory, Integer> queryBuilder =
                    BookCategory.getDao().queryBuilder();
            queryBuilder.where()
                    .eq(BookCategory.COLUMN_BOOK_ID, bookId)
                    .and()
                    .eq(BookCategory.COLUMN_CATEGORY_ID, categoryId)
                    .query();

            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }


    /**
     * Matches on book only, so when a book has several categories it returns whichever matching
     * row the database yields first.
     */
    protected static BookCategory getBookCategory( int bookId) {
        try {
            QueryBuilder<BookCategory, Integer> queryBuilder =
                    BookCategory.getDao().queryBuilder();
            queryBuilder.where()
                    .eq(BookCategory.COLUMN_BOOK_ID, bookId)
                    .query();

            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

}
