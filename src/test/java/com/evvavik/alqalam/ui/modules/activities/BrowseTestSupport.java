package com.evvavik.alqalam.ui.modules.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvavik.alqalam.AppRun;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.mellevia.recycleview.ReadyListView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.server.LibraryServer;

/**
 * Waits for the app's background work and the start-up sync against the server replacement, and
 * reaches the rows of a ReadyListView.
 */
public final class BrowseTestSupport {

    private BrowseTestSupport() {
    }

    /** Starts the server replacement, waiting while another test run on this machine holds its port. */
    public static void startServer() {
        LibraryServer.start();
    }

    public static void waitFor(BooleanSupplier condition) {
        AppRun.waitFor(condition);
    }

    public static void idle() {
        AppRun.idle(50);
    }

    /**
     * Waits until this test's start-up sync has stored categories, persons, books and then
     * collections (each call records its start time once stored; the book and collection calls
     * share one).
     */
    public static void waitForSync() {
        ApiPreferences preferences = ApiPreferences.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> preferences.get("book_last_updated_date") > 0
                && preferences.get("collection_last_updated_date") >= preferences.get("book_last_updated_date")
                && preferences.get("categories_last_updated_date") > 0
                && preferences.get("person_last_updated_date") > 0);
    }

    /** Takes the books' downloaded text and PDF away, as the delete screen does. */
    public static void notDownloaded(Integer... bookIds) {
        UpdateBooksHelper.deleteContentsOfBooks(Arrays.asList(bookIds));
        idle();
    }

    /** The row views the list shows, after laying it out. */
    public static View row(ReadyListView list, int position) {
        RecyclerView recycler = list.getmRecyclerView();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
