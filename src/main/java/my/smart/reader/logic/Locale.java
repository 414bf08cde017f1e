/*
 * Holds language codes and decides text direction: isLTR is true only for the English, French and
 * Russian codes, so Persian, Arabic, null and any other code count as right-to-left.
 */
package my.smart.reader.logic;

public class Locale {
    public static final String persianLocale = "fa";
    public static final String arabicLocale = "ar";
    public static final String englishLocale = "en";
    public static final String russianLocale = "ru";
    public static final String frenchLocale = "fr";


    public static boolean isLTR(String bookLocale) {
        // todo: get all ltr language codes
        return englishLocale.equals(bookLocale) || frenchLocale.equals(bookLocale) ||
                russianLocale.equals(bookLocale);
    }
}
