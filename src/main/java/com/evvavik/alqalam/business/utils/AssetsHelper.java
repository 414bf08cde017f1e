package com.evvavik.alqalam.business.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

public class AssetsHelper {

  private static final String TAG = AssetsHelper.class.getName();

  public static final String PATH_BOOKS_COVER_IMAGE = "booksCoverImage";

  /**
   * Lists the folder and looks for an exact name; a list failure or an empty folder yields false.
   */
  public static boolean isExist(Context context, String folderName, String fileName) {
    boolean isExist = false;
    try {
      String[] list = context.getAssets().list(folderName);
      if (list != null && list.length > 0) {
        isExist = Arrays.asList(list).contains(fileName);
      }
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    }
    return isExist;
  }

  public static String getPath(String folderName, String fileName) {
    return "file:///android_asset/" + folderName + "/" + fileName;
  }

}
