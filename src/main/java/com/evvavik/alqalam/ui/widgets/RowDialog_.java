/*
 * Extends RowDialog with the lookup that fills mValue and mTitle from the row layout. No
 * after-views step follows, because RowDialog sets its tap listener and font in its constructors.
 * Each constructor registers the instance with a private OnViewChangedNotifier, and the first
 * onFinishInflate makes that notifier call onViewChanged. The build factories call onFinishInflate
 * directly so rows created in code get both fields.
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

public final class RowDialog_
    extends RowDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the two lookups run only on the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowDialog_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public RowDialog_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RowDialog build(Context context, AttributeSet attrs, int defStyle) {
        RowDialog_ instance = new RowDialog_(context, attrs, defStyle);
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
        // Swaps in the instance's notifier only for the registration, then restores the one that
        // was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static RowDialog build(Context context, AttributeSet attrs) {
        RowDialog_ instance = new RowDialog_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mValue = ((TextView) hasViews.internalFindViewById(R.id.value));
        // mTitle is declared as the platform TextView while mValue uses the imported TextView
        // type, so each cast names the type of its own field.
        mTitle = ((android.widget.TextView) hasViews.internalFindViewById(R.id.title));
    }

}
