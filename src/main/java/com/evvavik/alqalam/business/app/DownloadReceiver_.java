/*
 * Subclass that routes the download-complete broadcast to the parent's handler and runs
 * saveFileAsPdf on a background executor instead of the receiving thread.
 */
package com.evvavik.alqalam.business.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.androidannotations.api.BackgroundExecutor;

public final class DownloadReceiver_
        extends DownloadReceiver {

    public final static String ACTIONS_DOWNLOADED_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only the download-complete action is handled; any other action returns with no effect.
        if (ACTIONS_DOWNLOADED_COMPLETE.equals(action)) {
            downloadedComplete(intent, context);
            return;
        }
    }

    private void init_(Context context) {
    }

    @Override
    protected void saveFileAsPdf(final long refrence_, final Cursor cursor_, final Context context_) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Errors from the background copy go to the default uncaught exception handler
                    // instead of being lost on the executor thread.
                    DownloadReceiver_.super.saveFileAsPdf(refrence_, cursor_, context_);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
