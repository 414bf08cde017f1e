/*
 * Maps a saved reading position in a book, given by content type, content id and start offset and
 * stamped with a creation date, to the Mark table through ORMLite and to JSON through Jackson. All
 * static helpers go through one Dao held in a static field, so setDao must run before any of them;
 * until then getDao returns null. The helpers catch failures, log only the message and return an
 * empty list or nothing, so callers cannot tell a failed read from an empty one.
 */
package my.smart.reader.models;

import android.util.Log;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "Mark")
public class Mark {

    public static final String TABLE_MARK = "Mark";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_BOOK_ID = "bookId";

    public static final String COLUMN_CONTENT_TYPE = "contentType";

    public static final String COLUMN_CONTENT_ID = "contentId";

    public static final String COLUMN_CREATION_DATE = "creationDate";

    public static final String COLUMN_START_OFFSET = "startOffset";

    private static final String TAG = Mark.class.getSimpleName();

    private static Dao<Mark, Integer> mDao = null;

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;

    /**
     * Stored in the database but left out of JSON in both directions, so a deserialized mark has a
     * null bookId until one is set.
     */
    @JsonIgnore(true)
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;

    @JsonProperty("contentId")
    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;

    @DatabaseField(columnName = COLUMN_START_OFFSET)
    private Integer startOffset;

    /**
     * DATE_LONG stores the date as a millisecond count, which keeps sorting by this column
     * chronological.
     */
    @DatabaseField(columnName = COLUMN_CREATION_DATE, dataType = DataType.DATE_LONG)
    private Date creationDate;

    /**
     * Has no DatabaseField, so it is never stored in or read back from the table; it lives only on
     * the object and in JSON.
     */
    private Integer endOffset;

    /**
     * createOrUpdate inserts when the id is null or not yet in the table and updates the existing
     * row otherwise; on insert ORMLite writes the generated id back into the object.
     */
    public static void persist(Mark bookMark) {
        try {
            getDao().createOrUpdate(bookMark);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public static List<Mark> getAll() {
        try {
            return getDao().queryForAll();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return new LinkedList<>();
    }

    /**
     * The false flag sorts creation dates descending, so the book's marks come back newest first.
     */
    public static List<Mark> getAll(int bookId) {
        try {
            QueryBuilder<Mark, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq(COLUMN_BOOK_ID, bookId);
            queryBuilder.orderBy(COLUMN_CREATION_DATE, false);
            return queryBuilder.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return new LinkedList<>();
    }

    /**
     * Removes every mark of the book at once. Only SQLException is caught here, so other runtime
     * exceptions reach the caller.
     */
    public static void delete(int bookId) {
        try {
            DeleteBuilder<Mark, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq(COLUMN_BOOK_ID, bookId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Deletes by primary key only, so the mark must carry the id it received when persisted.
     */
    public static void delete(Mark bookMark) {
        try {
            getDao().deleteById(bookMark.getId());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public static Dao<Mark, Integer> getDao() {
        return mDao;
    }

    public static void setDao(Dao dao) {
        Mark.mDao = dao;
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

    public Integer getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(Integer startOffset) {
        this.startOffset = startOffset;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * The flag is never read; each call formats as year-month-day and 24-hour time in the default
     * time zone, with a new SimpleDateFormat because that class keeps mutable state and cannot be
     * shared across threads.
     */
    public String getCreationDate(boolean formatted) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return format.format(getCreationDate());
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getContentId() {
        return contentId;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    public Integer getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(Integer endOffset) {
        this.endOffset = endOffset;
    }
}
