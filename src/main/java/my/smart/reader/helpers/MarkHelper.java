/*
 * Adds, finds and removes page bookmarks. A stored mark belongs to a page when the book id and
 * content id match, the content type matches ignoring case, and the mark's start offset falls in
 * the page's half-open range. getMark and hasMark both apply this test across every stored mark.
 * addToMark persists only when no match exists, and removeFromMark deletes the first match.
 */
package my.smart.reader.helpers;

import java.util.Calendar;
import java.util.List;

import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;

public class MarkHelper {
    public static void addToMark(Page page)
    {
        Mark mark = createMark(page);
        if (getMark(mark) == null) {
            Mark.persist(mark);
        }
    }

    public static void removeFromMark(Page page)
    {
        Mark mark = getMark(MarkHelper.createMark(page));
        if (mark != null) {
            Mark.delete(mark);
        }
    }

    /**
     * Uses the given mark's offsets as the page range, so a range of 100 to 200 matches a stored
     * start of 150 but not one of 200. Returns the first match in getAll order, or null.
     */
    public static Mark getMark(Mark mark)
    {
        if (mark == null) {
            return null;
        }

        List<Mark> marks = Mark.getAll();
        for (Mark currentMark : marks) {
            if (currentMark.getBookId().equals(mark.getBookId()) &&
                    currentMark.getContentType().equalsIgnoreCase(mark.getContentType()) &&
                    currentMark.getContentId().equals(mark.getContentId()) &&
                    mark.getStartOffset() <= currentMark.getStartOffset() &&
                    mark.getEndOffset() > currentMark.getStartOffset()) {
                return currentMark;
            }
        }
        return null;
    }

    /**
     * Copies the page's identity and offsets and stamps the current time. A null page gives null,
     * which getMark passes through as null.
     */
    public static Mark createMark(Page page)
    {
        if (page != null) {
            Mark mark = new Mark();
            mark.setBookId(page.getBookId());
            mark.setContentType(page.getContentType());
            mark.setContentId(page.getContentId());
            mark.setStartOffset(page.getStartOffset());
            mark.setCreationDate(Calendar.getInstance().getTime());
            mark.setEndOffset(page.getEndOffset());
            return mark;
        }
        return null;
    }

    public static boolean hasMark(Page page) {
        if (page != null) {
            List<Mark> marks = Mark.getAll();
            for (Mark mark : marks) {
                if (mark.getBookId().equals(page.getBookId()) &&
                        mark.getContentType().equalsIgnoreCase(page.getContentType()) &&
                        mark.getContentId().equals(page.getContentId()) &&
                        page.getStartOffset() <= mark.getStartOffset() &&
                        page.getEndOffset() > mark.getStartOffset()) {
                    return true;
                }
            }
        }
        return false;
    }
}
