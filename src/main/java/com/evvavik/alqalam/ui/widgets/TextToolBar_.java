/*
 * Binds TextToolBar's views once its content exists. It injects the PDF icon and percent label,
 * wires the PDF and search clicks to pdfClicked and menuClick, and then calls afterView.
 * Registration on a per-instance notifier and the once-only onFinishInflate guard follow the same
 * pattern as the other bound views.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.R;

import nl.v.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextToolBar_
    extends TextToolBar
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures onViewChanged, and with it afterView, runs at most once per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TextToolBar_(Context context) {
        super(context);
        init_();
    }

    public TextToolBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TextToolBar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * For code-created toolbars no inflater calls onFinishInflate, so the factory calls it to bind
     * the views before returning.
     */
    public static TextToolBar build(Context context) {
        TextToolBar_ instance_ = new TextToolBar_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_ ) {
            alreadyInflated_  = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens while this instance's notifier is the current static one; the
        // previous notifier is then restored.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static TextToolBar build(Context context, AttributeSet attrs) {
        TextToolBar_ instance_ = new TextToolBar_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static TextToolBar build(Context context, AttributeSet attrs, int defStyle) {
        TextToolBar_ instance_ = new TextToolBar_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the parent's injected fields; an id missing from the layout leaves the field null,
        // and setBookId would then fail on it.
        mPdf = ((ImageView) hasViews.internalFindViewById(R.id.toolbar_pdf));
        percent_download=((TextView) hasViews.internalFindViewById(R.id.percent_download));
        View view_pdf_fr = hasViews.internalFindViewById(R.id.pdf_fr);
        View view_search_book = hasViews.internalFindViewById(R.id.search_book);
        {

            // Each click listener is attached only if its view was found.
            if (view_pdf_fr!= null) {
                view_pdf_fr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextToolBar_.this.pdfClicked();
                    }
                });
            }


            if (view_search_book!= null) {
                view_search_book.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextToolBar_.this.menuClick();
                    }
                });
            }

        }
        // afterView runs last, after the fields and listeners are in place, matching its
        // after-views contract.
        afterView();
    }

}
