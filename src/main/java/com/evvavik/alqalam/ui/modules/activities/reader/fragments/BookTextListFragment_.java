/*
 * Subclass that ties the annotated fragment into the lifecycle. During onCreate it reads the three
 * arguments from the fragment's Bundle and inflates view_list_view. Once the view exists it looks
 * up the list and toolbar views and calls initList. The nested builder stores arguments under the
 * same keys the injector reads, and build returns this subclass, which is the one these lifecycle
 * methods act on.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookTextListFragment_
		extends BookTextListFragment
		implements HasViews, OnViewChangedListener {

	public static final String IS_HEADER_SHOWN_ARG = "isHeaderShown";
	public static final String M_BOOK_ID_ARG = "mBookID";
	public static final String M_T_YPE_ARG = "mTYpe";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this fragment on its own notifier while init runs, then restores the previous
		// notifier so other components' registrations are left as they were.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before inflation and after onDestroyView, since contentView_ is unset then.
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to inflating the layout itself when the parent class creates no view;
		// attachToRoot is false because the fragment manager attaches the returned view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.view_list_view, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears view references so the next onViewChanged binds the newly created views.
		contentView_ = null;
		mList = null;
		mHeader = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged, which calls initList, so the list is rebuilt each time the view
		// is recreated.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static BookTextListFragment_.FragmentBuilder_ builder() {
		return new BookTextListFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mList = (ReadyListView) hasViews.internalFindViewById(R.id.list);
		mHeader = hasViews.internalFindViewById(R.id.toolbar);
		initList();
	}

	/**
	 * Only keys present in the Bundle overwrite fields; a missing key leaves the default, so
	 * isHeaderShown stays false and the other two stay null.
	 */
	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			if (args_.containsKey(M_T_YPE_ARG)) {
				mTYpe = ((FragmentType) args_.getSerializable(M_T_YPE_ARG));
			}
			if (args_.containsKey(IS_HEADER_SHOWN_ARG)) {
				isHeaderShown = args_.getBoolean(IS_HEADER_SHOWN_ARG);
			}
			if (args_.containsKey(M_BOOK_ID_ARG)) {
				mBookID = ((Integer) args_.getSerializable(M_BOOK_ID_ARG));
			}
		}
	}

	/**
	 * Chained setters fill the arguments Bundle, and build attaches it to a new fragment.
	 */
	public static class FragmentBuilder_
			extends FragmentBuilder<BookTextListFragment_.FragmentBuilder_, BookTextListFragment> {

		@Override
		public BookTextListFragment build() {
			BookTextListFragment_ fragment_ = new BookTextListFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public BookTextListFragment_.FragmentBuilder_ mTYpe(FragmentType mTYpe) {
			args.putSerializable(M_T_YPE_ARG, mTYpe);
			return this;
		}

		public BookTextListFragment_.FragmentBuilder_ isHeaderShown(boolean isHeaderShown) {
			args.putBoolean(IS_HEADER_SHOWN_ARG, isHeaderShown);
			return this;
		}

		public BookTextListFragment_.FragmentBuilder_ mBookID(Integer mBookID) {
			args.putSerializable(M_BOOK_ID_ARG, mBookID);
			return this;
		}
	}
}
