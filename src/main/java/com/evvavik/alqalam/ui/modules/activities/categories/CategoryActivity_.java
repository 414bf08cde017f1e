/*
 * Wires CategoryActivity to its layout and offers intent builders for starting it. onCreate makes
 * this instance's OnViewChangedNotifier the active one while init_ registers the activity as a
 * listener and the superclass runs. It then restores the previous notifier and sets the
 * screen_categories layout. Every setContentView call notifies listeners, so onViewChanged binds
 * title, search and back and then calls onAfterView.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryActivity_
    extends CategoryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ and super.onCreate attach to onViewChangedNotifier_.
        // The earlier notifier is restored afterwards so other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate. The override below notifies the field notifier directly, so
        // binding happens even though the static notifier was already restored.
        setContentView(R.layout.screen_categories);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // uses it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three overloads notify after setting content, so views are rebound whichever form a
        // caller uses.
        super.setContentView(layoutResID);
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

    public static CategoryActivity_.IntentBuilder_ intent(Context context) {
        return new CategoryActivity_.IntentBuilder_(context);
    }

    public static CategoryActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CategoryActivity_.IntentBuilder_(fragment);
    }

    public static CategoryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CategoryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the layout come back null. The back view gets its click listener only
        // when it exists.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mSearch = ((SearchView) hasViews.internalFindViewById(R.id.search));
        View view = hasViews.internalFindViewById(R.id.back);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    backClick();
                }

            }
            );
        }
        // Called only after the fields above are bound.
        onAfterView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CategoryActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder_(Context context) {
            super(context, CategoryActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CategoryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), CategoryActivity_.class);
            supportFragment_ = supportFragment;
        }

        /**
         * Launches through the most specific source so the result returns to it: support fragment
         * first, then platform fragment (with options), then an Activity context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_ != null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is not
                        // used on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
