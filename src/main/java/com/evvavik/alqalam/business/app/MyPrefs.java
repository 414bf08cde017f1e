/*
 * Declares the app's stored preferences, read and written through the MyPrefs_ object held by
 * BaseApplication; each method's annotation gives the value returned before anything is saved.
 */
package com.evvavik.alqalam.business.app;

import com.evvavik.alqalam.business.Locale;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultFloat;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface MyPrefs {

    @DefaultString("")
    public String favoriteIds();

    @DefaultInt(20)
    int fontSizeDp() ;

    @DefaultFloat(0.5f)
    public float screenBrith();

    @DefaultBoolean(true)
    boolean firstInstall();

    @DefaultString("golden_lotus.ttf")
    String fontName();

    @DefaultString("")
    String pdf();

    @DefaultBoolean(true)
    boolean isShelfList();

    /**
     * Defaults to Arabic; Locale reads and writes this key as the user's chosen language.
     */
    @DefaultString(Locale.arabicLocale)
    String getSelectedLanguage();

    /**
     * Stays false until AppSpiceService copies the bundled database, and is set back to false
     * whenever that copy fails.
     */
    @DefaultBoolean(false)
    boolean isDbCopiedSuccessfully();

    @DefaultBoolean(false)
    boolean isBooksRetrieved();



}
