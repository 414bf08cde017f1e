/*
 * Starts a book's content download and stores what comes back. loadBookText creates and starts its
 * own SpiceManager and queues the request through loadBookContent. On success it writes indexes,
 * chapters, subjects, H4 and H5 items to their persistors, then marks the book through
 * BooksPersistor.add. On completion it posts a progress event of -1 and stops the manager.
 * loadBookContent wraps a ContentDownloader for the book's content URL in a cached spice request
 * and registers it with BaseApplication under the book id.
 */
package com.evvavik.alqalam.data.api.webServices.contents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.AppSpiceService;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.api.RequestsWrapper;
import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.mellevia.robo.robospice.NotAggCasheSpiceRequest;
import com.mellevia.robo.robospice.interfaces.MyRequestListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Content api object, which knows how to retrieve Content
 */
public class ContentApi extends RequestsWrapper {

    private static final String TAG = ContentApi.class.getCanonicalName();

    /**
     * load book text from server
     */
    public static void loadBookText(final Context context, final int bookId) {

        // Each download gets its own manager, started here and stopped in onRequestComplete.
        final SpiceManager spiceManager = new SpiceManager(AppSpiceService.class);
        spiceManager.start(context);
        loadBookContent(context, spiceManager, new MyRequestListener<ResponseData>() {
            @Override
            public void onRequestFailure(SpiceException spiceException, Context applicationContext) {
                // Passes the outer context captured by loadBookText to the superclass, not the
                // applicationContext parameter.
                super.onRequestFailure(spiceException, context);
                spiceException.printStackTrace();
                Log.i(TAG, "requestStory: onRequestFailure");
            }

            @Override
            public void onRequestSuccess(ResponseData response) {
                super.onRequestSuccess(response);
                Log.i(TAG, "requestStory: onRequestSuccess");
                if (response != null) {
                    // A response without indexes counts as empty content: nothing is stored and
                    // the book is not marked.
                    if (response.getIndexes() == null || response.getIndexes().isEmpty()) //contents is empty
                        return;

                    // Each collection is copied into an ArrayList before it is handed to its
                    // persistor.
                    IndexPersistor.persist(new ArrayList<>(response.getIndexes()));
                    ChaptersPersistor.persist(new ArrayList<>(response.getChapters()));
                    SubjectsPersistor.persist(new ArrayList<>(response.getSubjects()));
                    H4Persistor.persist(new ArrayList<>(response.getH4List()));
                    H5Persistor.persist(new ArrayList<>(response.getH5List()));
                    // The book is marked only after all five content lists have been handed to
                    // their persistors.
                    BooksPersistor.add(bookId);
                }
            }

            @Override
            public void onRequestComplete() {
                super.onRequestComplete();
                Log.i(TAG, "requestStory: onRequestComplete");
                // Posts a progress event with -1 for this book id, whether the request ended in
                // success or failure.
                EventBus.getDefault().post(new Events.UpdateDownloadPercent(-1, bookId,-1));
                // Stops the manager started in loadBookText so it does not outlive this request.
                spiceManager.shouldStop();
            }
        }, bookId);
    }

    /**
     * Queues the content request of a book and registers it with the application.
     */
    public static void loadBookContent(Context context, SpiceManager spiceManager, MyRequestListener requestListener, int idBook) {

        // The downloader fetches and parses ResponseData from the book's URL. The request uses the
        // CACHE_NAME inherited from RequestsWrapper and -1L as its last argument.
        NotAggCasheSpiceRequest contentARequest = new NotAggCasheSpiceRequest(
                new ContentDownloader<>(ResponseData.class, getPathOfContent(context, idBook), idBook),
                CACHE_NAME,
                -1L);

        spiceManager.execute(contentARequest, requestListener);
        // The request is registered under the book id after it is queued.
        BaseApplication.addRequest(idBook, contentARequest);
    }

    /**
     * get uRl for pdf  file
     *
     * @param context of app
     * @param book    , which should load
     * @return url of pdf file as absolute path
     */
    public static String getUrlOfPdfFile(Context context, Book book) {
        // Returns the PDF URL stored on the book unchanged.
        return book.getPdfUrl();
    }

    /**
     * get uRl for  image
     *
     * @param context of app
     * @param book    , which should load
     * @return url of Image as absolute path
     */
    public static String getUrlOfImage(Context context, Book book) {
        // Returns the image URL stored on the book unchanged.
        return book.getImageUrl();
    }




    /**
     * get absolute path of book content
     */
    @NonNull
    private static String getPathOfContent(Context context, int bookId) {
        // The book id is appended straight after ENTRY_BOOK with no separator, so id 42 yields
        // DOMAIN + ENTRY_BOOK + "42".
        return context.getString(R.string.DOMAIN) + context.getString(R.string.ENTRY_BOOK) +  bookId;
    }
}
