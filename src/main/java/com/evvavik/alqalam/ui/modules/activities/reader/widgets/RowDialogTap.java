/*
 * Renders one list row: a title converted from tagged markup into styled HTML, plus an optional
 * value, with the title indented by the entry's level. The row's binder calls bindViews with a
 * BookTextListFragment.FragmentContent, which sets pageNum and fills the views. onClick later
 * posts an Events.ShowPage carrying that pageNum on the default EventBus, so a tap before the
 * first bind posts page 0.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets;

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
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.BookTextListFragment;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.mellevia.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import my.smart.reader.helpers.TagHandler;

import nl.v.LinearLayout;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

/**
 * The RowDialogTap_ subclass assigns mValue and mTitle after inflation, so both are null until
 * then.
 */
@EView
public class RowDialogTap extends LinearLayout implements ViewBinder, View.OnClickListener {

    @ViewById(R.id.value)
    nl.v.TextView mValue;

    @ViewById(R.id.title)
    TextView mTitle;

    /**
     * Loaded from assets once per row in init and reused on every bind, in normal or bold style.
     */
    Typeface tf;
    /**
     * Page of the most recently bound item, read by onClick.
     */
    int pageNum;
    TagHandler myh;

    public RowDialogTap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RowDialogTap(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {

        setOnClickListener(this);
        tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/golden_lotus.ttf");
    }

    @Override
    public void bindViews(Object data, int layoutPosition) {
        // The tag handler is built on the first bind rather than in init; after that, this
        // recycled row reuses the same holder tags for every later bind.
        if (myh == null) {
            myh = new TagHandler(getContext());
            myh.setTags(new TagBuilder(getContext()).getHolders());
        }

        BookTextListFragment.FragmentContent fc = (BookTextListFragment.FragmentContent) data;
        pageNum = fc.pageNum;

        // Line breaks are removed from the produced HTML before parsing; myh handles the tags that
        // Html does not know.
        String t = TagBuilder.replaceTags(fc.mTitle).html().replaceAll("\\n", "");
        mTitle.setText(Html.fromHtml(t, null, myh));
        // Reset to normal on every bind, so a recycled row that last showed a level 1 entry does
        // not stay bold.
        mTitle.setTypeface(tf, Typeface.NORMAL);

        try {
            // A value of "-1" means the row has no value. The value view is then hidden and the
            // title padding is cleared.
            if (!fc.mValue.equalsIgnoreCase("-1")) {
                mValue.setVisibility(View.VISIBLE);
                mValue.setText(fc.mValue);
                if (fc.level == 1) {
                    mTitle.setTypeface(tf, Typeface.BOLD);
                }
                // The indent is 50 px per level on the reading start side: level 3 gives 150 on
                // the left in left-to-right locales, or 150 on the right otherwise. Level 1 and
                // below get a fixed 30.
                if (fc.level > 1) {
                    if (Locale.isLTR()) {
                        mTitle.setPadding(fc.level * 50, 0, 0, 0);
                    } else {

                        mTitle.setPadding(0, 0, fc.level * 50, 0);
                    }
                } else {

                    if (Locale.isLTR()) {
                        mTitle.setPadding(30, 0, 0, 0);
                    } else {

                        mTitle.setPadding(0, 0, 30, 0);
                    }

                }
                Log.i("levelvalue", "" + fc.level * 50 + "");
            } else {
                // Without a value, the title gets no indent and no bold style beyond the reset
                // above.
                mValue.setVisibility(View.GONE);
                mTitle.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new Events.ShowPage(pageNum));

    }


}
