/*
 * Declares the Retrofit POST for categories; its leading-slash path resolves from the host root of
 * the base URL, dropping any path in it.
 */
package com.evvavik.alqalam.data.api.webServices.categories;

import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryPostModel;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CategoryCall {
    @POST("/api/v3/categories")
    Call<List<CategoryResponse>> getCategories(@Body CategoryPostModel categoryPostModel);
}
