/*
 * Radio-group tab bar built from a map of label to kind code. Each entry becomes an equal-width
 * bold radio button whose id depends on the code. Checking a button calls the matching method on
 * the registered ICallBack.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvavik.alqalam.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_bottom_bar)
public class TopTextMarksBar extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public static final String FONTS_ARIALBD_TTF = "fonts/arialbd.ttf";
    /**
     * Kind codes compared against the map's values to choose each button's id.
     */
    public static int INDEX = 1;
    public static int MARKS = 2;
    public static int NOTS = 3;

    public TopTextMarksBar(Context context) {
        super(context);
        init();
    }

    public TopTextMarksBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    Typeface mFontTypeFace;
    private void init() {
        // The typeface is loaded once per instance and applied to every button.
        mFontTypeFace = Typeface.createFromAsset(getResources().getAssets(), FONTS_ARIALBD_TTF);
        setOrientation(RadioGroup.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWeightSum(1);
        setOnCheckedChangeListener(this);
    }

    Map<String, Integer> mStrings = new LinkedHashMap<String, Integer>();

    /**
     * Replaces any earlier map; tabs follow the map's iteration order, so a LinkedHashMap keeps
     * insertion order.
     */
    public void setViews(Map<String, Integer> strings) {
        mStrings = strings;
        updateButtons();
    }

    private void updateButtons() {
        // A null or empty map leaves the current buttons in place.
        if (mStrings == null || mStrings.isEmpty())
            return;
        removeAllViews();
        // Each tab gets an equal share of the weight sum of 1, for example 3 entries give 1/3
        // each.
        float weight = 1.0F / mStrings.size();
        for (Map.Entry<String, Integer> map : mStrings.entrySet()) {
            RadioButton rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.view_radiobutton_tab, null);
            rb.setGravity(Gravity.CENTER);
            rb.setTypeface(mFontTypeFace);
            // A value other than 1, 2 or 3 keeps whatever id the inflated button already has.
            if (map.getValue() ==INDEX) {
                rb.setId(R.id.index);
            } else if (map.getValue() ==MARKS) {
                rb.setId(R.id.mark);
            } else if (map.getValue() ==NOTS) {
                rb.setId(R.id.notes);
            }


            rb.setText(map.getKey());
            addView(rb, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
        }
        ((RadioButton) getChildAt(getChildCount() - 1)).setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the ids set in updateButtons to callbacks; nothing is called while no callback is
        // set.
        if (checkedId == R.id.index) {
            if (mCallBacks != null)
                mCallBacks.showIndex();
        } else if (checkedId == R.id.mark) {
            if (mCallBacks != null)
                mCallBacks.showMarks();
        } else if (checkedId == R.id.notes) {
            if (mCallBacks != null)
                mCallBacks.showNotes();
        }


    }

    private ICallBack mCallBacks;

    public void setmCallBacks(ICallBack mCallBacks) {
        this.mCallBacks = mCallBacks;
    }

    public interface ICallBack {
        void showIndex();

        void showMarks();

        void showNotes();
    }
}
