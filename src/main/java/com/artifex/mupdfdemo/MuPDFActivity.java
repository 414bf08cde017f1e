package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.artifex.mupdfdemo.managers.LanguageDirection;

import java.util.Locale;

/**
 * The PDF viewer: shows one page of the file at a time and starts the outline, thumbnails, search
 * and share screens.
 */
public class MuPDFActivity extends Activity {
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_DIRECTION = "direction";
    public static final String EXTRA_LOCALE = "locale";

    public static Intent getLaunchIntent(Context context, Uri uri, int bookId, String body, LanguageDirection direction, Locale locale) {
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BODY, body);
        intent.putExtra(EXTRA_DIRECTION, direction);
        intent.putExtra(EXTRA_LOCALE, locale);
        return intent;
    }
}
