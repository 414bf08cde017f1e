/*
 * Wires the annotated SearchAllContentActivity at runtime and gives a builder to start it. During
 * onCreate it installs its own OnViewChangedNotifier so that init_ registers this activity with
 * it, then restores the previous notifier. Each setContentView call then fires onViewChanged,
 * which looks up the views, assigns the base class fields, attaches the back and search click
 * listeners, and calls onAfterView. IntentBuilder_ starts the activity from a Context, a framework
 * Fragment or a support Fragment, and returns results to whichever one it was built from.
 */
package com.evvavik.alqalam.ui.modules.activities.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.SimpleListView;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchAllContentActivity_
        extends SearchAllContentActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in around init_ makes the registration go to this instance's
        // notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Calls the overridden setContentView, which triggers onViewChanged and so binds the
        // fields and listeners.
        setContentView(R.layout.activity_search_allcontent);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast to whatever view type the caller expects.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies, so the fields are bound again whenever the content
     * view is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragmentSupport) {

        return new IntentBuilder_(fragmentSupport);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {

        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = (SimpleListView) hasViews.internalFindViewById(R.id.list);
        mTitle = (TextView) hasViews.internalFindViewById(R.id.lbl_title);
        etSearchWord = (EditText) hasViews.internalFindViewById(R.id.et_searchWord);
        View view_backbtn = hasViews.internalFindViewById(R.id.backbtn);
        View view_btn_search = hasViews.internalFindViewById(R.id.btn_search);
        // The null checks let a layout without these buttons load without failing.
        if (view_backbtn != null) {
            view_backbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    backClick();
                }
            });
        }
        if (view_btn_search != null) {
            view_btn_search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Search();
                }
            });
        }
        onAfterView();
    }

    /**
     * Remembers which kind of fragment built it, so that startForResult can route the result back
     * to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SearchAllContentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchAllContentActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchAllContentActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Tries the support fragment first, then the framework fragment, then an Activity context.
         * The support fragment call does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);

            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A Context that is not an Activity cannot receive a result, so the request
                    // code is dropped and a plain start is used.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }


    }

}
