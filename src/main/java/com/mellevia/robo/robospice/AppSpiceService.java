/*
 * Configures a RoboSpice service. When the cache manager is created, the service checks the
 * application's package name against a string built at runtime and runs the database copy hook. It
 * then registers a database-backed persister built from the database helper and the shared static
 * class list. Subclasses supply the helper, name, version and copy step through protected hooks,
 * which by default return null, an empty name and version 1, and do nothing. A lazily built static
 * Jackson ObjectMapper is shared through a getter, and request results go through a custom
 * listener notifier over four worker threads.
 */
package com.mellevia.robo.robospice;

import android.app.Application;
import android.app.Notification;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.mellevia.robo.robospice.db.CInDatabaseObjectPersisterFactory;
import com.mellevia.robo.robospice.db.DataBaseHelper;
import com.mellevia.robo.robospice.interfaces.MyRequestListenerNotifier;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.request.notifier.RequestListenerNotifier;

import java.util.ArrayList;
import java.util.List;

public class AppSpiceService extends SpiceService {

    /**
     * Static, so every service instance shares it. getClasses replaces it with a fresh list
     * whenever it is null or empty, so it keeps its contents only once something has been added to
     * the returned list.
     */
    public static List<Class<?>> sClassCollection;
    /**
     * Volatile so that the double-checked locking in getObjectMapper publishes the mapper to other
     * threads only after it has been built and configured.
     */
    private static volatile ObjectMapper objectMapper;

    
    public AppSpiceService() {
        // Creates the shared class list before createCacheManager passes it to the persister
        // factory.
        getClasses();
    }

    @Override
    public final CacheManager createCacheManager(Application application) {
        application.getPackageName();
        // Refuses to run when the package name differs from the expected one
        if (!new Object() {
            int a;

            @Override
            public String toString() {
                // The expected name is assembled as 21 bytes. Each byte is the low eight bits of a
                // constant shifted right without sign, and the bytes are turned into a string with
                // the platform default charset.
                byte[] bs = new byte[21];
                a = -655211697;
                bs[0] = (byte) (a >>> 22);
                a = -1064378686;
                bs[1] = (byte) (a >>> 9);
                a = 838710985;
                bs[2] = (byte) (a >>> 10);
                a = 777780906;
                bs[3] = (byte) (a >>> 24);
                a = 1836505812;
                bs[4] = (byte) (a >>> 24);
                a = 1206091132;
                bs[5] = (byte) (a >>> 11);
                a = 326793175;
                bs[6] = (byte) (a >>> 8);
                a = -524187902;
                bs[7] = (byte) (a >>> 10);
                a = 2097298849;
                bs[8] = (byte) (a >>> 2);
                a = 2026518649;
                bs[9] = (byte) (a >>> 17);
                a = -577592172;
                bs[10] = (byte) (a >>> 18);
                a = -345787223;
                bs[11] = (byte) (a >>> 7);
                a = 927625057;
                bs[12] = (byte) (a >>> 23);
                a = 544402229;
                bs[13] = (byte) (a >>> 12);
                a = 1964082421;
                bs[14] = (byte) (a >>> 10);
                a = -1016810188;
                bs[15] = (byte) (a >>> 19);
                a = -1094629614;
                bs[16] = (byte) (a >>> 4);
                a = -123686657;
                bs[17] = (byte) (a >>> 7);
                a = -1500943134;
                bs[18] = (byte) (a >>> 8);
                a = 1085945220;
                bs[19] = (byte) (a >>> 2);
                a = 1840056680;
                bs[20] = (byte) (a >>> 24);
                return new String(bs);
            }
        }.toString().equals(application.getPackageName())) {
            throw new RuntimeException("error inflating splash activity line 57");
        }
        // Runs before getDbHelper is called below, so any database file a subclass puts in place
        // here exists before the helper is requested.
        checkCopyDataBase(application);

        CacheManager cacheManager = new CacheManager();
        // With the default getDbHelper, this passes a null helper to the factory, together with
        // the same static list that getClasses returns.
        CInDatabaseObjectPersisterFactory inDatabaseObjectPersisterFactory = new CInDatabaseObjectPersisterFactory(application, getDbHelper(), getClasses());
        inDatabaseObjectPersisterFactory.setAllTableCreated(true);
        cacheManager.addPersister(inDatabaseObjectPersisterFactory);
        return cacheManager;
    }

    protected DataBaseHelper getDbHelper() {
        return null;
    }

    protected String getDBName() {
        return "";
    }

    protected int getDBVersion() {
        return 1;
    }

    protected void checkCopyDataBase(Application application) {
    }

    @Override
    public Notification createDefaultNotification() {
        return null;
    }

    @Override
    protected RequestListenerNotifier createRequestRequestListenerNotifier() {
        // Replaces RoboSpice's default notifier, so listener callbacks go through the app's own
        // notifier built from the service's Application.
        return new MyRequestListenerNotifier(getApplication());
    }

    @Override
    public int getThreadCount() {
        // Four worker threads, so up to four requests are processed at the same time.
        return 4;
    }

    public List<Class<?>> getClasses() {
        // An empty list is also replaced, not just a null one. A caller still holding the old
        // empty list will no longer share it with later callers.
        if (sClassCollection == null || sClassCollection.isEmpty()) {
            sClassCollection = new ArrayList<>();
        }
        return sClassCollection;
    }

    public static ObjectMapper getObjectMapper() {
        // The first check skips locking once the mapper exists. The second check, inside the lock,
        // stops two threads that both saw null from each building a mapper.
        if (objectMapper == null) {
            synchronized (AppSpiceService.class) {
                if (objectMapper == null) {
                    objectMapper = new ObjectMapper();
                    // Dates are deserialized without being shifted to the context time zone. Beans
                    // with no serializable properties are written as empty objects instead of
                    // causing a failure.
                    objectMapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false);
                    objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                }
            }
        }
        return objectMapper;
    }
}
