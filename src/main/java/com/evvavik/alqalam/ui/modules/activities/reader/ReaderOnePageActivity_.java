/*
 * Subclass that connects ReaderOnePageActivity to its layout, views, click handlers and launch
 * extras, and offers a fluent builder for starting it. onCreate installs its own
 * OnViewChangedNotifier, registers itself and copies the intent extras into fields before the
 * parent onCreate runs, then restores the previous notifier. Every form of setContentView notifies
 * the listener, so onViewChanged looks up each view, attaches click listeners and calls
 * onAfterView last. Callers build the launch intent with IntentBuilder_, whose extra keys are the
 * same strings injectExtras_ reads back.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.ReversedSeekBar;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import nl.v.ImageView;
import nl.v.LinearLayout;
import nl.v.RelativeLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderOnePageActivity_
        extends ReaderOnePageActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The notifier is swapped only around init_ and super.onCreate, so the listener is registered
     * with this activity's notifier. The layout is set afterwards, and that is what fires
     * onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.text_book_screen);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies only after the parent call, so views are looked up once
     * they exist in the hierarchy.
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

    public static ReaderOnePageActivity_.IntentBuilder_ intent(Context context) {
        return new ReaderOnePageActivity_.IntentBuilder_(context);
    }

    public static ReaderOnePageActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ReaderOnePageActivity_.IntentBuilder_(fragment);
    }

    public static ReaderOnePageActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ReaderOnePageActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * This is an unchecked cast: the caller's target type decides the result, and a mismatch
     * surfaces as a ClassCastException where the value is assigned.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Runs each time a content view is set. Fields are overwritten with whatever the current
     * layout holds, so a view missing from the layout leaves its field null. Listeners are
     * attached only to views that exist, and onAfterView runs after every field is filled.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        vSelectionTool = (SelectionTool) hasViews.internalFindViewById(R.id.selection_tool);
        vPageSlider = (ReversedSeekBar) hasViews.internalFindViewById(R.id.page_slider);
        vRootView = hasViews.internalFindViewById(R.id.root);
        vMark = (ImageView) hasViews.internalFindViewById(R.id.book_mark);
        vPageIndicatorMark = (ImageView) hasViews.internalFindViewById(R.id.page_indicator_mark);
        vPageIndicator = (LinearLayout) hasViews.internalFindViewById(R.id.page_indicator);
        vPageIndicatorContent = (TextView) hasViews.internalFindViewById(R.id.page_indicator_content);
        vPageIndicatorNum = (nl.v.TextView) hasViews.internalFindViewById(R.id.page_indicator_number);
        playerControlsView = hasViews.internalFindViewById(R.id.layout_playerControls);
        vNoteContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.note_container);
        vBookTitle = (nl.v.TextView) hasViews.internalFindViewById(R.id.book_title);
        vPageNum = (nl.v.TextView) hasViews.internalFindViewById(R.id.page_num);
        vContentOfText = (nl.v.TextView) hasViews.internalFindViewById(R.id.book_content);
        vLoadingProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.loading_progress);
        mNavigationView = (NavigationView) hasViews.internalFindViewById(R.id.navigationView);
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout);
        View view_leftShadow = hasViews.internalFindViewById(R.id.leftShadow);
        View view_btnPlayPause = hasViews.internalFindViewById(R.id.btn_play_pause);
        View view_next = hasViews.internalFindViewById(R.id.btn_next);
        View view_previous = hasViews.internalFindViewById(R.id.btn_previous);

        // Taps on the left shadow go to leftClick, while taps on the note container go to
        // rightClick.
        if (view_leftShadow != null) {
            view_leftShadow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReaderOnePageActivity_.this.leftClick();
                }

            });
        }
        if (vNoteContainer != null) {
            vNoteContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReaderOnePageActivity_.this.rightClick();
                }

            });
        }
        if (vMark != null) {
            vMark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReaderOnePageActivity_.this.markClick();
                }

            });
        }
        if (view_btnPlayPause != null) {
            view_btnPlayPause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReaderOnePageActivity_.this.pauseClicked();
                }

            });
        }
        if (view_next != null) {
            view_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReaderOnePageActivity_.this.nextClickedByUser();
                }

            });
        }
        if (view_previous != null) {
            view_previous.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReaderOnePageActivity_.this.previousClicked();
                }

            });
        }

        onAfterView();
    }

    /**
     * Copies each extra only when its key is present, so an absent key leaves the field at its
     * current value. The book and content ids are read as Serializable and cast to Integer.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_BOOK_ID_EXTRA)) {
                mBookId = ((Integer) extras_.getSerializable(M_BOOK_ID_EXTRA));
            }
            if (extras_.containsKey(M_CONTENT_ID_EXTRA)) {
                mContentID = ((Integer) extras_.getSerializable(M_CONTENT_ID_EXTRA));
            }
            if (extras_.containsKey(SEARCH_WORD_EXTRA)) {
                searchWord = extras_.getString(SEARCH_WORD_EXTRA);
            }
        }
    }

    /**
     * Reads the extras again whenever the intent is replaced, so the fields follow the newest
     * intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static final String M_BOOK_ID_EXTRA = "mBookId";
    public static final String M_CONTENT_ID_EXTRA = "mContentID";
    public static final String SEARCH_WORD_EXTRA = "searchWord";

    /**
     * Fluent intent builder in which each setter adds one extra under the key that injectExtras_
     * reads.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ReaderOnePageActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReaderOnePageActivity_.class);
        }

        /**
         * Uses the fragment's host activity as the context, so the fragment must be attached when
         * the builder is created.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ReaderOnePageActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ReaderOnePageActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the most specific launcher available: a support fragment first (given only
         * the intent and request code), then a framework fragment, then an Activity context. A
         * context that is not an Activity falls back to startActivity, where no result can come
         * back. Returns a PostActivityStarter bound to the context.
         */
        @Override
        public PostActivityStarter startForResult(
                int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
         * Example: mBookId(5) stores 5 under the key mBookId, and injectExtras_ reads that value
         * back into the mBookId field when the activity starts.
         */
        public ReaderOnePageActivity_.IntentBuilder_ mBookId(Integer mBookId) {
            return super.extra("mBookId", mBookId);
        }

        public ReaderOnePageActivity_.IntentBuilder_ mContentID(Integer mContentID) {
            return super.extra("mContentID", mContentID);
        }

        public ReaderOnePageActivity_.IntentBuilder_ searchWord(String searchWord) {
            return super.extra("searchWord", searchWord);
        }

    }

}
