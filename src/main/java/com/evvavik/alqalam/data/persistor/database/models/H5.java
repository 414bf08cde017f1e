/*
 * Leaf of the content tree: an H5 row in the shared Content table with typeId 5, its web id read
 * from JSON key h5id and its parent from key header4. As a DataSource it passes title, content and
 * web id through and reports no children.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

import java.util.List;

import my.smart.reader.models.DataSource;

@DatabaseTable(tableName = H5.TABLE_CONTENT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class H5 extends Content implements DataSource {

    /**
     * Cached DAO, built once by getDao under the class lock; volatile so other threads see it
     * fully built.
     */
    private static volatile Dao<H5, Integer> sDao;
    public static final int TYPE_ID = 5;
    public static final String TYPE_NAME = "H5";

    public static final String JSON_PARENT_ID = "header4";
    public static final String JSON_WEB_ID = "h5id";

    /**
     * Shares the webId column with the field in Content; the overridden accessors make this field
     * the one that is read and written.
     */
    @DatabaseField(columnName = Content.COLUMN_WEB_ID)
    @JsonProperty(JSON_WEB_ID)
    private Integer webId;

    @DatabaseField(columnName = Content.COLUMN_PARENT_ID)
    @JsonProperty(JSON_PARENT_ID)
    private Integer parentId;

    public static Dao<H5, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (H5.class) {
                if (sDao == null)
                    sDao = DataBaseHelper.getDefaultInstance().getDao(H5.class);
            }
        }
        return sDao;
    }

    /**
     * Sets typeId before Jackson or ORMLite fill the other fields, so each instance made this way
     * is marked as level 5.
     */
    public H5() {
        setTypeId(TYPE_ID);
    }

    @Override
    public Integer getDataSourceContentId() {
        return getWebId();
    }

    @Override
    public String getDataSourceTitle() {
        return getTitle();
    }

    @Override
    public String getDataSourceContent() {
        return getContent();
    }

    @Override
    public Integer getWebId() {
        return webId;
    }

    @Override
    public void setWebId(Integer webId) {
        this.webId = webId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    @Override
    public List<DataSource> getDataSourceChilds() {
        // Returns null rather than an empty list, so callers that walk the tree must check for it.
        return null;
    }

    @Override
    public String getDataSourceContentType() {
        return TYPE_NAME;
    }

    @Override
    public int getDataSourceLevel() {
        return TYPE_ID;
    }
}
