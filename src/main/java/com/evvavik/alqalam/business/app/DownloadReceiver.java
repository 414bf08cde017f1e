/*
 * Handles the system download manager's completion broadcast for book downloads.
 * downloadedComplete clears the book row's tracking for the finished download id, queries the
 * manager for that download and passes the cursor to saveFileAsPdf, which runs off the receiving
 * thread. For a successful download named after a numeric book id, the file is copied into the PDF
 * directory, added to the PDF list and a 100 percent progress event is posted. The manager entry
 * and the downloaded file are then removed, and a list refresh event is posted.
 */
package com.evvavik.alqalam.business.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.ui.widgets.RowBook;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;

@EReceiver
public class DownloadReceiver extends BroadcastReceiver {

    @ReceiverAction(actions = DownloadManager.ACTION_DOWNLOAD_COMPLETE)
    protected void downloadedComplete(Intent intent, final Context context) {
        // -1 is the default when the broadcast carries no download id; such intents are ignored.
        long refrence = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (refrence > -1) {
            RowBook.removeRequestRefference(refrence);
            RowBook.removeFileObserver(refrence);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(refrence);
            Cursor c = dm.query(query);
            // The cursor is left open here because saveFileAsPdf reads it and closes it.
            c.moveToFirst();
            saveFileAsPdf(refrence, c, context);

        }
    }

    @Background
    protected void saveFileAsPdf(long refrence, Cursor cursor, Context context) {
        // An empty cursor means the manager no longer knows this download id.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        if (cursor.getInt(columnIndex) != DownloadManager.STATUS_SUCCESSFUL) {
            cursor.close();
            return;
        }
        int localUriId = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));

        String filePath = cursor.getString(cursor
                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        cursor.close();
        if (filePath != null) {
            // Turns the manager's local URI string into a plain absolute file path.
            filePath = new File(Uri.parse(filePath).getPath()).getAbsolutePath();
        }

        // For example, a path ending in /42.pdf gives the name 42.pdf, which getBookId turns into
        // 42.
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());

        URI fileUri = URI.create(filePath);
        int bookId = getBookId(fileName);
        if (bookId > -1) {
            PdfFile pdfFile = new PdfFile();
            pdfFile.setBookId(bookId);
            pdfFile.setReference(refrence);
            try {
                String path = copyBook(fileUri.getPath(), PdfFile.getPdfDirectory());
                if (!TextUtils.isEmpty(path)) {
                    pdfFile.setPdfPath(path);
                    pdfFile.setBookName(path.substring(path.lastIndexOf('/') + 1, path
                            .length()));
                    pdfFile.setComplete(true);
                    PdfFile.addToPdfList(pdfFile);

                }
                // The 100 percent event is posted even when copyBook returned no path, as long as
                // nothing threw.
                EventBus.getDefault().post(new Events.UpdateDownloadPercent(100, bookId, refrence));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // This cleanup runs whether or not the copy succeeded: the manager entry is removed and
        // the downloaded file deleted, leaving only the copy in the PDF directory.
        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        dm.remove(localUriId);
        File file = new File(fileUri.getPath());
        if (file.exists()) {
            file.delete();
        }
        EventBus.getDefault().post(new Events.RefreshList());

    }

    /**
     * Removes every ".pdf" occurrence and parses the rest as an int, so 42.pdf gives 42; an empty
     * name gives -1, and a non-numeric name makes parseInt throw NumberFormatException.
     */
    private int getBookId(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        int bookId;
        if (fileName.contains(".pdf")) {
            fileName = fileName.replace(".pdf", "");
        }
        bookId = Integer.parseInt(fileName);
        return bookId;
    }


    /**
     * Copies the file at toFilePath into dir under the same file name, adding a trailing slash and
     * creating dir if needed; an existing file there is overwritten, and null is returned if the
     * copy throws.
     */
    private String copyBook(String toFilePath, String dir) {
        if (!dir.endsWith("/"))
            dir = dir + "/";

        File dirHandel = new File(dir);
        if (!dirHandel.isDirectory())
            dirHandel.mkdirs();
        String path = dir + toFilePath.substring(toFilePath.lastIndexOf('/') + 1, toFilePath.length());
        File f = new File(path);
        FileInputStream is;
        try {

            FileOutputStream out = new FileOutputStream(f, false);
            is = new FileInputStream(toFilePath);
            Utils.copyFile(is, out);

        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        // The target path is returned only when the copy succeeded.
        return path;
    }

    /**
     * Left empty: DownloadReceiver_ overrides onReceive and routes the completion action to
     * downloadedComplete.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
