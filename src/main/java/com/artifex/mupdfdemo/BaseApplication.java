/*
 * Prepares shared state once per process start, before any screen opens. The database helper is
 * created only if none exists yet. The ligature table and the Persian character table are then
 * initialized from the application context.
 */
package com.artifex.mupdfdemo;

import android.app.Application;

import com.artifex.mupdfdemo.database.PdfDatabaseHelper;
import com.artifex.mupdfdemo.encoding.PersianCharactersTable;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initDatabase();
        initDFATable();
        initPersianCharactersTable();
    }

    private void initDatabase() {
        // The guard keeps a helper that was already set up earlier in the process instead of
        // building a second one.
        if (!PdfDatabaseHelper.isDatabaseInitialized())
            PdfDatabaseHelper.init(getApplicationContext());
    }

    private void initDFATable() {
        DFALigatureTable.init(getApplicationContext());
    }

    private void initPersianCharactersTable() {
        PersianCharactersTable.init(getApplicationContext());
    }
}
