/*
 * Shows one reader page: title, page text, page number, a loading spinner, a selection tool and a
 * note container. When views are ready, afterViews hands the text view to a highlight handler and
 * to a gesture helper whose callbacks toggle or hide the host toolbar, turn pages through the
 * host's content view, or change the background color; it then applies the book title and the
 * stored font size and font. The host activity is held from attach to detach, and the gesture
 * callbacks check it for null before use. Public setters and getters let the host restyle the page
 * and reach its text, page number and note container.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderBaseActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderTwoPagesActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.ArrowKeyMovementMethod;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.BookGestures;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.HighlightHandler;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_book_page_content)
public class ReaderPageFragment extends Fragment {

    @ViewById(R.id.book_title)
    TextView mBookTitle;
    @ViewById(R.id.book_content)
    TextView mContent;
    @ViewById(R.id.page_num)
    TextView mPageNumber;
    @ViewById(R.id.selection_tool)
    SelectionTool mSelectionTool;

    @ViewById(R.id.loading_progress)
    ProgressBar vLoadingProgressBar;
    @ViewById(R.id.note_container)
    RelativeLayout mNoteContainer;


    /**
     * Host activity set in onAttach and cleared in onDetach; callbacks that may run after detach
     * check it for null.
     */
    public ReaderBaseActivity ReaderBaseActivityCallBack;
    BookGestures mBookGestures;
    HighlightHandler mHighlightHandler;
    /**
     * Passed to HighlightHandler when it is built, so setIsLeft must be called before the views
     * are ready for the value to take effect.
     */
    boolean isLeft = false;

    /**
     * Requires the host to be a ReaderTwoPagesActivity, because the first step casts it and calls
     * startConfiguration before the text view is set up.
     */
    @AfterViews
    protected void afterViews() {

        ((ReaderTwoPagesActivity) ReaderBaseActivityCallBack).startConfiguration();

        mContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        // HighlightHandler gets the selection tool and text view together, with isLeft as it
        // stands at this moment.
        mHighlightHandler = new HighlightHandler(mSelectionTool, mContent, getActivity(),isLeft);
        mBookGestures = new BookGestures(getActivity(),
                mContent, new BookGestures.ITouchListeners() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (ReaderBaseActivityCallBack != null)
                    ReaderBaseActivityCallBack.getToolBar().toggle();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (ReaderBaseActivityCallBack != null)
                    ReaderBaseActivityCallBack.getToolBar().setVisibility(View.GONE);
            }

            @Override
            public void showPreviousPage() {
                // Page turns are skipped when the host or its content view is gone.
                if (ReaderBaseActivityCallBack != null){
                    if (ReaderBaseActivityCallBack.getContentView() == null)
                        return;

                    ReaderBaseActivityCallBack.getContentView().showPrevious();
                }
            }

            @Override
            public void showNextPage() {
                if (ReaderBaseActivityCallBack != null){
                    if (ReaderBaseActivityCallBack.getContentView() == null)
                        return;

                    ReaderBaseActivityCallBack.getContentView().showNext();
                }
            }

            @Override
            public void changeBgColor() {
                Random rnd = new Random();
                List<Integer> colors = new LinkedList<>();
                Context context = getContext();
                colors.add(ContextCompat.getColor(context, R.color.black));
                colors.add(ContextCompat.getColor(context, R.color.white));
                colors.add(ContextCompat.getColor(context, R.color.orange_grayish_light));
                colors.add(ContextCompat.getColor(context, R.color.gray));
                int color = rnd.nextInt(colors.size());
                if (ReaderBaseActivityCallBack != null)
                    ReaderBaseActivityCallBack.updateBackColor(getActivity(),colors.get(color));

            }
        });

        // A missing book gives an empty title.
        if (ReaderBaseActivityCallBack != null)
            setTitle(ReaderBaseActivityCallBack.getBook() != null ? ReaderBaseActivityCallBack.getBook().getName() : "");

        // The play button appears only when the resource flag allows sound playback, and the host
        // receives the player actions.
        mSelectionTool.hasPlayButton(getResources().getBoolean(R.bool.HAS_SOUND_PLAYBACK));
        mSelectionTool.setPlayerListener(ReaderBaseActivityCallBack);
        // A stored size above -1 is applied in sp to the title and content; -1 keeps the size from
        // the layout.
        if (BaseApplication.sMyPrefs.fontSizeDp().get() > -1)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, BaseApplication.sMyPrefs.fontSizeDp().get());
        // The stored font is applied only when a name is present.
        if (BaseApplication.sMyPrefs.fontName().get() != null)
            setCustomFont(BaseApplication.sMyPrefs.fontName().get());





    }

    public TextView getContentView() {
        return mContent;
    }

    public void setTitle(String title) {
        mBookTitle.setText(title);
        mSelectionTool.setBookName(title);
    }

    /**
     * Title, page number and content all take the same color.
     */
    public void setTextColor(int color) {
        mBookTitle.setTextColor(color);
        mPageNumber.setTextColor(color);
        mContent.setTextColor(color);
    }

    /**
     * Only the title and content change size; the page number keeps its own.
     */
    public void setTextSize(int type, int size) {
        mBookTitle.setTextSize(type, size);
        mContent.setTextSize(type, size);
    }

    /**
     * Only the title and content take the custom font; the page number is left unchanged.
     */
    public void setCustomFont(String fontFilePath) {
        mBookTitle.setCustomFont(fontFilePath);
        mContent.setCustomFont(fontFilePath);
    }


    public void hideLoading() {
        vLoadingProgressBar.setVisibility(View.GONE);
    }


    public void showLoading() {
        vLoadingProgressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the host extends ReaderBaseActivity.
        ReaderBaseActivityCallBack = (ReaderBaseActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        ReaderBaseActivityCallBack = null;
    }

    public TextView getPageNumber() {
        return mPageNumber;
    }

    public ViewGroup getNoteContaner(){
        return mNoteContainer;
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

}
