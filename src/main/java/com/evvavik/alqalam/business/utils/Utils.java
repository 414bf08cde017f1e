/*
 * Independent static helpers with no shared state: checking whether a package is installed,
 * copying streams and a database file, converting dp to pixels, logging long messages in chunks,
 * building a mark-tolerant search regex, and preparing a loading dialog.
 */
package com.evvavik.alqalam.business.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;

import com.evvavik.alqalam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Utils {


    /**
     * For checking a package "Exists" or "Not Exists"
     */
    public static boolean isPackageExisted(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, the only case
            // reported as false.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Copies until end of stream in 1 KB steps; neither stream is flushed or closed here.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }


    public static int getDp(final Context context, final float dp) {
        // The int cast truncates, e.g. 1.5 dp at density 1.5 gives 2.25 px, returned as 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void log(String tag, String msg) {
        final int MAX_LOG_LENGTH = 4 * 1024;
        if (msg.length() <= MAX_LOG_LENGTH) {
            Log.i(tag, msg);
        } else {
            // Example: 10000 chars gives lastPosition 2, so chunks 0-4096 and 4096-8192, then the
            // remainder 8192-10000 because 10000 % 4096 = 1808.
            int lastPosition = msg.length() / MAX_LOG_LENGTH;
            for (int i = 0; i < lastPosition; i++) {
                int startIndex = i * MAX_LOG_LENGTH;
                int endIndex = startIndex + MAX_LOG_LENGTH;
                try {
                    Log.i(tag, msg.substring(startIndex, endIndex));

                } catch (IndexOutOfBoundsException e) {
                    Log.i(tag, e.getMessage());
                }
            }
            if (msg.length() % MAX_LOG_LENGTH != 0) {
                Log.i(tag, msg.substring(lastPosition * MAX_LOG_LENGTH, msg.length()));
            }
        }
    }

    public static void copyDataBase(String path, InputStream myInput,
                                    String mPath) throws IOException {
        File file = new File(mPath);
        // Any existing file is replaced, and only the immediate parent directory is created, not
        // further ancestors.
        if (file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdir();
        file.setWritable(true);
        file.setReadable(true);
        file.setExecutable(true);
        // Open the target file as the output stream
        OutputStream myOutput = new FileOutputStream(file);
        try {
            // transfer byte to inputfile to outputfile
            byte[] buffer = new byte[4096];
            int length;
            // Stops when read returns 0 or -1.
            while ((length = myInput.read(buffer)) > 0) {

                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            // Close the streams
            try {
                // Output is closed before input even if its close throws, so both streams end
                // closed, including the caller's input.
                myOutput.close();
            } finally {
                myInput.close();
            }
        }

    }


    public static String getRegexForWord(String searchWord) {
        String word = "";
        for (int i = 0; i < searchWord.length(); i++) {
            // Each character is followed by \p{M}* so combining marks in the text may sit between
            // matched letters, and non letter or digit characters are backslash escaped, e.g. "ab"
            // becomes "a\p{M}*b\p{M}*".
            word += (Character.isLetterOrDigit(searchWord.charAt(i)) ? "" : "\\") + searchWord.charAt(i) + "\\p{M}*";
        }
        // Each listed code point is replaced by a class holding its alternatives, so any of them
        // in the text matches.
        word = word.replaceAll("\u0643|\u06a9", "[\u0643|\u06a9]");
        word = word.replaceAll("\u064a|\u0649|\u06cc", "[\u064a|\u0649|\u06cc]");
        word = word.replaceAll("\u0629|\u06c0", "[\u0629|\u06c0]");
        Log.i("searchWord", word);
        return word;
    }


    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // The returned dialog is not showing; callers must call show(). It is shown and
            // dismissed once here so its own creation runs before the custom layout replaces the
            // content.
            dialog.show();
        } catch (Exception e) {
        } finally {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Color 0 makes the window background transparent, so only the loading_dialog layout is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.loading_dialog);
        return dialog;
    }
}
