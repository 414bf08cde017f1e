/*
 * Runs FragmentHolderActivity with its fields and views filled in. It copies the mBookId and mType
 * intent extras into the fields, sets the layout, and calls onAfterView when the content view is
 * set. That drives the onInitialize and afterInitialize chain, so the index fragment is added only
 * after both extras and views are in place. IntentBuilder_ puts the same two extras into an Intent
 * and starts this class from a context, a framework fragment or a support fragment.
 */
package com.evvavik.alqalam.ui.modules.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentHolderActivity_
    extends FragmentHolderActivity
    implements HasViews, OnViewChangedListener
{

    public final static String M_BOOK_ID_EXTRA = "mBookId";
    public final static String M_TYPE_EXTRA = "mType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes init_ register this activity with its own notifier. Extras are
        // injected before super.onCreate, so preInitialize already sees mBookId and mType.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so the flag from preInitialize is set before the notify call
        // leads to onAfterView.
        setContentView(R.layout.activity_fragment_holder);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a caller expecting the wrong view type gets a ClassCastException
        // where the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so onAfterView follows whichever one is used.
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

    public static FragmentHolderActivity_.IntentBuilder_ intent(Context context) {
        return new FragmentHolderActivity_.IntentBuilder_(context);
    }

    public static FragmentHolderActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FragmentHolderActivity_.IntentBuilder_(fragment);
    }

    public static FragmentHolderActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FragmentHolderActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onAfterView();
    }

    /**
     * A missing key leaves the field unchanged: mBookId stays 0 and mType null. afterInitialize
     * then adds no fragment, since null does not equal "INDEX".
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_BOOK_ID_EXTRA)) {
                mBookId = extras_.getInt(M_BOOK_ID_EXTRA);
            }
            if (extras_.containsKey(M_TYPE_EXTRA)) {
                mType = extras_.getString(M_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent overwrites the fields but does not run afterInitialize again.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FragmentHolderActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FragmentHolderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FragmentHolderActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FragmentHolderActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The starter is chosen in order: support fragment (without options), then framework
         * fragment, then activity. A context that is not an activity starts plainly and drops the
         * request code.
         */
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

        /**
         * These keys match those injectExtras_ reads back, so mBookId(7) arrives as the field
         * mBookId = 7.
         */
        public FragmentHolderActivity_.IntentBuilder_ mBookId(int mBookId) {
            return super.extra(M_BOOK_ID_EXTRA, mBookId);
        }

        public FragmentHolderActivity_.IntentBuilder_ mType(String mType) {
            return super.extra(M_TYPE_EXTRA, mType);
        }

    }

}
