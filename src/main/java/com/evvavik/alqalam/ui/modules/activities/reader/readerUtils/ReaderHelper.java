/*
 * Loads a book's table-of-contents levels from the persistence layer and links them into a tree,
 * then answers questions about pages shown by a ContentView: which heading a page belongs to,
 * which voice reference lies under a position, and which page a voice reference starts on.
 * getPageTitle dispatches on the page's content type to one of five linear lookups by web id.
 * Voice references are matched by an absolute offset, the page's start offset plus a position
 * within the page, together with content id and type. All methods are static and hold no state
 * besides the log tag.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.readerUtils;

import android.util.Log;
import android.util.SparseArray;

import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import my.smart.reader.ContentView;
import my.smart.reader.models.Page;

/**
 * This class is a utility class that loads all the metadata of the book and provide methods to retrieve
 * pieces of information about page like (title,voice reference,etc..)
 */
public class ReaderHelper {

    private static final String TAG = ReaderHelper.class.getSimpleName();

    /**
     * Fetches all five levels for the book, then links each level to its children by comparing a
     * child's parent id with a parent's web id. Each parent gets a fresh list holding the same
     * child objects, so the whole hierarchy is reachable from the returned indexes. Every link
     * step compares each child with each parent, so cost grows with the product of the two list
     * sizes.
     */
    public static List<Index> buildData(Integer bookId) {
        // Retrieve all data related to the book specified by its id
        List<Index> indexes = IndexPersistor.getIndexesOfBook(bookId);
        List<Chapter> chapters = ChaptersPersistor.getChaptersOfBook(bookId);
        List<Subject> subjects = SubjectsPersistor.getSubjectsOfBook(bookId);
        List<H4> h4s = H4Persistor.getH4sOfBook(bookId);
        List<H5> h5s = H5Persistor.getH5sOfBook(bookId);


        // If indexes is null here, then its the end
        if (indexes == null || indexes.isEmpty()) {
            // A null or empty index list is returned as is, and the other levels are then left
            // unlinked.
            return indexes;
        }


        // Bind H4 and H5
        for (H4 h4 : h4s) {
            List<H5> singleH4child = new LinkedList<>();
            // With no H5 rows every H4 is skipped and setH5 is not called, so the H4 objects keep
            // whatever H5 value they were loaded with.
            if (h5s == null || h5s.isEmpty())
                continue;
            for (H5 h5 : h5s) {
                if (h5.getParentId().equals(h4.getWebId())) {
                    singleH4child.add(h5);
                }
            }
            h4.setH5(singleH4child);
        }

        // Bind Subject and H4
        for (Subject subject : subjects) {
            List<H4> singleSubjectChild = new LinkedList<>();
            for (H4 h4 : h4s) {
                // A child whose parent id matches no parent is attached nowhere and cannot be
                // reached from the returned tree.
                if (h4.getParentId().equals(subject.getWebId())) {
                    singleSubjectChild.add(h4);
                }
            }
            subject.setH4(singleSubjectChild);
        }

        // Bind Chapter and Subject
        for (Chapter chapter : chapters) {
            List<Subject> singleChapterChild = new LinkedList<>();
            for (Subject subject : subjects) {
                if (subject.getParentId().equals(chapter.getWebId())) {
                    singleChapterChild.add(subject);
                }
            }
            chapter.setSubjects(singleChapterChild);
        }

        // Bind Index and Chapter
        for (Index index : indexes) {
            List<Chapter> singleIndexChild = new LinkedList<>();
            for (Chapter chapter : chapters) {
                if (chapter.getParentId().equals(index.getWebId())) {
                    singleIndexChild.add(chapter);
                }
            }
            index.setChapters(singleIndexChild);
        }
        return indexes;
    }

    /**
     * The page number is clamped into the ContentView's range, the page's content type chooses
     * which list to search, and the content id is looked up there. A missing page, missing entry
     * or null title yields an empty string.
     */
    public static String getPageTitle(final ContentView contentView, int currentPage, final List<Index> indexes, final List<Chapter> chapters,
                                      final List<Subject> subjects, final List<H4> h4s, final List<H5> h5s) {
        String title = "";

        // Clamping example: 0 or -3 becomes 1, and 50 with a page size of 40 becomes 40.
        if (currentPage <= 0)
            currentPage = 1;

        currentPage = currentPage > contentView.getPageSize() ? contentView.getPageSize() : currentPage;
        Page bookPage = contentView.getBookPage(currentPage);


        if (bookPage == null)
            return title;
        String pageContentType = bookPage.getContentType();


        // Types other than I, C, S, H4 and H5 match no case and leave the title empty.
        switch (pageContentType) {
            case "I":
                Index index = getIndex(bookPage.getContentId(), indexes);
                title = index == null || index.getTitle() == null ? "" : index.getTitle();
                break;

            case "C":
                Chapter chapter = getChapter(bookPage.getContentId(), chapters);
                title = chapter == null || chapter.getTitle() == null ? "" : chapter.getTitle();
                break;

            case "S":
                Subject subject = getSubject(bookPage.getContentId(), subjects);
                title = subject == null || subject.getTitle() == null ? "" : subject.getTitle();
                break;

            case "H4":
                H4 h4 = getH4(bookPage.getContentId(), h4s);
                title = h4 == null || h4.getTitle() == null ? "" : h4.getTitle();
                break;

            case "H5":
                H5 h5 = getH5(bookPage.getContentId(), h5s);
                title = h5 == null || h5.getTitle() == null ? "" : h5.getTitle();
                break;
        }

        return title;
    }

    /**
     * Linear scan returning the first entry whose web id equals the given id, or null when none
     * does; the four lookups below follow the same pattern.
     */
    public static Index getIndex(final int indexId, final List<Index> indexes) {
        for (Index index : indexes) {
            if (index.getWebId().equals(indexId)) {
                return index;
            }
        }
        return null;
    }

    public static Chapter getChapter(final int chapterId, final List<Chapter> chapters) {
        for (Chapter chapter : chapters) {
            if (chapter.getWebId().equals(chapterId)) {
                return chapter;
            }
        }
        return null;
    }

    public static Subject getSubject(final int subjectId, final List<Subject> subjects) {
        for (Subject subject : subjects) {
            if (subject.getWebId().equals(subjectId)) {
                return subject;
            }
        }
        return null;
    }

    public static H4 getH4(final int h4Id, final List<H4> h4s) {
        for (H4 h4 : h4s) {
            if (h4.getWebId().equals(h4Id)) {
                return h4;
            }
        }
        return null;
    }

    public static H5 getH5(final int h5Id, final List<H5> h5s) {
        for (H5 h5 : h5s) {
            if (h5.getWebId().equals(h5Id)) {
                return h5;
            }
        }
        return null;
    }

    /**
     * Returns the first reference whose half-open range [start, end) contains the book offset and
     * whose content id and type (type compared ignoring case) match the page. Example: a page
     * starting at offset 120 with position 5 gives 125, which matches a reference spanning 100 to
     * 130 but not one spanning 90 to 125.
     */
    public static VoiceReference getVoiceReference(Page page, int position, SparseArray<VoiceReference> voiceReferenceForPage) {
        int pageOffset = page.getStartOffset().intValue();
        int offsetPosition = pageOffset + position;
        Log.d(TAG, "getVoiceReference: \n" +
                "pageNumber: " + page.getPageNumber() +
                ", pageId: " + page.getId() +
                ", position: " + position +
                ", contentId: " + page.getContentId() +
                ", contentType: " + page.getContentType() +
                ", pageOffset: " + page.getStartOffset() +
                ", size:" + voiceReferenceForPage.size());

        // valueAt walks the SparseArray in ascending key order, so with overlapping ranges the
        // reference with the lowest key wins; null entries are logged and skipped.
        for (int i = 0; i < voiceReferenceForPage.size(); i++) {
            VoiceReference voiceReference = voiceReferenceForPage.valueAt(i);
            if (voiceReference == null) {
                Log.e(TAG, "null voiceReference at: " + i);
            }
            if (voiceReference != null &&
                    offsetPosition >= voiceReference.getStart() && offsetPosition < voiceReference.getEnd()
                    && page.getContentId().equals(voiceReference.getContentId())
                    && page.getContentType().equalsIgnoreCase(voiceReference.getContentType())) {
                return voiceReference;
            }
        }

        return null;
    }

    /**
     * Same offset arithmetic as the overload above, but the search is handed to
     * VoiceReferencesPersister with the absolute offset instead of scanning an in-memory array.
     */
    public static VoiceReference getVoiceReference(final Page page, int position) {
        int pageOffset = page.getStartOffset().intValue();
        int offsetPosition = pageOffset + position;

        Log.d(TAG, "getVoiceReference: " +
                " pageNumber: " + page.getPageNumber() +
                ", pageId: " + page.getId() +
                ", position: " + position +
                ", contentId: " + page.getContentId() +
                ", contentType: " + page.getContentType() +
                ", pageOffset: " + page.getStartOffset());

        return VoiceReferencesPersister.getVoiceReferenceAtPage(page, offsetPosition);
    }

    /* This method depends on fact if the end of the voice reference less than the end of the page
    * which means that the voice will be started from this page
    * */
    public static Page getPageFromMark(final ContentView contentView, final VoiceReference currentVoiceReference) {
        // Returns the first page, in the order the ContentView's map yields its entries, whose
        // content id and type match the reference and which passes the offset tests below; null if
        // none passes.
        for (Map.Entry<Integer, Page> entry : contentView.getPages().entrySet()) {
            Page page = entry.getValue();
            if (page.getContentId().equals(currentVoiceReference.getContentId())
                    && page.getContentType().equalsIgnoreCase(currentVoiceReference.getContentType())) {

                // For a reference starting at or after the page start, the page is chosen when the
                // reference ends within it or when less than half of the reference runs past the
                // page end. Example: a reference from 100 to 160 (half length 30) on a page ending
                // at 140 overflows by 20 and is chosen; on a page ending at 120 it overflows by 40
                // and the search continues.
                if (currentVoiceReference.getStart() >= page.getStartOffset()) {
                    if (currentVoiceReference.getEnd() <= page.getEndOffset()) {
                        return entry.getValue();
                    } else if ((currentVoiceReference.getEnd() - page.getEndOffset()) <
                            ((currentVoiceReference.getEnd() - currentVoiceReference.getStart()) / 2)) {
                        return entry.getValue();
                    }

                } else {
                    // When the reference starts before this page's start, both branches return, so
                    // the first such matching page is selected regardless of where the reference
                    // ends.
                    if (currentVoiceReference.getEnd() <= page.getEndOffset()) {
                        return entry.getValue();
                    } else if (currentVoiceReference.getEnd() > page.getEndOffset()) {
                        return entry.getValue();
                    }
                }

            }
        }
        return null;
    }


}
