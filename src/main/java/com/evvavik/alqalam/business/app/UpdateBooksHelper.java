/*
 * Keeps the local book store in step with the server and clears content that the server reports as
 * newer. checkUpdate fetches books and then collections, each since its own stored timestamp, and
 * then posts an event that tells listeners to reload books from the database. updateContentBooks
 * compares incoming books against the stored rows and passes the outdated ids to
 * deleteContentsOfBooks. That method wipes each book's stored data and announces the deletion
 * once, after the whole list is done.
 */
package com.evvavik.alqalam.business.app;

import android.content.Context;
import android.util.Log;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.api.webServices.books.BooksApi;
import com.evvavik.alqalam.data.api.webServices.books.BooksCallback;
import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;
import com.evvavik.alqalam.data.api.webServices.collections.CollectionsApi;
import com.evvavik.alqalam.data.api.webServices.collections.CollectionsCallback;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.reference.ReferencesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.smart.reader.ContentView;

public class UpdateBooksHelper {

    /**
     * This flag is shared across calls. It is set before the first request is sent, and while it
     * is true, checkUpdate returns at once without sending anything.
     */
    public static boolean isUpdateInProgress = false;

    public static void checkUpdate(final Context context) {

        if (isUpdateInProgress) return;

        isUpdateInProgress = true;
        // A stored value of -1 means no earlier update, so null is sent and the server is asked
        // for everything.
        long timeStamp = ApiPreferences.getInstance(context).get("book_last_updated_date");
        // The time is taken before the request starts. The timestamp saved on success is therefore
        // the moment the fetch began, not the moment it finished.
        final long currentTime = new Date().getTime();

        BooksApi.getBooks(context, context.getString(R.string.PROJECT_KEY),
                timeStamp != -1 ? timeStamp : null,
                new BooksCallback() {
                    @Override
                    public void onSuccess(List<BookResponse> response) {
                        ApiPreferences.getInstance(context).persist("book_last_updated_date", currentTime);

                        long timeStamp = ApiPreferences.getInstance(context).get("collection_last_updated_date");

                        // Collections are requested only after books succeed. Both outcomes of
                        // this request post UpdateBookFromDatabase, so listeners reload even if
                        // the collections fetch fails.
                        CollectionsApi.getCollections(context, context.getString(R.string.PROJECT_KEY)
                                , timeStamp != -1 ? timeStamp : null
                                , new CollectionsCallback() {
                                    @Override
                                    public void onSuccess(List<CollectionsResponse> response) {
                                        // This reuses the time captured before the books request,
                                        // so both saved timestamps hold the same value.
                                        ApiPreferences.getInstance(context).persist("collection_last_updated_date", currentTime);
                                        EventBus.getDefault().post(new Events.UpdateBookFromDatabase());
                                    }

                                    @Override
                                    public void onFailure() {
                                        Log.i("CollectionsApi", "onFailure");
                                        EventBus.getDefault().post(new Events.UpdateBookFromDatabase());
                                    }
                                });
                    }

                    // When the books request fails, no timestamp is saved and no event is posted.
                    @Override
                    public void onFailure() {
                    }
                });
    }

    public static void deleteContentsOfBooks(List<Integer> booksIds) {
        // A null or empty list returns before the loop, so no RefreshAfterDelete event is posted
        // in that case.
        if (booksIds == null || booksIds.isEmpty()) return;

        for (Integer bookID : booksIds) {
            // For each id, the content, references, voice references, index, chapters and subjects
            // go before the book row and its PDF list entry.
            ContentView.deleteBook(bookID);
            ReferencesPersistor.delete(bookID);
            VoiceReferencesPersister.delete(bookID);
            IndexPersistor.delete(bookID);
            ChaptersPersistor.delete(bookID);
            SubjectsPersistor.delete(bookID);
            BooksPersistor.remove(bookID);
            PdfFile.removeFromPdfList(bookID);
        }

        // One event carries the whole list of ids after all deletions have run, not one event per
        // book.
        EventBus.getDefault().post(new Events.RefreshAfterDelete(booksIds));

    }

    /**
     * Only books already stored locally whose incoming content date is strictly later are cleared.
     * New books and equal dates are left alone.
     */
    public static void updateContentBooks(List<Book> books) {
        // The books list must not be null. An empty list collects no ids, so deleteContentsOfBooks
        // returns without posting an event.
        List<Integer> booksIds = new ArrayList<>();
        for (Book book : books) {
            if (BooksPersistor.idExists(book.getId())) {
                Book existBook = BooksPersistor.getBook(book.getId());
                // Example: if the stored content date is one day earlier than the incoming one,
                // the id is collected. If the dates are identical, before() is false and the book
                // is kept.
                if (existBook.getContentUpdatedDate().before(book.getContentUpdatedDate())) {
                    booksIds.add(existBook.getId());
                    // The incoming row must not store the old downloaded flag again.
                    book.setTextDownloaded(false);
                }
            }
        }
        deleteContentsOfBooks(booksIds);
    }
}
