/*
 * Subclass that carries out the AndroidAnnotations declared on AuthorsActivity. In onCreate it
 * registers itself with its own view notifier, copies the personId extra into the field, runs the
 * parent onCreate, and only then sets the layout. Setting the layout fires onViewChanged, which
 * binds mWEbView, mTitleView and mProgress and wires the back button. As a result the view fields
 * are still null during AuthorsActivity.onCreate but are set before onResume. IntentBuilder_
 * builds the intent that starts this screen and picks the caller that should receive any result.
 */
package com.evvavik.alqalam.ui.modules.activities.authors;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorsActivity_ extends AuthorsActivity
        implements HasViews, OnViewChangedListener {
    /**
     * Must equal the key that IntentBuilder_.personId writes, or injectExtras_ will never find the
     * id.
     */
    public static final String PERSON_ID_EXTRA = "personId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so that registerOnViewChangedListener in
        // init_ attaches to it; the previous notifier is put back after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so the parent's onCreate sees no bound views; this call
        // triggers onViewChanged.
        setContentView(R.layout.screen_authors);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's target type decides the type; a mismatched view
        // fails with ClassCastException when it is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are injected before super.onCreate, so personId is already set when the parent's
        // lifecycle starts.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads notify, so the view fields are rebound whenever the
        // content view is replaced.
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

    /**
     * Typical use: AuthorsActivity_.intent(context).personId(id) and then a start call on the
     * returned builder.
     */
    public static AuthorsActivity_.IntentBuilder_ intent(Context context) {
        return new AuthorsActivity_.IntentBuilder_(context);
    }

    public static AuthorsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AuthorsActivity_.IntentBuilder_(fragment);
    }

    public static AuthorsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AuthorsActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null.
        mWEbView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        mProgress = hasViews.internalFindViewById(R.id.progress);
        View view = hasViews.internalFindViewById(R.id.back);
        // The back button is optional; without it backClick is never wired.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorsActivity_.this.backClick();
                }
            });
        }
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            // The field is overwritten only when the key is present, so a missing extra leaves the
            // current value, 0 on a fresh instance.
            if (extras_.containsKey(AuthorsActivity_.PERSON_ID_EXTRA)) {
                personId = extras_.getInt(PERSON_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-injects personId, so the next onResume looks up the new person.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Records which caller started the screen (a plain context, a platform fragment or a support
     * fragment) so startForResult sends the result back to that caller.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, AuthorsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), AuthorsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AuthorsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority is the support fragment, then the platform fragment, then an Activity
            // context; a non-Activity context starts the screen plainly and does not use
            // requestCode.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public AuthorsActivity_.IntentBuilder_ personId(int personId) {
            // Stored under "personId", the same key as PERSON_ID_EXTRA.
            return super.extra("personId", personId);
        }
    }
}
