/*
 * Renders document pages into thumbnail bitmaps on background AsyncTasks and caches them per page
 * for the whole process behind a static singleton. getBitmap serves a page from the cache or
 * renders it at two scales, then reports to the listener passed with the request. updatePage
 * always re-renders, replaces the cache entry, and reports to the listener given to init. Scaled
 * sizes come from the page's native size, cached in mPageSizes, fitted into dimension resources
 * read once at construction.
 */
package com.artifex.mupdfdemo.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.SparseArray;

import android.os.AsyncTask;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.R;

import java.util.concurrent.ConcurrentHashMap;

public class ThumbnailsLoader {
    /**
     * Created by the first init call, replaced only through set, and null until one of them runs.
     */
    private static ThumbnailsLoader singleton;
    private Context context;
    private MuPDFCore mCore;
    private SparseArray<PointF> mPageSizes;
    /**
     * Maps page number to its rendered Thumbnail and grows by one entry per distinct page
     * requested.
     */
    private ConcurrentHashMap<Integer, Thumbnail> thumbnailsMapping;
    private int totalThumbnailsCount;
    /**
     * Only the most recently started getBitmap task is kept, so cancelGetBitmapTask affects that
     * one alone.
     */
    private AsyncTask<Void, Thumbnail, Thumbnail> thumbnailsTask;
    private OnLoadingListener onLoadingListener;
    public static int requestedSingleSmallImageWidth;
    public static int requestedSingleSmallImageHeight;
    public static int requestedSingleLargeImageWidth;
    public static int requestedSingleLargeImageHeight;

    /**
     * Later calls are ignored while a singleton exists, even with a different core or listener.
     */
    public static void init(Context context, MuPDFCore core, OnLoadingListener onLoadingListener) {
        if (singleton == null)
            singleton = new ThumbnailsLoader(context, core, onLoadingListener);
    }

    public static void set(ThumbnailsLoader loader) {
        singleton = loader;
    }

    public static ThumbnailsLoader get() {
        return singleton;
    }

    public boolean isBitmapLoaded(int pageNumber) {
        if (thumbnailsMapping.containsKey(pageNumber)) {
            return true;
        }
        return false;
    }

    public void getBitmap(final int pageNumber, OnLoadingListener onLoadingListener) {
        getBitmap(pageNumber, pageNumber, onLoadingListener);
    }

    /**
     * Position is stored as the Thumbnail's index, and the two-argument overload passes the page
     * number for it.
     */
    public void getBitmap(final int pageNumber, final int position, final OnLoadingListener onLoadingListener) {
        thumbnailsTask = new AsyncTask<Void, Thumbnail, Thumbnail>() {

            @Override
            protected Thumbnail doInBackground(Void... voids) {
                Thumbnail page;

                // The cache is checked on the background thread, so a cached page still reaches
                // the listener asynchronously in onPostExecute.
                page = thumbnailsMapping.get(pageNumber);
                if (page == null) {
                    PointF smallSize = getPageSize(pageNumber, Thumbnail.Scale.SMALL);
                    PointF largeSize = getPageSize(pageNumber, Thumbnail.Scale.LARGE);
                    Bitmap smallBitmap = getBitmapAtIndex(pageNumber, smallSize);
                    Bitmap largeBitmap = getBitmapAtIndex(pageNumber, largeSize);
                    page = new Thumbnail(pageNumber, position, smallBitmap, largeBitmap, smallSize, largeSize);
                    thumbnailsMapping.put(pageNumber, page);
                }

                return page;
            }

            @Override
            protected void onPostExecute(Thumbnail pageRef) {
                // This is the per-request listener parameter, which shadows the loader's own
                // listener field.
                if (onLoadingListener != null)
                    onLoadingListener.onPageLoaded(pageRef);
            }
        };

        thumbnailsTask.execute();
    }

    public void updatePage(final int pageNumber) {
        AsyncTask<Void, Thumbnail, Thumbnail> updatePageTask = new AsyncTask<Void, Thumbnail, Thumbnail>() {

            @Override
            protected Thumbnail doInBackground(Void... voids) {

                PointF smallSize = getPageSize(pageNumber, Thumbnail.Scale.SMALL);
                PointF largeSize = getPageSize(pageNumber, Thumbnail.Scale.LARGE);
                Bitmap smallBitmap = getBitmapAtIndex(pageNumber, smallSize);
                Bitmap largeBitmap = getBitmapAtIndex(pageNumber, largeSize);
                return new Thumbnail(pageNumber, pageNumber, smallBitmap, largeBitmap, smallSize, largeSize);
            }

            @Override
            protected void onPostExecute(Thumbnail pageRef) {
                // The cache is updated on the main thread only after rendering, so getBitmap calls
                // made before then still return the old bitmaps.
                thumbnailsMapping.put(pageNumber, pageRef);
                if (onLoadingListener != null)
                    onLoadingListener.onPageUpdated(pageRef);
            }
        };

        updatePageTask.execute();
    }

    public void cancelGetBitmapTask() {
        if (thumbnailsTask != null && !thumbnailsTask.isCancelled()) {
            // cancel(false) lets a running render finish, but AsyncTask then skips onPostExecute,
            // so that request's listener is not called.
            thumbnailsTask.cancel(false);
            thumbnailsTask = null;
        }
    }

    public int getTotalThumbnailsCount() {
        return totalThumbnailsCount;
    }

    private ThumbnailsLoader(Context context, MuPDFCore core, OnLoadingListener onLoadingListener) {
        this.mCore = core;
        this.context = context;
        // The page count is read once, so it reflects the document the singleton was first built
        // for.
        totalThumbnailsCount = mCore.countPages();
        this.onLoadingListener = onLoadingListener;
        thumbnailsMapping = new ConcurrentHashMap<>();
        mPageSizes = new SparseArray<PointF>();
        initDimensions();
    }

    private void initDimensions() {
        requestedSingleSmallImageWidth = (int) context.getResources().getDimension(R.dimen.thumbnail_width);
        requestedSingleSmallImageHeight = (int) context.getResources().getDimension(R.dimen.thumbnail_height);
        requestedSingleLargeImageWidth = (int) context.getResources().getDimension(R.dimen.thumbnail_large_width);
        requestedSingleLargeImageHeight = (int) context.getResources().getDimension(R.dimen.thumbnail_large_height);
    }

    private PointF getPageSize(int pageNumber, Thumbnail.Scale scale) {
        // The native size is fetched from the core once per page and reused for both scales.
        PointF pageSize = mPageSizes.get(pageNumber);
        if (pageSize == null) {
            pageSize = mCore.getPageSize(pageNumber);
            mPageSizes.put(pageNumber, pageSize);
        }
        return getScaledSize(pageSize, scale);
    }

    private PointF getScaledSize(PointF pageSize, Thumbnail.Scale scale) {
        float maxScale = 0;
        switch (scale) {
            case SMALL:
                // The smaller ratio fits the page inside the box while keeping its aspect. For
                // example, a 612x792 page in a 100x150 box gives min(0.163, 0.189) = 0.163, so the
                // result is about 100x129.
                maxScale = Math.min(requestedSingleSmallImageWidth / pageSize.x, requestedSingleSmallImageHeight / pageSize.y);
                break;
            case LARGE:
                maxScale = Math.min(requestedSingleLargeImageWidth / pageSize.x, requestedSingleLargeImageHeight / pageSize.y);
                break;
        }
        return new PointF(pageSize.x * maxScale, pageSize.y * maxScale);
    }

    private Bitmap getBitmapAtIndex(int pageNumber, PointF scaledPageSize) {

        int scaledPageWidth = (int) scaledPageSize.x;
        int scaledPageHeight = (int) scaledPageSize.y;
        // The float size is truncated to whole pixels, so 129.4 becomes 129.
        Bitmap bitmap = Bitmap.createBitmap(scaledPageWidth, scaledPageHeight, Bitmap.Config.ARGB_8888);
        MuPDFCore.Cookie cookie = mCore.new Cookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            bitmap.eraseColor(0);

        mCore.drawPage(bitmap, pageNumber, scaledPageWidth, scaledPageHeight, 0, 0, scaledPageWidth, scaledPageHeight, cookie);
        return bitmap;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public Bitmap getBitmapPerPage(int pageNumber) {

        // fixed output size for a shared single page
        int scaledPageWidth = 720;
        int scaledPageHeight = 1180;

        Bitmap bitmap = Bitmap.createBitmap(scaledPageWidth, scaledPageHeight, Bitmap.Config.ARGB_8888);
        MuPDFCore.Cookie cookie = mCore.new Cookie();

        mCore.drawPage(bitmap, pageNumber, scaledPageWidth, scaledPageHeight, 0, 0, scaledPageWidth, scaledPageHeight, cookie);


        return bitmap;
    }

    public interface OnLoadingListener {
        void onPageLoaded(Thumbnail pageRef);

        void onPageUpdated(Thumbnail pageRef);
    }
}
