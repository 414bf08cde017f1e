/*
 * Runs a paged book reader screen. It loads a book's pages into a ContentView and returns the
 * reader to a saved mark or last position. It builds the toolbar, the two-sided sliding menu and a
 * settings popup for font, text size, background colour and brightness. It also drives voice
 * playback through a bound SoundService. Loading goes from loadContent through the
 * LoadingContentCallback to loadingPagesComplete, then starts two AsyncTasks: one adds references
 * to the TagBuilder, the other scans page HTML so that onVoiceTag can store each voice reference's
 * character offsets. Subclasses supply showLoading, hideLoading and updateText, and assign
 * vContentView before the loading and playback paths use it.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.MyPrefs_;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.SoundService;
import com.evvavik.alqalam.business.utils.Tablet;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.reference.ReferencesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.data.persistor.preference.LastBookIdPresistor;
import com.evvavik.alqalam.data.persistor.preference.MarkHandler;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack;
import com.evvavik.alqalam.ui.modules.activities.about.AboutActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.ReaderHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.font.FontListAdapter;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.font.FontListItemClickListener;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.Indicator;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TextDialogs;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.VoiceTag;
import com.evvavik.alqalam.ui.modules.fragments.SearchDialogFragment;
import com.evvavik.alqalam.ui.widgets.ReversedSeekBar;
import com.evvavik.alqalam.ui.widgets.SelectionTool;
import com.evvavik.alqalam.ui.widgets.SoundPlayerActions;
import com.evvavik.alqalam.ui.widgets.TextToolBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.Callbacks.LoadingContentCallback;
import my.smart.reader.Callbacks.PageChangedCallback;
import my.smart.reader.ContentView;
import my.smart.reader.helpers.MarkHelper;
import my.smart.reader.helpers.VoiceTagHandler;
import my.smart.reader.helpers.VoiceTagListener;
import my.smart.reader.models.DataSource;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;
import my.smart.reader.models.TagParent;

import nl.v.ImageView;
import nl.v.LinearLayout;
import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity
public abstract class ReaderBaseActivity extends BaseActivity implements SearchDialogFragment.ITextBook, ITextBookCallBack,
        Indicator.IndicatorInterface, SideMenuCallback, VoiceTagListener, SoundPlayerActions {
    /**
     * Serves both as the bookmark ribbon animation duration and as the delay before the indicator
     * is refreshed after pages finish loading.
     */
    protected static final int DELAY_MILLIS = 300;
    /**
     * Group tag that onDestroy passes to BackgroundExecutor.cancelAll, and the log tag used in
     * onVoiceTag.
     */
    protected static final String TAG_BUILD_REFERENCE = "buildReference";
    private static final String TAG = "ReaderBaseActivity";
    /**
     * Font asset file names. The font picker passes them to updateFontChange, and initSelectedType
     * matches them case-insensitively to choose the label on the font button.
     */
    private static final String DroidKufi_Regular_TTF = "DroidKufi-Regular.ttf";
    private static final String ARA_AL_BAYAN_OTF = "AraAlBayan.otf";
    private static final String GOUDY_ST_M_OTF = "GoudyStM.otf";
    private static final String VOLLKORN_REGULAR_OTF = "Vollkorn-Regular.otf";
    private static final String MERRIWEATHER_REGULAR_TTF = "Merriweather-Regular.ttf";
    private static final String LITERATA_REGULAR_OTF = "literata-regular.otf";
    private static final String UTHMAN_N_OTF = "UthmanN.otf";
    private static final String TAHOMA_TTF = "tahoma.ttf";
    private static final String IRNAZLI_TTF = "IRNazli.ttf";
    private static final String IRYAKOUT_TTF = "IRYakout.ttf";
    private static final String IRLOTUS_TTF = "IRLotus.ttf";
    private static final String IRMITRA_TTF = "IRMitra.ttf";
    private static final String GOLDEN_LOTUS_TTF = "golden_lotus.ttf";
    private static final String IRAN_TTF = "IRANSansMobile.ttf";
    /**
     * Baseline for the text size stepper. TEMP_SIZE may move at most three steps from it, so the
     * chosen size stays within 17 to 23.
     */
    private static int DEFAULT_SIZE = 20;
    /**
     * Static, so one map is shared by every instance rather than held per activity. loadContent
     * clears it when pages are deleted and onDestroy sets it to null, so readers must allow for
     * null.
     */
    public static HashMap<Integer, Page> mPagesMap;
    /**
     * Size last chosen with the popup's minus and plus buttons. It starts at DEFAULT_SIZE for each
     * new activity instance and is passed whole to updateTextChange.
     */
    private int TEMP_SIZE = DEFAULT_SIZE;
    /**
     * Favourite item of the most recently opened main popup menu. UpdateFavIcon events refresh its
     * title and icon.
     */
    MenuItem favouriteItem;
    /**
     * Both are rebuilt each time openMenuSettingWindow runs; rec_fontList is the font list inside
     * the settings popup.
     */
    PopupWindow popupWindow;
    RecyclerView rec_fontList;

    /**
     * Labels of the size buttons. initFonts writes the signed distance from DEFAULT_SIZE onto
     * them.
     */
    TextView mFontMinus;
    TextView mFontPlus;
    /**
     * Not injected here. The arrow, mark and page methods check it for null, which covers the time
     * before it is assigned.
     */
    protected ContentView vContentView;
    @ViewById(R.id.page_slider)
    ReversedSeekBar vPageSlider;
    @ViewById(R.id.root)
    View vRootView;
    /**
     * Not injected here. loadingPagesComplete passes this field to updateCurrentPage.
     */
    Indicator vIndicator;
    /**
     * The ribbon's layout height records whether the current page is marked: WRAP_CONTENT means
     * unmarked, any fixed height means marked.
     */
    @ViewById(R.id.book_mark)
    ImageView vMark;
    @ViewById(R.id.selection_tool)
    SelectionTool vSelectionTool;
    /**
     * Player controls bar. Playback methods only touch it when it is not null.
     */
    @ViewById(R.id.layout_playerControls)
    View playerControlsView;
    @ViewById(R.id.page_indicator_mark)
    ImageView vPageIndicatorMark;
    @ViewById(R.id.page_indicator_number)
    TextView vPageIndicatorNum;
    @ViewById(R.id.page_indicator_content)
    android.widget.TextView vPageIndicatorContent;
    @ViewById(R.id.page_indicator)
    LinearLayout vPageIndicator;
    protected SlidingMenu vSideMenu;
    protected TagBuilder mTagBuilder;
    protected TextToolBar vToolBar;
    protected List<Index> mBookIndexes;
    /**
     * Id of the content that a search hit belongs to. getPageOfSearchContent compares each found
     * page's content id against it as text.
     */
    @Extra
    protected Integer mContentID;
    /**
     * A null or empty value means no jump to a search hit is made after loading.
     */
    @Extra
    protected String searchWord;
    /**
     * Unboxed wherever it is compared to an int or returned as a long, so the extra must be
     * present.
     */
    @Extra
    protected Integer mBookId;
    protected Book mBook;
    /**
     * The summary dialog is created once and reused. The list dialog is replaced by a new one each
     * time an index, marks or notes list is shown.
     */
    protected TextDialogs.SummaryDialog vSummaryDialog;
    protected TextDialogs.ListDialog vListDialog;
    /**
     * Shown by startPlayer when play is pressed during the voice scan. It is dismissed when that
     * scan completes.
     */
    private ProgressDialog mProgressDialog;
    /**
     * True only between onServiceConnected and onServiceDisconnected. The toolbar player button,
     * pauseClicked, startPlayer, stopPlayer and highlightAndPlay check it before calling
     * mSoundService.
     */
    private boolean mBound;
    /**
     * Set as soon as bindService is called, so onDestroy unbinds even if the connection callback
     * never came.
     */
    private boolean mBindRequested;
    /**
     * Raised by onConfigurationChanged so that the completion of a load already under way is
     * ignored. The loading callback clears it in onStart and onCancel.
     */
    private boolean mIsCancelContentLoading = false;
    private BroadcastReceiver mSoundPlayerReceiver;
    /**
     * Start time of the current loading phase. It is overwritten by each phase and used only to
     * log elapsed milliseconds.
     */
    long startTime;
    /**
     * Chooses which of two facing pages getCurrentBookPage(boolean) returns. startPlayer sets it
     * from page parity, and nextClicked and previousClicked flip it as playback crosses pages.
     */
    private boolean mIsLeftPage;
    /**
     * True while a load that deleted pages is running. highlightVoiceText then clears the
     * highlight instead of drawing one; loadingPagesComplete resets it.
     */
    private boolean mIsDeletePages;
    /**
     * Font type shown on the font button. initSelectedType keeps the previous value when the font
     * name matches none of its cases.
     */
    private Type mSelected = Type.LOTUS;
    /**
     * Receives the SoundService instance once binding completes. Until then mSoundService is null
     * and mBound is false.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder and get the SoundService instance
            SoundService.LocalBinder binder = (SoundService.LocalBinder) service;
            // The service is stored before mBound is raised, so any code that sees mBound true
            // also sees the service.
            mSoundService = binder.getService();
            Log.d(TAG, "service> onServiceConnected: " + mSoundService.hashCode());
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG, "service> onServiceDisconnected: ");
            mBound = false;
        }
    };
    private SoundService mSoundService;
    /**
     * Kept in fields so onConfigurationChanged can cancel whichever tasks are still running.
     */
    private UpdateReferencesTask mUpdateReferencesTask;
    private UpdateVoiceReferencesTask mUpdateVoiceReferencesTask;


    /**
     * Unboxes the Integer extra and widens it to long.
     */
    @Override
    public long getBookID() {
        return mBookId;
    }

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        return true;
    }

    @Override
    protected void onInitialize() {
        // The book is read before the toolbar is built because the toolbar receives it.
        // initSideMenu must follow initializeToolbar because it attaches vToolBar to the menu.
        super.onInitialize();
        Locale.checkLocale(this);
        mBook = BooksPersistor.getBook(mBookId);
        vToolBar = initializeToolbar(mBookId, mBook);
        vToolBar.show();
        initSideMenu();
        Locale.checkLocale(this);
        // These indexes feed the page titles in showPageIndicator and the raw page content read by
        // the voice scan.
        mBookIndexes = ReaderHelper.buildData(mBookId);
        // The TagBuilder receives the book's references twice: once directly when loading
        // completes and again in UpdateReferencesTask.
        mTagBuilder = new TagBuilder(this);
        // @ViewById leaves the field null when the layout has no such view, so the selection tool
        // is optional.
        if (vSelectionTool != null) {
            vSelectionTool.setBookName(mBook.getName());
            vSelectionTool.hasPlayButton(getResources().getBoolean(R.bool.HAS_SOUND_PLAYBACK));
            vSelectionTool.setPlayerListener(this);
        }
    }

    /**
     * A new receiver is created on every start and registered three times, once per action. An
     * "action.highlight.current" broadcast reaches onReceive but matches neither branch, so it
     * changes nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mSoundPlayerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.getAction() != null && intent.getAction().equals("action.get.nextVoice")) {
                        // A next-voice broadcast advances playback with userAction false, and that
                        // flag is passed on to playVoice.
                        nextClicked(false);
                    } else if (intent.getAction().equals("action.player.stop")) {
                        stopPlayer();
                    }
                }
            }
        };
        // Bind to the sound service
        if (!mBound) {
            // BIND_AUTO_CREATE starts the service if needed. The connection is reported later
            // through onServiceConnected, so mBound stays false for the rest of onStart.
            Intent intent = new Intent(this, SoundService.class);
            mBindRequested = true;
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mSoundPlayerReceiver,
                new IntentFilter("action.get.nextVoice"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSoundPlayerReceiver,
                new IntentFilter("action.highlight.current"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSoundPlayerReceiver,
                new IntentFilter("action.player.stop"));
    }

    @Override
    protected void onStop() {
        // Only the receiver is dropped here; the service stays bound until onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSoundPlayerReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reapplies the stored screen brightness to this window.
        MyPrefs_ prefs = BaseApplication.sMyPrefs;
        Float screenBrightness = prefs.screenBrith().get();
        BaseApplication.setBrightness(getResources(), getWindow(), screenBrightness);
        Locale.checkLocale(this);
    }

    /**
     * onDestroy unbinds if a bind was requested, stops the tag builder and cancels
     * background work tagged TAG_BUILD_REFERENCE with interruption. It then sets the static page
     * map to null so it no longer holds this book's pages, and clears the stored last position
     * before calling super.
     */
    @Override
    protected void onDestroy() {
        if (mBindRequested) {
            unbindService(mServiceConnection);
        }
        if (mTagBuilder != null) {
            mTagBuilder.setStopFlag(true);
        }
        BackgroundExecutor.cancelAll(TAG_BUILD_REFERENCE, true);
        mPagesMap = null;
        MarkHandler.storeLastPositionOfBook(this, null);
        super.onDestroy();
    }

    /**
     * super is not called, so nothing is written to the bundle, not even the framework's view
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Raising the flag before cancelling makes a load whose onComplete is still queued return
        // early. Both tasks are cancelled with interruption, and UpdateVoiceReferencesTask also
        // stops at its next per-page check.
        super.onConfigurationChanged(newConfig);
        mIsCancelContentLoading = true;
        if (mUpdateVoiceReferencesTask != null && !mUpdateVoiceReferencesTask.isCancelled()) {
            mUpdateVoiceReferencesTask.cancel(true);
        }
        if (mUpdateReferencesTask != null && !mUpdateReferencesTask.isCancelled()) {
            mUpdateReferencesTask.cancel(true);
        }
    }

    @Click(R.id.left_arrow)
    protected void leftClick() {
        if (vContentView == null) {
            return;
        }
        // The left arrow moves forward through the pages and the right arrow moves back.
        vContentView.showNext();
    }

    @Click(R.id.right_arrow)
    protected void rightClick() {
        if (vContentView == null) {
            return;
        }
        vContentView.showPrevious();
    }

    @Click(R.id.book_mark)
    protected void markClick() {
        if (vContentView == null) {
            return;
        }
        // The height in the ribbon's layout params is the mark state that the next branch tests.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vMark.getLayoutParams();

        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Grows the ribbon from its measured height to MARK_DP_HEIGHT converted to pixels,
            // over DELAY_MILLIS (300 ms), while the mark is added at once.
            ValueAnimator animator = ValueAnimator.ofInt(vMark.getMeasuredHeight(),
                    Utils.getDp(getBaseContext(), ContentView.MARK_DP_HEIGHT));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vMark.getLayoutParams();
                    // Once a frame writes a fixed height, the layout is no longer WRAP_CONTENT, so
                    // the next click takes the removal branch.
                    layoutParams.height = val;
                    vMark.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(DELAY_MILLIS);
            animator.start();

            vContentView.addToMarks();
        } else {
            // Unmarking snaps the ribbon back to wrap-content size without animating it.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vMark.requestLayout();
            vContentView.removeFromMark();
        }
    }

    @Override
    public void showPage(int pageNum) {
        if (vContentView == null) {
            return;
        }
        Log.d(TAG, "build> show page: " + pageNum);
        // A null second argument is passed along with the page number.
        vContentView.showPage(pageNum, null);
    }


    @Override
    public void showPageIndicator(int pageNum) {
        if (vContentView == null) {
            return;
        }
        // Page 0 is shown as 1, so its number and title come from page 1.
        if (pageNum == 0) {
            pageNum = 1;
        }
        vPageIndicatorNum.setText(String.valueOf(pageNum));

        // From Android N the flagged fromHtml overload is used; older versions get the
        // single-argument form, which N deprecates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The title is built from the book indexes and the chapters, subjects and H4 and H5
            // headings read for this book on each call.
            vPageIndicatorContent.setText(Html.fromHtml(ReaderHelper.getPageTitle(vContentView,
                    pageNum, getBookIndexes(),
                    ChaptersPersistor.getChaptersOfBook(mBookId),
                    SubjectsPersistor.getSubjectsOfBook(mBookId),
                    H4Persistor.getH4sOfBook(mBookId),
                    H5Persistor.getH5sOfBook(mBookId)), Html.FROM_HTML_MODE_COMPACT));
        } else {
            vPageIndicatorContent.setText(Html.fromHtml(ReaderHelper.getPageTitle(vContentView,
                    pageNum, getBookIndexes(),
                    ChaptersPersistor.getChaptersOfBook(mBookId),
                    SubjectsPersistor.getSubjectsOfBook(mBookId),
                    H4Persistor.getH4sOfBook(mBookId),
                    H5Persistor.getH5sOfBook(mBookId))));
        }
    }

    @Override
    public ContentView getContentView() {
        return vContentView;
    }

    public TextToolBar getToolBar() {
        return vToolBar;
    }

    @Override
    public void updateTextChange(int additionalSize, boolean activityRecreation) {
        // Closes any open side menu, then asks the subclass to relayout with the new size and no
        // font name.
        vSideMenu.showContent(true);
        updateText(additionalSize, null, activityRecreation, false);
    }

    @Override
    public void updateFontChange(String fontName, boolean forDBChange) {
        // Passes -1 as the size together with the font name. forDBChange goes into updateText's
        // activityRecreation parameter.
        vSideMenu.showContent(true);
        updateText(-1, fontName, forDBChange, false);
    }

    @Override
    public void showSummaryDialog() {
        // Created lazily and reused; the isShowing check stops it being shown twice.
        if (vSummaryDialog == null) {
            vSummaryDialog = new TextDialogs.SummaryDialog(this, mBookId);
        }
        if (!vSummaryDialog.isShowing()) {
            vSummaryDialog.show();
        }
    }

    @Override
    public void showIndexDialog() {
        // Each call builds a new dialog over the pages currently in the view. The dialog type
        // chooses index entries, marks or notes.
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

    /**
     * Runs on the main thread for ShowPage events: jumps to the page, then dismisses any open
     * summary or list dialog and closes the side menu.
     */
    public void onEventMainThread(Events.ShowPage showPage) {
        showPage(showPage.pageNum);
        if (vSummaryDialog != null && vSummaryDialog.isShowing()) {
            vSummaryDialog.dismiss();
        }

        if (vListDialog != null && vListDialog.isShowing()) {
            vListDialog.dismiss();
        }
        vSideMenu.showContent(true);
    }

    public void onEventMainThread(Events.UpdateDownloadPercent percent) {
        int bookId = percent.bookId;
        int p = percent.percent;
        // Progress for other books is ignored; mBookId is unboxed for the comparison.
        if (mBookId == bookId) {
            vToolBar.updatePercent(p);
        }
    }

    @Override
    public void openLocalPdf(File mUri) {
        // Opens the book's PDF by its id through PdfFile.
        PdfFile.openPdf(mBookId, this);
    }

    @Override
    public ConcurrentHashMap<Integer, Page> getPages() {
        // Replaces the static map with a new map holding the view's entries at this moment. Later
        // changes to the view's pages do not reach it, but the live concurrent map is returned.
        ReaderOnePageActivity.mPagesMap = new HashMap<>();
        ReaderOnePageActivity.mPagesMap.putAll(vContentView.getPages());
        return vContentView.getPages();
    }


    @Override
    public List<Index> getBookIndexes() {
        return mBookIndexes;
    }

    /**
     * Starts loading a book into the given view and chains the follow-up work. On completion the
     * position is restored, references are added, and the voice scan runs once per book. The
     * persisted flag "isBookLoaded_<id>", for example "isBookLoaded_12", is only written when the
     * scan finishes normally.
     */
    protected void loadContent(final Integer bookId, String loadingTag, Integer titleId, boolean forDBChange, ContentView
            pageContentView, Indicator indicator, boolean isOnePage, boolean deletePages) {
        Log.d(TAG, "loadContent: ");
        // Only the single-page path loads content here; any other call returns without doing
        // anything.
        if (!isOnePage) {
            return;
        }
        // Final copies let the anonymous callbacks capture the indicator and view.
        final Indicator i = indicator;
        final ContentView view = pageContentView;
        // Raised before loading so highlights are suppressed until loadingPagesComplete lowers the
        // flag.
        mIsDeletePages = deletePages;
        if (deletePages) {
            if (mPagesMap != null) {
                mPagesMap.clear();
            }
            // Old highlight offsets refer to the deleted pages, so they are cleared.
            getContentView().clearHighlightRange();
        }
        view.loadContent(bookId, loadingTag, titleId, forDBChange, deletePages, new LoadingContentCallback() {

            @Override
            public void onStart() {
                Log.d(TAG, "LoadingContentCallback(" + hashCode() + "): onStart: loadContent");
                // Cleared at start, so only a configuration change during this load suppresses its
                // completion.
                mIsCancelContentLoading = false;
                showLoading();
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onComplete(int pagesAdded) {
                Log.d(TAG, "LoadingContentCallback(" + hashCode() + "): onComplete: loaded pages count " + pagesAdded);
                // A configuration change during this load skips restoring the position and
                // starting both tasks.
                if (mIsCancelContentLoading) {
                    return;
                }
                // References are added synchronously before the pages are positioned, then added
                // again by the background task below.
                mTagBuilder.addReferences(ReferencesPersistor.getReferencesOfBook(mBookId));
                loadingPagesComplete(bookId, view, i);
                Log.d(TAG, "onComplete: update> loading content Done!, time " + (System.currentTimeMillis() - startTime));
                // On completion this task redraws the current page so the references show up, then
                // hides the loading indicator.
                mUpdateReferencesTask = new UpdateReferencesTask(bookId, mTagBuilder, new TaskStatusListener() {
                    @Override
                    public void onTaskStarted() {
                        Log.d(TAG, "TaskStatusListener(" + hashCode() + "): onTaskCompleted: start update references ..");
                        startTime = System.currentTimeMillis();
                        showLoading();
                    }

                    @Override
                    public void onTaskCompleted() {
                        view.refreshCurrentPage(true);
                        // the refresh drew the page without the search hit's mark
                        getPageOfSearchContent(mContentID, searchWord);
                        Log.d(TAG, "TaskStatusListener(" + hashCode() + "): onTaskCompleted: loading tags Done!, time " +
                                (System.currentTimeMillis() - startTime));
                        hideLoading();
                    }
                });
                // Plain execute runs AsyncTasks on the shared serial executor, so the voice scan
                // started below waits for this task to finish.
                mUpdateReferencesTask.execute();
                MyPrefs_ prefs = BaseApplication.sMyPrefs;
                // Passes this activity as the VoiceTagListener so that onVoiceTag receives the
                // offsets found during the scan.
                mUpdateVoiceReferencesTask = new UpdateVoiceReferencesTask(mBookIndexes, view, bookId,
                        ReaderBaseActivity.this, new TaskStatusListener() {
                    @Override
                    public void onTaskStarted() {
                        showLoading();
                        startTime = System.currentTimeMillis();
                        Log.d(TAG, "TaskStatusListener(" + hashCode() + "): onTaskStarted: start update voice references ..");
                    }

                    @Override
                    public void onTaskCompleted() {
                        Log.d(TAG, "TaskStatusListener(" + hashCode() + "): onTaskCompleted: content refresh Done!, time " +
                                (System.currentTimeMillis() - startTime));
                        if (mProgressDialog != null) {
                            // Closes the dialog that startPlayer shows when play is pressed before
                            // the scan is done.
                            mProgressDialog.dismiss();
                        }
                        // Marks the book as scanned, so later loads skip the voice scan.
                        BaseApplication.sMyPrefs.getSharedPreferences().edit()
                                .putBoolean("isBookLoaded_" + String.valueOf(bookId), true).apply();
                        hideLoading();
                    }
                });
                // The task object is always built, but it only runs when this book has not been
                // scanned before.
                if (!prefs.getSharedPreferences().getBoolean("isBookLoaded_" + String.valueOf(bookId), false)) {
                    mUpdateVoiceReferencesTask.execute();
                }
            }

            @Override
            public void onCancel(String message) {
                Log.d(TAG, "LoadingContentCallback(" + hashCode() + "): onCancel: " + message);
                // A cancelled load hides the loading indicator and clears the flag, so the next
                // load starts clean.
                hideLoading();
                mIsCancelContentLoading = false;
            }
        });
    }

    public Book getBook() {
        return mBook;
    }

    protected void setPageChangedCallback(final Integer bookId, ContentView pageContentView, Indicator indicator) {
        // Every page change updates the indicator and saves the reading position for the book.
        pageContentView.setPageChangedCallback(new PageChangedCallback() {
            @Override
            public void onPageChanged(int currentPageNum) {
                indicator.updateIndicator(currentPageNum);
                updateLastPosition(bookId);
            }
        });

    }

    // UPDATE CURRENT MARK
    protected void updateLastPosition(int bookId) {
        // Stores a mark made from the current page under the book id as a string, and only when a
        // page is shown.
        if (vContentView.getCurrentBookPage() != null) {
            MarkHandler.addMark(this, MarkHelper.createMark
                    (vContentView.getCurrentBookPage()), String.valueOf(bookId));
        }
        // The last-book record is written only for positive ids and supported languages. For
        // example, id 0 still saves the mark but not the last book.
        if (bookId > 0) {
            String selectedLang = Locale.getCurrentSelectedLanguage();
            if (Locale.isSupported(this, selectedLang)) {
                LastBookIdPresistor.addLastBookID(this, selectedLang, bookId);
            }
        }
    }

    private void loadingPagesComplete(final Integer bookId, final ContentView pageContentView, final Indicator indicator) {
        // Works on the vContentView and vIndicator fields rather than on the parameters.
        updateCurrentPage(bookId, vContentView, vIndicator);
        updateLastPosition(bookId);
        // The indicator range is the view's page count, and the current number is set again after
        // DELAY_MILLIS.
        indicator.setMax(pageContentView.getPageSize());
        // new Handler() binds to the calling thread's looper, so the delayed update runs on that
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                indicator.updateIndicator(pageContentView.getCurrentPageNum());
            }
        }, DELAY_MILLIS);
        // A saved mark for this book takes priority. Without one, the stored last position is
        // used; without that, the view's own current page.
        if (MarkHandler.getMap(this).containsKey(String.valueOf(getBookID()))) {
            Log.d(TAG, "loadingPagesComplete: get page from mark");
            Mark markfromMap = MarkHandler.getMarkfromMap(this, String.valueOf(getBookID()));
            // A null mark leaves the view on whatever page it already shows.
            if (markfromMap != null)
                pageContentView.showPage(MarkHandler.getPage(pageContentView, markfromMap), null);
        } else {
            Log.d(TAG, "loadingPagesComplete: get page from last position");
            Mark lastMark = MarkHandler.getLastPositionOfBook(this);
            if (lastMark != null) {
                pageContentView.showPage(MarkHandler.getPage(pageContentView, lastMark), null);
            } else {
                Log.d(TAG, "loadingPagesComplete: get page from content view");
                pageContentView.showPage(pageContentView.getCurrentPageNum(), null);
            }
        }
        hideLoading();
        // The search jump runs after positioning, so a search hit overrides the restored page.
        getPageOfSearchContent(mContentID, searchWord);
        // Drawing highlights is allowed again now that the pages are rebuilt.
        mIsDeletePages = false;
    }

    /**
     * Called from the loading callback and from each task listener's onTaskStarted, so it can run
     * several times before hideLoading.
     */
    protected abstract void showLoading();

    protected abstract void hideLoading();

    protected abstract boolean transferToCurrentConfiguration();

    // Move the content view and the indicator to the bookmarked page, if any
    private void updateCurrentPage(Integer bookId, ContentView pageContentView, Indicator indicator) {
        int currentPageNumSize = getCurrentPage(pageContentView, bookId, Locale.getCurrentSelectedLanguage());
        // Only a page number of zero or more is applied; a negative result leaves the view and
        // indicator unchanged.
        if (currentPageNumSize > -1) {
            pageContentView.setCurrentPage(currentPageNumSize);
            indicator.updateIndicator(currentPageNumSize);
        }
    }

    // Page of the saved mark of the book
    private int getCurrentPage(ContentView pageContentView, int bookId, String selectedLang) {
        Mark marker = MarkHandler.getMarkfromMap(this, String.valueOf(bookId));
        // Uses getContentView() rather than the parameter to resolve the mark to a page.
        int page = MarkHandler.getPage(getContentView(), marker);
        // On tablets this also sets the view's locale as a side effect, when the selected language
        // is supported.
        if (Tablet.isTablet(this)) {
            if (Locale.isSupported(this, selectedLang)) {
                pageContentView.setLocale(selectedLang);
            }
        }
        return page;
    }

    private void initSideMenu() {
        vSideMenu = new SlidingMenu(this);
        // LEFT_RIGHT enables a primary menu on the left and a secondary menu on the right.
        vSideMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // TOUCHMODE_NONE stops swipes over the content from opening either menu; they open only
        // through code such as the toolbar.
        vSideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        vSideMenu.setShadowWidthRes(R.dimen.shadow_width);
        vSideMenu.setShadowDrawable(R.drawable.shadowleft);
        vSideMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        vSideMenu.setFadeDegree(0.35f);
        vSideMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
        vSideMenu.setMenu(R.layout.fragment_textbook_left_menu);
        vSideMenu.setSecondaryMenu(R.layout.fragment_text_book_right);
        vSideMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        // The toolbar gets a reference to the menu so its own controls can open and close it.
        vToolBar.setmSideMenu(vSideMenu);
        vSideMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
            }
        });
        // Adds the toolbar to the sliding menu's top area.
        vSideMenu.addViewTop(vToolBar);
    }

    private TextToolBar initializeToolbar(Integer bookId, Book book) {
        // Inflated with no parent, so the toolbar is only placed by setSupportActionBar and
        // addViewTop.
        TextToolBar toolBar = (TextToolBar) getLayoutInflater().inflate(R.layout.text_book_toolbar, null);
        final ImageView settingsBtn = (ImageView) toolBar.findViewById(R.id.toolbar_settings);
        toolBar.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply finishes the activity.
                finish();
            }
        });
        toolBar.findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainPopupMenu(ReaderBaseActivity.this, view);
                // Closes the right-hand menu alongside opening the popup.
                closeMenu(Gravity.END);
            }
        });
        toolBar.findViewById(R.id.index_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu(Gravity.END);
                // Tablets show the index, marks and notes as tabs of their own screen, which
                // reads the pages that getPages stores.
                if (Tablet.isTablet(ReaderBaseActivity.this)) {
                    // Refreshes the static page copy just before the tablet marks screen starts.
                    getPages();
                    ReaderTabletMarksActivity_.intent(ReaderBaseActivity.this).mBookId(mBookId).start();
                    return;
                }
                showIndexDialog();
            }
        });
        toolBar.findViewById(R.id.toolbar_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuSettingWindow(ReaderBaseActivity.this, settingsBtn);
                closeMenu(Gravity.END);
            }
        });
        toolBar.setITextBookCallBack(this);
        setSupportActionBar(toolBar);
        // The toolbar receives the resulting action bar after being installed as it.
        toolBar.setSupportActionBar(getSupportActionBar());
        toolBar.setBookId(bookId);
        toolBar.setBookObject(book);
        final ImageView playerBtn = (ImageView) toolBar.findViewById(R.id.toolbar_player);
        playerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When bound, the button toggles: if the player is idle it starts from the
                // reference at offset 0 of the current page, otherwise it stops.
                if (mBound) {
                    if (!mSoundService.isPlayerActive()) {
                        startPlayer(getContentView().getCurrentBookPage(),
                                ReaderHelper.getVoiceReference(getContentView().getCurrentBookPage(), 0));
                    } else {
                        stopPlayer();
                    }
                } else {
                    // When unbound, stopPlayer only resets the controls and clears the highlight.
                    stopPlayer();
                }
            }
        });
        // Hidden entirely in builds whose HAS_SOUND_PLAYBACK resource is false.
        playerBtn.setVisibility(getResources().getBoolean(R.bool.HAS_SOUND_PLAYBACK) ? View.VISIBLE : View.GONE);
        return toolBar;
    }

    private void openMainPopupMenu(Context context, View v) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_reader_popup_menu, popup.getMenu());
        // The summary entry is hidden when the HAS_SUMMERY resource is false.
        if (!getResources().getBoolean(R.bool.HAS_SUMMERY)) {
            popup.getMenu().findItem(R.id.item_summery).setVisible(false);
        }
        favouriteItem = popup.getMenu().findItem(R.id.item_favourite);
        // In single-book builds the favourite entry becomes an About entry. Otherwise its icon
        // reflects the stored favourite state, and an UpdateFavIcon event is posted, which this
        // activity also handles.
        if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)) {
            favouriteItem.setTitle(R.string.menu_about_lbl);
        } else {
            checkFavoriteIcon(favouriteItem);
            EventBus.getDefault().post(new Events.UpdateFavIcon());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every entry closes the right-hand menu. The listener returns true for any id, so
                // every click counts as handled.
                switch (menuItem.getItemId()) {
                    case R.id.item_summery:
                        closeMenu(Gravity.END);
                        showSummaryDialog();
                        break;
                    case R.id.item_favourite:
                        closeMenu(Gravity.END);
                        if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)) {
                            AboutActivity_.intent(ReaderBaseActivity.this).start();
                        } else {
                            int bookid = (int) getBookID();
                            // Toggles by writing the negation of the status just read from the
                            // database.
                            BooksPersistor.updateFavouriteStatus(bookid, !BooksPersistor.isFavorite(bookid));
                            // The item is looked up again from this popup's menu before the icon
                            // is refreshed.
                            favouriteItem = popup.getMenu().findItem(R.id.item_favourite);
                            checkFavoriteIcon(favouriteItem);
                            EventBus.getDefault().post(new Events.UpdateFavIcon());
                        }
                        break;
                    case R.id.item_notes:
                        closeMenu(Gravity.END);
                        showNoteDialog();
                        break;
                    case R.id.item_marks:
                        closeMenu(Gravity.END);
                        showMarkDialog();
                        break;
                    case R.id.item_share:
                        shareBook(getBook());
                        closeMenu(Gravity.END);
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    public void onEventMainThread(Events.UpdateFavIcon updateFavIcon) {
        // Refreshes whichever favourite item was stored from the most recent popup.
        checkFavoriteIcon(favouriteItem);
    }

    private void checkFavoriteIcon(MenuItem favouriteItem) {
        // Reads the book fresh from the database instead of mBook, so a toggle made just before is
        // reflected.
        if (BooksPersistor.getBook((int) getBookID()).isFavorite()) {
            favouriteItem.setTitle(getResources().getString(R.string.remove_from_favorite));
            favouriteItem.setIcon(R.drawable.ic_favourite_selected);
        } else {
            favouriteItem.setTitle(getResources().getString(R.string.menu_add_favorite));
            favouriteItem.setIcon(R.drawable.ic_favourite);
        }
    }

    /**
     * Builds and shows the settings popup. A touch outside it commits the saved size and font by
     * deleting the book's cached pages and calling updateText with activityRecreation and
     * forSearchInBook both true. Font, size, colour and brightness controls act immediately while
     * the popup stays open.
     */
    private void openMenuSettingWindow(final Context context, ImageView view) {
        final View popUpView = LayoutInflater.from(context).inflate(R.layout.fragment_reader_settings, null);
        popupWindow = new PopupWindow(popUpView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        rec_fontList = (RecyclerView) popUpView.findViewById(R.id.fontList);

        // Outside-touchable lets the interceptor below receive ACTION_OUTSIDE touches.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new ShapeDrawable());

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    MyPrefs_ prefs = BaseApplication.sMyPrefs;
                    // Pages are deleted before updateText so they are rebuilt with the stored font
                    // size and font name.
                    Page.delete(mBookId);
                    updateText(prefs.fontSizeDp().get(), prefs.fontName().get(), true, true);
                    popupWindow.dismiss();
                    return true;
                }
                // Touches inside the popup are passed on unchanged.
                return false;
            }
        });

        SeekBar lightSeek = (SeekBar) popUpView.findViewById(R.id.light_seek);
        mFontMinus = (TextView) popUpView.findViewById(R.id.text_minus);
        mFontPlus = (TextView) popUpView.findViewById(R.id.text_plus);
        final Button fontTypeBtn = (Button) popUpView.findViewById(R.id.btnfont);
        // Labels the font button from the font stored in the preferences.
        initSelectedType(BaseApplication.sMyPrefs.fontName().get(), fontTypeBtn);
        ImageView backColorBlack = (ImageView) popUpView.findViewById(R.id.color_black);
        ImageView backColorWhite = (ImageView) popUpView.findViewById(R.id.color_white);
        ImageView backColorGray = (ImageView) popUpView.findViewById(R.id.color_gray_dark);

        backColorBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each colour button applies its colour, resets all three swatches to their plain
                // shapes, then marks its own swatch as selected.
                updateBackColor(context, ContextCompat.getColor(context, R.color.black));
                resetSelectedShape(backColorBlack, backColorWhite, backColorGray);
                backColorBlack.setBackgroundResource(R.drawable.shape_black_circle_selected);
            }
        });
        backColorWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBackColor(context, ContextCompat.getColor(context, R.color.white));
                resetSelectedShape(backColorBlack, backColorWhite, backColorGray);
                backColorWhite.setBackgroundResource(R.drawable.shape_white_circle_selected);
            }
        });
        backColorGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBackColor(context, ContextCompat.getColor(context, R.color.orange_grayish_light));
                resetSelectedShape(backColorBlack, backColorWhite, backColorGray);
                backColorGray.setBackgroundResource(R.drawable.shape_gray_circle_selected);
            }
        });

        fontTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the settings content for the font list. Any pick swaps them back.
                popUpView.findViewById(R.id.contentLnr).setVisibility(View.GONE);
                rec_fontList.setVisibility(View.VISIBLE);
                rec_fontList.setLayoutManager(new LinearLayoutManager(context));
                // List positions index this string array, and each position maps to a font file by
                // the current language.
                String[] arrFonts = getResources().getStringArray(R.array.font_type_arr);
                final FontListAdapter adapter = new FontListAdapter(context, arrFonts);
                rec_fontList.setAdapter(adapter);
                adapter.setOnItemClickListener(new FontListItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // The language is read at click time. For example, position 2 gives
                        // DroidKufi for "ar", IRYakout for "fa", GoudyStM for "en" or "fr", and
                        // Literata for any other language.
                        String lang = Locale.getCurrentSelectedLanguage();
                        switch (position) {
                            case 0:
                                switch (lang) {
                                    case "en":
                                    case "fr":
                                        updateFontChange(VOLLKORN_REGULAR_OTF, false);
                                        initSelectedType(VOLLKORN_REGULAR_OTF, fontTypeBtn);
                                        break;
                                    case "ar":
                                    case "fa":
                                        updateFontChange(UTHMAN_N_OTF, false);
                                        initSelectedType(UTHMAN_N_OTF, fontTypeBtn);
                                        break;
                                    default:
                                        updateFontChange(LITERATA_REGULAR_OTF, false);
                                        initSelectedType(LITERATA_REGULAR_OTF, fontTypeBtn);
                                        break;
                                }
                                break;

                            case 1:
                                switch (lang) {
                                    case "fa":
                                        updateFontChange(IRNAZLI_TTF, false);
                                        initSelectedType(IRNAZLI_TTF, fontTypeBtn);
                                        break;
                                    case "en":
                                    case "fr":
                                    case "ar":
                                        updateFontChange(TAHOMA_TTF, false);
                                        initSelectedType(TAHOMA_TTF, fontTypeBtn);
                                        break;
                                    default:
                                        updateFontChange(LITERATA_REGULAR_OTF, false);
                                        initSelectedType(LITERATA_REGULAR_OTF, fontTypeBtn);
                                        break;
                                }
                                break;

                            case 2:
                                switch (lang) {
                                    case "fa":
                                        updateFontChange(IRYAKOUT_TTF, false);
                                        initSelectedType(IRYAKOUT_TTF, fontTypeBtn);
                                        break;
                                    case "en":
                                    case "fr":
                                        updateFontChange(GOUDY_ST_M_OTF, false);
                                        initSelectedType(GOUDY_ST_M_OTF, fontTypeBtn);
                                        break;
                                    case "ar":
                                        updateFontChange(DroidKufi_Regular_TTF, false);
                                        initSelectedType(DroidKufi_Regular_TTF, fontTypeBtn);
                                        break;
                                    default:
                                        updateFontChange(LITERATA_REGULAR_OTF, false);
                                        initSelectedType(LITERATA_REGULAR_OTF, fontTypeBtn);
                                        break;
                                }
                                break;

                            case 3:
                                switch (lang) {
                                    case "fa":
                                        updateFontChange(IRMITRA_TTF, false);
                                        initSelectedType(IRMITRA_TTF, fontTypeBtn);
                                        break;
                                    case "en":
                                    case "fr":
                                        updateFontChange(MERRIWEATHER_REGULAR_TTF, false);
                                        initSelectedType(MERRIWEATHER_REGULAR_TTF, fontTypeBtn);
                                        break;
                                    case "ar":
                                        updateFontChange(ARA_AL_BAYAN_OTF, false);
                                        initSelectedType(ARA_AL_BAYAN_OTF, fontTypeBtn);
                                        break;
                                    default:
                                        updateFontChange(LITERATA_REGULAR_OTF, false);
                                        initSelectedType(LITERATA_REGULAR_OTF, fontTypeBtn);
                                        break;
                                }
                                break;

                            case 4:
                                switch (lang) {
                                    case "fa":
                                        updateFontChange(IRLOTUS_TTF, false);
                                        initSelectedType(IRLOTUS_TTF, fontTypeBtn);
                                        break;
                                    case "en":
                                    case "fr":
                                        updateFontChange(LITERATA_REGULAR_OTF, false);
                                        initSelectedType(LITERATA_REGULAR_OTF, fontTypeBtn);
                                        break;
                                    case "ar":
                                        updateFontChange(GOLDEN_LOTUS_TTF, false);
                                        initSelectedType(GOLDEN_LOTUS_TTF, fontTypeBtn);
                                        break;
                                    default:
                                        updateFontChange(LITERATA_REGULAR_OTF, false);
                                        initSelectedType(LITERATA_REGULAR_OTF, fontTypeBtn);
                                        break;
                                }

                                break;
                            // Position 5 has a separate font only for "fa"; "en" and every other
                            // language get Literata here.
                            case 5:
                                switch (lang) {
                                    case "fa":
                                        updateFontChange(IRAN_TTF, false);
                                        initSelectedType(IRAN_TTF, fontTypeBtn);
                                        break;
                                    default:
                                        updateFontChange(LITERATA_REGULAR_OTF, false);
                                        initSelectedType(LITERATA_REGULAR_OTF, fontTypeBtn);
                                        break;
                                }
                                break;
                            default:
                                // Positions past 5 only relabel the button as Lotus and leave the
                                // font unchanged.
                                initSelectedType(GOLDEN_LOTUS_TTF, fontTypeBtn);
                                break;
                        }
                        popUpView.findViewById(R.id.contentLnr).setVisibility(View.VISIBLE);
                        rec_fontList.setVisibility(View.GONE);
                    }
                });
            }
        });

        mFontMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops three steps below the baseline. From 20, clicks give 19, 18 and 17, then
                // further clicks do nothing.
                if (DEFAULT_SIZE - TEMP_SIZE >= 3) {
                    return;
                }
                TEMP_SIZE--;
                initFonts(TEMP_SIZE, mFontMinus, mFontPlus);
                // The new absolute size, not a difference, is passed as additionalSize.
                updateTextChange(TEMP_SIZE, false);
            }
        });

        mFontPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops three steps above the baseline. From 20, clicks give 21, 22 and 23, then
                // further clicks do nothing.
                if (TEMP_SIZE - DEFAULT_SIZE >= 3) {
                    return;
                }
                TEMP_SIZE++;
                initFonts(TEMP_SIZE, mFontMinus, mFontPlus);
                updateTextChange(TEMP_SIZE, false);
            }
        });

        initSeek(lightSeek);
        // The negative x offset shifts the popup left by the anchor's width, and it sits 10 pixels
        // below the anchor.
        popupWindow.showAsDropDown(view, -view.getWidth(), 10);
    }

    /**
     * Returns all three background swatches to their unselected shapes before one is marked.
     */
    private void resetSelectedShape(ImageView backColorBlack, ImageView backColorWhite, ImageView backColorGray) {
        backColorBlack.setBackgroundResource(R.drawable.shape_black_circle);
        backColorWhite.setBackgroundResource(R.drawable.shape_white_circle);
        backColorGray.setBackgroundResource(R.drawable.shape_gray_circle);
    }

    /**
     * Maps the font name to a Type for "en", "ar", "fr" and "fa", then sets the button label from
     * mSelected. For example, "fa" with IRNazli selects TAHOMA and the tahoma label. A name that
     * no case matches, such as Vollkorn under "en", keeps the previous type and label.
     */
    private void initSelectedType(String fontName, Button fontTypeBtn) {
        String lang = Locale.getCurrentSelectedLanguage();
        switch (lang) {
            case "en":
            case "ar":
                if (fontName.equalsIgnoreCase(GOLDEN_LOTUS_TTF)) {
                    mSelected = Type.LOTUS;
                } else if (fontName.equalsIgnoreCase(UTHMAN_N_OTF)) {
                    mSelected = Type.NASKH;
                } else if (fontName.equalsIgnoreCase(TAHOMA_TTF)) {
                    mSelected = Type.TAHOMA;
                } else if (fontName.equalsIgnoreCase(DroidKufi_Regular_TTF)) {
                    mSelected = Type.Droid_Arabic;
                } else if (fontName.equalsIgnoreCase(ARA_AL_BAYAN_OTF)) {
                    mSelected = Type.BIAN;
                } else if (fontName.equalsIgnoreCase(IRAN_TTF)) {
                    mSelected = Type.IRAN;
                }
                break;
            case "fr":
                if (fontName.equalsIgnoreCase(GOLDEN_LOTUS_TTF)) {
                    mSelected = Type.LOTUS;
                } else if (fontName.equalsIgnoreCase(UTHMAN_N_OTF)) {
                    mSelected = Type.NASKH;
                } else if (fontName.equalsIgnoreCase(TAHOMA_TTF)) {
                    mSelected = Type.TAHOMA;
                } else if (fontName.equalsIgnoreCase(DroidKufi_Regular_TTF)) {
                    mSelected = Type.Droid_Arabic;
                } else if (fontName.equalsIgnoreCase(ARA_AL_BAYAN_OTF)) {
                    mSelected = Type.BIAN;
                } else if (fontName.equalsIgnoreCase(IRAN_TTF)) {
                    mSelected = Type.IRAN;
                }

                break;
            case "fa":
                if (fontName.equalsIgnoreCase(UTHMAN_N_OTF)) {
                    mSelected = Type.NASKH;
                } else if (fontName.equalsIgnoreCase(IRNAZLI_TTF)) {
                    mSelected = Type.TAHOMA;
                } else if (fontName.equalsIgnoreCase(IRLOTUS_TTF)) {
                    mSelected = Type.LOTUS;
                } else if (fontName.equalsIgnoreCase(IRYAKOUT_TTF)) {
                    mSelected = Type.Droid_Arabic;
                } else if (fontName.equalsIgnoreCase(IRMITRA_TTF)) {
                    mSelected = Type.BIAN;
                } else if (fontName.equalsIgnoreCase(IRAN_TTF)) {
                    mSelected = Type.IRAN;
                }
                break;

            default:
                // Other languages do not change mSelected. This branch and the block below both
                // set the label from the current value.
                if (mSelected == Type.NASKH) {
                    fontTypeBtn.setText(getString(R.string.font_naskh));
                } else if (mSelected == Type.TAHOMA) {
                    fontTypeBtn.setText(getString(R.string.font_tahoma));
                } else if (mSelected == Type.Droid_Arabic) {
                    fontTypeBtn.setText(getString(R.string.font_jiza));
                } else if (mSelected == Type.BIAN) {
                    fontTypeBtn.setText(getString(R.string.font_baian));
                } else if (mSelected == Type.LOTUS) {
                    fontTypeBtn.setText(getString(R.string.font_lotus));
                } else if (mSelected == Type.IRAN) {
                    fontTypeBtn.setText(getString(R.string.font_iran));
                }
                break;
        }

        if (mSelected == Type.NASKH) {
            fontTypeBtn.setText(getString(R.string.font_naskh));
        } else if (mSelected == Type.TAHOMA) {
            fontTypeBtn.setText(getString(R.string.font_tahoma));
        } else if (mSelected == Type.Droid_Arabic) {
            fontTypeBtn.setText(getString(R.string.font_jiza));
        } else if (mSelected == Type.BIAN) {
            fontTypeBtn.setText(getString(R.string.font_baian));
        } else if (mSelected == Type.LOTUS) {
            fontTypeBtn.setText(getString(R.string.font_lotus));
        } else if (mSelected == Type.IRAN) {
            fontTypeBtn.setText(getString(R.string.font_iran));
        }
    }


    /**
     * Shows the signed distance from DEFAULT_SIZE on the buttons. Size 18 gives "-2" and "+", 22
     * gives "-" and "+2", and 20 gives plain "-" and "+".
     */
    private void initFonts(int setFontToTextSize, TextView mFontMinus, TextView mFontPlus) {
        if (DEFAULT_SIZE - setFontToTextSize == 0) {
            mFontMinus.setText("-");
            mFontPlus.setText("+");
        } else if (DEFAULT_SIZE - setFontToTextSize > 0) {
            mFontMinus.setText(String.format("-%s", String.valueOf(DEFAULT_SIZE - setFontToTextSize)));
            mFontPlus.setText("+");
        } else if (DEFAULT_SIZE - setFontToTextSize < 0) {
            mFontMinus.setText("-");
            mFontPlus.setText(String.format("+%s", String.valueOf(setFontToTextSize - DEFAULT_SIZE)));
        }
    }


    private void initSeek(SeekBar seek) {
        // Progress 0 to 100 maps to brightness 0.0 to 1.0.
        seek.setMax(100);
        MyPrefs_ prefs = BaseApplication.sMyPrefs;
        Float screenBrightness = prefs.screenBrith().get();
        BaseApplication.setBrightness(getResources(), getWindow(), screenBrightness);
        // The stored value is truncated to a whole percent, for example 0.755 gives 75. The
        // listener is attached afterwards, so this initial setProgress does not trigger it.
        seek.setProgress((int) (screenBrightness * 100));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Live changes apply to the window at progress divided by 100, for example 40
                // becomes 0.4.
                BaseApplication.setBrightness(getResources(), getWindow(), i / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Called with (size, null, recreation, false) for size changes, (-1, font, flag, false) for
     * font changes, and (stored size, stored font, true, true) when the settings popup is
     * dismissed by an outside touch.
     */
    protected abstract void updateText(int additionalSize, String fontValue, boolean activityRecreation, boolean forSearchInBook);

    @SuppressLint("StringFormatInvalid")
    private void shareBook(Book book) {
        // The brief is HTML converted by fromHtml and inserted through %s as plain text, between
        // the label and name and the closing share tag.
        String contentBook = String.format("%s %s \n\n %s \n\n%s", getString(R.string.share_book_label), book.getName(), Html.fromHtml(book.getBrief()), getString(R.string.share_tag));
        shareContent(String.format("%s  %s", getString(R.string.share_email_title), book.getName()), contentBook);
    }

    protected void getPageOfSearchContent(Integer contentId, String searchWord) {
        // Only runs for a non-empty search word. The whole view is searched, and the result maps
        // page numbers to pairs of integers.
        if (searchWord != null && !searchWord.isEmpty()) {
            ConcurrentHashMap<Integer, Page> pageContent = getContentView().getPages();
            Map<Integer, Pair<Integer, Integer>> pageIndexs = getContentView().search(searchWord);
            // With no pages loaded nothing is posted, even though the search has already run.
            if (pageContent.size() == 0) {
                return;
            }
            for (Map.Entry<Integer, Pair<Integer, Integer>> entry : pageIndexs.entrySet()) {
                // Compares content ids as strings, so the id types do not need to match. The first
                // entry in the search map's order whose page matches is posted, and the loop stops
                // there.
                if (pageContent.get(entry.getKey()).getContentId().toString().equals(contentId.toString())) {
                    EventBus.getDefault().post(new Events.ShowPageWithSearch(entry.getKey(), searchWord));
                    return;
                }
            }
        }
    }

    @Override
    public void onVoiceTag(TagParent tagParent, int index, boolean isOpenTag) {
        // The tag parent is cast to VoiceTag to reach the reference it carries.
        VoiceReference reference = ((VoiceTag) tagParent).getReference();

        if (isOpenTag) {
            // Only the first opening offset is kept. A reference that already has a start ignores
            // later opening tags, so a repeated scan does not move it.
            if (reference.getStart() != null) {
                return;
            }
            reference.setStart(index);
        } else {
            // Likewise only the first closing offset is stored.
            if (reference.getEnd() != null) {
                return;
            }
            reference.setEnd(index);
        }
        // Each accepted offset is persisted right away, one reference at a time.
        VoiceReferencesPersister.persist(reference);
        Log.d(TAG_BUILD_REFERENCE, "onVoiceTag: update> voice> adding: " + tagParent.getTagName() + ", isOpening?"
                + isOpenTag + ", position:" + index);
    }

    @Click(R.id.btn_play_pause)
    protected void pauseClicked() {
        // Toggles the service between paused and playing, and the button shows the action its next
        // tap will perform.
        if (mBound && playerControlsView != null) {
            if (mSoundService.isPlaying()) {
                mSoundService.pausePlayer();
                ImageButton button = (ImageButton) playerControlsView.findViewById(R.id.btn_play_pause);
                button.setImageResource(R.drawable.ic_play);
            } else {
                mSoundService.resumePlayer();
                ImageButton button = (ImageButton) playerControlsView.findViewById(R.id.btn_play_pause);
                button.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    @Click(R.id.btn_next)
    protected void nextClickedByUser() {
        // A tap passes userAction true on to playVoice; broadcasts from onStart pass false.
        nextClicked(true);
    }

    /**
     * Advances playback to the voice reference after the current one. It finds the page holding
     * the current reference, computes a page-relative offset just past its end, and moves to the
     * next page when that offset runs off the content. It then highlights and plays the reference
     * found there, or stops when none is found.
     */
    void nextClicked(boolean userAction) {
        Log.d(TAG, "nextClicked: START");
        // 1- get saved mark
        VoiceReference voiceReference = VoiceReferencesPersister.getVoiceReference(mSoundService.getCurrentVoiceId());
        // Falls back to the page shown on the side chosen by mIsLeftPage when no page is found for
        // the reference.
        Page markedPage = ReaderHelper.getPageFromMark(getContentView(), voiceReference);
        if (markedPage == null) {
            markedPage = getContentView().getCurrentBookPage(mIsLeftPage);
        }
        // Page numbers are compared, and the view jumps to the marked page and redraws only when
        // they differ.
        boolean isSamePage = markedPage.getPageNumber().equals(getContentView().getCurrentBookPage(mIsLeftPage).getPageNumber());
        if (!isSamePage) {
            getContentView().showPage(markedPage.getPageNumber(), null);
            getContentView().refreshCurrentPage();
        }
        // The icon switches to pause because playback is about to start.
        if (!mSoundService.isPlaying()) {
            ImageButton button = (ImageButton) playerControlsView.findViewById(R.id.btn_play_pause);
            button.setImageResource(R.drawable.ic_pause);
        }
        // 2- find next reference
        final int expectedNextStart = getNextReferenceStart(markedPage, voiceReference);
        logPageInfo("nextClicked: current ", markedPage);
        logReverenceInfo("nextClicked: current ", voiceReference);
        // For example, a reference ending at absolute offset 540 on a page starting at 500 gives
        // 40. If characters 40 and 41 are spaces, the next start is 42.
        Log.d(TAG, "nextClicked: voice>> expected next reference start: " + expectedNextStart);
        // 3- if next reference is not available
        if (expectedNextStart >= markedPage.getContentText().length() - 1) {
            // go to next page
            if (!ConfigurationOrientation.isPortrait(this) && Tablet.isTablet(this)) { // tablet landscape mode
                // Tablet landscape shows two pages. From one side the step only switches sides;
                // from the other side it turns the spread and returns to the first side.
                if (!mIsLeftPage) {
                    mIsLeftPage = true;
                } else {
                    mIsLeftPage = false;
                    getContentView().showNext();
                }
            } else { // phone or tablet portrait mode
                // Phones and portrait tablets always turn the page and use the page side that is
                // not left.
                mIsLeftPage = false;
                getContentView().showNext();
            }
            Page nextPage = getContentView().getCurrentBookPage(mIsLeftPage);
            // The page now in view on the chosen side becomes the page searched for the next
            // reference.
            getContentView().showPage(nextPage.getPageNumber(), null);
            logPageInfo("nextClicked: next", nextPage);
            // find next reference
            int expectedNextNextStart;
            // Offsets that overshoot the page end by at most three start at offset 2 on the next
            // page. For example, on a 300-character page, 299 to 302 give 2, and 303 or more
            // search the new page with the same reference.
            if (expectedNextStart <= (markedPage.getContentText().length() + 2)) {
                expectedNextNextStart = 2;
            } else {
                expectedNextNextStart = getNextReferenceStart(nextPage, voiceReference);
            }
            // If the computed start also passes the end of the new page, the view advances once
            // more and offset 2 is used.
            if (expectedNextNextStart >= nextPage.getContentText().length() - 1) {
                if (!ConfigurationOrientation.isPortrait(this) && Tablet.isTablet(this)) {
                    if (!mIsLeftPage) {
                        mIsLeftPage = true;
                    } else {
                        getContentView().showNext();
                        mIsLeftPage = false;
                    }
                } else     // go to next page
                {
                    getContentView().showNext();
                    mIsLeftPage = false;
                }
                logPageInfo("nextClicked: next next", getContentView().getCurrentBookPage());
                expectedNextNextStart = 2;
            }
            Log.d(TAG, "nextClicked: expected next reference start: " + expectedNextNextStart);
            // The reference is looked up on nextPage, which becomes the page to highlight.
            voiceReference = ReaderHelper.getVoiceReference(nextPage, expectedNextNextStart);
            markedPage = nextPage;
        } else if (expectedNextStart > 0) {
            Log.d(TAG, "nextClicked: same page <-");
            voiceReference = ReaderHelper.getVoiceReference(markedPage, expectedNextStart);
        } else {
            Log.e(TAG, "nextClicked: nextClicked: no reference at: " + expectedNextStart);
            voiceReference = null;
        }

        if (voiceReference != null) {
            Log.d(TAG, "nextClicked: selected voiceReference> id: " + voiceReference.getId() + ", start:" +
                    voiceReference.getStart() + ", end: " + voiceReference.getEnd());
            highlightAndPlay(userAction, markedPage, voiceReference);
        } else {
            Log.e(TAG, "nextClicked: no voiceReference");
            stopPlayer();
        }
        Log.d(TAG, "nextClicked: END");
    }

    /**
     * Highlights the reference, then loads the reference whose id equals this one's reference id
     * to read its start and end times. A time of 0.0 is sent as -1, and other times are truncated,
     * for example 12.7 becomes 12. The highlight is drawn even when the service is not bound, but
     * playback only starts when it is.
     */
    private void highlightAndPlay(boolean isUserAction, Page markedPage, VoiceReference voiceReference) {
        if (voiceReference != null) {
            Log.d(TAG, "highlightAndPlay: voiceId: " + voiceReference.getId() + ", content:" +
                    voiceReference.getContentType() + voiceReference.getContentId() + ", starts at: " +
                    voiceReference.getStart() + ", end:" + voiceReference.getEnd());
            highlightVoiceText(markedPage, voiceReference);
            VoiceReference nextVoice = VoiceReferencesPersister.getVoiceReference(voiceReference.getReferenceId());
            int start = nextVoice.getStartTime() == 0.0 ? -1 : (int) nextVoice.getStartTime();
            int end = nextVoice.getEndTime() == 0.0 ? -1 : (int) nextVoice.getEndTime();

            if (mBound) {
                mSoundService.playVoice(isUserAction, voiceReference.getContentId(), voiceReference.getId(), start, end);
            }
        }
    }

    private int getNextReferenceStart(Page page, VoiceReference voiceReference) {
        // Converts the reference's absolute end into an offset inside this page's text.
        final int currentStart = (voiceReference.getEnd() - page.getStartOffset());
        int whiteSpace = 0;
        int currentContentEnd = currentStart + whiteSpace;
        // Skips whitespace forward but never past the last character, and stops at once for a
        // negative offset, which is returned unchanged.
        while ((currentContentEnd < page.getContentText().length() - 1) && (currentContentEnd >= 0) &&
                (Character.isWhitespace(page.getContentText().charAt(currentContentEnd)))) {
            whiteSpace++;
            currentContentEnd = currentStart + whiteSpace;
        }
        Log.d(TAG, "getNextReferenceStart: whiteSpace:" + whiteSpace + ", currentContentEnd: " + currentContentEnd);
        return currentContentEnd;
    }

    private int getPreviousReferenceEnd(Page page, VoiceReference voiceReference) {
        // Converts the reference's absolute start into an offset inside this page's text.
        final int currentStart = (voiceReference.getStart() - page.getStartOffset());
        Log.d(TAG, "getPreviousReferenceEnd: currentContentStart " + currentStart);
        int currentContentStart = currentStart;
        int whiteSpace = 0;
        // The whitespace scan only runs when the offset lies before the end of the content.
        if (currentContentStart < page.getContentText().length()) {
            // walk backwards over whitespace, staying inside the content
            while (currentContentStart + whiteSpace >= 0 && Character.isWhitespace(page.getContentText().charAt(currentStart + whiteSpace))) {
                // whiteSpace counts down, so subtracting it in the result adds the number of
                // whitespace characters skipped.
                whiteSpace--;
            }
        }
        Log.d(TAG, "getPreviousReferenceEnd: whiteSpace:" + whiteSpace + ", currentContentStart: " + currentContentStart);
        // For example, start 120 on a page starting at 100 gives 20. With no whitespace there the
        // result is 14; with one whitespace character it is 20 + 1 - 6 = 15. A reference starting
        // exactly at the page start gives 0.
        return ((currentContentStart == 0) ? 0 : (currentContentStart - whiteSpace - 6));
    }

    /**
     * Steps playback back to the reference before the current one. It follows the same page lookup
     * as nextClicked, then picks a page-relative end offset. It moves back a page when that offset
     * is zero or below and plays the reference found there, or stops when none is found.
     */
    @Click(R.id.btn_previous)
    protected void previousClicked() {
        Log.d(TAG, "previousClicked: START" + "\nisLeftPage? " + mIsLeftPage);
        // 1- get saved mark
        VoiceReference voiceReference = VoiceReferencesPersister.getVoiceReference(mSoundService.getCurrentVoiceId());
        // When no page holds the reference, the page on the side chosen by mIsLeftPage is used.
        Page markedPage = ReaderHelper.getPageFromMark(getContentView(), voiceReference);
        if (markedPage == null) {
            markedPage = getContentView().getCurrentBookPage(mIsLeftPage);
        }
        boolean isSamePage = markedPage.getPageNumber().equals(getContentView().getCurrentBookPage(mIsLeftPage).getPageNumber());
        if (!isSamePage) {
            getContentView().showPage(markedPage.getPageNumber(), null);
            getContentView().refreshCurrentPage();
        }
        if (!mSoundService.isPlaying()) {
            ImageButton button = (ImageButton) playerControlsView.findViewById(R.id.btn_play_pause);
            button.setImageResource(R.drawable.ic_pause);
        }
        // Without a current reference nothing more happens, after the page jump and icon change
        // above.
        if (voiceReference == null) {
            return;
        }
        // 2- find previous reference
        int expectedPreviousEnd = getPreviousReferenceEnd(markedPage, voiceReference);
        logPageInfo("previousClicked: current", markedPage);
        logReverenceInfo("previousClicked: ", voiceReference);
        Log.d(TAG, "previousClicked: expected previous reference end: " + expectedPreviousEnd + "-->" + (markedPage.getStartOffset() + expectedPreviousEnd));
        // 3- if previous reference is not available
        if (expectedPreviousEnd <= 0) {
            // go to previous page
            Log.d(TAG, "previousClicked: previous page <-");
            // Tablet landscape: from one side the step only switches sides; from the other it
            // switches sides and turns back a spread. In portrait the view always turns back and
            // the side flag is set.
            if (!ConfigurationOrientation.isPortrait(this) && Tablet.isTablet(this)) {
                if (mIsLeftPage) {
                    mIsLeftPage = false;
                } else {
                    mIsLeftPage = true;
                    getContentView().showPrevious();
                }
            } else {
                mIsLeftPage = true;
                getContentView().showPrevious();
            }
            markedPage = getContentView().getCurrentBookPage(mIsLeftPage);
            logPageInfo("previousClicked: previous", markedPage);
            // find the previous reference in the other page
            if (expectedPreviousEnd == 0) {
                // A reference that started at the page start resumes five characters before the
                // end of the previous page, for example offset 395 on a 400-character page.
                expectedPreviousEnd = markedPage.getContentText().length() - 5;
            } else {
                // A negative offset is worked out again against the new page with the same
                // reference.
                expectedPreviousEnd = getPreviousReferenceEnd(markedPage, voiceReference);
            }
            Log.d(TAG, "previousClicked: expected previous reference end: " + expectedPreviousEnd + "-->" + (markedPage.getStartOffset() + expectedPreviousEnd));
            voiceReference = ReaderHelper.getVoiceReference(markedPage, expectedPreviousEnd);

        } else if (expectedPreviousEnd < markedPage.getEndOffset() - markedPage.getStartOffset()) {
            // The offset must fall within the page's span, end offset minus start offset, to be
            // looked up on the same page.
            Log.d(TAG, "previousClicked: same page <-");
            voiceReference = ReaderHelper.getVoiceReference(markedPage, expectedPreviousEnd);

        } else {
            Log.e(TAG, "previousClicked: previousClicked: no reference at: " + expectedPreviousEnd);
            voiceReference = null;
        }

        if (voiceReference != null) {
            logReverenceInfo("previousClicked:", voiceReference);
            // Stepping back always counts as a user action for playVoice.
            highlightAndPlay(true, markedPage, voiceReference);
        } else {
            // no previous
            // stop player
            stopPlayer();
        }
        Log.d(TAG, "previousClicked: END");
    }

    private void logReverenceInfo(String prefix, VoiceReference reference) {
        Log.d(TAG, prefix + " voiceReference>" + "\n-start: " + reference.getStart() + "\n-end: " + reference.getEnd());
    }

    private void logPageInfo(String prefix, Page page) {
        Log.d(TAG, prefix + " pageInfo> \n-number: " + page.getPageNumber() + "\n-startOffset: " +
                page.getStartOffset() + "\n-endOffset: " + page.getEndOffset() + "\n-content length: " +
                page.getContentText().length());
    }

    @Override
    public void startPlayer(Page page, VoiceReference voiceReference) {
        // While the voice scan is running, only a loading dialog is shown and nothing plays. The
        // scan's completion closes the dialog, and play must then be pressed again.
        if (UpdateVoiceReferencesTask.isRunning()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.message_loading_content));
            mProgressDialog.show();
            return;
        }
        if (voiceReference == null) {
            Log.e(SelectionTool.class.getSimpleName(), "startPlayer: voice reference not found!");
            return;
        }
        // Playback only starts when the service is bound and the controls bar exists.
        if (mBound && playerControlsView != null) {
            Log.d(SelectionTool.class.getSimpleName(), "startPlayer: player>Play>" + (voiceReference.getId()));
            playerControlsView.setVisibility(View.VISIBLE);
            ImageButton button = (ImageButton) playerControlsView.findViewById(R.id.btn_play_pause);
            button.setImageResource(R.drawable.ic_pause);
            Page markedPage = getContentView().getCurrentBookPage(mIsLeftPage);
            // The highlight goes on the page shown on the current side, not the page argument,
            // before the side flag is updated.
            highlightAndPlay(true, markedPage, voiceReference);
            // Odd page numbers clear the side flag and even ones set it, for example page 7 gives
            // false and page 8 gives true.
            mIsLeftPage = page.getPageNumber() % 2 != 0 ? false : true;
            logPageInfo("startPlayer: isLeftPage?" + mIsLeftPage, page);
            ImageView settingsBtn = (ImageView) vToolBar.findViewById(R.id.toolbar_player);
            if (settingsBtn != null) {
                // The toolbar player icon switches to its playing image.
                settingsBtn.setImageResource(R.drawable.ic_audio);
            }
        }

    }

    @Override
    public void stopPlayer() {
        Log.d(TAG, "stopPlayer: player>");
        // Nothing happens without a controls bar. Otherwise the bar is hidden, the service is
        // stopped if bound, the toolbar icon is reset and the highlight is cleared.
        if (playerControlsView != null) {
            playerControlsView.setVisibility(View.GONE);
            ImageButton button = (ImageButton) playerControlsView.findViewById(R.id.btn_play_pause);
            button.setImageResource(R.drawable.ic_play);
            if (mBound) {
                mSoundService.stopPlayer();
            }
            ImageView settingsBtn = (ImageView) vToolBar.findViewById(R.id.toolbar_player);
            if (settingsBtn != null) {
                settingsBtn.setImageResource(R.drawable.ic_audio_active);
            }
            highlightVoiceText(null, null);
        }
    }

    private void highlightVoiceText(Page page, VoiceReference voiceReference) {
        // Clears the highlight when either argument is null or pages are being rebuilt. Otherwise
        // it highlights the reference's stored start and end, and the current page is redrawn in
        // both cases.
        if (page == null || voiceReference == null || mIsDeletePages) {
            getContentView().clearHighlightRange();
        } else {
            Log.d(TAG, "highlightVoiceText: voice>highlight> voiceId: " + voiceReference.getId() +
                    ", contentId: " + getContentView().getCurrentBookPage().getContentId() +
                    ", contentType: " + getContentView().getCurrentBookPage().getContentType());
            getContentView().setHighlightRange(page, voiceReference.getStart(), voiceReference.getEnd());
        }
        getContentView().refreshCurrentPage();
    }

    /**
     * Static nested AsyncTask that scans every loaded page's raw HTML so the VoiceTagHandler can
     * report where each unplaced voice reference opens and closes. It needs the book indexes, the
     * content view and a listener, all given to its constructor. It reports start and completion
     * through TaskStatusListener on the main thread.
     */
    static class UpdateVoiceReferencesTask extends AsyncTask<Void, Boolean, Void> {
        private final ContentView contentView;
        private final int bookId;
        private final TaskStatusListener taskStatusListener;
        /**
         * getRawContent reads these to fetch each page's raw HTML.
         */
        private final List<? extends DataSource> bookIndexes;
        /**
         * Because this flag is static, it is shared by every instance and readable through
         * isRunning() without holding a task. It is set in onPreExecute and at the start of doInBackground and cleared
         * in onPostExecute or onCancelled.
         */
        private static boolean buildingReferences;
        /**
         * Receives each tag's offset found during parsing; in loadContent this is the activity's
         * onVoiceTag.
         */
        private VoiceTagListener onVoiceTagListener;

        /**
         * Keeps only references with no start or no end, keyed by "v" followed by the reference
         * id, content type and content id. For example, reference id 5 and content id 9 give "v5",
         * the type, then "9". References with the same key replace one another, and the
         * LinkedHashMap keeps insertion order.
         */
        private Map<String, TagParent> addVoiceReferences(List<VoiceReference> references) {
            Map<String, TagParent> tagsBound = new LinkedHashMap<>();
            long time = System.currentTimeMillis();
            int oldSize = tagsBound.size();
            if (references != null && !references.isEmpty()) {
                Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): addVoiceReferences: update> adding " + references.size());
                for (VoiceReference voiceReference : references) {
                    // Checked once per reference, so a cancel stops the loop early and returns
                    // what has been collected so far.
                    if (isCancelled()) {
                        Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): addVoiceReferences: update> loop broken.");
                        break;
                    }
                    if (voiceReference.getStart() == null || voiceReference.getEnd() == null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("v").append(voiceReference.getReferenceId()).append(voiceReference.getContentType
                                ()).append(voiceReference.getContentId());
                        tagsBound.put(sb.toString(), new VoiceTag(sb.toString(), voiceReference));
                    }
                }
            }
            Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): addVoiceReferences: update> Completed!, time taken: " +
                    (System.currentTimeMillis() - time) + ", added: " + (tagsBound.size() - oldSize));
            return tagsBound;
        }

        UpdateVoiceReferencesTask(List<? extends DataSource> bookIndexes, ContentView contentView, int
                bookId, VoiceTagListener onVoiceTagListener, TaskStatusListener taskStatusListener) {
            this.bookId = bookId;
            this.taskStatusListener = taskStatusListener;
            this.contentView = contentView;
            this.bookIndexes = bookIndexes;
            this.onVoiceTagListener = onVoiceTagListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs inside execute() on the calling thread, so isRunning is true as
            // soon as execute returns.
            buildingReferences = true;
            taskStatusListener.onTaskStarted();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            buildingReferences = true;

            // Add voice references; addVoiceReferences keeps those whose start or end is unset
            List<VoiceReference> voiceReferences = VoiceReferencesPersister.getVoiceReferencesOfBook(bookId, false);
            // A book with no voice references skips the parse, and the task still completes
            // normally.
            if (voiceReferences != null && voiceReferences.size() > 0) {
                Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): doInBackground: adding " + voiceReferences.size() + " VOICE tags");

                VoiceTagHandler mTagHandler = new VoiceTagHandler(addVoiceReferences(voiceReferences), onVoiceTagListener);
                // Iterates the view's live concurrent map. Its iterators are weakly consistent and
                // do not throw if pages change during the scan.
                ConcurrentHashMap<Integer, Page> pages = contentView.getPages();

                Collection<Page> pageColl = pages.values();

                Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): doInBackground: parsing content..");

                for (Page page : pageColl) {
                    // A cancel between pages ends the scan, and onCancelled then runs instead of
                    // onPostExecute.
                    if (isCancelled()) {
                        Log.i(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): doInBackground: for loop broken");
                        return null;
                    }
                    // A null page text is parsed as an empty string.
                    String pageText = ContentView.getRawContent(bookIndexes, page, "");
                    if (pageText == null) {
                        pageText = "";
                    }
                    // The parsed result is discarded; the call is made so the tag handler sees
                    // each tag.
                    Html.fromHtml(pageText, null, mTagHandler);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // The listener is not notified on cancel. The loading indicator is not hidden here,
            // and the isBookLoaded flag is not written, so the scan runs again on the next load.
            super.onCancelled();
            Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): onCancelled: update> ");
            // a cancelled build no longer blocks playback
            buildingReferences = false;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): onPostExecute: update> Done! voice references");
            // The listener runs before the flag is cleared, so isRunning is still true while it
            // runs.
            taskStatusListener.onTaskCompleted();
            buildingReferences = false;
        }

        /**
         * Reads the static flag shared by every instance of this task.
         */
        static boolean isRunning() {
            return buildingReferences;
        }
    }

    /**
     * Adds the book's references to the tag builder on a worker thread. It reports start and
     * completion through TaskStatusListener on the main thread.
     */
    static class UpdateReferencesTask extends AsyncTask<Void, Void, Void> {
        int bookId;
        TagBuilder tagBuilder;
        TaskStatusListener taskStatusListener;

        UpdateReferencesTask(int bookId, TagBuilder tagBuilder, TaskStatusListener taskStatusListener) {
            this.bookId = bookId;
            this.tagBuilder = tagBuilder;
            this.taskStatusListener = taskStatusListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskStatusListener.onTaskStarted();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The references are read from the database on the worker thread.
            tagBuilder.addReferences(ReferencesPersistor.getReferencesOfBook(bookId));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            taskStatusListener.onTaskCompleted();
        }
    }

    /**
     * Button labels for the font picker. Each language maps its own font files onto these six
     * values in initSelectedType.
     */
    public enum Type {
        NASKH, TAHOMA, Droid_Arabic, BIAN, LOTUS, IRAN;
    }

}
