/*
 * Gives the rest of the app public static book operations, mostly passing straight through to
 * BookQuery. On top of that it does three things: it reverses list results in place when the
 * HAS_REVERSED_ORDER_BOOKS boolean resource is true, it turns the status updaters' checked
 * exceptions into RuntimeException, and it handles null on single-book lookups.
 * filterBooksForspecialLocal reorders a list so books with language keys "te" or "lg" come last.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.content.Context;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.evvavik.alqalam.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class BooksPersistor{

    public static void persist(List<Book> booksList) {
        BookQuery.update(booksList);
    }
    public static void persist(Book book) {
        BookQuery.update(book);
    }

    public static Book getBook(int id) {
        return BookQuery.getBook(id);
    }

    public static Book getBookFromCollection(int bookID) {
        return BookQuery.getBookFromCollectios(bookID);
    }

    /**
     * getBook yields null when no row has the id, which maps to "". A failed lookup returns a new
     * Book, whose name is returned as is.
     */
    public static String getBookName(int id) {
        Book book = getBook(id);
        return book == null ? "" : book.getName();
    }


    public static List<Book> getAllBooks(Context context,String languageCode) {
            List<Book> books = BookQuery.getAllBooks(languageCode);

            // Reverses the returned list in place, so the caller gets the query order backwards
            // when the flag is set.
            if (context.getResources().getBoolean(R.bool.HAS_REVERSED_ORDER_BOOKS))
                Collections.reverse(books);

        return books;
    }

    public static long getAllBooksCount() {
        return BookQuery.getAllBooksCount();
    }

    public static List<Book> filter(Context context, int category_id, int person_id, String search_text, String search_type, String book_language_code, int collection_id) {
        List<Book> books = BookQuery.filter(category_id,person_id,search_text,search_type,book_language_code,collection_id);
        if (context.getResources().getBoolean(R.bool.HAS_REVERSED_ORDER_BOOKS))
            Collections.reverse(books);
        return books;
    }

    public static boolean idExists(int id) {
        return BookQuery.idExists(id);
    }

    /**
     * Marks the book's text as downloaded. An unknown id is ignored, while a database error
     * becomes a RuntimeException that keeps only the message.
     */
    public static void add(int book_id) {
        try {
            BookQuery.updateDownloadedStatus(book_id, true);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static void remove(Integer book_id) {
        try {
            BookQuery.updateDownloadedStatus(book_id, false);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * False when no row has the id; after a lookup error, the new Book's own flag decides.
     */
    public static boolean isDownloaded(int book_id) {
        Book book = getBook(book_id);
        return book != null && book.isTextDownloaded();
    }

    public static boolean isFavorite(int book_id) {
        Book book = getBook(book_id);
        return book != null && book.isFavorite();
    }

    public static void updateFavouriteStatus(int id, boolean favourite) {
        try {
            BookQuery.updateFavouriteStatus(id, favourite);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static List<Book> getFavouriteBooks(Context context, String languageCode) {
        return BookQuery.getFavouriteBooks(context, languageCode);
    }

    /**
     * Moves each book whose language key is "te" or "lg" to the end and returns the same list
     * object, which must therefore be mutable. For example, [en1, te1, en2, lg1] becomes [en1,
     * en2, te1, lg1]. A null book or null language key throws inside the predicate.
     */
    public static List<Book> filterBooksForspecialLocal(final List<Book> books) {

        Book[] specialBooks = FluentIterable.from(books)
                .filter(new Predicate<Book>() {
                    @Override
                    public boolean apply(@Nullable Book book) {
                        // filter for our special books (te , lg)
                        return (book.getLanguageKey().equals("te") || book.getLanguageKey().equals("lg"));
                    }
                })
                .toArray(Book.class)
                ;

        List<Book> specialBooksList = Arrays.asList(specialBooks);
        // remove our special books from the original books list
        for (Book book: specialBooksList) {
            // Removal matches by Book's equals and drops the first equal element each time.
            if (books.contains(book)) {
                books.remove(book);
            }
        }
        // add our special books at the end
        books.addAll(books.size(), specialBooksList);

        return books;
    }



}
