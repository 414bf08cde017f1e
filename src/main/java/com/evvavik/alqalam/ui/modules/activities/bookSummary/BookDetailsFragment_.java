/*
 * Binds the book-details layout to the fields of BookDetailsFragment, wires its click handlers and
 * reads the book id from the fragment arguments. onCreate registers this object with a
 * per-instance OnViewChangedNotifier and injects the arguments, and onCreateView keeps the root
 * view. onViewCreated fires the notifier, whose callback onViewChanged looks up each view through
 * internalFindViewById, attaches the listeners and then calls afterInitialize. onDestroyView drops
 * every view reference, so the next onCreateView and onViewCreated pair binds from scratch.
 * Callers create the fragment through FragmentBuilder_, which sets the bookId argument.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.clans.fab.FloatingActionButton;
import com.evvavik.alqalam.R;

import nl.v.Button;
import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDetailsFragment_
    extends BookDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key; it must equal the literal that FragmentBuilder_.bookId writes, or
     * injectFragmentArguments_ never finds the id.
     */
    public final static String BOOK_ID_ARG = "bookId";
    /**
     * Root view of the current view lifecycle; it is null before onCreateView and after
     * onDestroyView, and internalFindViewById returns null in those windows.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap is static, so the registerOnViewChangedListener call inside init_
        // attaches this fragment to its own notifier; restoring previousNotifier after
        // super.onCreate leaves the static state as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so bookId is already set when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; fragment_book_details is inflated only when
        // super returns null, with attachToRoot false because the fragment manager adds the view
        // to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_book_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the destroyed view hierarchy be released while the
        // fragment instance itself is kept.
        contentView_ = null;
        mImage = null;
        mTitle = null;
        mAuthor = null;
        mWEbView = null;
        mBookBrief = null;
        mFAvorite = null;
        mDownloadContent = null;
        mIndex = null;
        fab = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the superclass has handled the view, so binding and
        // afterInitialize run once for each created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookDetailsFragment_.FragmentBuilder_ builder() {
        return new BookDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the inflated layout; only the clickable
        // views below are null-checked before a listener is attached.
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.image));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.book_name));
        mAuthor = ((TextView) hasViews.internalFindViewById(R.id.author));
        mWEbView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        mBookBrief = ((TextView) hasViews.internalFindViewById(R.id.tv_book_brief));
        mFAvorite = ((TextView) hasViews.internalFindViewById(R.id.favorite));
        mDownloadContent = ((Button) hasViews.internalFindViewById(R.id.start_download));
        mIndex = ((Button) hasViews.internalFindViewById(R.id.index));
        fab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab_face_item));
        // share and fab_twitter_item are needed only for their click listeners, so they stay local
        // instead of becoming fields.
        View view_share = hasViews.internalFindViewById(R.id.share);
        View fabTwitter = hasViews.internalFindViewById(R.id.fab_twitter_item);
        if (view_share != null) {
            view_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.shareClick();
                }

            });
        }
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.fabClick();
                }

            });
        }
        if (fabTwitter!= null) {
            fabTwitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.fabtweetClick();
                }

            });
        }
        if (mDownloadContent!= null) {
            mDownloadContent.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.startDownloadClick();
                }

            });
        }
        if (mFAvorite!= null) {
            mFAvorite.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.favoriteClick();
                }

            });
        }
        // Runs last, after every field and listener is in place.
        afterInitialize();
    }

    private void injectFragmentArguments_() {
        // Missing arguments or a missing key leave bookId at the value the field already holds.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(BOOK_ID_ARG)) {
                bookId = args.getInt(BOOK_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookDetailsFragment_.FragmentBuilder_, BookDetailsFragment >
    {


        @Override
        public BookDetailsFragment build() {
            // The arguments are attached before the fragment is returned, so they survive
            // recreation by the framework and are read again in onCreate.
            BookDetailsFragment_ fragment_ = new BookDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public BookDetailsFragment_.FragmentBuilder_ bookId(int bookId) {
            args.putInt("bookId", bookId);
            return this;
        }

    }

}
