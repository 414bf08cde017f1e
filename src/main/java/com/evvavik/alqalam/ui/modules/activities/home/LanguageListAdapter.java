/*
 * Backs the language spinner in the language dialog. The constructor reads the language list once
 * and stores the position of the current language. The collapsed spinner always shows that stored
 * language, and each dropdown row shows a language name and is checked when its row is the stored
 * one. A tap on a row is handed to the OnItemSelected callback. Data set observers are dropped, so
 * the spinner is never told that the data changed.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;

import java.util.List;

/**
 * Although this extends ArrayAdapter<String>, the superclass's own item list is never filled.
 * Count, item and view methods all read languageList instead.
 */
class LanguageListAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    private final List<language> languageList;
    private final LanguagesDialog.OnItemSelected onItemSelected;
    /**
     * Set once in the constructor and never updated by clicks. The dialog restarts the activity
     * after a pick, so a stale value is not seen.
     */
    private int selectedItemPosition;

    LanguageListAdapter(Context context,
            int mainLayout, LanguagesDialog.OnItemSelected onItemSelected) {
        super(context, mainLayout);
        languageList = language.getLanguages(context);
        this.onItemSelected = onItemSelected;
        language lang = language.getLanguage(context, Locale.getCurrentSelectedLanguage());
        // getIndexofLangugue also returns 0 when no id matches, so an unknown or missing language
        // both fall back to the first entry.
        selectedItemPosition = lang == null ? 0 : getIndexofLangugue(lang);
    }

    @Override
    public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_spinner_dropdown_item, parent, false);
        }

        // The dropdown layout must hold a CheckedTextView with the id text1, or this cast throws.
        final CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        textView.setText(Locale.getLanguageName(languageList.get(position)));
        textView.setSelected(selectedItemPosition == position);
        textView.setChecked(selectedItemPosition == position);
        // The listener is replaced every time a recycled row is bound, so it always carries the
        // position that row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemSelected.itemSelected(position, languageList.get(position));
            }
        });
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // This always reports non-empty, even when getCount returns 0.
        return false;
    }

    @Override
    public int getCount() {
        // Only this method guards against a null list; the other accessors index into it directly.
        return languageList != null ? languageList.size() : 0;
    }

    @Override
    public String getItem(int i) {
        // This uses the model's getLanguageName, while the dropdown uses Locale.getLanguageName,
        // so the two texts can differ.
        return languageList.get(i).getLanguageName();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @NonNull
    @Override
    public View getView(int i, View convertView, @NonNull ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_spinner_item, viewGroup, false);
        }
        TextView tvTitle = ((TextView) convertView.findViewById(R.id.languageTitle));
        // The index i is ignored, so the collapsed view shows the language chosen in the
        // constructor, whatever the spinner's own selection.
        tvTitle.setText(languageList.get(selectedItemPosition).getLanguageName());
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // leave it as empty
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // leave it as empty
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * This is a linear scan by language id that returns the first match. For example, with ids [5,
     * 7, 9] and a target id of 7 it returns 1. When nothing matches it returns 0, which cannot be
     * told apart from a match at index 0.
     */
    int getIndexofLangugue(language language) {
        int index = 0;
        for (int i = 0; i < languageList.size(); i++) {
            if (languageList.get(i).getLanguageId() == language.getLanguageId()) {
                index = i;
                break;
            }
        }
        return index;
    }
}
