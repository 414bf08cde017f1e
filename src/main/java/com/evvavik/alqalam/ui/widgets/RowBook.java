/*
 * Shelf cell for one Book. bindViews fills the cover, which comes from a bundled asset or a remote
 * URL, plus the language label, title, author, categories, download progress, collection badge and
 * deletion-selection marker. A click goes to one of five places: a collection's home screen, a
 * stop-download dialog, deletion selection, the reader, or the book detail pager. Two static maps
 * shared by all rows track running downloads, and the two static remove methods drop entries from
 * them. While attached, the row listens on EventBus for progress updates, and mAlpha keeps the
 * cover's resting opacity for the touch feedback.
 */
package com.evvavik.alqalam.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.AssetsHelper;
import com.evvavik.alqalam.business.utils.DownloadsObserver;
import com.evvavik.alqalam.business.utils.ImageHandler;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.ui.modules.activities.bookSummary.PagerBookDetailsActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.home.LanguagesDialog;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment;
import com.mellevia.recycleview.ViewBinder;
import com.squareup.picasso.Callback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class RowBook extends RelativeLayout implements ViewBinder, View.OnClickListener {

    /**
     * Maps a book id to its DownloadManager id. An entry for a book is what makes checkDownload
     * treat it as downloading.
     */
    public static Map<Integer, Long> downloadBooksContainer = new HashMap<Integer, Long>();
    /**
     * Maps a DownloadManager id to its observer. This class only removes entries from it.
     */
    public static Map<Long, DownloadsObserver> downloadBooksObservers = new HashMap<Long, DownloadsObserver>();
    @ViewById(R.id.book_title)
    protected TextView mBookTitle;

    @ViewById(R.id.book_author)
    protected TextView mAuthor;

    @ViewById(R.id.book_category)
    protected TextView mCats;

    @ViewById(R.id.book_img)
    protected ImageView mBookImage;

    @ViewById(R.id.select_ic)
    protected ImageView mSelectedIcon;

    @ViewById(R.id.new_ic)
    protected ImageView mNewIcon;

    @ViewById(R.id.download_percent)
    protected TextView mDownloadPercent;

    @ViewById(R.id.download_progress)
    protected ProgressBar mDownloadProgress;

    @ViewById(R.id.cat_lbl)
    protected TextView mCatLbl;
    @ViewById(R.id.tv_bookLanguage)
    protected TextView bookLanguageText;


    @ViewById(R.id.collection_img)
    protected ImageView mCollectionImage;

    @ViewById(R.id.progress)
    protected ProgressBar mProgress;

    Book book;
    boolean isHasText;
    /**
     * Resting cover alpha: 0.5 for books with neither a pdf record nor a download, otherwise 1. It
     * is captured at the end of checkDownload and forced to 1 when a download finishes. The touch
     * listener restores it on release.
     */
    float mAlpha;
    private int mBookId;
    /**
     * True while the book has a running download, as seen by checkDownload or a progress event.
     * While it is true, onClick only offers the stop dialog.
     */
    private boolean isInDownloadState = false;
    private String bookName;
    String TAG = getClass().getSimpleName();

    public RowBook(Context context) {
        super(context);
    }

    public RowBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void afterView() {
        // Padding values are raw pixels, not dp.
        setPadding(20, 60, 20, 0);
        setOnClickListener(this);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Press feedback. A dimmed cover (alpha not 1) brightens to full, while a full
                // cover gets a white overlay filter instead. Any other action, such as up or
                // cancel, restores mAlpha and clears the filter. Returning false leaves the events
                // to the click listener.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mAlpha != 1) {
                        mBookImage.setAlpha(1f);
                    } else {
                        mBookImage.setColorFilter(0x99FFFFFF, PorterDuff.Mode.OVERLAY);
                    }

                } else {
                    mBookImage.setAlpha(mAlpha);
                    mBookImage.setColorFilter(0);
                }

                // Reapplied after every touch because the release branch sets mAlpha, and
                // collections must end at full opacity.
                initCollection(book);

                return false;
            }
        });
    }

    @Override
    public void bindViews(Object list, int position) {
        book = (Book) list;

        isHasText = book.isHasTextContent();
        bookName = book.getName();
        mBookId = book.getId();

        // Picks a bundled cover when HAS_OFFLINE_BOOK_COVER is set and booksCoverImage holds a
        // file named after the last path segment of the image URL. For example,
        // ".../covers/12.jpg" checks for "12.jpg". A null URL checks an empty name, and any other
        // case falls back to ContentApi's URL.
        String url = getResources().getBoolean(R.bool.HAS_OFFLINE_BOOK_COVER) && AssetsHelper.isExist(getContext(), "booksCoverImage", book.getImageUrl() == null ? "" : book.getImageUrl().substring(book.getImageUrl().lastIndexOf('/') + 1)) ? AssetsHelper.getPath("booksCoverImage", book.getImageUrl() == null ? "" : book.getImageUrl().substring(book.getImageUrl().lastIndexOf('/') + 1)) : ContentApi.getUrlOfImage(getContext(), book);
        // Both callbacks hide the spinner, so a failed load does not leave it running.
        ImageHandler.loadImage(getContext(), mBookImage, url, new Callback() {
            @Override
            public void onSuccess() {
                mProgress.setVisibility(GONE);
            }

            @Override
            public void onError() {
                mProgress.setVisibility(GONE);
            }
        });

        // language title
        if (bookLanguageText != null) {
            // The local variable named language hides the type, so the static call below uses the
            // fully qualified class name.
            if (getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {
                language language = com.evvavik.alqalam.data.persistor.database.models.Language.language.getLanguage(getContext(), book.getLanguageKey());
                if (language != null)
                    bookLanguageText.setText(Locale.getLanguageName(language));
                else
                    bookLanguageText.setText("");

            } else {
                //hidden
                bookLanguageText.setVisibility(GONE);
            }
        }

        // Order matters. checkDownload sets the cover alpha and captures it in mAlpha, and only
        // then does initCollection raise collections to alpha 1. As a result, an undownloaded
        // collection keeps mAlpha at 0.5.
        initData(book);

        checkDownload(mBookId);
        initCollection(book);

        // Deletion mode is a static flag shared with BooksShelfFragment. The marker reflects
        // whether this book id is in the shared selection set.
        if (BooksShelfFragment.sShowDeletion) {
            mSelectedIcon.setVisibility(VISIBLE);
            if (BooksShelfFragment.sSelectedIds != null && BooksShelfFragment.sSelectedIds.contains(mBookId)) {
                mSelectedIcon.setBackgroundResource(R.drawable.shape_selected);
            } else {
                mSelectedIcon.setBackgroundResource(R.drawable.shape_un_selected_book);
            }
        } else {
            mSelectedIcon.setVisibility(GONE);
        }

    }

    private void initCollection(Book book) {
        if (book.isCollection()) {
            mCollectionImage.setVisibility(VISIBLE);
            mBookImage.setAlpha(1f);
        } else
            mCollectionImage.setVisibility(GONE);
    }

    private void initData(Book book) {
        // Each optional view is null-checked because a layout variant may omit it.
        if (mBookTitle != null)
            mBookTitle.setText(book.getName());

        if (mAuthor != null) {
            if (book.isCollection()) {
                // A collection row's id is its collection key plus the virtual_collection_id
                // offset. With an offset of 1000, id 1005 looks up collection 5 and uses a book
                // from it for author and categories.
                Book b = BooksPersistor.getBookFromCollection(book.getId() - getContext().getResources().getInteger(R.integer.virtual_collection_id));
                if (b != null) {
                    String personName = PersonLanguagePersistor.getPersonLanguageName(b.getId(), 1, Locale.getCurrentSelectedLanguage());
                    mAuthor.setText(personName);
                } else
                    mAuthor.setText("");
            } else
                mAuthor.setText(PersonLanguagePersistor.getPersonLanguageName(book.getId(), 1, Locale.getCurrentSelectedLanguage()));
        }

        if (mCats != null && getResources().getBoolean(R.bool.HAS_CATEGORIES)) {
            String cats = "";
            if (book.isCollection()) {
                Book b = BooksPersistor.getBookFromCollection(book.getId() - getContext().getResources().getInteger(R.integer.virtual_collection_id));
                cats = CategoriesLanguagePersistor.getCategoriesAsString(b, Locale.getCurrentSelectedLanguage());
            } else
                cats = CategoriesLanguagePersistor.getCategoriesAsString(book, Locale.getCurrentSelectedLanguage());
            // An empty category string hides both the category text and its label.
            if (!TextUtils.isEmpty(cats)) {
                mCats.setText(cats);
                mCats.setVisibility(VISIBLE);
                if (mCatLbl != null)
                    mCatLbl.setVisibility(VISIBLE);
            } else {
                mCats.setVisibility(GONE);
                if (mCatLbl != null)
                    mCatLbl.setVisibility(GONE);
            }
        } else {
            if (mCats != null)
                mCats.setVisibility(GONE);
            if (mCatLbl != null)
                mCatLbl.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // An id of 0 or below is ignored, which covers a row that was never bound.
        if (mBookId <= 0)
            return;
        // Removes the same offset as initData, so HomeActivity receives the plain collection key.
        if (book.isCollection()) {
            getContext().startActivity(new Intent(getContext(), HomeActivity.class).putExtra("collectionId", mBookId - getContext().getResources().getInteger(R.integer.virtual_collection_id)));
        } else {


            // While a download runs, a click only asks whether to stop it.
            if (isInDownloadState) {

                showStopDialog(bookName);
                return;
            }

            // In deletion mode, a click toggles this id in the shared set, creating the set if it
            // is missing, and updates the marker to match. It opens nothing.
            if (BooksShelfFragment.sShowDeletion) {

                if (BooksShelfFragment.sSelectedIds == null)
                    BooksShelfFragment.sSelectedIds = new HashSet<>();
                if (BooksShelfFragment.sSelectedIds.contains(mBookId)) {
                    BooksShelfFragment.sSelectedIds.remove(mBookId);
                    mSelectedIcon.setBackgroundResource(R.drawable.shape_un_selected_book);
                } else {
                    mSelectedIcon.setBackgroundResource(R.drawable.shape_selected);
                    BooksShelfFragment.sSelectedIds.add(mBookId);
                }

                return;
            }


            // Text books already downloaded open in the reader. When HAS_BOOK_LANGUAGE_ON_COVER is
            // set, the app first switches to the book's language and font, restarts HomeActivity
            // and finishes the current activity, then starts the reader anyway.
            if (isHasText && BooksPersistor.isDownloaded(mBookId)) {


                if (getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {

                    Locale.setCurrentSelectedLanguage(book.getLanguageKey());
                    Locale.checkLocale(getContext());
                    LanguagesDialog.setFontBaseOnLanguagekey(book.getLanguageKey());

                    getContext().startActivity(new Intent(getContext(), HomeActivity.class));
                    ((Activity) getContext()).finish();

                }


                ReaderOnePageActivity_.intent(getContext()).mBookId(mBookId).start();
            } else {
                // Both branches open the detail pager. The id list comes from the tag of this
                // row's parent, which must hold a LinkedList of Integer for the cast to work.
                if (PdfFile.isInMyPdfList(mBookId)) {

                    LinkedList<Integer> bookIds = (LinkedList<Integer>) ((ViewGroup) view.getParent()).getTag();
                    Log.i("testDetails", "before:" + System.currentTimeMillis());

                    PagerBookDetailsActivity_.intent(getContext()).bookId(mBookId).extra("ids", bookIds).start();


                } else {

                    LinkedList<Integer> bookIds = (LinkedList<Integer>) ((ViewGroup) view.getParent()).getTag();
                    Log.i("testDetails", "before:" + System.currentTimeMillis());

                    PagerBookDetailsActivity_.intent(getContext()).bookId(mBookId).extra("ids", bookIds).start();
                    Log.i("testDetails", "after:" + System.currentTimeMillis());

                }
            }
        }
    }


    private void checkDownload(int bookId) {
        Long id = downloadBooksContainer.get(bookId);

        // If the book has a download entry, the percent from DownloadsObserver.updateDownload is
        // shown. For example, 42 is shown as "42%".
        if (!downloadBooksContainer.isEmpty() && id != null) {
            isInDownloadState = true;
            mDownloadPercent.setText(String.format("%d%%", DownloadsObserver.updateDownload(id, bookId, false)));
            if (mDownloadPercent.getVisibility() == GONE)
                mDownloadPercent.setVisibility(VISIBLE);
            if (mDownloadProgress.getVisibility() == GONE)
                mDownloadProgress.setVisibility(VISIBLE);
        } else {
            mDownloadPercent.setText("");
            if (mDownloadPercent.getVisibility() == VISIBLE)
                mDownloadPercent.setVisibility(GONE);

            isInDownloadState = false;
            if (mDownloadProgress.getVisibility() == VISIBLE)
                mDownloadProgress.setVisibility(GONE);
        }

        // The cover is half transparent only when the book has neither a pdf record nor a
        // completed download.
        PdfFile pdf = PdfFile.getPdfById(bookId);


        if (pdf == null && !BooksPersistor.isDownloaded(bookId)) {
            if (mBookImage.getAlpha() != 0.5f)
                mBookImage.setAlpha(.5f);
        } else {
            if (mBookImage.getAlpha() != 1f)
                mBookImage.setAlpha(1f);
        }


        // The "new" badge shows for a pdf that exists but has not been opened yet.
        if (pdf != null && !pdf.isOpenedBefore()) {
            if (mNewIcon.getVisibility() == GONE)
                mNewIcon.setVisibility(VISIBLE);
        } else {
            if (mNewIcon.getVisibility() == VISIBLE)
                mNewIcon.setVisibility(GONE);
        }

        // Captured after the alpha decision above so the touch listener can restore it.
        mAlpha = mBookImage.getAlpha();

    }

    /**
     * Reverse lookup by value through a linear scan, removing the first matching book entry. A key
     * of -1 means no match was found, so only book ids of 0 or more can be removed.
     */
    public static void removeRequestRefference(long id) {
        int key = -1;
        if (downloadBooksContainer.containsValue(id)) {
            for (Map.Entry<Integer, Long> e : downloadBooksContainer.entrySet()) {
                if (e.getValue().equals(id)) {
                    key = e.getKey();
                    break;
                }
            }
        }
        if (key > -1) downloadBooksContainer.remove(key);
    }

    /**
     * Does nothing when the map is empty or has no entry for this id.
     */
    public static void removeFileObserver(long id) {
        if (downloadBooksObservers == null || downloadBooksObservers.isEmpty())
            return;
        if (downloadBooksObservers.containsKey(id))
            downloadBooksObservers.remove(id);
    }


    private void showStopDialog(String bookName) {
        String message = getResources().getString(R.string.stop_download_msg);
        new AlertDialog.Builder(getContext())
                .setTitle(bookName)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // On yes, the app stops its request for the book. If a download id is
                        // recorded, the DownloadManager entry is removed, both static maps drop
                        // it, and RefreshList is posted so lists rebind. On no, nothing happens.
                        DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                        Long downloadId = downloadBooksContainer.get(mBookId);
                        BaseApplication.stopRequest(mBookId);
                        if (downloadId != null) {
                            manager.remove(downloadId);
                            RowBook.removeRequestRefference(downloadId);
                            RowBook.removeFileObserver(downloadId);

                            EventBus.getDefault().post(new Events.RefreshList());
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering on detach, so rows that are off screen or
        // recycled stop receiving events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventMainThread on the main thread. Every attached row gets every event and
     * keeps only its own book id. A percent of -1 means the download ended: progress is hidden,
     * and if the book is now downloaded the badge appears and the cover, along with mAlpha, goes
     * to full opacity.
     */
    public void onEventMainThread(Events.UpdateDownloadPercent ev) {
        int bookId = ev.bookId;
        int percent = ev.percent;
        if (mBookId == bookId) {
            Log.i(TAG, bookId + ":" + percent);
            mDownloadPercent.setText(percent + "%");
            isInDownloadState = true;
            if (mDownloadPercent.getVisibility() == GONE)
                mDownloadPercent.setVisibility(VISIBLE);
            if (mDownloadProgress.getVisibility() == GONE)
                mDownloadProgress.setVisibility(VISIBLE);
            if (percent == -1) {

                isInDownloadState = false;
                mDownloadPercent.setVisibility(GONE);
                mDownloadProgress.setVisibility(GONE);

                if (BooksPersistor.isDownloaded(mBookId)) {
                    mNewIcon.setVisibility(VISIBLE);
                    mAlpha = 1;
                    if (mBookImage.getAlpha() != 1f)
                        mBookImage.setAlpha(1f);
                }


            }

        }
    }
}
