/*
 * Touch handling that makes clickable spans in a TextView respond. On press or release, it maps
 * the touch point to a character offset and looks for a ClickableSpan there; a press selects the
 * span's text and a release clicks it. getInstance lazily creates one shared instance.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Catches clicks on ClickableSpans inside the text:
 * a touch down selects the span, a touch up clicks it.
 * <p>
 * Usage
 * tv.setMovementMethod(ArrowKeyMovementMethod.getInstance());
 */

public class ArrowKeyMovementMethod extends android.text.method.ArrowKeyMovementMethod {
    private static ArrowKeyMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new ArrowKeyMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and then adding
            // scroll; for example, x 120 with 20 left padding and scrollX 0 gives 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that offset, and only the first of
            // them is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }

                // Consuming the event keeps the TextView from also handling this press or release.
                return true;
            }
        } else if (action == MotionEvent.ACTION_SCROLL) {
            return false;
        }

        // Touches away from a span, and all other actions, return false without running the
        // superclass's touch handling.
        return false;
    }
}
