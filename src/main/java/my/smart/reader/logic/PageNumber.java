/*
 * Picks the left or right page of a two-page spread from a page number's parity and the book's
 * direction. In left-to-right books odd pages sit on the left, so 4 gives left 3 and right 4. In
 * other books even pages sit on the left, so 3 gives left 4 and right 3.
 */
package my.smart.reader.logic;

public class PageNumber {
    public static int getLeftPageNumber(int pageNumber, String locale) {
        if (Locale.isLTR(locale)) {
            if (pageNumber % 2 == 0) {
                --pageNumber;
            }
        } else {
            if (pageNumber % 2 != 0) {
                ++pageNumber;
            }
        }
        return pageNumber;
    }

    public static int getRightPageNumber(int pageNumber, String locale) {
        if (Locale.isLTR(locale)) {
            if (pageNumber % 2 != 0) {
                ++pageNumber;
            }
        } else {
            if (pageNumber % 2 == 0) {
                --pageNumber;
            }
        }
        return pageNumber;
    }
}
