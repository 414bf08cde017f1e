/*
 * Gson reads one category object of the categories reply. The id, parent, level and priority keys
 * come from Category's constants so that they match the stored model, and the names per language
 * arrive as a nested list of CategoryLanguage. A key that is missing leaves 0 for the ints and
 * null for the list.
 */
package com.evvavik.alqalam.data.api.webServices.categories.model;

import com.google.gson.annotations.SerializedName;
import com.evvavik.alqalam.data.persistor.database.models.category.Category;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage;

import java.util.List;

/**
 * Gson model of one category of the categories reply, with its names per language.
 */
public class CategoryResponse {

    @SerializedName(Category.JSON_ID)
    int categoryId;

    @SerializedName(Category.JSON_PARENT)
    int parentId;

    @SerializedName(Category.JSON_LEVEL)
    int level;

    @SerializedName(Category.JSON_PRIORITY)
    int priority;

    @SerializedName("categoryLanguages")
    List<CategoryLanguage> categoryLanguages;

    public int getCategoryId() {
        return categoryId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public int getPriority() {
        return priority;
    }

    public List<CategoryLanguage> getCategoryLanguages() {
        return categoryLanguages;
    }
}
