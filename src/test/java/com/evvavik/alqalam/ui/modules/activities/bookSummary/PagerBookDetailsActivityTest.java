/*
 * Tests the book details pager against LibraryServer, which is started once for the class and
 * stopped after it. Every test first waits for the start-up sync, so that books 1500 and 1600 are
 * stored. It then opens the pager through open, which passes the chosen book and the list of ids
 * to page over, and finds each page's fragment by book id with page. The tests cover swiping,
 * favourite and share, a missing id list, downloading a book's text and opening its index and the
 * reader, and a PDF download. In the PDF test, the test itself plays the system side of the
 * download.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.idle;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.notDownloaded;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.row;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitFor;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport;
import com.evvavik.alqalam.ui.modules.activities.FragmentHolderActivity;
import com.evvavik.alqalam.ui.modules.activities.FragmentHolderActivity_;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.evvavik.alqalam.ui.widgets.RowBook;
import com.mellevia.recycleview.ReadyListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class PagerBookDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        BrowseTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    /**
     * Builds the intent with the generated builder and adds the ids under "ids" as a LinkedList.
     * The idle afterwards lets the pages and their loading finish before the caller reads them.
     */
    private static PagerBookDetailsActivity open(int bookId, Integer... ids) {
        Intent intent = PagerBookDetailsActivity_.intent(RuntimeEnvironment.getApplication()).bookId(bookId).get();
        intent.putExtra("ids", new LinkedList<>(Arrays.asList(ids)));
        PagerBookDetailsActivity activity = Robolectric.buildActivity(PagerBookDetailsActivity_.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Searches the fragment manager's fragments for a details page with the given bookId, and
     * returns null when no such fragment is attached.
     */
    private static BookDetailsFragment page(PagerBookDetailsActivity activity, int bookId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookDetailsFragment && ((BookDetailsFragment) fragment).bookId == bookId)
                return (BookDetailsFragment) fragment;
        }
        return null;
    }

    /** Opens at the chosen book, swipes to the other, toggles its favourite and shares it. */
    @Test
    public void swipeFavouriteShare() {
        waitForSync();
        // The ids are 1500 then 1600, with 1600 chosen, so the pager starts at index 1, the
        // position of 1600 in the list.
        PagerBookDetailsActivity activity = open(1600, 1500, 1600);
        assertEquals(1, activity.mPager.getCurrentItem());
        assertEquals("The PDF Book", page(activity, 1600).mTitle.getText().toString());

        activity.mPager.setCurrentItem(0);
        idle();
        BookDetailsFragment details = page(activity, 1500);
        assertEquals("كتاب الصوت", details.mTitle.getText().toString());
        // Two clicks turn the favourite on and back off, and BooksPersistor is read after each
        // click.
        details.mFAvorite.performClick();
        assertTrue(BooksPersistor.isFavorite(1500));
        details.mFAvorite.performClick();
        assertFalse(BooksPersistor.isFavorite(1500));

        details.getView().findViewById(R.id.share).performClick();
        // The started activity is a chooser that carries the send intent in EXTRA_INTENT, so the
        // send intent is taken from that extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("كتاب الصوت"));
    }

    /** Without the list of ids the screen closes instead of failing. */
    @Test
    public void missingIdsCloses() {
        waitForSync();
        // Unlike open, this intent gets no "ids" extra.
        PagerBookDetailsActivity activity = Robolectric.buildActivity(PagerBookDetailsActivity_.class,
                PagerBookDetailsActivity_.intent(RuntimeEnvironment.getApplication()).bookId(1500).get()).setup().get();
        assertTrue(activity.isFinishing());
    }

    /** Downloading the text stores its rows; the index opens from the details; the shelf opens the reader. */
    @Test
    public void downloadTextThenIndexAndReader() {
        waitForSync();
        // Removing the book's downloaded text first puts it in the not-downloaded state, whatever
        // earlier tests stored. In that state the index button is hidden.
        notDownloaded(1500);
        PagerBookDetailsActivity activity = open(1500, 1500);
        BookDetailsFragment details = page(activity, 1500);
        assertEquals(View.INVISIBLE, details.mIndex.getVisibility());
        details.mDownloadContent.performClick();
        // The click finishes the details screen at once while the download goes on in the
        // background, so the test waits on BooksPersistor rather than on the screen.
        assertTrue(activity.isFinishing());
        waitFor(() -> BooksPersistor.isDownloaded(1500));
        assertEquals(1, IndexPersistor.getIndexesOfBook(1500).size());

        // A new pager is opened because the first one has finished.
        activity = open(1500, 1500);
        page(activity, 1500).mIndex.performClick();
        Intent index = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentHolderActivity_.class.getName(), index.getComponent().getClassName());
        // The holder activity picks its content from the mType extra, which here names the INDEX
        // type.
        assertEquals(FragmentHolderActivity.Type.INDEX.name(), index.getStringExtra("mType"));
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity_.class, index).setup().get();
        idle();
        ReadyListView list = (ReadyListView) holder.findViewById(R.id.list);
        assertEquals(6, list.getCycleAdapter().getItemCount());
        assertEquals("المقدمة", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString().trim());
        // The holder closes when a ShowPage event for page 1 is posted.
        EventBus.getDefault().post(new Events.ShowPage(1));
        assertTrue(holder.isFinishing());

        Context app = RuntimeEnvironment.getApplication();
        // Opens person 1's shelf, which the book-list test shows holds book 1500; the title value
        // plays no part.
        BookListActivity_ shelf = Robolectric.buildActivity(BookListActivity_.class,
                BookListActivity_.intent(app).personId(1).mTitle("x").get()).setup().get();
        idle();
        ReadyListView books = (ReadyListView) shelf.findViewById(R.id.bookList);
        // Walks the shelf to the position of book 1500. The loop relies on that book being on the
        // shelf.
        int position = 0;
        while (((Book) books.getData().get(position)).getId() != 1500) position++;
        row(books, position).performClick();
        Intent started;
        // A row click can start other activities before the reader, so started intents are drained
        // until one names the reader.
        do {
            started = shadowOf(shelf).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(ReaderOnePageActivity_.class.getName()));
        assertEquals(1500, started.getIntExtra("mBookId", 0));
    }

    /** A PDF book is queued with DownloadManager; on completion the receiver copies it into Documents. */
    @Test
    public void downloadPdf() throws Exception {
        waitForSync();
        notDownloaded(1600);
        Application app = RuntimeEnvironment.getApplication();
        PagerBookDetailsActivity activity = open(1600, 1600);
        page(activity, 1600).mDownloadContent.performClick();
        // The row widget's static map holds the DownloadManager id for the book while its download
        // is pending. The last assertion shows the entry is gone after completion.
        long id = RowBook.downloadBooksContainer.get(1600);
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Shadow.extract gives the shadow of the queued request, so its URI and destination can be
        // read and its status set.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(manager.getRequest(id));
        assertEquals(LibraryServer.BASE + "files/book-1600.pdf", request.getUri().toString());

        // What the system's download manager does: fetch the file to the destination, then broadcast.
        File downloaded = new File(request.getDestination().getPath());
        downloaded.getParentFile().mkdirs();
        // Fetches the file from LibraryServer at the queued URI into the destination the request
        // names.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The request is marked successful before the completion broadcast carrying its id reaches
        // the app's receiver.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Waits until the book is listed as a PDF and the downloaded file is gone. The assertions
        // below show that it was copied before being removed.
        waitFor(() -> PdfFile.isInMyPdfList(1600) && !downloaded.exists());

        // The copy is named after the book id and kept in the app's PDF directory.
        File copy = new File(PdfFile.getPdfDirectory(), "1600.pdf");
        assertEquals(copy.getPath(), PdfFile.getPdfById(1600).getPdfPath());
        // The copied bytes must begin with the PDF header, read as ASCII.
        assertTrue(new String(Files.readAllBytes(copy.toPath()), "US-ASCII").startsWith("%PDF"));
        assertNull(RowBook.downloadBooksContainer.get(1600));
    }
}
