/*
 * Tree node for a book category, mapped both to the Category table through ORMLite and to JSON
 * through Jackson. It holds the category id, depth level, parent id and sort priority. JSON keys
 * differ from column names (categoryId versus id, parentId versus parent_id), so each field
 * carries both names. A lazily created shared DAO gives CategoryQuery and CategoryLanguage access
 * to the table.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.data.persistor.database.BaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

/**
 * ignoreUnknown lets JSON with extra keys deserialize without failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = Category.TABLE_CATEGORY)
public class Category extends BaseTable {
    public static final String TABLE_CATEGORY = "Category";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_PARENT_ID = "parent_id";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String JSON_PRIORITY = "priority";
    public static final String JSON_LEVEL = "level";
    public static final String JSON_PARENT = "parentId";
    public static final String JSON_ID = "categoryId";



    /**
     * The id is the table's primary key and comes from JSON rather than being generated, so
     * createOrUpdate in CategoryQuery matches existing rows on it.
     */
    @JsonProperty(JSON_ID)
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    @JsonProperty(JSON_LEVEL)
    @DatabaseField(columnName = COLUMN_LEVEL)
    private int level;

    @JsonProperty(JSON_PARENT)
    @DatabaseField(columnName = COLUMN_PARENT_ID)
    private int parentId;

    @JsonProperty(JSON_PRIORITY)
    @DatabaseField(columnName = COLUMN_PRIORITY)
    private int priority;

    /**
     * Not a DatabaseField, so it is never stored and stays false on loaded rows until a caller
     * sets it.
     */
    private boolean isLeaf;

    public Category() {
    }

    /**
     * Used by the raw-row mappers that rebuild a Category from joined query results.
     */
    public Category(Integer id, int level, int parentId, int priority) {
        this.id = id;
        this.level = level;
        this.parentId = parentId;
        this.priority = priority;
    }

    public Category(Integer catId) {
        id = catId;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setLeaf(boolean leaf) {
        this.isLeaf = leaf;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Volatile so a thread that sees a non-null DAO also sees it fully constructed under the
     * double-checked locking below.
     */
    private static volatile Dao<Category, Integer> sDao = null;

    /**
     * Double-checked locking creates the DAO at most once and skips the lock on every later call;
     * failures from DataBaseHelper propagate to the caller.
     */
    public static Dao<Category, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (Category.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Category.class);
                }
            }
        }
        return sDao;
    }
}
