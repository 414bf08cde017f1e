/*
 * Static facade over CategoryQuery for saving and reading Category rows; apart from forwarding,
 * its only logic maps a missing category to parent id 0.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import java.util.List;

public class CategoriesPersistor {

    public static void persist(List<Category> categories) {
        CategoryQuery.update(categories);
    }

    public static void persist(Category category) {
        CategoryQuery.update(category);
    }

    public static Category getCategory(int catId) {
        return CategoryQuery.getCategory(catId);
    }

    /**
     * Returns 0 when no row exists for catId or the lookup fails, which looks the same as a
     * category whose stored parent id is 0.
     */
    public static int getCategoryParentId(int catId) {
        Category category = getCategory(catId);
        return category == null? 0: category.getParentId();
    }

    public static List<Category> getAllCategories() {
        return CategoryQuery.getAllCategories();
    }

    public static List<Category> getChildrenOfCategory(int catId, String languageKey) {
        return CategoryQuery.getChildrenOfCategory(catId,languageKey);
    }

}
