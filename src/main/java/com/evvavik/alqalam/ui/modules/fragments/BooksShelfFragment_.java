/*
 * Subclass of BooksShelfFragment that binds its views, fills its fields from the arguments Bundle,
 * and offers a builder that creates it with those arguments. In onCreate it registers itself on a
 * private notifier and reads the arguments before the parent's onCreate runs. onCreateView keeps
 * the root view, onViewCreated fires the notifier, and onViewChanged then looks up the views by id
 * and calls afterView. onDestroyView clears every bound view so none outlives its layout. The
 * builder's keys match the *_ARG constants, so values set through it are the ones
 * injectFragmentArguments_ reads back.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import nl.v.FrameLayout;
import nl.v.ImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BooksShelfFragment_
    extends BooksShelfFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; each must equal the literal used by the matching builder setter, or a value
     * is written under one key and never read back.
     */
    public static final String M_CAT_ID_ARG = "mCatId";
    public static final String M_COLLECTION_ID_ARG = "mCollectionID";
    public static final String M_IS_DELETE_TOOL_BAR_ARG = "mIsDeleteToolBar";
    public static final String M_IS_MAIN_FRAGMENT_ARG = "mIsMainFragment";
    public static final String M_SEARCH_STMNT_ARG = "mSearchStmnt";
    public static final String M_SEARCH_TYPE_ARG = "mSearchType";
    public static final String M_TYPE_ARG = "mType";
    public static final String PERSON_ID_ARG = "personId";
    /**
     * Per-instance notifier that this fragment registers on in init_; it is fired once per
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the current layout; it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier as the current one and returns the one
        // it replaced, so the registration in init_ lands here. The previous notifier is put back
        // afterwards so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returning null when no layout exists means lookups made before onCreateView or after
        // onDestroyView yield null rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it supplies one; only a null result falls back to
        // inflating screen_shelf_book without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_shelf_book, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after the parent finishes drops references into the destroyed layout;
        // onViewChanged assigns them again when a new view is created.
        contentView_ = null;
        mList = null;
        mBackGround = null;
        mShelfContainer = null;
        shelf_right_shadow_pic = null;
        shelf_left_shadow_pic = null;
    }

    /**
     * Runs inside onCreate while this fragment's notifier is installed and before the parent's
     * onCreate, so the argument fields are already set when the parent's code runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds the views and then calls afterView,
        // so afterView sees the views of the layout just created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BooksShelfFragment_.FragmentBuilder_ builder() {
        return new BooksShelfFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById; an id missing from the layout leaves that
        // field null.
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.bookList));
        mBackGround = ((FrameLayout) hasViews.internalFindViewById(R.id.bg_cotent));
        mShelfContainer = ((ImageView) hasViews.internalFindViewById(R.id.shelf_container));
        shelf_right_shadow_pic = ((ImageView) hasViews.internalFindViewById(R.id.shelf_right_shadow_pic));
        shelf_left_shadow_pic = ((ImageView) hasViews.internalFindViewById(R.id.shelf_left_shadow_pic));
        afterView();
    }

    /**
     * Only keys present in the arguments overwrite fields; absent keys leave a field with the
     * value it already holds, and null arguments change nothing.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(M_TYPE_ARG)) {
                mType = args.getString(M_TYPE_ARG);
            }
            if (args.containsKey(M_CAT_ID_ARG)) {
                mCatId = (args.getInt(M_CAT_ID_ARG));
            }
            if (args.containsKey(PERSON_ID_ARG)) {
                personId = (args.getInt(PERSON_ID_ARG));
            }
            if (args.containsKey(M_SEARCH_STMNT_ARG)) {
                mSearchStmnt = args.getString(M_SEARCH_STMNT_ARG);
            }
            if (args.containsKey(M_SEARCH_TYPE_ARG)) {
                mSearchType = args.getString(M_SEARCH_TYPE_ARG);
            }
            if (args.containsKey(M_IS_DELETE_TOOL_BAR_ARG)) {
                mIsDeleteToolBar = (args.getBoolean(M_IS_DELETE_TOOL_BAR_ARG));
            }
            if (args.containsKey(M_IS_MAIN_FRAGMENT_ARG)) {
                mIsMainFragment = (args.getBoolean(M_IS_MAIN_FRAGMENT_ARG));
            }
            if (args.containsKey(M_COLLECTION_ID_ARG)) {
                mCollectionID = (args.getInt(M_COLLECTION_ID_ARG));
            }
        }
    }

    /**
     * Each setter stores one value into the builder's args Bundle and returns the builder, so
     * calls can be chained before build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<BooksShelfFragment_.FragmentBuilder_, BooksShelfFragment>
    {


        @Override
        public BooksShelfFragment build() {
            BooksShelfFragment_ fragment_ = new BooksShelfFragment_();
            // The arguments are attached before the fragment is returned, so they are present when
            // its onCreate reads them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BooksShelfFragment_.FragmentBuilder_ mType(String mType) {
            args.putString("mType", mType);
            return this;
        }

        public BooksShelfFragment_.FragmentBuilder_ mCatId(int mCatId) {
            args.putInt("mCatId", mCatId);
            return this;
        }

        public BooksShelfFragment_.FragmentBuilder_ personId(int personId) {
            args.putInt("personId", personId);
            return this;
        }

        public BooksShelfFragment_.FragmentBuilder_ mSearchStmnt(String mSearchStmnt) {
            args.putString("mSearchStmnt", mSearchStmnt);
            return this;
        }

        public BooksShelfFragment_.FragmentBuilder_ mSearchType(String mSearchType) {
            args.putString("mSearchType", mSearchType);
            return this;
        }

        public BooksShelfFragment_.FragmentBuilder_ mIsDeleteToolBar(boolean mIsDeleteToolBar) {
            args.putBoolean("mIsDeleteToolBar", mIsDeleteToolBar);
            return this;
        }

        public BooksShelfFragment_.FragmentBuilder_ mIsMainFragment(boolean mIsMainFragment) {
            args.putBoolean("mIsMainFragment", mIsMainFragment);
            return this;
        }

        public BooksShelfFragment_.FragmentBuilder_ mCollectionID(int mCollectionID) {
            args.putInt("mCollectionID", mCollectionID);
            return this;
        }

    }

}
