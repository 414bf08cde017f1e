/*
 * Tests CategoryActivity's category tree against LibraryServer. Each level is shown by the
 * fragment held in R.id.frame. The helpers lay the list out and read the name in a row, so the
 * checks see the rows as shown. One test filters the top level with the search box, drills from
 * category 10 into 11, and checks that the leaf starts Home filtered by it. The other checks that
 * back goes up one level and then closes the screen.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.idle;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.row;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport;
import com.mellevia.recycleview.ReadyListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @BeforeClass
    public static void startServer() {
        BrowseTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    private static ReadyListView list(CategoryActivity activity) {
        // The list is looked up inside the frame, which holds the current level's fragment.
        return (ReadyListView) activity.findViewById(R.id.frame).findViewById(R.id.list);
    }

    private static String name(CategoryActivity activity, int position) {
        return ((TextView) row(list(activity), position).findViewById(R.id.name)).getText().toString();
    }

    /** History (10) holds Biography (11), a leaf; the leaf opens Home filtered by it. */
    @Test
    public void drillDownFilterAndLeaf() {
        waitForSync();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity_.class).setup().get();
        idle();
        assertEquals("التاريخ", name(activity, 0));

        // A query with no match leaves one row showing the empty-result text, a partial word finds
        // the top category again, and an empty query restores the full level before the
        // drill-down.
        activity.mSearch.setQuery("xyz", false);
        idle();
        assertEquals(activity.getString(R.string.no_catogry), name(activity, 0));
        activity.mSearch.setQuery("تاريخ", false);
        idle();
        assertEquals("التاريخ", name(activity, 0));
        activity.mSearch.setQuery("", false);
        idle();

        // Clicking a category that has children opens its level and puts its name in the title.
        row(list(activity), 0).performClick();
        idle();
        assertEquals("التاريخ", activity.mTitle.getText().toString());
        assertEquals("السيرة", name(activity, 0));

        // Category 11 has no children, so the click starts Home with the SHOW_CATEGORY_LIST action
        // and the category's id and name, and this screen finishes.
        row(list(activity), 0).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.SHOW_CATEGORY_LIST, home.getAction());
        assertEquals(11, home.getIntExtra("mCategoryId", 0));
        assertEquals("السيرة", home.getStringExtra("mCategoryName"));
        assertTrue(activity.isFinishing());
    }

    /** Back from a sub-category goes up a level; at the top it only closes the screen. */
    @Test
    public void backGoesUpThenCloses() {
        waitForSync();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity_.class).setup().get();
        idle();
        row(list(activity), 0).performClick();
        idle();
        activity.findViewById(R.id.back).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("التاريخ", name(activity, 0));
        // The top level's fragment is kept, to show that the final back press closes the screen
        // without replacing that fragment.
        Object top = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        activity.findViewById(R.id.back).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertSame(top, activity.getSupportFragmentManager().findFragmentById(R.id.frame));
    }
}
