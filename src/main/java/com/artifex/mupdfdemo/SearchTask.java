package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.artifex.mupdfdemo.search.QueryGenerator;
import com.artifex.mupdfdemo.search.SearchDataHolder;
import com.artifex.mupdfdemo.search.SearchTaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the document text held by PDFTextHolder for every form QueryGenerator makes of a query
 * and keeps the hits, with their word boxes, in SearchDataHolder. A hit lies within one line.
 */
public abstract class SearchTask {
    private AsyncTask<Void, Void, List<SearchTaskResult>> mSearchTask;

    /**
     * The text comes from PDFTextHolder, which must have been built from core.
     */
    public SearchTask(Context context, MuPDFCore core) {
    }

    protected abstract void onCompleteSearchFound(String query, List<SearchTaskResult> results);

    public void stop() {
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    public void go(final String query) {
        stop();
        mSearchTask = new AsyncTask<Void, Void, List<SearchTaskResult>>() {
            @Override
            protected List<SearchTaskResult> doInBackground(Void... params) {
                return search(query);
            }

            @Override
            protected void onPostExecute(List<SearchTaskResult> results) {
                SearchDataHolder holder = SearchDataHolder.get();
                holder.query = query;
                holder.results = results;
                holder.searchResultBoxes = new HashMap<>();
                for (SearchTaskResult result : results) {
                    if (!holder.searchResultBoxes.containsKey(result.pageNumber))
                        holder.searchResultBoxes.put(result.pageNumber, new ArrayList<SearchTaskResult>());
                    holder.searchResultBoxes.get(result.pageNumber).add(result);
                }
                onCompleteSearchFound(query, results);
            }
        };
        mSearchTask.execute();
    }

    private List<SearchTaskResult> search(String query) {
        List<SearchTaskResult> results = new ArrayList<>();
        Set<String> searched = new HashSet<>();
        for (QueryGenerator.QueryData queryData : new QueryGenerator(query).generateQueryDataList()) {
            String text = queryData.query.toString();
            // A form can come more than once.
            if (queryData.pages == null || !searched.add(text)) continue;
            for (int page : queryData.pages) {
                for (TextWord[] line : PDFTextHolder.instance().getPagesTextWords().get(page)) {
                    addLineHits(results, text, page, line);
                }
            }
        }
        // Stable, so the hits of a page stay in reading order.
        Collections.sort(results, new Comparator<SearchTaskResult>() {
            @Override
            public int compare(SearchTaskResult a, SearchTaskResult b) {
                return a.pageNumber - b.pageNumber;
            }
        });
        return results;
    }

    /**
     * Words are matched joined without separators, as PDFTextHolder joins them, and each hit gets
     * the boxes of the words it touches.
     */
    private void addLineHits(List<SearchTaskResult> results, String text, int page, TextWord[] line) {
        StringBuilder joined = new StringBuilder();
        StringBuilder wrapping = new StringBuilder();
        List<Integer> wordStarts = new ArrayList<>();
        for (TextWord word : line) {
            wordStarts.add(joined.length());
            joined.append(word.w);
            if (wrapping.length() > 0) wrapping.append(' ');
            wrapping.append(word.w);
        }
        for (int start = joined.indexOf(text); start >= 0; start = joined.indexOf(text, start + 1)) {
            int end = start + text.length();
            List<RectF> boxes = new ArrayList<>();
            for (int i = 0; i < line.length; i++) {
                int wordStart = wordStarts.get(i);
                if (wordStart < end && wordStart + line[i].w.length() > start) boxes.add(line[i]);
            }
            results.add(new SearchTaskResult(text, page, wrapping.toString(), SearchTaskResult.toRectFArray(boxes)));
        }
    }
}
