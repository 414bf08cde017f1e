/*
 * Drives the one-page reader over the test book through its main features. These are opening and
 * paginating, page turns, the toolbar, settings, the index, summary, bookmarks, sharing and
 * favourites, plus the selection tools, footnotes, in-book and global search, the last read page,
 * the PDF button and a content with no line break. Shared helpers here fake gestures, click list
 * rows by their text, fire toolbar menu items, select words and wait until a page is fully shown.
 * The tablet test reuses clickRow. Each test opens its own reader.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import my.smart.reader.models.Highlight;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;

@RunWith(RobolectricTestRunner.class)
public class ReaderOnePageTest extends ReaderTestBase {

    @Test
    public void opensPaginatesAndStoresEveryPage() {
        ReaderOnePageActivity reader = open();
        // index, two chapters, subject, h4 and h5: one page each
        assertEquals(6, reader.getContentView().getPageSize());
        assertTrue(reader.vContentOfText.getText().toString().contains("المقدمة"));
        // Pages are stored in the background, so the stored count is polled until all six are
        // there.
        waitFor(() -> stored() == 6);
    }

    /**
     * Counts the book's stored pages for the font name and size currently in the preferences, so
     * only pages made with the current settings are counted.
     */
    private static int stored() {
        return Page.getAll(BOOK, true, BaseApplication.sMyPrefs.fontName().get(),
                BaseApplication.sMyPrefs.fontSizeDp().get()).size();
    }

    @Test
    public void turnsPagesByTapFlingAndSlider() {
        ReaderOnePageActivity reader = open();
        // The left shadow moves forward to page 2, and the note container on the other side moves
        // back to page 1.
        reader.findViewById(R.id.leftShadow).performClick();
        assertEquals(2, reader.getContentView().getCurrentPageNum());
        reader.findViewById(R.id.note_container).performClick();
        assertEquals(1, reader.getContentView().getCurrentPageNum());
        // Arabic reads right to left: a swipe to the right turns to the next page
        swipe(reader.vContentOfText, 50, 400);
        assertEquals(2, reader.getContentView().getCurrentPageNum());
        SeekBar slider = reader.vPageSlider;
        // Calling the listener by hand around setProgress mirrors a user's drag. The test then
        // waits until page 5, which holds the h4 heading, is fully shown.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(5);
        listener.onStopTrackingTouch(slider);
        waitFor(() -> shown(reader, 5));
        assertTrue(reader.vContentOfText.getText().toString().contains("عنوان رابع"));
    }

    /**
     * Sends down, move and up events from fromX to toX at nearly the same height, 20 ms apart in
     * event time, so they read as a horizontal swipe. For example, 50 to 400 passes through 225 on
     * the move.
     */
    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 105, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 110, 0));
        idle();
    }

    @Test
    public void tapShowsAndHidesTheToolbar() {
        ReaderOnePageActivity reader = open();
        assertTrue(reader.getSupportActionBar().isShowing());
        tap(reader.vContentOfText);
        assertFalse(reader.getSupportActionBar().isShowing());
        tap(reader.vContentOfText);
        assertTrue(reader.getSupportActionBar().isShowing());
    }

    /**
     * A down and an up at the same point 30 ms apart make a tap. Idling ten times lets work posted
     * by the tap finish before the bar is checked.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        for (int i = 0; i < 10; i++) idle();
    }

    @Test
    public void settingsChangeBrightnessSizeFontAndBackground() {
        ReaderOnePageActivity reader = open();
        reader.vToolBar.findViewById(R.id.toolbar_settings).performClick();
        View settings = reader.popupWindow.getContentView();
        ((SeekBar) settings.findViewById(R.id.light_seek)).setProgress(30);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        // One press of the plus button raises the preferred size to 21. The text view's pixel size
        // is that many sp, converted with the display metrics.
        settings.findViewById(R.id.text_plus).performClick();
        assertEquals(21, (int) BaseApplication.sMyPrefs.fontSizeDp().get());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21,
                reader.getResources().getDisplayMetrics()), reader.vContentOfText.getTextSize(), 0.01f);

        settings.findViewById(R.id.btnfont).performClick();
        RecyclerView fonts = settings.findViewById(R.id.fontList);
        // The font list must be measured and laid out before its rows exist as children that
        // clickRow can search.
        fonts.measure(0, 0);
        fonts.layout(0, 0, 500, 1000);
        clickRow(fonts, R.id.tv_fontType, "Tahoma");
        assertEquals("tahoma.ttf", BaseApplication.sMyPrefs.fontName().get());

        // The black theme gives a black background with white text.
        settings.findViewById(R.id.color_black).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) reader.vRootView.getBackground()).getColor());
        assertEquals(Color.WHITE, reader.vContentOfText.getCurrentTextColor());

        // closing the settings by a touch outside paginates again with the new size and font
        settings.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        waitFor(() -> stored() == 6 && reader.getContentView().getPageSize() == 6);
        assertFalse(reader.popupWindow.isShowing());
    }

    @Test
    public void indexDialogListsEveryLevelAndGoesToAPage() {
        ReaderOnePageActivity reader = open();
        // On this screen size the index button shows the list dialog; on a sw600dp screen the same
        // button starts the tablet marks screen instead.
        reader.vToolBar.findViewById(R.id.index_book).performClick();
        idle();
        assertTrue(reader.vListDialog.isShowing());
        RecyclerView list = reader.vListDialog.findViewById(R.id.recyclerView);
        // one row per index, chapter, subject, h4 and h5
        assertEquals(6, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        // The second chapter is on page 3. Choosing it closes the dialog and shows the chapter's
        // verse.
        clickRow(list, "الفصل الثاني");
        idle();
        assertFalse(reader.vListDialog.isShowing());
        assertEquals(3, reader.getContentView().getCurrentPageNum());
        assertTrue(reader.vContentOfText.getText().toString().contains("آية"));
    }

    static void clickRow(RecyclerView list, String text) {
        // Matches rows by the text of their title view.
        clickRow(list, R.id.title, text);
    }

    /**
     * Only rows laid out as children are searched, so the list must be laid out first. The first
     * row whose text view contains the text is clicked; if no row matches, the test fails.
     */
    static void clickRow(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(textId);
            if (title.getText().toString().contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static MenuItem menuItem(ReaderOnePageActivity reader, int id) {
        // Opens the toolbar's popup menu and calls its click listener directly for the item with
        // the given id. It returns the item so its changed title can be checked.
        reader.vToolBar.findViewById(R.id.toolbar_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
        return item;
    }

    @Test
    public void summaryShowsTheBrief() {
        ReaderOnePageActivity reader = open();
        menuItem(reader, R.id.item_summery);
        assertTrue(reader.vSummaryDialog.isShowing());
        android.widget.TextView body = reader.vSummaryDialog.findViewById(R.id.body);
        assertFalse(body.getText().toString().isEmpty());
        // The body must contain the book's brief after the brief's HTML is turned into plain text
        // and trimmed.
        assertTrue(body.getText().toString().contains(
                android.text.Html.fromHtml(BooksPersistor.getBook(BOOK).getBrief()).toString().trim()));
    }

    @Test
    public void bookmarkIsAddedListedAndRemoved() {
        ReaderOnePageActivity reader = open();
        // The bookmark is made on page 2, so the list's only row reads the page label followed by
        // 2. Pressing the mark again on the same page removes it.
        reader.findViewById(R.id.leftShadow).performClick();
        idle();
        reader.vMark.performClick();
        idle();
        assertEquals(1, Mark.getAll(BOOK).size());
        menuItem(reader, R.id.item_marks);
        RecyclerView list = reader.vListDialog.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        android.widget.TextView title = list.getChildAt(0).findViewById(R.id.title);
        assertEquals(reader.getString(R.string.page) + " 2", title.getText().toString().trim());
        reader.vListDialog.dismiss();
        reader.vMark.performClick();
        idle();
        assertEquals(0, Mark.getAll(BOOK).size());
    }

    @Test
    public void sharesTheBook() {
        ReaderOnePageActivity reader = open();
        menuItem(reader, R.id.item_share);
        // Sharing starts a chooser whose wrapped send intent carries the book's name.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(BooksPersistor.getBook(BOOK).getName()));
    }

    @Test
    public void favouriteFromTheReaderShowsInItsMenus() {
        ReaderOnePageActivity reader = open();
        // The book starts out not a favourite. The menu action stores it as one and changes both
        // the menu item's title and the side menu's button to the remove label.
        assertFalse(BooksPersistor.isFavorite(BOOK));
        MenuItem item = menuItem(reader, R.id.item_favourite);
        assertTrue(BooksPersistor.isFavorite(BOOK));
        assertEquals(reader.getString(R.string.remove_from_favorite), item.getTitle().toString());
        ReaderMenuFragment menu = (ReaderMenuFragment) reader.getSupportFragmentManager()
                .findFragmentByTag(ReaderMenuFragment_.class.getSimpleName());
        android.widget.TextView favourite = menu.getView().findViewById(R.id.add_favorite);
        assertEquals(reader.getString(R.string.remove_from_favorite), favourite.getText().toString());
    }

    /** Selects the word on the shown page as a long press does, which opens the selection tool. */
    static View select(ReaderOnePageActivity reader, String word) {
        android.widget.TextView text = reader.vContentOfText;
        // a page refresh still on its way clears the selection: select again after it
        for (int i = 0; i < 5 && reader.vSelectionTool.getVisibility() != View.VISIBLE; i++) {
            // Selects the first place the word appears in the shown page's text, so the word must
            // be on that page.
            int start = text.getText().toString().indexOf(word);
            Selection.setSelection((Spannable) text.getText(), start, start + word.length());
            text.startActionMode(text.getCustomSelectionActionModeCallback());
            idle();
        }
        assertEquals(View.VISIBLE, reader.vSelectionTool.getVisibility());
        return reader.vSelectionTool;
    }

    /**
     * Asks the reader for the page, then waits until both its number and its text match, because
     * the text is drawn later.
     */
    static void showPage(ReaderOnePageActivity reader, int page) {
        reader.showPage(page);
        waitFor(() -> shown(reader, page));
    }

    /**
     * A page counts as shown only when the current number is that page and the view's plain text
     * equals the paginated page's text, so a refresh still in progress doesn't pass.
     */
    static boolean shown(ReaderOnePageActivity reader, int page) {
        return reader.getContentView().getCurrentPageNum() == page && reader.vContentOfText.getText().toString()
                .equals(reader.getContentView().getBookPage(page).getContentText());
    }

    @Test
    public void highlightsASelectionInAColourAndDeletesIt() {
        ReaderOnePageActivity reader = open();
        // Page 4 holds the subject text that the selection tests use.
        showPage(reader, 4);
        select(reader, "الموضوع").findViewById(R.id.color_yellow).performClick();
        idle();
        assertEquals(1, Highlight.getAll(BOOK).size());
        // the page is shown again with the highlight
        waitFor(() -> highlights(reader, "الموضوع").length > 0);
        BackgroundColorSpan[] spans = highlights(reader, "الموضوع");
        // The last background span at the word is compared with the yellow colour resource.
        assertEquals(reader.getResources().getColor(R.color.yellow), spans[spans.length - 1].getBackgroundColor());

        // Selecting the same words again and deleting them removes the stored highlight.
        select(reader, "الموضوع").findViewById(R.id.tool_delete).performClick();
        idle();
        assertEquals(0, Highlight.getAll(BOOK).size());
    }

    static BackgroundColorSpan[] highlights(ReaderOnePageActivity reader, String word) {
        Spanned shown = (Spanned) reader.vContentOfText.getText();
        int at = shown.toString().indexOf(word);
        return shown.getSpans(at, at + 1, BackgroundColorSpan.class);
    }

    @Test
    public void noteOnASelectionShowsItsIconAndIsListed() {
        ReaderOnePageActivity reader = open();
        showPage(reader, 4);
        select(reader, "الموضوع").findViewById(R.id.tool_pen).performClick();
        idle();
        // The pen opens the note dialog. Its back button saves the typed body, and one note icon
        // is then added to the note container.
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.note_body)).setText("ملاحظة");
        note.findViewById(R.id.back).performClick();
        waitFor(() -> reader.vNoteContainer.getChildCount() == 1);
        assertEquals("ملاحظة", Highlight.getAll(BOOK).get(0).getNote());
        // colouring the noted words keeps the note
        select(reader, "الموضوع").findViewById(R.id.color_yellow).performClick();
        idle();
        assertEquals("ملاحظة", Highlight.getAll(BOOK).get(0).getNote());

        // The notes list shows the noted words, and choosing the row brings the reader back to
        // page 4.
        menuItem(reader, R.id.item_notes);
        RecyclerView list = reader.vListDialog.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        clickRow(list, "الموضوع");
        idle();
        assertEquals(4, reader.getContentView().getCurrentPageNum());
    }

    @Test
    public void copiesAndSharesASelection() {
        ReaderOnePageActivity reader = open();
        showPage(reader, 4);
        // Copy puts exactly the selected word on the clipboard.
        select(reader, "الموضوع").findViewById(R.id.copy_btn).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("الموضوع", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select(reader, "الموضوع").findViewById(R.id.btn_share).performClick();
        // Sharing a selection starts its activity through the application, so the started intent
        // is read from the application's shadow.
        Intent send = shadowOf(reader.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("الموضوع"));
    }

    @Test
    public void footnoteTapShowsItsText() {
        ReaderOnePageActivity reader = open();
        showPage(reader, 2);
        // Page 2 carries a single clickable footnote span. Calling its onClick directly shows a
        // dialog with the footnote's text.
        Spanned shown = (Spanned) reader.vContentOfText.getText();
        ClickableSpan[] notes = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals(1, notes.length);
        notes[0].onClick(reader.vContentOfText);
        idle();
        android.widget.TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertTrue(content.getText().toString().contains("هذه حاشية"));
    }

    @Test
    public void searchInTheBookShowsThePageWithTheWord() {
        ReaderOnePageActivity reader = open();
        // The side menu fragment is looked up by the generated class's simple name, which it uses
        // as its tag.
        ReaderMenuFragment menu = (ReaderMenuFragment) reader.getSupportFragmentManager()
                .findFragmentByTag(ReaderMenuFragment_.class.getSimpleName());
        ((android.support.v7.widget.SearchView) menu.getView().findViewById(R.id.search)).setQuery("الموضوع", true);
        idle();
        RecyclerView list = menu.getView().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        list.getChildAt(0).performClick();
        waitFor(() -> reader.vContentOfText.getText().toString().contains("نص الموضوع"));
        assertEquals(4, reader.getContentView().getCurrentPageNum());
        Spanned shown = (Spanned) reader.vContentOfText.getText();
        // Adding 3 skips the two-letter word and its space, so the check reads the first letter of
        // the searched word.
        int at = shown.toString().indexOf("نص الموضوع") + 3;
        assertEquals(1, shown.getSpans(at, at + 1, UnderlineSpan.class).length);
    }

    @Test
    public void opensAGlobalSearchHitAtItsPage() {
        // The intent names the book, a content id and a search word, as a hit from a search across
        // books does. The reader then goes to the page holding content 1511, which is page 4.
        ReaderOnePageActivity reader = open(ReaderOnePageActivity_.intent(RuntimeEnvironment.getApplication())
                .mBookId(BOOK).mContentID(1511).searchWord("الموضوع").get());
        waitFor(() -> reader.getContentView().getCurrentPageNum() == 4);
        assertTrue(reader.vContentOfText.getText().toString().contains("نص الموضوع"));
        // the word stays marked once the page is drawn again with the book's references
        settle();
        Spanned shown = (Spanned) reader.vContentOfText.getText();
        int at = shown.toString().indexOf("نص الموضوع") + 3;
        assertEquals(1, shown.getSpans(at, at + 1, UnderlineSpan.class).length);
    }

    @Test
    public void restoresTheLastReadPage() {
        ReaderOnePageActivity reader = open();
        // After the reader finishes on page 5, a new reader opens on that same page.
        showPage(reader, 5);
        reader.finish();
        idle();
        ReaderOnePageActivity again = open();
        waitFor(() -> shown(again, 5));
    }

    @Test
    public void opensTheBooksPdf() throws Exception {
        // where DownloadReceiver puts a finished download
        File pdf = new File(PdfFile.getPdfDirectory(), BOOK + ".pdf");
        pdf.getParentFile().mkdirs();
        // Copies the file from the book's PDF address and registers it as a complete download, so
        // the toolbar button can open it.
        try (InputStream in = new URL(BooksPersistor.getBook(BOOK).getPdfUrl()).openStream()) {
            Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PdfFile file = new PdfFile();
        file.setBookId(BOOK);
        file.setPdfPath(pdf.getPath());
        file.setComplete(true);
        PdfFile.addToPdfList(file);
        try {
            ReaderOnePageActivity reader = open();
            reader.vToolBar.findViewById(R.id.pdf_fr).performClick();
            Intent started = shadowOf(reader).getNextStartedActivity();
            // Other activities may be started before the viewer, so started intents are skipped
            // until the MuPDF viewer's. That intent must carry the file's path as its data.
            while (started != null && !MuPDFActivity.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(reader).getNextStartedActivity();
            }
            assertNotNull(started);
            assertEquals(pdf.getPath(), started.getData().getPath());
        } finally {
            // Removes the book from the PDF list even when an assertion fails, so other tests
            // don't see the entry.
            PdfFile.removeFromPdfList(BOOK);
        }
    }

    @Test
    public void showsAContentWhoseFirstPageHasNoLineBreak() throws Exception {
        // Adds a seventh content, an h5 under parent 1521 whose text has no line break. It must
        // get its own page and be shown whole.
        H5 h5 = new H5();
        h5.setWebId(1532);
        h5.setParentId(1521);
        h5.setBookId(BOOK);
        h5.setTitle("بلا سطر");
        h5.setContent("نص بلا سطر");
        h5.setOrder(1532);
        h5.setActive("1");
        H5Persistor.persist(h5);
        try {
            ReaderOnePageActivity reader = open();
            assertEquals(7, reader.getContentView().getPageSize());
            showPage(reader, 7);
            assertEquals("نص بلا سطر", reader.vContentOfText.getText().toString());
        } finally {
            // the data layer's database outlives the test
            DeleteBuilder<H5, Integer> delete = H5.getDao().deleteBuilder();
            // Deletes only the row with this web id and the h5 type id.
            delete.where().eq("webId", 1532).and().eq("typeId", H5.TYPE_ID);
            delete.delete();
        }
    }
}
