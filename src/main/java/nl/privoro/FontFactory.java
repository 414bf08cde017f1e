/*
 * Loads typefaces from the app's assets under fonts/ and caches each one that loads, so later
 * requests for the same file name reuse it. Callers take the single instance from getInstance and
 * then call getFont; failures are logged and return null instead of throwing.
 */
package nl.privoro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the asset folder fonts/ and keeps each one by name.
 */
public class FontFactory {

    private static final String TAG = "FontFactory";

    private static final String FONTS_FOLDER = "fonts/";

    private static FontFactory sInstance;

    private final Context mContext;

    private final Map<String, Typeface> mFonts = new HashMap<String, Typeface>();

    private FontFactory(Context context) {
        // The application context lets the static instance outlive whatever activity was passed
        // in.
        mContext = context.getApplicationContext();
    }

    public static synchronized FontFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontFactory(context);
        }
        return sInstance;
    }

    /**
     * @return the typeface in fonts/<name>, or null when it can't be loaded.
     */
    public synchronized Typeface getFont(String name) {
        if (name == null) {
            return null;
        }
        Typeface typeface = mFonts.get(name);
        if (typeface == null) {
            String path = FONTS_FOLDER + name;
            try {
                // Opening and closing the asset first turns a missing file into an IOException,
                // which is logged below, before createFromAsset runs.
                InputStream in = mContext.getAssets().open(path);
                in.close();
                typeface = Typeface.createFromAsset(mContext.getAssets(), path);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Font not loaded: " + path, e);
                // Failed loads are not cached, so a later call for the same name tries the file
                // again.
                return null;
            }
            mFonts.put(name, typeface);
        }
        return typeface;
    }
}
