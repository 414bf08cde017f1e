/*
 * Shows the details of one book chosen by the bookId fragment argument: cover, title, author,
 * brief, favorite state, index entry and a download or open button. The book is read in onCreate
 * and again in afterInitialize if needed; once the views are bound, afterInitialize fills them in,
 * or returns without doing so if no book exists. The click handlers share the book through a
 * chooser and the clipboard or through ShareContent targets, and toggle the stored favorite flag.
 * The download button either fetches the book's text content or opens or downloads its PDF through
 * DownloadManager, then finishes the host activity. Each PDF download is registered in the static
 * maps in RowBook.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.evvavik.alqalam.R;
import com.mellevia.robo.robospice.Utils;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.AssetsHelper;
import com.evvavik.alqalam.business.utils.DownloadsObserver;
import com.evvavik.alqalam.business.utils.ImageHandler;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.ShareContent;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.ui.modules.activities.FragmentHolderActivity;
import com.evvavik.alqalam.ui.modules.activities.FragmentHolderActivity_;
import com.evvavik.alqalam.ui.widgets.RowBook;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;
import java.util.List;

import nl.v.Button;
import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_book_details)
public class BookDetailsFragment extends Fragment {
    public static final String TAG = BookDetailsFragment.class.getName();
    /**
     * Null when no book is stored for bookId; afterInitialize then leaves the views as laid out.
     */
    protected Book mBook;

    @ViewById(R.id.image)
    protected ImageView mImage;

    @ViewById(R.id.book_name)
    protected TextView mTitle;

    @ViewById(R.id.author)
    protected TextView mAuthor;

    @ViewById(R.id.start_download)
    protected Button mDownloadContent;

    @ViewById(R.id.favorite)
    protected TextView mFAvorite;

    @ViewById(R.id.tv_book_brief)
    protected TextView mBookBrief;

    @ViewById(R.id.webview)
    protected WebView mWEbView;
    /**
     * Filled from the fragment arguments before onCreate, which uses it to load mBook.
     */
    @FragmentArg
    protected int bookId;

    @ViewById(R.id.fab_face_item)
    FloatingActionButton fab;

    @ViewById(R.id.index)
    protected Button mIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Locale.checkLocale(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        mBook = BooksPersistor.getBook(bookId);
    }

    @AfterViews
    protected void afterInitialize() {
        // Retries the lookup in case onCreate found nothing; if the book is still missing, the
        // view setup below is skipped entirely.
        if (mBook == null) {
            mBook = BooksPersistor.getBook(bookId);
            if (mBook == null) {
                return;
            }
        }

        // Uses the bundled cover only when HAS_OFFLINE_BOOK_COVER is true and an asset named after
        // the last path segment of the image URL exists under booksCoverImage; otherwise it uses
        // the remote URL from ContentApi. For example, ".../covers/12.jpg" looks up "12.jpg", and
        // a null URL looks up "".
        String cover = (getResources().getBoolean(R.bool.HAS_OFFLINE_BOOK_COVER) &&
                AssetsHelper.isExist(getActivity(), "booksCoverImage", mBook.getImageUrl() == null ? "" : mBook.getImageUrl().substring(mBook.getImageUrl().lastIndexOf('/') + 1))) ?
                AssetsHelper.getPath("booksCoverImage", mBook.getImageUrl() == null ? "" : mBook.getImageUrl().substring(mBook.getImageUrl().lastIndexOf('/') + 1)) :
                ContentApi.getUrlOfImage(getContext(), mBook);
        ImageHandler.loadImage(getActivity(), mImage, cover, null);

        mTitle.setText(mBook.getName());
        // The author name is wrapped in literal double quotes, for example "Name" shown with its
        // quotes.
        mAuthor.setText(String.format("\"%s\"", PersonLanguagePersistor.getPersonLanguageName(mBook.getId(), 1, Locale.getCurrentSelectedLanguage())));
        setBody();
        if (BooksPersistor.isFavorite(bookId))
            mFAvorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite_selected, 0, 0);
        else mFAvorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite, 0, 0);
        // The label is downloaded_pdf unless the book has text content that is not yet downloaded;
        // only that second case sets the label to downloaded_book and sets visibility from
        // CAN_DOWNLOAD_BOOK, while the first case keeps the layout's visibility.
        if (!(mBook.isHasTextContent() && !BooksPersistor.isDownloaded(mBook.getId()))) {
            mDownloadContent.setText(R.string.downloaded_pdf);
        } else {
            mDownloadContent.setText(R.string.downloaded_book);
            if (getResources().getBoolean(R.bool.CAN_DOWNLOAD_BOOK))
                mDownloadContent.setVisibility(View.VISIBLE);
            else
                mDownloadContent.setVisibility(View.INVISIBLE);
        }
        checkIndex(getActivity());
    }

    /**
     * Shows the index button only when the persistor returns a non-empty list; tapping it opens
     * FragmentHolderActivity in INDEX mode for this bookId. INVISIBLE hides the button but keeps
     * its space in the layout.
     */
    private void checkIndex(final Context context) {
        List<Index> indexes = IndexPersistor.getIndexesOfBook(bookId);
        if (indexes != null && !indexes.isEmpty()) {
            mIndex.setVisibility(View.VISIBLE);
            mIndex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentHolderActivity_.intent(context).mBookId(bookId).mType(FragmentHolderActivity.Type.INDEX.name()).start();
                }
            });
        } else mIndex.setVisibility(View.INVISIBLE);
    }

    /**
     * Renders the brief twice: mBookBrief gets its plain text with the tags stripped, and the
     * WebView gets body, which is the same plain text plus two newlines, wrapped by getHTMLData
     * under the title and author paragraphs.
     */
    private void setBody() {
        String body = "";
        // Android N and later take the flags overload of fromHtml; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            body += Html.fromHtml(mBook.getBrief(), Html.FROM_HTML_MODE_LEGACY + Html.FROM_HTML_MODE_COMPACT) + "\n\n";
        else
            body += Html.fromHtml(mBook.getBrief()) + "\n\n";
        mBookBrief.setText(String.valueOf(Html.fromHtml(mBook.getBrief())));
        mBookBrief.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mBookBrief.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRLotus.ttf"));
        mBookBrief.setTextColor(Color.BLACK);
        // Only left-to-right locales change the alignment; right-to-left keeps the layout default.
        if (Locale.isLTR())
            mBookBrief.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        mWEbView.setBackgroundColor(Color.TRANSPARENT);
        mWEbView.setLayerType(WebView.LAYER_TYPE_NONE, null);
        mWEbView.getSettings().setDefaultTextEncodingName("utf-8");
        mWEbView.setWebChromeClient(new WebChromeClient());
        // The asset base URL lets the page's 'fonts/arial.ttf' resolve against the app's assets.
        mWEbView.loadDataWithBaseURL("file:///android_asset/", getHTMLData(body + ""), "text/html", "UTF-8", "");
    }

    /**
     * Opens a share chooser with the subject and text, then also copies the body to the clipboard
     * and shows a toast. startActivity returns at once, so the copy happens whatever the user
     * picks.
     */
    public void shareContent(String title, String body) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        ClipboardManager clipboard = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("شارك", body);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.copy_clip_message), Toast.LENGTH_LONG).show();
    }

    @Click(R.id.share)
    protected void shareClick() {
        // The title is share_email_title followed directly by the book name, with no separator.
        shareContent(String.format("%s%s", getString(R.string.share_email_title), mBook.getName()), ShareContent.getBody(getActivity(), mBook));
    }

    @Click(R.id.fab_face_item)
    protected void fabClick() {
        String title = String.format("%s%s", getString(R.string.share_email_title), mBook.getName());
        ShareContent.share(getActivity(), ShareContent.To.FACE, title, ShareContent.getBody(getActivity(), mBook));
    }

    @Click(R.id.fab_twitter_item)
    protected void fabtweetClick() {
        String title = getString(R.string.share_email_title) + mBook.getName();
        // The tweet body is label and name, a blank line, the brief as plain text, a blank line,
        // then share_tag.
        String body = String.format("%s%s\n\n%s\n\n%s", getString(R.string.share_book_label), mBook.getName(), Html.fromHtml(mBook.getBrief()), getString(R.string.share_tag));
        ShareContent.share(getActivity(), ShareContent.To.TWITTER, title, body);
    }

    @Click(R.id.start_download)
    protected void startDownloadClick() {
        // Without a connection, only a toast is shown and nothing is downloaded or opened.
        if (Utils.isNetworkAvailableAndConnected(getActivity()))
            downloadBook(mBook);
        else
            Toast.makeText(getContext(), getContext().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();

    }

    /**
     * A book with text content that is not yet downloaded gets its text fetched; otherwise the
     * local PDF is opened, and the PDF is downloaded only when openPdf returns false. In every
     * case RefreshList is posted and the host activity is finished.
     */
    private void downloadBook(Book book) {
        if (book.isHasTextContent() && !BooksPersistor.isDownloaded(book.getId()))
            ContentApi.loadBookText(getActivity(), book.getId());
        else {
            if (!PdfFile.openPdf(book.getId(), getActivity())) {
                startDownLoad(getActivity(), book);
            }
        }
        EventBus.getDefault().post(new Events.RefreshList());
        getActivity().finish();
        EventBus.getDefault().post(new Events.RefreshList());
    }

    @Click(R.id.favorite)
    protected void favoriteClick() {
        // Writes the negation of the stored flag, then reads it back so the icon shows the stored
        // state.
        BooksPersistor.updateFavouriteStatus(bookId, !BooksPersistor.isFavorite(bookId));
        if (BooksPersistor.isFavorite(bookId))
            mFAvorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite_selected, 0, 0);
        else mFAvorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite, 0, 0);
    }

    /**
     * Queues a DownloadManager request for the book's PDF URL, over Wi-Fi or mobile data and while
     * roaming. The file is saved to the app's external Downloads directory as "<bookId>.pdf", for
     * example 42.pdf for book 42.
     */
    private void startDownLoad(final Context context, Book book) {
        final DownloadManager mDownloadManager;
        mDownloadManager = (DownloadManager) BaseApplication.context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request mRqRequest = new DownloadManager.Request(
                Uri.parse(ContentApi.getUrlOfPdfFile(getContext(), book)));
        mRqRequest.setTitle(book.getName());
        mRqRequest.setAllowedOverRoaming(true);
        mRqRequest.setAllowedOverMetered(true);
        mRqRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        mRqRequest.setDestinationInExternalFilesDir(BaseApplication.context,
                Environment.DIRECTORY_DOWNLOADS, String.valueOf(bookId) + ".pdf");
        mRqRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        final Long downloadId = mDownloadManager.enqueue(mRqRequest);
        // RowBook's static maps link book id to download id and download id to its observer, so
        // this download can be looked up elsewhere.
        RowBook.downloadBooksContainer.put(book.getId(), downloadId);
        // URI.create throws IllegalArgumentException if the directory path contains characters
        // that are illegal in a URI, such as spaces.
        String path = URI.create(BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + bookId + ".pdf").getPath();
        final DownloadsObserver observer = new DownloadsObserver(path, downloadId, bookId);
        RowBook.downloadBooksObservers.put(downloadId, observer);
        observer.startWatching();

        // Restart watching once the download file has been created
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("hell", "begin");
                String path = URI.create(BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + bookId + ".pdf").getPath();
                Log.i("hell", path);
                File pdf = new File(path);
                // Watching restarts only if the file exists 4000 ms later; otherwise the first
                // startWatching call is the only one. The Handler posts to the looper of the
                // thread that ran the click.
                if (pdf.exists()) {
                    Log.i("hell", pdf.length() + "");
                    observer.startWatching();
                }
            }
        }, 4000);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("testDetails", "end:onResume");
    }


    /**
     * Builds the page as two centered 20px paragraphs, the book name and then the author name or
     * nothing, followed by bodyContent unless it is empty. Both names are inserted as raw HTML.
     * For example, the name "Al-Qalam", no author and an empty body give two paragraphs,
     * "Al-Qalam" and an empty one.
     */
    public String getHTMLData(String bodyContent) {
        Log.i("textBody", bodyContent);
        String direction = (Locale.isLTR()) ? "ltr" : "rtl";
        String personName = PersonLanguagePersistor.getPersonLanguageName(mBook.getId(), 1, Locale.getCurrentSelectedLanguage());
        String contentBody = "<p style=\"font-family: 'myface'; font-size:20px;text-align:center;color:#000000;line-height: 140%;\">" +
                mBook.getName() +
                "</p><p style=\"font-family: 'myface'; font-size:20px;text-align:center;color:#000000;line-height: 140%;\">" +
                (TextUtils.isEmpty(personName) ? "" : personName) +
                "</p>";
        String htmlInfo = "<html><head><meta charset=\"UTF-8\"></head> <style type=\"text/css\">" +
                "@font-face{ font-family:'myface';" +
                "font-weight:normal;font-style:normal;" +
                "src:url('fonts/arial.ttf') ;}" +
                "</style><body dir=\"" + direction + "\" style=\"font-family: 'myface'; font-size:16px;text-align:justify;color:#000000;line-height: 140%; \">";
        htmlInfo += contentBody;
        htmlInfo += (TextUtils.isEmpty(bodyContent)) ? "" : bodyContent;
        htmlInfo += "</body></html>";
        return htmlInfo;
    }
}
