/*
 * Tests the search screen against the library server, which runs for the whole class. A word found
 * in a downloaded book gives one result row, and tapping that row starts the reader with the book,
 * the content holding the hit and the word as extras. A query that fails because the content table
 * is missing ends with an empty list. Each test first waits for the sync, so the database is
 * settled before it downloads or alters anything.
 */
package com.evvavik.alqalam.ui.modules.activities.search;

import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.row;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitFor;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.persistor.database.models.Content;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class SearchAllContentActivityTest {

    @BeforeClass
    public static void startServer() {
        BrowseTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    /**
     * Builds and sets up the screen, types the word and presses the search button. It takes the
     * latest dialog as the search's progress dialog and waits until it closes, so the list holds
     * the finished result when this returns.
     */
    private static SearchAllContentActivity search(String word) {
        SearchAllContentActivity activity = Robolectric.buildActivity(SearchAllContentActivity_.class).setup().get();
        activity.etSearchWord.setText(word);
        activity.findViewById(R.id.btn_search).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return activity;
    }

    /** A word of the downloaded text is found; its row opens the reader at that content. */
    @Test
    public void rowOpensReaderAtHit() {
        waitForSync();
        // The book's text has to be stored before a search can find a word in it; isDownloaded
        // confirms the download ended before the search runs.
        ContentApi.loadBookText(RuntimeEnvironment.getApplication(), 1500);
        waitFor(() -> BooksPersistor.isDownloaded(1500));
        SearchAllContentActivity activity = search("الحمد");
        assertEquals(1, activity.list.getCycleAdapter().getItemCount());
        row(activity.list, 0).performClick();
        // The row starts the reader through the activity rather than opening it, so the started
        // intent is read back from the shadow and its extras are checked one by one.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderOnePageActivity_.class.getName(), reader.getComponent().getClassName());
        assertEquals(1500, reader.getIntExtra("mBookId", 0));
        assertEquals(1501, reader.getIntExtra("mContentID", 0));
        assertEquals("الحمد", reader.getStringExtra("searchWord"));
    }

    /** A failed query (no result list at all) ends the search with an empty list. */
    @Test
    public void failedQueryEndsEmpty() throws Exception {
        waitForSync();
        // Renaming the table away makes the search query fail without deleting any rows. The
        // finally block renames it back, because the database outlives this test and later tests
        // need the table.
        Content.getContentDao().executeRaw("ALTER TABLE Content RENAME TO ContentAway");
        try {
            SearchAllContentActivity activity = search("الحمد");
            assertEquals(0, activity.list.getCycleAdapter().getItemCount());
        } finally {
            Content.getContentDao().executeRaw("ALTER TABLE ContentAway RENAME TO Content");
        }
    }
}
