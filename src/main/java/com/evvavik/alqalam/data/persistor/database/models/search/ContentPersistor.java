/*
 * Forwards content lookups to SearchQuery and scopes keyword search to the language Locale reports
 * as currently selected; both lookups may return null when the query fails.
 */
package com.evvavik.alqalam.data.persistor.database.models.search;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.Content;

import java.util.List;

public class ContentPersistor {
    public static List<Content> getAllContentSearchResult(String keyword) {
        return SearchQuery.GetSearchResult(Locale.getCurrentSelectedLanguage(), keyword);
    }

    public static List<Content> getContentById(int webId) {
        return SearchQuery.getContent(webId);
    }

}
