/*
 * An OrmLite model of one footnote row. Its DAO is looked up once from the default DataBaseHelper
 * and then shared. Callers fill the book, content type, content id, text and reference id through
 * the setters before inserting, and the row id is generated on insert. The column constants give
 * queries the same names the fields are mapped to.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

/**
 * A footnote body taken out of a book's text, keyed by a generated id.
 */
@DatabaseTable(tableName = "Reference")
public class Reference {

    /**
     * volatile makes the double-checked lookup in getDao publish a fully built DAO to other
     * threads.
     */
    private static volatile Dao<Reference, Integer> sDao;

    /**
     * Used both in the DatabaseField mappings and by queries, so a rename stays in one place.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_CONTENT_ID = "contentId";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_REFERENCE_ID = "referenceId";

    /**
     * Generated by the database; it is separate from referenceId, which the caller sets.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;
    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;
    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;
    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;
    @DatabaseField(columnName = COLUMN_REFERENCE_ID)
    private Integer referenceId;

    /**
     * The first caller builds the DAO inside the lock, and later callers return the cached one.
     * Any failure from DataBaseHelper is thrown to the caller, and the field stays null, so the
     * next call tries again.
     */
    public static Dao<Reference, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (Reference.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Reference.class);
                }
            }
        }
        return sDao;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(Integer referenceId) {
        this.referenceId = referenceId;
    }
}
