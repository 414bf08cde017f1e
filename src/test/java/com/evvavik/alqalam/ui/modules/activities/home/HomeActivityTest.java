/*
 * Tests HomeActivity against LibraryServer, using AppRun to open activities, follow the intents
 * they start and idle background work. Before each test, openHome marks first install as done,
 * waits until the synced collection is stored and opens Home. After each test, AppRun.closeAll
 * runs. The tests cover the shelf tabs and sorts, pull to refresh counted by the server's book
 * requests, the title search drawer in each search mode, each settings drawer entry, a language
 * switch from the drawer, and the authors list with its search box, letter bar and segments.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.evvavik.alqalam.AppRun;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.evvavik.alqalam.ui.modules.activities.about.AboutOrganizationActivity;
import com.evvavik.alqalam.ui.modules.activities.about.AboutActivity_;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.evvavik.alqalam.ui.modules.activities.categories.CategoryActivity_;
import com.evvavik.alqalam.ui.modules.activities.news.NewsActivity_;
import com.evvavik.alqalam.ui.modules.activities.search.SearchAllContentActivity_;
import com.evvavik.alqalam.ui.widgets.tabs.SegmentedControlView;
import com.mellevia.recycleview.ReadyListView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Id of the synced collection book, which sits on the shelf beside book 1500.
     */
    static final int COLLECTION = 100005;

    HomeActivity home;
    ReadyListView shelf;

    @BeforeClass
    public static void startServer() {
        LibraryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    /** The app after its first start: language Arabic, books and collection synced. */
    @Before
    public void openHome() {
        BaseApplication.sMyPrefs.firstInstall().put(false);
        // The collection is stored last by the sync, so waiting for it means the shelf below is
        // complete.
        AppRun.waitFor(() -> BooksPersistor.getBook(COLLECTION) != null);
        home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        shelf = home.findViewById(R.id.bookList);
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    static List<Integer> ids(ReadyListView list) {
        List<Integer> ids = new ArrayList<>();
        for (Object book : list.getData()) ids.add(((Book) book).getId());
        return ids;
    }

    /**
     * Clicks a view on Home, then idles 100 ms so that the resulting reload or started intent is
     * in place for the next check.
     */
    void click(int id) {
        home.findViewById(id).performClick();
        AppRun.idle(100);
    }

    /** Plays the drawer's slide to its end (Robolectric draws no frames). */
    static DrawerLayout settle(DrawerLayout drawer) {
        // Sixty rounds of computeScroll, each followed by a 16 ms idle, move the drawer's scroller
        // on about a second, enough for the assertions that follow to see the drawer fully open or
        // closed.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            AppRun.idle(16);
        }
        return drawer;
    }

    @Test
    public void tabsAndSorts() {
        // Only the collection is a favourite and only 1500 is added, so the favourite tab and the
        // downloaded tab each show a single book.
        BooksPersistor.updateFavouriteStatus(COLLECTION, true);
        BooksPersistor.add(1500);
        click(R.id.sort_newest);
        assertEquals(Arrays.asList(COLLECTION, 1500), ids(shelf));
        click(R.id.sort_oldest);
        // Oldest reverses the newest order, and alphabetical gives the same order as oldest for
        // these two titles.
        assertEquals(Arrays.asList(1500, COLLECTION), ids(shelf));
        click(R.id.sort_alpha);
        assertEquals(Arrays.asList(1500, COLLECTION), ids(shelf));
        click(R.id.favorite);
        assertEquals(Arrays.asList(COLLECTION), ids(shelf));
        assertEquals(R.id.favorite, home.mLastCheckedId);
        click(R.id.downloaded);
        assertEquals(Arrays.asList(1500), ids(shelf));
        click(R.id.text_books);
        // The text tab is checked book by book, since how many books it shows depends on the
        // synced data.
        for (Object book : shelf.getData()) assertTrue(((Book) book).isHasTextContent());
        click(R.id.all_books);
        assertEquals(2, shelf.getData().size());
        // The list carries the shown ids for the details pager.
        assertEquals(ids(shelf), shelf.getmRecyclerView().getTag());
    }

    @Test
    public void pullToRefreshAsksTheServerAndStops() throws Exception {
        SwipeRefreshLayout swipe = shelf.getmSwipeRefreshLayout();
        assertTrue(swipe.isEnabled());
        // Counts the matching requests the server logged before the refresh, so the start-up
        // sync's calls don't affect the check.
        int before = count("POST /api/v3/books");
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as a pull would call it. Refreshing is turned on first, because
        // the test then waits for the app to turn it off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppRun.waitFor(() -> !swipe.isRefreshing());
        assertEquals(before + 1, count("POST /api/v3/books"));
    }

    /**
     * Counts the logged requests that begin with the given method and path.
     */
    static int count(String call) {
        int n = 0;
        for (String request : LibraryServer.requests()) if (request.startsWith(call)) n++;
        return n;
    }

    @Test
    public void titleSearchDrawerListsMatchingBooks() {
        click(R.id.search_ic);
        DrawerLayout drawer = settle(home.findViewById(R.id.drawer_layout));
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        SearchView search = home.findViewById(R.id.search);
        // Each case holds the mode button, the query, the search type passed to the book list and
        // the ids the list must show.
        Object[][] cases = {
                {R.id.any_word, "الصوت الغائب", "ANY_WORD", Arrays.asList(1500)},
                {R.id.all_word, "كتاب الغائب", "ALL_WORD", Arrays.asList()},
                {R.id.same, "كِتاب الصوت", "EXACT", Arrays.asList(1500)},
                // An id finds that book, once however often the shelf reloads.
                {R.id.any_word, "1600", "ANY_WORD", Arrays.asList(1600)},
        };
        for (Object[] c : cases) {
            click((Integer) c[0]);
            search.setQuery((String) c[1], false);
            click(R.id.do_search);
            Intent intent = AppRun.started(home);
            assertEquals(BookListActivity_.class.getName(), intent.getComponent().getClassName());
            assertEquals(c[2], intent.getStringExtra("mSearchType"));
            // The statement sent to the list has the kasra mark U+0650 removed, so the vowelled
            // query of the EXACT case still finds book 1500.
            assertEquals(((String) c[1]).replace("\u0650", ""), intent.getStringExtra("mSearchStmnt"));
            BookListActivity_ results = AppRun.open(intent);
            ReadyListView list = results.findViewById(R.id.bookList);
            // Posting UpdateBookFromDatabase makes the result list reload before its ids are read.
            EventBus.getDefault().post(new Events.UpdateBookFromDatabase());
            AppRun.idle(100);
            assertEquals(c[3], ids(list));
        }
    }

    @Test
    public void eachSettingsEntryOpensItsScreen() {
        click(R.id.toolbar_menu);
        DrawerLayout drawer = settle(home.findViewById(R.id.drawer_layout));
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Pairs each drawer entry with the activity class its click must start.
        Object[][] entries = {
                {R.id.categories, CategoryActivity_.class},
                {R.id.news, NewsActivity_.class},
                {R.id.delete, BookListActivity_.class},
                {R.id.search_allContent, SearchAllContentActivity_.class},
                {R.id.TV_About, AboutActivity_.class},
                {R.id.TV_About_orgainzation, AboutOrganizationActivity.class},
        };
        for (Object[] entry : entries) {
            click((Integer) entry[0]);
            Intent intent = AppRun.started(home);
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // Each started screen must also open without failing.
            assertTrue(AppRun.open(intent) != null);
        }
        // Once all entries have been clicked, the drawer has closed.
        assertEquals(false, settle(drawer).isDrawerOpen(Gravity.START));
    }

    @Test
    public void languageChangeFromTheDrawer() {
        // English was chosen before.
        Locale.setCurrentSelectedLanguage("en");
        // The font follows the language key, and after the switch the test expects the Arabic font
        // name.
        LanguagesDialog.setFontBaseOnLanguagekey("en");
        home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        click(R.id.toolbar_menu);
        click(R.id.TV_Langauge);
        Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.settingsLanguagesSpinner);
        List<language> languages = language.getLanguages(home);
        // Finds Arabic's index in the language list. The check that follows reads the current
        // language at 1 - ar, the other position of a two-entry list.
        int ar = 0;
        while (!languages.get(ar).getLanguageKey().equals("ar")) ar++;
        // The dialog marks the current language.
        assertEquals(1 - ar, spinner.getSelectedItemPosition());
        // Clicking Arabic's drop-down row applies the change: Home finishes and the locale, the
        // resources and the font all switch, and AppRun.follow then opens the restarted Home.
        spinner.getAdapter().getDropDownView(ar, null, spinner).performClick();
        AppRun.idle(100);
        assertTrue(home.isFinishing());
        assertEquals("ar", Locale.getCurrentSelectedLanguage());
        assertEquals("ar", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals("golden_lotus.ttf", BaseApplication.sMyPrefs.fontName().get());
        HomeActivity arabic = AppRun.follow(home);
        // The restarted Home shows both synced books.
        assertEquals(2, ((ReadyListView) arabic.findViewById(R.id.bookList)).getData().size());
    }

    @Test
    public void authorsListWithSearchBoxAndLetters() {
        click(R.id.author);
        AuthorActivity_ authors = AppRun.follow(home);
        ReadyListView list = authors.findViewById(R.id.list);
        // The first person listed is the synced author, and the letter bar holds one entry.
        assertEquals("المؤلف", ((PersonLanguage) list.getData().get(0)).getName());
        assertEquals(1, ((android.view.ViewGroup) authors.findViewById(R.id.letters)).getChildCount());

        nl.v.EditText box = authors.findViewById(R.id.et_searchWord);
        // Typing filters the list: a word with no match empties it, and a prefix of the author's
        // name brings the author back.
        box.setText("غير");
        assertEquals(0, list.getData().size());
        box.setText("المؤ");
        assertEquals(1, list.getData().size());

        SegmentedControlView segments = authors.findViewById(R.id.segmented_control);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at three quarters of the width, in the right half of the control, selects
        // the translators segment.
        segments.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                segments.getWidth() * 0.75f, segments.getHeight() / 2f, 0));
        // The translators segment: the server's translator works on English books only.
        assertEquals(0, list.getData().size());
        // Switching segment also empties the letter bar and clears the search box.
        assertEquals(0, ((android.view.ViewGroup) authors.findViewById(R.id.letters)).getChildCount());
        assertEquals("", box.getText().toString());
    }
}
