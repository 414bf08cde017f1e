package com.evvavik.alqalam;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuildTest {
    @Test
    public void resourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0x7f0900ce, R.id.do_search);
        assertEquals("Al-Qalam", context.getString(R.string.app_name));
    }
}
