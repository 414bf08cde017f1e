/*
 * Builds two reader dialogs for one book. ListDialog shows the table of contents, the bookmarks or
 * the highlighted notes, each row tied to a page number found in the page map it is given.
 * SummaryDialog shows the book's brief and shares it. In ListDialog, onCreate picks what to load
 * from the dialog type. For the index types, getData first links the flat index, chapter, subject,
 * h4 and h5 lists into a tree by parent web ids, then createIndexDialog flattens that tree into
 * DialogContent rows. Each page lookup scans the whole page map, so cost grows with pages times
 * rows.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.utils.ShareContent;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.models.Highlight;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;

import nl.v.ImageView;
import nl.v.TextView;

public class TextDialogs {
    /**
     * Selects ListDialog's title, empty view and rows; INDEX and INDEX_PAGE build the same rows
     * and differ only in the row layout they use.
     */
    public enum DialogType {INDEX, MARKS, NOTES, INDEX_PAGE}

    /**
     * One ListDialog row. mTitle is the main text, and mValue is the secondary text (a page number
     * or a creation date). pageNum is the resolved page, 0 when nothing matched, or -1 for index
     * rows when there is no page map. level is the nesting depth 1 to 5 for index rows and stays 1
     * for marks and notes.
     */
    public static class DialogContent {
        public String mTitle;
        public String mValue;
        public DialogType mType;
        public int pageNum;
        public int level = 1;
    }

    public static class ListDialog extends Dialog {
        public Activity mActivity;
        public Dialog mDialog;
        DialogType mTYpe;
        ReadyListView mList;
        int mBookId;
        Book mBook;
        /**
         * Keyed by page number; getPageNumber tolerates null here, while the mark and highlight
         * lookups iterate it directly.
         */
        ConcurrentHashMap<Integer, Page> mPages;
        List<Index> mBookIndexes;
        List<Chapter> mBookChapters;
        List<Subject> mBookSubjects;
        List<H4> mBookH4s;
        List<H5> mBookH5s;
        /**
         * Every create method clears this list first, so building again replaces rows instead of
         * appending duplicates.
         */
        List<DialogContent> dialogContents = new LinkedList<>();


        /**
         * start is used as the book id; the book is loaded at construction, so mBook is ready when
         * onCreate sets the title.
         */
        public ListDialog(final Activity activity, int start, ConcurrentHashMap<Integer, Page> pages, DialogType dialogType) {
            super(activity, R.style.full_screen_dialog);
            mActivity = activity;
            mPages = pages;
            mBookId = start;
            mTYpe = dialogType;
            mBook = BooksPersistor.getBook(mBookId);
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before setContentView, otherwise it
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Applies the stored screen brightness preference to this dialog's own window, since a
            // dialog has a separate window from the activity.
            BaseApplication.setBrightness(this.getContext().getResources(), this.getWindow(), BaseApplication.sMyPrefs.screenBrith().get());
            setContentView(R.layout.view_list_view);
            if (this.getWindow() != null) {
                this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                this.getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
                this.getWindow().getAttributes().verticalMargin = 0;
                this.getWindow().getAttributes().horizontalMargin = 0;
            }

            mList = (ReadyListView) findViewById(R.id.list);
            // Each type gets its own empty layout, shown by the list when no rows are set, such as
            // a book with no marks.
            if (mTYpe == DialogType.MARKS) {
                mList.setEmptyViewRes(R.layout.empty_mark_view);
            } else if (mTYpe == DialogType.NOTES) {
                mList.setEmptyViewRes(R.layout.empty_note_view);
            } else {
                mList.setEmptyViewRes(R.layout.empty_view);
            }
            TextView title = (TextView) findViewById(R.id.title);

            TextView back = (TextView) findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListDialog.this.dismiss();
                }
            });

            // Default row layout with two text fields; the INDEX branch swaps in the one-text row
            // before setData.
            mList.setRowItemResId(R.layout.view_text_2_row);
            mList.addItemDecoration(new LinearDividerItemDecoration(mActivity.getResources().getDrawable(R.drawable.shape_gray_line)));
            if (mTYpe == DialogType.INDEX) {

                title.setText(mBook.getName());
                // getData must run before createIndexDialog, because that method walks
                // mBookIndexes and the child lists getData attaches; a book whose index list is
                // empty yields no rows and the empty view.
                getData(mBookId);

                createIndexDialog();
                mList.setRowItemResId(R.layout.view_text_1_row);
                // Rows must be set before create() builds the list from them.
                mList.setData(dialogContents);
                mList.create();
            } else if (mTYpe == DialogType.INDEX_PAGE) {

                title.setText(mBook.getName());
                getData(mBookId);
                createIndexDialog();
                mList.setRowItemResId(R.layout.view_text_2_row);
                mList.setData(dialogContents);
                mList.create();
            } else if (mTYpe == DialogType.MARKS) {
                title.setText(R.string.menu_pause);
                // Marks and highlights are fetched by book id and resolved to pages against the
                // same page map.
                createMarks(Mark.getAll(mBookId));
                mList.setData(dialogContents);
                mList.create();
            } else if (mTYpe == DialogType.NOTES) {
                title.setText(R.string.menu_notes);
                createHighLight(Highlight.getAll(mBookId));
                mList.setData(dialogContents);
                mList.create();
            }

        }

        private void createHighLight(List<Highlight> all) {
            dialogContents.clear();
            for (Highlight highlight : all) {
                DialogContent dialogContent = new DialogContent();
                dialogContent.mType = DialogType.NOTES;
                // For notes, the creation date goes in the secondary field and the highlighted
                // text is the title.
                dialogContent.mValue = highlight.getCreationDate(true);
                dialogContent.mTitle = highlight.getHighlightedContent();
                dialogContent.pageNum = getPageFromHiglight(highlight);
                dialogContents.add(dialogContent);
            }
        }

        /**
         * Returns the key of the first page, in the map's iteration order (which ConcurrentHashMap
         * does not sort by key), with the same content id and type whose range holds the
         * highlight's start. The page end is exclusive: with a page spanning offsets 100 to 200, a
         * highlight starting at 150 matches, and one starting at 200 does not. Returns 0 when no
         * page matches.
         */
        private int getPageFromHiglight(Highlight highlight) {
            for (Map.Entry<Integer, Page> integerPageEntry : mPages.entrySet()) {
                Page page = integerPageEntry.getValue();
                if (page.getContentId().equals(highlight.getContentId())
                        && page.getContentType().equalsIgnoreCase(highlight.getContentType())
                        && page.getStartOffset() <= highlight.getStartOffset()
                        && page.getEndOffset() > highlight.getStartOffset()) {
                    int start = Math.max(page.getStartOffset(), highlight.getStartOffset());
                    int end = Math.min(page.getEndOffset(), highlight.getEndOffset());
                    if (page.getStartOffset() <= start && page.getEndOffset() >= end) {
                        return integerPageEntry.getKey();
                    }
                }
            }
            return 0;
        }

        private void createMarks(List<Mark> all) {
            dialogContents.clear();
            // The page label is fetched once outside the loop; a mark on page 12 gets the title
            // label + " 12", and an unmatched mark ends in " 0".
            String str = mActivity.getString(R.string.page);
            for (Mark mark : all) {
                DialogContent dialogContent = new DialogContent();
                dialogContent.mType = DialogType.MARKS;
                dialogContent.mValue = mark.getCreationDate(true);
                dialogContent.pageNum = getPageFromMark(mark);
                dialogContent.mTitle = str + " " + dialogContent.pageNum;
                dialogContents.add(dialogContent);
            }
        }

        // Returns the last matching page; 0 when none matches.
        private int getPageFromMark(Mark mark) {
            int pageNumber = 0;
            for (Map.Entry<Integer, Page> integerPageEntry : mPages.entrySet()) {
                Page page = integerPageEntry.getValue();
                // Unlike the highlight lookup, the page end is inclusive here, so a mark at a
                // page's end offset also matches a page starting at that offset. The map's
                // iteration order decides which match is kept.
                if (page.getContentId().equals(mark.getContentId())
                        && page.getContentType().equalsIgnoreCase(mark.getContentType())
                        && page.getStartOffset() <= mark.getStartOffset()
                        && page.getEndOffset() >= mark.getStartOffset()) {
                    pageNumber = integerPageEntry.getKey();
                }
            }
            return pageNumber;
        }

        /**
         * Flattens the tree depth first: each index row is followed by its chapters, each chapter
         * by its subjects, and so on down to h5. Leading spaces of 3, 5, 7 and 9 indent levels 2
         * to 5. The codes "I", "C", "S", "h4" and "h5" are compared case-insensitively with each
         * page's content type.
         */
        private void createIndexDialog() {
            dialogContents.clear();
            DialogContent dialogContent;
            for (Index index : mBookIndexes) {
                dialogContent = new DialogContent();
                dialogContent.mTitle = index.getTitle();
                dialogContent.mType = DialogType.INDEX;
                dialogContent.pageNum = getPageNumber("I", index.getWebId());
                // The page number shown as text: "0" when no page holds this entry and "-1" when
                // the dialog has no page map.
                dialogContent.mValue = "" + dialogContent.pageNum;
                dialogContent.level = 1;
                dialogContents.add(dialogContent);
                for (Chapter chapter : index.getChapters()) {
                    dialogContent = new DialogContent();
                    dialogContent.mTitle = "   " + chapter.getTitle();
                    dialogContent.mType = DialogType.INDEX;
                    dialogContent.pageNum = getPageNumber("C", chapter.getWebId());
                    dialogContent.level = 2;
                    dialogContent.mValue = "" + dialogContent.pageNum;
                    dialogContents.add(dialogContent);
                    for (Subject subject : chapter.getSubjects()) {
                        dialogContent = new DialogContent();
                        dialogContent.mTitle = "     " + subject.getTitle();
                        dialogContent.mType = DialogType.INDEX;
                        dialogContent.level = 3;
                        dialogContent.pageNum = getPageNumber("S", subject.getWebId());
                        dialogContent.mValue = "" + dialogContent.pageNum;
                        dialogContents.add(dialogContent);
                        for (H4 subjectH4 : subject.getH4()) {
                            dialogContent = new DialogContent();
                            dialogContent.mTitle = "       " + subjectH4.getTitle();
                            dialogContent.mType = DialogType.INDEX;
                            dialogContent.level = 4;
                            dialogContent.pageNum = getPageNumber("h4", subjectH4.getWebId());
                            dialogContent.mValue = "" + dialogContent.pageNum;
                            dialogContents.add(dialogContent);
                            for (H5 h5 : subjectH4.getH5()) {
                                dialogContent = new DialogContent();
                                dialogContent.mTitle = "         " + h5.getTitle();
                                dialogContent.mType = DialogType.INDEX;
                                dialogContent.level = 5;
                                dialogContent.pageNum = getPageNumber("h5", h5.getWebId());
                                dialogContent.mValue = "" + dialogContent.pageNum;
                                dialogContents.add(dialogContent);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the key of the first page, in iteration order, whose content id equals id and
         * whose content type equals type ignoring case. For example, getPageNumber("C", 5) gives
         * 12 when page 12 holds content id 5 of type "c". Returns 0 when none matches.
         */
        int getPageNumber(String type, int id) {
            if (mPages == null) {
                return -1;
            }
            int page = 0;
            Iterator<Map.Entry<Integer, Page>> iterator = mPages.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Page> entry = iterator.next();
                if (id == entry.getValue().getContentId() &&
                        entry.getValue().getContentType().equalsIgnoreCase(type)) {
                    page = entry.getKey();
                    break;
                }
            }
            return page;
        }


        /**
         * Builds the tree bottom up: h5s onto h4s, h4s onto subjects, subjects onto chapters,
         * chapters onto indexes. Each child is matched by equals between its getParentId and the
         * parent's getWebId, with one nested loop per level. A child with no matching parent is
         * left out of the tree. Each parent gets a fresh list, so a second call replaces rather
         * than appends. When the book has no indexes, it returns before linking, since no rows
         * would be shown.
         */
        private void getData(int bookId) {
            mBookIndexes = IndexPersistor.getIndexesOfBook(bookId);
            mBookChapters = ChaptersPersistor.getChaptersOfBook(bookId);
            mBookSubjects = SubjectsPersistor.getSubjectsOfBook(bookId);
            mBookH4s = H4Persistor.getH4sOfBook(bookId);
            mBookH5s = H5Persistor.getH5sOfBook(bookId);
            if (mBookIndexes == null || mBookIndexes.isEmpty()) {
                return;
            }
            List<H5> h5s;
            for (H4 h4 : mBookH4s) {
                h5s = new LinkedList<>();
                for (H5 h5 : mBookH5s) {
                    if (h5.getParentId().equals(h4.getWebId())) {
                        h5s.add(h5);
                    }
                }
                h4.setH5(h5s);
            }
            List<H4> h4s;
            for (Subject subject : mBookSubjects) {
                h4s = new LinkedList<>();
                for (H4 h4 : mBookH4s) {
                    if (h4.getParentId().equals(subject.getWebId())) {
                        h4s.add(h4);
                    }
                }
                subject.setH4(h4s);
            }
            List<Subject> subjects;
            for (Chapter chapter : mBookChapters) {
                subjects = new LinkedList<>();
                for (Subject subject : mBookSubjects) {
                    if (subject.getParentId().equals(chapter.getWebId())) {
                        subjects.add(subject);
                    }
                }
                chapter.setSubjects(subjects);
            }
            List<Chapter> chapters;
            for (Index index : mBookIndexes) {
                chapters = new LinkedList<>();
                for (Chapter chapter : mBookChapters) {
                    if (chapter.getParentId().equals(index.getWebId())) {
                        chapters.add(chapter);
                    }
                }
                index.setChapters(chapters);
            }
        }
        @Override
        public void show() {
            super.show();
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; they are set after
            // super.show(), once the window is showing.
            getWindow().setLayout(-1,-2);
        }
    }

    /**
     * Shows the book's name and brief with four share buttons and a back button; each click,
     * including a share, ends by dismissing the dialog.
     */
    public static class SummaryDialog extends Dialog implements android.view.View.OnClickListener {
        public Activity mActivity;
        Book mBook;

        public SummaryDialog(final Activity activity, int start) {
            super(activity, R.style.full_screen_dialog);
            mActivity = activity;
            mBook = BooksPersistor.getBook(start);
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.view_dialoge_summary);
            if (this.getWindow() != null) {
                this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            BaseApplication.setBrightness(this.getContext().getResources(), this.getWindow(), BaseApplication.sMyPrefs.screenBrith().get());

            TextView title2 = (TextView) findViewById(R.id.body);
            // Html.fromHtml parses the brief's markup, and concatenating with "" turns the result
            // into a plain String, so only the text is kept and no styling.
            title2.setText("" + Html.fromHtml(mBook.getBrief()));
            title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // The typeface is loaded from the app's assets each time onCreate runs.
            title2.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/IRLotus.ttf"));
            title2.setTextColor(Color.BLACK);
            // Only left-to-right locales change the alignment; other locales keep the layout's
            // default.
            if (Locale.isLTR()) {
                title2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }

            ImageView face = (ImageView) findViewById(R.id.face);
            ImageView twitter = (ImageView) findViewById(R.id.twitter);
            ImageView sms = (ImageView) findViewById(R.id.sms);
            ImageView whats = (ImageView) findViewById(R.id.whats);
            TextView title = (TextView) findViewById(R.id.title);
            TextView back = (TextView) findViewById(R.id.back);

            title.setText(mBook.getName());

            face.setOnClickListener(this);
            twitter.setOnClickListener(this);
            sms.setOnClickListener(this);
            whats.setOnClickListener(this);
            back.setOnClickListener(this);
            title2.setText("" + Html.fromHtml(mBook.getBrief()));
        }

        @Override
        public void onClick(View v) {
            // The share text is built on every click, even for back. It holds the share label and
            // book name, a blank line, the brief as plain text, a blank line, and the share tag.
            String subject = mActivity.getString(R.string.share_email_title) + mBook.getName();
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%s %s", mActivity.getString(R.string.share_book_label), mBook.getName())).append("\n\n");
            sb.append(Html.fromHtml(mBook.getBrief())).append("\n\n");
            sb.append(mActivity.getString(R.string.share_tag));
            String content = sb.toString();
            switch (v.getId()) {
                case R.id.face:
                    ShareContent.share(mActivity, ShareContent.To.FACE, subject, content);
                    break;
                case R.id.twitter:
                    ShareContent.share(mActivity, ShareContent.To.TWITTER, subject, content);
                    break;
                case R.id.sms:
                    ShareContent.share(mActivity, ShareContent.To.SMS, subject, content);
                    break;
                case R.id.whats:
                    ShareContent.share(mActivity, ShareContent.To.WHATS, subject, content);
                    break;
                case R.id.back:
                    dismiss();
                    break;
            }
            // Runs after any branch, so sharing also closes the dialog.
            dismiss();
        }
        @Override
        public void show() {
            super.show();
            // Same full-width, wrap-content sizing as ListDialog, applied once the window is
            // showing.
            getWindow().setLayout(-1,-2);
        }

    }
}
