/*
 * Subclass of RowNews that looks up its child views by id, stores them in the inherited view
 * fields and then calls afterViews. Each constructor registers this object as a listener on its
 * own OnViewChangedNotifier. The first onFinishInflate call fires that notifier, which calls
 * onViewChanged to do the lookup. The static build methods construct an instance and call
 * onFinishInflate at once, for creating the row in code rather than by inflation.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.alqalam.R;

import nl.v.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowNews_
        extends RowNews
        implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the view lookup and afterViews run at most once per
     * instance, even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowNews_(Context context) {
        super(context);
        init_();
    }

    public RowNews_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowNews_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RowNews build(Context context) {
        RowNews_ instance = new RowNews_(context);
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
        // replaceNotifier installs this object's notifier as current and returns the one it
        // replaced. Registering while ours is current attaches the listener to it, and restoring
        // the previous one leaves other views under construction unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: an id absent from the hierarchy gives null, and a view of the wrong type
        // fails with ClassCastException at the caller's cast.
        return ((T) findViewById(id));
    }

    public static RowNews build(Context context, AttributeSet attrs) {
        RowNews_ instance = new RowNews_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RowNews build(Context context, AttributeSet attrs, int defStyle) {
        RowNews_ instance = new RowNews_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; afterViews is called only after
        // all four fields are assigned.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mDescription = ((TextView) hasViews.internalFindViewById(R.id.short_des));
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        mProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        afterViews();
    }

}
