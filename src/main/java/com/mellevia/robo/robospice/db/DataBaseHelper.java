/*
 * Wraps RoboSpice's ORMLite database helper as one lazily created, shared instance and passes
 * schema upgrades on to the app. The first call to the four-argument getDefaultInstance builds the
 * helper and stores the upgrade callback. Later calls return that same helper and ignore their
 * arguments. The no-argument getDefaultInstance only returns an existing helper, so it must come
 * after that first call. onUpgrade runs the parent's upgrade before the callback.
 */
package com.mellevia.robo.robospice.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import java.io.File;
import java.io.InputStream;

public class DataBaseHelper extends RoboSpiceDatabaseHelper {

	public static interface IOnUpdateCallBak {

		void onUpgrade(DataBaseHelper helper, SQLiteDatabase database,
				ConnectionSource connectionSource, int oldVersion,
				int newVersion);

	};

	public IOnUpdateCallBak mIOnUpdateCallBak;

	/**
	 * volatile so the double-checked locking below sees a fully built instance from other threads.
	 */
	private volatile static DataBaseHelper defaultInstance;

	public static DataBaseHelper getDefaultInstance(Application app,
			String databaseName, int databaseVersion, IOnUpdateCallBak callBak) {
		if (defaultInstance == null) {
			synchronized (DataBaseHelper.class) {
				// Checked again inside the lock because another thread may have created the helper
				// while this one waited.
				if (defaultInstance == null)

				{
					defaultInstance = new DataBaseHelper(app, databaseName,
							databaseVersion);
					// The callback is set only here, so one passed to a later call is dropped.
					defaultInstance.mIOnUpdateCallBak = callBak;
				}
			}
		}
		return defaultInstance;
	}

	public static DataBaseHelper getDefaultInstance() throws Exception {
		// Throws instead of building a helper, since no application or database details are at
		// hand.
		if (defaultInstance == null)
			throw new Exception("DataBaseHelper defaultInstance is null ");

		return defaultInstance;
	}

	public DataBaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion, int configFileId) {
		super(context, databaseName, factory, databaseVersion, configFileId);
	}

	public DataBaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion,
			InputStream configFileStream) {
		super(context, databaseName, factory, databaseVersion,
				configFileStream);
	}

	public DataBaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion, File configFile) {
		super(context, databaseName, factory, databaseVersion, configFile);
	}

	public DataBaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	public DataBaseHelper(Application app, String databaseName,
			int databaseVersion) {
		super(app, databaseName, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		super.onCreate(database, connectionSource);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		super.onUpgrade(database, connectionSource, oldVersion, newVersion);
		String mes = "oldVersion:" + oldVersion + ",newVersion:" + newVersion;

		// Null when no callback was given; then only the parent's upgrade runs.
		if (this.mIOnUpdateCallBak != null)
			mIOnUpdateCallBak.onUpgrade(this, database, connectionSource,
					oldVersion, newVersion);
	}

}
