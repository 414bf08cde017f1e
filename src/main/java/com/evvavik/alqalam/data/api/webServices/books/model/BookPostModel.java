/*
 * Request body for the books POST; Gson writes the two final fields under the keys projectKey and
 * lastUpdatedDate.
 */
package com.evvavik.alqalam.data.api.webServices.books.model;

import com.google.gson.annotations.SerializedName;

public class BookPostModel {
    @SerializedName("projectKey")
    final String projectKey;
        @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;

    public BookPostModel(String projectKey, Long lastUpdatedDate){

        this.projectKey = projectKey;
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
