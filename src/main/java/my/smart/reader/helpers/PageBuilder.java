/*
 * Splits one content text into pages as a Runnable. run asks the TextSplitter for the spanned form
 * of the text and for each page's start and end offsets, measured on the splitter's TextView. It
 * then builds one Page per pair, holding those offsets and the plain text between them. Results
 * are read with getPages after run finishes; before that, for empty text, or after a failure,
 * getPages returns an empty list.
 */
package my.smart.reader.helpers;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

import my.smart.reader.models.Page;

public class PageBuilder implements Runnable
{
    private static final String TAG = PageBuilder.class.getName();

    /**
     * Stays null until run succeeds on non-empty text.
     */
    private List<Page> mPages;

    private Integer mBookId;
    private String mContentText;
    private String mContentType;
    private Integer mContentId;
    private TagHandler mTagHandler;
    private TextSplitter mTextSplitter;

    public PageBuilder(int bookId, String contentText, String contentType, Integer contentId, TagHandler tagHandler, TextSplitter textSplitter)
    {
        this.mBookId = bookId;
        this.mContentText = contentText;
        this.mContentType = contentType;
        this.mContentId = contentId;
        this.mTagHandler = tagHandler;
        this.mTextSplitter = textSplitter;
    }

    @Override
    public void run()
    {
        // Any Throwable is logged and swallowed, which leaves mPages null so getPages reports no
        // pages.
        try
        {
            if (!TextUtils.isEmpty(mContentText)) {
                this.mPages = addPages(this.mBookId,
                        this.mContentText,
                        this.mContentType,
                        this.mContentId,
                        this.mTagHandler,
                        this.mTextSplitter);
            }
        }
        catch (Throwable e) {
            e.printStackTrace(System.err);
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private List<Page> addPages(int bookId,
                                 String contentText,
                                 String contentType,
                                 int contentId,
                                 TagHandler tagHandler,
                                 TextSplitter textSplitter) {
        List<Page> pages = new LinkedList<Page>();

        CharSequence sequence = textSplitter.getSpannedContent(contentText, tagHandler);

        List<Pair<Integer, Integer>> pageIndices = textSplitter.getPages(sequence, textSplitter.getTextView());
        for (Pair<Integer, Integer> pageIndice : pageIndices) {
            Page page = new Page();
            page.setBookId(bookId);
            page.setContentType(contentType);
            page.setContentId(contentId);
            page.setStartOffset(pageIndice.first);
            page.setEndOffset(pageIndice.second);
            // toString drops the spans, so each page keeps only its offsets and plain text.
            page.setContentText(sequence
                    .subSequence(pageIndice.first, pageIndice.second)
                    .toString());
            pages.add(page);
        }
        return pages;
    }

    public List<Page> getPages()
    {
        // While mPages is null, each call returns a new empty list.
        return this.mPages != null ? this.mPages : new LinkedList<Page>();
    }
}
