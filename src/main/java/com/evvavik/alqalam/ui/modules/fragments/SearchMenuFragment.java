/*
 * Search panel where the user types a query, picks one of three match modes and hands the cleaned
 * query to the hosting activity. The activity must implement ICallBack; onAttach stores it and
 * registers the fragment with the default EventBus, and onDetach undoes both. Submitting from the
 * keyboard or pressing the search button goes through doSearch, while tapping a mode updates
 * mSelected and redraws the mode rows with initSelectedType. A SearchRequest event on the bus
 * focuses and expands the search view on the main thread.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.search.TextCleaner;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_menu_search)
public class SearchMenuFragment extends Fragment {

    /**
     * Match modes; doSearch passes the constant's name, such as "ANY_WORD", to the activity as a
     * string.
     */
    public enum Type {
        ANY_WORD, ALL_WORD, EXACT
    }

    @ViewById(R.id.search)
    SearchView mSearchView;
    ImageView mSearchHintIcon = null;
    @ViewById(R.id.any_word)
    TextView mAnyWord;
    @ViewById(R.id.all_word)
    TextView mAllWord;
    @ViewById(R.id.same)
    TextView mExact;

    /**
     * Defaults to ANY_WORD, so a search made without tapping a mode uses that mode.
     */
    private Type mSelected = Type.ANY_WORD;
    protected ICallBack mActivityCallBack;


    @AfterViews
    protected void afterViews() {
        // Keeps the fragment instance across configuration changes, so mSelected survives them;
        // this setup runs again each time the views are created.
        setRetainInstance(true);
        initSearchWidget();
        initSelectedType();
        // Only a submit runs a search; text changes are ignored.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Reads two private SearchView fields by reflection; each lookup can fail on its own, and a
     * failure leaves that part of the widget unchanged.
     */
    private void initSearchWidget() {
        ImageView mSearchCloseButton = null;
        try {
            // SearchView keeps its close button in a private field
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            mSearchCloseButton = (ImageView) searchField.get(mSearchView);

        } catch (Exception e) {
            Log.e("initSearchWidget", "Error finding close button", e);
        }

        mSearchView.setIconified(false);
        // Not iconified by default, so the field stays expanded rather than collapsing to an icon.
        mSearchView.setIconifiedByDefault(false);
        
        
        if (mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
            final ImageView finalMSearchCloseButton = mSearchCloseButton;
            mSearchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSearchView.clearFocus();
                    mSearchView.setQuery("", false);
                    finalMSearchCloseButton.setVisibility(View.GONE);
                }
            });
        }


        // A failure here is ignored without logging, leaving the hint icon as it was.
        try {
            // hide the search hint icon by shrinking it to one pixel
            Field searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
            searchField.setAccessible(true);
            mSearchHintIcon = (ImageView) searchField.get(mSearchView);
            mSearchHintIcon.setImageDrawable(null);
            mSearchHintIcon.getLayoutParams().width = 1;
            mSearchHintIcon.requestLayout();

        } catch (Exception e) {
        }

        // Focus and a click are requested last, once the widget has been configured.
        mSearchView.requestFocus();
        mSearchView.performClick();
    }

    /**
     * First resets all three rows to no background and no icon, then marks only the selected one
     * with a fixed background color and a check icon, placed on the left in left-to-right locales
     * and on the right otherwise.
     */
    private void initSelectedType() {
        mAnyWord.setBackgroundColor(Color.TRANSPARENT);
        mAllWord.setBackgroundColor(Color.TRANSPARENT);
        mExact.setBackgroundColor(Color.TRANSPARENT);

        mAnyWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mAllWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mExact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        if (mSelected == Type.ANY_WORD) {
            mAnyWord.setBackgroundColor(-1644826);
            if (Locale.isLTR()) {
                mAnyWord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
            } else {
                mAnyWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }
        } else if (mSelected == Type.ALL_WORD) {
            mAllWord.setBackgroundColor(-1644826);
            if (Locale.isLTR()) {
                mAllWord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);

            } else {
                mAllWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }
        } else if (mSelected == Type.EXACT) {
            mExact.setBackgroundColor(-1644826);
            if (Locale.isLTR()) {
                mExact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
            } else {
                mExact.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }
        }
    }


    @Click(R.id.any_word)
    protected void clickAny() {
        mSelected = Type.ANY_WORD;
        initSelectedType();
    }

    @Click(R.id.all_word)
    protected void clickall() {
        mSelected = Type.ALL_WORD;
        initSelectedType();
    }

    @Click(R.id.same)
    protected void excact() {
        mSelected = Type.EXACT;
        initSelectedType();
    }

    @Click(R.id.do_search)
    protected void search() {
        doSearch(mSearchView.getQuery().toString());
    }

    /**
     * The query is cleaned with TextCleaner first and dropped if the cleaned text is blank after
     * trimming, so the activity never receives an empty query.
     */
    private void doSearch(String query) {
        String suggestion = TextCleaner.cleanText(query);
        if (TextUtils.isEmpty(suggestion.trim())) {
            return;
        }
        if (mActivityCallBack != null) {
            mActivityCallBack.searchFor(suggestion, mSelected.name());
        }
        // The field is emptied and unfocused after each accepted search, even when no activity is
        // attached.
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement ICallBack, and
        // then the EventBus registration below is not reached.
        mActivityCallBack = (ICallBack) getActivity();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityCallBack = null;
        // Matches the registration in onAttach, so the bus stops delivering events once the
        // fragment is detached.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so the view calls here
     * run on the UI thread.
     */
    public void onEventMainThread(Events.SearchRequest searchRequest) {
        mSearchView.requestFocus();
        mSearchView.performClick();
        mSearchView.onActionViewExpanded();
        mSearchView.setIconified(false);
        mSearchView.setIconified(true);
        
        Log.i("onEventMainThread", "onEventMainThread");
    }
}
