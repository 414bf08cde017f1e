/*
 * Holds one person as parsed by Gson from the persons web service: its id, its image URL and a
 * list of per-language texts typed with the PersonLanguage database model. Gson fills the fields
 * directly by their serialized names, and the constructors and accessors serve code that builds or
 * reads the object.
 */
package com.evvavik.alqalam.data.api.webServices.persons.model;

import com.google.gson.annotations.SerializedName;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;

import java.util.List;

/**
 * {
 * "personId": 1,
 * "imgURL": "s",
 * "personsTranslations": [
 * {
 * "lang": "fr",
 *
 * "shortBiography": "sssss",
 * "mediumBiography": "vvvvvvvv"
 * }
 * ]
 * }
 */
public class PersonResponse {

    @SerializedName("personId")
    int personId;

    @SerializedName("imgURL")
    String imgURL;

    /**
     * Gson reads the JSON key personsTranslations into this field, which stays null when the key
     * is absent.
     */
    @SerializedName("personsTranslations")
    List<PersonLanguage> translations;

    /**
     * Leaves personId at 0 and the other fields null until Gson or the setters fill them.
     */
    public PersonResponse() {
    }

    public PersonResponse(int personId, String imgUrl, List<PersonLanguage> translations) {
        this.personId = personId;
        this.imgURL = imgUrl;
        this.translations = translations;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public List<PersonLanguage> getTranslations() {
        return translations;
    }

    public void setTranslations(List<PersonLanguage> translations) {
        this.translations = translations;
    }
}
