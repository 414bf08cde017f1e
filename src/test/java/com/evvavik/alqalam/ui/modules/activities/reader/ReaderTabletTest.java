/*
 * Checks the reader on tablet screen sizes. On a sw600dp landscape screen the one-page reader
 * hands off to the two-page reader, and the tests cover its side-by-side pages and voice playback
 * that highlights each verse and moves on. On sw600dp the index button opens the tablet marks
 * screen, whose tabs, rows and back button are checked. openTwoPages does the hand-off and returns
 * only once both pages are drawn and the voice offsets are done.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvavik.alqalam.AppRun;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderTabletTest extends ReaderTestBase {

    private static ReaderTwoPagesActivity openTwoPages() {
        Intent intent = ReaderOnePageActivity_.intent(RuntimeEnvironment.getApplication()).mBookId(BOOK).get();
        // On this screen the one-page reader finishes itself during setup, and the two-page reader
        // is the next activity it starts.
        ActivityController<ReaderOnePageActivity_> opened = Robolectric.buildActivity(ReaderOnePageActivity_.class, intent).setup();
        ReaderOnePageActivity_ onePage = opened.get();
        assertTrue(onePage.isFinishing());
        Intent twoPages = shadowOf(onePage).getNextStartedActivity();
        // the system stops the finished screen
        opened.pause().stop().destroy();
        // The two-page reader is opened from the intent the one-page reader started.
        ReaderTwoPagesActivity reader = AppRun.open(twoPages);
        waitFor(() -> loaded(reader)
                && reader.mLeftPage.getContentView().getText().length() > 0
                && reader.mRightPage.getContentView().getText().length() > 0);
        // the pages are drawn again once the voice offsets are found; that would clear a selection
        waitFor(() -> !ReaderBaseActivity.UpdateVoiceReferencesTask.isRunning());
        settle();
        idle();
        return reader;
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void showsTwoPagesSideBySideInLandscape() {
        ReaderTwoPagesActivity reader = openTwoPages();
        // The two pages differ and together hold the index and the first chapter. showNext turns
        // to a spread that contains a subject.
        String left = reader.mLeftPage.getContentView().getText().toString();
        String right = reader.mRightPage.getContentView().getText().toString();
        assertNotEquals(left, right);
        // each page shows its own number
        assertNotEquals(reader.mLeftPage.getPageNumber().getText().toString(),
                reader.mRightPage.getPageNumber().getText().toString());
        assertTrue((left + right).contains("المقدمة"));
        assertTrue((left + right).contains("الفصل الأول"));
        reader.getContentView().showNext();
        waitFor(() -> (reader.mLeftPage.getContentView().getText().toString()
                + reader.mRightPage.getContentView().getText()).contains("موضوع"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void voiceHighlightsTheVerseAndMovesOn() {
        ReaderTwoPagesActivity reader = openTwoPages();
        // the offsets of the chapter's verse were found while the book was opened
        List<VoiceReference> voices = VoiceReferencesPersister.getVoiceReferencesOfBook(BOOK, false);
        // Each offset must be a real range: the start is set, not negative, and before the end.
        assertFalse(voices.isEmpty());
        for (VoiceReference voice : voices) {
            assertTrue(voice.getStart() != null && voice.getStart() >= 0 && voice.getEnd() > voice.getStart());
        }

        ReaderPageFragment page = reader.mLeftPage.getContentView().getText().toString().contains("الحمد")
                ? reader.mLeftPage : reader.mRightPage;
        TextView text = page.getContentView();
        int start = text.getText().toString().indexOf("الحمد");
        // Selects five characters from the verse's first word on whichever page shows it, then
        // starts the action mode as a long press does.
        Selection.setSelection((Spannable) text.getText(), start, start + 5);
        text.startActionMode(text.getCustomSelectionActionModeCallback());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the recording plays as on a device; app time stands still until the test moves it on
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1045, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The created player is captured in a one-element array, because a lambda can only write
        // through a final reference.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        page.getView().findViewById(R.id.btn_play).performClick();
        // Waits until the verse is highlighted and the captured player is playing.
        AppRun.waitFor(() -> highlighted(text, start) && player[0] != null && player[0].isPlaying(), 0);
        assertEquals(View.VISIBLE, reader.playerControlsView.getVisibility());
        // the verse's clip: 0.1 s to 0.5 s
        assertEquals(100, player[0].getCurrentPosition());

        // at the clip's end the next verse is highlighted in its place and plays on
        AppRun.idle(400);
        int next = text.getText().toString().indexOf("الرحمن");
        AppRun.waitFor(() -> highlighted(text, next), 0);
        assertFalse(highlighted(text, start));
        assertTrue(player[0].isPlaying());
        // as leaving the reader does on a device, where the service stops once unbound
        reader.stopPlayer();
    }

    /**
     * True when any background span covers the character at the given offset.
     */
    private static boolean highlighted(TextView text, int at) {
        return ((Spanned) text.getText()).getSpans(at, at + 1, BackgroundColorSpan.class).length > 0;
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void indexButtonOpensTheTabletMarksScreen() {
        // At sw600dp in portrait the one-page reader is used, and its index button starts the
        // tablet marks screen instead of showing the dialog.
        ReaderOnePageActivity reader = open();
        reader.vToolBar.findViewById(R.id.index_book).performClick();
        Intent marks = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderTabletMarksActivity_.class.getName(), marks.getComponent().getClassName());
        ReaderTabletMarksActivity screen = Robolectric.buildActivity(ReaderTabletMarksActivity_.class, marks).setup().get();
        idle();
        RadioGroup tabs = screen.findViewById(R.id.top_btns);
        // The screen has three tabs, with the index tab checked when it opens.
        assertEquals(3, tabs.getChildCount());
        assertEquals(R.id.index, tabs.getCheckedRadioButtonId());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // index, chapters and subject
        assertEquals(4, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        // Choosing the subject row finishes the screen and moves the reader to page 4.
        ReaderOnePageTest.clickRow(list, "موضوع");
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(4, reader.getContentView().getCurrentPageNum());
        // the bar's back button closes the screen too
        ReaderTabletMarksActivity again = Robolectric.buildActivity(ReaderTabletMarksActivity_.class, marks).setup().get();
        // Clicking the action bar view finishes the screen.
        again.findViewById(R.id.actionbar).performClick();
        assertTrue(again.isFinishing());
    }
}
