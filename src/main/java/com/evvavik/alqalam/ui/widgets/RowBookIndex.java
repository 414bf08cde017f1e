/*
 * Table-of-contents row. bindViews takes a BookIndexFragment.TitleBuilder and turns its tagged
 * title into HTML through TagBuilder. It renders that HTML with a TagHandler built once per row,
 * indents and styles the title by level, and shows the page number. A click posts a ShowPage event
 * carrying that page.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.fragments.BookIndexFragment;
import com.mellevia.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import my.smart.reader.helpers.TagHandler;

import nl.v.LinearLayout;
import nl.v.TextView;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class RowBookIndex extends LinearLayout implements ViewBinder, View.OnClickListener {

    @ViewById(R.id.title)
    TextView mTitle;

    @ViewById(R.id.page_num)
    TextView mPageNum;

    TagHandler tagHandler;

    int pageNum;

    private int mIndentation = 50;

    public RowBookIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowBookIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindViews(Object list, int position) {
        BookIndexFragment.TitleBuilder holder = (BookIndexFragment.TitleBuilder) list;

        // The handler and its tag set are built on the first bind and reused for every later bind
        // of this row.
        if (tagHandler == null) {
            tagHandler = new TagHandler(getContext());
            TagBuilder b = new TagBuilder(getContext());
            tagHandler.setTags(b.getHolders());
        }

        String title = TagBuilder.replaceTags(holder.mTitle).html();

        String regex = "\\n";
        // The Java string "\\n" is the regex \n, so every newline character is removed from the
        // HTML.
        title = title.replaceAll(regex, "");

        // Resets the style before the per-level styling below, so a recycled row does not keep
        // bold from a previous level.
        mTitle.setTextAppearance(getContext(), R.style.normalText);

        pageNum = holder.pageNum;
        // A page number of 0 or below hides the number and drops the click of a recycled row.
        if (pageNum <= 0) {
            mPageNum.setVisibility(View.GONE);
            setOnClickListener(null);
        } else {
            mPageNum.setVisibility(View.VISIBLE);
            mPageNum.setText("" + pageNum);
            setOnClickListener(this);
        }
        // After the text is set, the title is padded by level times 50 px on the leading side. For
        // example, level 2 gives 100 px on the left in LTR and on the right in RTL.
        mTitle.setText(Html.fromHtml(title, null, tagHandler));

        // set padding for level
        if (Locale.isLTR())
            mTitle.setPadding(holder.identation * mIndentation, 0, 0, 0);
        else
            mTitle.setPadding(0, 0, holder.identation * mIndentation, 0);

        // Only levels 1 to 3 get an explicit color and size. Any other level keeps the normalText
        // appearance set above.
        if (holder.identation == 1) {
            mTitle.setTextColor(Color.BLACK);
            mTitle.setTextAppearance(getContext(), R.style.boldText);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else if (holder.identation == 2) {
            mTitle.setTextColor(Color.DKGRAY);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if (holder.identation == 3) {
            mTitle.setTextColor(Color.GRAY);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    @Override
    public void onClick(View view) {
        // Uses the page number from the last bind. The listener is attached only when that number
        // is above 0.
        EventBus.getDefault().post(new Events.ShowPage(pageNum));
    }
}
