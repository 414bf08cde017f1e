/*
 * Connects the reader's gesture detection to its views: a BookGestures instance is built on the
 * text view with a listener whose callbacks toggle or hide the toolbar, turn pages through the
 * ContentView, and pick a new background. Background changes go through updateBackground, which
 * also sets the text colors of the content, title and page number views so the text stays readable
 * against the chosen color. No fields are kept; the anonymous listener captures every view it
 * needs from the method arguments.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.readerUtils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.BookGestures;
import com.evvavik.alqalam.ui.widgets.TextToolBar;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import my.smart.reader.ContentView;

import nl.v.TextView;

/**
 * Utilities methods to handle events inside the reader,e.g , click,swipe left/right ,change background ..etc
 */
public class GesturesUtils {


    /**
     * The gesture handler is created without keeping a reference to it; the listener below holds
     * the final arguments so its callbacks can reach the views later.
     */
    public static void configureBookGestures(final Context context,
                                             final TextToolBar toolBar,
                                             final ContentView contentView,
                                             final TextView vContentOfText,
                                             final SlidingMenu vSideMenu,
                                             final View vRootView,
                                             final TextView vBookTitle,
                                             final TextView vPageNum) {
        new BookGestures(context,vContentOfText,
                new BookGestures.ITouchListeners() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        toolBar.toggle();
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // A long press always hides the toolbar outright, whatever its current
                        // state.
                        toolBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void showPreviousPage() {
                        // A null ContentView makes page turns do nothing instead of throwing.
                        if (contentView == null)
                            return;
                        contentView.showPrevious();
                    }

                    @Override
                    public void showNextPage() {
                        if (contentView == null)
                            return;
                        contentView.showNext();
                    }

                    @Override
                    public void changeBgColor() {
                        // The four candidate colors are rebuilt on each call, and Random draws an
                        // index from 0 to 3, so the new color can equal the current one and the
                        // gesture then shows no visible change.
                        List<Integer> colors = new LinkedList<>();
                        int black = ContextCompat.getColor(context,R.color.black);
                        int white = ContextCompat.getColor(context,R.color.white);
                        int whiteWildSand = ContextCompat.getColor(context,R.color.orange_grayish_light);
                        int gray = ContextCompat.getColor(context, R.color.gray);
                        colors.add(black);
                        colors.add(white);
                        colors.add(whiteWildSand);
                        colors.add(gray);
                        int index = new Random().nextInt(colors.size());
                        updateBackground(context,colors.get(index),
                                vSideMenu,vRootView,vContentOfText,vBookTitle,vPageNum);
                    }

                });
    }

    public static void updateBackground(Context context,int bgColor,
                                        SlidingMenu vSideMenu,
                                        View vRootView,
                                        TextView vContentOfText,
                                        TextView vBookTitle,
                                        TextView vPageNum) {
        // showContent(true) closes the sliding side menu with animation before the colors change.
        vSideMenu.showContent(true);
        vRootView.setBackgroundColor(bgColor);
        int black = ContextCompat.getColor(context, R.color.black);
        int white = ContextCompat.getColor(context,R.color.white);
        // Only pure black gets white text; every other color, including gray and the light
        // orange-gray, gets black text. For example, drawing gray sets all three text views to
        // black.
        if (bgColor == black) {
            vContentOfText.setTextColor(white);
            vBookTitle.setTextColor(white);
            vPageNum.setTextColor(white);
        } else {
            vContentOfText.setTextColor(black);
            vBookTitle.setTextColor(black);
            vPageNum.setTextColor(black);
        }
    }

}
