/*
 * Lists the child categories of parentId in the currently selected language, as rows in a
 * ReadyListView. When bySearch is non-empty, children whose names do not match a regex built from
 * it are removed. Every remaining category with zero books is then dropped, each row is marked as
 * a leaf when it has no children, and an empty result is replaced by one placeholder row. On
 * resume the fragment reports its parentId and title to the host activity through ICallBack, which
 * is how the activity tracks the current category.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;
import com.mellevia.recycleview.ReadyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.view_category_list)
public class CategoryFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so onResume checks it for null.
     */
    ICallBack mActivityCallBack;
    @ViewById(R.id.list)
    ReadyListView mList;
    @FragmentArg
    protected String bySearch;
    @FragmentArg
    protected int parentId;
    /**
     * Loaded in onCreate and shown in afterView. It is null if the persistor returns null or the
     * search branch throws before assignment.
     */
    private List<CategoryLanguage> categoryLanguageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(bySearch)) {
            try {
                categoryLanguageList = CategoriesLanguagePersistor.getChildrenOfCategory(parentId, Locale.getCurrentSelectedLanguage());

                if (categoryLanguageList != null) {
                    Iterator<CategoryLanguage> iterator = categoryLanguageList.iterator();
                    // find() accepts a match anywhere in the name, not only the whole name. A
                    // failed regex compile throws into the catch below, leaving the list loaded
                    // but unfiltered.
                    Pattern regex = Pattern.compile(Utils.getRegexForWord(bySearch));
                    while (iterator.hasNext()) {
                        CategoryLanguage element = iterator.next();
                        if (!regex.matcher(element.getName()).find()) {
                            iterator.remove();
                        }
                    }
                }

            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        } else {
            categoryLanguageList = CategoriesLanguagePersistor.getChildrenOfCategory(parentId, Locale.getCurrentSelectedLanguage());
        }

        // Runs after the search filter, so a name that matches still disappears when its category
        // has no books.
        removeCategoriesWithOutBook(categoryLanguageList);
    }

    /**
     * Makes one getBooksNumber query per category and removes those that return exactly 0. A null
     * list is skipped.
     */
    private void removeCategoriesWithOutBook(List<CategoryLanguage> categoryLanguageList) {
        if (categoryLanguageList != null) {
            Iterator<CategoryLanguage> iterator = categoryLanguageList.iterator();
            while (iterator.hasNext()) {
                CategoryLanguage category = iterator.next();
                if (CategoriesLanguagePersistor.getBooksNumber(category.getCategoryId(), Locale
                        .getCurrentSelectedLanguage()) == 0) {
                    iterator.remove();
                }
            }
        }
    }

    @AfterViews
    protected void afterView() {
        if (categoryLanguageList == null || categoryLanguageList.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.empty_msg), Toast.LENGTH_LONG).show();
            // A placeholder with id -1 keeps the list from being empty after the toast.
            categoryLanguageList = emptyCategories();
        }
        for (CategoryLanguage category : categoryLanguageList) {
            // One children query per row. A category whose children have no books still counts as
            // a non-leaf, because isCategoryLeaf does not apply the book filter.
            category.setLeaf(isCategoryLeaf(category.getCategoryId()));
        }

        // Row layout and data must be set before create() builds the list.
        mList.setRowItemResId(R.layout.view_category_row);
        mList.setData(categoryLanguageList);
        mList.create();
    }


    public static List<CategoryLanguage> emptyCategories() {
        List<CategoryLanguage> categoryList = new ArrayList<>();
        categoryList.add(new CategoryLanguage(Integer.valueOf(-1)));
        return categoryList;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ICallBack makes this cast throw ClassCastException.
        mActivityCallBack = (ICallBack) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityCallBack = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivityCallBack != null) {
            String title;
            // Ids of 0 or below, including search fragments built with 0, take the generic
            // categories title; other ids use the stored category's name.
            if (parentId <= 0) {
                title = getString(R.string.categories);
            } else {
                title = CategoriesLanguagePersistor.getCategory(parentId, Locale.getCurrentSelectedLanguage()).getName();
            }
            mActivityCallBack.updateData(parentId, title);
        }
    }

    private boolean isCategoryLeaf(int id) {
        List<CategoryLanguage> categories = CategoriesLanguagePersistor.getChildrenOfCategory(id, Locale
                .getCurrentSelectedLanguage());
        // A null result counts as no children, the same as an empty list.
        return categories == null || categories.isEmpty();
    }

}
