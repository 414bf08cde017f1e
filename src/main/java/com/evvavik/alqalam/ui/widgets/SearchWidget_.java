/*
 * Subclass of SearchWidget that looks up its five child views by id, wires the close button's
 * click to closeClicked and then calls afterviews. Each constructor registers this object on a
 * private OnViewChangedNotifier. The first onFinishInflate fires it, which runs onViewChanged. The
 * build methods construct and call onFinishInflate in one step, for widgets created in code.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchWidget_ extends SearchWidget
        implements HasViews, OnViewChangedListener {

    /**
     * Guards the one-time lookup; without it a repeated onFinishInflate would attach the focus and
     * text listeners a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SearchWidget_(Context context) {
        super(context);
        init_();
    }

    public SearchWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SearchWidget_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SearchWidget build(Context context) {
        SearchWidget_ instance = new SearchWidget_(context);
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
        // Registers this listener on its own notifier while it is current, then restores whatever
        // notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; an absent id returns null.
        return (T) findViewById(id);
    }

    public static SearchWidget build(Context context, AttributeSet attrs) {
        SearchWidget_ instance = new SearchWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SearchWidget build(Context context, AttributeSet attrs,
                                     int defStyle) {
        SearchWidget_ instance = new SearchWidget_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mBackView = ((RelativeLayout) hasViews.internalFindViewById(R.id.back_view));
        mSearchIcon = ((ImageView) hasViews
                .internalFindViewById(R.id.search_ic));
        mHint = ((TextView) hasViews.internalFindViewById(R.id.hint));
        mSearchBox = ((EditText) hasViews.internalFindViewById(R.id.box));
        mCloseIcon = ((ImageView) hasViews
                .internalFindViewById(R.id.close_btn));
        // The click wiring is skipped when close_btn is absent, so closeClicked is then reachable
        // only through reset.
        if (mCloseIcon != null) {
            mCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchWidget_.this.closeClicked();
                }
            });
        }
        // Called last because afterviews uses mSearchBox and mSearchIcon, which must already be
        // assigned.
        afterviews();
    }

}
