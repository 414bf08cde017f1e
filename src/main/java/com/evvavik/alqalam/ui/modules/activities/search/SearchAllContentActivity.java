/*
 * Runs a search over all book content for a typed word and shows the matches as a list grouped
 * under sticky headers that carry the book name. A search starts from the keyboard search action,
 * the search button or a state restore, and each one runs a SearchallBooks task. That task shows a
 * progress dialog, fills mSearchData through fetchSearchData on a worker thread, then on the UI
 * thread either sets up the list (initList, the first time) or swaps the data and rebuilds the
 * header decoration (changeList). The header adapter reads mContent by position, so its rows line
 * up with mSearchData because both come from the same loop.
 */
package com.evvavik.alqalam.ui.modules.activities.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.search.TextCleaner;
import com.evvavik.alqalam.business.search.TextReformat;
import com.evvavik.alqalam.data.persistor.database.models.Content;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.search.ContentPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.widgets.SimpleListView;
import com.mellevia.recycleview.LinearDividerItemDecoration;

import java.util.LinkedList;
import java.util.List;

import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_allcontent)
public class SearchAllContentActivity extends BaseActivity {

    @ViewById(R.id.lbl_title)
    protected TextView mTitle;

    @ViewById(R.id.list)
    protected SimpleListView list;

    /**
     * Holds the raw rows of the last query and is replaced on each search. Each header adapter
     * keeps the list it was built with, so the header decoration must be rebuilt after every
     * search to see the new rows.
     */
    private List<Content> mContent = new LinkedList<>();

    /**
     * This one list instance is cleared and refilled on each search, in the same order as
     * mContent, and handed to list.setData.
     */
    private List<SearchInAllBooks> mSearchData = new LinkedList<>();

    private StickyHeadersItemDecoration mStickyHeaderItemDecoration;

    @ViewById(R.id.et_searchWord)
    protected EditText etSearchWord;

    /**
     * Stays false until the first initList, after which results go through changeList, so
     * list.create and the divider decoration run only once.
     */
    boolean initFirstTime;

    /**
     * Keeps the latest task's dialog so that onDestroy can dismiss it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        return true;
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();

        mTitle.setText(getString(R.string.menu_search_lbl));
        list.setRowItemResId(R.layout.view_search_row);

        // Only IME_ACTION_SEARCH starts a search, and returning true consumes that action. This
        // path passes the raw text, while the button path trims it.
        etSearchWord.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    new SearchallBooks().execute(etSearchWord.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Click(R.id.backbtn)
    protected void backClick() {
        finish();
        // Called after finish so that the animation applies to leaving this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Click(R.id.btn_search)
    protected void Search() {
        new SearchallBooks().execute(etSearchWord.getText().toString().trim());
    }


    /**
     * Removes the previous sticky decoration before adding a fresh one; without the removal the
     * decorations would stack and draw headers twice.
     */
    private void changeList(List<SearchInAllBooks> data) {

        if (mStickyHeaderItemDecoration != null) {
            list.removeItemDecoration(mStickyHeaderItemDecoration);
        }
        list.addItemDecoration(buildStickyHeader());

        list.setData(data);

        list.getCycleAdapter().notifyDataSetChanged();
    }

    /**
     * Stored in the field so that changeList can remove it later, and the adapter captures
     * whichever mContent list is current at this moment.
     */
    private StickyHeadersItemDecoration buildStickyHeader() {
        mStickyHeaderItemDecoration = new StickyHeadersBuilder()
                .setAdapter(list.getCycleAdapter())
                .setRecyclerView(list.getmRecyclerView())
                .setStickyHeadersAdapter(new InitialHeaderAdapter(mContent), false)
                .build();

        return mStickyHeaderItemDecoration;
    }

    /**
     * Sets stable ids, data and both decorations, then calls list.create. The observer only calls
     * super and adds no behaviour.
     */
    private void initList(List<SearchInAllBooks> data) {
        initFirstTime = true;
        if (!list.getCycleAdapter().hasStableIds())
            list.setHasStableId(true);

        list.getCycleAdapter().notifyDataSetChanged();

        this.list.setData(data);

        list.addItemDecoration(buildStickyHeader());
        list
                .addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_black_line)));

        list.create();

        list.getCycleAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

    }


    /**
     * The String result is always null, and results travel through the activity fields instead.
     */
    private class SearchallBooks extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... word) {
            // Each caller passes exactly one string.
            fetchSearchData(word[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // progressDialog is set in onPreExecute, which runs before this on the UI thread.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (initFirstTime)
                changeList(mSearchData);
            else {
                initList(mSearchData);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SearchAllContentActivity.this, "", getString(R.string.search) + "...");
            mProgressDialog = progressDialog;
        }
    }


    /**
     * Runs inside doInBackground. It hides the keyboard, cleans the word, queries, and rebuilds
     * mSearchData from the query result.
     */
    private void fetchSearchData(String wordToSearch) {

        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        wordToSearch = TextCleaner.cleanText(wordToSearch);


        // A word that is blank after cleaning returns before the query, leaving mContent and
        // mSearchData as they were, so onPostExecute shows the previous results again.
        if (wordToSearch.trim().equals("")) {
            return;
        }

        mContent = ContentPersistor.getAllContentSearchResult(wordToSearch);

        mSearchData.clear();


        // For example, a cleaned word "x" (length 1) still runs the query above, but returns here
        // with mSearchData empty, so the list shows nothing.
        if (TextUtils.isEmpty(wordToSearch.trim()) || wordToSearch.length() < 2)
            return;

        mSearchData.clear();

        // A null query result leaves mSearchData empty.
        if (mContent != null) {
            for (Content content : mContent) {
                SearchInAllBooks searchInCurrentBook = new SearchInAllBooks();

                // stm holds the styled excerpt of the content around the word, built by
                // TextReformat.
                searchInCurrentBook.setStm(getSubString(wordToSearch, content.getContent()));

                searchInCurrentBook.setContentID(content.getWebId());
                searchInCurrentBook.setWord(wordToSearch);
                searchInCurrentBook.setBookID(content.getBookId());
                searchInCurrentBook.setTitle(content.getTitle());
                // The type id is turned into a String by concatenation.
                searchInCurrentBook.setContentType(content.getTypeId() + "");

                mSearchData.add(searchInCurrentBook);
            }
        }

        if (mContent == null || mContent.isEmpty())
            return;

    }

    public CharSequence getSubString(String searchWord, String content) {
        return TextReformat.getSubStringColored(searchWord, content);
    }

    /**
     * Dismissing here keeps the dialog window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the search text is saved, and the results are rebuilt on restore by running the
        // search again.
        outState.putString("searchword", etSearchWord.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final String search_word = savedInstanceState.getString("searchword");
        new SearchallBooks().execute(search_word);
    }


    /**
     * The regex matches ASCII letters and digits only, and the * also accepts an empty string:
     * "ab1" gives true, "ab-1" gives false and "" gives true.
     */
    public boolean isAlphaNumeric(String s){
        if(s.matches("^[a-zA-Z0-9]*$")){
            return true;
        }
        else
            return false;
    }

    /**
     * One result row. stm is a CharSequence so that it can carry styled spans.
     */
    public static class SearchInAllBooks {

        String Title;
        CharSequence stm;
        String word;
        String ContentType;
        int bookID;
        int contentID;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public CharSequence getStm() {
            return stm;
        }

        public void setStm(CharSequence stm) {
            this.stm = stm;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getContentType() {
            return ContentType;
        }

        public void setContentType(String contentType) {
            ContentType = contentType;
        }

        public int getBookID() {
            return bookID;
        }

        public void setBookID(int bookID) {
            this.bookID = bookID;
        }

        public int getContentID() {
            return contentID;
        }

        public void setContentID(int contentID) {
            this.contentID = contentID;
        }
    }

    /**
     * The header id and the book name come from the Content at the same position, so rows from one
     * book share one header.
     */
    public class InitialHeaderAdapter implements StickyHeadersAdapter<InitialHeaderAdapter.ViewHolder> {

        private List<Content> items;

        public InitialHeaderAdapter(List<Content> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.author_row_header, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewholder, int position) {
            Book book;

            // This guard keeps get from running on an empty list. Each bind looks the book up
            // again through BooksPersistor.
            if (items.size() == 0) {
                book = null;
            } else {
                book = BooksPersistor.getBook(items.get(position).getBookId());
            }

            if (book != null) {
                viewholder.bookNameTv.setText(book.getName());


            }
        }

        /**
         * For example, rows at positions 0 to 2 from book 7 all return id 7 and share one header,
         * and a row at position 5 with only 4 items returns 5.
         */
        @Override
        public long getHeaderId(int position) {
            // rows are grouped under their book; positions past the content list get their own header
            if (position < items.size())
                return items.get(position).getBookId();
            else
                return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView bookNameTv;

            public ViewHolder(View itemView) {
                super(itemView);
                // Looks up R.id.letter_name inside the author_row_header layout inflated in
                // onCreateViewHolder.
                bookNameTv = (TextView) itemView.findViewById(R.id.letter_name);
            }
        }
    }
}
