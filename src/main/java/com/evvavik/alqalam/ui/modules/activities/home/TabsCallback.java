/*
 * Actions for showing books by group (all, downloaded, favorite, text) and sorting them by newest,
 * oldest or alphabetical order.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

public interface TabsCallback {
    void showAllBooks();

    void showDownloadedBooks();

    void showFavoriteBooks();

    void showTextBooks();

    void sortNewest();

    void sortOldest();

    void sortAlpha();

}
