package com.evvavik.alqalam.business;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;

public class Locale {
    public static final String englishLocale = "en";
    public static final String arabicLocale = "ar";
    public static final String persianLocale = "fa";
    public static final String frenchLocale = "fr";
    public static final String indonisiLocale = "Id";
    public static final String turkeyLocale = "tr";
    public static final String russiLocale = "русский";
    public static final String benkalyLocale = "bn";
    private static String russiLocale2 = "ru";

    /**
     * This method use to check if the locale of the device currently equal to the selected locale by the user
     * if not, it update the configuration of the device to new selected locale
     *
     * @param context
     */

    public static void checkLocale(Context context) {

        // Uses the deprecated single locale field; getCurrentLocale below reads the locale list on
        // API 24 and later.
        java.util.Locale currentLocale = context.getResources().getConfiguration().locale;
        String lang = getCurrentSelectedLanguage();

        java.util.Locale selectedLocale;

        if (lang.equals(turkeyLocale)) {
            lang = turkeyLocale;
        } else if (lang.equals(russiLocale)) {
            // The stored Russian key is a native word, not an ISO code, so it is mapped to a language
            // code before building the Locale.
            lang = russiLocale2;
        } else if (lang.equals(indonisiLocale)) {
            lang = "in";
        }
        // The one-argument constructor treats the whole string as the language part.
        selectedLocale = new java.util.Locale(lang);

        if (currentLocale.getLanguage().equals(lang)) {
            return;
        } else {
            java.util.Locale.setDefault(selectedLocale);
            Configuration config = new Configuration();
            config.locale = selectedLocale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    /**
     * @param context The context of the Activity
     * @return Check which language of ( English , French , Arabic or Persian ) Actually supported in this project
     * true if only one language is supported, false if more than one language is supported
     */
    public static boolean supportOnlyOneLanguage(Context context) {
        // Only the four flags below are counted; other languages never affect the result. Zero
        // flags throws instead of returning.
        int count = 0;
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_ARABIC))
            count++;
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_ENGLISH))
            count++;
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_FRENCH))
            count++;
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_PERSIAN))
            count++;
        if (count == 1)
            return true;
        else if (count > 1)
            return false;
        else
            throw new RuntimeException("Count =" + String.valueOf(count) + "Can't Find Supported Language");

    }

    /**
     * @param context The context of the Activity
     * @return Get the value of the first supported language in this project (ar, en, fr or fa)
     */
    public static String getSupportedLanguage(Context context) {
        // Check order sets the priority: if several flags are set, Arabic wins, then English,
        // French, Persian.
        if (context.getResources().getBoolean(R.bool.IS_SUPPORT_ARABIC))
            return arabicLocale;
        else if (context.getResources().getBoolean(R.bool.IS_SUPPORT_ENGLISH))
            return englishLocale;
        else if (context.getResources().getBoolean(R.bool.IS_SUPPORT_FRENCH))
            return frenchLocale;
        else if (context.getResources().getBoolean(R.bool.IS_SUPPORT_PERSIAN))
            return persianLocale;
        else
            throw new RuntimeException("Can't Find Supported Language");
    }

    /**
     * @param context     The context of the Activity
     * @param languageKey The Key Of the Language (en,ar,fr)
     * @return true if the language Supported in this project/ false if it's not
     */
    public static boolean isSupported(Context context, String languageKey) {
        // A language is supported exactly when a language row exists for the key.
        if (language.getLanguage(context, languageKey) != null)
            return true;
        else
            return false;
    }

    /**
     * @return true if the writing_direction of the language that selected to display by user equal to ltr
     */
    public static boolean isLTR() {
        // An unknown or missing language returns false, so callers treat it as right-to-left.
        language lang = language.getLanguage(BaseApplication.context, getCurrentSelectedLanguage());
        if (lang != null)
            return lang.getLanguageWriting_direction().equals("ltr");
        else
            return false;

    }


    /**
     * Defaults to Arabic when nothing was stored (see MyPrefs).
     */
    public static String getCurrentSelectedLanguage() {
        return BaseApplication.sMyPrefs.getSelectedLanguage().get();
    }

    public static void setCurrentSelectedLanguage(String currentSelectedLanguage) {
        BaseApplication.sMyPrefs.getSelectedLanguage().put(currentSelectedLanguage);
    }

    public static String getLanguageName(language lang) {

        // getDisplayLanguage returns the key itself when the platform knows no name for it, e.g.
        // "xx" gives "xx"; the stored name is used then.
        java.util.Locale newLoc = new java.util.Locale(lang.getLanguageKey());
        String name = newLoc.getDisplayLanguage(newLoc);
        if (name.equals(lang.getLanguageKey()))
            return lang.getLanguageName();
        else
            return name;
    }


    public static java.util.Locale getCurrentLocale(Context context) {
        // On API 24 and later the first entry of the locale list is the primary locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }
}
