/*
 * Shows one book as a single text page on phones and on tablets held in portrait, and hands a
 * tablet in landscape over to ReaderTwoPagesActivity_, finishing itself. Initialization sets up
 * the drawer menu, the toolbar, selection highlighting, the page indicator and a ContentView that
 * pages the book text, then lays out the text with the stored font settings. Font, size and
 * orientation changes all go through updateText, which saves the reading position, stores the new
 * preference and reloads the content. EventBus events drive page jumps, search hits and download
 * progress, and a page jump also closes any dialog this activity opened.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.Layout;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.MyPrefs_;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.Tablet;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.preference.MarkHandler;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment_;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.GesturesUtils;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.ArrowKeyMovementMethod;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.HighlightHandler;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.Indicator;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TextDialogs;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.Callbacks.MarkCallback;
import my.smart.reader.ContentView;
import my.smart.reader.helpers.MarkHelper;
import my.smart.reader.models.Page;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.text_book_screen)
public class ReaderOnePageActivity extends ReaderBaseActivity {

    private static final String TAG = ReaderOnePageActivity.class.getSimpleName();

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @ViewById(R.id.book_title)
    TextView vBookTitle;

    @ViewById(R.id.page_num)
    TextView vPageNum;

    @ViewById(R.id.book_content)
    TextView vContentOfText;

    @ViewById(R.id.loading_progress)
    ProgressBar vLoadingProgressBar;

    /**
     * Passed to ContentView as the container for notes; taps on it are routed to rightClick when
     * the views are bound.
     */
    @ViewById(R.id.note_container)
    RelativeLayout vNoteContainer;

    @ViewById(R.id.navigationView)
    NavigationView mNavigationView;


    /**
     * When the activity has just handed over to the two-page reader, it returns false and skips
     * base pre-initialization; otherwise it runs the base step and returns true.
     */
    @Override
    protected boolean preInitialize() {
        if (transferToCurrentConfiguration()) {
            return false;
        }
        super.preInitialize();
        return true;
    }

    /**
     * Order matters here: the indicator and the ContentView must exist before configureContentView
     * runs, because that call ends with the first updateText, which reads vContentView and
     * vIndicator.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        Locale.checkLocale(this);

        buildReaderMenus();
        setupToolbar();
        vBookTitle.setText(mBook.getName());
        vContentOfText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        // Inter-word justification exists only from API 26 (O); older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vContentOfText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        new HighlightHandler(vSelectionTool, vContentOfText, this);
        vIndicator = new Indicator(this, vPageSlider, vPageIndicatorMark, vPageIndicator);
        // The portrait flag is read only once here, while each later reload passes the current
        // orientation to loadContent.
        vContentView = new ContentView(mBookId, mBookIndexes, vContentOfText, ConfigurationOrientation.isPortrait(this));

        GesturesUtils.configureBookGestures(this, vToolBar, vContentView, vContentOfText, vSideMenu, vRootView, vBookTitle, vPageNum);
        configureContentView(vContentView, vNoteContainer, vMark, vPageNum, vIndicator, mTagBuilder, mBookId, BaseApplication.sMyPrefs);


    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * A tablet turning to landscape is handed over and this activity finishes. Any other case
     * reflows the text with the stored size and font, flagged as a configuration change, and
     * applies the locale again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!transferToCurrentConfiguration()) {
            MyPrefs_ myPrefs = BaseApplication.sMyPrefs;
            updateText(myPrefs.fontSizeDp().get(), myPrefs.fontName().get(), true, true);
            Locale.checkLocale(this);
        }
    }

    /**
     * This is a size-only change, so the font argument is null and the stored font stays. Example:
     * a textSizeDp of 18 sets the view to 18 sp, saves 18 and reloads with the saved font name.
     */
    @Override
    public void updateTextChange(int textSizeDp, boolean currentPage) {
        vSideMenu.showContent(true);
        updateText(textSizeDp, null, currentPage, false);
    }

    /**
     * This is a font-only change; -1 is the marker updateText reads as "leave the size as it is".
     */
    @Override
    public void updateFontChange(String fontName, boolean currentPage) {
        vSideMenu.showContent(true);
        updateText(-1, fontName, currentPage, false);
    }

    @Override
    public void updateBackColor(Context context, int colorResourceId) {
        GesturesUtils.updateBackground(this, colorResourceId, vSideMenu, vRootView, vContentOfText, vBookTitle, vPageNum);
    }

    /**
     * A single summary dialog is created lazily and then reused; show is skipped when it is
     * already visible, so it is never shown twice.
     */
    @Override
    public void showSummaryDialog() {
        if (vSummaryDialog == null) {
            vSummaryDialog = new TextDialogs.SummaryDialog(this, mBookId);
        }
        if (!vSummaryDialog.isShowing()) {
            vSummaryDialog.show();
        }
    }

    /**
     * Each list dialog is built fresh from the current pages and kept in vListDialog, so a
     * ShowPage event can dismiss it later.
     */
    @Override
    public void showIndexDialog() {
        vListDialog = new TextDialogs.ListDialog(this, mBookId, vContentView.getPages(), TextDialogs.DialogType.INDEX_PAGE);
        vListDialog.show();

    }

    @Override
    public void showMarkDialog() {
        vListDialog = new TextDialogs.ListDialog(this, mBookId, vContentView.getPages(), TextDialogs.DialogType.MARKS);
        vListDialog.show();

    }

    @Override
    public void showNoteDialog() {
        vListDialog = new TextDialogs.ListDialog(this, mBookId, vContentView.getPages(), TextDialogs.DialogType.NOTES);
        vListDialog.show();
    }

    @Override
    public ContentView getContentView() {
        return vContentView;
    }

    @Override
    public void openLocalPdf(File pdfFile) {
        PdfFile.openPdf(mBookId, this);
    }

    /**
     * Refreshes the shared mPagesMap snapshot, which ReaderTabletMarksActivity reads, as a plain
     * HashMap copy of the current pages, then returns the ContentView's own concurrent map.
     */
    @Override
    public ConcurrentHashMap<Integer, Page> getPages() {
        mPagesMap = new HashMap<>();
        mPagesMap.putAll(vContentView.getPages());
        return vContentView.getPages();
    }

    @Override
    public List<Index> getBookIndexes() {
        return mBookIndexes;
    }

    /**
     * Saves the reading position before changing anything, since a new size or font repaginates
     * the text. A negative size or a null font means "keep the current value"; any other value is
     * applied to the views and stored. loadContent then reads both values back from preferences,
     * so it gets the new value where one was given and the stored value otherwise.
     */
    @Override
    public void updateText(int fontDpSize, String font, boolean currentPage, boolean isConfigurationChanged) {
        Page currentPage1 = getContentView().getCurrentBookPage();
        if (currentPage1 != null) {
            updateLastPosition(mBookId);
            MarkHandler.storeLastPositionOfBook(this, MarkHelper.createMark(currentPage1));
        }

        vContentOfText.setOnSelectionChanged(null);
        if (fontDpSize > -1) {
            // The stored number is applied with COMPLEX_UNIT_SP, so the text also scales with the
            // system font-scale setting.
            vContentOfText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontDpSize);
            BaseApplication.sMyPrefs.fontSizeDp().put(fontDpSize);
        }
        if (font != null) {
            vContentOfText.setCustomFont(font);
            vBookTitle.setCustomFont(font);
            BaseApplication.sMyPrefs.fontName().put(font);
        }

        loadContent(
                mBookId,
                BaseApplication.sMyPrefs.fontName().get(),
                BaseApplication.sMyPrefs.fontSizeDp().get(),
                ConfigurationOrientation.isPortrait(this),
                vContentView,
                vIndicator, currentPage,
                isConfigurationChanged);
    }

    /**
     * Toggles the drawer at gravity, and does nothing while drawerLayout is still null.
     */
    @Override
    public void openMenu(int gravity) {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(gravity)) {
                drawerLayout.closeDrawer(gravity);
            } else {
                drawerLayout.openDrawer(gravity);
            }
        }
    }

    @Override
    public void closeMenu(int gravity) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(gravity);
        }
    }

    @Override
    protected void hideLoading() {
        vLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        vLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only a tablet in landscape is redirected: it starts the two-page reader with the same book
     * id, finishes this activity and returns true. Phones and tablets in portrait return false and
     * stay here.
     */
    @Override
    protected boolean transferToCurrentConfiguration() {
        boolean isTablet = Tablet.isTablet(this);
        if (isTablet) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ReaderTwoPagesActivity_.intent(this).mBookId(mBookId).start();
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Jumps to a search hit inside a given content. It does nothing for a null or empty word or
     * when no pages are loaded. Each search-result key is looked up in the pages map. The first
     * entry the loop reaches whose page content id matches ContentID (compared by string form) is
     * posted as a ShowPageWithSearch event, and the loop stops there.
     */
    @Override
    protected void getPageOfSearchContent(Integer ContentID,String searchWord) {
        if (searchWord == null || searchWord.isEmpty()) {
            return;
        }
        ConcurrentHashMap<Integer, Page> map = getContentView().getPages();
        Map<Integer, Pair<Integer, Integer>> searchResults = getContentView().search(searchWord);
        if (map.size() == 0)
            return;
        for (Map.Entry<Integer, Pair<Integer, Integer>> entry : searchResults.entrySet()) {
            if (map.get(entry.getKey()).getContentId().toString().equals(ContentID.toString())) {
                EventBus.getDefault().post(new Events.ShowPageWithSearch(entry.getKey(), searchWord));
                break;
            }
        }

    }

    /**
     * Shows the requested page together with the search word, switches the side menu back to the
     * content and closes every open drawer.
     */
    public void onEventMainThread(Events.ShowPageWithSearch pageEvent) {
        this.vContentView.showPage(pageEvent.mPage, pageEvent.mWord);
        vSideMenu.showContent(true);
        drawerLayout.closeDrawers();
    }

    /**
     * Progress events for other books are ignored; only this book's percentage reaches the
     * toolbar.
     */
    @Override
    public void onEventMainThread(Events.UpdateDownloadPercent updateDownloadPercent) {
        int eventBookId=updateDownloadPercent.bookId;
        int percentValue=updateDownloadPercent.percent;
        if (mBookId == eventBookId) {
            Log.i(TAG,eventBookId+":"+percentValue);
            vToolBar.updatePercent(percentValue);
        }
    }

    /**
     * Jumps to the page first, then dismisses whichever summary or list dialog is still showing,
     * and switches the side menu back to the content.
     */
    @Override
    public void onEventMainThread(Events.ShowPage pageEvent) {
        showPage(pageEvent.pageNum);
        if (vSummaryDialog != null && vSummaryDialog.isShowing())
            vSummaryDialog.dismiss();
        if (vListDialog != null && vListDialog.isShowing())
            vListDialog.dismiss();
        vSideMenu.showContent(true);
    }

    /**
     * The parameters shadow the fields of the same names; onInitialize passes exactly those
     * fields. The method ends with the first updateText call, which uses the stored preferences
     * with currentPage set to true.
     */
    private void configureContentView(ContentView mContentView, RelativeLayout mNoteContainer, final ImageView mMark, TextView mPageNum, Indicator mIndicator, TagBuilder mTagBuilder, Integer mBookId, MyPrefs_ myPrefs) {

        mContentView.setTags(mTagBuilder.getHolders(), this);
        String locale = Locale.getCurrentSelectedLanguage();
        // The page-number view is attached only when the selected language is supported; otherwise
        // ContentView gets no page-number view at all.
        if (Locale.isSupported(this, locale))
            mContentView.setPageNumberTextView(mPageNum, locale);

        mContentView.setNoteContainerViewGroup(mNoteContainer);
        // Grows the bookmark image to a fixed dp height when the page shown has a mark, and lets
        // it wrap its content otherwise. The cast assumes the image sits inside a framework
        // RelativeLayout.
        mContentView.setMarkCallback(new MarkCallback() {
            @Override
            public void hasMark(boolean hasMark) {
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mMark.getLayoutParams();
                if (hasMark) {
                    params.height = Utils.getDp(getBaseContext(), ContentView.MARK_DP_HEIGHT);
                    mMark.setLayoutParams(params);
                    mMark.requestLayout();
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mMark.setLayoutParams(params);
                    mMark.requestLayout();
                }
            }
        });

        setPageChangedCallback(mBookId, mContentView, mIndicator);
        updateText(myPrefs.fontSizeDp().get(), myPrefs.fontName().get(), true, false);
    }


    /**
     * Replaces whatever is in the navigation content area, so only one menu fragment is placed
     * there, tagged with its class name.
     */
    private void buildReaderMenus() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigationViewContent, new ReaderMenuFragment_(), ReaderMenuFragment_.class.getSimpleName())
                .commit();
    }

    /**
     * The toolbar's drawer callback toggles like openMenu, but when the drawer is open it closes
     * every drawer rather than only the one at gravity, and it does not check drawerLayout for
     * null.
     */
    private void setupToolbar() {
        vToolBar.setSideMenuDrawerCallBack(new SideMenuCallback() {
            @Override
            public void openMenu(int gravity) {
                if (drawerLayout.isDrawerOpen(gravity)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(gravity);
                }
            }

            @Override
            public void closeMenu(int gravity) {
                drawerLayout.closeDrawer(gravity);
            }
        });


    }
    @Override
    public void startPlayer(Page contentPage, VoiceReference voiceReference) {

    }

}
