/*
 * Each instance rebuilds the preferences helper from its context and stores it in the inherited
 * static field, so the most recently created or rebound instance decides which file every reader
 * of that field uses.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;

public final class InitialDataPersistor_
        extends InitialDataPersistor
{

    private Context context;

    private InitialDataPersistor_(Context context) {
        this.context = context;
        init_();
    }

    public static InitialDataPersistor_ getInstance_(Context context) {
        return new InitialDataPersistor_(context);
    }

    private void init_() {
        sharedPref = new InitialDataSharedPref_(context);
    }

    public void rebind(Context context) {
        this.context = context;
        init_();
    }

}
