package my.smart.reader.Callbacks;

/**
 * Receives the index of the page that is now shown.
 */
public interface PageChangedCallback {

    /**
     * Occur when showing a new page
     * @param pageIndex
     */
    public void onPageChanged(int pageIndex);
}
