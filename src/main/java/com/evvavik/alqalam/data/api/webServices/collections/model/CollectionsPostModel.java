/*
 * Gson request body for the collections query, holding the project key and last-update time.
 */
package com.evvavik.alqalam.data.api.webServices.collections.model;

import com.google.gson.annotations.SerializedName;

public class CollectionsPostModel {

    @SerializedName("projectKey")
    final String projectKey;

    @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;


    public CollectionsPostModel(String projectKey, Long lastUpdatedDate) {
        this.projectKey = projectKey;
        // Converts milliseconds to whole seconds, so 2500 becomes 2; null sends 0.
        this.lastUpdatedDate = lastUpdatedDate != null ? lastUpdatedDate / 1000 : 0;
    }
}
