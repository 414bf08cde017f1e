/*
 * Third level of the content tree: a subject row in the shared Content table with typeId 3, its
 * web id read from JSON key sid and its parent from key chapter. The H4 entries handed to setH4
 * are its DataSource children, and title, content and web id pass straight through.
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

@DatabaseTable(tableName = Subject.TABLE_CONTENT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Subject extends Content implements DataSource {

    private static volatile Dao<Subject, Integer> sDao;

    public static final int TYPE_ID = 3;
    public static final String TYPE_NAME = "S";

    public static final String JSON_PARENT_ID = "chapter";
    public static final String JSON_WEB_ID= "sid";

    /**
     * Has no DatabaseField, so it is never stored, and it stays null until setH4 is called.
     */
    List<H4> h4List;

    @DatabaseField(columnName = Content.COLUMN_WEB_ID)
    @JsonProperty(JSON_WEB_ID)
    private Integer webId;

    /**
     * Parent link read from JSON key chapter and stored in the shared parentId column.
     */
    @DatabaseField(columnName = Content.COLUMN_PARENT_ID)
    @JsonProperty(JSON_PARENT_ID)
    private Integer parentId;

    public Subject() {
        // Marks the row as level 3 before Jackson or ORMLite fill any other field.
        setTypeId(TYPE_ID);
    }

    public static Dao<Subject, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (Subject.class) {
                // Checked again under the lock so that two threads that both saw null create only
                // one DAO.
                if (sDao == null)
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Subject.class);
            }
        }
        return sDao;
    }

    @Override
    public List<DataSource> getDataSourceChilds() {
        // The raw cast turns List<H4> into List<DataSource>; it returns the same list, or null if
        // setH4 was never called.
        return (List<DataSource>) (List) h4List;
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

    public void setH4 (List<H4> h4List) {
        this.h4List = h4List;
    }

    public List<H4> getH4() {
        return h4List;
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
