package com.evvavik.alqalam.ui.modules.activities.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderTabletTest extends ReaderTestBase {

    private static ReaderTwoPagesActivity openTwoPages() {
        Intent intent = ReaderOnePageActivity_.intent(RuntimeEnvironment.getApplication()).mBookId(BOOK).get();
        ReaderOnePageActivity_ onePage = Robolectric.buildActivity(ReaderOnePageActivity_.class, intent).setup().get();
        assertTrue(onePage.isFinishing());
        Intent twoPages = shadowOf(onePage).getNextStartedActivity();
        ReaderTwoPagesActivity reader = Robolectric.buildActivity(ReaderTwoPagesActivity_.class, twoPages).setup().get();
        waitFor(() -> reader.getContentView() != null && reader.getContentView().getPageSize() == 6
                && reader.vPageSlider.getMax() == 6
                && !ReaderBaseActivity.UpdateVoiceReferencesTask.isRunning()
                && reader.mLeftPage.getContentView().getText().length() > 0
                && reader.mRightPage.getContentView().getText().length() > 0);
        return reader;
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void showsTwoPagesSideBySideInLandscape() {
        ReaderTwoPagesActivity reader = openTwoPages();
        String left = reader.mLeftPage.getContentView().getText().toString();
        String right = reader.mRightPage.getContentView().getText().toString();
        assertNotEquals(left, right);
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
        assertFalse(voices.isEmpty());
        for (VoiceReference voice : voices) {
            assertTrue(voice.getStart() != null && voice.getStart() >= 0 && voice.getEnd() > voice.getStart());
        }

        ReaderPageFragment page = reader.mLeftPage.getContentView().getText().toString().contains("الحمد")
                ? reader.mLeftPage : reader.mRightPage;
        TextView text = page.getContentView();
        int start = text.getText().toString().indexOf("الحمد");
        Selection.setSelection((Spannable) text.getText(), start, start + 5);
        text.startActionMode(text.getCustomSelectionActionModeCallback());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.btn_play).performClick();
        waitFor(() -> ((Spanned) text.getText()).getSpans(start, start + 1, BackgroundColorSpan.class).length > 0);
        assertEquals(View.VISIBLE, reader.playerControlsView.getVisibility());

        // the next verse is highlighted in its place
        int next = text.getText().toString().indexOf("الرحمن");
        reader.findViewById(R.id.btn_next).performClick();
        waitFor(() -> ((Spanned) text.getText()).getSpans(next, next + 1, BackgroundColorSpan.class).length > 0);
        assertEquals(0, ((Spanned) text.getText()).getSpans(start, start + 1, BackgroundColorSpan.class).length);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void indexButtonOpensTheTabletMarksScreen() {
        ReaderOnePageActivity reader = open();
        reader.vToolBar.findViewById(R.id.index_book).performClick();
        Intent marks = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderTabletMarksActivity_.class.getName(), marks.getComponent().getClassName());
        ReaderTabletMarksActivity screen = Robolectric.buildActivity(ReaderTabletMarksActivity_.class, marks).setup().get();
        idle();
        RadioGroup tabs = screen.findViewById(R.id.top_btns);
        assertEquals(3, tabs.getChildCount());
        assertEquals(R.id.index, tabs.getCheckedRadioButtonId());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // index, chapters and subject
        assertEquals(4, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        ReaderOnePageTest.clickRow(list, "موضوع");
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(4, reader.getContentView().getCurrentPageNum());
    }
}
