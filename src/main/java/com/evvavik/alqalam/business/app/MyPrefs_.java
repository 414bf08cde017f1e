/*
 * Gives typed read and write access to one SharedPreferences file whose name depends on the
 * context's class. Each getter on the outer class returns a field bound to a fixed key, with a
 * default that is returned while the key is unset. To change values, call edit(), set fields
 * through the nested editor's methods, and then apply or commit through EditorHelper. Both classes
 * share the same key strings, so a key renamed in one must be renamed in the other.
 */
package com.evvavik.alqalam.business.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_ extends SharedPreferencesHelper {

  public MyPrefs_(Context context) {
    // The file name is the context's class name, shortened by getLocalClassName, plus "_MyPrefs",
    // and 0 is the private mode. Contexts of different classes therefore read separate files
    // unless both resolve to the same name.
    super(context.getSharedPreferences(getLocalClassName(context) +"_MyPrefs", 0));
  }

  public MyPrefsEditor_ edit() {
    // The editor works on the same SharedPreferences as this helper, and its changes are stored
    // only when applied or committed.
    return new MyPrefsEditor_(getSharedPreferences());
  }

  private static String getLocalClassName(Context context) {
    String packageName = context.getPackageName();
    String className = context.getClass().getName();
    int packageLen = packageName.length();
    // Example: for package "com.x", the class "com.x.ui.Main" gives "ui.Main". For "com.xy.Main",
    // charAt(5) is 'y' rather than '.', so the full name is returned unchanged.
    if (!className.startsWith(packageName) || className.length() <= packageLen || className.charAt(packageLen) != '.') {
      return className;
    }
    return className.substring(packageLen + 1);
  }

  public StringPrefField getSelectedLanguage() {
    // The stored key is the literal string "getSelectedLanguage", and the editor uses the same
    // key. A read returns "ar" until a value is written.
    return stringField("getSelectedLanguage", "ar");
  }

  public BooleanPrefField isBooksRetrieved() {
    return booleanField("isBooksRetrieved", false);
  }

  public BooleanPrefField isDbCopiedSuccessfully() {
    return booleanField("isDbCopiedSuccessfully", false);
  }

  public BooleanPrefField isShelfList() {
    return booleanField("isShelfList", true);
  }

  public StringPrefField favoriteIds() {
    return stringField("favoriteIds", "");
  }

  public StringPrefField pdf() {
    return stringField("pdf", "");
  }

  public BooleanPrefField firstInstall() {
    return booleanField("firstInstall", true);
  }

  public StringPrefField fontName() {
    return stringField("fontName", "golden_lotus.ttf");
  }

  public IntPrefField fontSizeDp() {
    // A read returns 20 while nothing is stored, and the same holds for the other defaults here:
    // false, true, empty string, or 0.5F.
    return intField("fontSizeDp", 20);
  }

  public FloatPrefField screenBrith() {
    return floatField("screenBrith", 0.5F);
  }

  /**
   * Each method returns an editor field bound to the same key as the outer getter of that name,
   * and each returns this editor so that calls can be chained.
   */
  public static final class MyPrefsEditor_ extends EditorHelper<MyPrefsEditor_> {

    MyPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public StringPrefEditorField<MyPrefsEditor_> getSelectedLanguage() {
      return stringField("getSelectedLanguage");
    }

    public BooleanPrefEditorField<MyPrefsEditor_> isBooksRetrieved() {
      return booleanField("isBooksRetrieved");
    }

    public BooleanPrefEditorField<MyPrefsEditor_> isDbCopiedSuccessfully() {
      return booleanField("isDbCopiedSuccessfully");
    }

    public BooleanPrefEditorField<MyPrefsEditor_> isShelfList() {
      return booleanField("isShelfList");
    }

    public StringPrefEditorField<MyPrefsEditor_> favoriteIds() {
      return stringField("favoriteIds");
    }

    public StringPrefEditorField<MyPrefsEditor_> pdf() {
      return stringField("pdf");
    }

    public BooleanPrefEditorField<MyPrefsEditor_> firstInstall() {
      return booleanField("firstInstall");
    }

    public StringPrefEditorField<MyPrefsEditor_> fontName() {
      return stringField("fontName");
    }

    public IntPrefEditorField<MyPrefsEditor_> fontSizeDp() {
      return intField("fontSizeDp");
    }

    public FloatPrefEditorField<MyPrefsEditor_> screenBrith() {
      return floatField("screenBrith");
    }
  }
}
