package com.evvavik.alqalam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as a user would: lets app time pass and opens the screens the
 * app starts.
 */
public final class AppRun {

    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    private AppRun() {
    }

    /** Lets app time pass until the condition holds (background requests run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 50);
    }

    /** As waitFor, letting app time pass by the given step (0: none) between the checks. */
    public static void waitFor(BooleanSupplier condition, long stepMillis) {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(stepMillis);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle(stepMillis);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent of the screen the activity started last, or null. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen the activity started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = started(from);
        assertNotNull("no screen started", intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            sOpened.add(controller);
            idle(50);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the screens opened here, so none stays subscribed to the app's events. */
    public static void closeAll() {
        for (ActivityController<?> controller : sOpened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        sOpened.clear();
    }
}
