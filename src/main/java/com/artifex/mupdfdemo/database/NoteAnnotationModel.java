/*
 * ORMLite table of text notes, each tied to a book, a page and a selection rectangle kept as four
 * floats, plus content and creation time. getNoteAt finds the note whose rectangle holds a tapped
 * rectangle by loading all notes of the page and testing each in turn. getRect gives the same
 * rectangle in integer form.
 */
package com.artifex.mupdfdemo.database;

import android.graphics.Rect;
import android.graphics.RectF;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = NoteAnnotationModel.TABLE_NAME)
public class NoteAnnotationModel extends BaseAnnotationModel {

    public static List<BaseAnnotationModel> getAll(int bookId, int pageNumber) {
        return BaseAnnotationModel.getAll(NoteAnnotationModel.class, bookId, pageNumber);
    }

    /**
     * Both rectangles are truncated to whole units before comparing, and the first note in query
     * order whose rectangle fully holds the tap wins. For example, a tap of (10.7, 20.2, 12.9,
     * 22.5) becomes (10, 20, 12, 22) and matches a note at (5, 15, 30, 40). Returns null when no
     * note contains the tap.
     */
    public static NoteAnnotationModel getNoteAt(int bookId, int page, RectF rectF) {
        RectF tapRect = new RectF((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        List<BaseAnnotationModel> currentPageNotes = getAll(bookId, page);
        for (BaseAnnotationModel modelNote : currentPageNotes) {
            NoteAnnotationModel note = (NoteAnnotationModel) modelNote;
            RectF noteRect = new RectF((int) note.getSelectedLeft(), (int) note.getSelectedTop(), (int)
                    note.getSelectedRight(), (int) note.getSelectedBottom());
            // RectF.contains is false whenever noteRect is empty, so a selection with zero width
            // or height after truncation never matches.
            if (noteRect.contains(tapRect))
                return note;
        }
        return null;
    }

    protected static final String TABLE_NAME = "note";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CREATION_DATE = "creation_date";
    private static final String COLUMN_SELECTION_LEFT = "selection_left";
    private static final String COLUMN_SELECTION_RIGHT = "selection_right";
    private static final String COLUMN_SELECTION_TOP = "selection_top";
    private static final String COLUMN_SELECTION_BOTTOM = "selection_bottom";
    private static final String COLUMN_CONTENT = "content";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = BaseAnnotationModel.COLUMN_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = BaseAnnotationModel.COLUMN_PAGE_NUMBER)
    private Integer pageNumber;

    @DatabaseField(columnName = COLUMN_CREATION_DATE, dataType = DataType.DATE_LONG)
    private Date creationDate;

    /**
     * Selection edges in the page units the caller passed; NoteView multiplies the top by zoom for
     * display.
     */
    @DatabaseField(columnName = COLUMN_SELECTION_LEFT)
    private float selectedLeft;

    @DatabaseField(columnName = COLUMN_SELECTION_RIGHT)
    private float selectedRight;

    @DatabaseField(columnName = COLUMN_SELECTION_TOP)
    private float selectedTop;

    @DatabaseField(columnName = COLUMN_SELECTION_BOTTOM)
    private float selectedBottom;

    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;

    /**
     * No-argument constructor that ORMLite uses to build objects from rows.
     */
    @SuppressWarnings("unused")
    public NoteAnnotationModel() {
    }

    /**
     * Copies the four edges from the selection and stamps the creation time now; the id stays null
     * until the note is saved.
     */
    public NoteAnnotationModel(int bookId, int pageNumber, RectF selectionCoordinate, String content) {
        this.bookId = bookId;
        this.pageNumber = pageNumber;
        this.setSelectedLeft(selectionCoordinate.left);
        this.setSelectedRight(selectionCoordinate.right);
        this.setSelectedTop(selectionCoordinate.top);
        this.setSelectedBottom(selectionCoordinate.bottom);
        this.content = content;
        this.creationDate = new Date();
    }

    /**
     * Each cast truncates toward zero, so an edge of 10.9 becomes 10.
     */
    public Rect getRect() {
        return new Rect((int) getSelectedLeft(), (int) getSelectedTop(), (int) getSelectedRight(),
                (int) getSelectedBottom());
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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getSelectedLeft() {
        return selectedLeft;
    }

    public void setSelectedLeft(float selectedLeft) {
        this.selectedLeft = selectedLeft;
    }

    public float getSelectedRight() {
        return selectedRight;
    }

    public void setSelectedRight(float selectedRight) {
        this.selectedRight = selectedRight;
    }

    public float getSelectedTop() {
        return selectedTop;
    }

    public void setSelectedTop(float selectedTop) {
        this.selectedTop = selectedTop;
    }

    public float getSelectedBottom() {
        return selectedBottom;
    }

    public void setSelectedBottom(float selectedBottom) {
        this.selectedBottom = selectedBottom;
    }
}
