/*
 * Process-wide store shared between the search screen and other code: query, result list, selected
 * result and per-page result lists. get() creates the instance lazily and set() replaces it.
 */
package com.artifex.mupdfdemo.search;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.List;

public class SearchDataHolder {

    public String query;
    public List<SearchTaskResult> results;
    public RectF minimumBoxesResult[];
    public HashMap<Integer, List<SearchTaskResult>> searchResultBoxes;
    public SearchTaskResult selectedSearchResult;

    private static SearchDataHolder singleton;

    /**
     * Passing null makes the next get() build a fresh, empty holder.
     */
    public static void set(SearchDataHolder instance) {
        singleton = instance;
    }

    public static SearchDataHolder get() {
        if (singleton == null) {
            singleton = new SearchDataHolder();
        }
        return singleton;
    }

    /**
     * Returns null when no map is set or the page has no entry; the int page is boxed as the map
     * key.
     */
    public List<SearchTaskResult> getLatestSelectedBoxes(int selectedPage) {
        if (searchResultBoxes != null && searchResultBoxes.containsKey(selectedPage)) {
            return searchResultBoxes.get(selectedPage);
        }
        return null;
    }

    public void setSelectedSearchResult(SearchTaskResult selectedSearchResult) {
        this.selectedSearchResult = selectedSearchResult;
    }

    public SearchTaskResult getSelectedSearchResult() {
        return selectedSearchResult;
    }

}
