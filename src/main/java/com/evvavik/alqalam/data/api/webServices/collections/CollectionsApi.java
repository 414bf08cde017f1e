/*
 * Fetches collections from the server and mirrors each one as a virtual Book row. The public
 * getCollections wraps the project key and last-update time in a CollectionsPostModel. It then
 * enqueues an asynchronous POST through the private overload, which builds Retrofit with a Gson
 * converter and a long-timeout OkHttp client. When a body arrives, each collection becomes a Book
 * whose id is shifted by a resource value; the Book copies text, category and person links from
 * the book that BooksPersistor returns for that collection id. Books and links are persisted
 * before the caller's onSuccess runs, and missing bodies and network errors both reach onFailure.
 */
package com.evvavik.alqalam.data.api.webServices.collections;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.GsonDateParser;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsPostModel;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategory;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategoryPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPerson;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPersonPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Collections api object, which knows how to retrieve Collections
 */
public class CollectionsApi {

    /**
     * Returns at once; the callback runs later, after the response or a network error.
     */
    public static void getCollections(final Context context, final String projectKey, final Long lastUpdatedDate,
                                      final CollectionsCallback collectionsCallback) {
        getCollections(context,
                new CollectionsPostModel(projectKey, lastUpdatedDate),
                new Callback<List<CollectionsResponse>>() {
                    @Override
                    public void onResponse(Call<List<CollectionsResponse>> call, Response<List<CollectionsResponse>> response) {

                        // Retrofit leaves body null for non-2xx responses, so those go to
                        // onFailure and nothing is persisted.
                        if (response.body() != null) {

                            List<Book> books = new ArrayList<>();
                            List<BookCategory> bookCategoryList = new ArrayList<>();
                            List<BookPerson> bookPersonList = new ArrayList<>();

                            for (CollectionsResponse collection : response.body()) {

                                // Looks up the regular book tied to this collection id; null means
                                // the virtual book gets no text flag, main category or links.
                                Book originalBook = BooksPersistor.getBookFromCollection(collection.getId());

                                // The new id is the collection id plus the integer resource
                                // virtual_collection_id, so collection 7 with an offset of N is
                                // stored as book 7+N.
                                Book book = new Book(
                                        collection.getId() + context.getResources().getInteger(R.integer.virtual_collection_id),
                                        collection.getName(),
                                        collection.isActive(),
                                        collection.getLanguageKey(),
                                        collection.getBrief(),
                                        originalBook != null && originalBook.isHasTextContent(),
                                        originalBook == null ? null : originalBook.getMainCategoryId(),
                                        true,
                                        0,
                                        0,
                                        collection.getUpdatedDate(),
                                        originalBook == null ? null : originalBook.getUpdatedDate(),
                                        collection.getImageUrl(),
                                        "",
                                        false,
                                        false);

                                books.add(book);

                                // Category and person rows are only copied when an original book
                                // exists, and they point at the virtual id rather than the
                                // original.
                                if (originalBook != null) {

                                    bookCategoryList.add(new BookCategory(book.getId(), BookCategoryPersistor.getBookCategory(originalBook.getId()).getCategoryId()));

                                    // Reads the original book's person link twice, once for the
                                    // rule id and once for the person id.
                                    bookPersonList.add(new BookPerson(book.getId(), BookPersonPersistor.getBookPerson(originalBook.getId()).getPersonRuleId(), BookPersonPersistor.getBookPerson(originalBook.getId()).getPersonId()));
                                }
                            }

                            // All three lists are built first and written only after the loop,
                            // books before their category and person links.
                            BooksPersistor.persist(books);
                            BookCategoryPersistor.persist(bookCategoryList);
                            BookPersonPersistor.persist(bookPersonList);

                            // The caller receives the raw response list, not the Book rows built
                            // from it.
                            collectionsCallback.onSuccess(response.body());

                        } else {
                            collectionsCallback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CollectionsResponse>> call, Throwable t) {
                        // Transport errors give the caller no Throwable, only the same onFailure
                        // used for an empty body.
                        collectionsCallback.onFailure();

                    }
                }
        );
    }

    /**
     * A new Retrofit instance is built on each call. The base URL comes from the DOMAIN string
     * resource, and the Gson instance comes from GsonDateParser for date fields.
     */
    private static void getCollections(Context context, CollectionsPostModel collectionsPostModel, Callback<List<CollectionsResponse>> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.DOMAIN))
                .addConverterFactory(GsonConverterFactory.create(GsonDateParser.getGsonInstance()))
                .client(getClient())
                .build();

        CollectionsCall collectionsCall = retrofit.create(CollectionsCall.class);
        // enqueue runs the request off the calling thread and reports through the given callback.
        collectionsCall.getCollections(collectionsPostModel).enqueue(callback);
    }


    /**
     * Both connect and read time out after five minutes.
     */
    private static OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }
}
