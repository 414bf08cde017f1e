/*
 * Wires PagerBookDetailsActivity to its layout and intent: it reads the bookId extra into the
 * field, binds mPager and mToolbar once content is set, and offers IntentBuilder_ for starting the
 * screen. onCreate registers this activity with its own OnViewChangedNotifier, injects the extras,
 * runs the superclass onCreate and then sets the screen_pager_book_details layout. Every
 * setContentView overload notifies the listener, which looks up the two views and calls
 * onAfterView. setIntent re-reads the extras, so a replacement intent updates bookId.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PagerBookDetailsActivity_
    extends PagerBookDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key; IntentBuilder_.bookId writes the same literal, so the two must stay equal.
     */
    public final static String BOOK_ID_EXTRA = "bookId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only around init_ and super.onCreate, so the
        // registerOnViewChangedListener call in init_ targets this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate returns, so anything the superclass's onCreate
        // triggers still sees mPager and mToolbar as null.
        setContentView(R.layout.screen_pager_book_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Delegates to the activity's window lookup and returns null when the id is not in the
        // current content.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the superclass installs the content, so the lookups in
        // onViewChanged find the new views; calling setContentView again rebinds both fields and
        // runs onAfterView again.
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

    public static PagerBookDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new PagerBookDetailsActivity_.IntentBuilder_(context);
    }

    public static PagerBookDetailsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PagerBookDetailsActivity_.IntentBuilder_(fragment);
    }

    public static PagerBookDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PagerBookDetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Runs only after both views are assigned.
        onAfterView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Without the key, bookId keeps its previous value, so a new intent that lacks it does
            // not reset the field.
            if (extras_.containsKey(BOOK_ID_EXTRA)) {
                bookId = extras_.getInt(BOOK_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injects the extras so bookId follows the replacement intent.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PagerBookDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PagerBookDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's activity, while the fragment itself is kept so
            // startForResult can route the result back to it.
            super(fragment.getActivity(), PagerBookDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PagerBookDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        public PagerBookDetailsActivity_.IntentBuilder_ bookId(int bookId) {
            // Stores the id as an int extra under the key that injectExtras_ reads.
            return super.extra("bookId", bookId);
        }

    }

}
