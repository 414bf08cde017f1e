/*
 * Holds one search hit: the matched text, its zero-based page, the surrounding line text and its
 * highlight boxes, with a helper that turns a raw list of boxes into an array.
 */
package com.artifex.mupdfdemo.search;

import android.graphics.RectF;

import java.util.List;

public class SearchTaskResult {
        /**
         * Zero-based; the search list shows it plus one.
         */
        public final int pageNumber;
        public final String txt;
        public final String wrappingText;
        public RectF chosenLineSearchBoxes[];

        public SearchTaskResult(String txt, int pageNumber, String wrappingText, RectF[] chosenLineSearchBoxes) {
            this.txt = txt;
            this.pageNumber = pageNumber;
            this.wrappingText = wrappingText;
            this.chosenLineSearchBoxes = chosenLineSearchBoxes;
        }

        /**
         * Copies in order and casts each element, so a non-RectF element throws
         * ClassCastException; an empty list gives an empty array.
         */
        public static RectF[] toRectFArray(List list) {
            int size = list.size();
            RectF result[] = new RectF[size];
            for (int index = 0; index < size; index++) {
                result[index] = (RectF) list.get(index);
            }
            return result;
        }
    }
