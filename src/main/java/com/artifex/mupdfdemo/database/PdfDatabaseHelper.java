/*
 * Opens the app's SQLite file through ORMLite and owns the schema for the three model tables
 * listed in mClasses. One helper is kept in a static field, which init sets and getDatabaseHelper
 * returns for the DAO lookups in BaseModel. On a version change, all three tables are dropped and
 * rebuilt, which discards stored rows.
 */
package com.artifex.mupdfdemo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class PdfDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "smartLibraryPDFContents.sqlite";

	private static final int DATABASE_VERSION = 1;

	/**
	 * A class added here is both created and dropped. A schema change reaches existing installs
	 * only when DATABASE_VERSION is raised, since that is what triggers onUpgrade.
	 */
	private Class[] mClasses = {
			BookmarkAnnotationModel.class,
			NoteAnnotationModel.class,
			LigatureIndexModel.class
	};

	public PdfDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			createTables();
		} catch (Exception e) {
			// onCreate cannot throw checked exceptions, so failures are wrapped.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			dropTables();

			onCreate(sqLiteDatabase, connectionSource);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static PdfDatabaseHelper mDatabaseHelper;

	/**
	 * Each call builds a new helper in place of the stored one.
	 */
	public static void init(Context context) {
		mDatabaseHelper = new PdfDatabaseHelper(context);
	}

	public static boolean isDatabaseInitialized() {
		return mDatabaseHelper != null;
	}

	public static PdfDatabaseHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}

	private void createTables() throws Exception {
		for (Class clazz : mClasses) {
			TableUtils.createTable(connectionSource, clazz);
		}
	}

	private void dropTables() throws Exception {
		for (Class clazz : mClasses) {
			// With ignoreErrors set to false, a failed drop throws, and onUpgrade rethrows it as a
			// RuntimeException.
			TableUtils.dropTable(connectionSource, clazz, false);
		}
	}
}
