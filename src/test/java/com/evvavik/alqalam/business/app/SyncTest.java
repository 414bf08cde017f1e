/*
 * Each test gets a new application whose start-up sync runs against the server replacement, which
 * is started once for the whole class. Tests first wait for the state that sync leaves, then call
 * ContentApi, NewsApi or UpdateBooksHelper directly and check the persistors, the sync dates in
 * ApiPreferences and the request lines the server logged. The work runs on real background
 * threads, so every check goes through waitFor, which lets main-looper time pass between polls.
 * The waitFor, app and Recorder helpers are also used by ServerDownTest.
 */
package com.evvavik.alqalam.business.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Html;

import org.robolectric.RuntimeEnvironment;

import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.Reference;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategoryPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPersonPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.reference.ReferencesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import standin.server.LibraryServer;

/**
 * The start-up sync, refresh, news and book text download of the real application against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Id of the collection's virtual book, 100005; tests treat its presence as the sign that the
     * start-up sync has stored collections.
     */
    static final int VIRTUAL_BOOK = 5 + 100000;

    @BeforeClass
    public static void startServer() {
        LibraryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    /**
     * Polls for up to 20 seconds of real time, advancing the main looper 50 ms per check and
     * sleeping 10 ms so worker threads progress; on the deadline it fails with "timed out".
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Once the condition holds, runs the main-looper work already due without moving the
        // clock, so callbacks posted by the last step finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the events the app posts. */
    public static class Recorder {
        /**
         * Events may be posted from threads other than the one reading them, hence the
         * synchronized list and the volatile counters; tests only compare the counters with zero.
         */
        public final List<Integer> percents = Collections.synchronizedList(new ArrayList<>());
        public volatile int newsUpdated;
        public volatile int stopRefresh;

        /**
         * EventBus delivers by the onEvent name and the parameter type, so each method receives
         * one event class.
         */
        public void onEvent(Events.UpdateDownloadPercent event) {
            percents.add(event.percent);
        }

        public void onEvent(Events.OnNewsUpdated event) {
            newsUpdated++;
        }

        public void onEvent(Events.StopRefresh event) {
            stopRefresh++;
        }
    }

    /**
     * The application Robolectric made for the current test, a new one for each test.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The last request whose line starts with prefix. */
    static String lastRequest(String prefix) {
        String last = null;
        for (String request : LibraryServer.requests())
            if (request.startsWith(prefix)) last = request;
        return last;
    }

    @Test
    public void startupSyncStoresLanguagesCategoriesPersonsBooksAndCollections() {
        // Four markers of a finished start-up sync: the virtual book, an English category and
        // person, and a language date moved off its -1 seed.
        waitFor(() -> BooksPersistor.getBook(VIRTUAL_BOOK) != null
                && CategoriesLanguagePersistor.getCategory(11, "en") != null
                && PersonLanguagePersistor.getPersonLanguage(2, "en") != null
                && ApiPreferences.getInstance(app()).get("language_last_updated_date") != -1);
        assertEquals("rtl", language.getLanguage(app(), "ar").getLanguageWriting_direction());
        assertEquals(10, CategoriesPersistor.getCategoryParentId(11));
        assertEquals("History", CategoriesLanguagePersistor.getCategory(10, "en").getName());
        assertEquals("The Translator", PersonLanguagePersistor.getPersonLanguage(2, "en").getName());
        Book book = BooksPersistor.getBook(1500);
        // After the sync the book has text on the server, but none is stored yet.
        assertTrue(book.isHasTextContent() && book.isActive() && !book.isTextDownloaded());
        assertEquals(10, BookCategoryPersistor.getBookCategory(1500).getCategoryId());
        assertEquals(1, BookPersonPersistor.getBookPerson(1500).getPersonId());
        // The collection's virtual book copies its member's (1700) category and person.
        Book collection = BooksPersistor.getBook(VIRTUAL_BOOK);
        assertTrue(collection.isCollection());
        assertEquals(11, BookCategoryPersistor.getBookCategory(VIRTUAL_BOOK).getCategoryId());
        assertEquals(1, BookPersonPersistor.getBookPerson(VIRTUAL_BOOK).getPersonId());
        // The first sync asks from the seeded date (R.string.book_last_update).
        assertTrue(lastRequest("POST /api/v3/books").contains("\"lastUpdatedDate\":0"));
    }

    @Test
    public void refreshAsksOnlyForChangesAndClearsChangedText() {
        // Starts once the start-up sync has stored collections and no update is running.
        waitFor(() -> BooksPersistor.getBook(VIRTUAL_BOOK) != null && !UpdateBooksHelper.isUpdateInProgress);
        // Downloads the text first, so the refresh has stored text to clear.
        ContentApi.loadBookText(app(), 1500);
        waitFor(() -> BooksPersistor.isDownloaded(1500));
        // Read before the refresh, to compare with the request bodies and to see the stored date
        // move afterwards.
        long booksDate = ApiPreferences.getInstance(app()).get("book_last_updated_date");
        long collectionsDate = ApiPreferences.getInstance(app()).get("collection_last_updated_date");

        LibraryServer.changeBook(1500);
        UpdateBooksHelper.checkUpdate(app());
        // Both the cleared text and the moved collections date are awaited, so both requests have
        // been answered before the checks.
        waitFor(() -> !BooksPersistor.isDownloaded(1500)
                && ApiPreferences.getInstance(app()).get("collection_last_updated_date") != collectionsDate);

        // Books send milliseconds, collections seconds; the server answered book 1500 alone.
        assertTrue(lastRequest("POST /api/v3/books").contains("\"lastUpdatedDate\":" + booksDate));
        // E.g. a stored collections date of 5000 is sent as 5.
        assertTrue(lastRequest("POST /api/v3/collections").contains("\"lastUpdatedDate\":" + collectionsDate / 1000));
        assertTrue(BooksPersistor.getBook(1500).getContentUpdatedDate().getTime() > LibraryServer.CHANGED);
        // Clearing the text also removed the book's index rows.
        assertTrue(IndexPersistor.getIndexesOfBook(1500).isEmpty());
    }

    @Test
    public void newsRefreshStoresNews() {
        // Registered before the call so the news event cannot be missed.
        Recorder subscriber = new Recorder();
        EventBus.getDefault().register(subscriber);
        try {
            NewsApi.updateNews(app());
            waitFor(() -> subscriber.newsUpdated > 0 && NewsPersistor.getNewsItem(2) != null);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals("New release", NewsPersistor.getNewsItem(2).getTitle());
        assertTrue(ApiPreferences.getInstance(app()).get("news_last_updated_date") > 0);
        // The news request went out as a GET with 0 in its path.
        assertNotNull(lastRequest("GET /api/news/0"));
    }

    @Test
    public void downloadingTextStoresContentReferencesVoiceAndMarksDownloaded() {
        waitFor(() -> BooksPersistor.getBook(1500) != null);
        Recorder subscriber = new Recorder();
        // Kept as a local so the lambda and the checks after unregistering read the same list.
        List<Integer> percents = subscriber.percents;
        EventBus.getDefault().register(subscriber);
        try {
            ContentApi.loadBookText(app(), 1500);
            // Waits for the -1 percent as well as the downloaded flag, so the progress events are
            // all in before they are checked.
            waitFor(() -> BooksPersistor.isDownloaded(1500) && percents.contains(-1));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(1, IndexPersistor.getIndexesOfBook(1500).size());
        assertEquals(2, ChaptersPersistor.getChaptersOfBook(1500).size());
        assertEquals(1, SubjectsPersistor.getSubjectsOfBook(1500).size());
        assertNotNull(H4Persistor.getH4(1521));
        assertNotNull(H5Persistor.getH5List(1531));
        // The footnote body leaves the text for a Reference row; the voice span becomes a tag.
        List<Reference> references = ReferencesPersistor.getReferencesOfBook(1500);
        assertEquals(1, references.size());
        assertEquals("هذه حاشية", references.get(0).getContent());
        String chapter = ChaptersPersistor.getChapter(1501).getContent();
        assertFalse(chapter.contains("noteBody"));
        assertTrue(chapter.contains("<v1c1501>"));
        VoiceReference voice = VoiceReferencesPersister.getVoiceReferencesOfBook(1500, false).get(0);
        assertEquals(1501, (int) voice.getContentId());
        // Progress reached 100 and had at least one step above 0 and at most 80.
        assertTrue(percents.contains(100) && percents.stream().anyMatch(p -> p > 0 && p <= 80));
        // No request was made for book 1600.
        assertNull(lastRequest("GET /api/book/1600"));
    }

    @Test
    public void deletingABookTakesItsVoiceRows() {
        waitFor(() -> BooksPersistor.getBook(1500) != null);
        ContentApi.loadBookText(app(), 1500);
        waitFor(() -> BooksPersistor.isDownloaded(1500));
        // Called on the test thread, and the check follows with no wait.
        UpdateBooksHelper.deleteContentsOfBooks(Collections.singletonList(1500));
        assertTrue(VoiceReferencesPersister.getVoiceReferencesOfBook(1500, false).isEmpty());
    }

    @Test
    public void downloadedTextKeepsTheSpacesAroundVoicedVerses() {
        waitFor(() -> BooksPersistor.getBook(1500) != null);
        ContentApi.loadBookText(app(), 1500);
        waitFor(() -> BooksPersistor.isDownloaded(1500));
        // Html.fromHtml drops tags such as the voice tag and leaves the plain text; the assertion
        // prints that text if it fails.
        String text = Html.fromHtml(ChaptersPersistor.getChapter(1501).getContent()).toString();
        // The words on both sides of the voiced verse stay separated by single spaces.
        assertTrue(text, text.contains("الكلام الحمد لله رب العالمين الرحمن الرحيم وآخره"));
    }
}
