/*
 * Subclass of ReaderTwoPagesActivity that reads the book id, content id and search word from its
 * intent, shows the two-page layout and then binds views and clicks. onCreate makes its own
 * OnViewChangedNotifier current, registers itself and injects extras, runs super.onCreate,
 * restores the previous notifier and then sets the layout. Each setContentView override notifies
 * that notifier, which calls onViewChanged to fill the view fields, attach click handlers and
 * finally run onAfterView. The nested IntentBuilder_ writes the three extras under the same keys
 * that injectExtras_ reads.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.ReversedSeekBar;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import nl.v.ImageView;
import nl.v.LinearLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderTwoPagesActivity_
    extends ReaderTwoPagesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static final String SEARCH_WORD_EXTRA = "searchWord";

    public static final String M_CONTENT_ID_EXTRA = "mContentID";

    public static final String M_BOOK_ID_EXTRA = "mBookId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the registration in init_ attaches here; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the ids and search word are set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Setting the layout notifies listeners, which runs onViewChanged and then onAfterView.
        setContentView(R.layout.text_book_two_pages);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched type only fails where the caller assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so each setContentView call rebinds the fields and runs
        // onAfterView again.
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

    public static ReaderTwoPagesActivity_.IntentBuilder_ intent(Context context) {
        return new ReaderTwoPagesActivity_.IntentBuilder_(context);
    }

    public static ReaderTwoPagesActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ReaderTwoPagesActivity_.IntentBuilder_(supportFragment);
    }

    public static ReaderTwoPagesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ReaderTwoPagesActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null. Click handlers below are only
        // attached to views that exist.
        vSelectionTool = ((SelectionTool) hasViews.internalFindViewById(R.id.selection_tool));
        vPageSlider = ((ReversedSeekBar) hasViews.internalFindViewById(R.id.page_slider));
        vRootView = hasViews.internalFindViewById(R.id.root);
        vMark = ((ImageView) hasViews.internalFindViewById(R.id.book_mark));
        vPageIndicatorMark = ((ImageView) hasViews.internalFindViewById(R.id.page_indicator_mark));
        vPageIndicator = ((LinearLayout) hasViews.internalFindViewById(R.id.page_indicator));
        vPageIndicatorContent = ((TextView) hasViews.internalFindViewById(R.id.page_indicator_content));
        vPageIndicatorNum = ((nl.v.TextView) hasViews.internalFindViewById(R.id.page_indicator_number));
        playerControlsView = hasViews.internalFindViewById(R.id.layout_playerControls);
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        View view_leftShadow = hasViews.internalFindViewById(R.id.leftShadow);
        // A tap on the note container is routed to rightClick.
        View view_note_container = hasViews.internalFindViewById(R.id.note_container);
        View btn_play_pause = hasViews.internalFindViewById(R.id.btn_play_pause);
        View btn_next = hasViews.internalFindViewById(R.id.btn_next);
        View btn_previous = hasViews.internalFindViewById(R.id.btn_previous);
        // A tap on the left shadow is routed to leftClick.
        if (view_leftShadow != null) {
            view_leftShadow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.leftClick();
                }
            });
        }
        if (view_note_container != null) {
            view_note_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.rightClick();
                }
            });
        }
        if (vMark != null) {
            vMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.markClick();
                }
            });
        }
        // These three player buttons are routed to pause, next (as a user action) and previous.
        if (btn_play_pause!= null) {
            btn_play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.pauseClicked();
                }
            });
        }
        if (btn_next!= null) {
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.nextClickedByUser();
                }
            });
        }
        if (btn_previous!= null) {
            btn_previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.previousClicked();
                }
            });
        }
        // Runs last, so it can rely on every field above being bound and every listener attached.
        onAfterView();
    }

    private void injectExtras_() {
        // Null when the intent carries no extras; each field keeps its value when its key is
        // absent.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_BOOK_ID_EXTRA)) {
                mBookId = ((Integer) extras_.getSerializable(M_BOOK_ID_EXTRA));
            }
            if (extras_.containsKey(M_CONTENT_ID_EXTRA)) {
                // A key present with a null value sets the field to null.
                mContentID = ((Integer) extras_.getSerializable(M_CONTENT_ID_EXTRA));
            }
            if (extras_.containsKey(SEARCH_WORD_EXTRA)) {
                searchWord = extras_.getString(SEARCH_WORD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads all three extras so the fields follow the replacing intent.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReaderTwoPagesActivity_.IntentBuilder_>
    {

        /**
         * At most one fragment field is set; it decides which component starts the activity and
         * receives the result.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReaderTwoPagesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReaderTwoPagesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ReaderTwoPagesActivity_.class);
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

        public ReaderTwoPagesActivity_.IntentBuilder_ mBookId(Integer mBookId) {
            return super.extra(M_BOOK_ID_EXTRA, mBookId);
        }

        public ReaderTwoPagesActivity_.IntentBuilder_ mContentID(Integer mContentID) {
            // For example, intent(ctx).mBookId(3).mContentID(12).searchWord(w) yields mBookId 3,
            // mContentID 12 and searchWord w in the new activity.
            return super.extra(M_CONTENT_ID_EXTRA, mContentID);
        }

        public ReaderTwoPagesActivity_.IntentBuilder_ searchWord(String searchWord) {
            return super.extra(SEARCH_WORD_EXTRA, searchWord);
        }
    }

}
