/*
 * Shows every page of the open document as a grid of thumbnails and returns the tapped page's
 * index to the caller as an activity result. onCreate reads the preselected index from the intent
 * and the bookmarked pages from the database, then builds the toolbar, grid and adapter. A toolbar
 * toggle switches between all pages and bookmarked pages only by creating a new adapter. The grid
 * remembers the scroll position of the full list across the switch. Each cell asks the shared
 * ThumbnailsLoader for its bitmap asynchronously.
 */
package com.artifex.mupdfdemo.thumbnails;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.BaseCompatActivity;
import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.ScreenResolution;
import com.artifex.mupdfdemo.database.BookDatabaseManager;

import java.util.List;

public class ThumbnailsActivity extends BaseCompatActivity {

    public static final String KEY_SELECTED_PAGE_INDEX = "chosenPageIndex";
    public static final int REQUEST_CODE_THUMBNAIL = 10;
    /**
     * Evaluates to 110, so callers can tell this result apart from the request code 10.
     */
    public static final int RESULT_CODE_THUMBNAIL = REQUEST_CODE_THUMBNAIL + 100;
    /**
     * When true, the grid lists only bookmarked pages, the toolbar shows the selected icon, and
     * the chosen page is not highlighted.
     */
    private boolean isBookmarkSelected;
    private GridLayoutManager layoutManager;
    /**
     * First visible position of the full list, saved before showing bookmarks and restored when
     * the full list returns.
     */
    private int lastPosition;
    private ThumbnailsAdapter thumbnailsAdapter;
    private RecyclerView thumbnailsRecyclerView;
    private int chosenPageIndex;
    private List<Integer> bookmarkPageNumbers;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumbnails);

        initSelectedPageIndex();
        initBookmarkPageNumbers();
        initComponents();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The grid is rebuilt because its column count depends on screen width. The scroll
        // position is saved and restored around the rebuild only in full-list mode, since bookmark
        // positions do not map to page numbers.
        if (!isBookmarkSelected)
            setLastPosition();

        initComponents();

        if (!isBookmarkSelected)
            scrollToLastPosition();
    }

    private void initBookmarkPageNumbers() {
        BookDatabaseManager dataBaseManger = BookDatabaseManager.instance();
        // The bookmark list is read only here, once per onCreate, and later toggles reuse this
        // same list.
        bookmarkPageNumbers = dataBaseManger.getBookmarkPageNumbers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_thumbnails, menu);

        MenuItem itemBookmark = menu.findItem(R.id.action_bookmark);
        setBookmarkItemDrawable(itemBookmark);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bookmark) {
            // The state is toggled before the icon is updated, so the icon shows the new mode.
            onToggleBookmark();
            setBookmarkItemDrawable(item);
        }
        return true;
    }

    private void setBookmarkItemDrawable(MenuItem menuItem) {
        int iconResId = isBookmarkSelected ? R.drawable.ic_bookmark_selected :
                R.drawable.ic_bookmark_unselected;
        menuItem.setIcon(iconResId);
    }

    private void onToggleBookmark() {
        isBookmarkSelected = !isBookmarkSelected;

        if (isBookmarkSelected) {
            setLastPosition();
        } else {
            scrollToLastPosition();
        }

        updateRecyclerAdapter();
    }

    private void setLastPosition() {
        lastPosition = layoutManager.findFirstVisibleItemPosition();
    }

    private void scrollToLastPosition() {
        layoutManager.scrollToPosition(lastPosition);
    }

    private void initSelectedPageIndex() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, chosenPageIndex stays 0, so page one is scrolled to and highlighted.
        if (bundle != null)
            chosenPageIndex = bundle.getInt(KEY_SELECTED_PAGE_INDEX);
    }

    private void initComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_pdf);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        thumbnailsRecyclerView = (RecyclerView) findViewById(R.id.recycler_thumbnails);
        initRecycleComponent();
        updateRecyclerAdapter();
    }

    private void initRecycleComponent() {
        float itemWidth = getResources().getDimension(R.dimen.thumbnail_large_width);
        float itemPadding = getResources().getDimension(R.dimen.thumbnail_large_padding);
        float fullItemWidth = itemWidth + (2 * itemPadding);

        int screenWidth = ScreenResolution.getScreenSize(this).x;
        // Columns are the integer division of screen width by a full cell width. For example, a
        // 1080 px screen with 300 px cells and 15 px padding gives 1080 / 330 = 3 columns.
        int spanCount = screenWidth / (int) fullItemWidth;

        layoutManager = new GridLayoutManager(this, spanCount);
        // Brings the preselected page into view when the grid first lays out; a rebuild later
        // resets this.
        layoutManager.scrollToPosition(chosenPageIndex);

        thumbnailsRecyclerView.setHasFixedSize(true);
        thumbnailsRecyclerView.setLayoutManager(layoutManager);
    }

    private void updateRecyclerAdapter() {
        // A null list tells the adapter that positions are page numbers themselves. Otherwise,
        // each position indexes into the bookmark list.
        List<Integer> pageNumbers = isBookmarkSelected ? bookmarkPageNumbers : null;
        int count = isBookmarkSelected ? bookmarkPageNumbers.size() :
                ThumbnailsLoader.get().getTotalThumbnailsCount();

        thumbnailsAdapter = new ThumbnailsAdapter(pageNumbers, count);
        thumbnailsRecyclerView.setAdapter(thumbnailsAdapter);
    }

    private void onPageSelected(int pageIndex) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SELECTED_PAGE_INDEX, pageIndex);
        // The caller reads the chosen index from KEY_SELECTED_PAGE_INDEX when the result code is
        // RESULT_CODE_THUMBNAIL.
        setResult(RESULT_CODE_THUMBNAIL, intent);
        finish();
    }

    private class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailViewHolder>
            implements View.OnClickListener {

        private static final long ANIMATION_DURATION = 350;

        private List<Integer> pageNumbers;
        private int count;
        /**
         * Highest position animated so far by this adapter. Each position scales in only the first
         * time it is bound, and a new adapter starts again at -1.
         */
        public int lastPosition = -1;

        public ThumbnailsAdapter(List<Integer> pageNumbers, int count) {
            this.pageNumbers = pageNumbers;
            this.count = count;
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.item_thumbnail, parent, false);
            v.setOnClickListener(this);
            return new ThumbnailViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ThumbnailViewHolder holder, final int position) {
            // With bookmarks [2, 7, 15], position 1 shows page 7; in full-list mode, position 1
            // shows page 1.
            int pageNumber = pageNumbers == null ? position : pageNumbers.get(position);

            // The bookmark badge and highlight are cleared first because a recycled holder may
            // still show its previous page until the async load finishes.
            holder.bookmarkImageView.setVisibility(View.INVISIBLE);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);

            final ThumbnailsLoader.OnLoadingListener listener = new ThumbnailsLoader.OnLoadingListener() {

                @Override
                public void onPageLoaded(Thumbnail page) {
                    // The holder may have been rebound to another item since this load started.
                    if (holder.itemView.getTag() != this)
                        return;
                    holder.thumbnailImageView.setImageBitmap(page.getScaledBitmap(Thumbnail
                            .Scale.LARGE));
                    holder.pageNumberTextView.setText(getPageNumber(page.pageNumber));
                    holder.bookmarkImageView.setVisibility(BookDatabaseManager.instance()
                            .isBookmarkExist(page.pageNumber) ? View.VISIBLE : View.INVISIBLE);

                    // Only the page the activity was opened with gets the border, and only in
                    // full-list mode.
                    if (!isBookmarkSelected && page.pageNumber == chosenPageIndex) {
                        holder.itemView.setBackgroundResource(R.drawable.border_thumbnail_large);
                    } else {
                        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    }

                    setScaleAnimation(holder.itemView, position);
                }

                @Override
                public void onPageUpdated(Thumbnail page) {

                }
            };
            // The tag marks this listener as the holder's latest request, so onPageLoaded can drop
            // results from earlier binds of the same holder.
            holder.itemView.setTag(listener);
            ThumbnailsLoader.get().getBitmap(pageNumber, listener);
        }

        private String getPageNumber(int pageNumber) {
            // Page numbers are zero-based internally and shown one-based, so page 0 is labelled
            // "1".
            return String.valueOf(pageNumber + 1);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        private void setScaleAnimation(View view, int position) {
            if (position > lastPosition) {
                ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(ANIMATION_DURATION);
                view.startAnimation(animation);
                lastPosition = position;
            }
        }

        @Override
        public void onClick(View view) {
            // The tapped view's layout position is mapped back to a page number the same way
            // onBindViewHolder maps it.
            int viewPosition = thumbnailsRecyclerView.getChildLayoutPosition(view);
            int pageNumber = pageNumbers != null ? pageNumbers.get(viewPosition)
                    : viewPosition;
            onPageSelected(pageNumber);
        }

        @Override
        public void onViewDetachedFromWindow(ThumbnailViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Stops a running scale animation when the cell leaves the screen, so a recycled view
            // does not resume it.
            holder.clearAnimation();
        }

        public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnailImageView;
            public ImageView bookmarkImageView;
            public TextView pageNumberTextView;

            public ThumbnailViewHolder(View view) {
                super(view);

                thumbnailImageView = (ImageView) view.findViewById(R.id.image_thumbnail);
                bookmarkImageView = (ImageView) view.findViewById(R.id.image_bookmark);
                pageNumberTextView = (TextView) view.findViewById(R.id.text_page_number);
            }

            public void clearAnimation() {
                itemView.clearAnimation();
            }
        }
    }

    /**
     * Builds the launch intent carrying the page to scroll to and highlight, which
     * initSelectedPageIndex reads.
     */
    public static Intent getIntent(Context context, int pageIndex) {
        Intent intent = new Intent(context, ThumbnailsActivity.class);
        intent.putExtra(KEY_SELECTED_PAGE_INDEX, pageIndex);
        return intent;
    }
}
