/*
 * Keeps, for each ligature of the DFA table, the list of PDF pages that contain it, stored in the
 * book database. On construction it loads what the database holds. If the stored set is partial,
 * it drops the already stored ligatures from the pending list and searches the PDF text for the
 * rest, saving each result as it arrives and reloading the map when the search finishes. A
 * ligature counts as present only after the map has loaded with a non-empty page list for it.
 * DFALigatureTable.init must run first, and revoke drops the instance so the next init rebuilds
 * it.
 */
package com.artifex.mupdfdemo.ligatures;

import com.artifex.mupdfdemo.PDFTextHolder;
import com.artifex.mupdfdemo.database.BaseModel;
import com.artifex.mupdfdemo.database.BookDatabaseManager;
import com.artifex.mupdfdemo.database.LigatureIndexModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LigatureIndexer {
    private static LigatureIndexer ligatureIndexer;

    /**
     * Null until the database returns a result, and cleared while missing ligatures are being
     * indexed.
     */
    private HashMap<DFALigatureTable.InputValue, ArrayList<Integer>> ligatureOccurrencePages;
    /**
     * Starts as a copy of the table's list, so entries can be removed without changing the table.
     */
    private ArrayList<DFALigatureTable.InputValue> ligaturesValues;

    public static void init() throws Exception {
        if (ligatureIndexer == null) ligatureIndexer = new LigatureIndexer();
    }

    public static void revoke() {
        ligatureIndexer = null;
    }

    public static LigatureIndexer instance() {
        return ligatureIndexer;
    }

    private LigatureIndexer() throws Exception {
        ligaturesValues = new ArrayList<>(DFALigatureTable.instance().getLigaturesValues());

        indexLigatures();
    }

    public void indexLigatures() throws Exception {
        // Loading first lets the completeness checks below compare against stored data.
        loadLigaturesFromDatabase();

        // A partial store leads to a search of only the missing ligatures; the map is cleared, so
        // lookups report nothing until that search completes.
        if (isIncompleteIndexing()) {
            removeIndexedLigatures();
        }

        if (needsIndexing()) {
            PDFTextHolder.instance().findContainedPages(textLigatures(), new PDFTextHolder.OnSearchPagesProcessing() {
                @Override
                public void onPreSearch() {
                }

                @Override
                public void onSearchCompleted(HashMap<String, ArrayList<Integer>> pagesMap) {
                    // Reloads every stored ligature, including those saved before this run.
                    loadLigaturesFromDatabase();
                }

                @Override
                public void onSingleSearchCompleted(String text, ArrayList<Integer> pages) {
                    // Each result is written as it arrives, so a search that stops early leaves a
                    // partial store that the next run completes.
                    BookDatabaseManager.instance().saveLigature(text, pages);
                }
            });
        }
    }

    public boolean isExistLigatureInPdfFile(DFALigatureTable.InputValue value) {
        return ligatureOccurrencePages != null &&
                ligatureOccurrencePages.containsKey(value) && ligatureOccurrencePages.get(value).size() > 0;
    }

    public ArrayList<Integer> getLigaturePages(DFALigatureTable.InputValue value) {
        return ligatureOccurrencePages.get(value);
    }

    private List<String> textLigatures() {
        List<String> ligTextValues = new ArrayList<>();

        for (DFALigatureTable.InputValue ligInput : ligaturesValues) {
            ligTextValues.add(ligInput.text);
        }

        return ligTextValues;
    }

    private void removeIndexedLigatures() {
        for (DFALigatureTable.InputValue ligInput : ligatureOccurrencePages.keySet()) {
            ligaturesValues.remove(ligInput);
        }

        ligatureOccurrencePages.clear();
    }

    private void loadLigaturesFromDatabase() {
        List<BaseModel> models = BookDatabaseManager.instance().loadAllLigatures();
        if (models != null) {
            ligatureOccurrencePages = new HashMap<>();
            for (BaseModel base : models) {
                LigatureIndexModel model = (LigatureIndexModel) base;
                ligatureOccurrencePages.put
                        (DFALigatureTable.InputValue.fromText(model.getLigatureText()),
                                model.getPagesIndices());
            }
        }
    }

    private boolean isIncompleteIndexing() {
        // Compares stored entries with pending ligatures by count only.
        return ligatureOccurrencePages != null && ligatureOccurrencePages.size() != ligaturesValues.size();
    }

    private boolean needsIndexing() {
        // Indexing is needed when the database returned nothing, or stored nothing while ligatures
        // remain to search.
        return ligatureOccurrencePages == null || (ligatureOccurrencePages.size() == 0 && ligaturesValues.size() > 0);
    }
}
