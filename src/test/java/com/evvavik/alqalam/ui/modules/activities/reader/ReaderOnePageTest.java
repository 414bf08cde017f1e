package com.evvavik.alqalam.ui.modules.activities.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderOnePageTest extends ReaderTestBase {

    @Test
    public void opensAndPaginates() {
        ReaderOnePageActivity reader = open();
        // index, two chapters, subject, h4 and h5: one page each
        assertEquals(6, reader.getContentView().getPageSize());
        assertTrue(reader.vContentOfText.getText().toString().contains("المقدمة"));
    }
}
