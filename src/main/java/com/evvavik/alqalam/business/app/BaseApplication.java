/*
 * Application entry point that prepares shared state and starts background syncs when the process
 * starts. onCreate publishes the application context and preferences as static fields and seeds
 * the stored last-update dates on first install. It sets up analytics, debugging and the locale,
 * then copies and opens the local database. Next it asks the persons, categories and languages
 * services for changes since their stored dates, saving one request time on each success. Static
 * helpers let other code register and cancel spice requests by an integer reference, hold the
 * current activity, and set screen brightness while saving it to preferences.
 */
package com.evvavik.alqalam.business.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import org.androidannotations.annotations.res.StringRes;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.artifex.mupdfdemo.database.PdfDatabaseHelper;
import com.artifex.mupdfdemo.encoding.PersianCharactersTable;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.specificAppSpiceService.SpecificAppSpiceService;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.api.webServices.categories.CategoriesApi;
import com.evvavik.alqalam.data.api.webServices.categories.CategoriesCallback;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;
import com.evvavik.alqalam.data.api.webServices.langauges.LangaugesApi;
import com.evvavik.alqalam.data.api.webServices.langauges.LangaugesCallback;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.api.webServices.persons.PersonsApi;
import com.evvavik.alqalam.data.api.webServices.persons.PersonsCallback;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.evvavik.alqalam.ui.modules.activities.ActionBarActivity;
import com.mellevia.robo.robospice.NotAggCasheSpiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.smart.reader.ContentView;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class BaseApplication extends Application {
    /**
     * Application context, assigned at the start of onCreate; static code such as Locale and the
     * API callbacks reads it, so it is null before then.
     */
    public static Context context;
    @Pref
    public static MyPrefs_ sMyPrefs;
    /**
     * Injected from the string resource of the same name; the literal value "empty" makes
     * getTracker throw.
     */
    @StringRes
    protected String google_analytic_tracker_id;
    /**
     * One tracker per TrackerName, created on first request by getTracker and reused afterwards.
     */
    protected HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private static ActionBarActivity sCurrentActivity;
    protected enum TrackerName {
        APP_TRACKER
    }

    /**
     * Pending requests keyed by the caller's reference; an entry leaves this map only through
     * stopRequest.
     */
    private static Map<Integer, NotAggCasheSpiceRequest> requestList = new HashMap<>();


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The bundled last-update value is parsed as a long, so a non-numeric resource throws
        // NumberFormatException and stops startup.
        Long Last_Update_Date = Long.valueOf(context.getResources().getString(R.string.book_last_update));
        // On first install the persons, categories, books and content dates all get the bundled
        // value, so the first syncs pass that date instead of -1 (which would request everything).
        if (sMyPrefs.firstInstall().get()) {
            ApiPreferences.getInstance(getBaseContext()).persist("categories_last_updated_date", Last_Update_Date);
            ApiPreferences.getInstance(getBaseContext()).persist("person_last_updated_date", Last_Update_Date);
            ApiPreferences.getInstance(getBaseContext()).persist("book_last_updated_date", Last_Update_Date);
            ApiPreferences.getInstance(getBaseContext()).persist("content_last_updated_date", Last_Update_Date);
        }
        initGoogleAnalytic();
        ContentView.init(this);

        Stetho.initialize(Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build());

        Locale.checkLocale(this);
        // The database copy runs before getDbHelper, so the helper is obtained after the bundled
        // file is in place.
        AppSpiceService.checkCopyDataBase(this);
        SpecificAppSpiceService.getDbHelper(this, this);
        long lastUpdate;
        lastUpdate = ApiPreferences.getInstance(context).get("person_last_updated_date");
        // One timestamp, taken before any request starts, is saved by every success callback, so
        // the next sync asks from the moment before this request rather than from when it
        // finished.
        final long time = new Date().getTime();
        // -1 means no stored update date, so everything is requested
        PersonsApi.getPersons(this, context.getString(R.string.PROJECT_KEY), lastUpdate == -1 ? null : lastUpdate, null, new PersonsCallback() {
            @Override
            public void onSuccess(List<PersonResponse> persons) {
                ApiPreferences.getInstance(BaseApplication.context).persist("person_last_updated_date", time);
            }

            @Override
            public void onFailure() {
                Log.i("PersonsApi", "onFailure");
            }
        });

        long Categorylastupdate = ApiPreferences.getInstance(context).get("categories_last_updated_date");
        CategoriesApi.getCategories(this, context.getString(R.string.PROJECT_KEY), Categorylastupdate == -1 ? null : Categorylastupdate, null, new CategoriesCallback() {
            @Override
            public void onSuccess(List<CategoryResponse> categoriesResponses) {
                ApiPreferences.getInstance(BaseApplication.context).persist("categories_last_updated_date", time);
            }

            @Override
            public void onFailure() {
                Log.i("CategoriesApi", "onFailure");
            }
        });

        // Unlike the other dates, the language date is not seeded on first install, so on a first
        // run it is normally unset and the request passes null.
        long langaugeLastupdate = ApiPreferences.getInstance(context).get("language_last_updated_date");
        LangaugesApi.getlangauges(this, context.getString(R.string.PROJECT_KEY), langaugeLastupdate == -1 ? null : langaugeLastupdate, new LangaugesCallback() {
            @Override
            public void onSuccess(List<LangaugesResponse> langauges) {
                ApiPreferences.getInstance(BaseApplication.context).persist("language_last_updated_date", time);
            }

            @Override
            public void onFailure() {
                Log.i("LangaugesApi", "onFailure");
            }
        });

        NewsApi.updateNews(context);

        UpdateBooksHelper.checkUpdate(this);
        PdfFile.copyAssets(this);

        initDatabase();
        DFALigatureTable.init(getApplicationContext());
        PersianCharactersTable.init(getApplicationContext());

    }

    /**
     * A second call with the same reference replaces the earlier request in the map without
     * cancelling it.
     */
    public static void addRequest(int refrence, NotAggCasheSpiceRequest request) {
        requestList.put(refrence, request);
    }

    /**
     * Cancels and forgets the request stored under the reference; an unknown reference does
     * nothing apart from the log line.
     */
    public static void stopRequest(int refrence) {
        Log.i("requestStory", "stopRequest");

        NotAggCasheSpiceRequest request = requestList.get(refrence);
        if (request != null) {
            request.cancel();
            requestList.remove(refrence);
            Log.i("requestStory", "canceld and removed" + "status:" + request.isCancelled());

        }
    }

    protected void initGoogleAnalytic() {
        getTracker(TrackerName.APP_TRACKER);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
    }

    /**
     * Synchronized so two threads cannot both build a tracker for the same name. The tracker is
     * built from the app_tracker XML and then given the tracking id from resources. The "empty"
     * check runs after newTracker, so in that case a tracker is created but never cached before
     * the exception.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker(R.xml.app_tracker);
            if ("empty".equalsIgnoreCase(google_analytic_tracker_id))
                throw new RuntimeException("you must add google analytic application id");
            tracker.set("ga_trackingId", google_analytic_tracker_id);
            mTrackers.put(trackerId, tracker);
            List<String> packageToInclude = new ArrayList<String>();
            packageToInclude.add("com.hayat.circular");
        }
        return mTrackers.get(trackerId);
    }


    /**
     * Returns whatever activity was last passed to setCurrentActivity; nothing in this class
     * clears it.
     */
    public static ActionBarActivity getCurrentActivity() {
        return sCurrentActivity;
    }

    public static void setCurrentActivity(ActionBarActivity currentActivity) {
        BaseApplication.sCurrentActivity = currentActivity;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language after every configuration change, since the new
        // configuration may carry the device locale instead of the selected one.
        Locale.checkLocale(this);
    }

    private void initDatabase() {
        // The helper's own flag keeps the PDF database from being initialized twice in the
        // process.
        if (!PdfDatabaseHelper.isDatabaseInitialized()) {
            PdfDatabaseHelper.init(getApplicationContext());
        }
    }

    public static void setBrightness(Resources resources, Window window, float brightness) {
        // The window brightness value (preferences default 0.5) is both applied and saved; with a
        // null window neither happens.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();

            lp.screenBrightness = brightness;
            window.setAttributes(lp);
            sMyPrefs.screenBrith().put(brightness);

        }
    }


}
