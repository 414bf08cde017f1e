/*
 * List row for a search hit across all books: it shows an HTML title and snippet, and a tap opens
 * the single-page reader at the hit. bindViews stores the book id, content id and search word from
 * a SearchAllContentActivity.SearchInAllBooks item, and onClick reads them to build the reader
 * intent. afterViews runs once the views are injected, making the row clickable and creating a
 * TagHandler tied to the description view.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.evvavik.alqalam.ui.modules.activities.search.SearchAllContentActivity;
import com.mellevia.recycleview.ViewBinder;

import java.util.LinkedList;
import java.util.List;

import my.smart.reader.helpers.TagHandler;
import my.smart.reader.models.Page;

import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class RowSearchContent extends RelativeLayout implements ViewBinder, View.OnClickListener {

    /**
     * Starts empty and is replaced on each click by the page list of the bound book.
     */
    List<Page> tBookPages = new LinkedList<>();
    @ViewById(R.id.desc_search_item)
    protected TextView mDesc;
    @ViewById(R.id.title_search_item)
    protected TextView mTitle;
    /**
     * This field and the next two hold values from the last bindViews call; a click before any
     * bind uses null and zeros.
     */
    private String mWord;
    private TagHandler mTagHandler;
    private int mContentId;
    private int bookId;

    public RowSearchContent(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RowSearchContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void afterViews() {
        setOnClickListener(this);
        // mDesc is injected only now, after the constructor.
        mTagHandler = new TagHandler(mDesc.getContext());
        mTagHandler.setContentView(mDesc);
    }


    @Override
    public void bindViews(Object obj, int pos) {
        SearchAllContentActivity.SearchInAllBooks object = (SearchAllContentActivity.SearchInAllBooks) obj;
        mContentId = object.getContentID();
        mWord = object.getWord();
        bookId = object.getBookID();

        // Html.fromHtml renders markup in the title and snippet as styled text, so tags in the
        // data appear as formatting rather than as literal characters.
        mTitle.setText(Html.fromHtml(object.getTitle()));
        mDesc.setText(Html.fromHtml(object.getStm().toString()));
    }

    @Override
    public void onClick(View v) {
        // Loads every page of the bound book for the current orientation and the saved font name
        // and size. The result is kept only in tBookPages and is not passed to the reader.
        tBookPages = Page.getAll(this.bookId, ConfigurationOrientation.isPortrait(getContext()),
                BaseApplication.sMyPrefs.fontName().get(), BaseApplication.sMyPrefs.fontSizeDp().get());
        // The reader gets the book id, content id and search word as extras and is started from
        // this view's context.
        ReaderOnePageActivity_.intent(getContext())
                .mBookId(bookId)
                .mContentID(mContentId)
                .searchWord(mWord).start();
    }
}
