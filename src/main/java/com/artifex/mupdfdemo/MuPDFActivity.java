/*
 * Opens the PDF named by the launch intent's data path, resets the per-book shared holders, and
 * shows one page at a time in a PageView. goToPage is the one place in this class that changes the
 * page: it checks the range, then updates the page view, the page label, the bookmark icon, the
 * thumbnail slider and the search boxes. The outline, thumbnails and search screens are started
 * for a result, and onActivityResult turns each reply into a goToPage call. Notes come back
 * through the page view's callbacks and are edited in a dialog that writes to BookDatabaseManager.
 * The MuPDFCore opened in onCreate is closed in onDestroy.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.database.BookDatabaseManager;
import com.artifex.mupdfdemo.database.NoteAnnotationModel;
import com.artifex.mupdfdemo.encoding.TextShapingManager;
import com.artifex.mupdfdemo.ligatures.LigatureIndexer;
import com.artifex.mupdfdemo.managers.LanguageDirection;
import com.artifex.mupdfdemo.managers.LanguageManager;
import com.artifex.mupdfdemo.outlines.OutlineActivity;
import com.artifex.mupdfdemo.outlines.OutlineActivityData;
import com.artifex.mupdfdemo.search.SearchActivity;
import com.artifex.mupdfdemo.search.SearchDataHolder;
import com.artifex.mupdfdemo.search.SearchTaskResult;
import com.artifex.mupdfdemo.share.ShareDialog;
import com.artifex.mupdfdemo.thumbnails.ThumbnailsActivity;
import com.artifex.mupdfdemo.thumbnails.ThumbnailsLoader;
import com.artifex.mupdfdemo.thumbnails.ThumbnailsSliderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The PDF viewer: shows one page of the file at a time, turns pages, and starts and answers the
 * outline, thumbnails, search and share screens. Bookmarks and notes belong to the book id.
 */
public class MuPDFActivity extends BaseCompatActivity implements PageView.OnPageActionListener, ThumbnailsSliderAdapter.OnChangeThumbnailListener {
    /**
     * Extra keys written by getLaunchIntent and read back in onCreate; the direction and locale
     * are read with getSerializableExtra.
     */
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_DIRECTION = "direction";
    public static final String EXTRA_LOCALE = "locale";
    /**
     * onActivityResult tells the outline and search replies apart by these codes; the thumbnails
     * screen uses its own code.
     */
    public static final int OUTLINE_REQUEST = 0;
    public static final int SEARCH_REQUEST = 1;

    /**
     * Stays null when opening the file fails, which is why onDestroy checks it.
     */
    private MuPDFCore core;
    private String path;
    private String body;
    private Locale locale;
    private PageView pageView;
    private TextView pageNumberView;
    private ImageButton bookmarkButton;
    private ImageView sliderPreview;
    private ThumbnailsSliderAdapter sliderAdapter;
    /**
     * True while a finger is down on the slider strip, so onThumbnailChange turns pages only
     * during a drag.
     */
    private boolean sliding;

    /**
     * The uri must carry a file path, since onCreate opens the document from uri.getPath().
     */
    public static Intent getLaunchIntent(Context context, Uri uri, int bookId, String body, LanguageDirection direction, Locale locale) {
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BODY, body);
        intent.putExtra(EXTRA_DIRECTION, direction);
        intent.putExtra(EXTRA_LOCALE, locale);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The document is opened from the path part of the data uri, not through a content
        // resolver.
        path = intent.getData().getPath();
        body = intent.getStringExtra(EXTRA_BODY);
        locale = (Locale) intent.getSerializableExtra(EXTRA_LOCALE);
        try {
            // On failure a toast is shown and the activity finishes before any view is set, so
            // nothing below runs.
            core = new MuPDFCore(path);
        } catch (Exception e) {
            Toast.makeText(this, R.string.pdf_cannot_open, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // initBook runs before initViews because goToPage, which initViews sets up for, reads
        // BookDatabaseManager and SearchDataHolder; the book id is 0 when the extra is absent.
        initBook(intent.getIntExtra(EXTRA_BOOK_ID, 0), (LanguageDirection) intent.getSerializableExtra(EXTRA_DIRECTION));
        setContentView(R.layout.activity_mupdf);
        initViews();
        // The first launch starts at page 0; a recreated screen returns to the page saved under
        // "page" in onSaveInstanceState.
        goToPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page"));
    }

    /**
     * The shared holders are per document, so those of an earlier book are dropped first.
     */
    private void initBook(int bookId, LanguageDirection direction) {
        TextShapingManager.init();
        BookDatabaseManager.init(bookId);
        LanguageManager.instance().setCurrentLanguage(direction);
        PDFTextHolder.revoke();
        LigatureIndexer.revoke();
        SearchDataHolder.set(null);
        OutlineActivityData.set(null);
        // OutlineActivity is started without extras, so the outline read from core is left here
        // for it.
        OutlineActivityData.get().setItems(core.getOutline());
        ThumbnailsLoader.set(null);
        // The loader is given the application context rather than this activity.
        ThumbnailsLoader.init(getApplicationContext(), core, null);
    }

    private void initViews() {
        pageView = new PageView(this, core, this);
        ((FrameLayout) findViewById(R.id.page_container)).addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageNumberView = (TextView) findViewById(R.id.text_page_number);
        bookmarkButton = (ImageButton) findViewById(R.id.btn_bookmark);
        sliderPreview = (ImageView) findViewById(R.id.image_slider_preview);

        findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check is needed here: on the first or last page goToPage ignores the
                // out-of-range value.
                goToPage(pageView.getPage() - 1);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPage(pageView.getPage() + 1);
            }
        });
        findViewById(R.id.btn_outline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outline screen replies with the chosen page packed into the result code; see
                // onActivityResult.
                startActivityForResult(new Intent(MuPDFActivity.this, OutlineActivity.class), OUTLINE_REQUEST);
            }
        });
        findViewById(R.id.btn_thumbnails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply carries the picked page under KEY_SELECTED_PAGE_INDEX.
                startActivityForResult(ThumbnailsActivity.getIntent(MuPDFActivity.this, pageView.getPage()), ThumbnailsActivity.REQUEST_CODE_THUMBNAIL);
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MuPDFActivity.this, SearchActivity.class);
                intent.putExtra("core", core);
                // A query searched before is run again at once.
                intent.putExtra(SearchActivity.AUTO_SUBMIT_KEY, SearchDataHolder.get().query != null);
                startActivityForResult(intent, SEARCH_REQUEST);
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog gets the file path, the current page and the body text from the
                // launch intent.
                new ShareDialog(MuPDFActivity.this, path, pageView.getPage(), body).show();
            }
        });
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is refreshed after the toggle so that it shows the stored state.
                BookDatabaseManager.instance().toggleBookmark(pageView.getPage());
                updateBookmarkButton();
            }
        });

        // The adapter reports finger moves back through onThumbnailChange.
        sliderAdapter = new ThumbnailsSliderAdapter(this, this);
        ImageView sliderStrip = (ImageView) findViewById(R.id.image_slider);
        sliderStrip.setImageBitmap(sliderAdapter.getThumbnailsBitmap());
        // The page follows the finger while it slides on the strip.
        sliderStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE set sliding and UP or CANCEL clear it; it is set before the event
                // is passed on.
                sliding = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
                return sliderAdapter.onTouch(v, event);
            }
        });
    }

    /**
     * page is zero-based. With 10 pages, page 10 or -1 is ignored, and page 9 shows "10 / 10".
     */
    public void goToPage(int page) {
        if (page < 0 || page >= core.countPages()) return;
        pageView.setPage(page);
        // setPage has just cleared the boxes, so the hits of the last search are drawn again for
        // the new page, with no chosen one.
        showSearchBoxes(null);
        // Without a locale the device default is used; the digits follow the chosen locale.
        pageNumberView.setText(String.format(locale == null ? Locale.getDefault() : locale, "%d / %d", page + 1, core.countPages()));
        updateBookmarkButton();
        // Keeps the slider's mark on the shown page, including page turns made by the buttons or
        // other screens.
        sliderAdapter.setCurrentPageIndex(page);
    }

    /**
     * Marks every hit of the last search on the shown page, the chosen one apart.
     */
    private void showSearchBoxes(SearchTaskResult chosen) {
        // Null means nothing to mark on this page; the boxes setPage cleared stay cleared.
        List<SearchTaskResult> pageResults = SearchDataHolder.get().getLatestSelectedBoxes(pageView.getPage());
        if (pageResults == null) return;
        List<RectF> boxes = new ArrayList<>();
        for (SearchTaskResult result : pageResults) {
            for (RectF box : result.chosenLineSearchBoxes) boxes.add(box);
        }
        // The chosen hit's boxes are drawn over the rest in the stronger colour, because PageView
        // draws them last.
        pageView.setSearchBoxes(SearchTaskResult.toRectFArray(boxes), chosen == null ? null : chosen.chosenLineSearchBoxes);
    }

    private void updateBookmarkButton() {
        // The selected state and the icon are both set from the same stored value.
        boolean bookmarked = BookDatabaseManager.instance().isBookmarkExist(pageView.getPage());
        bookmarkButton.setSelected(bookmarked);
        bookmarkButton.setImageResource(bookmarked ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark_unselected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED (0) and RESULT_OK (-1) lie below RESULT_FIRST_USER (1), so only a real
        // choice moves the page. For example, a result code of 5 opens page 4.
        if (requestCode == OUTLINE_REQUEST && resultCode >= RESULT_FIRST_USER) {
            goToPage(resultCode - RESULT_FIRST_USER);
        } else if (requestCode == ThumbnailsActivity.REQUEST_CODE_THUMBNAIL && resultCode == ThumbnailsActivity.RESULT_CODE_THUMBNAIL) {
            // If the extra is missing, the current page is kept.
            goToPage(data.getIntExtra(ThumbnailsActivity.KEY_SELECTED_PAGE_INDEX, pageView.getPage()));
        } else if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK) {
            SearchTaskResult chosen = SearchDataHolder.get().getSelectedSearchResult();
            if (chosen != null) {
                // goToPage runs first because setPage clears the boxes; the other order would lose
                // the chosen highlight.
                goToPage(chosen.pageNumber);
                showSearchBoxes(chosen);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the page after recreation.
        outState.putInt("page", pageView.getPage());
    }

    @Override
    protected void onDestroy() {
        // The document is released with the screen; a rotated or reopened screen opens its own.
        if (core != null) core.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onThumbnailChange(float x, int pageNumber, Bitmap thumbnailBitmap) {
        // The preview follows the finger; a null bitmap keeps the previous image in place.
        sliderPreview.setX(x);
        if (thumbnailBitmap != null) sliderPreview.setImageBitmap(thumbnailBitmap);
        // Only a drag on a different page turns the page, so the same page is not rendered again
        // on each move.
        if (sliding && pageNumber != pageView.getPage()) goToPage(pageNumber);
    }

    @Override
    public void onNoteClicked(NoteAnnotationModel note) {
        // An existing note is opened with no rectangle, so a save changes that note.
        showNoteDialog(note, null);
    }

    @Override
    public void onPageLongPressed(RectF pageRect) {
        // A long press opens the dialog with no note, so a save creates a new one over pageRect.
        showNoteDialog(null, pageRect);
    }

    /**
     * Adds a note over pageRect, or shows, changes or deletes the given note.
     */
    private void showNoteDialog(final NoteAnnotationModel note, final RectF pageRect) {
        final EditText input = new EditText(this);
        input.setId(R.id.note_body);
        if (note != null) input.setText(note.getContent());
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.pdf_note)
                .setView(input)
                .setPositiveButton(R.string.pdf_save, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // note is null for a new note and pageRect is null for an existing one.
                        // Afterwards the page's note views are rebuilt to match the database.
                        BookDatabaseManager.instance().saveNote(note, pageView.getPage(), pageRect, input.getText().toString());
                        pageView.loadNotes();
                    }
                })
                .setNegativeButton(R.string.pdf_cancel, null);
        // Delete is offered only for a note that already exists.
        if (note != null) {
            builder.setNeutralButton(R.string.pdf_delete, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    BookDatabaseManager.instance().deleteNote(note);
                    pageView.loadNotes();
                }
            });
        }
        builder.show();
    }
}
