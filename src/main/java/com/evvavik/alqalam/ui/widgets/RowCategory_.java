/*
 * Extends RowCategory with the lookup that fills mImg, mName and mBookNum, then runs afterViews to
 * attach the tap listener and record the name's gravity. Each of the three constructors registers
 * the instance with a private OnViewChangedNotifier, and the first onFinishInflate makes that
 * notifier call onViewChanged. The matching build factories call onFinishInflate themselves for
 * rows created in code.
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

public final class RowCategory_
    extends RowCategory
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the lookup and afterViews from repeating when onFinishInflate is called a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowCategory_(Context context) {
        super(context);
        init_();
    }

    public RowCategory_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowCategory_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RowCategory build(Context context) {
        RowCategory_ instance = new RowCategory_(context);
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
        // The private notifier is current only during the registration, and the previous notifier
        // is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static RowCategory build(Context context, AttributeSet attrs) {
        RowCategory_ instance = new RowCategory_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RowCategory build(Context context, AttributeSet attrs, int defStyle) {
        RowCategory_ instance = new RowCategory_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImg = ((ImageView) hasViews.internalFindViewById(R.id.img));
        mName = ((TextView) hasViews.internalFindViewById(R.id.name));
        mBookNum = ((TextView) hasViews.internalFindViewById(R.id.book_num));
        // afterViews reads mName.getGravity(), so it must come after the assignments above, or it
        // would hit a null field.
        afterViews();
    }

}
