/*
 * Loads an image URL into an ImageView with Picasso, shows the no_cover drawable while loading and
 * on error, then notifies the given callback.
 */
package com.evvavik.alqalam.business.utils;

import android.content.Context;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageHandler {

  public static void loadImage(final Context context, ImageView imageView,
      String url, Callback callback) {
    Picasso.with(context).load(url)
        .placeholder(com.evvavik.alqalam.R.drawable.no_cover)
        .error(R.drawable.no_cover)
        .into(imageView, callback);
  }

}
