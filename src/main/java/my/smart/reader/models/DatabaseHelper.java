package my.smart.reader.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import my.smart.reader.R;

/**
 * ORMLite helper. The static init must run before the model classes' static DAO methods are used.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    protected static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    protected static final String DATE_LOCALE = "us";
    // name of the database file
    private static final String DATABASE_NAME = "smartLibraryContents.sqlite";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 2;

    private static DatabaseHelper mDatabaseHelper;

    /**
     * These tables are created on first run and dropped on upgrade. A new entity must be listed
     * here and get its DAO set in init.
     */
    private Class[] mClasses = new Class[] {Mark.class, Highlight.class, Page.class};

    public DatabaseHelper(Context context) {
        // Table configuration is read from the raw ormlite_config resource, which must match the
        // entity classes.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable
     * statements here to create the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");
            createTables();
        } catch (Exception e) {
            Log.e(TAG, "Can't create database", e);
            // Rethrown unchecked so opening the database fails instead of continuing without
            // tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            Log.i(TAG, "onUpgrade");
            // An upgrade drops every table, so raising DATABASE_VERSION deletes all stored marks,
            // highlights and pages.
            dropTables();
            // after we drop the old databases, we create the new ones
            onCreate(sqliteDatabase, connectionSource);
        } catch (Exception e) {
            Log.e(TAG, "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public static void init(Context context) {
        // The helper is held in a static field for the life of the process.
        mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            Page.setDao(mDatabaseHelper.getDao(Page.class));
            Highlight.setDao(mDatabaseHelper.getDao(Highlight.class));
            Mark.setDao(mDatabaseHelper.getDao(Mark.class));
        } catch (SQLException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * True once init has obtained the helper, even if setting the DAOs afterwards threw.
     */
    public static boolean isDataBaseCrated(){
        return mDatabaseHelper != null;
    }

    private void createTables() throws Exception {
        for (Class clazz : mClasses) {
            TableUtils.createTable(connectionSource, clazz);
        }
    }

    private void dropTables() throws Exception {
        for (Class clazz : mClasses) {
            // With ignoreErrors false, a missing table throws, which onUpgrade turns into a
            // RuntimeException.
            TableUtils.dropTable(connectionSource, clazz, false);
        }
    }

}
