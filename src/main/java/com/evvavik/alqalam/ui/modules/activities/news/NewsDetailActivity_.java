/*
 * Concrete subclass of NewsDetailActivity that reads the newsId extra, binds the annotated views
 * plus the back and four share buttons, and provides intent builders that can attach newsId.
 * onCreate registers this object with its own view notifier and injects the extras before the
 * parent onCreate runs, so newsId is already set when the parent's onCreate runs. The layout is
 * set afterwards, and setContentView fires onViewChanged, which looks up each view, attaches click
 * listeners and calls onAfterView. setIntent re-reads the extras so a replaced intent updates
 * newsId.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsDetailActivity_ extends NewsDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key for the item id; it has to equal the key used by IntentBuilder_.newsId, or the id
     * is never read.
     */
    public final static String NEWS_ID_EXTRA = "newsId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only init_ runs while this notifier is current, so the listener registration attaches to
        // it; the previous notifier is restored after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the parent onCreate and binds the views; until then every view field is
        // null.
        setContentView(R.layout.screen_news_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type only fails where the caller casts it.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read here, before super.onCreate, so the parent's onCreate already sees
        // newsId.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies only after the view tree is attached, so onViewChanged can find
        // the views.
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mSubject = ((TextView) hasViews.internalFindViewById(R.id.subject));
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.main_image));
        mDate = ((TextView) hasViews.internalFindViewById(R.id.date));
        mWebContent = ((WebView) hasViews.internalFindViewById(R.id.web_content));
        mProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        // Each button is looked up and, when present in the layout, wired to its handler; an
        // absent button gets no listener and its action cannot be triggered.
        View view = hasViews.internalFindViewById(R.id.back);
        View smsView = hasViews.internalFindViewById(R.id.sms);
        View whatsView = hasViews.internalFindViewById(R.id.whats);
        View faceView = hasViews.internalFindViewById(R.id.face);
        View twitterView = hasViews.internalFindViewById(R.id.twitter);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.backClick();
                }

            });
        }
        if (smsView != null) {
            smsView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.shareSms();
                }

            });
        }
        if (whatsView != null) {
            whatsView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.shareWhats();
                }

            });
        }
        if (faceView != null) {
            faceView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.shareFace();
                }

            });
        }
        if (twitterView != null) {
            twitterView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.shareTwitter();
                }

            });
        }
        // Called once every field and listener is in place.
        onAfterView();
    }

    private void injectExtras_() {
        // With no extras or no newsId key, newsId keeps its current value, which is 0 on a fresh
        // instance.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NEWS_ID_EXTRA) ) {
                // Bundle.getInt returns 0 when the value stored under the key is not an int.
                newsId = (extras_.getInt(NEWS_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading keeps newsId in step with the intent passed here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewsDetailActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewsDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NewsDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewsDetailActivity_.class);
            this.fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the framework fragment, then an Activity
            // context; a plain context starts the screen without a result, so requestCode is
            // dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_ .startActivityForResult(intent, requestCode, lastOptions);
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
         * Puts the id into the intent under "newsId", the same key injectExtras_ reads, and
         * returns the builder for chaining; for example newsId(12) makes the detail screen load
         * item 12.
         */
        public NewsDetailActivity_.IntentBuilder_ newsId(int newsId) {
            return super.extra("newsId", newsId);
        }

    }

}
