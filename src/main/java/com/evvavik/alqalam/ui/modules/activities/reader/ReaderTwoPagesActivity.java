/*
 * Landscape book reader that shows two ReaderPageFragment pages side by side, with a menu fragment
 * in a drawer. preInitialize creates both page fragments and onInitialize commits them. Each call
 * to startConfiguration is counted, and the second one runs init, which builds the ContentView
 * from both pages' views and loads the book through updateText. On a tablet in portrait the
 * activity instead hands off to ReaderOnePageActivity_ and finishes. The stop flag keeps init from
 * running after that handoff or after destruction. Font, size and color changes are applied to
 * both pages at once.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.MyPrefs_;
import com.evvavik.alqalam.business.utils.Tablet;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.preference.MarkHandler;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment_;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderPageFragment;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderPageFragment_;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.Indicator;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.Callbacks.MarkCallback;
import my.smart.reader.ContentView;
import my.smart.reader.helpers.MarkHelper;
import my.smart.reader.models.Page;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.text_book_two_pages)
public class ReaderTwoPagesActivity extends ReaderBaseActivity {

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    /**
     * Built in preInitialize; null until then, so the loading and text helpers below must not run
     * earlier.
     */
    ReaderPageFragment mLeftPage, mRightPage;
    /**
     * Counts startConfiguration calls. Only the call that brings it to exactly 2 runs init; later
     * calls only increase it.
     */
    int fragmentFinished = 0;
    /**
     * Set on destroy and on handoff to the one-page reader, and cleared at the start of
     * preInitialize.
     */
    boolean stop = false;

    @Override
    public void updateBackColor(Context context, int color) {
        vSideMenu.showContent(true);
        vRootView.setBackgroundColor(color);
        // Text is black unless the background is exactly that black color int; then it is white.
        // For example, a black background gives white text, and any other color gives black text.
        int textColor = ContextCompat.getColor(this,
                R.color.black);
        if (color == textColor)
            textColor = ContextCompat.getColor(this, R.color.white);
        updateTextColor(textColor);
    }

    @Override
    protected boolean preInitialize() {
        stop = false;
        // Returning false here skips building the fragments, because the activity is already being
        // finished and replaced.
        if (transferToCurrentConfiguration())
            return false;
        mLeftPage = ReaderPageFragment_.builder().build();
        // Only the left page is flagged; the right page keeps the fragment's default.
        mLeftPage.setIsLeft(true);
        mRightPage = ReaderPageFragment_.builder().build();
        // The parent's result is ignored; once no handoff happens this method always returns true.
        super.preInitialize();
        return true;
    }

    @Override
    protected void onInitialize() {
        // Fragment commits are asynchronous, so the page views do not exist yet when this returns.
        // init therefore waits for startConfiguration rather than running here.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.leftPage, mLeftPage).commit();
        getSupportFragmentManager().beginTransaction().
                replace(R.id.rightPage, mRightPage).commit();
        super.onInitialize();
        getSupportFragmentManager().beginTransaction().replace(R.id.navigationViewContent,
                new ReaderMenuFragment_(), ReaderMenuFragment_.class.getSimpleName()).commit();
        // The toolbar button toggles the drawer for the given gravity, unlike openMenu below,
        // which only opens it.
        vToolBar.setSideMenuDrawerCallBack(new SideMenuCallback() {
            @Override
            public void openMenu(int gravity) {
                if (drawerLayout.isDrawerOpen(gravity)) {
                    drawerLayout.closeDrawers();
                } else
                    drawerLayout.openDrawer(gravity);
            }

            @Override
            public void closeMenu(int gravity) {
                drawerLayout.closeDrawer(gravity);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so a late startConfiguration call does not build the content
        // view.
        stop = true;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks for a handoff first, then re-runs updateText with the stored size and font and
        // refreshPages true to refresh the pages.
        if (transferToCurrentConfiguration())
            return;
        MyPrefs_ sMyPrefs = BaseApplication.sMyPrefs;
        updateText(sMyPrefs.fontSizeDp().get(),
                sMyPrefs.fontName().get(),
                true,
                false);

    }

    @Override
    public void openMenu(int gravity) {
        // The gravity argument is ignored; it always opens the END drawer. The null check covers
        // calls made before views are bound.
        if (drawerLayout != null)
            drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void closeMenu(int gravity) {
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
    }

    @Override
    protected boolean transferToCurrentConfiguration() {
        // Only tablets in portrait switch; phones stay in this activity. Only mBookId is
        // forwarded, not the content id or search word.
        if (Tablet.isTablet(this) && getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            ReaderOnePageActivity_
                    .intent(this).mBookId(mBookId).start();
            finish();
            stop = true;
            return true;
        }
        return false;
    }

    @Override
    protected void getPageOfSearchContent(Integer contentId, String word) {
        // Null or empty words are ignored.
        if (word == null || word.isEmpty())
            return;
        ConcurrentHashMap<Integer, Page> pages = getContentView().getPages();
        Map<Integer, Pair<Integer, Integer>> result = getContentView().search(word);
        // The search runs first, but nothing is posted while no pages are loaded yet.
        if (pages.size() == 0)
            return;
        for (Map.Entry<Integer, Pair<Integer, Integer>> entry : result.entrySet()) {
            // Ids are compared as strings, ignoring case. The first matching entry, in the map's
            // iteration order, is posted and the loop stops.
            if (pages.get(entry.getKey()).getContentId().toString().equalsIgnoreCase(contentId.toString())) {
                EventBus.getDefault().post(new Events.ShowPageWithSearch(entry.getKey(), word));
                return;
            }
        }
    }

    @Override
    protected void hideLoading() {
        mLeftPage.hideLoading();
        mRightPage.hideLoading();
    }

    @Override
    protected void showLoading() {
        mLeftPage.showLoading();
        mRightPage.showLoading();
    }

    /**
     * Always false for this activity.
     */
    @Override
    protected boolean runSpice() {
        return false;
    }

    /**
     * Synchronized so that counting and the check of stop happen atomically across callers. For
     * example, the first call brings the count to 1 and does nothing; the second brings it to 2
     * and runs init.
     */
    public synchronized void startConfiguration() {
        if (stop)
            return;
        fragmentFinished++;
        if (fragmentFinished == 2) {
            init();
        }
    }

    @Override
    public void updateText(int size, String fontName, boolean refreshPages, boolean stopStatistics) {
        Page currentPage = getContentView().getCurrentBookPage();
        // Saves the current page as the book's last position before the text changes, while the
        // old page is still current.
        if (currentPage != null) {
            updateLastPosition(mBookId);
            MarkHandler.storeLastPositionOfBook
                    (this, MarkHelper.createMark(currentPage));
        }
        // A size of -1 or less keeps the current size, and a null font name keeps the current
        // font. The new values are stored in prefs, which loadContent reads back below.
        if (size > -1) {
            updateTextSize(size);
            BaseApplication.sMyPrefs.fontSizeDp().put(size);
        }
        if (fontName != null) {
            updateTextFont(fontName);
            BaseApplication.sMyPrefs.fontName().put(fontName);
        }
        // Always reloads with the stored prefs. For example, updateText(-1, name, ...) changes
        // only the font and reuses the saved size.
        loadContent(mBookId,
                BaseApplication.sMyPrefs.fontName().get(),
                BaseApplication.sMyPrefs.fontSizeDp().get(),
                ConfigurationOrientation.isPortrait(this), vContentView, vIndicator, refreshPages, stopStatistics);
    }

    /**
     * Receives the event that getPageOfSearchContent posts and shows that page with the word on
     * the main thread.
     */
    public void onEventMainThread(Events.ShowPageWithSearch event) {
        vContentView.showPage(event.mPage, event.mWord);
        vSideMenu.showContent(true);
    }

    private void init() {
        // The indicator is built first because configureContentView needs it.
        vIndicator =
                new Indicator(this, vPageSlider, vPageIndicatorMark, vPageIndicator);
        MyPrefs_ sMyPrefs = BaseApplication.sMyPrefs;
        // Uses both fragments' text, page-number and note views, so both fragment views must
        // exist; this is why init waits for two startConfiguration calls.
        vContentView = new ContentView(mBookId, mBookIndexes, getLeftContent(), getRightContent(),
                getLeftPageNumber(), getRightPageNumber(),
                getLeftNoteContainer(), getRightNoteContainer(), ConfigurationOrientation.isPortrait(this));
        configureContentView(vContentView, vMark, vIndicator, mTagBuilder, mBookId,
                sMyPrefs);
    }

    private TextView getLeftContent() {
        return mLeftPage.getContentView();
    }

    private TextView getRightContent() {
        return mRightPage.getContentView();
    }

    private TextView getLeftPageNumber() {
        return mLeftPage.getPageNumber();
    }

    private TextView getRightPageNumber() {
        return mRightPage.getPageNumber();
    }

    private ViewGroup getLeftNoteContainer() {
        return mLeftPage.getNoteContaner();
    }

    private ViewGroup getRightNoteContainer() {
        return mRightPage.getNoteContaner();
    }

    private void configureContentView(final ContentView contentView, final ImageView markView, Indicator indicator, TagBuilder tagBuilder, Integer bookId, MyPrefs_ sMyPrefs) {
        // Registers tags, the mark callback and the page-change callback before updateText
        // triggers the first loadContent.
        contentView.setTags(tagBuilder.getHolders(), this);
        contentView.setMarkCallback(new
                                            MarkCallback() {
                                                @Override
                                                public void hasMark(boolean hasMark) {
                                                    // Assumes the mark image sits in a RelativeLayout. A
                                                    // mark gives it a fixed height from MARK_DP_HEIGHT
                                                    // converted by Utils.getDp; no mark returns it to
                                                    // WRAP_CONTENT.
                                                    RelativeLayout.LayoutParams
                                                            lp = (RelativeLayout.LayoutParams)
                                                            markView.getLayoutParams();
                                                    if (hasMark) {
                                                        lp.height = Utils.getDp(ReaderTwoPagesActivity.this.getBaseContext(), ContentView.MARK_DP_HEIGHT);
                                                        markView.setLayoutParams(lp);
                                                        markView.requestLayout();

                                                    } else {
                                                        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                                        markView.setLayoutParams(lp);
                                                        markView.requestLayout();
                                                    }
                                                }
                                            }
        );
        setPageChangedCallback(bookId, contentView, indicator);
        updateText(
                sMyPrefs.fontSizeDp().get(),
                sMyPrefs.fontName().get(),
                true,
                false);
    }

    private void updateTextColor(int color) {
        mLeftPage.setTextColor(color);
        mRightPage.setTextColor(color);
    }

    private void updateTextSize(int newSize) {
        // Sizes are in sp, so they follow the user's font scale.
        mLeftPage.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
        mRightPage.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
    }

    private void updateTextFont(String fontName) {
        mLeftPage.setCustomFont(fontName);
        mRightPage.setCustomFont(fontName);
    }
}
