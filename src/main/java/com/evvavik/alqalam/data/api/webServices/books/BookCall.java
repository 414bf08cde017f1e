/*
 * Declares the Retrofit POST that sends a BookPostModel as JSON and returns the book list as
 * BookResponse objects.
 */
package com.evvavik.alqalam.data.api.webServices.books;

import com.evvavik.alqalam.data.api.webServices.books.model.BookPostModel;
import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BookCall {
    @POST("/api/v3/books")
    Call<List<BookResponse>> getBooks(@Body BookPostModel bookPostModel);  }
