package com.evvavik.alqalam.ui.modules.activities.reader;

import android.content.Context;

import com.evvavik.alqalam.AppRun;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import my.smart.reader.ContentView;
import standin.server.LibraryServer;

/**
 * Book 1500 of the server replacement, downloaded through ContentApi, opened in a reader.
 */
public abstract class ReaderTestBase {
    static final int BOOK = 1500;

    @BeforeClass
    public static void startServer() throws InterruptedException {
        // other test runs on this machine may hold the port for a while
        for (int i = 0; ; i++) {
            try {
                LibraryServer.start();
                return;
            } catch (IllegalStateException e) {
                if (i == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    @Before
    public void downloadBook() {
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> BooksPersistor.getBook(BOOK) != null);
        // a start-up book sync still running may drop the text of a book it finds changed
        long end = System.currentTimeMillis() + 5000;
        while (UpdateBooksHelper.isUpdateInProgress && System.currentTimeMillis() < end) {
            idle();
        }
        // the databases outlive a test: start without stored pages, marks and highlights, and
        // wait for this test's download
        ContentView.deleteBook(BOOK);
        BooksPersistor.remove(BOOK);
        ContentApi.loadBookText(app, BOOK);
        waitFor(() -> BooksPersistor.isDownloaded(BOOK));
    }

    /** The reader's database helper is a process-wide singleton: each test starts its own. */
    @After
    public void releaseReaderDatabase() {
        // the voice build's flag is static: let a running build finish in this test
        waitFor(() -> !ReaderBaseActivity.UpdateVoiceReferencesTask.isRunning());
        // a reader left started would still take the player's broadcasts in the next test
        AppRun.closeAll();
        OpenHelperManager.releaseHelper();
    }

    /** The book is paginated, its position restored and its references and voice offsets built. */
    static boolean loaded(ReaderBaseActivity reader) {
        try {
            java.lang.reflect.Field task = ReaderBaseActivity.class.getDeclaredField("mUpdateReferencesTask");
            task.setAccessible(true);
            android.os.AsyncTask<?, ?, ?> references = (android.os.AsyncTask<?, ?, ?>) task.get(reader);
            return reader.getContentView() != null && reader.getContentView().getPageSize() > 0
                    && reader.vPageSlider.getMax() == reader.getContentView().getPageSize()
                    && references != null && references.getStatus() == android.os.AsyncTask.Status.FINISHED
                    && BaseApplication.sMyPrefs.getSharedPreferences().getBoolean("isBookLoaded_" + BOOK, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        AppRun.waitFor(condition);
    }

    static void idle() {
        AppRun.idle(50);
    }

    /** Lets the pages queued for drawing (HtmlParser tasks) be drawn. */
    static void settle() {
        java.util.concurrent.CountDownLatch drawn = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drawn::countDown);
        waitFor(() -> drawn.getCount() == 0);
    }

    /** Opens the one-page reader and waits until the book is paginated and shown. */
    static ReaderOnePageActivity open(android.content.Intent intent) {
        ReaderOnePageActivity activity = AppRun.open(intent);
        waitFor(() -> loaded(activity)
                && activity.vLoadingProgressBar.getVisibility() != android.view.View.VISIBLE
                && activity.vContentOfText.getText().length() > 0);
        return activity;
    }

    static ReaderOnePageActivity open() {
        return open(ReaderOnePageActivity_.intent(RuntimeEnvironment.getApplication()).mBookId(BOOK).get());
    }
}
