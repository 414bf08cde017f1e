/*
 * Checks that a RowBookIndex row bound again by bindViews for an entry without a page stops
 * posting ShowPage events. The test registers itself on the default EventBus and records each
 * event's page number. It unregisters in finally so that later events never reach it.
 */
package com.evvavik.alqalam.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.fragments.BookIndexFragment;
import com.evvavik.alqalam.ui.modules.fragments.BookIndexFragment_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RowBookIndexTest {

    private final List<Integer> shown = new ArrayList<>();

    /**
     * EventBus finds this public onEvent method by its name and event type; each call adds the
     * page number to shown.
     */
    public void onEvent(Events.ShowPage event) {
        shown.add(event.pageNum);
    }

    /** A row with a page goes to it; reused for an entry without a page, a tap does nothing. */
    @Test
    public void recycledRowWithoutPageIgnoresTap() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.row_book_index, null);
        RowBookIndex row = (RowBookIndex) view;
        BookIndexFragment fragment = BookIndexFragment_.builder().build();
        EventBus.getDefault().register(this);
        try {
            // The third TitleBuilder argument is the page. The first bind uses page 3 and the
            // second uses 0, so exactly one event with 3 and a hidden page number show that a page
            // of 0 ignores the tap.
            row.bindViews(fragment.new TitleBuilder("<p>أ</p>", 1, 3), 0);
            row.performClick();
            row.bindViews(fragment.new TitleBuilder("<p>ب</p>", 2, 0), 1);
            row.performClick();
            assertEquals(1, shown.size());
            assertEquals(3, (int) shown.get(0));
            assertEquals(View.GONE, row.mPageNum.getVisibility());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
