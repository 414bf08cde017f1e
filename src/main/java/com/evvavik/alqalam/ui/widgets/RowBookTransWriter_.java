/*
 * Extends RowBookTransWriter with the lookup that fills mTitle from R.id.name and mIcon from
 * R.id.ic, then runs afterViews to attach the row's tap listener. Constructors register the
 * instance with a private OnViewChangedNotifier, and the first onFinishInflate makes that notifier
 * call onViewChanged. The build factories call onFinishInflate directly, so instances created in
 * code are wired up before they are returned.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowBookTransWriter_
    extends RowBookTransWriter
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onViewChanged, and with it afterViews, from running more than once per instance when
     * onFinishInflate is called repeatedly.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBookTransWriter_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public RowBookTransWriter_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RowBookTransWriter build(Context context, AttributeSet attrs, int defStyle) {
        RowBookTransWriter_ instance = new RowBookTransWriter_(context, attrs, defStyle);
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
        // The private notifier becomes current only long enough to register this listener. The
        // earlier notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static RowBookTransWriter build(Context context, AttributeSet attrs) {
        RowBookTransWriter_ instance = new RowBookTransWriter_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.name));
        mIcon = ((ImageView) hasViews.internalFindViewById(R.id.ic));
        afterViews();
    }

}
