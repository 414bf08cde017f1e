/*
 * Subclass of RowSearchContent that looks up the title and description views by id and then calls
 * afterViews. Each constructor registers this object on its own OnViewChangedNotifier. The first
 * onFinishInflate fires it, which leads to onViewChanged. The build methods construct and call
 * onFinishInflate in one step. Only the two constructors that take an AttributeSet exist.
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

public final class RowSearchContent_
        extends RowSearchContent
        implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the lookup and afterViews run only on the first onFinishInflate, so a second
     * TagHandler is not created.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowSearchContent_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowSearchContent_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RowSearchContent build(Context context, AttributeSet attrs, int defStyle) {
        RowSearchContent_ instance = new RowSearchContent_(context, attrs, defStyle);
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
        // Our notifier is made current just long enough to register this listener, then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id that is not present; the cast is unchecked.
        return ((T) findViewById(id));
    }

    public static RowSearchContent build(Context context, AttributeSet attrs) {
        RowSearchContent_ instance = new RowSearchContent_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews calls mDesc.getContext(), so desc_search_item must resolve here or that call
        // throws NullPointerException.
        mDesc = ((TextView) hasViews.internalFindViewById(R.id.desc_search_item));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title_search_item));
        afterViews();
    }

}
