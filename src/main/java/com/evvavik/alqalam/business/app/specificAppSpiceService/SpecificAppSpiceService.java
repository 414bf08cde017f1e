/*
 * A RoboSpice service whose cache is kept in the app's SQLite database through a persister
 * factory. When the cache manager is built, the database copy check runs first. Then a database
 * helper is created, and a persister factory is built from it and from a shared static class list.
 * The service runs 4 request threads, supplies no default notification, and uses its own listener
 * notifier.
 */
package com.evvavik.alqalam.business.app.specificAppSpiceService;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.evvavik.alqalam.business.app.AppSpiceService;
import com.evvavik.alqalam.data.persistor.database.DatabaseUtils;
import com.mellevia.robo.robospice.db.CInDatabaseObjectPersisterFactory;
import com.mellevia.robo.robospice.db.DataBaseHelper;
import com.mellevia.robo.robospice.interfaces.MyRequestListenerNotifier;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.request.notifier.RequestListenerNotifier;

import java.util.ArrayList;
import java.util.List;

public class SpecificAppSpiceService extends SpiceService {

    /**
     * This static list is shared by every instance. getClasses creates it on first use, so the
     * constructor leaves it non-null.
     */
    public static List<Class<?>> sClassCollection;

    public SpecificAppSpiceService() {
        getClasses();
    }

    @Override
    public final CacheManager createCacheManager(Application application) {
        application.getPackageName();

        AppSpiceService.checkCopyDataBase(application);
        DataBaseHelper helper = getDbHelper(this, application);
        // The factory receives the same static list that getClasses returns, so classes added to
        // that list are seen by this factory.
        CInDatabaseObjectPersisterFactory persisterFactory = new CInDatabaseObjectPersisterFactory(application, helper, getClasses());
        // Marks every table as already created.
        persisterFactory.setAllTableCreated(true);
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(persisterFactory);
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        return 4;
    }

    @Override
    public Notification createDefaultNotification() {
        return null;
    }

    @Override
    protected RequestListenerNotifier createRequestRequestListenerNotifier() {
        return new MyRequestListenerNotifier(getApplication());
    }

    public List<Class<?>> getClasses() {
        // A null list is replaced with a new empty one. An empty list is also replaced, so the
        // field then refers to a new object.
        if (sClassCollection == null || sClassCollection.isEmpty()) {
            sClassCollection = new ArrayList<Class<?>>();
        }
        return sClassCollection;
    }

    public static DataBaseHelper getDbHelper(Context context, Application application) {
        // The name and version come from DatabaseUtils for the given context. The upgrade callback
        // does no work when the version changes.
        DataBaseHelper helper = DataBaseHelper.getDefaultInstance(application, DatabaseUtils.getDatabaseName(context), DatabaseUtils.getDatabaseVERSION(context), new DataBaseHelper.IOnUpdateCallBak() {
            @Override
            public void onUpgrade(DataBaseHelper databaseHelper, SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

            }
        });

        return helper;
    }

}
