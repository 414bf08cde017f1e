/*
 * Fronts the model classes for one open book. init stores the book id in a process-wide instance,
 * replacing any earlier one. Every method passes that id along, so callers give only page numbers,
 * rectangles, text or ligatures. Bookmarks are toggled per page. Notes are created or edited,
 * found by tapped rectangle, and listed per page. Ligature page lists are stored and checked.
 */
package com.artifex.mupdfdemo.database;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"SameParameterValue", "unused"})
public class BookDatabaseManager {

    private int currentBookId;

    private static BookDatabaseManager bookDatabaseManager;

    public static void init(int currentBookId) {
        bookDatabaseManager = new BookDatabaseManager(currentBookId);
    }

    public static BookDatabaseManager instance() {
        return bookDatabaseManager;
    }

    private BookDatabaseManager(int currentBookId) {
        this.currentBookId = currentBookId;
    }

    // Deletes the bookmark if the page has one and creates it otherwise, so two calls in a row
    // leave the page as it was. The existence check and the fetch run as two separate queries.
    public void toggleBookmark(int pageNumber) {
        if (BookmarkAnnotationModel.isExist(currentBookId, pageNumber)) {
            BookmarkAnnotationModel bookmark = (BookmarkAnnotationModel) BookmarkAnnotationModel.get(currentBookId, pageNumber);
            bookmark.delete();
        } else {
            BookmarkAnnotationModel newBookmark = new BookmarkAnnotationModel(currentBookId, pageNumber);
            newBookmark.insertOrUpdate();
        }
    }

    public boolean isBookmarkExist(int pageNumber) {
        return BookmarkAnnotationModel.isExist(currentBookId, pageNumber);
    }

    public List<Integer> getBookmarkPageNumbers() {
        return BookmarkAnnotationModel.getAllPageNumbers(currentBookId);
    }

    // A null model means a new note built from the page and selection. Otherwise only the content
    // of the given note changes and its page and rectangle stay. Either way, insertOrUpdate then
    // writes it.
    public void saveNote(NoteAnnotationModel noteAnnotationModel, int pageNumber, RectF selectedRect, String content) {
        NoteAnnotationModel note;
        if (noteAnnotationModel == null) {
            note = new NoteAnnotationModel(currentBookId, pageNumber, selectedRect, content);
        } else {
            note = noteAnnotationModel;
            note.setContent(content);
        }
        note.insertOrUpdate();
    }

    public void deleteNote(NoteAnnotationModel noteAnnotationModel) {
        noteAnnotationModel.delete();
    }

    public NoteAnnotationModel getNoteAtRect(RectF rectF, int pageNumber) {
        return NoteAnnotationModel.getNoteAt(currentBookId, pageNumber, rectF);
    }

    public List<BaseAnnotationModel> getAllNotes(int pageNumber) {
        return NoteAnnotationModel.getAll(currentBookId, pageNumber);
    }

    public List<BaseModel> loadAllLigatures() {
        return LigatureIndexModel.getAll(currentBookId);
    }

    public boolean isLigatureExist(String ligatureText) {
        return LigatureIndexModel.isExist(currentBookId, ligatureText);
    }

    // Always builds a new model with no id, so saving the same ligature twice adds a second row
    // instead of replacing the first.
    public void saveLigature(String ligatureText, ArrayList<Integer> pageNumbers) {
        LigatureIndexModel ligatureIndexModel = new LigatureIndexModel();
        ligatureIndexModel.setBookId(currentBookId);
        ligatureIndexModel.setLigatureText(ligatureText);
        ligatureIndexModel.setPagesIndices(pageNumbers);
        ligatureIndexModel.insertOrUpdate();
    }
}
