/*
 * Watches a file path and, on a qualifying file event, reads the DownloadManager row for one
 * download id and turns its byte counts into a percentage. updateDownload can also be called
 * directly; with post true it broadcasts the percentage, book id and download id on the default
 * EventBus.
 */
package com.evvavik.alqalam.business.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;
import android.util.Log;

import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;

import de.greenrobot.event.EventBus;

public class DownloadsObserver extends FileObserver {
  long referenceId;
  int bookId;

  public DownloadsObserver(String path, long referenceId, int bookId) {
    super(path, FileObserver.ALL_EVENTS);
    this.referenceId = referenceId;
    this.bookId = bookId;
  }

  @Override
  public void onEvent(int event, String path) {
    Log.d("updateDownload", "onEvent(" + event + ", " + path + ")");
    // Only event code 2 triggers a progress query; every event is logged.
    if (event == 2) {
      Log.i("updateDownload", "0000000000000000");
      updateDownload(referenceId, bookId, true);
    }
  }

  /**
   * Returns 0 when the query finds no row; the finally block closes the cursor in all cases.
   */
  public static int updateDownload(long referenceId, int bookId, boolean post) {
    DownloadManager downloadManager =
        (DownloadManager) BaseApplication.context.getSystemService(Context.DOWNLOAD_SERVICE);
    DownloadManager.Query query = new DownloadManager.Query();
    query.setFilterById(referenceId);

    Cursor cursor = null;
    int progress = 0;
    try {
      cursor = downloadManager.query(query);
      if (cursor != null && (cursor.getCount() > 0)) {
        cursor.moveToFirst();
        float totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        float downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        // Example: 512 of 2048 bytes gives 25.0, which is truncated to 25.
        float p = (downloaded / totalSize) * 100;
        progress = (int) p;
        if (post) {
          EventBus.getDefault().post(new Events.UpdateDownloadPercent(progress, bookId,referenceId));
        }
        Log.i("updateDownload", "totalSize: " + totalSize + ", downloaded: " + downloaded + ", id:" + bookId + ", p:" + progress);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return progress;
  }
}
