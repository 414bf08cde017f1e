/*
 * Builds the Gson request body for a categories query: project key, last-update time in seconds,
 * and the category ids to fetch.
 */
package com.evvavik.alqalam.data.api.webServices.categories.model;

import com.google.gson.annotations.SerializedName;

public class CategoryPostModel {

    @SerializedName("projectKey")
    final String projectKey;

    @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;

    @SerializedName("categoriesIds")
    final int[] categoriesIds;


    public CategoryPostModel(String projectKey, Long lastUpdatedDate, int[] categoriesIds) {
        this.projectKey = projectKey;
        // Milliseconds are cut to whole seconds, so 1500999 becomes 1500; a null date is sent as
        // 0.
        this.lastUpdatedDate = lastUpdatedDate != null ? lastUpdatedDate / 1000 : 0;
        this.categoriesIds = categoriesIds;
    }
}
