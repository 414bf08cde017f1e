/*
 * Holds the text of every page of one document in process-wide memory, pulled from the core once
 * at init. Each page is kept both as word arrays per line and as one concatenated string. init
 * must run before instance() returns anything, and revoke() clears the holder so that the next
 * init loads a new core. The search methods scan only the cached strings and do not call the core
 * again.
 */
package com.artifex.mupdfdemo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PDFTextHolder {

    public interface OnSearchPagesProcessing {
        void onPreSearch();

        void onSingleSearchCompleted(String feature, ArrayList<Integer> matchesPages);

        void onSearchCompleted(HashMap<String, ArrayList<Integer>> matchesPagesTable);
    }

    /**
     * Single shared holder; it is null until init runs and again after revoke.
     */
    private static PDFTextHolder pdfTextHolder;

    public static PDFTextHolder instance() {
        return pdfTextHolder;
    }

    public static void revoke() {
        pdfTextHolder = null;
    }

    private MuPDFCore core;
    private HashMap<Integer, TextWord[][]> pagesTextWords;
    private HashMap<Integer, String> pagesTextString;
    private int pagesCount;

    private PDFTextHolder(MuPDFCore core) {
        this.core = core;
        pagesTextWords = new HashMap<>();
        pagesTextString = new HashMap<>();
        // The page count is fixed at construction and bounds every loop below.
        pagesCount = core.countPages();
        loadPagesText();
    }

    public static void init(MuPDFCore core) {
        // A second init while a holder exists is ignored, even when it passes a different core.
        if (pdfTextHolder == null)
            pdfTextHolder = new PDFTextHolder(core);
    }

    /**
     * Searches for each feature in turn across all pages. The listener is called once before
     * starting, once after each feature with its page list (empty if none), and once at the end
     * with the map. Features with no match are absent from that map. A duplicated feature adds its
     * pages again to the same list.
     */
    public void findContainedPages(List<String> searchFeatures, OnSearchPagesProcessing onSearchPagesProcessing) {
        HashMap<String, ArrayList<Integer>> _matchesPages = new HashMap<>();
        onSearchPagesProcessing.onPreSearch();
        for (String feature : searchFeatures) {
            for (int index = 0; index >= 0 && index < getPagesCount(); index++) {
                // Plain substring test on page text whose words are joined with no spaces, so "b
                // c" never matches words "ab" and "cd" but "bc" does.
                if (getPagesTextString().get(index).contains(feature)) {
                    if (_matchesPages.containsKey(feature))
                        _matchesPages.get(feature).add(index);
                    else {
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(index);
                        _matchesPages.put(feature, list);
                    }
                }
            }
            onSearchPagesProcessing.onSingleSearchCompleted(feature, _matchesPages.get(feature) == null ? new ArrayList<Integer>() : _matchesPages.get(feature));
        }
        onSearchPagesProcessing.onSearchCompleted(_matchesPages);
    }

    /**
     * Walks pages in order while stepping through customPageIndices in parallel, so that list must
     * be ascending. For example, [2, 5] checks page 2, then page 5, then stops. A null list checks
     * every page. Returns null rather than an empty list when nothing matches.
     */
    public ArrayList<Integer> findContainedPages(String feature, ArrayList<Integer> customPageIndices) {
        ArrayList<Integer> matchesPages = null;
        int loop = (customPageIndices == null ? getPagesCount() : customPageIndices.size());
        for (int index = 0, i = 0; index >= 0 && index < getPagesCount() && i < loop; index++) {
            if (customPageIndices == null || index == customPageIndices.get(i)) {
                if (getPagesTextString().get(index).contains(feature)) {
                    if (matchesPages == null)
                        matchesPages = new ArrayList<>();

                    matchesPages.add(index);
                }
                // i advances only when a page was actually considered, so it always points at the
                // next wanted entry.
                i++;
            }
        }
        return matchesPages;
    }

    public HashMap<Integer, TextWord[][]> getPagesTextWords() {
        return pagesTextWords;
    }

    public HashMap<Integer, String> getPagesTextString() {
        return pagesTextString;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    /**
     * Runs only while the word map is empty. For each page the words are stored first, because the
     * string is built from them.
     */
    private void loadPagesText() {
        if (getPagesTextWords().isEmpty())
            for (int index = 0; index >= 0 && index < getPagesCount(); index++) {
                putPageTextWords(index);
                putPageTextString(index);
            }
    }

    private void putPageTextString(int pageIndex) {
        if (getPagesTextString().get(pageIndex) == null) {
            // Depends on putPageTextWords having already run for the same index.
            String pageString = toString(getPagesTextWords().get(pageIndex));
            getPagesTextString().put(pageIndex, pageString);
        }
    }

    private void putPageTextWords(int pageIndex) {
        if (getPagesTextWords().get(pageIndex) == null) {
            TextWord[][] textWords = core.textLines(pageIndex);
            getPagesTextWords().put(pageIndex, textWords);
        }
    }

    /**
     * Joins the words of all lines with no separator between words or between lines.
     */
    private String toString(TextWord[][] textWords) {
        StringBuilder stringBuilder = new StringBuilder();
        for (TextWord[] lineWords : textWords)
            for (TextWord textWord : lineWords)
                stringBuilder.append(textWord.w);
        return stringBuilder.toString();
    }
}
