/*
 * Runs the app's data calls with the server replacement stopped, then restarts it under an open
 * home screen. The first test registers a SyncTest.Recorder on the process-wide EventBus, fires
 * five callback calls that each count their onFailure, plus the news and book text calls, which
 * report only through events, log lines and a toast, and waits until every call has answered
 * before checking that nothing was stored. The second test starts the server itself and stops it
 * in finally, so the first test finds it down whichever order JUnit runs them.
 */
package com.evvavik.alqalam.business.app;

import static com.evvavik.alqalam.business.app.SyncTest.app;
import static com.evvavik.alqalam.business.app.SyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.evvavik.alqalam.AppRun;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.webServices.books.BooksApi;
import com.evvavik.alqalam.data.api.webServices.books.BooksCallback;
import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;
import com.evvavik.alqalam.data.api.webServices.categories.CategoriesApi;
import com.evvavik.alqalam.data.api.webServices.categories.CategoriesCallback;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;
import com.evvavik.alqalam.data.api.webServices.collections.CollectionsApi;
import com.evvavik.alqalam.data.api.webServices.collections.CollectionsCallback;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.api.webServices.langauges.LangaugesApi;
import com.evvavik.alqalam.data.api.webServices.langauges.LangaugesCallback;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.api.webServices.persons.PersonsApi;
import com.evvavik.alqalam.data.api.webServices.persons.PersonsCallback;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.mellevia.recycleview.ReadyListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import standin.server.LibraryServer;

/**
 * With the server down every call reports its failure and stores nothing; once it is back, a
 * refresh fills the open shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    /**
     * Stopped before each test's application is made, so that application's start-up sync fails
     * too.
     */
    @BeforeClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    @Test
    public void eachCallFailsCleanly() {
        // Incremented from the failure callbacks and read by the waiting loop; atomic so the count
        // is exact whichever thread delivers them.
        AtomicInteger failures = new AtomicInteger();
        SyncTest.Recorder events = new SyncTest.Recorder();
        // Registered before any call so no event is missed, and unregistered in finally so the
        // recorder receives nothing from later tests.
        EventBus.getDefault().register(events);
        try {
            String key = app().getString(R.string.PROJECT_KEY);
            // onSuccess adds nothing, so the wait for exactly five failures passes only if all
            // five calls fail.
            LangaugesApi.getlangauges(app(), key, null, new LangaugesCallback() {
                public void onSuccess(List<LangaugesResponse> languages) {
                }

                public void onFailure() {
                    failures.incrementAndGet();
                }
            });
            CategoriesApi.getCategories(app(), key, null, null, new CategoriesCallback() {
                public void onSuccess(List<CategoryResponse> categories) {
                }

                public void onFailure() {
                    failures.incrementAndGet();
                }
            });
            PersonsApi.getPersons(app(), key, null, null, new PersonsCallback() {
                public void onSuccess(List<PersonResponse> persons) {
                }

                public void onFailure() {
                    failures.incrementAndGet();
                }
            });
            BooksApi.getBooks(app(), key, null, new BooksCallback() {
                public void onSuccess(List<BookResponse> books) {
                }

                public void onFailure() {
                    failures.incrementAndGet();
                }
            });
            CollectionsApi.getCollections(app(), key, null, new CollectionsCallback() {
                public void onSuccess(List<CollectionsResponse> collections) {
                }

                public void onFailure() {
                    failures.incrementAndGet();
                }
            });
            // These two take no callback; their failure shows as the news event, the -1 percent,
            // the log lines and the toast checked below.
            NewsApi.updateNews(app());
            ContentApi.loadBookText(app(), 1500);
            // SyncTest.waitFor allows 20 seconds of real time, letting main-looper time pass
            // between checks.
            waitFor(() -> failures.get() == 5 && events.stopRefresh > 0 && events.newsUpdated > 0
                    && events.percents.contains(-1));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // No sync date moves on; the start-up sync left the seeded ones.
        assertEquals(0L, (long) ApiPreferences.getInstance(app()).get("book_last_updated_date"));
        assertEquals(-1L, (long) ApiPreferences.getInstance(app()).get("news_last_updated_date"));
        assertEquals(-1L, (long) ApiPreferences.getInstance(app()).get("language_last_updated_date"));
        // Neither the sync nor the failed text download stored book 1500.
        assertNull(BooksPersistor.getBook(1500));
        // The failed sync still clears the in-progress flag, which the second test waits on.
        assertFalse(UpdateBooksHelper.isUpdateInProgress);
        // The news and content failure handlers ran (the server could not be reached).
        assertFalse(ShadowLog.getLogsForTag(NewsApi.class.getCanonicalName()).isEmpty());
        assertFalse(ShadowLog.getLogsForTag(ContentApi.class.getCanonicalName()).isEmpty());
        // Only the last toast shown is read.
        assertEquals(app().getString(R.string.error_remote), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshOnceTheServerIsBackShowsTheBooksOnTheOpenShelf() {
        // Lets this application's start-up sync finish failing before a new check starts.
        waitFor(() -> !UpdateBooksHelper.isUpdateInProgress);
        // The screen is opened before the server starts, so its shelf can only be filled by the
        // refresh's result reaching the open screen.
        HomeActivity home = AppRun.open(new Intent(app(), HomeActivity.class));
        ReadyListView shelf = home.findViewById(R.id.bookList);
        LibraryServer.start();
        try {
            UpdateBooksHelper.checkUpdate(home);
            // The Arabic shelf: book 1500 and the collection's virtual book.
            waitFor(() -> shelf.getData().size() == 2);
        } finally {
            // Stopping here keeps the server down for the other test if it runs after this one.
            LibraryServer.stop();
            AppRun.closeAll();
        }
    }
}
