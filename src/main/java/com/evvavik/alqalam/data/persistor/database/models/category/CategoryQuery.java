/*
 * Static data-access helpers for the Category table, reached through CategoriesPersistor. Writes
 * use ORMLite createOrUpdate keyed on the category id, so saving an existing id replaces its row.
 * Reads cover lookup by id, children of a parent that have a name in a given language, all
 * categories sorted by priority, and a per-id count. Every method catches exceptions, logs the
 * message and returns null, false or 0, or nothing for the single-item update, so failures are
 * silent to callers.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvavik.alqalam.business.Locale;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryQuery {
    private static final String TAG = CategoryQuery.class.getCanonicalName();


    /**
     * Inserts the category when its id is absent and updates it otherwise; errors are only logged.
     */
    protected static void update(final Category category) {
        try {
            final Dao<Category, Integer> dao = Category.getDao();
            dao.createOrUpdate(category);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Batched upsert of all categories. It returns true once the batch completes and false, after
     * logging, if any write throws.
     */
    protected static boolean update(final List<Category> categories) {
        try {
            final Dao<Category, Integer> dao = Category.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Category ce : categories) {
                        dao.createOrUpdate(ce);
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
     * queryForId returns null when no row has this id; errors also yield null.
     */
    protected static Category getCategory(int id) {
        try {
            return Category.getDao().queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Returns the children of a parent that have a name in languageKey. One Category is built per
     * joined row, and no ORDER BY is applied, unlike the priority-ordered CategoryLanguage
     * version.
     */
    protected static List<Category> getChildrenOfCategory(int id, String languageKey){
        try {
            GenericRawResults<Category> rawResults =
                    Category.getDao().queryRaw("SELECT " + " * FROM " + Category.TABLE_CATEGORY + " INNER JOIN " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + " ON " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + " = " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID+ " WHERE " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_LANGUAGE_KEY+ " = ?  and " +Category.TABLE_CATEGORY+"."+Category.COLUMN_PARENT_ID+" = "+ id,
                            new RawRowMapper<Category>() {
                                @Override
                                public Category mapRow(String[] columnNames,
                                                       String[] resultColumns) {
                                    // indexOf finds Category's id column first because SELECT *
                                    // lists Category's columns before CategoryLanguage's own id.
                                    return new Category(Integer.valueOf(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_ID)])),Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_LEVEL)]), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PARENT_ID)]),Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PRIORITY)]));
                                }
                            }, languageKey);
            return rawResults.getResults();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Sorted by priority ascending, ties by id ascending: priorities (2, id 5), (1, id 9), (1, id
     * 3) come back as ids 3, 9, 5.
     */
    protected static List<Category> getAllCategories(){
        try {
            QueryBuilder<Category,Integer> queryBuilder = Category.getDao().queryBuilder();
            queryBuilder.orderBy(Category.COLUMN_PRIORITY, true);
            queryBuilder.orderBy(Category.COLUMN_ID, true);
            return queryBuilder.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Counts joined Category and CategoryLanguage rows for this id in the currently selected
     * language. Books are not involved: given the unique category and language pair, the result is
     * 1 when the category has a name in that language and 0 when it does not or the query fails.
     */
    public static int getBookNumbers(int id){
        try {
            GenericRawResults<Category> rawResults =
                    Category.getDao().queryRaw("SELECT " + " * FROM " + Category.TABLE_CATEGORY + " INNER JOIN " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + " ON " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + " = " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID+ " WHERE " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_LANGUAGE_KEY+ " = ? and " +Category.TABLE_CATEGORY+"."+Category.COLUMN_ID+" = "+ id,
                            new RawRowMapper<Category>() {
                                @Override
                                public Category mapRow(String[] columnNames,
                                                       String[] resultColumns) {
                                    return new Category(Integer.valueOf(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_ID)])),Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_LEVEL)]), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PARENT_ID)]),Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PRIORITY)]));
                                }
                            }, Locale.getCurrentSelectedLanguage());
            // Every row is fully parsed into a Category only so the list size can be returned.
            return rawResults.getResults().size();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return 0;
        }
    }
}
