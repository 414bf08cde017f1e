package com.evvavik.alqalam.ui.modules.activities.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.LibraryServer;

@Config(application = ReaderTestApplication.class)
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
        ContentApi.loadBookText(app, BOOK);
        waitFor(() -> BooksPersistor.isDownloaded(BOOK));
    }

    /** The reader's database helper is a process-wide singleton: each test starts its own. */
    @After
    public void releaseReaderDatabase() {
        OpenHelperManager.releaseHelper();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the one-page reader and waits until the book is paginated and shown. */
    static ReaderOnePageActivity open(android.content.Intent intent) {
        ActivityController<ReaderOnePageActivity_> controller =
                Robolectric.buildActivity(ReaderOnePageActivity_.class, intent).setup();
        ReaderOnePageActivity activity = controller.get();
        waitFor(() -> activity.getContentView() != null && activity.getContentView().getPageSize() > 0
                && activity.vPageSlider.getMax() == activity.getContentView().getPageSize()
                && !ReaderBaseActivity.UpdateVoiceReferencesTask.isRunning()
                && activity.vLoadingProgressBar.getVisibility() != android.view.View.VISIBLE
                && activity.vContentOfText.getText().length() > 0);
        return activity;
    }

    static ReaderOnePageActivity open() {
        return open(ReaderOnePageActivity_.intent(RuntimeEnvironment.getApplication()).mBookId(BOOK).get());
    }
}
