/*
 * A news item read from JSON with Jackson and stored in its own News table with ORMLite, keyed by
 * the id that the JSON supplies rather than one the database generates. Each field takes its JSON
 * key and column name from the constants. The two dates arrive as strings in the DatabaseUtils
 * pattern and are stored as longs. Equality and hash code rest on the id alone, and a lazily built
 * DAO serves the table.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.data.persistor.database.BaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.evvavik.alqalam.data.persistor.database.DatabaseUtils.DATE_FORMAT;
import static com.evvavik.alqalam.data.persistor.database.DatabaseUtils.DATE_LOCALE;

/**
 * The literal equals TABLE_NEWS, so the two must change together to stay the same.
 */
@DatabaseTable(tableName = "News")
@JsonIgnoreProperties(ignoreUnknown = true)
public class News extends BaseTable {

    public static final String TABLE_NEWS = "News";
    private static volatile Dao<News, Integer> sDao;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_FEATURE = "feature";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ADDED_DATE = "addedDate";
    public static final String COLUMN_UPDATE_DATE = "updateDate";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_IMAGE_FILE = "imageFile";
    public static final String COLUMN_PLACE = "place";
    public static final String COLUMN_SHORT = "short";

    public static final String JSON_ID = "ID";
    public static final String JSON_ACTIVE = "active";
    public static final String JSON_LANGUAGE = "lang";
    public static final String JSON_FEATURE = "feature";
    public static final String JSON_TITLE = "title";
    public static final String JSON_ADDED_DATE = "adddate";
    public static final String JSON_UPDATE = "update";
    public static final String JSON_BODY = "body";
    public static final String JSON_IMAGE_FILE = "image";
    public static final String JSON_PLACE = "place";
    public static final String JSON_SHORT = "short";

    /**
     * Primary key taken from JSON key ID and not generated, so it has to be set before the row is
     * stored.
     */
    @JsonProperty(JSON_ID)
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    @JsonProperty(JSON_ACTIVE)
    @DatabaseField(columnName = COLUMN_ACTIVE)
    private int active;

    @JsonProperty(JSON_FEATURE)
    @DatabaseField(columnName = COLUMN_FEATURE)
    private String feature;

    @JsonProperty(JSON_TITLE)
    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;

    /**
     * Jackson parses the string with DATE_FORMAT and DATE_LOCALE, and ORMLite stores the Date as
     * epoch milliseconds in a long column.
     */
    @JsonProperty(JSON_ADDED_DATE)
    @DatabaseField(columnName = COLUMN_ADDED_DATE, dataType = DataType.DATE_LONG)
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern = DATE_FORMAT, locale = DATE_LOCALE)
    private Date addedDate;

    /**
     * Handled the same way as addedDate, with JSON key update and column updateDate.
     */
    @JsonProperty(JSON_UPDATE)
    @DatabaseField(columnName = COLUMN_UPDATE_DATE, dataType = DataType.DATE_LONG)
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern = DATE_FORMAT, locale = DATE_LOCALE)
    private Date d_update;

    @JsonProperty(JSON_BODY)
    @DatabaseField(columnName = COLUMN_BODY)
    private String body;

    @JsonProperty(JSON_IMAGE_FILE)
    @DatabaseField(columnName = COLUMN_IMAGE_FILE)
    private String imageFile;

    @JsonProperty(JSON_PLACE)
    @DatabaseField(columnName = COLUMN_PLACE)
    private int place;

    @JsonProperty(JSON_LANGUAGE)
    @DatabaseField(columnName = COLUMN_LANGUAGE)
    private String language;

    @JsonProperty(JSON_SHORT)
    @DatabaseField(columnName = COLUMN_SHORT)
    private String shortOfNews;

    /**
     * Built on the first call under the class lock and cached in the volatile field for later
     * calls.
     */
    public static Dao<News, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (News.class) {
                if (sDao == null)
                    sDao = DataBaseHelper.getDefaultInstance().getDao(News.class);
            }
        }
        return sDao;
    }

    public News() {
    }

    public News(Integer id) {
        this.id = id;
    }

    /**
     * Formats addedDate with DATE_FORMAT in the default locale, not DATE_LOCALE. A new formatter
     * is built on each call, so no SimpleDateFormat instance, which is not thread-safe, is shared.
     * addedDate must be set.
     */
    public String getDateOfAdding() {
        return new SimpleDateFormat(DATE_FORMAT).format(addedDate);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public Date getD_update() {
        return d_update;
    }

    public void setD_update(Date d_update) {
        this.d_update = d_update;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * Boxes the int field; setPlace needs a non-null argument because it unboxes it into that
     * field.
     */
    public Integer getPlace() {
        return place;
    }

    public void setPlace(Integer place) {
        this.place = place;
    }

    public String getShortOfNews() {
        return shortOfNews;
    }

    public void setShortOfNews(String shortOfNews) {
        this.shortOfNews = shortOfNews;
    }

    /**
     * Two items are equal when they are of exactly the same class and have equal ids, whatever
     * their other fields hold; getClass rather than instanceof keeps subclasses unequal. Both
     * objects need a non-null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        News news = (News) o;

        if (!id.equals(news.id))
            return false;

        return true;
    }

    /**
     * Hashes only the id, matching equals, so items with the same id land in the same bucket in
     * hash sets and maps.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
