/*
 * Robolectric tests that drive MuPDFActivity on the four-page test book from PdfBook. They click
 * its buttons, pass the results of the outline and thumbnail screens back to it, and check the
 * page label and the PageView's zero-based page. Each test opens its own book id, so each one gets
 * its own copied file, <id>.pdf. Background rendering is awaited through waitFor, and posted UI
 * work through idling the main looper.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.outlines.OutlineActivity;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.artifex.mupdfdemo.share.ShareDialog;
import com.artifex.mupdfdemo.thumbnails.ThumbnailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.artifex.mupdfdemo.PdfBook.intent;
import static com.artifex.mupdfdemo.PdfBook.pageView;
import static com.artifex.mupdfdemo.PdfBook.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MuPDFActivityTest {

    private MuPDFActivity open(int bookId) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // method returns.
        return Robolectric.buildActivity(MuPDFActivity.class, intent(bookId)).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as the page change, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pageNumber(Activity activity) {
        // The label reads "current / total" with a one-based current page, e.g. "1 / 4" on page
        // index 0.
        return ((TextView) activity.findViewById(R.id.text_page_number)).getText().toString();
    }

    @Test
    public void opensTheBooksPdfAndTurnsPages() throws Exception {
        // A stored book (its language is in the bundled database) and its PDF as the download
        // leaves it.
        Book book = new Book();
        // The book record and its PdfFile entry are stored first, so openPdf finds a complete
        // download for id 1600.
        book.setId(1600);
        book.setName("The PDF Book");
        book.setLanguageKey("en");
        book.setBrief("A book");
        BooksPersistor.persist(book);
        PdfFile pdf = new PdfFile();
        pdf.setBookId(1600);
        // intent(1600) copies the PDF to 1600.pdf, and its data path is the location recorded for
        // the book.
        pdf.setPdfPath(intent(1600).getData().getPath());
        pdf.setComplete(true);
        PdfFile.addToPdfList(pdf);
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PdfFile.openPdf(1600, details));
        // openPdf may start more than one activity, so started intents are skipped until the
        // viewer's intent comes up.
        Intent started = shadowOf(details).getNextStartedActivity();
        while (!MuPDFActivity.class.getName().equals(started.getComponent().getClassName()))
            started = shadowOf(details).getNextStartedActivity();
        MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, started).setup().get();
        assertEquals("1 / 4", pageNumber(viewer));
        // On the first page, previous leaves the label at "1 / 4" instead of going below the first
        // page.
        click(viewer, R.id.btn_previous);
        assertEquals("1 / 4", pageNumber(viewer));
        click(viewer, R.id.btn_next);
        click(viewer, R.id.btn_next);
        // Two nexts from index 0 reach index 2, which the label shows one-based as "3 / 4".
        assertEquals("3 / 4", pageNumber(viewer));
        assertEquals(2, pageView(viewer).getPage());
        click(viewer, R.id.btn_previous);
        assertEquals(1, pageView(viewer).getPage());
    }

    @Test
    public void outlineGoesToThePageEvenTheFirst() throws Exception {
        MuPDFActivity viewer = open(2);
        // Two nexts put the viewer on index 2, so the jump back to index 0 below is a real page
        // change.
        click(viewer, R.id.btn_next);
        click(viewer, R.id.btn_next);
        click(viewer, R.id.btn_outline);
        // The outline button starts OutlineActivity for a result, and that intent is used to build
        // the outline screen.
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        OutlineActivity outline = Robolectric.buildActivity(OutlineActivity.class, started.intent).setup().get();
        ExpandableListView list = outline.findViewById(R.id.expandable_list_outlines);
        // There are four groups, one for each chapter of the test book.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        // Chapter Two holds Section Two A, shown in one nested row.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

        // Clicking group 0, the first chapter, finishes the outline screen with its result, which
        // is then handed to the viewer as if it had returned.
        list.performItemClick(null, 0, 0);
        assertTrue(outline.isFinishing());
        shadowOf(viewer).receiveResult(started.intent, shadowOf(outline).getResultCode(), shadowOf(outline).getResultIntent());
        assertEquals(0, pageView(viewer).getPage());
        assertEquals("1 / 4", pageNumber(viewer));
    }

    @Test
    public void thumbnailsGoToAPageAndFilterBookmarks() throws Exception {
        MuPDFActivity viewer = open(3);
        // Bookmarks are set on index 1 and then on index 3, which leaves the viewer on index 3.
        click(viewer, R.id.btn_next);
        click(viewer, R.id.btn_bookmark);
        click(viewer, R.id.btn_next);
        click(viewer, R.id.btn_next);
        click(viewer, R.id.btn_bookmark);
        assertTrue(viewer.findViewById(R.id.btn_bookmark).isSelected());

        click(viewer, R.id.btn_thumbnails);
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        // The thumbnail screen receives the viewer's current page, index 3.
        assertEquals(3, started.intent.getIntExtra(ThumbnailsActivity.KEY_SELECTED_PAGE_INDEX, -1));
        ThumbnailsActivity thumbnails = Robolectric.buildActivity(ThumbnailsActivity.class, started.intent).setup().get();
        final RecyclerView grid = thumbnails.findViewById(R.id.recycler_thumbnails);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Thumbnails render off the main thread, so the test waits until the first cell is bound
        // and its image is set.
        grid.scrollToPosition(0);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_thumbnail)).getDrawable() != null);
        Bitmap page = ((BitmapDrawable) ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_thumbnail)).getDrawable()).getBitmap();
        int dark = darkPixels(page);
        // Some dark pixels, but fewer than a tenth of the area, mean text on a white page rather
        // than a blank or solid image; a 300x400 bitmap, for example, must have between 1 and
        // 11999 dark pixels.
        assertTrue("the page is drawn: dark text on white", dark > 0 && dark < page.getWidth() * page.getHeight() / 10);

        // Clicking the third cell returns RESULT_CODE_THUMBNAIL, and the viewer moves to index 2.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(ThumbnailsActivity.RESULT_CODE_THUMBNAIL, shadowOf(thumbnails).getResultCode());
        shadowOf(viewer).receiveResult(started.intent, shadowOf(thumbnails).getResultCode(), shadowOf(thumbnails).getResultIntent());
        assertEquals(2, pageView(viewer).getPage());

        // A second thumbnail screen is built from the same intent. Its bookmark menu item keeps
        // only the bookmarked pages, 1 and 3, so it has two cells.
        ThumbnailsActivity bookmarks = Robolectric.buildActivity(ThumbnailsActivity.class, started.intent).setup().get();
        shadowOf(bookmarks).clickMenuItem(R.id.action_bookmark);
        final RecyclerView filtered = bookmarks.findViewById(R.id.recycler_thumbnails);
        assertEquals(2, filtered.getAdapter().getItemCount());
        waitFor(() -> filtered.findViewHolderForAdapterPosition(1) != null);
        filtered.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second filtered cell maps back to page index 3, not to its position 1 in the list.
        assertEquals(3, shadowOf(bookmarks).getResultIntent().getIntExtra(ThumbnailsActivity.KEY_SELECTED_PAGE_INDEX, -1));
    }

    /**
     * Counts fully opaque pixels whose red channel is below 128; on grey or black text, red alone
     * is enough to tell dark from light.
     */
    private static int darkPixels(Bitmap bitmap) {
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.alpha(bitmap.getPixel(x, y)) == 255 && Color.red(bitmap.getPixel(x, y)) < 128) dark++;
        return dark;
    }

    @Test
    public void sliderTurnsToThePageUnderTheFinger() throws Exception {
        MuPDFActivity viewer = open(4);
        View strip = viewer.findViewById(R.id.image_slider);
        long time = SystemClock.uptimeMillis();
        int right = viewer.getResources().getDisplayMetrics().widthPixels - 1;
        // The finger goes down near the left edge of the slider strip and is dragged to the last
        // pixel of the screen width.
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, right, 10, 0));
        // Dragging to the right end selects the last page, index 3. Dragging back to x=1 selects
        // index 0, and the label still reads "1 / 4" after the finger lifts.
        waitFor(() -> pageView(viewer).getPage() == 3);
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 1, 10, 0));
        waitFor(() -> pageView(viewer).getPage() == 0);
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 1, 10, 0));
        assertEquals("1 / 4", pageNumber(viewer));
    }

    @Test
    public void noteAndBookmarkAreThereAfterReopening() throws Exception {
        ActivityController<MuPDFActivity> controller = Robolectric.buildActivity(MuPDFActivity.class, intent(5)).setup();
        MuPDFActivity viewer = controller.get();
        click(viewer, R.id.btn_next);
        PageView page = pageView(viewer);
        long time = SystemClock.uptimeMillis();
        // Holding the finger down for one idled second before lifting counts as a long press on
        // the page, which opens the note dialog.
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 120, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 120, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_body)).setText("Read again");
        // Confirming the dialog adds the note to the page as a child view, which the child count
        // below checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(viewer, R.id.btn_bookmark);
        assertEquals(1, page.getChildCount());
        // The viewer is taken through pause, stop and destroy before a new instance opens the same
        // book id.
        controller.pause().stop().destroy();

        MuPDFActivity reopened = open(5);
        // The reopened viewer starts on index 0, which has no bookmark and no note. After next,
        // index 1 shows both again.
        assertTrue(!reopened.findViewById(R.id.btn_bookmark).isSelected());
        assertEquals(0, pageView(reopened).getChildCount());
        click(reopened, R.id.btn_next);
        assertTrue(reopened.findViewById(R.id.btn_bookmark).isSelected());
        PageView reopenedPage = pageView(reopened);
        assertEquals(1, reopenedPage.getChildCount());
        // Clicking the restored note's view opens its dialog with the saved text.
        reopenedPage.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog noteDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Read again", ((EditText) noteDialog.findViewById(R.id.note_body)).getText().toString());
    }

    @Test
    public void sharesThePageAsAPictureAndTheFile() throws Exception {
        MuPDFActivity viewer = open(6);
        click(viewer, R.id.btn_share);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        // Choosing the one-page option shares the current page as a PNG. It goes inside a chooser,
        // through a content URI from the app's file provider.
        dialog.findViewById(R.id.onePageRdBtn).performClick();
        dialog.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", page.getType());
        Uri picture = page.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evvavik.alqalam.provider", picture.getAuthority());

        click(viewer, R.id.btn_share);
        ((ShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnShare).performClick();
        Intent file = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, file.getAction());
        assertEquals("application/pdf", file.getType());
        assertEquals(PdfBook.BODY, file.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = file.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        assertTrue(stream.getPath().endsWith("6.pdf"));
    }
}
