/*
 * Hands out a lazily created helper for the initial-data flag preferences, held in a static field
 * that the generated subclass also assigns.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class InitialDataPersistor {

    @Pref
    public static InitialDataSharedPref_ sharedPref;

    public static InitialDataSharedPref_ getInstance(Context context) {
        if (sharedPref == null) {
            sharedPref = new InitialDataSharedPref_(context);
        }
        return sharedPref;
    }
}
