/*
 * An activity that lists books by placing a shelf fragment in the content area and setting up its
 * toolbar from launch extras. The toolbar either shows a delete button or a three-tab sort
 * control, never both. It can also show an info icon on the title that opens the authors screen.
 * Deleting reads the selection kept in a static field on BooksShelfFragment, asks for
 * confirmation, and hands a copy of the ids to UpdateBooksHelper. Sort taps are forwarded to a
 * TabsCallback, which has no effect until something registers one through setTabsCallback.
 */
package com.evvavik.alqalam.ui.modules.activities.booksList;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.ui.ConfirmationDialog;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.modules.activities.authors.AuthorsActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.TabsCallback;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment_;
import com.evvavik.alqalam.ui.widgets.tabs.SegmentedControlView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.scree_book_list)
public class BookListActivity extends BaseActivity implements ConfirmationDialog.DialogActions {


    @Extra
    protected boolean mIsDeleteToolBar;
    @Extra
    protected boolean mShowAuthorsIcon;
    @Extra
    protected String mTitle;
    @Extra
    protected int mCatID;
    @Extra
    protected int personId;
    @Extra
    protected String mSearchStmnt;
    @Extra
    protected String mSearchType;

    @ViewById(R.id.title)
    protected TextView mBarTitle;
    @ViewById(R.id.delete)
    protected TextView mDelete;
    @ViewById(R.id.segmented_control)
    SegmentedControlView mSegmentedControlView;
    TabsCallback mTabsCallback;

    @Override
    protected void afterInitialize() {
        super.afterInitialize();

        // Delete mode hides the sort control, so the list cannot be re-sorted while books are
        // being picked for deletion.
        if (mIsDeleteToolBar) {
            mDelete.setVisibility(View.VISIBLE);
            hiddenSegmentControll();
        } else {
            mDelete.setVisibility(View.GONE);
        }
        if (mShowAuthorsIcon) {
            // The argument order is left, top, right, bottom, so the info icon sits to the right
            // of the title, with a 30-pixel gap.
            mBarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_info_on, 0);
            mBarTitle.setCompoundDrawablePadding(30);
            mBarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the personId extra through. If the launcher never set it, the field
                    // keeps its default of 0.
                    AuthorsActivity_.intent(BookListActivity.this).personId(personId).start();
                }
            });
        }

        mBarTitle.setText(mTitle);
        // A non-empty search statement overrides the plain title with the search_for format, with
        // mTitle inserted. Locale.ENGLISH keeps the formatting the same whatever the device locale
        // is.
        if (!TextUtils.isEmpty(mSearchStmnt)) {
            mBarTitle.setText(String.format(Locale.ENGLISH, getString(R.string.search_for), mTitle));
        }

        initSegmentControl();
        // The shelf always opens with the ALPHA type, matching tab 2, which is marked as selected.
        showFragment(BooksShelfFragment_.builder().mIsDeleteToolBar(mIsDeleteToolBar).mCatId(mCatID).mSearchStmnt(mSearchStmnt).mType(BooksShelfFragment.barType.ALPHA.name()).mSearchType(mSearchType).personId(personId).build());
    }


    protected void showFragment(Fragment fragment) {
        // replace removes any fragment already in content_list. The commit is applied
        // asynchronously, not during this call.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_list, fragment).commit();
    }

    @Click(R.id.back)
    protected void backClick() {
        finish();
        // Called after finish so that this exit uses the slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Click(R.id.delete)
    protected void deleteClick() {
        // The selection is a static field on the fragment class, not activity state. A null or
        // empty selection only shows a toast, and no dialog appears.
        if (BooksShelfFragment.sSelectedIds == null || BooksShelfFragment.sSelectedIds.isEmpty()) {
            Toast.makeText(getBaseContext(), getString(R.string.no_book_selected), Toast.LENGTH_LONG).show();
        } else {
            // No deletion happens here. It runs only in onYesButtonClicked, which this class
            // provides as ConfirmationDialog.DialogActions.
            ConfirmationDialog.newInstance(null, null, getString(R.string.delete_book)).show(
                    getSupportFragmentManager(), "deleteConfirmationDialog");
        }

    }

    @Override
    public void onYesButtonClicked() {
        // Copying into a new list gives the helper a snapshot, separate from the static selection
        // that the shelf may keep changing.
        UpdateBooksHelper.deleteContentsOfBooks(new ArrayList<>(BooksShelfFragment.sSelectedIds));
    }

    /**
     * Cancelling leaves the selection unchanged.
     */
    @Override
    public void onCancelButtonClicked() {
    }

    /**
     * Until this is called, mTabsCallback is null and the segment listener below ignores every
     * tap.
     */
    public void setTabsCallback(TabsCallback mTabsCallback) {
        this.mTabsCallback = mTabsCallback;
    }

    void initSegmentControl() {
        mSegmentedControlView.setIndicatorColor(Color.WHITE);

        // The order of the labels fixes the positions used in the listener: 0 is newest, 1 is
        // oldest and 2 is alphabetical.
        List<String> mListMenu = new ArrayList<>(3);
        mListMenu.add(getResources().getString(R.string.new_book));
        mListMenu.add(getResources().getString(R.string.old_book));
        mListMenu.add(getResources().getString(R.string.alpha_book));

        mSegmentedControlView.setMenuList(mListMenu);
        mSegmentedControlView.setSelectedIndex(2);
        mSegmentedControlView.setOnSegmentSelectListener(new SegmentedControlView.OnSegmentSelectListener() {
            @Override
            public void onSegmentSelect(View v, int position) {
                // With no callback registered, the tap neither sorts nor calls setSelectedIndex.
                if (mTabsCallback != null) {
                    if (position == 0) {
                        mSegmentedControlView.setSelectedIndex(0);
                        mTabsCallback.sortNewest();
                    } else if (position == 1) {
                        mSegmentedControlView.setSelectedIndex(1);
                        mTabsCallback.sortOldest();
                    } else if (position == 2) {
                        mSegmentedControlView.setSelectedIndex(2);
                        mTabsCallback.sortAlpha();
                    }
                }
            }
        });
    }


    void hiddenSegmentControll() {
        // Guarded because it is called from afterInitialize and depends on the segmented_control
        // view having been bound.
        if (mSegmentedControlView != null) {
            mSegmentedControlView.setVisibility(View.GONE);
        }
    }

}
