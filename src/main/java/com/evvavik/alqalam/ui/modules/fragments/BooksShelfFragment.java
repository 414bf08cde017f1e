/*
 * Shows a shelf grid or plain list of books for a category, person, collection or search string,
 * and lets the host activity switch which subset is shown. initData loads the full result into
 * mBooks in onCreate and again on a database-update event. Every display method refills tempBooks
 * from mBooks (or from the favourites query), stores the shown ids as the RecyclerView tag and
 * notifies the adapter. The host reaches this fragment through the TabsCallback set in onAttach,
 * and EventBus events between onAttach and onDetach trigger reloads, end a swipe refresh and
 * update the list after a delete. In shelf mode an inner item decoration draws plank images under
 * rows, keeping row geometry in static fields shared by every instance.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.home.TabsCallback;
import com.mellevia.recycleview.ReadyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.v.FrameLayout;
import nl.v.ImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_shelf_book)
public class BooksShelfFragment extends Fragment implements TabsCallback {
    /**
     * Selected book ids shared through a static field; a RefreshAfterDelete event empties this set
     * and then sets it to null.
     */
    public static Set<Integer> sSelectedIds;
    /**
     * Static flag set from mIsDeleteToolBar in afterView, set to true after a delete outside the
     * delete toolbar, and reset to false in onDetach.
     */
    public static boolean sShowDeletion;

    /**
     * Height of the first measured shelf row, used as the spacing between planks; zero means it
     * has not been measured yet, and being static it persists for later instances.
     */
    private static int mDiffer;
    /**
     * Top of the first plank under the first row, cached together with mDiffer for drawing planks
     * when the list has no children.
     */
    private static int mTop;
    private final static String TAG = BooksShelfFragment.class.getName();

    public enum barType {
        MAIN, ALPHA
    }

    @ViewById(R.id.bg_cotent)
    FrameLayout mBackGround;

    @FragmentArg
    protected boolean mIsDeleteToolBar = false;

    @ViewById(R.id.bookList)
    protected ReadyListView mList;

    @ViewById(R.id.shelf_left_shadow_pic)
    ImageView shelf_left_shadow_pic;
    @ViewById(R.id.shelf_right_shadow_pic)
    ImageView shelf_right_shadow_pic;
    @ViewById(R.id.shelf_container)
    ImageView mShelfContainer;
    @FragmentArg
    protected String mType, mSearchStmnt;
    @FragmentArg
    protected String mSearchType;
    @FragmentArg
    protected int mCatId;
    @FragmentArg
    protected int personId;
    @FragmentArg
    protected int mCollectionID;
    @FragmentArg
    protected boolean mIsMainFragment = false;
    /**
     * Full result of initData; the display methods filter or sort a copy of it and never change
     * it.
     */
    private List<Book> mBooks = new ArrayList<>();
    /**
     * List actually shown, handed to mList in afterView; the display methods refill this same
     * object in place rather than replacing it, so the list given to setData is the one they
     * change.
     */
    private List<Book> tempBooks = new LinkedList<>();
    private int mRight = 0;
    private int mBottom = 0;
    private int mLetf = 0;
    SimpleDividerItemDecoration mDividerItemDecoration;
    HomeActivity mHomeActivity;
    BookListActivity mBookListActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the loaded mBooks, across configuration changes; views are
        // still rebuilt and afterView runs again.
        setRetainInstance(true);
        mDividerItemDecoration = new SimpleDividerItemDecoration(getActivity());
        initData(getContext());

    }

    /**
     * Picks one of three sources: an integer search string is looked up as a single book id, any
     * other search string is matched against all books, and no search string means a filter by
     * category, person, collection and language. Either way tempBooks ends as a copy of mBooks.
     */
    private void initData(Context context) {
        if (!TextUtils.isEmpty(mSearchStmnt)) {
            // Matches an optional sign followed by digits, for example "42" or "-7". A digit
            // string too long for an int makes parseInt throw, which is caught and logged, leaving
            // mBooks empty.
            if (mSearchStmnt.matches("^[+-]?\\d+$")) {
                mBooks.clear();
                try {
                    Book book = BooksPersistor.getBook(Integer.parseInt(mSearchStmnt));
                    if (book != null) {
                        mBooks.add(book);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                // The language argument is empty when the HAS_LANGUAGE_FILTER resource is false.
                String language = getActivity().getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER) ? Locale.getCurrentSelectedLanguage() : "";

                // Combining marks (Unicode category M, such as diacritics) are removed from the
                // search string here and from each book name in getWithSearch, so both sides are
                // compared without them.
                mBooks = getWithSearch(mSearchStmnt.replaceAll("\\p{M}", ""), mSearchType, BooksPersistor.getAllBooks(context, language));

            }

        } else {
            String language = getActivity().getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER) ? Locale.getCurrentSelectedLanguage() : "";

            mBooks = BooksPersistor.filter(context, mCatId, personId, mSearchStmnt, mSearchType,
                    language, mCollectionID);

            if(!getActivity().getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER)){
                // Without a language filter, the result goes through filterBooksForspecialLocal as
                // a second pass.
                mBooks = BooksPersistor.filterBooksForspecialLocal(mBooks);
            }

        }
        tempBooks.clear();
        tempBooks.addAll(mBooks);
    }

    /**
     * Reloads from the database and switches the view back to all books, dropping any subset or
     * sort chosen before.
     */
    public void onEventMainThread(Events.UpdateBookFromDatabase updateBookFromDatabase) {

        initData(getContext());
        showAllBooks();

    }

    /**
     * Returns a new list, empty when books is null or searchType names none of the three
     * SearchMenuFragment types. EXACT runs one pattern over the whole name; ANY_WORD keeps a book
     * when any search word matches any word of its name, or of its language name when
     * HAS_BOOK_LANGUAGE_ON_COVER is set; ALL_WORD keeps it only when every search word matches
     * some word of its name.
     */
    private List<Book> getWithSearch(String searchStmnt, String searchType, List<Book> books) {
        List<Book> filteredBooks = new LinkedList<>();
        if (books == null) {
            return filteredBooks;
        }
        // Splits the trimmed search string on runs of whitespace, so "a  b" gives two words; EXACT
        // ignores this array.
        String[] wordArray = searchStmnt.trim().split("\\s+");
        if (searchType.equalsIgnoreCase(SearchMenuFragment.Type.EXACT.name())) {
            String exactRegex = Utils.getRegexForWord(searchStmnt);
            Pattern exactPattern = Pattern.compile(exactRegex);
            for (Book book : books) {
                if (exactPattern.matcher(book.getName().replaceAll("\\p{M}", "")).find()) {
                    filteredBooks.add(book);
                }
            }
        } else if (searchType.equalsIgnoreCase(SearchMenuFragment.Type.ANY_WORD.name())) {
            List<Pattern> patternList = new ArrayList<>();
            for (int i = 0; i < wordArray.length; i++) {
                String regex = Utils.getRegexForWord(wordArray[i]);
                // Only ANY_WORD compiles with CASE_INSENSITIVE; the EXACT and ALL_WORD patterns
                // are case-sensitive.
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                patternList.add(pattern);
            }
            for (Book book : books) {
                String bookName = book.getName().replaceAll("\\p{M}", "");
                String cpName = language.getLanguage(getContext(), book.getLanguageKey()).getLanguageName().replaceAll("\\p{M}", "");

                String[] bookWordArray = bookName.split("\\s");
                String[] cpWordArray = cpName.split("\\s");

                boolean isFound = false;
                // Stops at the first search word that matches; the contains check below keeps a
                // book from being added twice when both its name and its language name match the
                // same word.
                for (Pattern pattern : patternList) {
                    for (int i = 0; i < bookWordArray.length; i++) {
                        Matcher matcher = pattern.matcher(bookWordArray[i]);
                        if (matcher.find()) {
                            filteredBooks.add(book);
                            isFound = true;
                            break;
                        }
                    }

                    if (getContext().getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {
                        for (int i = 0; i < cpWordArray.length; i++) {
                            Matcher matcher = pattern.matcher(cpWordArray[i]);
                            if (matcher.find()) {
                                if (!filteredBooks.contains(book)) {
                                    filteredBooks.add(book);
                                }
                                isFound = true;
                                break;
                            }
                        }
                    }
                    if (isFound) {
                        break;
                    }
                }

            }

        } else if (searchType.equalsIgnoreCase(SearchMenuFragment.Type.ALL_WORD.name())) {
            List<Pattern> patternList = new ArrayList<>();
            for (int i = 0; i < wordArray.length; i++) {
                String regex = Utils.getRegexForWord(wordArray[i]);
                Pattern pattern = Pattern.compile(regex);
                patternList.add(pattern);
            }
            for (Book book : books) {
                String bookName = book.getName().replaceAll("\\p{M}", "");
                String[] bookWordArray = bookName.split("\\s");
                boolean isAll = true;
                // One search word that matches no name word rejects the book at once; for "red
                // book" against "The Red Book" both words must be found.
                for (Pattern pattern : patternList) {
                    boolean isFound = false;
                    for (int i = 0; i < bookWordArray.length; i++) {
                        Matcher matcher = pattern.matcher(bookWordArray[i]);
                        if (matcher.find()) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        isAll = false;
                        break;
                    }
                }
                if (isAll) {
                    filteredBooks.add(book);
                }
            }
        }

        return filteredBooks;
    }


    /**
     * Runs once the views are injected: sets swipe-to-refresh from the CAN_REFRESH_BOOKS resource,
     * builds the list over tempBooks, and in delete-toolbar mode narrows it at once to downloaded
     * books.
     */
    @AfterViews
    protected void afterView() {
        if (getResources().getBoolean(R.bool.CAN_REFRESH_BOOKS)) {
            mList.enableSwipeToRefresh();
            mList.getmSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull starts an update check; the spinner is stopped only by a later
                    // StopRefresh event.
                    UpdateBooksHelper.checkUpdate(getActivity());
                }
            });
        } else {
            mList.disableSwipeToRefresh();

        }
        if (mIsDeleteToolBar) {
            sShowDeletion = true;
        }else {
            sShowDeletion = false;
        }
        initUI();
        mList.setData(tempBooks);
        mList.create();

        updateListTag();

        if (mIsDeleteToolBar) {
            showDownloadedBooks();
        }
    }

    /**
     * Stores the ids of the shown books, in display order and skipping null ids, as the tag of the
     * inner RecyclerView; every display method calls this after refilling tempBooks.
     */
    private void updateListTag() {
        List<Integer> integerList = new LinkedList<>();
        for (Book book : tempBooks) {
            if (book.getId() != null) integerList.add(book.getId());
        }
        mList.getmRecyclerView().setTag(integerList);

    }

    /**
     * Shelf mode uses a grid with shelf_book_num columns, the shelf background, frames and plank
     * decoration; list mode uses a single-column linear layout on white with the frames hidden.
     */
    private void initUI() {
        if (BaseApplication.sMyPrefs.isShelfList().get()) {
            mBackGround.setBackgroundResource(R.drawable.bg_book_shelf);
            mList.setEmptyViewRes(R.layout.view_empty_shelf);
            mList.setRowItemResId(R.layout.view_shelf_book);
            // Removing before adding keeps the decoration from being attached twice to the same
            // RecyclerView.
            mList.getmRecyclerView().removeItemDecoration(mDividerItemDecoration);
            mList.addItemDecoration(mDividerItemDecoration);
            mList.setLayOutManagetType(ReadyListView.ManagerType.GRID, getResources().getInteger(R.integer.shelf_book_num), RecyclerView.VERTICAL, false);
            showFrames(true);
        } else {
            showFrames(false);
            mBackGround.setBackgroundColor(Color.WHITE);
            mList.setRowItemResId(R.layout.view_list_book);
            mList.setLayOutManagetType(ReadyListView.ManagerType.LINEAR, 0, RecyclerView.VERTICAL, false);
        }
    }


    @Override
    public void showAllBooks() {
        setCheckedId(R.id.all_books);

        tempBooks.clear();
        tempBooks.addAll(mBooks);

        updateListTag();

        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void showTextBooks() {
        tempBooks.clear();
        setCheckedId(R.id.text_books);

        for (Book book : mBooks) {
            if (book.isHasTextContent()) {
                tempBooks.add(book);
            }
        }

        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void showDownloadedBooks() {
        setCheckedId(R.id.downloaded);
        tempBooks.clear();

        // A book counts as downloaded when its id is in PdfFile's id list or BooksPersistor
        // reports it downloaded.
        List<Integer> allDownload = PdfFile.getIdsList();
        for (Book book : mBooks) {
            if (book.isCollection()) {
                // Collection entries carry a virtual id offset by the virtual_collection_id
                // resource; subtracting it gives the collection id, e.g. 100005 minus 100000 is 5.
                // The collection's downloaded members are added, and the entry itself is then
                // checked like any other book.
                int realID = book.getId() - getContext().getResources().getInteger(R.integer.virtual_collection_id);
                List<Book> bookList = BooksPersistor.filter(getActivity(), -1,
                        -1, "", "",
                        Locale.getCurrentSelectedLanguage(), realID);
                for (Book book1 : bookList) {
                    if (allDownload.contains(book1.getId()) || BooksPersistor.isDownloaded(book1.getId())) {
                        tempBooks.add(book1);
                    }
                }
            }
            if (allDownload.contains(book.getId()) || BooksPersistor.isDownloaded(book.getId())) {
                tempBooks.add(book);
            }

        }

        updateListTag();

        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void showFavoriteBooks() {
        setCheckedId(R.id.favorite);
        tempBooks.clear();
        String language = getActivity().getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER) ? Locale.getCurrentSelectedLanguage() : "";

        // Unlike the other views, favourites come from a fresh query and not from mBooks, so the
        // category and search filters do not apply here.
        tempBooks.addAll(BooksPersistor.getFavouriteBooks(getContext(), language));

        updateListTag();

        mList.getCycleAdapter().notifyDataSetChanged();

    }

    @Override
    public void sortNewest() {
        tempBooks.clear();
        tempBooks.addAll(mBooks);

        Collections.sort(tempBooks, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                // Descending by id, so ids 3, 1, 2 show as 3, 2, 1; a book with a null id would
                // make compareTo throw.
                return b.getId().compareTo(a.getId());
            }
        });

        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void sortOldest() {
        tempBooks.clear();
        tempBooks.addAll(mBooks);
        Collections.sort(tempBooks, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                return b.getId().compareTo(a.getId());
            }
        });

        // Sorting by descending id and then reversing gives ascending order: 3, 1, 2 becomes 3, 2,
        // 1 and then 1, 2, 3.
        Collections.reverse(tempBooks);
        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void sortAlpha() {
        tempBooks.clear();
        tempBooks.addAll(mBooks);
        Collections.sort(tempBooks, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                // Sorts names in descending String order and then reverses to ascending; the
                // comparison is by character code, so uppercase names come before lowercase ones.
                return b.getName().compareTo(a.getName());
            }
        });
        Collections.reverse(tempBooks);

        updateListTag();

        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach, so events stop reaching a detached fragment.
        EventBus.getDefault().unregister(this);
        sShowDeletion = false;
        mHomeActivity = null;
    }

    public void onEventMainThread(Events.RefreshList refreshList) {
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    public void onEventMainThread(Events.StopRefresh stopRefresh) {
        // Guarded because getmSwipeRefreshLayout can return null.
        if (mList.getmSwipeRefreshLayout() != null) {
            mList.getmSwipeRefreshLayout().setRefreshing(false);
        }
    }

    /**
     * In delete-toolbar mode the list is rebuilt from the downloaded books; otherwise only the
     * deletion flag is set. Clearing the set before dropping the reference also empties it for any
     * other code holding the same set.
     */
    public void onEventMainThread(Events.RefreshAfterDelete refreshAfterDelete) {
        if (mIsDeleteToolBar) {
            showDownloadedBooks();
        } else {
            sShowDeletion = true;
        }
        if (sSelectedIds != null) {
            sSelectedIds.clear();
        }
        sSelectedIds = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration happens here, before onCreate and the views exist, so events can arrive for
        // as long as the fragment is attached.
        EventBus.getDefault().register(this);

        // Only a HomeActivity or BookListActivity host gets this fragment as its tabs callback;
        // any other host never calls the show and sort methods.
        if (activity instanceof HomeActivity) {
            mHomeActivity = (HomeActivity) activity;
            mHomeActivity.setTabsCallback(this);
        } else if (activity instanceof BookListActivity) {
            mBookListActivity = (BookListActivity) activity;
            mBookListActivity.setTabsCallback(this);
        }


    }

    /**
     * Inner class so it can use the fragment's resources and activity; it draws an img_shelf plank
     * under rows and fills the area below the last row with more planks.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {

            mDivider = getResources().getDrawable(R.drawable.img_shelf);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Planks extend past the parent's padding by 4 dp on each side.
            int left = parent.getLeft() - parent.getPaddingLeft() - Utils.getDp(getActivity(), 4);
            int right = parent.getWidth() + parent.getPaddingRight() + Utils.getDp(getActivity(), 4);
            int bottom = 0;

            int childCount = parent.getChildCount();
            // Measures only once, while mDiffer is zero: the first child's bottom minus its top
            // padding and 1 dp becomes mTop, and its height becomes the row spacing.
            if (childCount > 0 && mDiffer == 0) {
                View child = parent.getChildAt(0);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                int top = child.getBottom() - child.getPaddingTop() - Utils.getDp(getActivity(), 1);
                bottom = top + mDivider.getIntrinsicHeight();

                mTop = top;
                mRight = right;
                mBottom = bottom;
                mLetf = left;
                mDiffer = child.getHeight();

                Log.i("shelfFirst", "mDiffer:" + mDiffer + "," +
                        "left:" + left + "," +
                        "top:" + top + "," +
                        "right:" + right + "," +
                        "bottom:" + bottom + ",");

            }
            // With no children the cached geometry alone draws 30 planks; with mTop 200 and
            // mDiffer 300 their tops are 200, 500, 800 and so on. If mDiffer was never measured
            // all 30 are drawn at mTop.
            if (childCount == 0) {
                int top;
                for (int i = 0; i < 30; i++) {
                    // 分割线位置
                    top = mTop + mDiffer * i;
                    bottom = top + mDivider.getIntrinsicHeight();
                    Log.i("shelf0", "mDiffer:" + mDiffer + "," +
                            "left:" + left + "," +
                            "top:" + top + "," +
                            "right:" + right + "," +
                            "bottom:" + bottom + ",");
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
                return;
            }
            // Draws one plank under each child; in a grid, children in the same row share a bottom
            // edge, so their planks land in the same place.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int top = child.getBottom() - child.getPaddingTop() - Utils.getDp(getActivity(), 1);
                bottom = top + mDivider.getIntrinsicHeight();
                Log.i("shelfN", "mDifferH:" + child.getHeight() + "," +
                        "left:" + left + "," +
                        "top:" + top + "," +
                        "right:" + right + "," +
                        "bottom:" + bottom + ",");
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            // Below the last child, planks are drawn one and two child heights further down, then
            // again by the loop for 1 to 14 heights. With bottom 900, height 300, padding 0 and 1
            // dp of 3 px, the first tops are 1197, 1497 and 1797. Above 30 children no extra
            // planks are drawn.
            if (childCount > 0 && childCount <= 30) {
                int top;
                View child = parent.getChildAt(childCount - 1);
                top = child.getBottom() + child.getMeasuredHeight() * 1 - child.getPaddingTop() - Utils.getDp(getActivity(), 1);
                bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);

                top = child.getBottom() + child.getMeasuredHeight() * 2 - child.getPaddingTop() - Utils.getDp(getActivity(), 1);
                bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);

                // 分割线位置
                for (int i = 1; i < 15; i++) {
                    top = child.getBottom() + child.getMeasuredHeight() * i - child.getPaddingTop() - Utils.getDp(getActivity(), 1);
                    bottom = top + mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }
    }

    /**
     * Hiding the frames also zeroes the list's padding and margins; showing them does not restore
     * those values.
     */
    private void showFrames(boolean visible) {
        mShelfContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        shelf_right_shadow_pic.setVisibility(visible ? View.VISIBLE : View.GONE);
        shelf_left_shadow_pic.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            mList.setPadding(0, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) mList.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Records the chosen tab on a HomeActivity host; with any other host it does nothing. The sort
     * methods do not call it.
     */
    public void setCheckedId(int id) {
        if (mHomeActivity != null)
            mHomeActivity.mLastCheckedId = id;
    }
}
