/*
 * JSON body for the language request, sending projectId under the key projectKey.
 */
package com.evvavik.alqalam.data.api.webServices.langauges.model;

import com.google.gson.annotations.SerializedName;

public class LangaugesPostModel {
    @SerializedName("projectKey")
    final  String projectId;

    @SerializedName("lastUpdatedDate")
    final Long lastUpdatedDate;

    public LangaugesPostModel(String projectId,Long lastUpdatedDate) {
        this.projectId = projectId;
        // Integer division truncates, so 12345 becomes 12; null sends 0.
        this.lastUpdatedDate = lastUpdatedDate != null ? lastUpdatedDate/1000 : 0;
    }
}
