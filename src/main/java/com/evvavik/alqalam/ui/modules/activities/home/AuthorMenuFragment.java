/*
 * Shows a searchable list of persons, either authors or translators for the current language, with
 * sticky headers per first character and a vertical letter strip for jumping. mData holds the full
 * set for the chosen segment; each change in the search box filters it into a new list that
 * replaces both the list's data and the header adapter's items, while mData itself stays whole.
 * Touching the letter strip maps the touch height to a letter, scrolls to the first name with that
 * initial and moves a floating letter bubble held in the window manager. The search word survives
 * recreation through the saved state bundle and a static field that onStop resets.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.ui.widgets.tabs.SegmentedControlView;
import android.support.v7.widget.LinearLayoutManager;
import com.mellevia.recycleview.ReadyListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.v.EditText;
import nl.v.LinearLayout;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment listing authors and translators with a letter index.
 */
@EFragment(R.layout.screen_menu_authors)
public class AuthorMenuFragment extends Fragment implements View.OnTouchListener
{

    /**
     * For holding the word entered at the search box (OnSaveState)
     * that being saved & returned back again in the event of creation.
     */
    static String searchWord = "";

    /**
     * Runnable removed from {@code mHandle} by {@link #stopHandeler()}.
     */
    Runnable mFocusRun;
    /**
     * Handler for this screen, beware of memory.
     */
    Handler mHandle;
    @ViewById(R.id.et_searchWord)
    EditText mSearchWidget;
    @ViewById(R.id.list)
    ReadyListView mList;
    @ViewById(R.id.letters)
    LinearLayout mLettersContatiner;
    @ViewById(R.id.segmented_control)
    SegmentedControlView mSegmentedControlView;
    /**
     * Full list for the selected segment. It is cleared and refilled in place, so the list and
     * header adapter that received this same object in initList see each reload.
     */
    private List<Object> mData = new ArrayList<>();
    /**
     * Distinct first characters in first-seen order; null when the list it was built from was
     * empty.
     */
    private Set<String> mLettersList;

    private WindowManager mWindowManager;

    /**
     * Its items always point at the list on screen, which moveListToChar searches and getHeaderId
     * indexes by list position.
     */
    private InitialHeaderAdapter mHeaderAdapter;
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;


    /**
     * Bubble showing the touched letter; it is in the window only between ACTION_DOWN and
     * ACTION_UP or ACTION_CANCEL on the strip.
     */
    private TextView popView;
    WindowManager.LayoutParams mLayoutParams;

    /**
     * Left edge of the letter strip in window coordinates, refreshed before each draw while the
     * fragment is resumed.
     */
    private int xLocation;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Takes the word from a previous instance; afterViews later puts it into the search box
        // and filters with it.
        if (savedInstanceState != null) {
            String search = savedInstanceState.getString("searchword");
            if (search != null) {
                this.searchWord = search;
            }
        }

    }


    @AfterViews
    protected void afterViews()
    {
        // The order matters: initSearchWidget sets the search listeners, initSegmentControl fills
        // mData, initList hands mData to the list and creates mHeaderAdapter, and only then can
        // the text and filter calls reach changeListData.
        setRetainInstance(false);
        initPopView();
        initSearchWidget();
        initSegmentControl();
        initList();
        // Setting the text fires the text watcher, which already filters or shows mData; filter
        // then runs once more with the same word.
        mSearchWidget.setText(searchWord);
        filter(searchWord);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves what is in the box now rather than the static field.
        outState.putString("searchword", mSearchWidget.getText().toString());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String search = savedInstanceState.getString("searchword");
            if (search != null) {
                // Setting the text fires the text watcher, which applies the filter again to the
                // reloaded list.
                this.mSearchWidget.setText(search);
                this.searchWord = search;
            }

        }

    }

    private void checkWhichSegmentEnable(int position)
    {
        // Position 0 loads authors; any other position loads translators.
        if (position == 0)
        {
            initAuthorsWidgets();
        } else {
            initTranslatorsWidgets();
        }
    }

    private void initTranslatorsWidgets()
    {
        List<PersonLanguage> personLanguages = PersonLanguagePersistor.getAllTranslators(Locale.getCurrentSelectedLanguage());
        // When the persistor returns null, mData keeps its previous content, but the hint still
        // changes.
        if (personLanguages != null)
        {
            mData.clear();
            mData.addAll(personLanguages);
        }
        mSearchWidget.setHint(getString(R.string.trans_search_hint));
    }

    private void initAuthorsWidgets()
    {
        List<PersonLanguage> personLanguages = PersonLanguagePersistor.getAllAuthors(Locale.getCurrentSelectedLanguage());
        if (personLanguages != null)
        {
            mData.clear();
            mData.addAll(personLanguages);
        }
        mSearchWidget.setHint(getString(R.string.authors_search_hint));
    }

    private void initSearchWidget()
    {
        mSearchWidget.setHint(getString(R.string.authors_search_hint));

        mSearchWidget.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event)
            {
                // Only the search action is consumed. Other actions return false so default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // A blank box shows all of mData again instead of filtering.
                    String searchText = mSearchWidget.getText().toString();
                    if (!TextUtils.isEmpty(searchText))
                    {
                        filter(searchText);
                    } else {
                        changeListData(searchText + "", mData);
                    }
                    return true;
                }
                return false;
            }
        });

        mSearchWidget.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Filtering runs on every text change, so the search key only repeats the current
                // filter.
                if (!TextUtils.isEmpty(s))
                {
                    filter(s.toString());

                } else {
                    changeListData(s + "", mData);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    private void changeListData(String searchText, List<Object> filteredList)
    {
        // A null list leaves the display unchanged.
        if (filteredList == null)
        {
            return;
        }

        // The list and the header adapter must share one list, because header ids and letter jumps
        // use the list's positions.
        mList.setData(filteredList);
        mHeaderAdapter.items = filteredList;
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    private void filter(String text)
    {

        String searchWord = text;

        // The pattern comes from Utils.getRegexForWord and is tried with find against each
        // lower-cased name, so a match may start anywhere in the name. Every mData element is cast
        // to PersonLanguage.
        Pattern pattern = Pattern.compile(Utils.getRegexForWord(searchWord));
        Matcher matcher = null;

        List<Object> filteredList = new ArrayList<>();

        for (Object item : mData)
        {
            PersonLanguage persItem = (PersonLanguage) item;
            matcher = pattern.matcher(persItem.getName().toLowerCase());
            if (matcher.find())
                filteredList.add(item);
        }


        // mData is untouched and the filtered list is a new object, so each filter starts again
        // from the full set. The letter strip keeps the letters of mData.
        changeListData(text, filteredList);

    }

    private void initPopView()
    {


        // The bubble is a separate 50 dp square window of application type, placed by top-left
        // coordinates; it is only attached on the first ACTION_DOWN on the strip.
        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        popView = (nl.v.TextView) getActivity().getLayoutInflater().inflate(R.layout.view_pop_text, null);

        popView.setVisibility(View.GONE);


        mLayoutParams = new WindowManager.LayoutParams(
                Utils.getDp(getActivity(), 50f),
                Utils.getDp(getActivity(), 50f),

                // Display it on top of this activity's window.
                WindowManager.LayoutParams.TYPE_APPLICATION,
                // Don't let it grab the input focus.
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                // Make the underlying application window visible
                // through any transparent parts.
                PixelFormat.TRANSLUCENT);

        // Position the top left of overlay.
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;

        popView.setVisibility(View.GONE);


    }

    /**
     * Init the list view with the persons and sticky letter headers.
     */
    private void initList()
    {

        // The list and the header adapter get the same mData object, so later in-place reloads
        // reach both.
        mList.setData(mData);
        mList.setRowItemResId(R.layout.view_book_author_row);
        mList.setHasStableId(true);
        // Headers are grouped by getHeaderId, which reads the first character of each name at a
        // list position.
        StickyHeadersItemDecoration headersItemDecoration = new StickyHeadersBuilder().setAdapter(mList.getCycleAdapter()).

                setRecyclerView(mList.getmRecyclerView())

                .setStickyHeadersAdapter(mHeaderAdapter = new InitialHeaderAdapter(mData), false)

                .build();


        mList.addItemDecoration(headersItemDecoration);

        // create runs after data, row layout, stable ids and the header decoration are set.
        mList.create();

        mList.getCycleAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {

            @Override
            public void onChanged()
            {
                super.onChanged();
            }
        });


        // The strip is built from mData as loaded by initSegmentControl.
        initLetters();
    }

    private void buildLetters(List<Object> filteredList)
    {
        // A LinkedHashSet keeps each first character once, in first-seen order: names Ali, amir,
        // Bashir give the strip A, B. Old letter views are removed first, so an empty or null list
        // leaves an empty strip and mLettersList null.
        mLettersList = new LinkedHashSet<>();

        mLettersContatiner.removeAllViews();

        if (filteredList == null || filteredList.isEmpty())
        {

            mLettersList = null;
            mLettersContatiner.removeAllViews();
            return;
        }

        for (Object item : filteredList)
        {
            PersonLanguage person = (PersonLanguage) item;

            // Upper-casing comes before taking the first character, so names that differ only in
            // the case of their initial share one letter.
            mLettersList.add("" + person.getName().toUpperCase().charAt(0));
        }
    }

    private void initLetters()
    {
        buildLetters(mData);
        if (mLettersList == null || mLettersList.isEmpty())
        {
            return;
        }

        // Each letter gets an equal share of the strip height; with 20 letters each weight is
        // 0.05. onTouch relies on this when it divides by one child's height.
        float weight = 1f / mLettersList.size();

        for (String letter : mLettersList)
        {
            TextView item = new TextView(getActivity());
            item.setGravity(Gravity.CENTER);
            item.setTextColor(0xffd29404);
            item.setText(letter);
            item.setTextSize(14f);

            android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
            mLettersContatiner.addView(item, layoutParams);

        }

        // The touch listener is attached only when at least one letter exists.
        mLettersContatiner.setOnTouchListener(this);


    }

    private void moveListToChar(String letter)
    {
        int index = -1;

        // This searches the shown list and takes the first name whose first
        // character equals the letter ignoring case. With no match there is no scroll.
        for (int i = 0; i < mHeaderAdapter.items.size(); i++)
        {
            PersonLanguage personLanguage = (PersonLanguage) mHeaderAdapter.items.get(i);
            char c = personLanguage.getName().toString().charAt(0);

            if (letter.equalsIgnoreCase(c + ""))
            {
                index = i;
                break;
            }
        }

        // Offset 0 puts the first matching row at the top. The list's layout manager must be a
        // LinearLayoutManager for these casts.
        if (index > -1)
        {
            ((LinearLayoutManager) mList.getmRecyclerView().getLayoutManager()).setSmoothScrollbarEnabled(true);
            ((LinearLayoutManager) mList.getmRecyclerView().getLayoutManager()).scrollToPositionWithOffset(index, 0);

        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {


        // On cancel the bubble is hidden and taken out of the window, and false is returned so the
        // event is not consumed.
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            if (popView != null)
            {
                popView.setVisibility(View.GONE);
                mWindowManager.removeView(popView);
            }


            return false;
        }

        Log.i("scrollmy", "Action:" + event.getAction());

        LinearLayout container = (LinearLayout) v;

        int height = 0;
        if (container.getChildAt(0) != null)
        {
            height = container.getChildAt(0).getMeasuredHeight();
        }

        // The touch y divided by one letter's height gives the letter: with 30-pixel letters, a
        // touch at y = 95 gives index 3, the fourth letter.
        int index = (int) (event.getY() / height);

        // Touches above or below the strip are clamped to the first or last letter, so dragging
        // past the ends keeps the end letter.
        if (index < 0)
        {
            index = 0;
        }

        if (index >= container.getChildCount())
        {
            index = container.getChildCount() - 1;
        }

        String letter = "";
        if (((TextView) container.getChildAt(index)) != null)
        {
            letter = ((TextView) container.getChildAt(index)).getText().toString();
        }

        // Each event both scrolls the list and moves the bubble. Returning true consumes the
        // event, so the strip keeps receiving the rest of the gesture.
        moveListToChar(letter);

        addPopToWindow(letter, event, v);

        return true;
    }

    private void addPopToWindow(String letter, MotionEvent event, View v)
    {
        // ACTION_UP hides and removes the bubble and stops; errors from the removal are printed
        // and otherwise ignored.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            popView.setVisibility(View.GONE);
            try
            {

                mWindowManager.removeView(popView);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // The bubble is added to the window only on ACTION_DOWN; later move events only change its
        // position.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            try
            {
                mWindowManager.addView(popView, mLayoutParams);

            } catch (Exception e) {
                e.printStackTrace();
            }

            popView.setVisibility(View.VISIBLE);
        }

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) popView.getLayoutParams();
        // Centres the bubble over the strip: with xLocation 1000, a 100-pixel bubble and a
        // 40-pixel strip, x = 1000 - 50 + 20 = 970.
        layoutParams.x = xLocation - (popView.getMeasuredWidth() / 2) + (v.getMeasuredWidth() / 2);

        int rawYPos = (int) event.getRawY();
        // The bubble sits two and a half bubble heights above the finger's raw screen y: with raw
        // y 600 and a 100-pixel bubble, y = 600 - 250 = 350.
        double ypos = rawYPos - popView.getMeasuredHeight() * 2.5;

        layoutParams.y = (int) (ypos);
        popView.setText(letter);


        try
        {
            // Errors from the layout update are printed and otherwise ignored.
            mWindowManager.updateViewLayout(popView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // The pre-draw listener keeps xLocation current for the bubble. onPause removes it, so it
        // only runs while resumed, and returning true lets each draw go ahead.
        mLettersContatiner.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                int location[] = new int[2];
                mLettersContatiner.getLocationInWindow(location);


                xLocation = location[0];

                return true;
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mLettersContatiner.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mHandle = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mHandle = null;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Clearing the static word here means only a saved state bundle carries the search across
        // recreation; a screen stopped and created again without one starts with an empty search.
        searchWord = "";
    }

    /**
     * Remove any pending posts of mFocusRun runnable and
     * mHandle only.
     */
    public void stopHandeler()
    {
        if (mHandle != null) mHandle.removeCallbacks(mFocusRun);
        mHandle = null;
    }

    /**
     * Initialize {@code segmentedControlView}
     */
    void initSegmentControl()
    {
        mSegmentedControlView.setIndicatorColor(Color.WHITE);
        List<String> list = new ArrayList<>(2);


        // Without a translators menu the segment control is hidden and authors are loaded; without
        // an authors menu it is hidden and translators are loaded.
        if (!getResources().getBoolean(R.bool.HAS_TRANSLATORS_MENU))
        {
            mSegmentedControlView.setVisibility(View.GONE);
            initAuthorsWidgets();
        }

        if (!getResources().getBoolean(R.bool.HAS_AUTHORS_MENU))
        {
            mSegmentedControlView.setVisibility(View.GONE);
            initTranslatorsWidgets();
        }

        // The titles follow checkWhichSegmentEnable's indices: 0 is authors and 1 is translators.
        list.add(getResources().getString(R.string.sort_authors));
        list.add(getResources().getString(R.string.sort_translators));

        mSegmentedControlView.setMenuList(list);

        mSegmentedControlView.setSelectedIndex(0);
        // Segment 0, authors, is loaded after the flag checks when the authors menu exists.
        if (getResources().getBoolean(R.bool.HAS_AUTHORS_MENU))
            checkWhichSegmentEnable(0);


        mSegmentedControlView.setOnSegmentSelectListener(new SegmentedControlView.OnSegmentSelectListener()
        {
            @Override
            public void onSegmentSelect(View view, int currentSelected)
            {
                // Switching segments reloads mData, rebuilds the letter strip from it, shows the
                // whole list and clears the search box.
                checkWhichSegmentEnable(currentSelected);
                initLetters();
                changeListData("", mData);
                mSearchWidget.clearText();
            }
        });
    }

    /**
     * Supplies sticky headers that group rows by each name's first character. items must be the
     * list on screen, because positions come from the list.
     */
    public class InitialHeaderAdapter implements StickyHeadersAdapter<InitialHeaderAdapter.ViewHolder>
    {

        private List<Object> items;


        public InitialHeaderAdapter(List<Object> objectList)
        {
            items = objectList;
        }

        @Override
        public InitialHeaderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.author_row_header, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(InitialHeaderAdapter.ViewHolder viewHolder, int position)
        {
            TextView textView = viewHolder.letter;
            PersonLanguage personLanguage = (PersonLanguage) items.get(position);
            // Shows the first character as stored, without upper-casing; grouping is decided by
            // getHeaderId.
            textView.setText(personLanguage.getName().subSequence(0, 1));
        }

        @Override
        public long getHeaderId(int position)
        {
            PersonLanguage personLanguage = (PersonLanguage) items.get(position);
            // The id is the char code of the first character, so 'A' gives 65 and 'a' gives 97,
            // and names starting with different cases get different headers.
            return (long) personLanguage.getName().charAt(0);
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView letter;


            public ViewHolder(View v)
            {
                super(v);
                // The header layout must contain a letter_name view.
                letter = (TextView) v.findViewById(R.id.letter_name);

            }
        }
    }
}
