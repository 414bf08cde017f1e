/*
 * Binds the About screen at run time for the annotated AboutActivity. onCreate installs a private
 * notifier, and every setContentView call fires it so that onViewChanged looks up the views,
 * stores the annotated fields, attaches click listeners to the handler methods and then calls
 * onAfterView. The static intent methods return a builder that starts this activity from a
 * context, a platform fragment or a support fragment.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_ extends AboutActivity implements HasViews, OnViewChangedListener {
    /**
     * Owned by this instance. It calls onViewChanged on each listener registered while it was the
     * active notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets init_ and super.onCreate, so the listener registered in init_
        // attaches to this instance's notifier. Restoring the previous notifier afterwards leaves
        // the shared static slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, because this instance's notifier is used
        // directly, so the binding in onViewChanged runs during onCreate.
        setContentView(R.layout.screen_about);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type T is inferred at the call site, so a mismatched view type fails
        // there with a ClassCastException, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which at this point is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads notify after the view is set, so a later call rebinds
        // every field and listener to the new views.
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
     * All three factories fill the same builder; only the fragment-based ones remember a fragment
     * for startForResult.
     */
    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    public static AboutActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AboutActivity_.IntentBuilder_(fragment);
    }

    public static AboutActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AboutActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that exists with a different view class throws a ClassCastException here. A
        // missing id yields null, and the field stays null.
        this.mBoxMail = (EditText)hasViews.internalFindViewById(R.id.email_box);
        this.mailListButton = (TextView)hasViews.internalFindViewById(R.id.en_list);
        this.mBookNum = (TextView)hasViews.internalFindViewById(R.id.book_num);
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_call_us = hasViews.internalFindViewById(R.id.call_us);
        View view_tvAboutSalesMail = hasViews.internalFindViewById(R.id.tvAboutSalesMail);
        View view_companyOwner = hasViews.internalFindViewById(R.id.companyOwner);
        View view_btnAboutSocialFacebook = hasViews.internalFindViewById(R.id.btnAboutSocialFacebook);
        View view_btnAboutSocialTwitter = hasViews.internalFindViewById(R.id.btnAboutSocialTwitter);
        View view_btnAboutSocialYoutube = hasViews.internalFindViewById(R.id.btnAboutSocialYoutube);
        View view_btnAboutSocialSoundCloud = hasViews.internalFindViewById(R.id.btnAboutSocialSoundCloud);
        View view_btnAboutSocialGooglePlus = hasViews.internalFindViewById(R.id.btnAboutSocialGooglePlus);
        View view_btnAboutSocialInstagram = hasViews.internalFindViewById(R.id.btnAboutSocialInstagram);
        // Each listener is attached only if its view exists, so layouts without a given id simply
        // lack that action.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.backClicked();
                }
            }
            );
        }
        if (view_call_us!= null) {
            view_call_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.callUsClicked();
                }
            }
            );
        }
        if (view_tvAboutSalesMail!= null) {
            view_tvAboutSalesMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.salesMailClicked();
                }
            }
            );
        }
        if (view_companyOwner!= null) {
            view_companyOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.CompanyMailClicked();
                }
            }
            );
        }
        if (view_btnAboutSocialFacebook!= null) {
            view_btnAboutSocialFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialFacebookClicked();
                }
            }
            );
        }
        if (view_btnAboutSocialTwitter!= null) {
            view_btnAboutSocialTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialTwitterClicked();
                }
            }
            );
        }
        if (view_btnAboutSocialYoutube!= null) {
            view_btnAboutSocialYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialYoutubeClicked();
                }
            }
            );
        }
        if (view_btnAboutSocialSoundCloud!= null) {
            view_btnAboutSocialSoundCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialSoundCloudClicked();
                }
            }
            );
        }
        if (view_btnAboutSocialGooglePlus!= null) {
            view_btnAboutSocialGooglePlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialGooglePlusClicked();
                }
            }
            );
        }
        if (view_btnAboutSocialInstagram!= null) {
            view_btnAboutSocialInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialInstagramClicked();
                }
            }
            );
        }
        // Uses the field bound just above instead of a separate local lookup. The effect is the
        // same: no listener when the id is absent.
        if (mailListButton!= null) {
            mailListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.participateClicked();
                }
            });
        }
        // Runs only after every field and listener is in place.
        onAfterView();
    }

    /**
     * Chooses who starts the activity so that a result returns to the fragment or activity that
     * asked for it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_> {
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the builder must be created
            // while the fragment is attached.
            super(fragment.getActivity(), AboutActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order of precedence is support fragment, then platform fragment, then an
            // Activity context, then any other context. The support-fragment path does not pass
            // lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // With a context that is not an Activity, nothing can receive a result, so
                        // requestCode is ignored here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The starter wraps the builder's context, not the fragment.
            return new PostActivityStarter(context);
        }
    }
}
