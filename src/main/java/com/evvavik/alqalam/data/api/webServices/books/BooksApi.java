/*
 * Fetches the book list from the server, turns it into local book, category and person records and
 * stores them. The public getBooks builds the request body and passes an anonymous Callback to the
 * private overload, which builds Retrofit and enqueues the call, so results arrive later. On a
 * null body or a transport failure nothing is stored. Every path posts Events.StopRefresh and
 * clears the static UpdateBooksHelper.isUpdateInProgress before calling the caller's
 * BooksCallback.
 */
package com.evvavik.alqalam.data.api.webServices.books;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.data.api.GsonDateParser;
import com.evvavik.alqalam.data.api.webServices.books.model.BookPostModel;
import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategory;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategoryPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPerson;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPersonPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BooksApi {
    /**
     * Returns at once; booksCallback is called when the enqueued call completes.
     */
    public static void getBooks(final Context context,final String projectKey,Long lastUpdatedDate, final BooksCallback booksCallback){
        getBooks(context, new BookPostModel(projectKey,lastUpdatedDate), new Callback<List<BookResponse>>() {
            @Override
            public void onResponse(Call<List<BookResponse>> call, Response<List<BookResponse>> response) {
                // Retrofit leaves the body null for non-2xx responses, which go to the else
                // branch.
                if(response.body() != null){
                    List<BookCategory> bookCategoriesList = new ArrayList<>();
                    List<BookPerson> bookPersonList = new ArrayList<>();
                    List<Book> booksList = new ArrayList<>();

                    for(BookResponse bookResponse:response.body()) {
                        Book book;
                        // Null ids become 0 and null dates become new Date(0), so the Book holds
                        // no nulls there; progress starts at 0, and the downloaded and favorite
                        // values come from BooksPersistor by id, not from the server.
                        booksList.add(book = new Book(bookResponse.getId(), bookResponse.getName(), bookResponse.isActive(), bookResponse.getLanguageKey(), bookResponse.getBrief(), bookResponse.isHasTextContent(), 0, false, bookResponse.getParentCollectionBookId() == null ? 0 : bookResponse.getParentCollectionBookId(), bookResponse.getOriginalRelatedBookId() == null ? 0 : bookResponse.getOriginalRelatedBookId(), bookResponse.getUpdatedDate() == null ? new Date(0) : bookResponse.getUpdatedDate(), bookResponse.getContentUpdatedDate() == null ? new Date(0) : bookResponse.getContentUpdatedDate(), bookResponse.getImageUrl(), bookResponse.getPdfUrl(), BooksPersistor.isDownloaded(bookResponse.getId()), BooksPersistor.isFavorite(bookResponse.getId())));


                        // Only a book already stored locally that now arrives inactive leads to
                        // IndexPersistor.delete for its id.
                        if (BooksPersistor.idExists(book.getId())&&!book.isActive()){
                            IndexPersistor.delete(book.getId());
                        }

                            // A book in a collection also links its first category and person to a
                            // virtual id, parent id plus the virtual_collection_id resource; with
                            // parent 12 and offset k that is 12 + k. Each child adds its own
                            // entry, so three children give three entries with one virtual id.
                            if (book.getParentCollectionBookId()!=0){
                                if (bookResponse.getCategories() != null && !bookResponse.getCategories().isEmpty())
                                    bookCategoriesList.add(new BookCategory(book.getParentCollectionBookId() + context.getResources().getInteger(R.integer.virtual_collection_id), bookResponse.getCategories().get(0).getCategoryId()));
                                if (bookResponse.getPersons() != null && !bookResponse.getPersons().isEmpty())
                                    bookPersonList.add(new BookPerson(book.getParentCollectionBookId() + context.getResources().getInteger(R.integer.virtual_collection_id), bookResponse.getPersons().get(0).getPersonRuleId(), bookResponse.getPersons().get(0).getPersonId()));
                           }

                        // The book's own category and person rows go in unchanged; a null list is
                        // skipped.
                        if (bookResponse.getCategories() != null)
                            bookCategoriesList.addAll(bookResponse.getCategories());
                        if (bookResponse.getPersons() != null)
                            bookPersonList.addAll(bookResponse.getPersons());
                    }

                    // Persisting happens after the loop, so all three tables are written from one
                    // complete response, books first. Text changed on the server is cleared before
                    // the new content dates are stored.
                    UpdateBooksHelper.updateContentBooks(booksList);
                    BooksPersistor.persist(booksList);
                    BookCategoryPersistor.persist(bookCategoriesList);
                    BookPersonPersistor.persist(bookPersonList);

                    // These run before onSuccess, so the caller already sees no update in
                    // progress.
                    EventBus.getDefault().post(new Events.StopRefresh());
                    UpdateBooksHelper.isUpdateInProgress = false;

                    // The caller gets the raw BookResponse list, not the converted Book objects.
                    booksCallback.onSuccess(response.body());

                }else{
                    EventBus.getDefault().post(new Events.StopRefresh());
                    UpdateBooksHelper.isUpdateInProgress = false;

                    EventBus.getDefault().post(new Events.StopRefresh());
                    UpdateBooksHelper.isUpdateInProgress = false;

                    booksCallback.onFailure();
                }
            }
            @Override
            public void onFailure(Call<List<BookResponse>> call, Throwable t) {
                // Network and JSON conversion errors land here; the Throwable is not passed on.
                EventBus.getDefault().post(new Events.StopRefresh());
                UpdateBooksHelper.isUpdateInProgress = false;

                EventBus.getDefault().post(new Events.StopRefresh());
                UpdateBooksHelper.isUpdateInProgress = false;

                booksCallback.onFailure();
            }
        });

    }
    private static void getBooks(Context context, BookPostModel bookPostModel,
                                 Callback<List<BookResponse>> callback) {
        // A new Retrofit is built per request, with the DOMAIN string resource as base URL and
        // GsonDateParser's Gson for Date fields.
        Retrofit retrofit = new Retrofit.Builder().baseUrl((context.getString(R.string.DOMAIN))).addConverterFactory(GsonConverterFactory.create(GsonDateParser.getGsonInstance())).client( getClient()).build();
        BookCall call = retrofit.create(BookCall.class);
        Call<List<BookResponse>> call1 = call.getBooks(bookPostModel);
        call1.enqueue(callback);
    }
    /**
     * Five-minute connect and read timeouts, on a client created anew for each request.
     */
    private static okhttp3.OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }



}
