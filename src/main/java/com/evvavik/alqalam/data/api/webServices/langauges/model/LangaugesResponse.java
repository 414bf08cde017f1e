/*
 * One language entry as Gson reads it from the server reply. getlangauges reads only its name, key
 * and writing direction.
 */
package com.evvavik.alqalam.data.api.webServices.langauges.model;

import com.google.gson.annotations.SerializedName;

public class LangaugesResponse {
    @SerializedName("id")
    private Integer id;

    @SerializedName("key")
    private String Key;

    /**
     * This JSON key is capitalised, unlike key and writingDirection, so a reply that uses a
     * lowercase name leaves this field null.
     */
    @SerializedName("Name")
    private String Name;

    @SerializedName("writingDirection")
    private String writingDirection;

    /**
     * Gson can create the object through this empty constructor and then set the fields.
     */
    public LangaugesResponse() {
    }

    public LangaugesResponse(Integer id, String key, String name, String writingDirection) {
        this.id = id;
        Key = key;
        Name = name;
        this.writingDirection = writingDirection;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getWritingDirection() {
        return writingDirection;
    }

    public void setWritingDirection(String writingDirection) {
        this.writingDirection = writingDirection;
    }

}
