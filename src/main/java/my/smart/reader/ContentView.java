/*
 * Splits a book's tree of DataSource content into pages sized to a TextView, keeps them in a map
 * keyed by 1-based page number, and draws one or two pages at a time. Each drawn page gets search
 * underlines, header coloring, stored highlights and an optional temporary highlight range.
 * loadContent copies stored pages for the given orientation and font into the map on a
 * LoadPagesTask; if none are stored, it starts PageGeneratorTask on the view's next pre-draw so
 * TextSplitter can measure laid-out sizes, and that task saves its result. Drawing a page parses
 * its content's HTML on a background HtmlParser and caches the whole parsed content under its type
 * and id, then decorates it on the main thread. The static init(Context) must run before any
 * constructor, and mCurrentPage is shared state changed by navigation and by every page drawn.
 */
package my.smart.reader;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.smart.reader.Callbacks.HighLightCallback;
import my.smart.reader.Callbacks.LoadingContentCallback;
import my.smart.reader.Callbacks.MarkCallback;
import my.smart.reader.Callbacks.PageChangedCallback;
import my.smart.reader.helpers.HighlightHelper;
import my.smart.reader.helpers.MarkHelper;
import my.smart.reader.helpers.PageBuilder;
import my.smart.reader.helpers.Tablet;
import my.smart.reader.helpers.TagHandler;
import my.smart.reader.helpers.TextSplitter;
import my.smart.reader.helpers.VoiceTagListener;
import my.smart.reader.logic.Locale;
import my.smart.reader.logic.PageNumber;
import my.smart.reader.models.DataSource;
import my.smart.reader.models.DatabaseHelper;
import my.smart.reader.models.Highlight;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;
import my.smart.reader.models.TagParent;

/**
 * maintain TextView
 * show content into it, depends on TextView dimensions
 */
public final class ContentView {
    public static int MARK_DP_HEIGHT = 255;
    private static final String TAG = ContentView.class.getName();
    /**
     * Together with the tablet check, this chooses one-page or two-page display; loadContent
     * overwrites it.
     */
    boolean mIsPortrait;
    /**
     * Filled from background threads by the generation and load tasks. Its size is taken as the
     * last page number, so the keys are expected to run from 1 to size with no gaps.
     */
    private ConcurrentHashMap<Integer, Page> mPagesMap = new ConcurrentHashMap<>();
    /**
     * 1-based. In two-page mode it ends up holding the number of the last side drawn, because the
     * private showPage sets it for each side.
     */
    private int mCurrentPage = 1;
    /**
     * Holds five values, or is null when there is no range: selection start, selection end, page
     * id, previous page id or -1, next page id or -1.
     */
    private int[] mHighlightRange;
    /**
     * Keyed "contentType_contentId" and holds the whole parsed content, not single pages. Each
     * page takes a slice of it by its own start and end offsets.
     */
    private HashMap<String, CharSequence> mSpannedContent = new HashMap<>();
    /**
     * A tree: processData and getRawContent walk the children of each entry recursively.
     */
    private List<? extends DataSource> mBookContentsData;
    private TextView tvLeftPage, tvLeftPageNumber, tvRightPage, tvRightPageNumber;
    private List<Page> mPages;
    private ViewGroup vgLeftNoteContainer;
    private ViewGroup vgRightNoteContainer;
    private Integer mBookId;
    private String mLocale = "en";
    private MarkCallback mMarkCallback;
    /**
     * getContentForPage reads this to skip the parsed-content cache. refreshCurrentPage sets it
     * only around its own showPage call.
     */
    private boolean mForceContentLoading;
    /**
     * This handle and the next four belong to the latest generation run, so a new generatePages
     * call can stop the run before it and its pending start.
     */
    private PageGeneratorTask generatePagesTask;
    private Future<?> taskFuture;
    private ExecutorService executorService;
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener;
    private LoadPagesTask loadPagesTask;
    private PageChangedCallback pageChangedCallback;
    /**
     * Created in init, so it exists once a constructor returns. It is passed to Html.fromHtml and
     * to every PageBuilder, which makes tag handling the same for measuring and for drawing.
     */
    protected TagHandler mTagHandler;


    /**
     * Two-page constructor. The left views are also the ones used in single-page display, and
     * vgNotePopupWindow becomes the left note container.
     */
    public ContentView(int bookId, List<? extends DataSource> pdsContents, TextView tvLeftPage,
                       TextView tvRightPage, TextView tvLeftPageNumber, TextView tvRightPageNumber,
                       ViewGroup vgNotePopupWindow, ViewGroup vgRightNoteContainer, boolean isPortrait) {
        this.mIsPortrait = isPortrait;
        mBookId = bookId;
        mBookContentsData = pdsContents;
        this.tvLeftPage = tvLeftPage;
        this.tvRightPage = tvRightPage;
        this.tvLeftPageNumber = tvLeftPageNumber;
        this.tvRightPageNumber = tvRightPageNumber;
        vgLeftNoteContainer = vgNotePopupWindow;
        this.vgRightNoteContainer = vgRightNoteContainer;
        init(this.tvLeftPage);
    }

    /**
     * Single-page constructor. The right-side views, the page-number view and the note containers
     * stay unset; setPageNumberTextView and setNoteContainerViewGroup supply the left ones later.
     */
    public ContentView(int bookId, List<? extends DataSource> pdsContents, TextView tvLeftPage, boolean isPortrait) {
        this.mIsPortrait = isPortrait;
        mBookId = bookId;
        mBookContentsData = pdsContents;
        this.tvLeftPage = tvLeftPage;
        init(this.tvLeftPage);
    }

    /**
     * Must run before any instance is built, because init(TextView) throws while the database is
     * not created. Being synchronized, concurrent calls run one after another.
     */
    public static synchronized void init(Context context) {
        DatabaseHelper.init(context);
    }

    /**
     * Deletes the stored pages, highlights and marks for the book. Pages already held in an
     * instance's mPagesMap stay in memory.
     */
    public static void deleteBook(int bookId) {
        Page.delete(bookId);
        Highlight.delete(bookId);
        Mark.delete(bookId);
    }

    /**
     * start and end are relative to the page and become content offsets by adding the page's start
     * offset. For example, start offset 1200 with selection 10..25 gives 1210..1225. Every
     * highlight that Highlight.getAll returns for that range is deleted.
     */
    public static void deleteHighLight(Page page, int start, int end) {
        int startOffSet = page.getStartOffset() + start;
        int nums = end - start;
        int endOffSet = nums + startOffSet;
        List<Highlight> highlights = Highlight.getAll(page.getBookId(), page.getContentType(),
                page.getContentId(), startOffSet, endOffSet);
        if (highlights != null && !highlights.isEmpty()) {
            Highlight.delete(highlights);
        }
    }

    /**
     * The locale also decides how the page number is formatted and which page number goes on which
     * side.
     */
    public void setPageNumberTextView(TextView tvLeftPageNumber, String locale) {
        this.tvLeftPageNumber = tvLeftPageNumber;
        this.mLocale = locale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }

    public void setNoteContainerViewGroup(ViewGroup vgLeftNoteContainer) {
        this.vgLeftNoteContainer = vgLeftNoteContainer;
    }

    public void setMarkCallback(MarkCallback markCallback) {
        mMarkCallback = markCallback;
    }

    public void setPageChangedCallback(PageChangedCallback pageChangedCallback) {
        this.pageChangedCallback = pageChangedCallback;
    }

    public void setHighLight(Page page, int selectionStart, int selectionEnd, int highlightType,
                             String color) {
        HighlightHelper.setHighLight(page, selectionStart, selectionEnd, highlightType, color);
    }

    public void setHighLight(Page page, int selectionStart, int selectionEnd, int highlightType,
                             String color, String note, HighLightCallback highLightCallback) {
        HighlightHelper.setHighLight(page, selectionStart, selectionEnd, highlightType, color, note,
                true, highLightCallback);
    }

    /**
     * mTagHandler is created in the constructor, so this works at any time after construction.
     */
    public void setTags(Map<String, ? extends TagParent> tagHashMap, VoiceTagListener tagListener) {
        mTagHandler.setVoiceTagListener(tagListener);
        mTagHandler.setTags(tagHashMap);
    }

    /**
     * Nothing is redrawn here, and the value is not clamped until the next page is shown.
     */
    public void setCurrentPage(int pageNumber) {
        mCurrentPage = pageNumber;
    }

    /**
     * Counts the pages currently in the map; while generation runs, this number keeps growing.
     */
    public int getPageSize() {
        return mPagesMap.size();
    }

    public int getCurrentPageNum() {
        return mCurrentPage;
    }

    /**
     * Returns null when no page with the current number is loaded.
     */
    public Page getCurrentBookPage() {
        return mPagesMap.get(getCurrentPageNum());
    }

    /**
     * return Page according to (LTR or RTL) and (Portrait or Landscape)
     * Pages in Arabic/English aren't same
     *
     * @param isLeftPage return page which belongs to left side ?
     */
    public Page getCurrentBookPage(boolean isLeftPage) {
        // In portrait, or on a phone in landscape, only one page is shown, so the current page is
        // returned whatever the side.
        int pageNumber = getCurrentPageNum();
        if (mIsPortrait) {
            return getCurrentBookPage();
        }
        if (!Tablet.isTablet(tvLeftPage.getContext())) {
            return getCurrentBookPage();
        }
        // For example, in LTR with current page 4 the left side gives 3 and the right gives 4; in
        // RTL with current page 3 the left gives 4 and the right gives 3. A number past the last
        // page gives null.
        if (Locale.isLTR(mLocale)) {
            if (isLeftPage) {
                //in LTR the left page has an odd page number
                if (pageNumber % 2 == 0) {
                    pageNumber -= 1;
                }
            } else {
                //in LTR the right page has an even page number
                if (pageNumber % 2 != 0) {
                    pageNumber += 1;
                }
            }
        } else {
            if (isLeftPage) {
                //in RTL the left page has an even page number
                if (pageNumber % 2 != 0) {
                    pageNumber += 1;
                }
            } else {
                //in RTL the right page has an odd page number
                if (pageNumber % 2 == 0) {
                    pageNumber -= 1;
                }
            }
        }
        return mPagesMap.get(pageNumber);
    }

    public Page getBookPage(int pageNumber) {
        return mPagesMap.get(pageNumber);
    }

    public ConcurrentHashMap<Integer, Page> getPages() {
        return mPagesMap;
    }

    public List<Highlight> getHighLightRangeFor(Integer BookId, String contentType, Integer contentId, int startOffset, int endOffSet) {
        return Highlight.getAll(BookId, contentType, contentId, startOffset, endOffSet);
    }

    /**
     * contentInfo is split by the regex pattern into content type, content id and start offset.
     * For example, "C#12#300" with pattern "#" returns the lowest-numbered page of C/12 whose
     * start offset is 300 or more. Returns -1 on empty input, and 1 when the map is empty, nothing
     * matches, or parsing fails (the failure is logged).
     */
    public int getPageNumber(String contentInfo, String pattern) {
        if (TextUtils.isEmpty(contentInfo) || TextUtils.isEmpty(pattern)) {
            return -1;
        }
        int pageNumber = 1;
        if (!mPagesMap.isEmpty()) {
            try {
                String[] contentParams = contentInfo.split(pattern);
                String contentType = contentParams[0];
                Integer contentId = Integer.valueOf(contentParams[1]);
                Integer contentStartOffset = Integer.valueOf(contentParams[2]);
                // Walks the page numbers in order from 1, so the first hit is the earliest page.
                for (int i = 1; i <= mPagesMap.size(); i++) {
                    Page page = mPagesMap.get(i);
                    if (page != null && page.getContentType().equals(contentType) && page.getContentId().equals(contentId) &&
                            page.getStartOffset() >= contentStartOffset) {
                        return page.getPageNumber();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return pageNumber;
    }

    /**
     * Stored pages are looked up by book, orientation, font name and font size, so a change in any
     * of these leads to generation. Any running load task is cancelled first; generatePages stops
     * an earlier generation run itself.
     */
    public void loadContent(Integer bookID, String fontName, Integer fontSize, boolean isPortrait, boolean isDeletePages, @NonNull LoadingContentCallback loadingContentCallback) {
        this.mIsPortrait = isPortrait;
        mPages = Page.getAll(bookID, isPortrait, fontName, fontSize);
        if (mPages == null || mPages.isEmpty()) {
            // Generation does not start here; it is scheduled for the next pre-draw of tvLeftPage.
            generatePages(tvLeftPage, mPagesMap, isPortrait, fontName, fontSize, isDeletePages, loadingContentCallback);
        } else {
            if (loadPagesTask != null) {
                loadPagesTask.cancel(true);
            }
            loadPagesTask = new LoadPagesTask(mPagesMap, mPages, loadingContentCallback);
            loadPagesTask.execute();
        }
    }

    /**
     * @param pageNumber this page number ,what ever page lays on left or right side(RTL)
     */
    public void showPage(int pageNumber, String searchWord) {
        // Only the lower bound is fixed here; the private showPage clamps the upper bound to the
        // map size.
        if (pageNumber <= 0) {
            pageNumber = 1;
        }
        // Only a tablet in landscape shows two pages side by side.
        if (mIsPortrait) {
            showOnePage(pageNumber, searchWord);
        } else if (!Tablet.isTablet(tvLeftPage.getContext())) {
            showOnePage(pageNumber, searchWord);
        } else {
            showTwoPages(pageNumber, searchWord);
        }
    }

    /**
     * In two-page mode it steps by two and clamps to 1..size; for example, with 10 pages, 9
     * becomes 11 and is clamped to 10. In single-page mode the private showPage does the clamping.
     */
    public void showNext() {
        if (mIsPortrait || !Tablet.isTablet(tvLeftPage.getContext())) {
            showPage(++mCurrentPage, null);
        } else {
            mCurrentPage += 2;
            mCurrentPage = checkValidPage(mCurrentPage, mPagesMap);
            showPage(mCurrentPage, null);
        }
    }

    public void showPrevious() {
        if (mIsPortrait || !Tablet.isTablet(tvLeftPage.getContext())) {
            showPage(--mCurrentPage, null);
        } else {
            mCurrentPage -= 2;
            mCurrentPage = checkValidPage(mCurrentPage, mPagesMap);
            showPage(mCurrentPage, null);
        }
    }

    /**
     * Clearing the parsed-content cache makes every content parse again the next time it is shown.
     */
    public void refreshCurrentPage(boolean isForce) {
        mForceContentLoading = isForce;
        if (isForce) {
            mSpannedContent.clear();
        }
        showPage(mCurrentPage, null);
        mForceContentLoading = false;
    }

    public void refreshCurrentPage() {
        refreshCurrentPage(false);
    }

    /**
     * Uses the page at mCurrentPage, which in two-page mode is the last side drawn.
     */
    public void addToMarks() {
        MarkHelper.addToMark(getCurrentBookPage());
    }

    public void removeFromMark() {
        MarkHelper.removeFromMark(getCurrentBookPage());
    }


    /**
     * Combining marks (Unicode category M) are removed from the word, and the regex allows any
     * marks after each character, so the word matches text with or without them. Each page gets at
     * most its first match, with offsets relative to the page text. Entries follow
     * ConcurrentHashMap iteration order, which is not guaranteed to be numeric.
     */
    public Map<Integer, Pair<Integer, Integer>> search(String searchWord) {
        String regexMate = getRegexForWord(searchWord.replaceAll("\\p{M}", ""));
        Pattern pattern = Pattern.compile(regexMate);
        LinkedHashMap<Integer, Pair<Integer, Integer>> page_index = new LinkedHashMap<>();
        for (Map.Entry<Integer, Page> entry : mPagesMap.entrySet()) {
            checkMatching(entry.getValue().getContentText(), pattern, entry.getKey(), page_index);
        }
        return page_index;
    }

    /**
     * Fails first if the database is missing, then ties the tag handler to the left page view.
     */
    private void init(TextView tvLeftPage) {
        if (!DatabaseHelper.isDataBaseCrated()) {
            throw new RuntimeException("database isn't created yet,You must call init before create any instance of this class ");
        }
        mTagHandler = new TagHandler(tvLeftPage.getContext());
        mTagHandler.setContentView(tvLeftPage);
    }

    /**
     * Stops the earlier run in this order: its future, its executor, its cancel flag, and any
     * pre-draw listener still waiting, so an older scheduled start cannot fire. The new task
     * starts only once the view is about to draw and has real sizes.
     */
    private void generatePages(TextView tvLeftPage, ConcurrentHashMap<Integer, Page> pagesMap, boolean isPortrait, String fontName, Integer fontSize, boolean isDeletePages, LoadingContentCallback loadingContentCallback) {
        Log.d(TAG, "generatePages: generating pages..");
        if (taskFuture != null) {
            taskFuture.cancel(true);
        }
        if (executorService != null) {
            executorService.shutdownNow();
        }
        if (generatePagesTask != null) {
            generatePagesTask.cancel();
        }
        if (onPreDrawListener != null) {
            tvLeftPage.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
        }
        generatePagesTask = new PageGeneratorTask(pagesMap, isPortrait, fontName, fontSize, isDeletePages, loadingContentCallback);
        onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the start happen once; returning true lets the frame
                // go on drawing.
                tvLeftPage.getViewTreeObserver().removeOnPreDrawListener(this);
                generatePagesTask.textSplitter = new TextSplitter(tvLeftPage);
                // A new single-thread executor is made for each run, since the previous one was
                // shut down.
                executorService = Executors.newSingleThreadExecutor();
                taskFuture = executorService.submit(generatePagesTask);
                return true;
            }
        };
        tvLeftPage.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }

    /**
     * Clamps to 1..size. With an empty map, 5 first stays 5 and is then cut to 0, so the result
     * can be 0.
     */
    private int checkValidPage(int pageNumber, ConcurrentHashMap<Integer, Page> pages) {
        if (pageNumber <= 0) {
            pageNumber = 1;
        }
        if (pageNumber > pages.size()) {
            pageNumber = pages.size();
        }
        return pageNumber;
    }

    /**
     * mMarkCallback must be set before any page is shown, because it is called every time.
     * mCurrentPage is already clamped when hasMark is checked, since the private showPage sets it
     * right away.
     */
    private void showOnePage(int pageNumber, String underLineWord) {
        showPage(pageNumber, underLineWord, tvLeftPage, tvLeftPageNumber, vgLeftNoteContainer, mPagesMap,
                pageChangedCallback, mLocale);
        mMarkCallback.hasMark(MarkHelper.hasMark(getCurrentBookPage()));
    }

    /**
     * PageNumber works out which number belongs on each side for the locale, and a side past the
     * last page is blanked. The mark flag is true if either side has a mark; getCurrentBookPage is
     * read after each showPage because that call moves mCurrentPage to the side just drawn.
     */
    private void showTwoPages(int pageNumber, String underLineWord) {
        Boolean hasMark = false;
        int leftPageNumber = PageNumber.getLeftPageNumber(pageNumber, mLocale);
        int rightPageNumber = PageNumber.getRightPageNumber(pageNumber, mLocale);
        if (leftPageNumber <= mPagesMap.size()) {
            showPage(leftPageNumber, underLineWord, tvLeftPage, tvLeftPageNumber, vgLeftNoteContainer, mPagesMap,
                    pageChangedCallback, mLocale);
            hasMark = MarkHelper.hasMark(getCurrentBookPage());
        } else {
            tvLeftPage.setText("");
            tvLeftPageNumber.setText("");
        }
        if (rightPageNumber <= mPagesMap.size()) {
            showPage(rightPageNumber, underLineWord, tvRightPage, tvRightPageNumber, vgRightNoteContainer,
                    mPagesMap, pageChangedCallback, mLocale);
            if (hasMark == false) {
                hasMark = MarkHelper.hasMark(getCurrentBookPage());
            }
        } else {
            tvRightPage.setText("");
            tvRightPageNumber.setText("");
        }
        mMarkCallback.hasMark(hasMark);
    }

    /**
     * The page is clamped and made current at once, while its text is parsed on an AsyncTask.
     * shownPage keeps the number, so the callback reports this page even if mCurrentPage changes
     * before parsing ends. Decoration runs in this order: search underline, header color, stored
     * highlights, then the temporary range.
     */
    @UiThread
    private void showPage(int pageNumber, final String underLineWord, TextView targetTextView,
                          TextView pageNumberText, final ViewGroup noteContainer, ConcurrentHashMap<Integer, Page> pages,
                          PageChangedCallback pageChangedCallback, String locale) {
        this.mCurrentPage = checkValidPage(pageNumber, pages);
        final int shownPage = mCurrentPage;
        final Page pageObj = getBookPage(mCurrentPage);
        if (pageObj != null) {
            HtmlParser htmlParser = new HtmlParser(mCurrentPage, ContentView.this, new HtmlParser.HtmlParserCallbacks() {
                @Override
                public void onCompleted(CharSequence spannedText) {
                    spannedText = underLine(spannedText, underLineWord);
                    spannedText = highlightHeaderColor(spannedText, pageObj);
                    spannedText = HighlightHelper.handleHighLight(spannedText, pageObj);
                    if (mHighlightRange != null) {
                        spannedText = HighlightHelper.highLightRange(spannedText, mHighlightRange, pageObj, targetTextView.getHighlightColor());
                    }
                    targetTextView.setText(spannedText);
                    // set current page number
                    if (pageNumberText != null) {
                        // For "ar" the number is formatted with an English locale; other locales
                        // use their own. The result looks like "- 12 -".
                        pageNumberText.setText(String.format("- %s -", String.format(new java.util.Locale(locale.equalsIgnoreCase("ar") ? "en" : locale), "%d", shownPage)));
                    }
                    // notify callback
                    pageChangedCallback.onPageChanged(shownPage);
                    // If the view has no layout yet, the note check waits for its next global
                    // layout.
                    if (targetTextView.getLayout() != null) {
                        HighlightHelper.checkNote(noteContainer, targetTextView, pageObj);
                    } else {
                        checkNote(targetTextView, noteContainer, pageObj);
                    }
                }
            });
            htmlParser.execute();
        }
    }




    /**
     * Only a content's first page (start offset 0) gets header coloring. The header is the content
     * text up to the first newline with asterisks removed, and each match of it gets a fixed color
     * by content type, black for other types. On other pages the header is empty, so the regex
     * never matches; empty content returns null.
     */
    private CharSequence highlightHeaderColor(CharSequence content, Page page) {
        String headerText = "";
        int startOffset = page.getStartOffset();
        String contentType = page.getContentType();
        int color = Color.BLACK;
        if (startOffset == 0) {
            int headerEnd = page.getContentText().indexOf("\n");
            headerText = page.getContentText().substring(0, headerEnd < 0 ? page.getContentText().length() : headerEnd).replace("*", "");
            switch (contentType) {
                case "I":
                    color = 0xffc00000;
                    break;
                case "C":
                    color = 0xff548dd4;
                    break;
                case "H4":
                    color = 0xff21822d;
                    break;
                case "H5":
                    color = 0xff191e8c;
                    break;
            }
        }
        SpannableStringBuilder spannableStringBuilder;
        Pattern pattern = Pattern.compile(getRegexForWord(headerText));
        if (content.length() > 0) {
            spannableStringBuilder = new SpannableStringBuilder(content, 0, content.length());
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableStringBuilder;
        }
        return null;
    }


    /**
     * handle popup window note
     */
    private void checkNote(final TextView targetTextView, final ViewGroup noteContainer, final Page pageObj) {
        // The listener removes itself on its first call, so each checkNote call runs the note
        // check only once.
        targetTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    targetTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                HighlightHelper.checkNote(noteContainer, targetTextView, pageObj);
            }
        });
    }

    /**
     * A null word returns the input unchanged; every match gets both an underline and a fixed
     * color.
     */
    private CharSequence underLine(CharSequence charSequence, String underLineWord) {
        if (underLineWord == null) {
            return charSequence;
        }
        String regexForWord = getRegexForWord(underLineWord);
        Pattern pattern = Pattern.compile(regexForWord);
        Spannable spannableString = new SpannableStringBuilder(charSequence, 0, charSequence.length());
        Matcher matcher = pattern.matcher(charSequence);
        while (matcher.find()) {
            spannableString.setSpan(new UnderlineSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xfff65515), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * parsed Html is cached per content, so it isn't parsed repeatedly unless loading is forced
     */
    private CharSequence getContentForPage(int pageNumber) {
        if (pageNumber <= 0) {
            mCurrentPage = pageNumber = 1;
        }
        if (pageNumber > mPagesMap.size()) {
            mCurrentPage = pageNumber = mPagesMap.size();
        }
        Page pageObj = mPagesMap.get(pageNumber);
        if (pageObj == null) {
            return "";
        }
        CharSequence spannedContent = mSpannedContent.get(pageObj.getContentType() + "_" +
                pageObj.getContentId());
        if (spannedContent == null || mForceContentLoading) {
            String rawContent = getRawContent(mBookContentsData, pageObj, "");
            Long start = System.currentTimeMillis();
            spannedContent = Html.fromHtml(rawContent == null ? "" :
                    rawContent, null, mTagHandler);
            Log.i("parseHtml", "time: " + (System.currentTimeMillis() - start));
        }
        if (!TextUtils.isEmpty(spannedContent)) {
            mSpannedContent.put(pageObj.getContentType() + "_" +
                    pageObj.getContentId(), spannedContent);
            return spannedContent.subSequence(pageObj.getStartOffset(), pageObj.getEndOffset());
        }
        return "";
    }

    /**
     * Visits the tree depth-first, each parent before its children, so the PageBuilder list and
     * the page numbers follow the tree order.
     */
    private void processData(List<? extends DataSource> contentsData, List<PageBuilder> pdsCollected, TextSplitter textSplitter) {
        if (contentsData == null) {
            return;
        }
        for (DataSource dataSource : contentsData) {
            pdsCollected.add(new PageBuilder(mBookId, dataSource.getDataSourceContent(),
                    dataSource.getDataSourceContentType(),
                    dataSource.getDataSourceContentId(), mTagHandler, textSplitter));
            if (dataSource.getDataSourceChilds() != null && !dataSource.getDataSourceChilds().isEmpty()) {
                processData(dataSource.getDataSourceChilds(), pdsCollected, textSplitter);
            }
        }
    }

    /**
     * An empty word gives "(?!)", which never matches. Letters and digits are kept as they are and
     * other characters are quoted; each is followed by \p{M}*, so "ab" becomes "a\p{M}*b\p{M}*".
     * The listed Arabic letter variants are then turned into character classes so each variant
     * matches the others.
     */
    private String getRegexForWord(String word) {
        if (word.isEmpty()) {
            return "(?!)";
        }
        String regexMate = "";
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            regexMate += (Character.isLetterOrDigit(c) ? String.valueOf(c) : Pattern.quote(String.valueOf(c))) + "\\p{M}*";
        }
        regexMate = regexMate.replaceAll("ك|ک", "[ك|ک]");
        regexMate = regexMate.replaceAll("ي|ى|ی", "[ي|ى|ی]");
        regexMate = regexMate.replaceAll("ة|ۀ", "[ة|ۀ]");
        regexMate = regexMate.replaceAll("ٱ|ا", "[ٱ|ا]");
        Log.i("searchWord", regexMate);
        return regexMate;
    }

    /**
     * A depth-first search whose type match ignores case and whose id match uses equals. A direct
     * match stops the loop at that level, but a match found in a subtree does not stop the loop
     * over later siblings. def is returned when nothing matches.
     */
    public static String getRawContent(List<? extends DataSource> datasource, Page page, String def) {
        String rawContent = def;
        for (DataSource dataSource : datasource) {
            if (dataSource.getDataSourceContentType().equalsIgnoreCase(page.getContentType()) &&
                    dataSource.getDataSourceContentId().equals(page.getContentId())) {
                rawContent = dataSource.getDataSourceContent();
                break;
            }
            if (dataSource.getDataSourceChilds() != null && !dataSource.getDataSourceChilds().isEmpty()) {
                rawContent = getRawContent(dataSource.getDataSourceChilds(), page, rawContent);
            }
        }
        return rawContent;

    }

    /**
     * Records only the first match on the page, as a start and end within the page text.
     */
    private void checkMatching(String content, Pattern pattern, int pageNumber, Map<Integer, Pair<Integer, Integer>> page_index_map) {
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            page_index_map.put(pageNumber, new Pair<>(start, end));
        }
    }

    /**
     * The selection is in content offsets, compared with the page's own offsets. For example, with
     * a page covering 1000..1800, a selection of 950..1100 stores the previous page's id and -1
     * for the next. The range is then drawn on each refresh until clearHighlightRange is called.
     */
    public void setHighlightRange(Page page, int selectionStart, int selectionEnd) {
        Log.d(TAG, "player>voice>tag> selectionStart: " + selectionStart + ", selectionEnd: " + selectionEnd +
                ", pageEndOffset: " + page.getEndOffset());
        Page previousPage = null, nextPage = null;
        if (selectionStart < page.getStartOffset()) {
            previousPage = getBookPage(page.getPageNumber() - 1);
        }
        if (selectionEnd > page.getEndOffset()) {
            nextPage = getBookPage(page.getPageNumber() + 1);
        }
        mHighlightRange = new int[]{selectionStart, selectionEnd, page.getId(),
                previousPage != null ? previousPage.getId() : -1,
                nextPage != null ? nextPage.getId() : -1};
        Log.d(TAG, "player> currentPage: " + page.getPageNumber());
        refreshCurrentPage();
    }

    public void clearHighlightRange() {
        mHighlightRange = null;
    }

    /**
     * Keeps a reference to its ContentView. doInBackground gets the page's content off the main
     * thread, and onPostExecute passes it to the callback on the main thread; time is used only
     * for logging.
     */
    static class HtmlParser extends AsyncTask<Void, Void, CharSequence> {
        private ContentView contentView;
        private int pageNumber;
        private HtmlParserCallbacks htmlParserCallbacks;
        private double time;

        HtmlParser(int pageNumber, ContentView contentView,
                   HtmlParserCallbacks htmlParserCallbacks) {
            this.contentView = contentView;
            this.pageNumber = pageNumber;
            this.htmlParserCallbacks = htmlParserCallbacks;
        }

        @Override
        protected CharSequence doInBackground(Void... params) {
            time = System.currentTimeMillis();
            Log.d(TAG, "doInBackground: HtmlParser " + this.hashCode());
            return contentView.getContentForPage(this.pageNumber);
        }

        @Override
        protected void onPostExecute(CharSequence charSequence) {
            super.onPostExecute(charSequence);
            Log.d(TAG, "onPostExecute: HtmlParser " + this.hashCode() + ", time: " + (System.currentTimeMillis() - time));
            htmlParserCallbacks.onCompleted(charSequence);
        }

        interface HtmlParserCallbacks {
            void onCompleted(CharSequence spannedText);
        }
    }

    /**
     * An inner class that uses the outer mBookContentsData, mTagHandler and showPage. textSplitter
     * must be set before run(), which the pre-draw listener does.
     */
    class PageGeneratorTask implements Runnable {

        LoadingContentCallback loadingContentCallback;
        ConcurrentHashMap<Integer, Page> pagesMap;
        boolean isPortrait;
        String fontName;
        Integer fontSize;
        boolean isDeletePages;
        /** Made in the pre-draw listener, with the page view's laid-out sizes. */
        TextSplitter textSplitter;
        private volatile boolean mIsCancel = false;

        PageGeneratorTask(ConcurrentHashMap<Integer, Page> pagesMap, boolean isPortrait, String fontName, Integer fontSize, boolean isDeletePages, LoadingContentCallback loadingContentCallback) {
            this.loadingContentCallback = loadingContentCallback;
            this.pagesMap = pagesMap;
            this.isPortrait = isPortrait;
            this.fontName = fontName;
            this.fontSize = fontSize;
            this.isDeletePages = isDeletePages;
        }

        @Override
        public void run() {
            // onStart is posted so the callback runs on the main thread, not the executor thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadingContentCallback.onStart();
                }
            });
            Log.d(TAG, "calculatePages: update>");
            // Runs on the same map wait for each other, so an earlier stopped run is finished
            // before this one starts filling the map.
            synchronized (pagesMap) {
                // Empties the map and fills it again from page 1.
                pagesMap.clear();
                List<PageBuilder> pdsData = new LinkedList<>();
                int pageNumber = 1;
                processData(mBookContentsData, pdsData, textSplitter);
                // Cancellation is checked before each builder and before each page, and the map is
                // cleared when it is seen. The inner break leaves only the page loop; the outer
                // check on the next builder ends the run.
                for (PageBuilder pds : pdsData) {
                    if (mIsCancel) {
                        pagesMap.clear();
                        Log.d(TAG, "calculatePages: update> cancelled");
                        break;
                    }
                    pds.run();
                    List<Page> pages = pds.getPages();
                    if (!pages.isEmpty()) {
                        for (Page page : pages) {
                            if (mIsCancel) {
                                pagesMap.clear();
                                Log.d(TAG, "calculatePages: update> cancelled");
                                break;
                            }
                            // Every page gets these settings, but only pages with non-blank text
                            // are stored; a blank page does not use up a number, so the map keys
                            // stay contiguous.
                            page.setPageNumber(pageNumber);
                            page.setPortrait(isPortrait);
                            page.setFontName(fontName);
                            page.setFontSize(fontSize);
                            if (!page.getContentText().trim().isEmpty()) {
                                pagesMap.put(pageNumber, page);
                                pageNumber++;
                            }
                            // True only for the page just stored as number 1, so the first page is
                            // shown as soon as it exists, unless isDeletePages is set.
                            if (!isDeletePages && pagesMap.get(1) == page) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPage(1, null);
                                    }
                                });

                            }
                        }
                    }
                }
                // Pages are saved only when the run was not cancelled.
                if (!mIsCancel) {
                    Page.persist(pagesMap);
                }
            }
            // Posted to the main thread; onComplete receives the number of pages generated.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mIsCancel) {
                        loadingContentCallback.onCancel("PageGeneratorTask:" + PageGeneratorTask.this.hashCode());
                    } else {
                        loadingContentCallback.onComplete(pagesMap.size());
                    }
                }
            });
        }

        /**
         * Sets the volatile flag, which run() checks between pages, so a page already in progress
         * finishes first.
         */
        public void cancel() {
            mIsCancel = true;
        }
    }

    /**
     * onStart runs on the main thread before loading; the map is then refilled with the stored
     * pages, keyed by their saved page numbers. A cancelled task reports through onCancelled
     * instead of onPostExecute, as AsyncTask does.
     */
    static class LoadPagesTask extends AsyncTask<Void, Void, Integer> {
        private ConcurrentHashMap<Integer, Page> pagesMap;
        private List<Page> pages;
        private LoadingContentCallback loadingContentCallback;

        LoadPagesTask(ConcurrentHashMap<Integer, Page> pagesMap, List<Page> pages, LoadingContentCallback loadingContentCallback) {
            this.pagesMap = pagesMap;
            this.pages = pages;
            this.loadingContentCallback = loadingContentCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingContentCallback.onStart();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Log.d(TAG, "loadContent: loading from database..");
            pagesMap.clear();
            for (Page page : pages) {
                if (isCancelled()) {
                    Log.d(TAG, "loadContent: cancelling");
                    pagesMap.clear();
                    break;
                }
                pagesMap.put(page.getPageNumber(), page);
            }
            return pagesMap.size();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadingContentCallback.onCancel("LoadPagesTask:" + this.hashCode());
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            this.loadingContentCallback.onComplete(integer);
        }
    }

}
