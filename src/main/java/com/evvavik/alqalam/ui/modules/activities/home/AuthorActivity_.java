/*
 * Subclass of AuthorActivity that binds its views and builds intents for it. onCreate installs its
 * own view-change notifier while the superclass creates, then sets the activity_author layout.
 * Each setContentView overload reports the new content to that notifier, which calls onViewChanged
 * to attach the back click handler and then run onAfterView. The nested IntentBuilder_ targets
 * this class and starts it from a support fragment, a platform fragment, an activity or a plain
 * context, in that order of preference.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

public final class AuthorActivity_
    extends AuthorActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets init_ and super.onCreate so the listener registered there attaches to
        // this activity's notifier; restoring the previous notifier afterwards leaves other
        // components' registrations alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after creation finishes; the overridden setContentView then
        // triggers onViewChanged.
        setContentView(R.layout.activity_author);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong view type for an id only fails where the result is
        // used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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

    public static AuthorActivity_.IntentBuilder_ intent(Context context) {
        return new AuthorActivity_.IntentBuilder_(context);
    }

    public static AuthorActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AuthorActivity_.IntentBuilder_(fragment);
    }

    public static AuthorActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AuthorActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // When the layout has no back view, no click handler is attached, but onAfterView still
        // runs.
        View view = hasViews.internalFindViewById(R.id.back);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.backClicked();
                }

            });
        }
        onAfterView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AuthorActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AuthorActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, and the fragment is kept so
            // startForResult can start from it and its result goes to that fragment.
            super(fragment.getActivity(), AuthorActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AuthorActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment starts without options, a platform fragment and an activity pass
            // lastOptions, and a plain context cannot return a result, so it starts the activity
            // normally and requestCode is dropped.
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

    }

}
