/*
 * Maps one row of the VoiceReference table, which ties a reference text within a book to start and
 * end times and to start and end positions. Beyond plain fields, the class gives a lazily created
 * ORMLite DAO through getDao and two time getters that return the stored values multiplied by
 * 1000, or 0 when unset.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

@DatabaseTable(tableName = "VoiceReference")
public class VoiceReference {

    /**
     * Shared DAO, filled once by getDao; volatile so other threads see it after it is set under
     * the lock.
     */
    private static volatile Dao<VoiceReference, Integer> sDao;
    public static final String TABLE_REFERENCE = "VoiceReference";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_CONTENT_ID = "contentId";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_REFERENCE_ID = "referenceId";
    private static final String COLUMN_START_TIME = "startTime";
    private static final String COLUMN_END_TIME = "endTime";
    public static final String COLUMN_POSITION_START = "start";
    public static final String COLUMN_POSITION_END = "end";

    /* index of the reference text */
    @JsonProperty("id")
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;
    /* book Id */
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;
    /* type of the reference text */
    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;
    /* depend on content type */
    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;
    /* The reference text*/
    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;
    /**
     * Stored as given; nothing in this class reads it beyond the getter.
     */
    @DatabaseField(columnName = COLUMN_REFERENCE_ID)
    private Integer referenceId;
    /**
     * Kept as passed to the setter; only the getters scale it.
     */
    @DatabaseField(columnName = COLUMN_START_TIME)
    private Double startTime;
    @DatabaseField(columnName = COLUMN_END_TIME)
    private Double endTime;
    /**
     * Integer positions held apart from the time fields; not scaled.
     */
    @DatabaseField(columnName = COLUMN_POSITION_START)
    private Integer start;
    @DatabaseField(columnName = COLUMN_POSITION_END)
    private Integer end;

    /* Get data access object form db */
    public static Dao<VoiceReference, Integer> getDao() throws Exception {
        // Double-checked locking: the outer test avoids the lock after the first call, the inner
        // test keeps two racing threads from fetching the DAO twice.
        if (sDao == null) {
            synchronized (VoiceReference.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(VoiceReference.class);
                }
            }
        }
        return sDao;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Integer getContentId() {
        return contentId;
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

    /**
     * A stored 2.5 gives 2500.0, and a missing value gives 0 rather than null.
     */
    public double getStartTime() {
        return startTime == null ? 0 : startTime * 1000;
    }

    /**
     * Stores the value unscaled, so passing back what getStartTime returned would multiply it by
     * 1000 a second time.
     */
    public void setStartTime(Double startTime) {
        this.startTime = startTime;
    }

    /**
     * Same scaling as getStartTime: a stored 4.0 gives 4000.0, null gives 0.
     */
    public double getEndTime() {
        return endTime == null ? 0 : endTime * 1000;
    }

    public void setEndTime(Double endTime) {
        this.endTime = endTime;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }
}
