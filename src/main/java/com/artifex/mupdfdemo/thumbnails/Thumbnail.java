/*
 * Holds the rendered bitmaps of one page at two fixed scales, keyed by the Scale enum. When built
 * with the six-argument constructor, it also holds the scaled pixel sizes those bitmaps were drawn
 * at.
 */
package com.artifex.mupdfdemo.thumbnails;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.HashMap;

public class Thumbnail {
    public int pageNumber;
    /**
     * Set by the loader from the requested position and left at 0 by the three-argument
     * constructor.
     */
    public int index;
    private HashMap<Scale, PointF> pageSizeMaps;
    private HashMap<Scale, Bitmap> bitmapMaps;

    public Thumbnail(int pageNumber, Bitmap smallBitmap, Bitmap largeBitmap) {
        this.pageNumber = pageNumber;
        bitmapMaps = new HashMap<>();
        bitmapMaps.put(Scale.SMALL, smallBitmap);
        bitmapMaps.put(Scale.LARGE, largeBitmap);
    }

    public Thumbnail(int pageNumber, int index, Bitmap smallBitmap, Bitmap largeBitmap, PointF smallSize, PointF largeSize) {
        this(pageNumber, smallBitmap, largeBitmap);
        this.index = index;

        pageSizeMaps = new HashMap<>();
        pageSizeMaps.put(Scale.SMALL, smallSize);
        pageSizeMaps.put(Scale.LARGE, largeSize);
    }

    public Bitmap getScaledBitmap(Scale scale) {return bitmapMaps.get(scale);}

    public PointF getScaledSize(Scale scale) {return pageSizeMaps.get(scale);}

    public enum Scale {SMALL, LARGE}

}
