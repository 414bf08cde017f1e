/*
 * Subclass of ReaderTabletMarksActivity that reads the book id from the launching intent, shows
 * the text-marks layout and then binds its views. In onCreate it makes its own
 * OnViewChangedNotifier current, registers itself on it and injects extras before super.onCreate
 * runs. Each setContentView call then notifies that notifier, which calls onViewChanged to look up
 * the bar, wire the action bar and run afterInitialize. The nested IntentBuilder_ builds the
 * intent that starts this activity and carries the book id under the same key that injectExtras_
 * reads.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.TopTextMarksBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderTabletMarksActivity_
        extends ReaderTabletMarksActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra key shared by IntentBuilder_.mBookId, which writes it, and injectExtras_, which reads
     * it.
     */
    public static final String M_BOOK_ID_EXTRA = "mBookId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the register call in init_ lands on it. The previous one
        // is restored after super.onCreate so later registrations do not land here.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mBookId is already injected when the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // The setContentView override below notifies listeners, which is what triggers
        // onViewChanged and afterInitialize.
        setContentView(R.layout.activity_tab_layout_text_marks);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast, so a wrong T only fails with a ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies after the view is set, so onViewChanged and
        // afterInitialize run again on each call.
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

    public static ReaderTabletMarksActivity_.IntentBuilder_ intent(Context context) {
        return new ReaderTabletMarksActivity_.IntentBuilder_(context);
    }

    public static ReaderTabletMarksActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ReaderTabletMarksActivity_.IntentBuilder_(supportFragment);
    }

    public static ReaderTabletMarksActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ReaderTabletMarksActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mBottomBar is null if the layout has no R.id.top_btns. The action bar is also optional
        // and only wired when present.
        mBottomBar = ((TopTextMarksBar) hasViews.internalFindViewById(R.id.top_btns));
        View view_actionbar = hasViews.internalFindViewById(R.id.actionbar);
        if (view_actionbar != null) {
            view_actionbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTabletMarksActivity_.this.backClick();
                }
            });
        }
        // Runs last, so afterInitialize can rely on mBottomBar and the action bar listener already
        // being set.
        afterInitialize();
    }

    private void injectExtras_() {
        // Extras are null when the intent carries none, and then mBookId keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_BOOK_ID_EXTRA)) {
                // A key present with a null value sets mBookId to null.
                mBookId = (Integer) extras_.getSerializable(M_BOOK_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injects so mBookId follows the replacing intent.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ReaderTabletMarksActivity_.IntentBuilder_> {

        /**
         * At most one fragment field is set; it decides which component starts the activity and
         * receives the result.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReaderTabletMarksActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReaderTabletMarksActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ReaderTabletMarksActivity_.class);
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

        public ReaderTabletMarksActivity_.IntentBuilder_ mBookId(Integer mBookId) {
            // For example, intent(ctx).mBookId(7).start() leaves mBookId at 7 in the new activity.
            return super.extra(M_BOOK_ID_EXTRA, mBookId);
        }
    }


}
