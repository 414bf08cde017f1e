/*
 * Root of the content tree: an index row in the shared Content table with typeId 1 and its web id
 * read from JSON key iid. It holds the chapters given to setChapters, which are neither stored nor
 * parsed, and offers them as DataSource children alongside its title, content and web id.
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

@DatabaseTable(tableName = Index.TABLE_CONTENT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Index extends Content implements DataSource {

    @JsonIgnore
    List<Chapter> chapters;

    private static volatile Dao<Index, Integer> sDao;
    public static final int TYPE_ID = 1;
    public static final String TYPE_NAME = "I";

    public static final String JSON_WEB_ID = "iid";

    @DatabaseField(columnName = Content.COLUMN_WEB_ID)
    @JsonProperty(JSON_WEB_ID)
    private Integer webId;

    /**
     * Has no JSON key, so parsing keeps the 0 set in the constructor, because Jackson builds the
     * object with the no-arg constructor before it fills the fields.
     */
    @DatabaseField(columnName = Content.COLUMN_PARENT_ID) private Integer parentId;//Database

    public static Dao<Index, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (Index.class) {
                if (sDao == null)
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Index.class);
            }
        }
        return sDao;
    }

    public Index() {
        setTypeId(TYPE_ID);
        // Marks the root with parent 0: new Index() followed by Jackson filling iid and title
        // leaves parentId at 0, and ORMLite stores 0 in the parentId column.
        setParentId(0);
    }

    @Override
    public List<DataSource> getDataSourceChilds() {
        // The raw cast turns List<Chapter> into List<DataSource>; it returns the same list, or
        // null if setChapters was never called.
        return (List<DataSource>) (List) chapters;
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
    public List<Chapter> getChapters() {
        return chapters;
    }

    @JsonIgnore
    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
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
