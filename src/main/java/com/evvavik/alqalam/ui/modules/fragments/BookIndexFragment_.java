/*
 * Subclass that does the wiring asked for by the annotations on BookIndexFragment. onCreate copies
 * the arguments bundle into the fields before the parent's onCreate runs, and onCreateView
 * inflates screen_book_index. onViewCreated triggers onViewChanged, which looks up the views,
 * attaches the back click and then calls afterInitialize. FragmentBuilder_ packs the arguments
 * into a bundle and returns a new instance that carries it.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import java.util.HashMap;

import my.smart.reader.models.Page;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookIndexFragment_ extends BookIndexFragment
		implements HasViews, OnViewChangedListener {

	public static final String M_BOOK_ID_ARG = "mBookId";
	public static final String M_PAGES_ARG = "mPages";
	public static final String M_SHOW_HEADER_ARG = "mShowHeader";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Swaps in this fragment's notifier so that the listener registration in init_ lands on
		// it. The previous notifier is restored after the parent's onCreate.
		final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(final int id) {
		// Returns null before onCreateView and after onDestroyView, when no content view is held.
		return contentView_ == null ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			contentView_ = inflater.inflate(R.layout.screen_book_index, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view references lets the old view tree be released while the fragment
		// instance lives on, for example on the back stack. They are bound again on the next
		// onViewChanged.
		contentView_ = null;
		mBack = null;
		mTitle = null;
		mList = null;
		mHeader = null;
	}

	private void init_(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(final HasViews hasViews) {
		mBack = (TextView) hasViews.internalFindViewById(R.id.back);
		mTitle = (TextView) hasViews.internalFindViewById(R.id.book_title);
		mList = (ReadyListView) hasViews.internalFindViewById(R.id.list);
		mHeader = hasViews.internalFindViewById(R.id.header);
		// Guards against layouts that lack a back view, where adding the listener would otherwise
		// throw.
		if (mBack != null) {
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BookIndexFragment_.this.backClick();
				}
			});
		}
		// Runs only after every view field has been assigned, which afterInitialize depends on.
		afterInitialize();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			// Each key is read only if present, so a missing mShowHeader keeps its default of true
			// and a missing mBookId stays null.
			if (args_.containsKey(M_BOOK_ID_ARG)) {
				mBookId = ((Integer) args_.getSerializable(M_BOOK_ID_ARG));
			}
			if (args_.containsKey(M_PAGES_ARG)) {
				mPages = ((HashMap<Integer, Page>) args_.getSerializable(M_PAGES_ARG));
			}
			if (args_.containsKey(M_SHOW_HEADER_ARG)) {
				mShowHeader = args_.getBoolean(M_SHOW_HEADER_ARG);
			}
		}
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BookIndexFragment> {

		@Override
		public BookIndexFragment build() {
			BookIndexFragment_ fragment_ = new BookIndexFragment_();
			// args is the builder's bundle, filled by the setter methods below before build is
			// called.
			fragment_.setArguments(args);
			return fragment_;
		}
		public FragmentBuilder_ mBookId(Integer mBookId) {
			args.putSerializable(M_BOOK_ID_ARG, mBookId);
			return this;
		}

		public FragmentBuilder_ mPages(HashMap<Integer, Page> mPages) {
			args.putSerializable(M_PAGES_ARG, mPages);
			return this;
		}

		public FragmentBuilder_ mShowHeader(boolean mShowHeader) {
			args.putBoolean(M_SHOW_HEADER_ARG, mShowHeader);
			return this;
		}
	}
}
