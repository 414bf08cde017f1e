/*
 * Gson reads one collection object of the collections reply. The "imageURL" key fills imageUrl.
 * When this is read with the Gson from GsonDateParser, updatedDate is parsed with that date
 * format. A key that is missing leaves null, false or 0.
 */
package com.evvavik.alqalam.data.api.webServices.collections.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model of one collection of the collections reply.
 */
public class CollectionsResponse {

    @SerializedName("id")
    int id;

    @SerializedName("name")
    String name;

    @SerializedName("isActive")
    boolean isActive;

    @SerializedName("languageKey")
    String languageKey;

    @SerializedName("brief")
    String brief;

    @SerializedName("updatedDate")
    Date updatedDate;

    @SerializedName("imageURL")
    String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public String getBrief() {
        return brief;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
