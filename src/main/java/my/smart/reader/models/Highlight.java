/*
 * Stores reader highlights with optional notes in an ORMLite table and maps them to JSON with
 * Jackson. The static methods all go through one shared DAO, which DatabaseHelper.init sets from
 * the open helper; until then getDao returns null. Database failures are logged instead of thrown,
 * and the queries return null when they fail, so callers must check for a null list.
 */
package my.smart.reader.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = Highlight.TABLE_HIGHLIGHT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Highlight {
    public static final String TABLE_HIGHLIGHT = "Highlight";
    private static final String TAG = Highlight.class.getSimpleName();
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_BOOK_ID = "bookId";
    public final static String COLUMN_CONTENT_TYPE = "contentType";
    public final static String COLUMN_CONTENT_ID = "contentId";
    public final static String COLUMN_START_OFFSET = "startOffset";
    public final static String COLUMN_END_OFFSET = "endOffset";
    public final static String COLUMN_COLOR = "color";
    public final static String COLUMN_CREATION_DATE = "creationDate";
    public final static String COLUMN_NOTE = "note";
    public final static String COLUMN_HIGHLIGHTED_CONTENT = "highlightedContent";

    /**
     * Shared by all instances and static methods, and set through setDao with a raw Dao.
     */
    private static Dao<Highlight, Integer> mDao;

    /**
     * Filled in by the database on insert; persist uses it to choose between inserting and
     * updating.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;

    /**
     * Stored in the table and used to filter queries, but left out of JSON.
     */
    @JsonIgnore(true)
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;

    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;

    /**
     * Character offsets inside one content item; the queries compare a highlight's start against a
     * range's end and its end against a range's start.
     */
    @DatabaseField(columnName = COLUMN_START_OFFSET)
    private Integer startOffset;

    @DatabaseField(columnName = COLUMN_END_OFFSET)
    private Integer endOffset;

    /**
     * Kept as a long of epoch milliseconds in the table, and written to JSON as a string in the
     * pattern year-month-day hour:minute:second.
     */
    @DatabaseField(columnName = COLUMN_CREATION_DATE, dataType = DataType.DATE_LONG)
    @JsonFormat(locale = DatabaseHelper.DATE_LOCALE, pattern = DatabaseHelper.DATE_FORMAT,
            shape = JsonFormat.Shape.STRING)
    private Date creationDate;

    @JsonProperty("note")
    @DatabaseField(columnName = COLUMN_NOTE)
    private String note;

    @DatabaseField(columnName = COLUMN_HIGHLIGHTED_CONTENT)
    @JsonProperty("highlightedContent")
    private String highlightedContent;

    /**
     * A primitive, so a highlight whose color was never set holds 0.
     */
    @DatabaseField(columnName = COLUMN_COLOR)
    private int color;

    /**
     * createOrUpdate inserts when the id is null or not yet in the table and updates that row
     * otherwise; a failure is only logged.
     */
    public static void persist (Highlight highlight) {
        try {
            getDao().createOrUpdate(highlight);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Newest first, since creation date is sorted descending; returns null on failure rather than
     * an empty list.
     */
    public static List<Highlight> getAll(int bookId) {
        try {
            QueryBuilder<Highlight, Integer> highlightQueryBuilder = getDao().queryBuilder();
            highlightQueryBuilder.where().eq(COLUMN_BOOK_ID, bookId);
            highlightQueryBuilder.orderBy(COLUMN_CREATION_DATE, false);
            return highlightQueryBuilder.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Finds highlights overlapping the range with strict comparisons, so touching does not count:
     * a highlight from 10 to 20 matches the range 15 to 30 but not 20 to 30.
     */
    public static List<Highlight> getAll(int bookId, String contentType,
                                         int contentId, int startOffset, int endOffset) {
        try {
            QueryBuilder<Highlight, Integer> highlightQueryBuilder = getDao().queryBuilder();
            highlightQueryBuilder.where().
                    eq(COLUMN_BOOK_ID, bookId)
                    .and().eq(COLUMN_CONTENT_TYPE, contentType)
                    .and().eq(COLUMN_CONTENT_ID, contentId)
                    .and().lt(COLUMN_START_OFFSET, endOffset)
                    .and().gt(COLUMN_END_OFFSET, startOffset);
            highlightQueryBuilder.prepareStatementString();
            return highlightQueryBuilder.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Uses the same overlap test against the page's range, but inclusive at both ends, so a
     * highlight from 10 to 20 does match a page starting at 20.
     */
    public static List<Highlight> getAll(Page page) {
        try {
            QueryBuilder<Highlight, Integer> highlightQueryBuilder = getDao().queryBuilder();
            highlightQueryBuilder.where().
                    eq(COLUMN_BOOK_ID, page.getBookId())
                    .and().eq(COLUMN_CONTENT_TYPE, page.getContentType())
                    .and().eq(COLUMN_CONTENT_ID, page.getContentId())
                    .and().le(COLUMN_START_OFFSET, page.getEndOffset())
                    .and().ge(COLUMN_END_OFFSET, page.getStartOffset());
            highlightQueryBuilder.prepareStatementString();
            return highlightQueryBuilder.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Removes every highlight of the book in one statement; a SQLException is logged.
     */
    public static void delete(int bookId) {
        try {
            DeleteBuilder<Highlight, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq(COLUMN_BOOK_ID, bookId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Deletes the listed highlights by their ids and logs any failure.
     */
    public static void delete(List<Highlight> highlights) {
        try {
            getDao().delete(highlights);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public static Dao<Highlight, Integer> getDao() {
        return mDao;
    }

    public static void setDao(Dao dao) {
        mDao = dao;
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

    public Integer getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(Integer startOffset) {
        this.startOffset = startOffset;
    }

    public Integer getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(Integer endOffset) {
        this.endOffset = endOffset;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Formats the creation date with DATE_FORMAT in the English locale, the same pattern the JSON
     * form uses.
     */
    public String getCreationDate(boolean reset) {
        return new SimpleDateFormat(DatabaseHelper.DATE_FORMAT, Locale.ENGLISH).format(getCreationDate());
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHighlightedContent() {
        return highlightedContent;
    }

    public void setHighlightedContent(String highlightedContent) {
        this.highlightedContent = highlightedContent;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

}
