/*
 * Subclass of TopTextMarksBar that inflates R.layout.view_bottom_bar into itself once, then tells
 * its OnViewChangedNotifier that child views can be looked up. The static build methods construct
 * an instance and call onFinishInflate themselves. When the view is inflated from XML, the
 * framework makes that call instead.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopTextMarksBar_
    extends TopTextMarksBar
    implements HasViews
{

    /**
     * Guards against inflating the layout twice, since build and the framework can both reach
     * onFinishInflate for the same instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopTextMarksBar_(Context context) {
        super(context);
        init_();
    }

    public TopTextMarksBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TopTextMarksBar build(Context context) {
        TopTextMarksBar_ instance = new TopTextMarksBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bottom_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook still runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier and at once restores the previous one, so the shared
        // current notifier is the same after construction as before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's T decides the type, and a mismatch surfaces as
        // ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    public static TopTextMarksBar build(Context context, AttributeSet attrs) {
        TopTextMarksBar_ instance = new TopTextMarksBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
