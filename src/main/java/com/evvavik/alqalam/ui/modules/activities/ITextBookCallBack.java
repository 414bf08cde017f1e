/*
 * Declares what the reader's parts can ask of the screen that hosts them. They can read the book
 * id, content view, page map and indexes, change text size, font or background colour, open the
 * summary, index, mark and note dialogs, and open a local PDF file.
 */
package com.evvavik.alqalam.ui.modules.activities;

import android.content.Context;

import com.evvavik.alqalam.data.persistor.database.models.Index;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.ContentView;
import my.smart.reader.models.Page;

/**
 * What the reader's toolbar, menus, page fragments and selection handler ask of the reader screen.
 */
public interface ITextBookCallBack {
    long getBookID();

    ContentView getContentView();

    void updateTextChange(int textSizeDp, boolean currentPage);

    void updateFontChange(String fontName, boolean currentPage);

    void updateBackColor(Context context, int color);

    void showSummaryDialog();

    void showIndexDialog();

    void showMarkDialog();

    void showNoteDialog();

    void openLocalPdf(File pdfFile);

    ConcurrentHashMap<Integer, Page> getPages();

    List<Index> getBookIndexes();
}
