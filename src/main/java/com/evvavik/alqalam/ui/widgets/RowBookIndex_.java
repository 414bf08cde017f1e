/*
 * Extends RowBookIndex with the view lookup that fills its mPageNum and mTitle fields. Each
 * constructor registers the instance with its own OnViewChangedNotifier. The first call to
 * onFinishInflate makes that notifier call onViewChanged, which finds the two TextViews by id
 * through internalFindViewById. The build factories construct an instance and call onFinishInflate
 * themselves, so rows created in code get their fields set just like inflated ones.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowBookIndex_
    extends RowBookIndex
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the lookup run at most once per instance, even if onFinishInflate is called again
     * after build has already called it.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBookIndex_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public RowBookIndex_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RowBookIndex build(Context context, AttributeSet attrs, int defStyle) {
        RowBookIndex_ instance = new RowBookIndex_(context, attrs, defStyle);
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
        // The instance's own notifier is made current only around the registration and the
        // previous one is then restored, so registrations made elsewhere keep going to whichever
        // notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static RowBookIndex build(Context context, AttributeSet attrs) {
        RowBookIndex_ instance = new RowBookIndex_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPageNum = ((TextView) hasViews.internalFindViewById(R.id.page_num));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
    }

}
