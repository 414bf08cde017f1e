/*
 * Builds the request body for the persons web service, turning a millisecond timestamp into the
 * seconds value that the body carries.
 */
package com.evvavik.alqalam.data.api.webServices.persons.model;

import com.google.gson.annotations.SerializedName;

/**
 * post body
 * {
 *  "projectKey": "...",
 *  "lastUpdatedDate": 0,
 *  "personsIds": [
 *    1,
 *    2,
 *    3
 *  ]
 * }
 *
 * lastUpdatedDate is sent in seconds.
 */

public class PersonPostModel {

    @SerializedName("projectKey") final String projectKey;

    @SerializedName("lastUpdatedDate") final Long lastUpdatedDate;

    @SerializedName("personsIds") final int[] personsIds;

    public PersonPostModel(String projectKey, Long lastUpdated, int[] personsIds) {
        this.projectKey = projectKey;
        // Integer division truncates, so 1999 ms becomes 1 s, and a null timestamp sends 0.
        this.lastUpdatedDate = lastUpdated != null? lastUpdated / 1000 : 0;
        this.personsIds = personsIds;
    }
}
