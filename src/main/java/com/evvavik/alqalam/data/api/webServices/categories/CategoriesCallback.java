/*
 * Receives the outcome of CategoriesApi.getCategories: the response list after persisting, or a
 * failure without details.
 */
package com.evvavik.alqalam.data.api.webServices.categories;

import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;

import java.util.List;

public interface CategoriesCallback {
    void onSuccess(List<CategoryResponse> categoryResponseList);
    void onFailure();
}
