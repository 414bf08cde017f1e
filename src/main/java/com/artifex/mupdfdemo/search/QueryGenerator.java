/*
 * Expands a search string into text variants that may appear in a PDF's extracted text, keeping
 * only variants that PDFTextHolder finds on some page. The constructor precomputes four contextual
 * shapings of the query. generateQueryDataList runs LigatureGenerator over the original query,
 * then grows candidates one character at a time from both the reshaped and the original text.
 * Candidates branch where a ligature ends or where the first or last character may take another
 * shaped form. Each candidate carries the pages it was found on, which become the page set
 * searched for its longer successors.
 */
package com.artifex.mupdfdemo.search;

import com.artifex.mupdfdemo.PDFTextHolder;
import com.artifex.mupdfdemo.encoding.TextShapingManager;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable;
import com.artifex.mupdfdemo.ligatures.LigatureGenerator;
import com.artifex.mupdfdemo.ligatures.LigatureIndexer;

import java.util.ArrayList;

public class QueryGenerator {
    private String originalQuery;
    private String reshapedQuery;
    /**
     * Whole-query shapings; only their first or last character is used, at the ends of a
     * candidate.
     */
    private String prefixShapedQuery, postfixShapedQuery, bothfixShapedQuery;

    public QueryGenerator(String query) {
        this.originalQuery = query;
        initQueryShapes();
    }

    public ArrayList<QueryData> generateQueryDataList() {
        ArrayList<QueryData> queryDataList;
        // An empty query skips expansion and comes back as a single entry with null pages.
        if (isValidQuery()) {
            // Must run before combineLigatureQueries, which reads the ligature found at each
            // character index from this run.
            LigatureGenerator.instance().proceed(originalQuery);
            queryDataList = combineLigatureQueries(reshapedQuery);
            if (queryDataList != null) {
                queryDataList.addAll(combineLigatureQueries(originalQuery));
            }
        } else {
            queryDataList = new ArrayList<>();
            queryDataList.add(new QueryData(new StringBuilder(originalQuery), null));
        }
        return removeDuplicatedQueryData(queryDataList);
    }

    private void initQueryShapes() {
        reshapedQuery = TextShapingManager.instance().reshapStringWithoutIsolated(originalQuery);
        prefixShapedQuery = TextShapingManager.instance().reshapeStringPrefix(originalQuery);
        postfixShapedQuery = TextShapingManager.instance().reshapStringPostfix(originalQuery);
        bothfixShapedQuery = TextShapingManager.instance().reshapeStringMiddle(originalQuery);
    }

    /**
     * Each pass extends every live candidate by character i and replaces it with its found
     * successors, so after the loop the list holds only full-length matches. New entries are
     * appended to the list being read, but only its first totalQueries entries are read.
     * removeQueryData then drops those originals by text.
     */
    private ArrayList<QueryData> combineLigatureQueries(String query) {
        int totalQueryChar = query.length();
        int backElement = totalQueryChar - 1;
        ArrayList<QueryData> queryDataList = getFirstCharacterQueries(query);
        // For a one-character query the loop never runs, and the first-character variants are
        // returned unsearched with null pages.
        for (int i = 1; i < totalQueryChar; i++) {
            ArrayList<QueryData> traversedQueryDataList = new ArrayList<>();
            int totalQueries = queryDataList.size();
            // The ligature is looked up by index from the original query's analysis, even while
            // reshaped text is being grown.
            DFALigatureTable.Ligature ligature = LigatureGenerator.instance().getUsedLigatureAtCharacterIndex(i);
            if (ligature != null) {
                for (int j = 0; j < totalQueries; j++) {
                    QueryData queryData = queryDataList.get(j);
                    // Copied before appending, so the last-character step can add its own final
                    // character instead of character i.
                    QueryData norreshapedQueryData = new QueryData(new StringBuilder(queryData.query), queryData.pages == null ? null : new ArrayList<>(queryData.pages));
                    queryData.query.append(query.charAt(i));
                    queryDataList.addAll(generateLigatureQueries(queryData.query, ligature));
                    if (i == backElement) {
                        queryDataList.addAll(generateLastCharacterQueries(query, norreshapedQueryData));
                    } else {
                        QueryData moreQuery = findQueryData(queryData.query, queryData.pages);
                        if (moreQuery != null) {
                            queryDataList.add(moreQuery);
                        }
                    }
                    // The original is queued for removal; only its found successors carry on.
                    traversedQueryDataList.add(queryData);
                }
            } else {
                for (int j = 0; j < totalQueries; j++) {
                    QueryData queryData = queryDataList.get(j);
                    // At the last index the character is not appended here;
                    // generateLastCharacterQueries adds it in both original and postfix-shaped
                    // form.
                    if (i == backElement) {
                        queryDataList.addAll(generateLastCharacterQueries(query, queryData));
                    } else {
                        queryData.query.append(query.charAt(i));
                        QueryData moreQuery = findQueryData(queryData.query, queryData.pages);
                        if (moreQuery != null) {
                            queryDataList.add(moreQuery);
                        }
                    }
                    traversedQueryDataList.add(queryData);
                }
            }
            queryDataList = removeQueryData(traversedQueryDataList, queryDataList);
            // Stops early once no candidate matches anywhere.
            if (queryDataList.isEmpty()) {
                break;
            }
        }
        return queryDataList;
    }

    /**
     * Seeds the plain and prefix-shaped first character. A one-character query also gets the
     * postfix and middle forms, because its only character is also its last.
     */
    private ArrayList<QueryData> getFirstCharacterQueries(String query) {
        ArrayList<QueryData> queryDataList = new ArrayList<>();
        queryDataList.add(new QueryData(query.charAt(0)));
        queryDataList.add(new QueryData(prefixShapedQuery.charAt(0)));
        if (query.length() == 1) {
            queryDataList.add(new QueryData(postfixShapedQuery.charAt(0)));
            queryDataList.add(new QueryData(bothfixShapedQuery.charAt(0)));
        }
        return queryDataList;
    }

    private ArrayList<QueryData> generateLastCharacterQueries(String query, QueryData queryData) {
        ArrayList<QueryData> queries = new ArrayList<>();
        char originalQueryLastChar = query.charAt(query.length() - 1);
        QueryData originalQueryData = generateLastCharacterQueryData(queryData, originalQueryLastChar);
        if (originalQueryData != null) {
            queries.add(originalQueryData);
        }
        // The postfix-shaped form is tried only when it differs, so the same text is not searched
        // twice.
        char pfminsQueryLastChar = postfixShapedQuery.charAt(postfixShapedQuery.length() - 1);
        if (pfminsQueryLastChar != originalQueryLastChar) {
            QueryData postfixShapedQueryData = generateLastCharacterQueryData(queryData, pfminsQueryLastChar);
            if (postfixShapedQueryData != null) {
                queries.add(postfixShapedQueryData);
            }
        }
        return queries;
    }

    private QueryData generateLastCharacterQueryData(QueryData norReshapedQueryData, char lastCharacter) {
        StringBuilder finalQuery = new StringBuilder(norReshapedQueryData.query).append(lastCharacter);
        return findQueryData(finalQuery, norReshapedQueryData.pages);
    }

    private ArrayList<QueryData> generateLigatureQueries(StringBuilder norLigatureQuery, DFALigatureTable.Ligature ligature) {
        ArrayList<QueryData> queryDataList = new ArrayList<>();
        for (DFALigatureTable.InputValue inputValue : ligature.values()) {
            // Replaces the tail covered by the ligature. For example, a length-2 ligature over
            // "xab" gives "x" followed by inputValue.text.
            StringBuilder ligatureQuery = new StringBuilder(norLigatureQuery).replace(norLigatureQuery.length() - ligature.length, norLigatureQuery.length(), inputValue.text);
            // Skips texts already produced by another input value of the same ligature.
            if (!isContains(queryDataList, ligatureQuery)) {
                QueryData queryData = generateLigatureQueryData(ligatureQuery, inputValue);
                if (queryData != null) {
                    queryDataList.add(queryData);
                }
            }
        }
        return queryDataList;
    }

    private QueryData generateLigatureQueryData(StringBuilder sb, DFALigatureTable.InputValue inputValue) {
        ArrayList<Integer> pages = LigatureIndexer.instance().getLigaturePages(inputValue);
        return findQueryData(sb, pages);
    }

    /**
     * Keeps the given builder itself rather than a copy. A successor built from a candidate's
     * builder therefore shares it with that candidate, which the caller then removes.
     */
    private QueryData findQueryData(StringBuilder queryBuilder, ArrayList<Integer> pages) {
        QueryData queryData = null;
        ArrayList<Integer> foundPages = PDFTextHolder.instance().findContainedPages(queryBuilder.toString(), pages);
        // A null page list means no page contains the text, and the candidate is dropped.
        if (foundPages != null) {
            queryData = new QueryData(queryBuilder, foundPages);
        }
        return queryData;
    }

    /**
     * Removes by text equality, taking the first match for each entry.
     */
    private ArrayList<QueryData> removeQueryData(ArrayList<QueryData> slicingQueries, ArrayList<QueryData> wholeQueries) {
        for (QueryData norLi : slicingQueries) {
            wholeQueries.remove(norLi);
        }
        return wholeQueries;
    }

    /**
     * Queues each entry whose text repeats that of an earlier entry.
     * Removal by text then drops the first match; e.g. [ab, x, ab] becomes [x, ab].
     */
    private ArrayList<QueryData> removeDuplicatedQueryData(ArrayList<QueryData> queryDataList) {
        ArrayList<QueryData> duplicatedQueryData = new ArrayList<>();
        for (int i = 0; i < queryDataList.size(); i++) {
            for (int j = 0; j < i; j++) {
                if (queryDataList.get(i).equals(queryDataList.get(j))) {
                    duplicatedQueryData.add(queryDataList.get(i));
                    break;
                }
            }
        }
        return removeQueryData(duplicatedQueryData, queryDataList);
    }

    private boolean isContains(ArrayList<QueryData> queryDataList, StringBuilder query) {
        for (QueryData queryData : queryDataList) {
            if (queryData.query.toString().equals(query.toString())) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidQuery() {
        return originalQuery != null && !originalQuery.equals("");
    }

    /**
     * A candidate text and the pages it was found on; pages are null for unsearched seeds and for
     * the empty-query result.
     */
    public class QueryData {
        public StringBuilder query;
        public ArrayList<Integer> pages;

        public QueryData(StringBuilder query, ArrayList<Integer> pages) {
            this.query = query;
            this.pages = pages;
        }

        public QueryData(char query, ArrayList<Integer> pages) {
            this(query);
            this.pages = pages;
        }

        public QueryData(char query) {
            this(new StringBuilder(query + ""), null);
        }

        /**
         * Two entries are equal when their texts match, whatever their pages; list removal and
         * duplicate pruning rely on this.
         */
        @Override
        public boolean equals(Object obj) {
            QueryData qD = (QueryData) obj;
            boolean isEqual = qD.query.toString().equals(query.toString());
            if (isEqual) {
                return true;
            }
            return false;
        }
    }
}
