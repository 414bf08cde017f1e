/*
 * Name of a category in one language, stored in the CategoryLanguage table with one row per
 * category id and language key pair, and parcelable so it can be passed between Android
 * components. Static helpers hold its queries: upsert by that pair, lookup, children of a parent
 * ordered by priority, name search in the current language, the categories of a book, and a count
 * of matching books. Each helper catches any exception, logs its message and returns null, false
 * or 0, so callers must handle those values. Raw-query mappers locate columns by name in the
 * result header rather than by position.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.BaseTable;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.mellevia.robo.robospice.db.DataBaseHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * JSON field names come from Gson's SerializedName, while ignoreUnknown is a Jackson annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = CategoryLanguage.TABLE_CATEGORY_LANGUAGE)
public class CategoryLanguage extends BaseTable implements Parcelable{
    private static final String TAG = CategoryLanguage.class.getCanonicalName();
    public static final String TABLE_CATEGORY_LANGUAGE = "CategoryLanguage";
    public static final String COLUMN_CATEGORY_ID = "category_id";
    public static final String COLUMN_LANGUAGE_KEY = "language_key";
    public static final String COLUMN_NAME = "name";
    public static final String JSON_LANGUAGE_KEY = "lang";
    public static final String JSON_NAME = "name";
    public static final String JSON_ID = "categoryId";

    /**
     * The row id is generated by the database, not read from JSON; update copies it from the
     * existing row so dao.update targets that row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * Together with languageKey this forms a unique pair, so a category has at most one name row
     * per language.
     */
    @SerializedName(JSON_ID)
    @DatabaseField(columnName = COLUMN_CATEGORY_ID,uniqueCombo = true)
    private Integer categoryId;

    @SerializedName(JSON_LANGUAGE_KEY)
    @DatabaseField(columnName = COLUMN_LANGUAGE_KEY,uniqueCombo = true)
    private String languageKey;

    @SerializedName(JSON_NAME)
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    /**
     * Not stored in the table and not written to the Parcel.
     */
    private boolean isLeaf;

    public CategoryLanguage() {
    }

    public CategoryLanguage(Integer catId, String languageKey, String name) {
        this.categoryId = catId;
        this.languageKey = languageKey;
        this.name = name;
    }

    public CategoryLanguage(Integer catId) {
        this.categoryId = catId;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; id and isLeaf are not carried, so
     * id is 0 after unparcelling.
     */
    protected CategoryLanguage(Parcel in) {
        categoryId = in.readInt();
        languageKey = in.readString();
        name = in.readString();
    }

    private static volatile Dao<CategoryLanguage, Integer> sDao = null;

    public static Dao<CategoryLanguage, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (CategoryLanguage.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(CategoryLanguage.class);
                }
            }
        }
        return sDao;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setLeaf(boolean leaf) {
        this.isLeaf = leaf;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes categoryId, so it must be non-null before the object is parcelled.
        dest.writeInt(categoryId);
        dest.writeString(languageKey);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CategoryLanguage> CREATOR = new Creator<CategoryLanguage>() {
        @Override
        public CategoryLanguage createFromParcel(Parcel in) {
            return new CategoryLanguage(in);
        }

        @Override
        public CategoryLanguage[] newArray(int size) {
            return new CategoryLanguage[size];
        }
    };

    /**
     * Upsert keyed on the category id and language key pair rather than on the generated row id.
     * Each item is looked up first: a missing pair is created, and an existing one is overwritten
     * in place so the unique pair is never duplicated. Returns false, after logging, if anything
     * in the batch throws.
     */
    protected static boolean update(final List<CategoryLanguage> categories) {
        try {
            final Dao<CategoryLanguage, Integer> dao = CategoryLanguage.getDao();
            // The loop runs inside callBatchTasks so all creates and updates go through one
            // batched call.
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (CategoryLanguage ce : categories) {
                        // getCategory returns null both for no match and for a failed lookup, so a
                        // lookup error leads to a create attempt.
                        CategoryLanguage cId = getCategory(ce.getCategoryId(), ce.getLanguageKey());
                        if (cId == null) {
                            dao.create(ce);
                        }
                        else {
                            // Copying the stored row id makes dao.update replace the existing row
                            // instead of missing it.
                            ce.setId(cId.getId());
                            dao.update(ce);
                        }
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
     * Returns the row matching both the category id and the language key, or null if none matches
     * or the query fails.
     */
    protected static CategoryLanguage getCategory(int categoryId, String languageKey){
        try {
            QueryBuilder<CategoryLanguage,Integer> queryBuilder = getDao().queryBuilder();
            // get the where object to build our query
            Where<CategoryLanguage,Integer> where = queryBuilder.where();
            where.eq(COLUMN_CATEGORY_ID, categoryId);
            where.and();
            where.eq(COLUMN_LANGUAGE_KEY, languageKey);
            // prepare our sql statement
            PreparedQuery<CategoryLanguage> preparedQuery = queryBuilder.prepare();
            return getDao().queryForFirst(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }


    /**
     * Lists the names of a parent's direct children in one language, ordered by the Category
     * table's priority in ascending order. The language is bound as a parameter; the integer
     * parent id is concatenated into the SQL.
     */
    protected static List<CategoryLanguage> getChildrenOfCategory(int id, String languageKey){
        try {
            GenericRawResults<CategoryLanguage> rawResults =
                    getDao().queryRaw("SELECT * FROM " + Category.TABLE_CATEGORY + " INNER JOIN " + TABLE_CATEGORY_LANGUAGE + " ON " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + " = " + TABLE_CATEGORY_LANGUAGE + "." + COLUMN_CATEGORY_ID+ " WHERE " + TABLE_CATEGORY_LANGUAGE + "." + COLUMN_LANGUAGE_KEY+ " = ? AND " + Category.TABLE_CATEGORY + "." + Category.COLUMN_PARENT_ID +" = "+ id + " order by " + Category.TABLE_CATEGORY + "." + Category.COLUMN_PRIORITY + " ",
                            new RawRowMapper<CategoryLanguage>() {
                                @Override
                                public CategoryLanguage mapRow(String[] columnNames,
                                                               String[] resultColumns) {
                                    // category_id, language_key and name exist only in
                                    // CategoryLanguage, so indexOf finds them unambiguously in the
                                    // joined header. The row id is not mapped and stays 0.
                                    return new CategoryLanguage(Integer.valueOf(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(COLUMN_CATEGORY_ID)])),resultColumns[Arrays.asList(columnNames).indexOf(COLUMN_LANGUAGE_KEY)], resultColumns[Arrays.asList(columnNames).indexOf(COLUMN_NAME)]);
                                }
                            }, languageKey);

            return rawResults.getResults();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }


    /**
     * Matches names that contain searchQuery anywhere (for example "his" matches "History"),
     * limited to the language from Locale rather than to a parameter. Returns null on error.
     */
    protected static List<CategoryLanguage> search(String searchQuery){
        try {
            QueryBuilder<CategoryLanguage,Integer> queryBuilder = getDao().queryBuilder();
            // get the where object to build our query
            Where<CategoryLanguage,Integer> where = queryBuilder.where();
            where.like(COLUMN_NAME, "%"+searchQuery+"%");
            where.and();
            where.eq(COLUMN_LANGUAGE_KEY, Locale.getCurrentSelectedLanguage());
            // prepare our sql statement
            PreparedQuery<CategoryLanguage> preparedQuery = queryBuilder.prepare();
            return getDao().query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Returns a Category for every category that has a name row in lang. With no ORDER BY, rows
     * come back in whatever order the database returns them.
     */
    protected static List<Category> getAllCategories(String lang){
        try {
            GenericRawResults<Category> rawResults =
                    Category.getDao().queryRaw("SELECT " + " * FROM " + Category.TABLE_CATEGORY + " INNER JOIN " + TABLE_CATEGORY_LANGUAGE + " ON " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + " = " + TABLE_CATEGORY_LANGUAGE + "." + COLUMN_CATEGORY_ID+ " WHERE " + TABLE_CATEGORY_LANGUAGE + "." + COLUMN_LANGUAGE_KEY+ " = ?",
                            new RawRowMapper<Category>() {
                                @Override
                                public Category mapRow(String[] columnNames,
                                                       String[] resultColumns) {
                                    // Both tables have an id column; indexOf takes the first,
                                    // which is Category's because SELECT * lists Category's
                                    // columns first in this join.
                                    return new Category(Integer.valueOf(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_ID)])),Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_LEVEL)]), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PARENT_ID)]),Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PRIORITY)]));
                                }
                            }, lang);
            return rawResults.getResults();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }


    /**
     * Gets the names of the categories linked to the book through BooksCategories, in the given
     * language; the book id is concatenated into the SQL and the language is bound.
     */
    protected static List<CategoryLanguage> getCategories(Book book, String languageKey){
        try {
            GenericRawResults<CategoryLanguage> rawResults =
                    CategoryLanguage.getDao().queryRaw("SELECT * FROM CategoryLanguage INNER JOIN BooksCategories  ON CategoryLanguage.category_id = BooksCategories.category_id  WHERE CategoryLanguage.language_key = ? AND BooksCategories.book_id = " + book.getId(),
                            new RawRowMapper<CategoryLanguage>() {
                                @Override
                                public CategoryLanguage mapRow(String[] columnNames,
                                                               String[] resultColumns) {
                                    return new CategoryLanguage(Integer.valueOf(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(COLUMN_CATEGORY_ID)])),
                                            resultColumns[Arrays.asList(columnNames).indexOf(COLUMN_LANGUAGE_KEY)],
                                            resultColumns[Arrays.asList(columnNames).indexOf(COLUMN_NAME)]);
                                }
                            }, languageKey);

            return rawResults.getResults();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Counts active, non-collection books in the category whose own language matches languageKey.
     * Because the category and language pair is unique, each book-category link is counted at most
     * once.
     */
    public static Integer getBookNumbers(int id, String languageKey){
        try {
            // languageKey is bound twice, first for CategoryLanguage.language_key and then for
            // Book.language_key, matching the order of the two placeholders.
            GenericRawResults<Integer> rawResults =
                    CategoryLanguage.getDao().queryRaw("SELECT COUNT(*) FROM Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id INNER JOIN CategoryLanguage ON BooksCategories.category_id = CategoryLanguage.category_id WHERE CategoryLanguage.language_key = ? AND CategoryLanguage.category_id = " + id + " AND Book.is_active = 1  AND Book.is_collection = 0 AND Book.language_key = ?",
                            new RawRowMapper<Integer>() {
                                @Override
                                public Integer mapRow(String[] columnNames,
                                                               String[] resultColumns) {
                                    return Integer.valueOf(resultColumns[0]);
                                }
                            }, languageKey, languageKey);

            // COUNT(*) always yields one row, so get(0) exists whenever the query itself succeeds;
            // failures return 0.
            return rawResults.getResults().get(0);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return 0;
        }
    }
}
