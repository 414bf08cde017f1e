/*
 * Holds two XML attribute namespace strings, a custom one and the standard Android one, and a zero
 * letter-spacing default.
 */
package nl.privoro;

public class PixlUIContants {

    public static String SCHEMA_URL = "http://schemas.android.com/apk/com.neopixl.pixlui";

    public static String SCHEMA_URL_OS = "http://schemas.android.com/apk/res/android";

    public class LetterSpacing {
        public static final float NORMAL = 0.0f;
    }
}
