/*
 * Dialog that searches the text of the open book as the user types and lists the matches. The
 * hosting activity must implement ITextBook; onAttach casts it, and onQueryTextChange asks its
 * ContentView for match positions per page, builds one SearchInBook row per page with a
 * highlighted excerpt from getSubString, and refreshes the list. mSearchData is the same list
 * handed to the list view in initList, so changes to it show after notifyDataSetChanged. The
 * search view's private close button is read by reflection and kept hidden while the query is
 * empty.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.ContentView;
import my.smart.reader.models.Page;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialoge_search_fragment)
public class SearchDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which is why the
        // title is removed here on the freshly created dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    /**
     * Set in onAttach and cleared in onDetach; while it is null, typing runs no search.
     */
    ITextBook mITextBook;
    @ViewById(R.id.search)
    protected SearchView mSearch;
    @ViewById(R.id.list_view)
    protected ReadyListView mList;

    @AfterViews
    protected void afterViews() {
        initSearch();
        initList();
    }

    /**
     * Backing list for the result rows; initList hands this same instance to mList, so it is
     * changed in place rather than replaced.
     */
    private List<ReaderMenuFragment.SearchInBook> mSearchData = new LinkedList<>();
    ImageView mSearchCloseButton = null;

    protected void initSearch() {
        // Expanded now, but iconified by default when the view is collapsed later.
        mSearch.setIconified(false);
        mSearch.setIconifiedByDefault(true);

        try {
            // SearchView keeps its close button in a private field
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            // If the field lookup fails the button stays null and every later step that touches it
            // is skipped.
            mSearchCloseButton = (ImageView) searchField.get(mSearch);

        } catch (Exception e) {
            Log.e("initSearchWidget", "Error finding close button", e);
        }

        mSearch.clearFocus();

            // On any focus change an empty query hides the close button at once and again in a
            // task posted to the main looper, so the hiding still holds after work already queued
            // at that moment.
            mSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.i("testSearchwidget", "hasFocus");
                    if (mSearchCloseButton != null) {
                        if (TextUtils.isEmpty(mSearch.getQuery())) {
                            mSearchCloseButton.setVisibility(View.GONE);
                        }
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchCloseButton != null) {
                                if (TextUtils.isEmpty(mSearch.getQuery())) {
                                    mSearchCloseButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                }
            });
            if (mSearchCloseButton != null) {
                mSearchCloseButton.setVisibility(View.GONE);
            }

        if (mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
            final ImageView finalMSearchCloseButton = mSearchCloseButton;
            // Tapping close drops focus and empties the query without submitting, then hides the
            // button.
            mSearchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSearch.clearFocus();
                    mSearch.setQuery("", false);
                    finalMSearchCloseButton.setVisibility(View.GONE);
                }
            });
        }

        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Without a host there is nothing to search; returning false leaves default
                // handling to the view.
                if (mITextBook == null) {
                    return false;
                }
                // Only non-blank queries of at least three characters start a search; shorter ones
                // leave mSearchData as it was. For example "ab" changes nothing, while "abc"
                // replaces all rows.
                if (!TextUtils.isEmpty(query.trim()) && query.length() >= 3) {
                    // Keys are page numbers and values are the start and end character offsets of
                    // a match in that page's text, so each page yields one row.
                    Map<Integer, Pair<Integer, Integer>> locationWords = mITextBook.getContentView().search(query);
                    ConcurrentHashMap<Integer, Page> mPages = mITextBook.getContentView().getPages();
                    mSearchData.clear();
                    for (Map.Entry<Integer, Pair<Integer, Integer>> page : locationWords.entrySet()) {
                        ReaderMenuFragment.SearchInBook mSearchInBook = new ReaderMenuFragment.SearchInBook();
                        mSearchInBook.setStm(getSubString(page.getValue(), mPages.get(page.getKey()).getContentText()));
                        mSearchInBook.setPage(page.getKey());
                        mSearchInBook.setWord(query);
                        mSearchData.add(mSearchInBook);
                    }
                }
                // An empty result gets one placeholder row with an empty excerpt and page 0, still
                // carrying the query text.
                if (mSearchData.isEmpty()) {
                    ReaderMenuFragment.SearchInBook mSearchInBook = new ReaderMenuFragment.SearchInBook();
                    mSearchInBook.setStm("");
                    mSearchInBook.setPage(0);
                    mSearchInBook.setWord(query);
                    mSearchData.add(mSearchInBook);
                }
                // Returning false leaves the SearchView's own handling of the change in place.
                mList.getCycleAdapter().notifyDataSetChanged();
                return false;
            }
        });
    }

    private void initList() {
        mList.setRowItemResId(R.layout.view_search_text);
        mList.setData(mSearchData);
        mList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));
        mList.create();
    }
    
    /**
     * Highlights termPos.first to termPos.second in yellow with an underline and, when the text is
     * longer than 100 characters, cuts a window of up to 100 characters on each side of the match
     * start, clipped to the text. With 500 characters and a match at 30 to 35 the window is 0 to
     * 130; with 80 characters the whole highlighted text is returned.
     */
    public CharSequence getSubString(Pair<Integer, Integer> termPos, String content) {
        int start = termPos.first;
        int end = termPos.second;
        CharSequence lo = content;
        SpannableString mSpannableString = new SpannableString(lo);
        mSpannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (mSpannableString.length() > 100) {
            int subStart = start - 100;
            int subEnd = start + 100;
            lo = mSpannableString.subSequence(subStart < 0 ? 0 : subStart, subEnd > content.length() ? content.length() : subEnd);
        } else {
            lo = mSpannableString;
        }
        return lo;
    }
    
    /**
     * Contract the hosting activity must fulfil; the cast in onAttach throws ClassCastException
     * when it does not.
     */
    public interface ITextBook {
        ContentView getContentView();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mITextBook = (ITextBook) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mITextBook = null;
    }
}
