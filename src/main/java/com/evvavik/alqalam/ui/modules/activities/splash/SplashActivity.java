/*
 * Shows a full-screen splash image for one second, then sends the user on. On first install it
 * either stores the only supported language or shows a language dialog. On later launches it opens
 * the single-book reader when the app is set up for one book, and the home screen otherwise. The
 * delayed task is kept in a field so onDestroy can cancel it, and each path that moves on finishes
 * the splash so Back does not return to it.
 */
package com.evvavik.alqalam.ui.modules.activities.splash;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.home.LanguagesDialog;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;

public class SplashActivity extends Activity{

    private static final long SPLASH_TIME_OUT = 1000;
    private static final int BACK_GROUND_RESOURCE_ID = R.drawable.splash;

    private final Handler mHandler = new Handler();
    private Runnable mSplashRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, because requesting a window feature after
        // setContentView throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The view is built in code rather than from a layout, and FIT_XY stretches the drawable
        // to fill the screen without keeping its aspect ratio.
        ImageView backImage = new ImageView(getBaseContext());
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backImage.setImageResource(BACK_GROUND_RESOURCE_ID);

        // The image fills the whole view, so this color shows only through transparent parts of
        // the splash drawable.
        if (getResources().getBoolean(R.bool.HAS_CUSTOM_SPLASH_BG_COLOR)){
            backImage.setBackgroundColor(ContextCompat.getColor(this, R.color.splash_bg));
        }

        setContentView(backImage,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // The runnable is assigned inside the call so that onDestroy can remove exactly this
        // posted task.
        mHandler.postDelayed(mSplashRunnable = new Runnable() {

            @Override
            public void run() {
                // Handles the case where the activity was closed during the one-second delay, for
                // example by Back, but has not yet been destroyed.
                if (isFinishing()) return;
                // This method will be executed once the timer is over
                // Start your app main activity

                if (BaseApplication.sMyPrefs.firstInstall().get()){
                    if (Locale.supportOnlyOneLanguage(SplashActivity.this)){
                        Locale.setCurrentSelectedLanguage(Locale.getSupportedLanguage(SplashActivity.this));
                        setLocale();
                    }else {
                        // Otherwise the user chooses in a dialog. Moving on waits for its
                        // dismissal, so the splash stays open until then. A pick has already
                        // started home and finished the splash, so only a dismissal without a
                        // pick moves on here.
                        AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this)
                                .setView(R.layout.view_language)
                                .setCancelable(true)
                                .create();
                        LanguagesDialog.show(SplashActivity.this , dialog , true);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // This guard stops the next screen from being started a second
                                // time after a pick has already finished the splash.
                                if (!isFinishing()) setLocale();
                            }
                        });
                    }
                    // The flag is cleared right after the dialog is shown, not after a pick. If
                    // the process dies while the dialog is open, the next launch takes the
                    // returning-user path without asking.
                    BaseApplication.sMyPrefs.firstInstall().put(false);
                }
                else {
                    if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)){
                        ReaderOnePageActivity_.intent(SplashActivity.this).mBookId
                                (getResources().getInteger(R.integer.id_only_one_book)).start();
                    }
                    else {
                        // CLEAR_TOP removes any activities that sit above an existing HomeActivity
                        // in the task.
                        startActivity(new Intent(SplashActivity.this
                                , HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    finish();
                }


            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Without this the posted task could still fire after destruction and start the next
        // screen from a dead activity.
        mHandler.removeCallbacks(mSplashRunnable);
        super.onDestroy();
    }

    /**
     * Applies the stored language through Locale.checkLocale, then chooses the same destination as
     * the returning-user branch and finishes the splash.
     */
    private void setLocale(){
        Locale.checkLocale(this);
        if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)){
            ReaderOnePageActivity_.intent(SplashActivity.this)
                    .mBookId(getResources().getInteger(R.integer.id_only_one_book))
                    .start();
        }else {
            startActivity(new Intent(SplashActivity.this,
                    HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }
}
