/*
 * Groups static Android helpers for storage files, asset and database copying, time checks and
 * countdowns, YouTube ID and regex extraction, unit conversion, connectivity and screen checks,
 * content-URI lookup and account email. Nested types support these: a listener base for countdown
 * callbacks, a background download task that shows progress in a dialog, and a holder for path
 * lists. No method keeps state between calls, and copyFile(Context, String) reuses the
 * stream-copying copyFile.
 */
package com.mellevia.robo.robospice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import com.mellevia.robo.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class Utils {
    public static int getResId(String str) {
        try {
            // Looks up the generated drawable resource class by reflection: a field named str
            // gives that drawable's id. Any failure, including a null or unknown name, yields -1.
            return R.drawable.class.getField(str).getInt(null);
        } catch (Exception exception) {
            return -1;
        }
    }

    public static boolean isFileExists(String filePathAfterExternalStorageDirectory) {
        // The argument is appended directly to the storage root path, so it must begin with a
        // separator. For example, "/a.txt" becomes the root path followed by /a.txt.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filePathAfterExternalStorageDirectory);
        return f.exists();
    }

    public static boolean deleteFile(String filePathAfterExternalStorageDirectory) {
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filePathAfterExternalStorageDirectory);
        return f.delete();
    }

    public static Date nowDate() {
        return Calendar.getInstance().getTime();
    }

    public static boolean timeAgo(Date date, int minute) {
        // Integer division truncates: a date 119,000 ms ago gives 1 minute, so timeAgo(d, 2) is
        // false. A future date gives a negative difference and so false for any positive minute.
        long diff = nowDate().getTime() - date.getTime();
        diff /= 1000;
        diff /= 60;
        return diff >= minute;
    }

    public static CountDownTimer createCountDownTimer(long totalMilliseconds, final MyGeneralListener countDownListener) {
        // The duration is padded by 1000 ms, so 5000 runs about 6000 ms. The 1 ms interval asks
        // for a tick as often as the timer can deliver one.
        return new CountDownTimer((totalMilliseconds + 1000), 1) {
            @Override
            public final void onTick(long millisUntilFinished) {
                countDownListener.onTick(millisUntilFinished);
            }

            @Override
            public final void onFinish() {
                countDownListener.onFinish();
            }
        };
    }

    public static void dumpIntent(Intent i) {

        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                sb.append("[").append(key).append("=")
                        .append(bundle.get(key)).append("]");
            }
        }
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 only at end of stream. Each pass writes just the bytes actually read, so
        // a final read of 300 bytes writes 300, not 1024. Neither stream is closed here.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static byte[] getImageBinary(Bitmap bi) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored by the encoder.
        bi.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static String getYoutubeVideoId(String youtubeUrl) {
        String video_id = "";
        // Only non-blank strings starting with "http" are matched; anything else returns the empty
        // string.
        if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.startsWith("http")) {

            String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            CharSequence input = youtubeUrl;
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.matches()) {
                String groupIndex1 = matcher.group(7);
                // Only an 11-character capture is accepted; any other length leaves the result
                // empty.
                if (groupIndex1 != null && groupIndex1.length() == 11)
                    video_id = groupIndex1;
            }
        }
        return video_id;
    }

    public static String millS_to_clockString(long millis) {
        // The value is formatted as a time of day in the device's default time zone. Only in UTC
        // does 3,723,000 ms show as 01:02:03, and values of a day or more wrap around.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date date = new Date(millis);
        return sdf.format(date);
    }

    public static File copyFile(Context context, String fileName) {
        File file = null;
        try {
            // An existing file in the app's files directory is returned without copying, so a
            // changed asset is not picked up.
            file = new File(context.getFilesDir(), '/' + fileName);
            if (file.exists())
                return file;
            InputStream in = context.getAssets().open(fileName);
            try {
                // openFileOutput takes a bare name and writes into the same files directory
                // checked above, so the returned File points at the copy.
                OutputStream out = context.openFileOutput(file.getName(), Context.MODE_PRIVATE);
                try {
                    Utils.copyFile(in, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

        } catch (Exception exception) {
            // On any failure an error toast is shown and the File is still returned, but it may be
            // missing or partial, so callers must check it.
            Toast.makeText(context, "خطأ في نسخ الملف", Toast.LENGTH_LONG).show();
        }
        return file;
    }

    public static boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // True when at least one activity can handle a generic PDF view intent as a
        // default-category match.
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static int getDp(Context context, int value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies by the screen density and truncates. For example, 10 dp at density 1.5 gives
        // 15 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
        return px;
    }

    public static int getPx(Context context, int value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // COMPLEX_UNIT_PX returns the value unchanged, so for ordinary sizes the result equals the
        // input.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, value, displayMetrics);
        return px;
    }

    public static ArrayList<String> getRegexMatchList(String from, String regex) {
        ArrayList<String> list = new ArrayList<>();
        // An invalid pattern is swallowed and gives an empty list, the same result as no matches.
        // For example, \d+ on a1b22 gives [1, 22].
        try {
            Pattern patt = Pattern.compile(regex);
            Matcher matcher = patt.matcher(from);
            while (matcher.find()) {
                list.add(matcher.group());
            }
        } catch (PatternSyntaxException ex) {
        }
        return list;
    }

    public static String getLastFromRegex(ArrayList<String> list) {
        // Returns the last match from a getRegexMatchList result, or the empty string when nothing
        // matched.
        if (!list.isEmpty()) {
            return list.get(list.size() - 1);
        } else {
            return "";
        }
    }

    public static boolean isNetworkAvailableAndConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network yields false. Otherwise the network must be both available and
        // connected or connecting.
        if (networkInfo != null) {
            isNetworkAvailable = networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
        }
        return isNetworkAvailable;
    }

    public static boolean isTablet(Context context) {
        // The masked size constants increase with screen size, so both the large and extra-large
        // classes count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {

        // A null URI gives the empty string. Other cases fall back to the URI's own path when the
        // data column can't be read.
        if (uri == null) return "";

        String filePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Uses the data column of the first row when the cursor has a row and the column
                // exists. Otherwise it uses the URI's path, as for a file URI.
                filePath = (cursor.moveToFirst() && columnIndex >= 0) ? cursor.getString(columnIndex) : uri.getPath();
            } finally {
                cursor.close();
            }
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }

    public static void log(String TAG, String Message) {
        int maxLogSize = 4096;
        if (Message.length() > maxLogSize) {
            int chunkCount = Message.length() / maxLogSize;     // integer division
            for (int i = 0; i < chunkCount; i++) {
                int max = maxLogSize * (i + 1);
                try {
                    String string = Message.substring((maxLogSize * i), max);
                } catch (IndexOutOfBoundsException ex){
                    ex.getMessage();
                }
            }
            if (Message.length() % maxLogSize != 0) {
                String string = Message.substring((maxLogSize * chunkCount), Message.length());
            }
        }
    }

    public static String readStringFromResource(InputStream inputStream) {
        StringBuffer sb = new StringBuffer();
        String line = "";
        try {
            // Uses the platform default charset and joins lines without their breaks, so "a\nb"
            // reads back as "ab". Any IO error returns null rather than partial text.
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            try {
                while ((line = in.readLine()) != null)
                    sb.append(line);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException fe) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }

    public static void exportDatabse(Context context, String databaseName) {
        try {
            // If external storage is unavailable this can be null. The resulting exception is
            // caught below, and nothing is copied.
            File sd = context.getExternalFilesDir("asubfoldername").getAbsoluteFile();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                // Combined with the system data directory, this resolves to the app's databases
                // folder; File collapses the repeated separators.
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//" + databaseName;
                String backupDBPath = "backupname123.db";
                File currentDB = new File(data, currentDBPath);
                long totalSpace = currentDB.getTotalSpace();
                File backupDB = new File(sd, backupDBPath);
                backupDB.setWritable(true);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    try {
                        long currentSpace = src.size();
                        // FileOutputStream truncates any existing backup file before the channel
                        // copy starts at position 0.
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();
                        try {
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            dst.close();
                        }
                    } finally {
                        src.close();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public static void copyDataBase(String DB_NAME, InputStream myInput, String outFileName) throws IOException {

        // Any existing output file is deleted first, and only the immediate parent directory is
        // created. If a higher directory is missing, mkdir fails and the FileOutputStream below
        // throws.
        File fl = new File(outFileName);
        if (fl.exists())
            fl.delete();

        File f = fl.getParentFile();
        f.mkdir();
        fl.setWritable(true);
        fl.setReadable(true);
        fl.setExecutable(true);

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        try {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[4096];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
        } finally {
            myOutput.close();
        }
        // myInput is closed only after a successful copy. If writing throws, the caller still owns
        // the open input stream.
        myInput.close();
    }

    public static void downloadOpenRemotePdf(Activity activity, String url, String finalName, long fileSize) {
    }

    /**
     * Both callbacks default to no-ops, so subclasses override only what they need.
     * createCountDownTimer forwards each tick's remaining milliseconds and the finish event here.
     */
    public static abstract class MyGeneralListener {
        public void onTick(long counter) {
        }

        public void onFinish() {
        }
    }

    public static class UserEmailFetcher {
        public static String getEmail(Context context) {
            // Returns the name of the first account of type com.google in the order AccountManager
            // reports them, or null when there is none.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            Account account;
            if (accounts.length > 0) {
                account = accounts[0];
            } else {
                account = null;
            }
            if (account == null) {
                return null;
            } else {
                return account.name;
            }
        }
    }

    /**
     * Downloads the URL in arr[0] into the app's files directory under the name in arr[1]. Bytes
     * read are reported to a progress dialog that the constructor creates and shows, so the task
     * must be constructed on the UI thread.
     */
    static class DownloadTask extends AsyncTask<String, Long, File> {
        Activity activity;
        Long fileSize;
        ArrayList<String> fileNames;
        ProgressDialog progressDialog;

        public DownloadTask(Activity activity, ArrayList<String> fileNames, Long fileSize) {
            this.activity = activity;
            this.fileSize = fileSize;
            this.fileNames = fileNames;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("...جاري تنزيل الملف من الانترنت");
            progressDialog.setCancelable(false);
            // fileSize must not be null, because it is unboxed here. A positive size switches the
            // dialog to a horizontal bar whose maximum is the size truncated to int; zero or less
            // keeps the indeterminate style.
            if (this.fileSize > 0) {
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(this.fileSize.intValue());
            }
            progressDialog.show();
        }

        @Override
        protected File doInBackground(String... arr) {
            File file = null;
            try {
                HttpRequest request = HttpRequest.get(arr[0]);
                // Only a response for which ok() holds is written to the file; otherwise the
                // method returns null.
                if (request.ok()) {
                    file = new File(activity.getFilesDir(), '/' + arr[1]);
                    file.setReadable(true, false);
                    file.setExecutable(true, false);
                    request.downloadProgress(new HttpRequest.DownloadProgress() {
                        @Override
                        public void onDownload(long read, long total) {
                            // Runs on the worker thread. publishProgress hands read and total to
                            // onProgressUpdate on the UI thread.
                            publishProgress(read, total);
                        }
                    });
                    request.receive(file);
                    return file;
                }

            } catch (Exception exception) {
                String o = exception.getMessage();
                try {
                    // file is still null if the failure came before it was created. The inner
                    // catch absorbs that exception, so any error ends in a null result.
                    file.delete();
                } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (progressDialog != null) {
                // values[0] is the number of bytes read. With an unknown size only kilobytes so
                // far are shown, so 5,000 bytes reads as (4/?) KB.
                if (this.fileSize <= 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("(").append(values[0] / 1024).append("/?) KB");
                    progressDialog.setMessage(stringBuilder.toString());
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(values[0]).append("/").append(this.fileSize);
                    String s = stringBuilder.toString();
                    double percentComplete = ((float) values[0]) / (this.fileSize);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(percentComplete).append(",").append((int) percentComplete * 100);
                    String s2 = stringBuilder.toString();
                    // Progress is the byte count truncated to int, matching the dialog maximum set
                    // from the same size in the constructor.
                    progressDialog.setProgress(values[0].intValue());
                }
            }
        }

        @Override
        protected void onPostExecute(File result) {
        }
    }

    /**
     * Mutable holder of path strings. setPaths stores the given list itself, so later changes to
     * that list show through getPaths.
     */
    static class ReleaseFilesStatus {
        List<String> paths = new ArrayList<>();

        public List<String> getPaths() {
            return paths;
        }

        public void setPaths(List<String> paths) {
            this.paths = paths;
        }
    }
}
