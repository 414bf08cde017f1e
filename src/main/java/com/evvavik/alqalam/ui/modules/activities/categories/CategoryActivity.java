/*
 * Shows a browsable tree of categories by swapping CategoryFragment instances into one container,
 * either for a parent category or for a search text. Which category is current is held in
 * mCurrentId. Each fragment reports its parentId back through updateData when it resumes, so the
 * activity learns its position from the fragment it just showed. The back control climbs to the
 * parent id from CategoriesPersistor until id 0, where it closes the activity. A SearchView drives
 * search mode, and its internal close button is taken over by reflection so that it hides itself
 * and restores the current category.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;

import java.lang.reflect.Field;

import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.screen_categories)
public class CategoryActivity extends BaseActivity implements ICallBack {
    private static final String TAG = CategoryActivity.class.getName();
    Handler mHandler;
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.search)
    protected SearchView mSearch;
    /**
     * Stays null if the reflective lookup fails, which is why every use is null-checked.
     */
    ImageView mSearchCloseButton = null;
    /**
     * Id of the category being shown. 0 means the top level, where back closes the activity. It
     * changes only through updateData, never directly in backClick or replaceFragment.
     */
    private int mCurrentId;

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        mHandler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Override
    public void closeMenu(boolean closeValue) {

    }

    @Override
    public void searchFor(String txtType, String fragmentType) {

    }

    @Override
    public void changeTitle(String title) {
        // The empty second argument leaves the text equal to title.
        mTitle.setText(String.format("%s%s", title, ""));
    }

    /**
     * Called from CategoryFragment.onResume with that fragment's parentId. Search fragments are
     * built with parent 0, so after a search mCurrentId becomes 0, and clearing the query then
     * returns to the top-level list.
     */
    @Override
    public void updateData(int id, String title) {
        mCurrentId = id;
        changeTitle(title);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        initSearch();

    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        // Shows the list for mCurrentId, which is 0 here unless updateData already ran.
        replaceFragment(mCurrentId, "", false);
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke commits a new fragment. Empty text restores the current
                // category, and any other text lists parent 0's children filtered by the text.
                // Returning false leaves the SearchView's default handling in place.
                if (TextUtils.isEmpty(newText)) {
                    replaceFragment(mCurrentId, "", false);
                } else {
                    replaceFragment(0, newText, false);
                }

                return false;
            }
        });
    }

    protected void initSearch() {
        mSearch.setIconified(false);
        mSearch.setIconifiedByDefault(true);
        try {
            // The close button is not exposed by SearchView, so it is read through reflection
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            // If the field is missing or holds something other than an ImageView, the caught
            // exception leaves mSearchCloseButton null and search still works without the custom
            // close behaviour.
            mSearchCloseButton = (ImageView) searchField.get(mSearch);
        } catch (Exception e) {
            Log.e(TAG, "initSearchWidget: Error finding close button", e);
        }
        if (mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
            // Final local copy captured by the click listener below.
            final ImageView finalMSearchCloseButton = mSearchCloseButton;
            mSearchCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSearch.clearFocus();
                    // Passing false replaces the query without submitting it. The change listener
                    // still sees the empty text, and the explicit replaceFragment below shows the
                    // current category as well.
                    mSearch.setQuery("", false);
                    finalMSearchCloseButton.setVisibility(View.GONE);
                    replaceFragment(mCurrentId, "", false);
                }
            });
        }

        mSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(TAG, "testSearchWidget: " + "hasFocus");

                // Posting to the main looper defers the hide until after the focus change has been
                // handled, so the SearchView's own update of the close button during that change
                // is overridden.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (mSearchCloseButton != null) {
                            mSearchCloseButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        if (mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
        }

        // Dropping focus means the expanded search view starts unfocused even though
        // setIconified(false) opened it.
        mSearch.clearFocus();
    }

    @Click(R.id.back)
    protected void backClick() {
        if (mCurrentId == 0) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return;
        }
        // mCurrentId is not changed here; it becomes the parent id once the new fragment resumes
        // and calls updateData.
        replaceFragment(CategoriesPersistor.getCategoryParentId(mCurrentId), "", true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showFragment(Fragment fragment) {

    }


    /**
     * Builds a fresh CategoryFragment_ with parentId and search as arguments and replaces whatever
     * is in R.id.frame. Nothing is added to the back stack, so the system back button finishes the
     * activity instead of stepping through lists. doAnim adds slide animations.
     */
    private void replaceFragment(int parentId, String search, boolean doAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (doAnim) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(R.id.frame, CategoryFragment_.builder().parentId(parentId).bySearch(search).build());
        transaction.commit();
    }

    public void onEventMainThread(Events.ChangeCategory event) {
        // Shows the requested parent with animation, then re-runs initSearch, which reads the
        // close button again and reinstalls its listeners.
        replaceFragment(event.parentID, "", true);
        initSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler = null;
    }

    @Override
    public void returnFocusToSearch() {
        mSearch.requestFocus();
    }
}
