/*
 * Shows a swipeable series of book-detail pages, one BookDetailsFragment per id in the "ids"
 * intent extra, opening at the page of the bookId extra. preInitialize loads the id list and
 * builds the adapter, or finishes the activity when the list is missing or empty. afterInitialize
 * sets up the toolbar back button and attaches the adapter to the pager. The activity and its
 * inner PagerAdapter share the same list instance.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.screen_pager_book_details)
public class PagerBookDetailsActivity extends BaseActivity {

    PagerAdapter mAdapter;

    List<Integer> mBookIds;

    @Extra
    protected int bookId;

    @ViewById(R.id.pager)
    protected ViewPager mPager;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;


    @Override
    protected boolean preInitialize() {
        Locale.checkLocale(getApplicationContext());
        super.preInitialize();
        Log.i("testDetails", "after get:" + System.currentTimeMillis());
        // Unchecked cast: the extra must hold a serializable List<Integer>; returning false after
        // finish() reports that setup did not complete.
        mBookIds = (List<Integer>) getIntent().getSerializableExtra("ids");
        Log.i("testDetails", "after get:" + System.currentTimeMillis());
        if (mBookIds == null || mBookIds.isEmpty()) {
            finish();
            return false;
        }


        Log.i("testDetails", "before setAdapter:" + System.currentTimeMillis());
        // The adapter is created here, before any views are bound, and is attached to mPager only
        // in afterInitialize.
        mAdapter = new PagerAdapter(getSupportFragmentManager(), mBookIds);
        Log.i("testDetails", "after setAdapter:" + System.currentTimeMillis());

        return true;
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        Log.i("testDetails", "before setpager:" + System.currentTimeMillis());
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Applies this animation pair to the transition that finish starts.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mPager.setAdapter(mAdapter);
        // indexOf boxes bookId and compares by equals: with ids [7, 12, 30] and bookId 12 the
        // pager opens at index 1, while an absent id gives -1, which ViewPager treats as the first
        // page.
        mPager.setCurrentItem(mBookIds.indexOf(bookId));


        Log.i("testDetails", "end:" + System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("testDetails", "end:onResume");

    }


    /**
     * FragmentStatePagerAdapter creates pages on demand through getItem and discards off-screen
     * fragments, keeping only their saved state, so each page must be rebuildable from its bookId
     * alone.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        List<Integer> mBookIds;


        public PagerAdapter(FragmentManager fm, List<Integer> bookIds) {
            super(fm);
            this.mBookIds = bookIds;
        }


        @Override
        public Fragment getItem(int position) {
            Log.i("testDetails", "get:" + position);

            // Each call builds a new fragment whose only input is the id at this position, passed
            // as a fragment argument.
            BookDetailsFragment fragment = BookDetailsFragment_.builder().bookId(mBookIds.get(position)).build();

            Log.i("testDetails", "end:" + position);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBookIds.size();
        }


    }

}
