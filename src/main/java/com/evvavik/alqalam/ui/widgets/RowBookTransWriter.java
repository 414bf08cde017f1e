/*
 * Shows one person row: the name and an info icon whose image and tap handling depend on whether
 * the bound PersonLanguage has a brief. bindViews stores the person id and a has-content flag, and
 * both tap paths read them. A tap on the row opens BookListActivity_ for that person, passing the
 * shown name and the flag. A tap on the icon opens AuthorsActivity_, but that listener is attached
 * only when a brief exists.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.evvavik.alqalam.ui.modules.activities.authors.AuthorsActivity_;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.mellevia.recycleview.ViewBinder;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class RowBookTransWriter extends RelativeLayout implements ViewBinder, View.OnClickListener {

    @ViewById(R.id.name)
    protected TextView mTitle;

    @ViewById(R.id.ic)
    protected ImageView mIcon;
    /**
     * Set by bindViews. It stays 0 until the first PersonLanguage is bound, and both tap handlers
     * send it.
     */
    private int personId;

    /**
     * True only when the bound person's brief is non-empty. onClick forwards it to the book list
     * as mShowAuthorsIcon.
     */
    boolean mHasContent = false;

    public RowBookTransWriter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RowBookTransWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    protected void afterViews() {
        setOnClickListener(this);
    }

    @Override
    public void bindViews(Object item, int position) {
        // Items of any other type are ignored, so the row keeps showing whatever was bound last.
        if (item instanceof PersonLanguage) {
            mTitle.setText(String.format("%s%s", ((PersonLanguage) item).getName(), ""));
            personId = ((PersonLanguage) item).getPersonId();
            if (TextUtils.isEmpty(((PersonLanguage) item).getBrief())) {
                mIcon.setImageResource(R.drawable.ic_action_info_off);
                mHasContent = false;
                // Rows are reused, so the listener must be cleared here. Otherwise the icon of a
                // recycled row would still open the info screen for a person who has no brief.
                mIcon.setOnClickListener(null);
            } else {
                mIcon.setImageResource(R.drawable.ic_action_info_on);
                mHasContent = true;
                mIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInfo();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        BookListActivity_.intent(getContext()).mShowAuthorsIcon(mHasContent).personId(personId).mTitle(mTitle.getText().toString()).start();
    }

    private void openInfo() {
        AuthorsActivity_.intent(getContext()).personId(personId).start();
    }
}
