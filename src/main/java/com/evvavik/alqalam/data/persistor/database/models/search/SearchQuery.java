/*
 * Builds ORMLite queries over Content rows: a language-scoped substring search and a lookup by
 * webId. Failures are logged and return null.
 */
package com.evvavik.alqalam.data.persistor.database.models.search;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.evvavik.alqalam.data.persistor.database.models.Content;

import java.util.List;

public class SearchQuery {
    private static final String TAG = SearchQuery.class.getName();

    protected static List<Content> GetSearchResult(String language, String keyword) {
        try {
            QueryBuilder<Content, Integer> query = Content.getContentDao().queryBuilder();

            // Matches rows in the given language whose content contains keyword anywhere, so
            // keyword abc becomes the LIKE pattern %abc%.
            query.where().eq("language", language)
                    .and().like("content", '%' + keyword + '%');

            // Sorting by bookId in ascending order keeps hits from the same book together.
            query.orderBy("bookId", true);
            return query.query();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return null;
    }

    public static List<Content> getContent(int webId) {
        try {
            QueryBuilder<Content, Integer> query = Content.getContentDao().queryBuilder();
            query.where().eq("webId", webId);
            // At most one row is fetched, so the list holds zero or one item.
            query.limit(1L);
            return query.query();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        return null;
    }

}
