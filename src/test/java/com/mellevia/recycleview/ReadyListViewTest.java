/*
 * Checks that a ReadyListView's empty view is visible after create with no data, and that it is
 * GONE once a row is set and the adapter is notified.
 */
package com.mellevia.recycleview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadyListViewTest {

    @Test
    public void emptyViewShowsOnlyWhileTheListIsEmpty() {
        ReadyListView list = new ReadyListView(RuntimeEnvironment.getApplication());
        list.setRowItemResId(R.layout.empty_view);
        list.create();
        assertEquals(View.VISIBLE, list.mEmptyView.getVisibility());

        list.setData(Arrays.asList("row"));
        list.getCycleAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, list.mEmptyView.getVisibility());
    }
}
