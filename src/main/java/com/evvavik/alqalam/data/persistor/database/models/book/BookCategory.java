/*
 * Maps one link between a book and a category to a row of the BooksCategories table, fills it from
 * JSON through the Jackson names, and passes it between Android components as a Parcelable. The
 * generated id is the key, while book and category together form a unique combination, so a pair
 * is stored at most once. getDao builds one DAO lazily, and the query code reuses it.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

@DatabaseTable(tableName = BookCategory.TABLE_BOOKS_CATEGORIES)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookCategory implements Parcelable {

    public static final String TAG = "BookCategory";
    // JSON Strings
    public static final String JSON_BOOK_ID        = "bookId";
    public static final String JSON_CATEGORY_ID    = "categoryId";

    public static final String TABLE_BOOKS_CATEGORIES = "BooksCategories";
    public static final String COLUMN_BOOK_ID         = "book_id";
    public static final String COLUMN_CATEGORY_ID     = "category_id";



    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * Boxed so that JSON without a book id leaves it null; the query code skips such entries
     * instead of storing them.
     */
    @DatabaseField(columnName = COLUMN_BOOK_ID, uniqueCombo = true)
    @JsonProperty(JSON_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_CATEGORY_ID, uniqueCombo = true)
    @JsonProperty(JSON_CATEGORY_ID)
    private int categoryId;

    /**
     * Written once under the class lock in getDao; volatile lets threads that read it without the
     * lock see the finished DAO.
     */
    private static volatile Dao<BookCategory, Integer> sDao;

    public BookCategory(){}

    public BookCategory(int bookId, int categoryId) {
        this.bookId = bookId;
        this.categoryId = categoryId;
    }

    /**
     * Checks twice, outside and inside the lock, so concurrent first callers build only one DAO
     * and later calls skip locking. Failures from the database helper pass to the caller.
     */
    public static Dao<BookCategory, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (BookCategory.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(BookCategory.class);
                }
            }
        }
        return sDao;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The generated id is not parcelled, so a copy rebuilt from a Parcel has id 0; writeValue
        // keeps a null book id null.
        dest.writeValue(this.bookId);
        dest.writeInt(this.categoryId);
    }

    protected BookCategory(Parcel in) {
        // Reads in the order writeToParcel wrote: for book 5 and category 3, the value 5 comes
        // first, then the int 3.
        this.bookId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.categoryId = in.readInt();
    }

    public static final Creator<BookCategory> CREATOR = new Creator<BookCategory>() {
        @Override
        public BookCategory createFromParcel(Parcel source) {
            return new BookCategory(source);
        }

        @Override
        public BookCategory[] newArray(int size) {
            return new BookCategory[size];
        }
    };
}
