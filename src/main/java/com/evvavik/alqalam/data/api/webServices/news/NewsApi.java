package com.evvavik.alqalam.data.api.webServices.news;

import android.content.Context;
import android.util.Log;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.AppSpiceService;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.api.RequestsWrapper;
import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.mellevia.robo.robospice.api.GetRequest;
import com.mellevia.robo.robospice.interfaces.MyRequestListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fetches news updates with RoboSpice and builds the news page and image URLs.
 */
public class NewsApi extends RequestsWrapper {

    /**
     * Default image size, used when getImageUrlOfOneNewsItem is called with defaultSize true.
     */
    public static final int WIDTH_IMAGE = 180;
    public static final int HEIGHT_IMAGE = 210;
    private static final int TIMESTAMP = 946684800; // timestamp for 01/01/2000 - past date
    private static final String TAG = NewsApi.class.getCanonicalName();

    /**
     * Each call starts its own SpiceManager and stops it in onRequestComplete. Subscribers get
     * Events.OnNewsUpdated there.
     */
    public static void updateNews(final Context context) {

        final SpiceManager spiceManager = new SpiceManager(AppSpiceService.class);
        // Seconds since the epoch, taken before the request is sent. Items changed while the
        // request runs are therefore fetched again next time.
        final long lastUpdatedDate = new Date().getTime() / 1000;

        spiceManager.start(context);

        // -1 is treated as no saved date and sent as 0.
        long updateTime = ApiPreferences.getInstance(context).get("news_last_updated_date");

        updateNews(context, (updateTime == -1) ? 0 : updateTime, spiceManager, new MyRequestListener<ResponseData>() {
            @Override
            public void onRequestFailure(SpiceException spiceException, Context applicationContext) {
                super.onRequestFailure(spiceException, context);
                Log.e(TAG, spiceException.getMessage());


            }

            @Override
            public void onRequestSuccess(ResponseData responseData) {
                super.onRequestSuccess(responseData);
                // If there is no news, the saved date is not advanced, so the next call asks from
                // the same point.
                if (responseData.getNews() != null) {
                    List<News> news = new ArrayList<>(responseData.getNews());
                    NewsPersistor.persist(news);
                    // The date is saved only after the news has been persisted.
                    ApiPreferences.getInstance(context).persist("news_last_updated_date", lastUpdatedDate);
                }
            }

            @Override
            public void onRequestComplete() {
                super.onRequestComplete();
                spiceManager.shouldStop();
                EventBus.getDefault().post(new Events.OnNewsUpdated());
            }
        });
    }

    /**
     * Get Domain of the web services.
     * @return domain
     */
    public static String getDomain(Context context) {
        return context.getString(R.string.DOMAIN);
    }


    /**
     * Get the url of the one news item as html format.
     * @param context context of application.
     * @param newsItem news item object.
     * @return html page url.
     */
    public static String getHtmlUrlOfOneNewsItem(Context context, News newsItem) {
        // Locale.ENGLISH keeps the id in ASCII digits even when the device locale is Arabic.
        return String.format(Locale.ENGLISH, context.getString(R.string.DOMAIN) + context.getString(R.string.ENTRY_HTML_URL_OF_ONE_NEWS_ITEM), newsItem.getId());
    }

    /**
     * Get url of image of the news item.
     * @param context A context.
     * @param defaultSize if it is default image of a news item (ex. 180 w, 210 h)
     * @param newsItem News item object.
     * @return URL of the news item image.
     */
    public static String getImageUrlOfOneNewsItem(Context context, boolean defaultSize, News newsItem) {
        if (defaultSize) {
            return getImageUrlOfOneNewsItem(context, WIDTH_IMAGE, HEIGHT_IMAGE, newsItem);
        } else {
            // The file string is returned as it is, so a size template is not read as a format.
            return newsItem.getImageFile();
        }

    }
    /**
     * Get url of image of the news item.
     * @param context A context.
     * @param width Width of the image.
     * @param height Height of the image.
     * @param newsItem News item object.
     * @return URL of the news item image.
     */
    public static String getImageUrlOfOneNewsItem(Context context, int width, int height, News newsItem) {
        // The image file string is a format template that takes width first, then height.
        return String.format(Locale.ENGLISH,newsItem.getImageFile(),width,height);

    }

    /**
     * Update the last updated news.
     * @param spiceManager SpiceManager
     * @param listener RequestListener
     */
    private static void updateNews(Context context, long timestamp, SpiceManager spiceManager, MyRequestListener listener) {
        // The request runs under the cache key "update".
        spiceManager.execute(lastNews(context,timestamp), "update", -1L, listener);
    }
    /**
     * Method to help making just the request to last model.
     * @param context Any context.
     * @param timestamp timestamp of the last model we got.
     * @return Request Object.
     */
    private static SpiceRequest<ResponseData> lastNews(Context context, long timestamp) {
        // The timestamp, in seconds, is appended straight to the ENTRY_UPDATE_NEWS path.
        return new GetRequest<>(ResponseData.class, context.getString(R.string.DOMAIN) + context.getString(R.string.ENTRY_UPDATE_NEWS) + timestamp);
    }
}
