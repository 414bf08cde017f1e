/*
 * Subclass of RowSearch that looks up the title and page views by id and then calls afterViews.
 * Each constructor registers this object on a private OnViewChangedNotifier. The first
 * onFinishInflate fires it, which runs onViewChanged. The three build methods mirror the three
 * constructors and call onFinishInflate right after construction, so a row made in code is bound
 * just like an inflated one.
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

public final class RowSearch_
        extends RowSearch
        implements HasViews, OnViewChangedListener
{

    /**
     * Flips on the first onFinishInflate; later calls skip the notifier, so afterViews does not
     * register the click listener twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowSearch_(Context context) {
        super(context);
        init_();
    }

    public RowSearch_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowSearch_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RowSearch build(Context context) {
        RowSearch_ instance = new RowSearch_(context);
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
        // Swapping the current notifier in and back out scopes the registration to this instance's
        // notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A missing id yields null; a wrong view type fails at the caller's cast.
        return ((T) findViewById(id));
    }

    public static RowSearch build(Context context, AttributeSet attrs) {
        RowSearch_ instance = new RowSearch_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RowSearch build(Context context, AttributeSet attrs, int defStyle) {
        RowSearch_ instance = new RowSearch_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be set before afterViews, because bindViews later writes to both
        // without null checks.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mPageTitle = ((TextView) hasViews.internalFindViewById(R.id.page));
        afterViews();
    }

}
