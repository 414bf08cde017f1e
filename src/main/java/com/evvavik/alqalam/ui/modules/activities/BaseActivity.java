package com.evvavik.alqalam.ui.modules.activities;

import android.content.Intent;
import android.os.Bundle;

import com.evvavik.alqalam.R;

/**
 * The set-up order of the app's screens: preInitialize runs in onCreate before the layout is
 * set; once the generated subclass has bound the views it calls onAfterView, which runs
 * onInitialize and then afterInitialize, unless preInitialize returned false.
 */
public abstract class BaseActivity extends ActionBarActivity {

    private boolean mInitialize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitialize = preInitialize();
    }

    protected boolean preInitialize() {
        return true;
    }

    protected void onAfterView() {
        if (mInitialize) {
            onInitialize();
            afterInitialize();
        }
    }

    protected void onInitialize() {
    }

    /**
     * Whether the screen uses its own request service; a screen that loads nothing from the
     * server returns false.
     */
    protected boolean runSpice() {
        return true;
    }

    /**
     * Offers the text to the apps that can send it.
     */
    public void shareContent(String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }
}
