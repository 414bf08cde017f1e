/*
 * Shows one category row and routes taps by category type. For an id of -1 or lower, bindViews
 * shows a disabled, centred placeholder. Otherwise it stores the id and leaf flag, shows the name
 * and the book count for the currently selected language, and shows the image only for non-leaf
 * categories. onClick then reads the stored values: a non-leaf category posts ChangeCategory on
 * the default EventBus, and a leaf opens HomeActivity with its id and name and finishes the
 * hosting CategoryActivity.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage;
import com.evvavik.alqalam.ui.modules.activities.categories.CategoryActivity;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.mellevia.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class RowCategory extends RelativeLayout implements ViewBinder, View.OnClickListener {

    private int Id;
    boolean isLeaf;
    @ViewById(R.id.name)
    protected TextView mName;
    @ViewById(R.id.img)
    ImageView mImg;
    @ViewById(R.id.book_num)
    protected TextView mBookNum;
    /**
     * The name's gravity as laid out, captured in afterViews. A reused row that showed the centred
     * placeholder restores it on the next real category.
     */
    private int mNameGravity;

    public RowCategory(Context context) {
        super(context);
    }

    public RowCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void afterViews() {
        setOnClickListener(this);
        mNameGravity = mName.getGravity();
    }

    @Override
    public void bindViews(Object item, int position) {
        CategoryLanguage categoryLanguage = (CategoryLanguage) item;
        // Id and isLeaf keep their previous values in this branch. The row is disabled instead, so
        // it does not respond to taps.
        if (categoryLanguage.getCategoryId() <= -1) {
            mName.setText(getContext().getString(R.string.no_catogry));
            mName.setGravity(Gravity.CENTER);
            mBookNum.setVisibility(View.GONE);
            mImg.setVisibility(View.INVISIBLE);
            setEnabled(false);

        } else {
            Id = categoryLanguage.getCategoryId();
            isLeaf = categoryLanguage.isLeaf();
            mName.setGravity(mNameGravity);
            mBookNum.setVisibility(View.VISIBLE);
            setEnabled(true);
            if (isLeaf)
                mImg.setVisibility(View.INVISIBLE);
            else
                mImg.setVisibility(View.VISIBLE);
            mName.setText(String.format("%s%s", categoryLanguage.getName(), ""));
            // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale. The app's
            // own Locale class is spelled out in full because java.util.Locale is imported.
            mBookNum.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.book_num), CategoriesLanguagePersistor.getBooksNumber(Id, com.evvavik.alqalam.business.Locale.getCurrentSelectedLanguage())));
        }
    }

    @Override
    public void onClick(View v) {
        if (!isLeaf) {
            EventBus.getDefault().post(new Events.ChangeCategory(Id));
        } else {
            final CategoryActivity mainActivity = (CategoryActivity) getContext();
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing HomeActivity forward instead of
            // stacking a new one. It receives action SHOW_CATEGORY_LIST and the extras mCategoryId
            // and mCategoryName.
            getContext().startActivity(new Intent(getContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).setAction(HomeActivity.SHOW_CATEGORY_LIST).putExtra("mCategoryId", Id).putExtra("mCategoryName", mName.getText().toString()));
            mainActivity.finish();
        }
    }
}
