/*
 * Stores a book's laid-out pages in the Page table through ORMLite, each row holding one page's
 * text and its offsets into a content item. Rows are also tagged with the layout they were
 * computed for, so pages for several orientations and fonts of one book sit side by side and
 * getAll picks out one layout. Every static helper uses one shared Dao that setDao must supply
 * first. Many pages are written through batch tasks, and reads, unlike the other helpers, turn
 * failure into an unchecked exception.
 */
package my.smart.reader.models;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

@DatabaseTable(tableName = "Page")
public class Page implements Serializable {

    public static final String TABLE_PAGE = "Page";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_BOOK_ID = "bookId";
    private static final String COLUMN_PAGE_NUMBER = "pageNumber";
    private static final String COLUMN_CONTENT_TEXT = "contentText";
    private static final String COLUMN_CONTENT_TYPE = "contentType";
    private static final String COLUMN_CONTENT_ID = "contentId";
    private static final String COLUMN_START_OFFSET = "startOffset";
    private static final String COLUMN_END_OFFSET = "endOffset";
    private static final String COLUMN_IS_PORTRAIT = "isPortrait";
    private static final String COLUMN_FONT_NAME = "fontName";
    private static final String COLUMN_FONT_SIZE = "fontSize";
    private static final String TAG = Page.class.getSimpleName();
    private static Dao<Page, Integer> mDao = null;
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;
    @DatabaseField(columnName = COLUMN_PAGE_NUMBER)
    private Integer pageNumber;
    @DatabaseField(columnName = COLUMN_CONTENT_TEXT)
    private String contentText;
    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;
    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;
    @DatabaseField(columnName = COLUMN_START_OFFSET)
    private Integer startOffset;
    @DatabaseField(columnName = COLUMN_END_OFFSET)
    private Integer endOffset;
    /**
     * The column default is true, while a newly constructed Page holds false here until
     * setPortrait runs.
     */
    @DatabaseField(columnName = COLUMN_IS_PORTRAIT, defaultValue = "true")
    private boolean isPortrait;
    @DatabaseField(columnName = COLUMN_FONT_NAME)
    private String fontName;
    @DatabaseField(columnName = COLUMN_FONT_SIZE)
    private Integer fontSize;

    public static void persist(Page page) {
        try {
            getDao().createOrUpdate(page);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * ORMLite runs the whole loop as one batch task, inside a transaction where the database
     * supports it, instead of committing page by page. The Callable's own result is discarded;
     * true means the batch ran without throwing, and an exception from any page is logged and
     * gives false.
     */
    public static boolean persist(final List<Page> pageList) {
        try {
            // Final so the anonymous Callable can reach the same Dao.
            final Dao<Page, Integer> dao = getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (Page page : pageList) {
                        dao.createOrUpdate(page);
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * Same batch write as the list form but over the map's values; keys are ignored and iteration
     * order is unspecified, which does not matter because each page carries its own page number.
     */
    public static boolean persist(final ConcurrentHashMap<Integer, Page> pageList) {
        try {
            final Dao<Page, Integer> dao = getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (Map.Entry<Integer, Page> entry : pageList.entrySet()) {
                        dao.createOrUpdate(entry.getValue());
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * All four conditions are joined with AND, so a page is returned only when book, orientation,
     * font name and font size all match, in ascending page-number order. Failures are logged and
     * rethrown as a RuntimeException holding only the message, with no cause attached.
     */
    public static List<Page> getAll(Integer bookId, boolean isPortrait, String fontName, Integer fontSize) {
        try {
            QueryBuilder<Page, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq(COLUMN_BOOK_ID, bookId).and().
                    eq(COLUMN_IS_PORTRAIT, isPortrait).and().
                    eq(COLUMN_FONT_NAME, fontName).and().
                    eq(COLUMN_FONT_SIZE, fontSize);
            queryBuilder.orderBy(COLUMN_PAGE_NUMBER, true);
            return queryBuilder.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Matches only the book id, so pages of every layout of that book are removed. Only
     * SQLException is caught.
     */
    public static void delete(int bookId) {
        try {
            DeleteBuilder<Page, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq(COLUMN_BOOK_ID, bookId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public static Dao<Page, Integer> getDao() {
        return mDao;
    }

    public static void setDao(Dao dao) {
        Page.mDao = dao;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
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

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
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

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }
}
