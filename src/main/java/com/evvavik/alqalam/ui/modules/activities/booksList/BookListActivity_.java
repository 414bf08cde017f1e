/*
 * A final subclass of BookListActivity that fills the annotated extra fields from the launching
 * Intent and binds the view fields and click handlers from the layout. onCreate registers the
 * activity with its own notifier, injects extras, runs the parent onCreate, then sets the layout;
 * setting the layout triggers onViewChanged, which binds views and ends with onAfterView.
 * setIntent injects extras again. IntentBuilder_ writes the extras under the same key constants
 * that injectExtras_ reads, so a key changed on only one side no longer matches.
 */
package com.evvavik.alqalam.ui.modules.activities.booksList;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.tabs.SegmentedControlView;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookListActivity_ extends BookListActivity
    implements HasViews, OnViewChangedListener
{

    public final static String M_IS_DELETE_TOOL_BAR_EXTRA = "mIsDeleteToolBar";
    public final static String M_SHOW_AUTHORS_ICON_EXTRA = "mShowAuthorsIcon";
    public final static String M_TITLE_EXTRA = "mTitle";
    public final static String M_CAT_ID_EXTRA = "mCatID";
    public final static String PERSON_ID_EXTRA = "personId";
    public final static String M_SEARCH_STMNT_EXTRA = "mSearchStmnt";
    public final static String M_SEARCH_TYPE_EXTRA = "mSearchType";
    /**
     * One notifier per activity instance. It collects the listeners registered while it is the
     * current notifier and is fired by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Get the Intent to start this Activity
     * 
     * @return IntentBuilder an intentBuilder to create an Intent to start this
     *         Activity
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Get the Intent to start this Activity from a fragment
     * 
     * @return IntentBuilder an intentBuilder to create an Intent to start this
     *         Activity
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Get the Intent to start this Activity from a support fragment
     * 
     * @return IntentBuilder an intentBuilder to create an Intent to start this
     *         Activity
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        // Variant for support-library fragments. Its results are delivered to that fragment
        // through startForResult.
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's notifier is made current while init_ and the parent onCreate run, so
        // view-change listeners registered then attach to this activity. Restoring the previous
        // notifier afterwards stops later registrations from landing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after extras are injected, so onViewChanged and onAfterView
        // already see the extra fields filled.
        setContentView(R.layout.scree_book_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. If the view found has a different type, the ClassCastException
        // appears where the caller assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // At this point the current notifier is onViewChangedNotifier_, so this activity is what
        // gets notified when its content view is set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent call, so views and click listeners are bound
        // again whenever the content view is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, and in that case the field
        // is set to null.
        mBarTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mDelete = ((TextView) hasViews.internalFindViewById(R.id.delete));
        mSegmentedControlView = ((SegmentedControlView) hasViews.internalFindViewById(R.id.segmented_control));
        {
            View view = hasViews.internalFindViewById(R.id.back);
            // A layout without a back view simply gets no back handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookListActivity_.this.backClick();
                    }

                }
                );
            }
        }
        {
            // Uses the same id as mDelete, so the delete button both becomes a field and gets the
            // deleteClick handler.
            View view_ = hasViews.internalFindViewById(R.id.delete);
            if (view_ !=  null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookListActivity_.this.deleteClick();
                    }

                }
                );
            }
        }
        // Runs only after every field and listener above is in place.
        onAfterView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras bundle at all, every field keeps its Java default of false, 0 or null.
        if (extras_!= null) {
            // Each containsKey check leaves the current value unchanged when a key is absent. For
            // example, a setIntent whose Intent carries only mTitle updates the title and keeps
            // the earlier mCatID.
            if (extras_.containsKey(M_IS_DELETE_TOOL_BAR_EXTRA)) {
                mIsDeleteToolBar = ((boolean) extras_.getBoolean(M_IS_DELETE_TOOL_BAR_EXTRA));
            }
            if (extras_.containsKey(M_SHOW_AUTHORS_ICON_EXTRA)) {
                mShowAuthorsIcon = ((boolean) extras_.getBoolean(M_SHOW_AUTHORS_ICON_EXTRA));
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = extras_.getString(M_TITLE_EXTRA);
            }
            if (extras_.containsKey(M_CAT_ID_EXTRA)) {
                mCatID = extras_.getInt(M_CAT_ID_EXTRA);
            }
            if (extras_.containsKey(PERSON_ID_EXTRA)) {
                personId = extras_.getInt(PERSON_ID_EXTRA);
            }
            if (extras_.containsKey(M_SEARCH_STMNT_EXTRA)) {
                mSearchStmnt = extras_.getString(M_SEARCH_STMNT_EXTRA);
            }
            if (extras_.containsKey(M_SEARCH_TYPE_EXTRA)) {
                mSearchType = extras_.getString(M_SEARCH_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields are refreshed here. No views are rebound and afterInitialize is not
        // rerun.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * The constructor sets at most one of these two fields. When neither is set,
         * startForResult falls back to the context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BookListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment needs to be attached
            // to an activity when the builder is created.
            super(fragment.getActivity(), BookListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BookListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment first, then framework fragment, then an Activity
            // context with a result, and otherwise a plain startActivity. In the plain case, for
            // example from an application context, requestCode is ignored. The support-fragment
            // path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under its key constant and returns the same builder for
         * chaining. For example, intent(ctx).mTitle("A").mCatID(5) puts "mTitle" and "mCatID" into
         * the Intent.
         */
        public BookListActivity_.IntentBuilder_ mIsDeleteToolBar(boolean mIsDeleteToolBar) {
            return ((BookListActivity_.IntentBuilder_) super.extra(M_IS_DELETE_TOOL_BAR_EXTRA, mIsDeleteToolBar));
        }

        public BookListActivity_.IntentBuilder_ mShowAuthorsIcon(boolean mShowAuthorsIcon) {
            return ((BookListActivity_.IntentBuilder_) super.extra(M_SHOW_AUTHORS_ICON_EXTRA, mShowAuthorsIcon));
        }

        public BookListActivity_.IntentBuilder_ mTitle(String mTitle) {
            return ((BookListActivity_.IntentBuilder_) super.extra(M_TITLE_EXTRA, mTitle));
        }

        public BookListActivity_.IntentBuilder_ mCatID(int mCatID) {
            return ((BookListActivity_.IntentBuilder_) super.extra(M_CAT_ID_EXTRA, mCatID));
        }

        public BookListActivity_.IntentBuilder_ personId(int personId) {
            return ((BookListActivity_.IntentBuilder_) super.extra(PERSON_ID_EXTRA, personId));
        }

        public BookListActivity_.IntentBuilder_ mSearchStmnt(String mSearchStmnt) {
            return ((BookListActivity_.IntentBuilder_) super.extra(M_SEARCH_STMNT_EXTRA, mSearchStmnt));
        }

        public BookListActivity_.IntentBuilder_ mSearchType(String mSearchType) {
            return ((BookListActivity_.IntentBuilder_) super.extra(M_SEARCH_TYPE_EXTRA, mSearchType));
        }

    }

}
