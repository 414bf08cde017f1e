/*
 * Second level of the content tree: a chapter row in the shared Content table with typeId 2, its
 * web id read from JSON key cid and its parent from key index. Its subjects list is neither stored
 * nor parsed. As a DataSource it passes title, content and web id straight through and offers the
 * subjects as its children.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

import java.util.List;

import my.smart.reader.models.DataSource;

@DatabaseTable(tableName = Chapter.TABLE_CONTENT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chapter extends Content implements DataSource {


    /**
     * Stays null until setSubjects is called, since it has no DatabaseField and Jackson ignores
     * it.
     */
    @JsonIgnore
    List<Subject> subjects;

    /**
     * Cached DAO, volatile so that a thread seeing it non-null also sees it fully built.
     */
    private static volatile Dao<Chapter, Integer> sDao;

    public static final int TYPE_ID = 2;
    public static final String TYPE_NAME = "C";

    public static final String JSON_PARENT_ID = "index";
    public static final String JSON_WEB_ID = "cid";

    @DatabaseField(columnName = Content.COLUMN_WEB_ID)
    @JsonProperty(JSON_WEB_ID)
    private Integer webId;

    @DatabaseField(columnName = Content.COLUMN_PARENT_ID)
    @JsonProperty(JSON_PARENT_ID)
    private Integer parentId;

    public static Dao<Chapter, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (Chapter.class) {
                // Checked again under the lock so that two threads that both saw null create only
                // one DAO.
                if (sDao == null)
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Chapter.class);
            }
        }
        return sDao;
    }

    public Chapter() {
        setTypeId(TYPE_ID);
    }

    @Override
    public List<DataSource> getDataSourceChilds() {
        // The raw cast lets a List<Subject> pass as List<DataSource>, which a direct generic cast
        // would not compile; it returns the same list, or null if none was set.
        return (List<DataSource>) (List) subjects;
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

    @JsonIgnore
    public List<Subject> getSubjects() {
        return subjects;
    }

    @JsonIgnore
    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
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
    public String getDataSourceContentType() {
        return TYPE_NAME;
    }

    @Override
    public int getDataSourceLevel() {
        return TYPE_ID;
    }

}
