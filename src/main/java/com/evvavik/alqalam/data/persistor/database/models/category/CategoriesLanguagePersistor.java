/*
 * Static facade that forwards category-name persistence and lookups to CategoryLanguage's database
 * helpers. Its one piece of logic joins a book's category names into a single display string,
 * using a separator that depends on the layout direction.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import android.text.TextUtils;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;

import java.util.List;

public class CategoriesLanguagePersistor {

    public static void persist(List<CategoryLanguage> categories) {
        CategoryLanguage.update(categories);
    }

    public static CategoryLanguage getCategory(int catId, String language) {
        return CategoryLanguage.getCategory(catId,language);
    }

    /**
     * Returns null when the book has no category names in the language, or when the query fails,
     * since getCategories returns null on any exception.
     */
    public static String getCategoriesAsString(Book book,String language){
        String mergedCategories = null;
        List<CategoryLanguage> categories = CategoryLanguage.getCategories(book,language);
        boolean isLTR = Locale.isLTR();
        String separator;
        if (isLTR) {
            separator = ", ";
        } else {
            // The Arabic comma is used for right-to-left layouts; both separators are exactly two
            // characters long, which the trailing-separator trim below relies on.
            separator = "، ";
        }
        if(categories != null && !categories.isEmpty()){
            String categoryName = "";
            for (CategoryLanguage categoryLanguage : categories){
                categoryName = categoryName +categoryLanguage.getName() + separator;
            }
            // Example: names "Fiqh" and "Tafsir" in LTR build "Fiqh, Tafsir, ", and cutting the
            // last two characters gives "Fiqh, Tafsir".
            if(!TextUtils.isEmpty(categoryName)){
                // drop the trailing separator
                mergedCategories = categoryName.substring(0, categoryName.length() - 2);
            }
        }
        return mergedCategories;
    }

    public static List<CategoryLanguage> search(String query) {
        return CategoryLanguage.search(query);
    }

    public static List<CategoryLanguage> getChildrenOfCategory(int id, String languageKey){
        return CategoryLanguage.getChildrenOfCategory(id, languageKey);
    }


    /**
     * Yields 0 both for a category without matching books and for a failed query.
     */
    public static int getBooksNumber(int categoryId, String languageKey) {
        return CategoryLanguage.getBookNumbers(categoryId, languageKey);
    }

}
