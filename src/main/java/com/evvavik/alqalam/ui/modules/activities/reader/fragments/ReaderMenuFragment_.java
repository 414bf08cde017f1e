/*
 * Subclass of ReaderMenuFragment that inflates the menu layout, looks up the annotated views,
 * wires their click handlers and then calls afterView. onCreate registers the fragment with its
 * own view-change notifier, onViewCreated fires that notifier, and onViewChanged does the binding,
 * so afterView runs only once the view exists and after onAttach has set the callbacks.
 * onDestroyView drops every view reference, and FragmentBuilder_ builds instances with arguments.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderMenuFragment_
        extends ReaderMenuFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in only around init_, so the registration in
        // init_ lands on it, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go through contentView_, so this returns null before onCreateView or after
        // onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent onCreateView is tried first; when it returns null the menu layout is inflated
        // without being attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_text_book_right_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing each bound view lets the old hierarchy be released; the fields are bound again
        // on the next onViewChanged.
        contentView_ = null;
        mSummary =  null;
        mIndex =  null;
        mNotes =  null;
        mPause =  null;
        mFavorite =  null;
        mSearch =  null;
        mBtnGruop =  null;
        mList =  null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the source of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReaderMenuFragment_.FragmentBuilder_ builder() {
        return new ReaderMenuFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is not in the layout; click listeners go only on rows
        // that were found, while the search box and list are wired later in afterView.
        mSummary = ((TextView) hasViews.internalFindViewById(R.id.summary));
        mIndex = ((TextView) hasViews.internalFindViewById(R.id.index));
        mNotes = ((TextView) hasViews.internalFindViewById(R.id.notes));
        mPause = ((TextView) hasViews.internalFindViewById(R.id.pause));
        mFavorite = ((TextView) hasViews.internalFindViewById(R.id.add_favorite));
        mSearch = ((SearchView) hasViews.internalFindViewById(R.id.search));
        mBtnGruop = ((View) hasViews.internalFindViewById(R.id.btns_group));
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.list_view));
        if (mSummary!= null) {
            mSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.summary();
                }
            });
        }
        if (mIndex!= null) {
            mIndex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.index();
                }
            });
        }
        if (mNotes!= null) {
            mNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.notes();
                }
            });
        }
        if (mPause!= null) {
            mPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.pause();
                }
            });
        }
        if (mFavorite!= null) {
            mFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.add_favorite();
                }
            });
        }
        // afterView runs last, so every field set above is available to it.
        afterView();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ReaderMenuFragment_.FragmentBuilder_, ReaderMenuFragment>
    {


        @Override
        public ReaderMenuFragment build() {
            ReaderMenuFragment_ fragment_ = new ReaderMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
