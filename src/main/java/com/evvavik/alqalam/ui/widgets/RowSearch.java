/*
 * List row for one search hit inside the open book, showing a text snippet and a formatted page
 * label. bindViews copies the page and search word from a ReaderMenuFragment.SearchInBook into
 * fields. A tap on the row posts two EventBus events built from those fields, so a click before
 * the first bind sends null and page 0.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment;
import com.mellevia.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class RowSearch extends RelativeLayout implements ViewBinder, View.OnClickListener {

    @ViewById(R.id.page)
    protected TextView mPageTitle;
    @ViewById(R.id.title)
    protected TextView mTitle;
    /**
     * Kept from the last bindViews call only so that onClick can send them.
     */
    String mWord;
    protected int mPage;

    public RowSearch(Context context) {
        super(context);
    }

    public RowSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void afterViews() {
        // The whole row is the click target, not a child view.
        setOnClickListener(this);
    }


    @Override
    public void bindViews(Object obj, int pos) {
        ReaderMenuFragment.SearchInBook object = (ReaderMenuFragment.SearchInBook) obj;
        mPage = object.getPage();
        mWord=object.getWord();
        mTitle.setText(object.getStm());
        // The page is turned into a String before formatting, so page_of must take it as a string
        // argument; for example, page 12 is passed as "12".
        mPageTitle.setText(String.format(Locale.ENGLISH,getContext().getString(R.string.page_of), object.getPage() + ""));
    }

    @Override
    public void onClick(View v) {

        // Both events go to the default EventBus; this row only supplies the page and word, and
        // subscribers decide what happens.
        EventBus.getDefault().post(new Events.ShowPageWithSearch(mPage,mWord));
        EventBus.getDefault().post(new Events.HideSearchDialog());

    }
}
