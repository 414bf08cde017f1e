/*
 * Retrofit turns this interface into the HTTP client; its method posts a CollectionsPostModel as
 * JSON and parses a list of collections.
 */
package com.evvavik.alqalam.data.api.webServices.collections;

import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsPostModel;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CollectionsCall {

    /**
     * The leading slash makes this path replace any path part of the base URL.
     */
    @POST("/api/v3/collections")
    Call<List<CollectionsResponse>> getCollections(@Body CollectionsPostModel postModel);
}
