/*
 * Runs the news screen under Robolectric against a library server that is started once for the
 * class. The test empties the stored news and pulls to refresh until the server's one item
 * appears. It then checks the search box filter and opens the row's detail screen to check the
 * subject, body, text share and copied link. Finally it stores a width-and-height image template
 * on the item and opens the detail again.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.idle;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.row;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitFor;
import static com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.EditText;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.evvavik.alqalam.ui.modules.activities.BrowseTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * Starts the server once before every test in the class; the matching stop runs after all of
     * them.
     */
    @BeforeClass
    public static void startServer() {
        BrowseTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LibraryServer.stop();
    }

    /** An empty list is refreshed from the server, filtered, and a row opens the item to share. */
    @Test
    public void refreshFilterDetailShare() throws Exception {
        // Lets the start-up sync finish before the news table is read or cleared.
        waitForSync();
        // the start-up news call stores its news before they are cleared
        waitFor(() -> !NewsPersistor.getAllNews().isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // Empties the news table so the screen opens with no rows; the zero count asserted below
        // depends on this, and only a refresh can fill the list afterwards.
        News.getDao().deleteBuilder().delete();

        NewsActivity activity = Robolectric.buildActivity(NewsActivity_.class).setup().get();
        idle();
        assertEquals(0, activity.list.getCycleAdapter().getItemCount());
        SwipeRefreshLayout swipe = activity.list.getmSwipeRefreshLayout();
        // The refresh listener is read from the layout's private field, so the test can fire a
        // pull itself, as a swipe gesture would.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        // Pulls again while the start-up news call may still move the stored date past the news.
        waitFor(() -> {
            // Pulls only while nothing is shown and no refresh is in flight, so repeated polls
            // don't stack requests. The stored last-update date is reset to 0 before each pull.
            if (activity.list.getCycleAdapter().getItemCount() == 0 && !swipe.isRefreshing()) {
                ApiPreferences.getInstance(app).persist("news_last_updated_date", 0L);
                swipe.setRefreshing(true);
                refresh.onRefresh();
            }
            return activity.list.getCycleAdapter().getItemCount() == 1;
        });
        // The one row shown is also the only item stored.
        assertEquals(1, NewsPersistor.getAllNews().size());

        EditText box = (EditText) activity.mSearch.findViewById(R.id.box);
        // A query with no match empties the list, and a word from the subject brings the row back.
        // Closing the search keeps the full list.
        box.setText("xyz");
        assertEquals(0, activity.list.getCycleAdapter().getItemCount());
        box.setText("جديد");
        assertEquals(1, activity.list.getCycleAdapter().getItemCount());
        activity.mSearch.findViewById(R.id.close_btn).performClick();
        assertEquals(1, activity.list.getCycleAdapter().getItemCount());

        // The row opens the detail screen with the item's id as the newsId extra, and the detail
        // screen is built from that same intent.
        row(activity.list, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra("newsId", 0));
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity_.class, detail).setup().get();
        idle();
        assertEquals("خبر جديد", news.mSubject.getText().toString());
        assertTrue(shadowOf((WebView) news.mWebContent).getLastLoadDataWithBaseURL().data.contains("نص الخبر"));

        // The sms button starts a chooser that wraps a plain-text send carrying the subject and
        // the body. The face button copies the item's link, the server base plus news/1, to the
        // clipboard.
        news.findViewById(R.id.sms).performClick();
        Intent message = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", message.getType());
        assertEquals("خبر جديد", message.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).startsWith("نص الخبر"));
        news.findViewById(R.id.face).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LibraryServer.BASE + "news/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // an image stored as a width and height template still opens the item
        News item = NewsPersistor.getNewsItem(1);
        item.setImageFile(LibraryServer.BASE + "news/1_%dx%d.jpg");
        News.getDao().update(item);
        // Rebuilding the screen from the same intent reads the updated row back from the database.
        news = Robolectric.buildActivity(NewsDetailActivity_.class, detail).setup().get();
        assertEquals("خبر جديد", news.mSubject.getText().toString());
    }
}
