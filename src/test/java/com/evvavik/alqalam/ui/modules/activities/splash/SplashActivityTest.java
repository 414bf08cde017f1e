/*
 * Tests the splash screen's start-up routes with the library server running for the class. On
 * first install a language dialog appears, and both picking a language and cancelling the dialog
 * lead to exactly one start of the home screen. When firstInstall is already false, home starts
 * without a dialog. Pressing back during the splash starts nothing. closeAll after each test shuts
 * the activities a test opened.
 */
package com.evvavik.alqalam.ui.modules.activities.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.evvavik.alqalam.AppRun;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.mellevia.recycleview.ReadyListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() {
        LibraryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /**
     * Opens the splash and idles 1000 ms so that its delayed step, either showing the dialog or
     * starting home, has run before the caller checks.
     */
    private static SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        SplashActivity splash = AppRun.open(new Intent(app, SplashActivity.class));
        AppRun.idle(1000);
        return splash;
    }

    /**
     * Finds the language's index in the list from language.getLanguages, which the test uses as
     * the spinner position. It fails with the missing key named rather than returning -1.
     */
    private static int position(List<language> languages, String key) {
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getLanguageKey().equals(key)) return i;
        }
        throw new AssertionError("no language " + key);
    }

    @Test
    public void firstStartAsksLanguageThenOpensHomeOnceWithShelf() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spinner spinner = dialog.findViewById(R.id.settingsLanguagesSpinner);
        List<language> languages = language.getLanguages(splash);
        // Clicking the drop-down row picks the language the way a user would.
        spinner.getAdapter().getDropDownView(position(languages, "en"), null, spinner).performClick();
        AppRun.idle(100);
        Intent home = AppRun.started(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // started hands back the next started intent, so a second null proves home was started
        // only once.
        assertNull("home started twice", AppRun.started(splash));
        assertTrue(splash.isFinishing());
        assertEquals("en", Locale.getCurrentSelectedLanguage());
        // After a pick, firstInstall is false, so the next launch skips the dialog, as
        // laterStartGoesStraightToHome relies on.
        assertFalse(BaseApplication.sMyPrefs.firstInstall().get());

        HomeActivity activity = AppRun.open(home);
        ReadyListView shelf = activity.findViewById(R.id.bookList);
        // The shelf fills from the server after the home screen opens, so the test waits for a row
        // before reading the first book.
        AppRun.waitFor(() -> shelf.getCycleAdapter().getItemCount() > 0);
        assertEquals("The PDF Book", ((Book) shelf.getData().get(0)).getName());
    }

    @Test
    public void firstStartWithoutAPickStillOpensHome() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().cancel();
        AppRun.idle(100);
        assertEquals(HomeActivity.class.getName(), AppRun.started(splash).getComponent().getClassName());
        assertNull(AppRun.started(splash));
    }

    @Test
    public void leavingDuringTheSplashOpensNothing() {
        // Clearing firstInstall skips the language dialog, so back is the only thing that can stop
        // the start of home.
        BaseApplication.sMyPrefs.firstInstall().put(false);
        SplashActivity splash = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        splash.onBackPressed();
        // Waits the same 1000 ms as launch, long enough for home to have started had back not been
        // pressed.
        AppRun.idle(1000);
        assertNull(AppRun.started(splash));
    }

    @Test
    public void laterStartGoesStraightToHome() {
        BaseApplication.sMyPrefs.firstInstall().put(false);
        SplashActivity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), AppRun.started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
