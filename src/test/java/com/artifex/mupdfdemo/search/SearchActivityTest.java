/*
 * Robolectric tests that open SearchActivity from the viewer, type and submit queries, and read
 * the result rows. A chosen hit goes back to the viewer as an activity result, and the page and
 * highlight boxes the viewer then shows are checked. The Persian and Arabic cases depend on the
 * character and ligature tables to match the presentation forms stored in the test book.
 */
package com.artifex.mupdfdemo.search;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.artifex.mupdfdemo.PdfBook.intent;
import static com.artifex.mupdfdemo.PdfBook.pageView;
import static com.artifex.mupdfdemo.PdfBook.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Opens search from the viewer, as its search button does. */
    private static SearchActivity openSearch(MuPDFActivity viewer, ShadowActivity.IntentForResult[] started) {
        viewer.findViewById(R.id.btn_search).performClick();
        // The started intent goes into the one-element array so the caller can later pass the
        // search result back to the viewer.
        started[0] = shadowOf(viewer).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SearchActivity.class, started[0].intent).setup().get();
    }

    /** Types the query in the search bar and submits it from the keyboard. */
    private static RecyclerView search(SearchActivity search, String query, int hits) throws Exception {
        EditText field = findEditText(search.findViewById(R.id.search_view));
        field.setText(query);
        // IME_ACTION_SEARCH submits the query the way the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.recycler_results);
        // The condition waits until the holder carries this query, so rows left from an earlier
        // search are not counted. It also needs the row count to match and the last row to be
        // bound.
        waitFor(() -> query.equals(SearchDataHolder.get().query) && results.getAdapter().getItemCount() == hits
                && results.findViewHolderForAdapterPosition(hits - 1) != null);
        return results;
    }

    private static EditText findEditText(View view) {
        // Depth-first search that returns the first EditText found inside the view, or null if
        // there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static String text(RecyclerView results, int position, int id) {
        return ((TextView) results.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aHitOpensItsPageWithItsBox() throws Exception {
        MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, intent(11)).setup().get();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        SearchActivity search = openSearch(viewer, started);
        // "fox" appears on index 0 and index 3. Row 1 is the later hit, and its page number is
        // shown one-based as "4".
        RecyclerView results = search(search, "fox", 2);
        assertEquals("The end of the fox.", text(results, 1, R.id.text_content));
        assertEquals("4", text(results, 1, R.id.text_page_number));

        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Passing the search result back moves the viewer to index 3, with exactly one highlight
        // box there.
        shadowOf(viewer).receiveResult(started[0].intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(3, pageView(viewer).getPage());
        assertEquals(1, pageView(viewer).getSearchBoxes().length);
        // The word "fox." on the page, in points from the top left.
        assertEquals(136.7f, pageView(viewer).getSearchBoxes()[0].left, 0.5f);
        assertEquals(100f, pageView(viewer).getSearchBoxes()[0].bottom, 0.5f);

        // Turning to another page leaves its hits unmarked.
        viewer.findViewById(R.id.btn_previous).performClick();
        assertNull(pageView(viewer).getSearchBoxes());
    }

    @Test
    public void findsPersianThroughShapingAndArabicThroughLigatures() throws Exception {
        MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, intent(12)).setup().get();
        SearchActivity search = openSearch(viewer, new ShadowActivity.IntentForResult[1]);
        // Typed in plain letters, found in presentation forms: keheh's initial form comes from
        // the Persian characters table.
        RecyclerView results = search(search, "کتابها", 1);
        assertEquals("2", text(results, 0, R.id.text_page_number));
        assertEquals("\uFB90\uFE98\uFE8E\uFE91\uFEEC\uFE8E", text(results, 0, R.id.text_content));
        // Lam and meem stand as one ligature glyph (U+FCCC) in the file.
        results = search(search, "لما", 1);
        assertEquals("3", text(results, 0, R.id.text_page_number));
        assertEquals("\uFCCC\uFE8E", text(results, 0, R.id.text_content));
        // Runs any work still posted on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
