/*
 * Jackson reads a news or book text reply into this class, and OrmLite maps it to the ResponseData
 * table. Unknown keys are ignored, so new server fields do not break parsing. Only id has a
 * DatabaseField, so a row holds nothing but the generated key. Each getter returns null when its
 * key was absent. The "h4" and "h5" keys fill h4List and h5List.
 */
package com.evvavik.alqalam.data.persistor.database;

import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * Reply of the news and book text requests. RoboSpice caches it by its generated id; the lists
 * are not stored in its table.
 */
@DatabaseTable(tableName = "ResponseData")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseData {

    /**
     * Null until OrmLite inserts the row and assigns the generated value.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;

    @JsonProperty("news")
    private Collection<News> news;

    @JsonProperty("indexes")
    private Collection<Index> indexes;

    @JsonProperty("chapters")
    private Collection<Chapter> chapters;

    @JsonProperty("subjects")
    private Collection<Subject> subjects;

    @JsonProperty("h4")
    private Collection<H4> h4List;

    @JsonProperty("h5")
    private Collection<H5> h5List;

    public Collection<News> getNews() {
        return news;
    }

    public Collection<Index> getIndexes() {
        return indexes;
    }

    public Collection<Chapter> getChapters() {
        return chapters;
    }

    public Collection<Subject> getSubjects() {
        return subjects;
    }

    public Collection<H4> getH4List() {
        return h4List;
    }

    public Collection<H5> getH5List() {
        return h5List;
    }
}
