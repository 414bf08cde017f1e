/*
 * Tablet screen that lists a book's notes, marks and index in three tabs. afterInitialize gives
 * the top bar this activity as its callback, passes it the tab labels with their tab types, and
 * checks the index tab. Each show method replaces the content area with a BookTextListFragment of
 * the matching type for mBookId.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.ActionBarActivity;
import com.evvavik.alqalam.ui.modules.activities.IHolderActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.BookTextListFragment;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.BookTextListFragment_;
import com.evvavik.alqalam.ui.widgets.TopTextMarksBar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import my.smart.reader.models.Page;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tab_layout_text_marks)
public class ReaderTabletMarksActivity extends ActionBarActivity implements TopTextMarksBar.ICallBack, IHolderActivity {

    @Extra
    Integer mBookId;


    @ViewById(R.id.top_btns)
    protected TopTextMarksBar mBottomBar;
    /**
     * A LinkedHashMap keeps insertion order, so the bar receives the labels in the order they are
     * put.
     */
    Map<String, Integer> mStrings = new LinkedHashMap<>();

    @AfterViews
    protected void afterInitialize() {
        mBottomBar.setmCallBacks(this);
        mStrings.put(getString(R.string.menu_notes), TopTextMarksBar.NOTS);
        mStrings.put(getString(R.string.menu_pause), TopTextMarksBar.MARKS);
        mStrings.put(getString(R.string.menu_index), TopTextMarksBar.INDEX);
        mBottomBar.setViews(mStrings);
        mBottomBar.check(R.id.index);

    }

    @Override
    public void showIndex() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, BookTextListFragment_.builder().mTYpe(BookTextListFragment.FragmentType.INDEX_PAGE).mBookID(mBookId).build())
                .commit();
    }

    @Override
    public void showMarks() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, BookTextListFragment_.builder().mTYpe(BookTextListFragment.FragmentType.MARKS).mBookID(mBookId).build())
                .commit();
    }

    @Override
    public void showNotes() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, BookTextListFragment_.builder().mTYpe(BookTextListFragment.FragmentType.NOTES).mBookID(mBookId).build())
                .commit();
    }

    @Click(R.id.actionbar)
    public void backClick() {
        finish();
    }

    /**
     * Returns the static snapshot last stored by ReaderOnePageActivity.getPages rather than pages
     * loaded by this screen.
     */
    @Override
    public HashMap<Integer, Page> getPages() {
        return ReaderOnePageActivity.mPagesMap;
    }

    @Override
    public void finishActivity() {
        backClick();
    }

    /**
     * Any ShowPage event closes this screen, as a tap on the action bar or a finishActivity call
     * also does.
     */
    public void onEventMainThread(Events.ShowPage pageEvent) {
        finish();
    }
}
