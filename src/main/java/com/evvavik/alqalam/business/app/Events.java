/*
 * Event types posted on the EventBus to tell screens about changes such as download progress, list
 * refreshes and page navigation. The empty classes are pure signals; the others carry the values
 * that subscribers read, set in their constructors.
 */
package com.evvavik.alqalam.business.app;

import java.util.LinkedList;
import java.util.List;

public class Events {
    public static class CloseActivityEvent {
    }

    public static class StopRefresh {
    }

    public static class RefreshAfterDelete {
        /**
         * The constructor copies the given ids into this event's own list, so later changes to the
         * caller's list do not reach subscribers.
         */
        public List<Integer> booksList = new LinkedList<>();

        public RefreshAfterDelete(List<Integer> booksList) {
            this.booksList.addAll(booksList);
        }
    }

    public static class HideSearchDialog {
    }

    public static class OnNewsUpdated {
    }

    public static class UpdateFavIcon {
    }

    public static class UpdateBookFromDatabase {
    }

    public static class ChangeMenuFragment {
        public int id;

        public ChangeMenuFragment(int id) {
            this.id = id;
        }
    }

    /**
     * DownloadReceiver posts this with percent 100 once a finished download has been handled,
     * together with the book id and the download manager reference.
     */
    public static class UpdateDownloadPercent {
        public int percent;
        public int bookId;
        public long refrenceId;

        public UpdateDownloadPercent(int percent, int bookId, long refrence) {
            this.percent = percent;
            this.bookId = bookId;
            refrenceId = refrence;
        }
    }

    public static class ChangeCategory {
        public int parentID;

        public ChangeCategory(int id) {
            this.parentID = id;
        }
    }

    public static class ChangeListType {
    }

    public static class UpdateListType {
        public boolean isList = false;

        public UpdateListType(boolean isList) {
            this.isList = isList;
        }
    }

    public static class RefreshList {
    }

    public static class ShowPage {
        public int pageNum;

        public ShowPage(int page) {
            pageNum = page;
        }
    }

    /**
     * Carries a search word along with the page number, unlike ShowPage, which carries only the
     * page.
     */
    public static class ShowPageWithSearch {
        public int mPage;
        public String mWord;

        public ShowPageWithSearch(int page, String word) {
            mPage = page;
            mWord = word;
        }
    }

    public static class SearchRequest {
    }
}
