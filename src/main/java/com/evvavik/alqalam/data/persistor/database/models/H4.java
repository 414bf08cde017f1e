/*
 * Fourth level of the content tree: an H4 row in the shared Content table with typeId 4, its web
 * id read from JSON key h4id and its parent from key subject. Its children are the H5 entries
 * handed to setH5, which it offers as DataSource children. Title, content and web id pass straight
 * through.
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

@DatabaseTable(tableName = H4.TABLE_CONTENT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class H4 extends Content implements DataSource {

    private static volatile Dao<H4, Integer> sDao;
    public static final int TYPE_ID = 4;
    public static final String TYPE_NAME = "H4";

    public static final String JSON_PARENT_ID = "subject";
    public static final String JSON_WEB_ID = "h4id";

    /**
     * Has no DatabaseField, so it is never stored, and it stays null until setH5 is called.
     */
    List<H5> h5List;

    /**
     * Maps to the same webId column as the field in Content; the overridden getWebId and setWebId
     * make this field the one that is read and written.
     */
    @DatabaseField(columnName = Content.COLUMN_WEB_ID)
    @JsonProperty(JSON_WEB_ID)
    private Integer webId;

    @DatabaseField(columnName = Content.COLUMN_PARENT_ID)
    @JsonProperty(JSON_PARENT_ID)
    private Integer parentId;

    public static Dao<H4, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (H4.class) {
                // Checked again under the lock so that only one DAO is created when several
                // threads arrive at once.
                if (sDao == null)
                    sDao = DataBaseHelper.getDefaultInstance().getDao(H4.class);
            }
        }
        return sDao;
    }

    public H4 () {
        setTypeId(TYPE_ID);
    }

    @Override
    public List<DataSource> getDataSourceChilds() {
        // The raw cast turns List<H5> into List<DataSource>; it returns the same list, or null if
        // setH5 was never called.
        return (List<DataSource>) (List) h5List;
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

    public void setH5 (List<H5> h5List) {
        this.h5List = h5List;
    }

    public List<H5> getH5() {
        return h5List;
    }

    @Override
    public String getDataSourceContentType() {
        return TYPE_NAME;
    }

    @Override
    public int getDataSourceLevel() {
        // Same value as typeId, 4, so the tree level and the stored marker agree.
        return TYPE_ID;
    }
}
