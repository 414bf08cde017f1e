/*
 * Lists stored news items, lets the user filter them by title through the search widget, and pulls
 * fresh news from the server on a swipe. fetchData fills mNews with everything in storage and
 * copies it into mTempNews, which is what the list view is given. A search replaces mTempNews with
 * the matching items, and closing the search shows mNews again. A swipe calls NewsApi.updateNews,
 * and the Events.OnNewsUpdated callback stops the refresh spinner, reloads storage and refills the
 * list.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.widgets.SearchWidget;
import com.mellevia.recycleview.ReadyListView;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.screen_news)
public class NewsActivity extends BaseActivity {

    @ViewById(R.id.list)
    protected ReadyListView list;
    @ViewById(R.id.loading)
    protected ProgressBar mLoading;
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.search_widget)
    protected SearchWidget mSearch;

    /**
     * Every item loaded from storage; searches filter from this list and never change it, only
     * fetchData replaces it.
     */
    private List<News> mNews = new LinkedList<>();
    /**
     * The items shown. The list view keeps its own copy, so it is refilled from this list.
     */
    private List<News> mTempNews = new LinkedList<>();

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        // Loads stored items into mNews and mTempNews; the list view is not touched here.
        fetchData();
        return true;
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        initSearch();
        mTitle.setText(getString(R.string.news));
        list.enableSwipeToRefresh();
        // Pulling down asks the server for news; the spinner keeps turning until onEventMainThread
        // turns it off.
        list.getmSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkUpdate();
            }
        });
        list.setRowItemResId(R.layout.view_news_list_row);
        list.addData(mTempNews);
        list.create();
    }

    @Click(R.id.back)
    protected void backClick() {
        finish();
        // Plays the slide-out pair after finishing; the detail screen plays the reverse pair when
        // it opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Events Receiver
    public void onEventMainThread(Events.OnNewsUpdated event) {
        if (list.getmSwipeRefreshLayout() != null) {
            list.getmSwipeRefreshLayout().setRefreshing(false);
        }
        // Reloads from storage, then replaces the list view's copy, which redraws it.
        fetchData();
        list.getData().clear();
        list.addData(mTempNews);
    }

    // <editor-fold desc="Search">
    protected void initSearch() {
        mSearch.setHint(getString(R.string.search_news_hint));
        mSearch.setSearchListener(new SearchWidget.ISearchListener() {

            @Override
            public void onTextChanged(CharSequence query) {
                // A blank or whitespace-only query leaves the shown rows as they were and only
                // asks the adapter to redraw.
                if (!TextUtils.isEmpty(query.toString().trim())) {
                    mTempNews.clear();
                    // The untrimmed query is turned into a pattern by Utils.getRegexForWord; find
                    // accepts a match anywhere in the title, so a title only needs to contain it,
                    // not equal it.
                    Pattern pattern = Pattern.compile(Utils.getRegexForWord(query + ""));
                    for (News news : mNews) {
                        if (pattern.matcher(news.getTitle()).find()) {
                            mTempNews.add(news);
                        }
                    }
                    // The view's copy is emptied and refilled so it shows only the matches; with
                    // no match it becomes empty.
                    list.getData().clear();
                    list.addData(mTempNews);
                }
                list.getCycleAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCloseClicked(CharSequence query) {
                // Shows every stored item again, whatever the last search left in mTempNews.
                list.getData().clear();
                list.addData(mNews);
                list.getCycleAdapter().notifyDataSetChanged();
            }
        });
    }
    // </editor-fold>

    // <editor-fold desc="Data">
    private void fetchData() {
        List<News> news = NewsPersistor.getAllNews();
        // If storage returns null, mNews and mTempNews keep their previous contents.
        if (news != null) {
            mNews = news;
            mTempNews.clear();
            mTempNews.addAll(mNews);
        }
    }
    // </editor-fold>

    private void checkUpdate() {
        // Starts a server update of the news; the list is refilled when an Events.OnNewsUpdated
        // arrives.
        NewsApi.updateNews(this);
    }
}
