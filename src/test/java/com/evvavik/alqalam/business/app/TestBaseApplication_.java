package com.evvavik.alqalam.business.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.SoundService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.SpiceService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric runs this in place of the manifest's BaseApplication_ (it looks for "Test" + the
 * application's name), doing what BaseApplication_ does, after these host fixes:
 * - Robolectric binds no real service, so AppSpiceService's binder is registered here (the service
 *   is set up on the first bind), for NewsApi and ContentApi, and SoundService's, for the reader;
 * - its class loader outlives a test, so the singletons that hold the previous test's database
 *   and preferences are dropped;
 * - its main thread is named "SDK nn Main Thread"; MyRequestListenerNotifier tells the main thread
 *   by the name Android gives it, "main".
 */
public class TestBaseApplication_ extends BaseApplication {

    /** Classes whose static DAO, database helper or preferences singletons are dropped. */
    private static final String[] SINGLETONS = {
            "com.mellevia.robo.robospice.db.DataBaseHelper",
            "com.evvavik.alqalam.data.persistor.preference.ApiPreferences",
            "com.evvavik.alqalam.data.persistor.database.models.Content",
            "com.evvavik.alqalam.data.persistor.database.models.Index",
            "com.evvavik.alqalam.data.persistor.database.models.Chapter",
            "com.evvavik.alqalam.data.persistor.database.models.Subject",
            "com.evvavik.alqalam.data.persistor.database.models.H4",
            "com.evvavik.alqalam.data.persistor.database.models.H5",
            "com.evvavik.alqalam.data.persistor.database.models.News",
            "com.evvavik.alqalam.data.persistor.database.models.Reference",
            "com.evvavik.alqalam.data.persistor.database.models.VoiceReference",
            "com.evvavik.alqalam.data.persistor.database.models.Language.language",
            "com.evvavik.alqalam.data.persistor.database.models.book.Book",
            "com.evvavik.alqalam.data.persistor.database.models.book.BookCategory",
            "com.evvavik.alqalam.data.persistor.database.models.book.BookPerson",
            "com.evvavik.alqalam.data.persistor.database.models.category.Category",
            "com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage",
            "com.evvavik.alqalam.data.persistor.database.models.persons.Person",
            "com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage",
            "my.smart.reader.models.DatabaseHelper",
            "my.smart.reader.models.Highlight",
            "my.smart.reader.models.Mark",
            "my.smart.reader.models.Page",
            "com.artifex.mupdfdemo.database.PdfDatabaseHelper",
    };

    @Override
    public void onCreate() {
        Thread.currentThread().setName("main");
        dropSingletons();
        UpdateBooksHelper.isUpdateInProgress = false;
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(this, AppSpiceService.class), new ComponentName(this, AppSpiceService.class),
                new SpiceService.SpiceServiceBinder(null) {
                    private SpiceService service;

                    @Override
                    public synchronized SpiceService getSpiceService() {
                        if (service == null)
                            service = Robolectric.buildService(AppSpiceService.class, new Intent()).create().get();
                        return service;
                    }
                });
        // the reader binds SoundService for voice playback
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(this, SoundService.class), new ComponentName(this, SoundService.class),
                Robolectric.buildService(SoundService.class).create().get().onBind(null));
        sMyPrefs = new MyPrefs_(this);
        google_analytic_tracker_id = getResources().getString(R.string.google_analytic_tracker_id);
        super.onCreate();
    }

    private static void dropSingletons() {
        OpenHelperManager.setHelper(null);
        for (String name : SINGLETONS) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    Class<?> type = field.getType();
                    if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                    if (!Dao.class.isAssignableFrom(type) && !OrmLiteSqliteOpenHelper.class.isAssignableFrom(type)
                            && !type.getName().equals(name)) continue;
                    field.setAccessible(true);
                    Object old = field.get(null);
                    if (old instanceof OrmLiteSqliteOpenHelper) ((OrmLiteSqliteOpenHelper) old).close();
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
