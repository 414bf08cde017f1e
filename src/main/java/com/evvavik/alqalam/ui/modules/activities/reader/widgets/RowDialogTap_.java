/*
 * Subclass of RowDialogTap that fills its @ViewById fields. Each constructor registers the
 * instance as a listener on its own OnViewChangedNotifier. onFinishInflate then fires that
 * notifier once, and onViewChanged looks up mValue and mTitle by id. The build factories call
 * onFinishInflate themselves, so rows constructed in code also get the lookup.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowDialogTap_ extends RowDialogTap
		implements HasViews, OnViewChangedListener {

	/**
	 * Keeps the notifier from firing twice when onFinishInflate is called both by build and by the
	 * framework.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public RowDialogTap_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public RowDialogTap_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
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
		// registerOnViewChangedListener adds to whichever notifier is current, so this instance's
		// notifier is swapped in for the call and the previous one is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * 
	 * @return a new, inflated instance of {@link RowDialogTap_}.
	 */
	public static RowDialogTap build(Context context, AttributeSet attrs,
			int defStyle) {
		RowDialogTap_ instance = new RowDialogTap_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	/**
	 * 
	 * @return a new, inflated instance of {@link RowDialogTap_}.
	 */
	public static RowDialogTap build(Context context, AttributeSet attrs) {
		RowDialogTap_ instance = new RowDialogTap_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Runs once from onFinishInflate; before it runs, bindViews would find both fields null.
		mValue = (nl.v.TextView) hasViews.internalFindViewById(R.id.value);
		mTitle = (android.widget.TextView) hasViews.internalFindViewById(R.id.title);
	}

}
