/*
 * Runs a full-screen text search over a MuPDF document and lists the matches. The core and an
 * auto-submit flag come from the launching intent, and the previous query and results come from
 * the shared SearchDataHolder. The first search runs a one-time indexing step (PDFTextHolder, then
 * LigatureIndexer) on a background thread behind a progress dialog, then hands the query to a
 * SearchTask whose completion callback swaps the adapter's list. Tapping a row stores that result
 * in SearchDataHolder, returns RESULT_OK and finishes. Closing the search view finishes without
 * setting a result.
 */
package com.artifex.mupdfdemo.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.BaseCompatActivity;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.PDFTextHolder;
import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.SearchTask;
import com.artifex.mupdfdemo.ligatures.LigatureIndexer;
import com.artifex.mupdfdemo.managers.LanguageManager;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends BaseCompatActivity implements MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener {

    /**
     * Maximum query length kept while LanguageManager reports an RTL language; longer input is cut
     * to this many characters.
     */
    private static final int RTL_QUERY_LIMIT = 500;
    /**
     * Static, so it outlives this activity instance: saved in onPause and used as the first scroll
     * position the next time the list is built.
     */
    private static int lastPosition;
    private ProgressDialog indexingProgressDialog;
    /**
     * Non-null once indexing has started, which marks the index as available so later searches
     * skip it; reset to null only when indexing throws, so the next search retries.
     */
    private Thread indexingThread;
    private MaterialSearchView searchView;
    private List<SearchTaskResult> results;
    private RecyclerView resultsRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ResultsAdapter resultsAdapter;
    private String query;
    private SearchTask mSearchTask;
    private MuPDFCore core;
    public static final String AUTO_SUBMIT_KEY = "auto_submit";
    private boolean isAutoSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Intent retrievedIntent = getIntent();
        if (retrievedIntent != null) {
            // The core arrives as a serializable extra and must be read before initSearchTask,
            // which hands it to the SearchTask.
            core = (MuPDFCore) retrievedIntent.getSerializableExtra("core");
            isAutoSubmit = retrievedIntent.getBooleanExtra(AUTO_SUBMIT_KEY, false);
        }
        initComponents();
        // Must follow initComponents: the task's completion callback reaches notifyResult, which
        // uses resultsAdapter and mLayoutManager created there.
        initSearchTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isAutoSubmit) {
            // Runs on every onStart, so returning to the screen repeats the stored query.
            processBackgroundSearch(SearchDataHolder.get().query);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers the first fully visible row so a reopened screen can scroll back to it.
        lastPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the indexing dialog if it is still up, before the activity's window goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        processBackgroundSearch(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // limit the query length when the language is RTL
        String validatedQuery = validateQueryLength(query);
        // setQuery is called only when the text was actually shortened.
        if (!validatedQuery.equals(query)) {
            searchView.setQuery(validatedQuery, false);
        }
        return true;
    }

    @Override
    public void onSearchViewClosed() {
        finish();
    }

    @Override
    public void onSearchViewShown() {
        //do nothing
    }

    /**
     * Binds each SearchTaskResult to a row showing its wrapping text with the match in bold and a
     * 1-based page number; the adapter itself is the click listener for every row.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultsHolder> implements View.OnClickListener {

        private List<SearchTaskResult> searchResults;

        public ResultsAdapter(List<SearchTaskResult> searchResults) {
            this.searchResults = searchResults;
        }

        @Override
        public ResultsHolder onCreateViewHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            itemView.setOnClickListener(this);
            return new ResultsHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ResultsHolder holder, int position) {
            SearchTaskResult item = searchResults.get(position);
            SpannableString spannableWrappingText = getSpannableWrappingText(position);
            holder.contentTextView.setText(spannableWrappingText);
            holder.pageNumberTextView.setText(getPageNumber(item.pageNumber));
        }

        private String getPageNumber(int pageNumber) {
            // Stored page numbers are zero-based, so page 0 is shown as "1".
            return String.valueOf(pageNumber + 1);
        }

        private SpannableString getSpannableWrappingText(int position) {
            SearchTaskResult item = searchResults.get(position);
            String text = item.txt;
            String wrappingText = item.wrappingText;
            SpannableString spannable = new SpannableString(wrappingText);
            StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
            // A start of -1 means the match was not found in the wrapping text, and the row then
            // shows plain text with no bold span.
            int start = getStartIndex(position, text, wrappingText);
            if (start >= 0) {
                int end = start + text.length();
                // Clamps the span to the text, e.g. wrapping length 20, start 17, match length 5
                // gives end 22, cut to 20.
                if (end >= wrappingText.length()) {
                    end = wrappingText.length();
                } else if (end < start) {
                    end = start;
                }
                spannable.setSpan(boldStyleSpan, start, Math.max(start, end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        /**
         * Finds the n-th case-insensitive occurrence of the match, where n is the count of earlier
         * results with the same wrapping text, word and page. Two hits for "the" in "the cat and
         * the dog" get occurrence 0 (index 0) and 1 (index 12), so each row bolds its own
         * occurrence.
         */
        private int getStartIndex(int position, String text, String wrappingText) {
            if (text.length() > wrappingText.length()) {
                // text longer than its wrapping text: fall back to its first word
                text = getIntersection(wrappingText, text);
            }
            int occurrence = getOccurrenceIndex(position);
            int indexOf = wrappingText.toLowerCase().indexOf(text.toLowerCase());
            while (indexOf >= 0 && occurrence > 0) {
                // Restarting one character after the last hit counts overlapping matches: "aa" in
                // "aaa" is found at 0, then at 1.
                indexOf = wrappingText.toLowerCase().indexOf(text.toLowerCase(), indexOf + 1);
                occurrence--;
            }
            return indexOf;
        }

        private String getIntersection(String wrappingText, String text) {
            // returns the first word of the text
            return text.split(" ")[0];
        }

        /**
         * Scans only the rows before this position, so the first matching row gets 0, the next 1,
         * and so on.
         */
        private int getOccurrenceIndex(int position) {
            String parentText = searchResults.get(position).wrappingText;
            String currentWord = searchResults.get(position).txt;
            int currentItemPageNumber = searchResults.get(position).pageNumber;

            int count = 0;
            // Position 0 or a null wrapping text always yields occurrence 0.
            if (position > 0 && parentText != null) {
                for (int i = position - 1; i >= 0; i--) {
                    String text = searchResults.get(i).wrappingText;
                    String word = searchResults.get(i).txt;
                    int pageNumber = searchResults.get(i).pageNumber;
                    if (parentText.equals(text) && word.equals(currentWord) && currentItemPageNumber == pageNumber) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }

        @Override
        public void onClick(View v) {
            // Maps the tapped row view back to its layout position to look up its result.
            int position = resultsRecyclerView.getChildLayoutPosition(v);
            SearchTaskResult item = searchResults.get(position);
            onResultSelected(item);
        }

        public class ResultsHolder extends RecyclerView.ViewHolder {

            public TextView contentTextView;
            public TextView pageNumberTextView;

            public ResultsHolder(View itemView) {
                super(itemView);
                contentTextView = (TextView) itemView.findViewById(R.id.text_content);
                pageNumberTextView = (TextView) itemView.findViewById(R.id.text_page_number);
            }
        }

        /**
         * Only swaps the list reference; the caller must notify the adapter, as notifyResult does.
         */
        public void setData(List<SearchTaskResult> searchResults) {
            this.searchResults = searchResults;
        }
    }

    private void showProgressDialog() {
        indexingProgressDialog = new ProgressDialog(this);
        indexingProgressDialog.setMessage(getString(R.string.indexing));
        // Not cancelable, so the dialog stays until indexing succeeds or fails.
        indexingProgressDialog.setCancelable(false);
        indexingProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (indexingProgressDialog != null && indexingProgressDialog.isShowing()) {
            indexingProgressDialog.dismiss();
        }
    }

    private void initSearchTask() {
        // Routes each completed search into notifyResult, which replaces the displayed list.
        mSearchTask = new SearchTask(this, core) {
            @Override
            protected void onCompleteSearchFound(final String query, final List<SearchTaskResult> results) {
                notifyResult(query, results);
            }
        };
    }

    private void processBackgroundSearch(final String query) {
        // The first call starts indexing and searches only after it finishes; once the thread
        // exists, queries go straight to processSearch.
        if (indexingThread == null) {
            showProgressDialog();
            indexingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PDFTextHolder.init(core);
                        LigatureIndexer.init();
                        // Dialog dismissal and the search are posted to the UI thread because they
                        // touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                processSearch(query);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // Clearing the thread lets the next search retry indexing; this
                                // query is dropped.
                                indexingThread = null;
                            }
                        });
                    }
                }
            });
            indexingThread.start();
        } else {
            processSearch(query);
        }
    }

    @SuppressWarnings("unused")
    private void switchKeyboard() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale("en_US".toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    private void notifyResult(final String query, final List<SearchTaskResult> results) {
        // Keeps the query and list, refreshes the adapter and jumps to the top for the new result
        // set.
        this.query = query;
        this.results = results;
        resultsAdapter.setData(results);
        resultsAdapter.notifyDataSetChanged();
        mLayoutManager.scrollToPosition(0);
    }

    private void initComponents() {
        initSearchView();
        initResultsRecyclerView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pdf);
        setSupportActionBar(toolbar);
    }

    private void initResultsRecyclerView() {
        results = new ArrayList<>();
        resultsRecyclerView = (RecyclerView) findViewById(R.id.recycler_results);
        // When the holder already has results, the adapter shows that same list object instead of
        // an empty one.
        if (SearchDataHolder.get().results != null) {
            results = SearchDataHolder.get().results;
        }
        resultsAdapter = new ResultsAdapter(results);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        resultsRecyclerView.setLayoutManager(mLayoutManager);
        // Set before the adapter is attached; the layout manager applies the pending position on
        // its first layout.
        mLayoutManager.scrollToPosition(lastPosition);
        resultsRecyclerView.setAdapter(resultsAdapter);
    }

    private void initSearchView() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setHint(getString(R.string.search));
        searchView.showSearch(false);
        searchView.setVoiceSearch(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchViewListener(this);
        // Prefills the last query from the holder; passing false to setQuery does not submit it.
        query = SearchDataHolder.get().query;
        if (query != null) {
            searchView.setQuery(query, false);
        }
    }

    private void processSearch(String query) {
        // An empty query clears the list instead of running the task.
        if (!"".equals(query)) {
            mSearchTask.go(query);
        } else {
            results = new ArrayList<>();
            notifyResult(query, results);
        }
    }

    private String validateQueryLength(String query) {
        if (!isValidQuery(query)) {
            // Reached only for RTL text longer than the limit, so the substring is in range: a
            // 620-character query keeps its first 500 and shows a toast.
            query = query.substring(0, RTL_QUERY_LIMIT);
            Toast.makeText(this, getString(R.string.query_search_limit), Toast.LENGTH_LONG).show();
        }
        return query;
    }

    private boolean isValidQuery(String query) {
        // Outside RTL languages any length is accepted.
        return !LanguageManager.instance().isRTL() || query.length() <= RTL_QUERY_LIMIT;
    }

    private void onResultSelected(SearchTaskResult selectedResult) {
        saveSelectedResult(selectedResult);
        // The intent carries no data; the caller reads the choice from SearchDataHolder.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void saveSelectedResult(SearchTaskResult selectedSearchResult) {
        // A null selection leaves any earlier selection in place.
        if (selectedSearchResult != null) {
            SearchDataHolder.get().selectedSearchResult = selectedSearchResult;
        }
    }

}
