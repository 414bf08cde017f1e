/*
 * Adds view wiring to SearchMenuFragment. onCreate installs this fragment's own notifier while
 * init_ registers the fragment as its listener. onCreateView supplies the screen_menu_search
 * layout when the parent class returns no view. onViewCreated then fires the notifier, so
 * onViewChanged looks up the search box and the three option text views, attaches click handlers
 * and calls afterViews. onDestroyView clears every view reference, and builder() returns a
 * FragmentBuilder_ that creates this subclass with the collected arguments.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchMenuFragment_ extends SearchMenuFragment
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView has run or after onDestroyView. In those states every
    // lookup in onViewChanged yields null, and the click wiring for that view is skipped.
    return (contentView_ == null ? null: (T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view from the parent class wins. The fallback inflates with attachToRoot false because the
    // fragment manager adds the returned view to the container itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.screen_menu_search, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the root and all four field references means the fragment keeps no views once its
    // view hierarchy is destroyed. onViewChanged sets them again on the next onViewCreated.
    contentView_ = null;
    mSearchView = null;
    mAnyWord = null;
    mAllWord = null;
    mExact = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SearchMenuFragment_.FragmentBuilder_ builder() {
    return new SearchMenuFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup can return null if the layout lacks that id. Only non-null views get a listener:
    // any_word calls clickAny, all_word calls clickall, same calls excact and do_search calls
    // search.
    mSearchView = (SearchView) hasViews.internalFindViewById(R.id.search);
    mAnyWord = (TextView) hasViews.internalFindViewById(R.id.any_word);
    mAllWord = (TextView) hasViews.internalFindViewById(R.id.all_word);
    mExact = (TextView) hasViews.internalFindViewById(R.id.same);
    View view_do_search = hasViews.internalFindViewById(R.id.do_search);
    if (mAnyWord != null) {
      mAnyWord.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SearchMenuFragment_.this.clickAny();
        }
      });
    }
    if (mAllWord != null) {
      mAllWord.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SearchMenuFragment_.this.clickall();
        }
      });
    }
    if (mExact != null) {
      mExact.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SearchMenuFragment_.this.excact();
        }
      });
    }
    if (view_do_search != null) {
      view_do_search.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SearchMenuFragment_.this.search();
        }
      });
    }
    // Runs last, so afterViews can rely on all four fields and the click listeners already being
    // in place.
    afterViews();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<SearchMenuFragment_.FragmentBuilder_, SearchMenuFragment> {

    @Override
    public SearchMenuFragment build() {
      // Builds the subclass rather than SearchMenuFragment itself, so the wiring above takes
      // effect. The args bundle is the one filled through the FragmentBuilder methods.
      SearchMenuFragment_ fragment_ = new SearchMenuFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
