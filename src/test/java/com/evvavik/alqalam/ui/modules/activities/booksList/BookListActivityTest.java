/*
 * Tests BookListActivity, whose intent extras choose which books its shelf shows, against
 * LibraryServer started for the class. One test opens a person's shelf and follows the title to
 * that person's page. The other uses delete mode: an empty selection only warns, and confirming a
 * selection removes the book's index, its search content and its row. Both tests wait for the
 * start-up sync first.
 */
package com.evvavik.alqalam.ui.modules.activities.booksList;

import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.idle;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.row;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitFor;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.search.ContentPersistor;
import com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport;
import com.evvavik.alqalam.ui.modules.activities.authors.AuthorsActivity_;
import com.mellevia.recycleview.ReadyListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

    @BeforeClass
    public static void startServer() {
        BrowseTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    private static ReadyListView shelf(BookListActivity activity) {
        return (ReadyListView) activity.findViewById(R.id.bookList);
    }

    /** A person's books, and the title's info icon opening the person's page. */
    @Test
    public void personBooksAndInfo() {
        waitForSync();
        Context app = RuntimeEnvironment.getApplication();
        // personId 1 limits the shelf to that person's books, and with mShowAuthorsIcon set, a
        // click on the title opens the person's page.
        BookListActivity activity = Robolectric.buildActivity(BookListActivity_.class,
                BookListActivity_.intent(app).personId(1).mShowAuthorsIcon(true).mTitle("المؤلف").get()).setup().get();
        idle();
        assertEquals("المؤلف", activity.mBarTitle.getText().toString());
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (Object book : shelf(activity).getData()) ids.add(((Book) book).getId());
        // Book 1500 belongs to person 1 and 1600 does not. The id list is passed as the failure
        // message.
        assertTrue(ids.toString(), ids.contains(1500) && !ids.contains(1600));

        activity.mBarTitle.performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorsActivity_.class.getName(), info.getComponent().getClassName());
        AuthorsActivity_ person = Robolectric.buildActivity(AuthorsActivity_.class, info).setup().get();
        // Idles the main looper for two seconds of simulated time, so that work the person page
        // posted runs before its views are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("المؤلف", ((TextView) person.findViewById(R.id.title)).getText().toString());
        // Reads the last HTML the person page loaded into its web view with a base URL.
        assertTrue(shadowOf((android.webkit.WebView) person.findViewById(R.id.webview))
                .getLastLoadDataWithBaseURL().data.contains("<p>كاتب</p>"));
    }

    /** Delete mode: nothing selected only warns; a selected book is removed with its text. */
    @Test
    public void deleteSelectedBooks() {
        waitForSync();
        Context app = RuntimeEnvironment.getApplication();
        // The text is loaded directly through ContentApi, so the book has stored index rows and
        // search content for the deletion to remove.
        ContentApi.loadBookText(app, 1500);
        waitFor(() -> BooksPersistor.isDownloaded(1500));
        assertTrue(!IndexPersistor.getIndexesOfBook(1500).isEmpty());

        BookListActivity activity = Robolectric.buildActivity(BookListActivity_.class,
                BookListActivity_.intent(app).mIsDeleteToolBar(true).mTitle("x").get()).setup().get();
        idle();
        // With nothing selected, delete only shows a toast, and no confirmation dialog fragment is
        // added.
        activity.mDelete.performClick();
        idle();
        assertEquals(activity.getString(R.string.no_book_selected), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("deleteConfirmationDialog"));

        // Clicking the first row selects it in delete mode. The shelf ends empty below, so it held
        // only this row.
        row(shelf(activity), 0).performClick();
        activity.mDelete.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteConfirmationDialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Deletion removes the book's index rows and its searchable text, and the shelf reloads
        // without the book.
        assertTrue(IndexPersistor.getIndexesOfBook(1500).isEmpty());
        assertTrue(ContentPersistor.getAllContentSearchResult("الحمد").isEmpty());
        assertEquals(0, shelf(activity).getCycleAdapter().getItemCount());
    }
}
