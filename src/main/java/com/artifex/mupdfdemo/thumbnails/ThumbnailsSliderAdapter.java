package com.artifex.mupdfdemo.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.ScreenResolution;
import com.artifex.mupdfdemo.managers.LanguageManager;

/**
 * To use this class you should specify several things
 * 1. Instance of mOnChangeThumbnailListener to be called on every position change or current page
 * change.
 * 2. Set to this class current page index via setCurrentPageIndex.
 * 3. Set this class as onTouch listener to some View to receive touch events.
 *
 * While touching you will be notified when thumbnail image under the finger changed.
 */
public class ThumbnailsSliderAdapter implements View.OnTouchListener{

    /**
     * Static but assigned on every construction, so the most recently built adapter's sizes apply
     * to all instances.
     */
    private static float SINGLE_IMAGE_WIDTH;
    private static float SINGLE_IMAGE_HEIGHT;
    private static float LEFT_IMAGE_MARGIN;
    private static float SCREEN_MARGIN;
    /**
     * Starts at -1 so the first setCurrentPageIndex call always loads, since page indices are
     * never negative.
     */
    private int currentPageIndex = -1;
    private int screenWidth;
    private int screenHeight;

    /**
     * The count of visible thumbnails on the screen for any user interaction.
     */
    private int visibleThumbnailsCount;
    /**
     * The count of thumbnails for current file to build image bitmap.
     */
    private int totalThumbnailsCount;

    /**
     * The left X position of left border for this view container.
     */
    private float leftEdge;
    /**
     * The X position of the right border for this view container, one image slot already excluded.
     */
    private float rightEdge;
    private Context mContext;
    private OnChangeThumbnailListener mOnChangeThumbnailListener;
    private Bitmap entireThumbnailsBitmap;

    public ThumbnailsSliderAdapter(Context context, OnChangeThumbnailListener onChangeThumbnailListener) {
        this.mContext = context;
        this.mOnChangeThumbnailListener = onChangeThumbnailListener;
        totalThumbnailsCount = ThumbnailsLoader.get().getTotalThumbnailsCount();

        // Order matters: the visible count needs the image sizes and screen width, the edges need
        // the count, and the bitmap needs all of them.
        initThumbnailDimentions();
        initScreenSize();
        initVisibleThumbnailsCount();
        initEdges();
        generateThumbnailsBitmap();
    }

    private void initScreenSize() {
        Point size = ScreenResolution.getScreenSize(mContext);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    private void initThumbnailDimentions() {
        SINGLE_IMAGE_WIDTH = ThumbnailsLoader.requestedSingleSmallImageWidth;
        SINGLE_IMAGE_HEIGHT = ThumbnailsLoader.requestedSingleSmallImageHeight;
        // Casting to int drops any fractional pixel from the dimension resource.
        LEFT_IMAGE_MARGIN = (int) mContext.getResources().getDimension(R.dimen.thumbnail_left_margin);
        SCREEN_MARGIN = (int) mContext.getResources().getDimension(R.dimen.thumbnail_screen_margin);
    }

    /**
     * The method which init {@code visibleThumbnailsCount}
     */
    private void initVisibleThumbnailsCount() {
        float positionOfLastPage = SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN;
        // Example: screen 1080, screen margin 40, slot 60+10: (1080-80)/70 = 14.28, giving 14
        // slots. The result is capped at the page count below.
        int computedPossibleVisibleImages = (int) ((screenWidth - 2 * SCREEN_MARGIN) / positionOfLastPage);
        visibleThumbnailsCount = computedPossibleVisibleImages > totalThumbnailsCount ?
                totalThumbnailsCount : computedPossibleVisibleImages;
    }

    /**
     * Init {@code leftEdge} and {@code rightEdge} depend of {@code SINGLE_IMAGE_WIDTH}.
     * {@code rightEdge} excepted the image width already.
     */
    private void initEdges() {
        float entireThumbnailsWidth = visibleThumbnailsCount * (SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN);
        // Centres the strip on the screen. Example: 14 slots of 70 = 980, so leftEdge =
        // (1080-980)/2 = 50 and rightEdge = 50+980-70 = 960.
        leftEdge = (screenWidth - entireThumbnailsWidth) / 2;
        rightEdge = leftEdge + entireThumbnailsWidth - (SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN);
    }

    public void setCurrentPageIndex(final int currentPageIndex) {
        // A repeated index is ignored, so no reload and no listener call happen for it.
        if (this.currentPageIndex != currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
            ThumbnailsLoader.get()
                            .getBitmap(this.currentPageIndex,
                                    new ThumbnailsLoader.OnLoadingListener() {
                                        @Override
                                        public void onPageLoaded(Thumbnail thumbnail) {
                                            mOnChangeThumbnailListener.onThumbnailChange(
                                                    adjustToEdgePosition(getXPosition(thumbnail.pageNumber)),
                                                    thumbnail.pageNumber,
                                                    thumbnail.getScaledBitmap(Thumbnail.Scale.SMALL));
                                        }

                                        @Override
                                        public void onPageUpdated(Thumbnail thumbnail) {
                                        }
                                    });
        }
    }

    public void updateThumbnailsBitmap() {
        generateThumbnailsBitmap();
    }

    public Bitmap getThumbnailsBitmap() {
        return entireThumbnailsBitmap;
    }

    /**
     * @return Available thumbnails for current visible part of Bitmap.
     */
    private int getVisibleThumbnailsCount() {
        return visibleThumbnailsCount;
    }

    private void generateThumbnailsBitmap() {
        final float singlePageWidth = SINGLE_IMAGE_WIDTH;
        final float margin = LEFT_IMAGE_MARGIN;
        // One slot (image plus margin) per visible thumbnail, matching the strip width used by
        // initEdges.
        final int bitmapWidth = (int) (getVisibleThumbnailsCount() * (singlePageWidth + margin));
        final int height = (int) SINGLE_IMAGE_HEIGHT;
        entireThumbnailsBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
        final Canvas thumbnailCanvas = new Canvas(entireThumbnailsBitmap);
        final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);

        for (int visibleIndex = 0; visibleIndex < getVisibleThumbnailsCount(); visibleIndex++) {
            int appropriateThumbnailIndexForVisibleImage =
                    getAppropriateThumbnailIndexForVisibleImage(visibleIndex);
            ThumbnailsLoader.get()
                    .getBitmap(appropriateThumbnailIndexForVisibleImage,
                            visibleIndex,
                            new ThumbnailsLoader.OnLoadingListener() {
                                @Override
                                public void onPageLoaded(Thumbnail thumbnail) {
                                    PointF scaledSize = thumbnail.getScaledSize(Thumbnail.Scale.SMALL);

                                    // In RTL, visible slot 0 is drawn at the right end, so the
                                    // order is mirrored.
                                    float xPosition = (LanguageManager.instance().isRTL() ?
                                            getVisibleThumbnailsCount() - 1 - thumbnail.index :
                                            thumbnail.index) * (singlePageWidth + margin);

                                    // Centres the scaled image in its slot. Math.abs keeps the
                                    // offset at half the size difference whichever side is larger.
                                    float xConvertedPosition =
                                            xPosition
                                                    + (Math.abs(SINGLE_IMAGE_WIDTH - scaledSize.x) / 2);
                                    float yConvertedPosition =
                                            0 + (Math.abs(SINGLE_IMAGE_HEIGHT - scaledSize.y) / 2);
                                    thumbnailCanvas.drawBitmap(
                                            thumbnail.getScaledBitmap(Thumbnail.Scale.SMALL),
                                            xConvertedPosition,
                                            yConvertedPosition,
                                            null);

                                    // The border covers only the image width, leaving the margin
                                    // outside it.
                                    thumbnailCanvas.drawRect(xPosition, 0,
                                            xPosition + singlePageWidth, height, borderPaint);
                                }

                                @Override
                                public void onPageUpdated(Thumbnail thumbnail) {

                                }
                            });
        }
    }

    /**
     * By default if touch event point is out of the bounds should return border point.
     *
     * @param xPosition - The point to check
     * @return value in inclusive interval [leftEdge, rightEdge].
     */
    private float adjustToEdgePosition(float xPosition) {
        if (xPosition < leftEdge) xPosition = leftEdge;
        if (xPosition > rightEdge) xPosition = rightEdge;
        return xPosition;
    }

    /**
     * Each view position must have image so if they are less than totalThumbnailsCount
     * they should mapped to some page.
     * That's why each visible page should mapped to appropriate for it thumbnail.
     *
     * Note: this method doesn't check that incoming index isn't used before.
     * @return index of appropriate thumbnail for visible position in thumbnails strip.
     */
    private int getAppropriateThumbnailIndexForVisibleImage(int incomingIndex) {
        int visibleThumbnailsCount = getVisibleThumbnailsCount();
        // The first remainder slots step by baseCount+1 pages and the rest by baseCount. Example:
        // 23 pages over 5 slots gives base 4, remainder 3, and slots 0, 5, 10, 15, 22.
        int baseCount = totalThumbnailsCount / visibleThumbnailsCount;
        int remainder = totalThumbnailsCount % visibleThumbnailsCount;
        int appropriateIndex =
                remainder < (incomingIndex + 1) ?
                        remainder * (baseCount + 1) + (incomingIndex - remainder) * baseCount :
                        incomingIndex * (baseCount + 1);

        //Last position must be with index == totalThumbnailsCount - 1
        return incomingIndex == --visibleThumbnailsCount ?
                totalThumbnailsCount - 1 : appropriateIndex;
    }

    private int getAppropriateImageIndex(float position) {
        int index;
        // Clamping first keeps position in [0, rightEdge-leftEdge], so the index is never
        // negative, even after the RTL flip.
        position = adjustToEdgePosition(position) - leftEdge;
        // Two image widths are taken off the strip width, unlike getXPosition, which maps over the
        // full strip width.
        float availableWidth =
                visibleThumbnailsCount * (SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN)
                        - 2 * SINGLE_IMAGE_WIDTH;
        //support of RTL languages. position should be counted from the end.
        if (LanguageManager.instance().isRTL()) {
            position = (rightEdge - leftEdge) - position;
        }
        if (totalThumbnailsCount % visibleThumbnailsCount == 0) {
            // Example: 10 pages in 5 slots of 70 with width 60 gives available 350-120 = 230 and
            // 23 per page, so position 100 is index 4.
            float singlePageWidth = availableWidth / totalThumbnailsCount;
            index = (int) (position / singlePageWidth);
        } else {
            int remainder = totalThumbnailsCount % visibleThumbnailsCount;
            //sets should have an equal count of thumbnails
            int baseCount = (totalThumbnailsCount - remainder) / visibleThumbnailsCount;
            float baseCountSinglePageWidth = availableWidth / (totalThumbnailsCount - remainder);
            // The first remainder groups of baseCount+1 pages each share this leading span. The
            // remaining pages use baseCountSinglePageWidth.
            float positionOfShortList =
                    availableWidth - (visibleThumbnailsCount - remainder) * baseCount
                            * baseCountSinglePageWidth;
            float pageWidthForShortList = positionOfShortList / (remainder + remainder * baseCount);
            if (position <= positionOfShortList) {
                index = (int) (position / pageWidthForShortList);
            } else {
                // This is the number of pages in the short-list span, so the index continues
                // counting from there.
                int startIndexOfLongList = baseCount * remainder + remainder;
                index =
                        (int) ((position - pageWidthForShortList * startIndexOfLongList)
                                / baseCountSinglePageWidth) + startIndexOfLongList;
            }
        }
        // Float rounding near the right edge can overshoot, so the index is capped at the last
        // page.
        return index > totalThumbnailsCount - 1 ? totalThumbnailsCount - 1 : index;
    }

    private float getXPosition(int index) {
        int i;
        float position = 0;
        float availableWidth = visibleThumbnailsCount * (SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN);

        if (totalThumbnailsCount % visibleThumbnailsCount == 0) {
            float singlePageWidth = availableWidth / totalThumbnailsCount;
            position = index * singlePageWidth;
        } else {
            int remainder = totalThumbnailsCount % visibleThumbnailsCount;
            //sets should have an equal count of thumbnails
            int baseCount = (totalThumbnailsCount - remainder) / visibleThumbnailsCount;
            float baseCountSinglePageWidth = availableWidth / (totalThumbnailsCount - remainder);

            float positionOfShortList =
                    availableWidth - (visibleThumbnailsCount - remainder) * baseCount
                            * baseCountSinglePageWidth;
            float pageWidthForShortList = positionOfShortList / (remainder + remainder * baseCount);
            // i is the last page index inside the short-list span.
            i = remainder + baseCount * remainder - 1;
            if (index > i) {
                position =
                        positionOfShortList
                                + (baseCountSinglePageWidth * (index - i - 1));
            } else {
                position =
                        pageWidthForShortList * index;
            }
        }
        //support of RTL languages. position should be counted from the end.
        if (LanguageManager.instance().isRTL()) {
            position = (rightEdge - leftEdge) - position;
        }
        position += leftEdge;
        // Keeps the returned x inside [leftEdge, rightEdge] so the indicator never leaves the
        // strip.
        position = adjustToEdgePosition(position);
        return position;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen X is used because the edges are computed from the screen width, not
                // the view's width.
                final float x = event.getRawX();
                //two variants possible: viewX or viewX + SINGLE_IMAGE_WIDTH.
                //For correct computation we choose center of image
                int appropriateImageIndex = getAppropriateImageIndex(x - SINGLE_IMAGE_WIDTH / 2);

                if (appropriateImageIndex != currentPageIndex) {
                    // Drops the pending load for the previously touched page before requesting the
                    // new one.
                    ThumbnailsLoader.get().cancelGetBitmapTask();
                    final float updatedX = adjustToEdgePosition(getXPosition(appropriateImageIndex));
                    // An unloaded page is reported at once with a null bitmap, so the position
                    // updates before the image arrives.
                    if (!ThumbnailsLoader.get().isBitmapLoaded(appropriateImageIndex)) {
                        mOnChangeThumbnailListener.onThumbnailChange(updatedX,
                                appropriateImageIndex, null);
                    }
                    ThumbnailsLoader.get().getBitmap(appropriateImageIndex,
                            new ThumbnailsLoader.OnLoadingListener() {
                                @Override
                                public void onPageLoaded(Thumbnail thumbnail) {
                                    // Results for pages the finger has already left are ignored.
                                    if (currentPageIndex == thumbnail.pageNumber) {
                                        mOnChangeThumbnailListener.onThumbnailChange(
                                                updatedX,
                                                thumbnail.pageNumber,
                                                thumbnail.getScaledBitmap(Thumbnail.Scale.SMALL));
                                    }
                                }

                                @Override
                                public void onPageUpdated(Thumbnail thumbnail) {

                                }
                            });
                    currentPageIndex = appropriateImageIndex;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what keeps ACTION_MOVE events arriving.
        return true;
    }

    public interface OnChangeThumbnailListener {

        void onThumbnailChange(float x, int pageNumber, Bitmap thumbnailBitmap);
    }
}
