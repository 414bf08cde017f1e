/*
 * Base row for the content levels Index, Chapter, Subject, H4 and H5, all kept in one Content
 * table and told apart by typeId, which each subclass constructor sets. Jackson reads book, title,
 * content, active, order and lang from JSON, ORMLite stores them, and the database generates the
 * local id on insert. A lazily built DAO serves the table.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.data.persistor.database.BaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

@DatabaseTable(tableName = Content.TABLE_CONTENT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content extends BaseTable {

    /**
     * Index, Chapter, Subject, H4 and H5 each refer to this constant through their own class name,
     * so they all map to this one table.
     */
    public static final String TABLE_CONTENT = "Content";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_ORDER = "order";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TYPE_ID = "typeId";
    public static final String COLUMN_WEB_ID = "webId";
    /**
     * Names a column only; the parentId field that fills it is declared in each subclass.
     */
    public static final String COLUMN_PARENT_ID = "parentId";


    @JsonProperty(Content.JSON_BOOK_ID)
    @DatabaseField(columnName = Content.COLUMN_BOOK_ID)
    private Integer bookId;

    @JsonProperty(Content.JSON_TITLE)
    @DatabaseField(columnName = Content.COLUMN_TITLE)
    private String title;

    @JsonProperty(Content.JSON_CONTENT)
    @DatabaseField(columnName = Content.COLUMN_CONTENT)
    private String content;

    /**
     * Has no JSON key here; each subclass declares its own webId on the same column with its own
     * key and overrides getWebId and setWebId to use it.
     */
    @DatabaseField(columnName = Content.COLUMN_WEB_ID) private Integer webId;//Database

    /**
     * Generated by the database on insert, and separate from the web id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;

    public static final String JSON_ACTIVE = "active";
    public static final String JSON_ORDER = "order";
    public static final String JSON_BOOK_ID = "book";
    public static final String JSON_LANGUAGE = "lang";
    public static final String JSON_TITLE = "title";
    public static final String JSON_CONTENT = "content";

    @DatabaseField(columnName = "active")
    @JsonProperty(JSON_ACTIVE)
    private String active;

    @DatabaseField(columnName = "order")
    @JsonProperty(JSON_ORDER)
    private int order;

    @DatabaseField(columnName = "language")
    @JsonProperty(JSON_LANGUAGE)
    private String language;

    /**
     * Level marker, set from TYPE_ID in each subclass constructor; it has no JSON key, so parsing
     * never changes it.
     */
    @DatabaseField(columnName = "typeId")
    private Integer typeId;

    private static volatile Dao<Content, Integer> sDao;

    /**
     * Named apart from the subclasses' static getDao because a static getDao here returning
     * Dao<Content, Integer> could not be hidden by one returning Dao<Chapter, Integer>. The first
     * call builds the DAO from the default helper under the class lock, and later calls return the
     * cached one.
     */
    public static Dao<Content, Integer> getContentDao() throws Exception {
        if (sDao == null) {
            synchronized (Content.class) {
                if (sDao == null)
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Content.class);
            }
        }
        return sDao;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getWebId() {
        return webId;
    }

    public void setWebId(Integer webId) {
        this.webId = webId;
    }


}
