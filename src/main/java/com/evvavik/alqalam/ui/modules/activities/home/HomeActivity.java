/*
 * Sets the layout and finds the drawer and title in onCreate, then calls onAfterView itself. The
 * inherited preInitialize check therefore still decides whether onInitialize wires the screen. The
 * tab and sort buttons go through mTabsCallback, which the shelf fragment hands over by
 * setTabsCallback. markTab keeps one button selected and mLastCheckedId remembers it. The first
 * start, each new intent and the list-type toggle all rebuild the shelf through showShelf from the
 * current intent.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment_;
import com.evvavik.alqalam.ui.modules.fragments.SearchMenuFragment_;

import de.greenrobot.event.EventBus;

/**
 * The home screen: the main book shelf with its tab bar and sort choices, the settings drawer at
 * the start side and the title search drawer at the end side. A category (SHOW_CATEGORY_LIST) or
 * a collection (extra collectionId) shows the shelf filtered to it.
 */
public class HomeActivity extends BaseActivity implements SideMenuCallback, ICallBack {

    /**
     * With this action, showShelf takes the filter from the extra "mCategoryId" and the title from
     * "mCategoryName".
     */
    public static final String SHOW_CATEGORY_LIST = "com.evvavik.alqalam.SHOW_CATEGORY_LIST";

    /**
     * The tab the shelf shows, written by BooksShelfFragment.
     */
    public int mLastCheckedId = R.id.all_books;

    /**
     * Tabs and sorts share one selection: marking a sort clears every tab, and marking a tab
     * clears every sort.
     */
    private static final int[] TABS = {R.id.all_books, R.id.text_books, R.id.downloaded, R.id.favorite};
    private static final int[] SORTS = {R.id.sort_newest, R.id.sort_oldest, R.id.sort_alpha};

    TabsCallback mTabsCallback;
    DrawerLayout mDrawerLayout;
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mTitle = (TextView) findViewById(R.id.title);
        // Must come after mDrawerLayout and mTitle are set, because onInitialize and showShelf use
        // both.
        onAfterView();
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // Null only on a first creation. After recreation the fragment manager restores the drawer
        // fragments and the shelf itself, and adding them again would stack duplicates.
        if (getSupportFragmentManager().findFragmentById(R.id.navigationView) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navigationView, SettingsMenuFragment_.builder().build())
                    .replace(R.id.navigationViewContent, SearchMenuFragment_.builder().build())
                    .commit();
            showShelf(getIntent());
        }

        // Opening the end-side drawer posts SearchRequest; the start-side drawer posts nothing.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView.getId() == R.id.navigationViewContent) {
                    EventBus.getDefault().post(new Events.SearchRequest());
                }
            }
        });

        findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(Gravity.START);
            }
        });
        findViewById(R.id.search_ic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(Gravity.END);
            }
        });

        View authors = findViewById(R.id.author);
        // Either flag being true keeps the button; with both false it is removed from the layout.
        if (getResources().getBoolean(R.bool.HAS_AUTHORS_MENU) || getResources().getBoolean(R.bool.HAS_TRANSLATORS_MENU)) {
            authors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthorActivity_.intent(HomeActivity.this).start();
                }
            });
        } else {
            authors.setVisibility(View.GONE);
        }

        // Switches between the shelf and the plain list; the shelf fragment reads the setting
        // when its views are made.
        findViewById(R.id.list_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flipped value is saved before the event and the reload, so the new shelf
                // fragment reads the new setting.
                boolean isShelfList = !BaseApplication.sMyPrefs.isShelfList().get();
                BaseApplication.sMyPrefs.isShelfList().put(isShelfList);
                EventBus.getDefault().post(new Events.UpdateListType(isShelfList));
                showShelf(getIntent());
            }
        });

        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null until the shelf fragment registers; a click before then does nothing
                // and leaves the marks unchanged.
                if (mTabsCallback == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.all_books) {
                    mTabsCallback.showAllBooks();
                } else if (id == R.id.text_books) {
                    mTabsCallback.showTextBooks();
                } else if (id == R.id.downloaded) {
                    mTabsCallback.showDownloadedBooks();
                } else if (id == R.id.favorite) {
                    mTabsCallback.showFavoriteBooks();
                } else if (id == R.id.sort_newest) {
                    mTabsCallback.sortNewest();
                } else if (id == R.id.sort_oldest) {
                    mTabsCallback.sortOldest();
                } else if (id == R.id.sort_alpha) {
                    mTabsCallback.sortAlpha();
                }
                // Runs for tabs and sorts alike, after the callback has acted.
                markTab(id);
            }
        };
        for (int id : TABS) {
            findViewById(id).setOnClickListener(tabClick);
        }
        for (int id : SORTS) {
            findViewById(id).setOnClickListener(tabClick);
        }
    }

    /**
     * Marks the chosen tab or sort; a sort shows the whole shelf, a tab the books in their stored
     * order.
     */
    private void markTab(int checkedId) {
        // An id found in neither array clears all marks.
        for (int id : TABS) {
            findViewById(id).setSelected(id == checkedId);
        }
        for (int id : SORTS) {
            findViewById(id).setSelected(id == checkedId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so a later list-type toggle rebuilds the shelf for the newest
        // category, not the first one.
        setIntent(intent);
        closeMenu(true);
        showShelf(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shelf may have gone back to all books (after a sync) while another tab is marked.
        if (!findViewById(mLastCheckedId).isSelected()) {
            markTab(mLastCheckedId);
        }
    }

    /**
     * Shows the main shelf, filtered to the category or collection the intent names.
     */
    private void showShelf(Intent intent) {
        // Without the category action, catId stays 0 and the title is the app name. "collectionId"
        // is read for any action and is 0 when absent.
        int catId = 0;
        String title = getString(R.string.app_name);
        if (SHOW_CATEGORY_LIST.equals(intent.getAction())) {
            catId = intent.getIntExtra("mCategoryId", 0);
            title = intent.getStringExtra("mCategoryName");
        }
        mTitle.setText(title);
        // The new shelf is marked as all books, so onResume re-marks that tab rather than an older
        // one.
        mLastCheckedId = R.id.all_books;
        markTab(R.id.all_books);
        showFragment(BooksShelfFragment_.builder().mIsMainFragment(true)
                .mType(BooksShelfFragment.barType.MAIN.name())
                .mCatId(catId)
                .mCollectionID(intent.getIntExtra("collectionId", 0))
                .build());
    }

    public void setTabsCallback(TabsCallback tabsCallback) {
        mTabsCallback = tabsCallback;
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever drawer is open and leaves the screen only when none is.
        if (mDrawerLayout.isDrawerOpen(Gravity.START) || mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void openMenu(int mode) {
        // Toggles the drawer on the given side: a second tap on the same icon closes it.
        if (mDrawerLayout.isDrawerOpen(mode)) {
            mDrawerLayout.closeDrawer(mode);
        } else {
            mDrawerLayout.openDrawer(mode);
        }
    }

    @Override
    public void closeMenu(int mode) {
        mDrawerLayout.closeDrawer(mode);
    }

    @Override
    public void closeMenu(boolean closeValue) {
        if (closeValue) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Lists the books whose titles match, in the search result screen.
     */
    @Override
    public void searchFor(String text, String type) {
        // Drawers are shut before the result screen starts, so they are closed on return.
        closeMenu(true);
        BookListActivity_.intent(this).mSearchStmnt(text).mSearchType(type).mTitle(text).start();
    }

    @Override
    public void changeTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void updateData(int id, String title) {
        // The id is not used; only the title changes.
        changeTitle(title);
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Not added to the back stack, so Back does not restore the previous list.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_list, fragment).commit();
    }

    @Override
    public void returnFocusToSearch() {
        EventBus.getDefault().post(new Events.SearchRequest());
    }
}
