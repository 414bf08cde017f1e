/*
 * Drives the app one screen per pass of a loop: let looper time run, wait for the shelf once home
 * is reached, save a PNG of the screen and of any dialog still showing, pick the English row in
 * that dialog, then open the intent the screen started. The loop ends on the first screen that
 * starts nothing, which must be home with a filled shelf. AppRun records each opened controller,
 * so the finally block tears every screen down even after a failed assertion.
 */
package com.evvavik.alqalam;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.splash.SplashActivity;
import com.mellevia.recycleview.ReadyListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import standin.server.LibraryServer;

/**
 * The start command: runs the server replacement, launches the app at its launcher screen, lets
 * app time pass, follows each screen the app starts and writes a picture of each under
 * target/screens/. On the first start it picks English in the language choice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Before the app is made: its start-up sync asks the server at once. */
    @BeforeClass
    public static void startServer() {
        LibraryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    @Test
    public void startReachesHomeWithTheShelfFilled() throws IOException {
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; that result is not needed, since
        // only the later file writes can fail.
        dir.mkdirs();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Activity screen = AppRun.open(new Intent(app, SplashActivity.class));
            int shot = 0;
            while (true) {
                // 1500 ms of main-looper time lets delayed work the screen posted run, so its next
                // start, if any, is queued before it is read.
                AppRun.idle(1500);
                if (screen instanceof HomeActivity) {
                    ReadyListView shelf = screen.findViewById(R.id.bookList);
                    // The shelf fills from requests on real threads, so this polls until the
                    // adapter holds at least one item.
                    AppRun.waitFor(() -> shelf.getCycleAdapter().getItemCount() > 0);
                    AppRun.idle(1000);
                }
                // ++shot numbers files in visit order, e.g. 1-SplashActivity.png, then
                // 2-language.png if a dialog showed.
                draw(screen.getWindow().getDecorView(), new File(dir, ++shot + "-" + screen.getClass().getSimpleName() + ".png"));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog may be one dismissed on an earlier pass, so it is handled only
                // while still showing.
                if (dialog != null && dialog.isShowing()) {
                    draw(dialog.getWindow().getDecorView(), new File(dir, ++shot + "-language.png"));
                    Spinner spinner = dialog.findViewById(R.id.settingsLanguagesSpinner);
                    List<language> languages = language.getLanguages(screen);
                    // Finds the index of the "en" entry; with no such key, get throws and the test
                    // fails.
                    int en = 0;
                    while (!languages.get(en).getLanguageKey().equals("en")) en++;
                    spinner.getAdapter().getDropDownView(en, null, spinner).performClick();
                    AppRun.idle(100);
                }
                // A screen that started nothing gives null, which ends the loop.
                Intent next = AppRun.started(screen);
                if (next == null) break;
                screen = AppRun.open(next);
            }
            assertTrue(screen instanceof HomeActivity);
            assertTrue(((ReadyListView) screen.findViewById(R.id.bookList)).getCycleAdapter().getItemCount() > 0);
        } finally {
            AppRun.closeAll();
        }
    }

    private static void draw(View view, File file) throws IOException {
        // A view never laid out, such as a dialog's decor view, is measured within 320 by 470
        // pixels and placed at the origin so the bitmap gets a size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
