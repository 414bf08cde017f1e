/*
 * Provides the reader's side menu: a group of buttons that close the menu and ask the host
 * activity to open the summary, index, note or bookmark dialogs, plus a search box that swaps
 * those buttons for a list of matches in the book. On attach the host activity is cast to both
 * callback interfaces, and once views are bound afterView reads the book id, wires the result list
 * and search box, and sets the icons. A submitted query runs searchBookContent, which asks the
 * activity's content view for one match range per page, cuts a highlighted excerpt around each
 * with getSubString, and refreshes the list that shares mSearchData. An event-bus subscription
 * keeps the favorite label and icon in step with the stored favorite state.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.search.TextCleaner;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderBaseActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.models.Page;

import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_text_book_right_menu)
public class ReaderMenuFragment extends Fragment {

    @ViewById(R.id.summary)     TextView mSummary;
    @ViewById(R.id.index)       TextView mIndex;
    @ViewById(R.id.notes)       TextView mNotes;
    @ViewById(R.id.pause)       TextView mPause;
    @ViewById(R.id.add_favorite) TextView mFavorite;
    @ViewById(R.id.search)
    protected SearchView mSearch;
    @ViewById(R.id.btns_group) View mBtnGruop;
    @ViewById(R.id.list_view)
    protected ReadyListView mList;
    /**
     * Read from the host in afterView; handleIcons narrows it to int for the favorites lookup.
     */
    long mBookId;
    /**
     * Both callbacks are the host activity cast in onAttach; setSideMenuCallback can replace the
     * menu callback afterwards.
     */
    ITextBookCallBack mITextBookCallBack;
    SideMenuCallback mSideMenuCallback;
    /**
     * Page objects from the content view, keyed by page number, replaced on every accepted search
     * and used to fetch each matching page's text.
     */
    ConcurrentHashMap<Integer, Page> mPages;
    /**
     * Last search result: page key to a start and end offset in that page's text, which
     * getSubString uses as the highlight range.
     */
    Map<Integer, Pair<Integer, Integer>> pages;
    /**
     * Backing list handed to mList in initList; it is cleared and refilled in place before the
     * adapter is notified, so it must stay the same instance.
     */
    private List<SearchInBook> mSearchData = new LinkedList<SearchInBook>();
    /**
     * Close button read out of SearchView by reflection; it stays null when the lookup fails, and
     * each use checks for null.
     */
    ImageView mSearchCloseButton = null;
    /**
     * The book id is read first because handleIcons needs it for the favorite lookup; the menu
     * starts with the buttons shown and the result list gone.
     */
    @AfterViews
    protected void afterView() {

        mBookId = mITextBookCallBack.getBookID();
        initList();
        hideSearch();
        initSearch();
        handleIcons();

    }

    /**
     * The button group and result list are shown one at a time; this is the resting state, and
     * showSearch is its reverse.
     */
    private void hideSearch() {
        mBtnGruop.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
    }

    private void showSearch() {
        mBtnGruop.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    /**
     * In left-to-right locales the drawables go in the left slot, otherwise in the right slot, so
     * each icon leads its text; the favorite row shows add or remove wording from the stored
     * state, as checkFavoriteIcon does for later updates.
     */
    private void handleIcons() {
        if(Locale.isLTR()){
            mSummary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_summary, 0, 0, 0);
            mIndex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_book_index, 0, 0, 0);
            mNotes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note, 0, 0, 0);

            if(!BooksPersistor.isFavorite((int) mBookId)) {
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favourite, 0, 0, 0);
                mFavorite.setText(getResources().getString(R.string.menu_add_favorite));
            }else{
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favourite_selected, 0, 0, 0);
                mFavorite.setText(getResources().getString(R.string.remove_from_favorite));
            }

            mPause.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause, 0, 0, 0);
        }else {
            mSummary.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_summary, 0);
            mIndex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_book_index, 0);
            mNotes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_note, 0);
            if(!BooksPersistor.isFavorite((int) mBookId)) {
                mFavorite.setText(getResources().getString(R.string.menu_add_favorite));
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favourite, 0);
            }else{
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favourite_selected, 0);
                mFavorite.setText(getResources().getString(R.string.remove_from_favorite));
            }

            mPause.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pause, 0);
        }
    }

    /**
     * Each menu row closes the end-side drawer first and then asks the host to show the matching
     * dialog.
     */
    @Click(R.id.summary)
    protected void summary() {
        mSideMenuCallback.closeMenu(Gravity.END);
        mITextBookCallBack.showSummaryDialog();
    }

    @Click(R.id.index)
    protected void index() {
        mSideMenuCallback.closeMenu(Gravity.END);
        mITextBookCallBack.showIndexDialog();
    }

    @Click(R.id.notes)
    protected void notes() {
        mSideMenuCallback.closeMenu(Gravity.END);
        mITextBookCallBack.showNoteDialog();
    }

    @Click(R.id.pause)
    protected void pause() {
        mSideMenuCallback.closeMenu(Gravity.END);
        mITextBookCallBack.showMarkDialog();
    }

    @Click(R.id.add_favorite)
    protected void add_favorite() {
    }

    /**
     * The host must implement ITextBookCallBack and SideMenuCallback, or these casts throw
     * ClassCastException; registering here pairs with the unregister in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mITextBookCallBack = (ITextBookCallBack) activity;
        mSideMenuCallback  = (SideMenuCallback) activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mITextBookCallBack = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * The search field starts expanded but returns to an icon when collapsed, and the keyboard
     * action key is Search.
     */
    protected void initSearch(){

        mSearch.setIconified(false);
        mSearch.setIconifiedByDefault(true);

        // trick to use close button of SearchView widget
        try {
            // Reads the widget's private close button field so its visibility can be controlled
            // here; any failure is logged and leaves the field null.
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            mSearchCloseButton = (ImageView)searchField.get(mSearch);
        }catch (Exception e){
            Log.e("initSearchWidget", "Error finding close button", e);
        }

        mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // With an empty query the close button is hidden at once and again in a posted runnable,
        // which runs after the current main-thread message, so it applies after any later
        // visibility change made in the same pass.
        mSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                Log.i("testSearchwidget", "hasFocus");
                mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                if(mSearchCloseButton != null && TextUtils.isEmpty(mSearch.getQuery())) {
                    mSearchCloseButton.setVisibility(View.GONE);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(mSearchCloseButton != null && TextUtils.isEmpty(mSearch.getQuery())) {
                            mSearchCloseButton.setVisibility(View.GONE);
                        }
                    }
                });


            }
        });
        if(mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
        }
        if(mSearchCloseButton != null){
            mSearchCloseButton.setVisibility(View.GONE);
            final ImageView finalMSearchCloseButton = mSearchCloseButton;
            // Passing false to setQuery empties the text without submitting it; the menu then goes
            // back to the button group.
            mSearchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearch.clearFocus();
                    mSearch.setQuery("",false);

                    finalMSearchCloseButton.setVisibility(View.GONE);
                    hideSearch();
                }
            });
        }

        // Any focus change on the SearchView itself hides the soft keyboard for its window.
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);

            }
        });

        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchBookContent(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

    }



    /**
     * Binds the list to mSearchData with one row layout per SearchInBook and a divider line;
     * create is called only after that setup.
     */
    private void initList(){
        mList.setRowItemResId(R.layout.view_search_text);
        mList.setData(mSearchData);
        mList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_secondary_color_line)));
        mList.create();
    }

    /**
     * One result row: stm is the highlighted excerpt, word the cleaned query, and page the key
     * from the search map; a row with an empty excerpt and page 0 stands for no results.
     */
    public static class SearchInBook{

        CharSequence stm;
        String word;
        int page;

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

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }
    }

    /**
     * Colors the range first to second yellow and underlines it over the whole text, then, for
     * texts longer than 100 characters, keeps a window from 100 before to 100 after the start,
     * clamped to the text. With 500 characters and a match at 250 to 255 the excerpt is 150 to
     * 350; with a match at 30 it is 0 to 130. SpannableString.subSequence keeps the spans. Offsets
     * outside the text make setSpan throw.
     */
    public CharSequence getSubString(Pair<Integer, Integer> pair, String content){

        int s = pair.first;
        int e = pair.second;
        String txt = content;

        SpannableString S1 ;
        S1 = new SpannableString( txt );
        CharSequence sq = S1;
        S1.setSpan(new ForegroundColorSpan(Color.YELLOW), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        S1.setSpan(new UnderlineSpan(), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(S1.length() > 100){
            int start = s - 100;
            int end = s + 100;
            if(start < 0){start = 0;}
            if(end > txt.length()){end = txt.length();}
            sq = S1.subSequence(start,end);
        }
        return  sq;
    }


    /**
     * EventBus calls this on the main thread for each posted UpdateFavIcon while the fragment is
     * registered, between attach and detach.
     */
    public void onEventMainThread(Events.UpdateFavIcon event){
        checkFavoriteIcon();
    }

    /**
     * Reads the favorite state through the callback's book id rather than mBookId, and sets text
     * and icon the same way handleIcons does.
     */
    private void checkFavoriteIcon() {
        if(BooksPersistor.isFavorite((int) mITextBookCallBack.getBookID())) {
            if(Locale.isLTR()){
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favourite_selected, 0, 0, 0);
            }else{
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favourite_selected, 0);
            }


            mFavorite.setText(getResources().getString(R.string.remove_from_favorite));
        }else{
            mFavorite.setText(getResources().getString(R.string.menu_add_favorite));

            if(Locale.isLTR()){
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favourite, 0, 0, 0);
            }else{
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favourite, 0);
            }
        }
    }

    public void setSideMenuCallback(SideMenuCallback sideMenuCallback) {
        mSideMenuCallback = sideMenuCallback;
    }


    /**
     * Old results and page maps are dropped, and the current query is searched again after 300 ms
     * through a Handler on this thread; an empty or one-character query then ends with only the
     * placeholder row.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSearchData.clear();

        if(pages != null)
        {
            pages.clear();
        }
        if(mPages != null)
        {
            mPages.clear();
        }
        Log.e("SEARCH", mSearch.getQuery().toString());
        mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchBookContent(mSearch.getQuery().toString());
            }
        }, 300);

    }

    /**
     * The cleaned query is searched only when it is not blank and has at least two characters, so
     * "a" is skipped while "ab" searches.
     */
    private void searchBookContent(String searchQuary){
        String queryString = TextCleaner.cleanText(searchQuary);
        if (!TextUtils.isEmpty(queryString.trim()) && queryString.length() >= 2) {
            showSearch();
            // The map holds one entry per matching page, so each page yields at most one row.
            pages = ((ReaderBaseActivity) getActivity()).getContentView().search(queryString);

            mPages = ((ReaderBaseActivity) getActivity()).getContentView().getPages();

            mSearchData.clear();
            Iterator showPagesIter = pages.entrySet().iterator();
            while (showPagesIter.hasNext()) {

                Map.Entry Pair1 = (Map.Entry) showPagesIter.next();
                Pair<Integer, Integer> Pair2 = (Pair) Pair1.getValue();
                // The same key serves both as the Page lookup and as the row's page number.
                Page page = mPages.get(Pair1.getKey());
                SearchInBook searchInBook = new SearchInBook();
                searchInBook.setStm(getSubString(Pair2, page.getContentText()));
                searchInBook.setPage((Integer) Pair1.getKey());
                searchInBook.setWord(queryString);
                mSearchData.add(searchInBook);
            }

        }


        // When nothing was added, one placeholder row keeps the list from being empty; a rejected
        // query leaves earlier rows as they were, so the placeholder appears only if the list was
        // already empty.
        if(mSearchData.isEmpty()){
            SearchInBook nullSearchInBook = new SearchInBook();
            nullSearchInBook.setStm("");
            nullSearchInBook.setPage(0);
            nullSearchInBook.setWord(queryString);
            mSearchData.add(nullSearchInBook);
        }

        // The adapter holds mSearchData itself, so notifying it is enough to redraw the rows.
        mList.getCycleAdapter().notifyDataSetChanged();
    }


}
