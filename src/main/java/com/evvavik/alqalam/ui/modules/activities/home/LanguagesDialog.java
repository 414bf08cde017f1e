/*
 * Runs the language-picker dialog and applies the choice. show() displays an already built
 * AlertDialog, fills its spinner with a LanguageListAdapter, preselects the current language and
 * wires the cancel view. Picking a language stores a font name for it, saves its key in Locale,
 * dismisses the dialog, starts HomeActivity and finishes the calling activity so the screen is
 * rebuilt. The two font methods map the same language keys to font files in the shared
 * preferences.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;

public class LanguagesDialog {
    /**
     * This is the font used for any language key other than ar, fa, en or fr.
     */
    private static final String DEFAULT_FONT = "Vollkorn-Regular.otf";
    private static final String DEFAULT_ARABIC_FONT = "golden_lotus.ttf";
    private static final String DEFAULT_FRENCH_FONT = "literata-regular.otf";
    private static final String DEFAULT_ENGLISH_FONT = "literata-regular.otf";
    private static final String DEFAULT_PERSIAN_FONT = "IRLotus.ttf";

    /**
     * Nothing happens when the dialog is null or already showing, so a second tap does not wire it
     * twice. With dismiss set to true the cancel view is hidden.
     */
    public static void show(final Activity mContext, final AlertDialog alertDialog, boolean dismiss) {
        if (alertDialog != null && !alertDialog.isShowing()) {
            // The dialog must be shown before its views are looked up, because AlertDialog
            // installs its content view on first show. Before that, findViewById returns null.
            alertDialog.show();
            final Spinner spinner = (Spinner) alertDialog.findViewById(R.id.settingsLanguagesSpinner);
            LanguageListAdapter adapter = new LanguageListAdapter(mContext,
                    android.R.layout.simple_list_item_1, new OnItemSelected() {
                @Override
                public void itemSelected(int position, language selectedLanguage) {
                    // The order matters. The font and the language key are stored before
                    // checkLocale and the restart, so the new HomeActivity reads both new values.
                    setFontBaseOnLanguage(selectedLanguage);
                    spinner.setSelection(position);
                    Locale.setCurrentSelectedLanguage(selectedLanguage.getLanguageKey());
                    alertDialog.dismiss();
                    Locale.checkLocale(mContext);
                    // Starting HomeActivity and then finishing the current activity rebuilds the
                    // UI under the new language and font.
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    mContext.startActivity(intent);
                    mContext.finish();
                }
            });
            spinner.setAdapter(adapter);
            language lang = language.getLanguage(mContext, Locale.getCurrentSelectedLanguage());
            // This repeats the adapter constructor's lookup, so the spinner and the adapter agree
            // on the start position, including the fallback to 0.
            int selectedItemPosition = lang == null ? 0 : adapter.getIndexofLangugue(lang);
            spinner.setSelection(selectedItemPosition);
            TextView cancel = (TextView) alertDialog.findViewById(R.id.cancel);
            // INVISIBLE keeps the cancel view's space in the layout. An invisible view gets no
            // clicks, so the listener below cannot fire.
            if (dismiss && cancel != null) {
                cancel.setVisibility(View.INVISIBLE);
            }
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }

        }

    }

    /**
     * A switch on a String throws NullPointerException for a null key. For example, "fa" stores
     * IRLotus.ttf, while "de" falls to the default and stores Vollkorn-Regular.otf.
     */
    public static void setFontBaseOnLanguage(language selectedLanguage) {
        switch (selectedLanguage.getLanguageKey()) {
            case "ar":
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_ARABIC_FONT);
                break;
            case "fa":
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_PERSIAN_FONT);
                break;
            case "en":
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_ENGLISH_FONT);
                break;
            case "fr":
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_FRENCH_FONT);
                break;
            default:
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_FONT);
        }

    }

    /**
     * This has the same mapping as setFontBaseOnLanguage but takes the raw key. Both switches must
     * be changed together to keep fonts consistent.
     */
    public static void setFontBaseOnLanguagekey(String languageKey) {
        switch (languageKey) {
            case "ar":
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_ARABIC_FONT);
                break;
            case "fa":
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_PERSIAN_FONT);
                break;
            case "en":
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_ENGLISH_FONT);
                break;
            case "fr":
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_FRENCH_FONT);
                break;
            default:
                BaseApplication.sMyPrefs.fontName().put(DEFAULT_FONT);
        }

    }

    /**
     * The adapter's dropdown rows call this. pos is the index into the adapter's language list.
     */
    interface OnItemSelected {
        void itemSelected(int pos, language language);
    }
}
