/*
 * Static helpers that build a raw-resource URI from the package name and id, copy one stream into
 * another, and pull a YouTube video id out of a link.
 */
package nl.privoro;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Utils {

    public static String getRawPath(Context context, int id) {
        return String.format(Locale.US, "android.resource://%s/%d", context.getPackageName(), id);
    }

    public static Uri getRawURI(Context context, int id) {
        return Uri.parse(getRawPath(context, id));
    }

    /**
     * Writes only the bytes each read returned, until -1; neither stream is closed or flushed, so
     * the caller owns both.
     */
    public static void copyStream(InputStream from, OutputStream to) throws IOException {
        int read;
        byte[] buffer = new byte[1024];
        while ((read = from.read(buffer)) != -1) {
            to.write(buffer, 0, read);
        }
    }

    public static String getYoutubeID(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // Group 3 is the id of letters, digits, '-' and '_' after v/, embed/ or watch?...v=,
            // so a query of v=abc123&t=5 yields abc123; null, empty or unmatched input gives null.
            Pattern compiledPattern = Pattern.compile("\\s*((https?:)?/?/?www.youtube(?:-nocookie)?.com/(?:v|embed|watch\\?.*v=)/?([a-zA-Z0-9-_]+)).*");
            Matcher matcher = compiledPattern.matcher(url);
            if (matcher.find() && matcher.groupCount() == 3) {
                return matcher.group(3);
            }
        } catch (PatternSyntaxException e) {
        }
        return null;
    }
}
