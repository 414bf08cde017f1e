/*
 * Public static facade over NewsQuery. The list queries read the language from
 * Locale.getCurrentSelectedLanguage() at call time, so their results follow the current language
 * choice; the single-item and latest-update lookups ignore language.
 */
package com.evvavik.alqalam.data.persistor.database.models.news;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.News;

import java.util.List;

public class NewsPersistor {

    public static void persist(final List<News> newsList) {
        NewsQuery.update(newsList);
    }

    public static void persist(final News news) {
        NewsQuery.update(news);
    }

    public static News getNewsItem(final int id) {
        return NewsQuery.getNewsItem(id);
    }

    public static List<News> getAllNews() {
        return NewsQuery.getAllNews(Locale.getCurrentSelectedLanguage());
    }

    /**
     * index is a zero-based page number and count is the page size.
     */
    public static List<News> getNewsPerPage(int index, int count){
        return NewsQuery.getNewsPerPage(Locale.getCurrentSelectedLanguage(), index, count);
    }

    public static News getLatestUpdatedNewsItem() {
        return NewsQuery.getLatestUpdatedNewsItem();
    }
}
