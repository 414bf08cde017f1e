/*
 * Subclass of SearchDialogFragment that binds the search and list views once the layout exists and
 * then runs afterViews, plus a builder that creates it with an arguments Bundle. onCreate
 * registers it on its own notifier, onCreateView keeps the root view, onViewCreated fires the
 * notifier, and onDestroyView clears the bound views.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchDialogFragment_
    extends SearchDialogFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ and the parent's onCreate run; the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating dialoge_search_fragment, unattached, only when the parent
        // supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialoge_search_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mSearch = null;
        mList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchDialogFragment_.FragmentBuilder_ builder() {
        return new SearchDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are bound before afterViews, which uses them to set up the search field and
        // the result list.
        mSearch = ((SearchView) hasViews.internalFindViewById(R.id.search));
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.list_view));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SearchDialogFragment_.FragmentBuilder_, SearchDialogFragment>
    {


        @Override
        public SearchDialogFragment build() {
            // This class reads no arguments back; the Bundle is only attached to the new fragment.
            SearchDialogFragment_ fragment_ = new SearchDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
