/*
 * Shows one entry of a dialog list built from a TextDialogs.DialogContent: an HTML title in a font
 * loaded from assets, an optional value, and indentation by level. bindViews converts the title's
 * tags with TagBuilder, strips line feeds, and renders the result through a TagHandler that is
 * created on the first bind and reused afterwards. Tapping the row posts a ShowPage event with the
 * page number stored by the most recent bind.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TextDialogs;
import com.mellevia.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import my.smart.reader.helpers.TagHandler;

import nl.v.LinearLayout;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class RowDialog extends LinearLayout implements ViewBinder, View.OnClickListener {

    @ViewById(R.id.title)
    TextView mTitle;
    @ViewById(R.id.value)
    nl.v.TextView mValue;
    /**
     * Holds the page number of the entry currently bound, read by onClick.
     */
    int pageNum;
    Typeface tf;
    TagHandler tagHandler;

    public RowDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RowDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(this);
        // The font is loaded once per row when it is constructed, and every bind reuses it.
        tf = Typeface.createFromAsset(getResources().getAssets(),
                "fonts/golden_lotus.ttf");
    }

    @Override
    public void bindViews(Object item, int index) {
        if (tagHandler == null) {
            tagHandler = new TagHandler(getContext());
            tagHandler.setTags(new TagBuilder(getContext()).getHolders());
        }
        TextDialogs.DialogContent content = (TextDialogs.DialogContent) item;
        pageNum = content.pageNum;
        String text = TagBuilder.replaceTags(content.mTitle).html()
                .replaceAll("\\n", "");
        mTitle.setText(Html.fromHtml(text, null, tagHandler));
        // Reset to normal on every bind because a level-1 entry bound earlier would leave the
        // reused view bold.
        mTitle.setTypeface(tf, Typeface.NORMAL);

        try {
            // When mValue is "-1" in any letter case, the value view is hidden, and the bold state
            // and padding keep what the row had before.
            if (!content.mValue.equalsIgnoreCase("-1")) {
                mValue.setVisibility(View.VISIBLE);
                mValue.setText(content.mValue);
                if (content.level==1)
                    mTitle.setTypeface(tf, Typeface.BOLD);
                // deeper levels are indented on the reading-start side
                if (content.level > 1) {
                    // Example: level 3 gives 3 × 50 = 150 pixels of padding before the title,
                    // while levels 1 and below get the fixed 30.
                    if (Locale.isLTR())
                        mTitle.setPadding(content.level * 50, 0, 0, 0);
                    else
                        mTitle.setPadding(0, 0, content.level * 50, 0);
                } else {
                    if (Locale.isLTR())
                        mTitle.setPadding(30, 0, 0, 0);
                    else
                        mTitle.setPadding(0, 0, 30, 0);
                }
                Log.i("levelvalue",""+content.level*50);
            } else {
                mValue.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void onClick(View v) {
        // pageNum comes from the latest bindViews call, so a recycled row posts the page of the
        // entry it shows now.
        EventBus.getDefault().post(new Events.ShowPage(pageNum));
    }
}
