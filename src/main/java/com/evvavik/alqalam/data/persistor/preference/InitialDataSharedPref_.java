/*
 * Wraps a private preferences file for the initial-data flag: reads go through the field returned
 * by isInitialDataRetrieved, and writes go through the editor returned by edit.
 */
package com.evvavik.alqalam.data.persistor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class InitialDataSharedPref_
        extends SharedPreferencesHelper
{

    public InitialDataSharedPref_(Context context) {
        // Mode 0 is private mode; the file name depends on the Context's class, so passing
        // different kinds of Context opens different files.
        super(context.getSharedPreferences((getLocalClassName(context)+"_InitialDataSharedPref"), 0));
    }

    public InitialDataSharedPrefEditor_ edit() {
        return new InitialDataSharedPrefEditor_(getSharedPreferences());
    }

    /**
     * Strips the package prefix from the Context's class name; with package com.example.app,
     * com.example.app.MainActivity gives MainActivity, while com.example.appx.Foo keeps its full
     * name because the character after the prefix is not a dot.
     */
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        if ((((!className.startsWith(packageName))|| (className.length()<= packageLen))||(className.charAt(packageLen) != '.'))) {
            return className;
        }
        return className.substring(packageLen + 1);
    }

    public BooleanPrefField isInitialDataRetrieved() {
        return booleanField("isInitialDataRetrieved", false);
    }

    public static final class InitialDataSharedPrefEditor_
            extends EditorHelper<InitialDataSharedPrefEditor_>
    {


        InitialDataSharedPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<InitialDataSharedPrefEditor_> isInitialDataRetrieved() {
            return booleanField("isInitialDataRetrieved");
        }

    }

}
