package nl.melvono.export;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.Locale;

/**
 * Shows the text in upper case, in the locale of the context.
 */
public class AllCapsTransformationMethod implements TransformationMethod2 {

    private final Locale mLocale;

    private boolean mLengthChangesAllowed = true;

    public AllCapsTransformationMethod(Context context) {
        mLocale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source == null) {
            return null;
        }
        String upper = source.toString().toUpperCase(mLocale);
        // Upper case can change the length (e.g. \u00df to SS); the source stays then unless allowed.
        if (!mLengthChangesAllowed && upper.length() != source.length()) {
            return source;
        }
        return upper;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
            int direction, Rect previouslyFocusedRect) {
    }

    @Override
    public void setLengthChangesAllowed(boolean allowLengthChanges) {
        mLengthChangesAllowed = allowLengthChanges;
    }
}
