/*
 * Extends RowBook with the lookup that fills its twelve view fields (images, progress bars and
 * text views) from the row layout, then calls afterView. There are three constructors, each
 * matched by a build factory. Every constructor registers the instance with its own
 * OnViewChangedNotifier, and the first onFinishInflate makes that notifier call onViewChanged. The
 * factories call onFinishInflate themselves, so a row built in code has every field assigned
 * before it is returned.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowBook_
    extends RowBook
    implements HasViews, OnViewChangedListener
{

    /**
     * Only the first onFinishInflate triggers the lookup. Later calls go straight to the
     * superclass hook.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBook_(Context context) {
        super(context);
        init_();
    }

    public RowBook_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowBook_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * No layout inflation runs for an instance created this way, so the factory calls
     * onFinishInflate itself to trigger the field lookup.
     */
    public static RowBook build(Context context) {
        RowBook_ instance = new RowBook_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance's notifier is swapped in just for the registration and the previous one
        // restored, so listeners registered elsewhere are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static RowBook build(Context context, AttributeSet attrs) {
        RowBook_ instance = new RowBook_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RowBook build(Context context, AttributeSet attrs, int defStyle) {
        RowBook_ instance = new RowBook_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mBookImage = ((ImageView) hasViews.internalFindViewById(R.id.book_img));
        mCollectionImage = ((ImageView) hasViews.internalFindViewById(R.id.collection_img));
        mProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        mNewIcon = ((ImageView) hasViews.internalFindViewById(R.id.new_ic));
        mSelectedIcon = ((ImageView) hasViews.internalFindViewById(R.id.select_ic));
        mDownloadPercent = ((TextView) hasViews.internalFindViewById(R.id.download_percent));
        mBookTitle = ((TextView) hasViews.internalFindViewById(R.id.book_title));
        mCatLbl = ((TextView) hasViews.internalFindViewById(R.id.cat_lbl));
        mAuthor = ((TextView) hasViews.internalFindViewById(R.id.book_author));
        mCats = ((TextView) hasViews.internalFindViewById(R.id.book_category));
        mDownloadProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.download_progress));
        bookLanguageText = ((TextView) hasViews.internalFindViewById(R.id.tv_bookLanguage));
        // Called last, so afterView runs with every field above already assigned.
        afterView();
    }

}
