/*
 * Stores, merges and renders reader highlights for a page. setHighLight turns page-relative
 * offsets into content offsets, folds each overlapping stored highlight into one widened record
 * and saves it through storeHighLight. When a page is shown, handleHighLight and highLightRange
 * pass the page text through highLightContent, which maps content offsets back to page positions
 * and adds a background color span via setColorSpan. checkNote places a note icon beside the line
 * where each noted highlight touches the page, using the TextView's layout, so that text must
 * already be laid out.
 */
package my.smart.reader.helpers;

import android.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import my.smart.reader.Callbacks.HighLightCallback;
import my.smart.reader.R;
import my.smart.reader.models.Highlight;
import my.smart.reader.models.Page;

public class HighlightHelper
{
    /**
     * Uses an empty note and no callback; notes of overlapping highlights are carried over.
     */
    public static void setHighLight(final Page page,
                                     int start,
                                     int end,
                                     int color,
                                     String highlightedContent) {
        setHighLight(page,
                start,
                end,
                color,
                highlightedContent,
                "",
                false,
                null);
    }

    /**
     * Offsets arrive relative to the page. note must not be null when ignoreMerge is false and an
     * overlapping highlight has a note, because isEmpty is called on it.
     */
    public static void setHighLight(final Page page,
                                     int start,
                                     int end,
                                     int color,
                                     String highlightedContent,
                                     String note,
                                     boolean ignoreMerge,
                                     HighLightCallback highLightCallback) {

        // Convert page-relative offsets to content offsets
        start += page.getStartOffset();
        end += page.getStartOffset();

        List<Highlight> highlights = Highlight.getAll(page.getBookId(),
                page.getContentType(),
                page.getContentId(),
                start,
                end);

        // Each returned highlight widens the range to the union of both. For example, a new range
        // of 10 to 20 with stored ranges 5 to 15 and 18 to 30 is saved as 5 to 30.
        if (highlights != null && !highlights.isEmpty())
        {
            for (Highlight highlight : highlights) {
                if (highlight.getStartOffset() < start) {
                    start = highlight.getStartOffset();
                }
                if (highlight.getEndOffset() > end) {
                    end = highlight.getEndOffset();
                }
                // Old notes are appended after the new note, one per line, when merging is
                // allowed. Without a new note the old ones are kept as they are.
                if (!ignoreMerge && !TextUtils.isEmpty(highlight.getNote())) {
                    note += (note.isEmpty() ? "" : "\n") + highlight.getNote();
                }
            }
            // The old records are deleted before the merged one is persisted, and the merged
            // record keeps only the new color.
            Highlight.delete(highlights);
        }

        // A negative start is raised to 0; end is stored as computed.
        storeHighLight(start < 0 ? 0 : start,
                end,
                color,
                page.getBookId(),
                page.getContentType(),
                page.getContentId(),
                highlightedContent,
                note,
                highLightCallback);
    }

    /**
     * Rebuilds the note icons from scratch. The wrapper is emptied and made visible even when no
     * highlight carries a note.
     */
    public static void checkNote(ViewGroup wrapper, TextView content, Page page) {
        if (wrapper == null || page == null) {
            return;
        }

        wrapper.removeAllViews();
        wrapper.setVisibility(View.VISIBLE);

        List<Highlight> highlights = Highlight.getAll(page);

        if (highlights != null && !highlights.isEmpty()) {
            for (Highlight highlight : highlights) {
                if (TextUtils.isEmpty(highlight.getNote())) {
                    continue;
                }

                // A highlight that begins at or before the page start and reaches it gets its icon
                // on the page's first line, at offset 0.
                if (highlight.getStartOffset() <= page.getStartOffset() && highlight.getEndOffset() >= page.getStartOffset()) {
                    addNote(wrapper, content, highlight.getNote(), 0);
                }
                else if (highlight.getStartOffset() > page.getStartOffset() && page.getEndOffset() > highlight.getStartOffset()) {
                    // A highlight that starts inside the page uses its distance from the page
                    // start: with a page starting at 1000, a highlight at 1200 gives offset 200. A
                    // highlight that ends before the page, or starts at or after its end, gets no
                    // icon.
                    int offset = highlight.getStartOffset() - page.getStartOffset();
                    addNote(wrapper, content, highlight.getNote(), offset);
                }
            }
        }
    }

    /**
     * Applies every stored highlight of the page in turn. Each call wraps the result of the
     * previous one, so the spans add up. A null page returns the text untouched.
     */
    public static CharSequence handleHighLight(CharSequence charSequence, Page page)
    {
        if (page == null) {
            return charSequence;
        }

        List<Highlight> highlights = Highlight.getAll(page);

        if (highlights != null && !highlights.isEmpty()) {
            for (Highlight highlight : highlights) {
                charSequence = highLightContent(charSequence,
                        highlight.getStartOffset(),
                        highlight.getEndOffset(),
                        page.getStartOffset(),
                        page.getEndOffset(),
                        highlight.getColor());
            }
        }
        return charSequence;
    }

    /**
     * Maps the content offsets start and end onto the page text that begins at pageStart. The
     * input comes back unchanged when the range misses the page.
     */
    public static CharSequence highLightContent(CharSequence charSequence,
                                                int start,
                                                int end,
                                                int pageStart,
                                                int pageEnd,
                                                int color)
    {
        if (charSequence == null) {
            return charSequence;
        }

        // When the range covers the page start, it is colored from 0 to end - pageStart: with
        // pageStart 1000, a range of 900 to 1050 colors 0 to 50.
        if (start <= pageStart && end >= pageStart) {
            return setColorSpan(charSequence, 0, end - pageStart, color);
        }
        // When the range starts inside the page, it keeps its length: with pageStart 1000, a range
        // of 1200 to 1300 colors 200 to 300. Any part beyond the page text is cut off in
        // setColorSpan.
        if (start > pageStart && pageEnd > start) {
            int startFrom = start - pageStart;
            int endIn = startFrom + end - start;
            return setColorSpan(charSequence, startFrom, endIn, color);
        }
        return charSequence;
    }

    /**
     * Builds one record stamped with the current time and persists it. Only after that does it
     * call done, and only when a callback was given.
     */
    private static void storeHighLight(int start,
                                                         int end,
                                                         int color,
                                                         int bookId,
                                                         String contentType,
                                                         int contentId,
                                                         String highlightedContent,
                                                         String note,
                                                         HighLightCallback highLightCallback) {
        Highlight highlight = new Highlight();
        highlight.setBookId(bookId);
        highlight.setContentType(contentType);
        highlight.setContentId(contentId);
        highlight.setStartOffset(start);
        highlight.setEndOffset(end);
        highlight.setColor(color);
        highlight.setCreationDate(Calendar.getInstance().getTime());
        highlight.setHighlightedContent(highlightedContent);
        highlight.setNote(note);

        Highlight.persist(highlight);

        if (highLightCallback != null) {
            highLightCallback.done();
        }
    }

    /**
     * Finds the line that holds offset and adds a clickable note icon one line high. Its top
     * margin is the line's top, computed as the baseline plus the negative ascent. The layout
     * params are RelativeLayout ones.
     */
    private static void addNote(ViewGroup wrapper, TextView content, String text, int offset) {
        int line = content.getLayout().getLineForOffset(offset);
        content.getLayout().getLineStart(line);
        float linePosition = content.getLayout().getLineBaseline(line) + content.getLayout().getLineAscent(line);

        ImageView imageView = new ImageView(wrapper.getContext());
        imageView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the icon opens a dialog that shows the note text in the
                        // content's typeface. The dialog closes on back or on a touch outside it.
                        View viewContent = View.inflate(content.getContext(), R.layout.pop_view, null);
                        TextView tvContent = (TextView) viewContent.findViewById(R.id.content);
                        tvContent.setTypeface(content.getTypeface());
                        AlertDialog popup = new AlertDialog.Builder(content.getContext()).
                                setView(viewContent)
                                .setCancelable(true)
                                .create();
                        tvContent.setText(text);
                        popup.setCanceledOnTouchOutside(true);
                        popup.show();
                    }
                });
        imageView.setImageResource(R.drawable.ic_tool_note);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, content.getLineHeight());
        layoutParams.setMargins(0, (int) linePosition, 0, 0);
        wrapper.addView(imageView, layoutParams);
    }

    /**
     * Clamps min to at least 0 and max to at most the text length. It then copies the text into a
     * new SpannableStringBuilder, which keeps earlier spans, and adds the color there, so the
     * input itself is not changed.
     */
    private static Spannable setColorSpan(CharSequence charSequence, int min, int max, int color) {
        int startSelection = min < 0 ? 0 : min;
        int endSelection = max > charSequence.length() ? charSequence.length() : max;

        Spannable colorSpannable = new SpannableStringBuilder(charSequence, 0, charSequence.length());
        // Inclusive at both ends, so text inserted at either edge also takes the color.
        colorSpannable.setSpan(new BackgroundColorSpan(color), startSelection, endSelection,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return colorSpannable;
    }

    /**
     * highlightRange is read at indices 0 to 4. Entries 0 and 1 are the content start and end, and
     * the range is colored only when the page id equals entry 2, 3 or 4.
     */
    public static CharSequence highLightRange(CharSequence charSequence,
                                              int[] highlightRange,
                                              Page page,
                                              int highlightColor) {
        if (page == null || highlightRange == null) {
            return charSequence;
        }

        if (page.getId() == highlightRange[2] || page.getId() == highlightRange[3] || page.getId() == highlightRange[4]) {
            charSequence = highLightContent(charSequence,
                    highlightRange[0],
                    highlightRange[1],
                    page.getStartOffset(),
                    page.getEndOffset(),
                    highlightColor);
        }
        return charSequence;
    }

}
