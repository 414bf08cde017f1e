/*
 * Declares one boolean preference recording whether initial data has been fetched, false until it
 * is set.
 */
package com.evvavik.alqalam.data.persistor.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface InitialDataSharedPref {

    @DefaultBoolean(false)
    boolean isInitialDataRetrieved();
}
