/*
 * Adds page-level lookups on top of the book-level ones in BaseModel. Rows are filtered by both
 * book id and page number, for whichever model class the caller passes.
 */
package com.artifex.mupdfdemo.database;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public abstract class BaseAnnotationModel extends BaseModel {

    protected static final String COLUMN_PAGE_NUMBER = "page_number";

    /**
     * Returns every row of the given class for that book and page. A query that finds nothing
     * gives an empty list; a query that throws gives null.
     */
    public static List<BaseAnnotationModel> getAll(Class clazz, int bookId, int pageNumber) {
        List<BaseAnnotationModel> result = null;
        try {
            QueryBuilder<BaseAnnotationModel, ?> queryBuilder = getDao(clazz).queryBuilder();
            queryBuilder.where().eq(COLUMN_BOOK_ID, bookId).and().eq(COLUMN_PAGE_NUMBER, pageNumber);
            result = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isExist(Class clazz, int bookId, int pageNumber) {
        return get(clazz, bookId, pageNumber) != null;
    }

    /**
     * Returns the first matching row, or null both when nothing matches and when the query fails,
     * so isExist cannot tell those two cases apart.
     */
    public static BaseAnnotationModel get(Class clazz, int bookId, int pageNumber) {
        BaseAnnotationModel result = null;
        try {
            QueryBuilder<BaseAnnotationModel, ?> queryBuilder = getDao(clazz).queryBuilder();
            queryBuilder.where().eq(COLUMN_BOOK_ID, bookId).and().eq(COLUMN_PAGE_NUMBER, pageNumber);
            result = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
