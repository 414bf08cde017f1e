/*
 * Stores and queries News rows with ORMLite's createOrUpdate, which chooses between insert and
 * update from the object's id. The list queries keep only active rows in the given language,
 * newest id first. Failures are logged and reported as null or false.
 */
package com.evvavik.alqalam.data.persistor.database.models.news;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvavik.alqalam.data.persistor.database.models.News;

import java.util.List;
import java.util.concurrent.Callable;

public class NewsQuery {

    private static final String TAG = NewsQuery.class.getName();

    protected static void update(final News news) {
        try {
            final Dao<News, Integer> dao = News.getDao();

            dao.createOrUpdate(news);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * All items go through one callBatchTasks call. An exception on any item ends the loop, and
     * the method returns false.
     */
    protected static boolean update(final List<News> newsList) {
        try {
            final Dao<News, Integer> dao = News.getDao();

            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (News news : newsList) {
                        dao.createOrUpdate(news);
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * Looks up a row by primary key; returns null if it is absent or on error.
     */
    protected static News getNewsItem(final int id) {
        News news = null;
        try {
            news = News.getDao().queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return news;
    }

    /**
     * Unlike getNewsPerPage, returns every matching row in one list.
     */
    protected static List<News> getAllNews(final String language) {
        List<News> newsList = null;
        try {
            QueryBuilder<News, Integer> smquery = News.getDao().queryBuilder();

            smquery.where().eq("language", language)
                    .and()
                    .eq("active", 1);
            smquery.orderBy("id", false);
            newsList = smquery.query();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return newsList;
    }

    protected static List<News> getNewsPerPage(final String language, int index, int count) {
        List<News> newsList = null;
        try {
            QueryBuilder<News, Integer> smquery = News.getDao().queryBuilder();
            smquery.where().eq("language", language)
                    .and()
                    .eq("active", 1);
            smquery.orderBy("id", false);
            // The cast widens to long before multiplying, so a large page number can't overflow
            // int. For index 2 and count 10 the offset is 20, which returns the 21st to 30th
            // newest items.
            smquery.offset(index * (long)count);
            smquery.limit((long) count);
            newsList = smquery.query();

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return newsList;
    }

    /**
     * Considers every row regardless of language or active flag and takes the one with the
     * greatest updateDate; returns null when the table is empty.
     */
    protected static News getLatestUpdatedNewsItem() {
        News news = null;
        try {
            QueryBuilder<News, Integer> smquery = News.getDao().queryBuilder();
            smquery.orderBy("updateDate", false);
            smquery.limit((long) 1);
            news = smquery.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return news;
    }
}
