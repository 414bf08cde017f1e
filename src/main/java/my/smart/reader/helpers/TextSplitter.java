/*
 * Splits styled text into pages for a TextView, as pairs of start and end character offsets. The
 * constructor fixes the page width and the lines per page from the view's current sizes. getPages
 * then lays the text out at that width with StaticLayout and cuts it every availableLines lines,
 * with the last page ending at the text's length.
 */
package my.smart.reader.helpers;

import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import java.util.LinkedList;

public class TextSplitter {
    private static final int BUF_START = 0;
    private static final boolean INCLUDE_PAD = true;
    private static final float SPACING_ADD = 0.0f;
    private static final float SPACING_MULT = 1.0f;

    private TextView tvTextView;
    private int pageWidth;
    private int availableLines;

    /** Reads the view's sizes, so it is made on the UI thread once the view is laid out. */
    public TextSplitter(TextView mTvTextForSplit) {
        tvTextView = mTvTextForSplit;
        pageWidth = calculatePageWidth(mTvTextForSplit);
        availableLines = calculateAvailableLines(mTvTextForSplit);
    }

    public TextView getTextView() {
        return tvTextView;
    }

    public LinkedList<Pair<Integer, Integer>> getPages(CharSequence text, TextView textView) {
        TextPaint paint = textView.getPaint();
        // The width and lines are the view's sizes when this splitter was made.
        StaticLayout layout = calculateLayout(paint, text, pageWidth);
        return calculatePages(layout, text, availableLines, calculateLinesCount(layout));
    }

    public CharSequence getSpannedContent(String htmlText, TagHandler tagHandler) {
        // Parses the HTML with the given handler, so custom tags become spans and voice tags are
        // reported while the text is built.
        return Html.fromHtml(htmlText, null, tagHandler);
    }

    private StaticLayout calculateLayout(TextPaint textPaint, CharSequence sequence, int width) {
        return new StaticLayout(sequence, BUF_START, sequence.length(), textPaint,
                width, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, SPACING_ADD, INCLUDE_PAD,
                TextUtils.TruncateAt.END, width);
    }

    private int calculatePageWidth(TextView textView) {
        // Text width is the view's width minus its left and right compound padding, which includes
        // any compound drawables.
        return textView.getRight()
                - textView.getLeft()
                - textView.getCompoundPaddingLeft()
                - textView.getCompoundPaddingRight();
    }

    private int calculateAvailableLines(TextView textView) {
        // Rounded down, with 5 extra pixels per line: a height of 1000 and a line height of 45
        // give 1000 / 50 = 20 lines. calculatePages uses this as its loop step, so it must be
        // above zero.
        return textView.getMeasuredHeight() / (textView.getLineHeight() + 5);
    }

    private int calculateLinesCount(StaticLayout layout) {
        // All of the layout's lines are counted. The last page runs to text.length().
        return layout.getLineCount();
    }

    private LinkedList<Pair<Integer, Integer>> calculatePages(StaticLayout layout,
                                                              CharSequence text,
                                                              int availableLines,
                                                              int linesToShow) {

        LinkedList<Pair<Integer, Integer>> ranges = new LinkedList<Pair<Integer, Integer>>();
        if (linesToShow > availableLines) {
            for (int i = BUF_START; i < linesToShow; i += availableLines) {
                int linesRemains = linesToShow - i;
                if (linesRemains <= availableLines) {
                    ranges.add(new Pair<Integer, Integer>(layout.getLineStart(i), text.length()));
                    break;
                } else {
                    int start = layout.getLineStart(i);
                    int end = layout.getLineStart(i + availableLines);
                    // When two line starts coincide, the empty range is left out.
                    if (start < end) {
                        ranges.add(new Pair<Integer, Integer>(start, end));
                    }
                }
            }
        } else {
            ranges.add(new Pair<Integer, Integer>(BUF_START, text.length()));
        }
        return ranges;
    }
}
