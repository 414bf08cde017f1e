/*
 * Receives the result of BooksApi.getBooks: the raw response list on success, or a bare failure
 * signal.
 */
package com.evvavik.alqalam.data.api.webServices.books;

import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;

import java.util.List;

public interface BooksCallback {
    void onSuccess(List<BookResponse> booksList);
    void onFailure();  }
