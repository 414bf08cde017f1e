/*
 * Shows one news item: a title and short description rendered from HTML, plus an image fetched
 * through ImageHandler from the URL that NewsApi builds for the item. The news id stored by
 * bindViews is read by onClick to open NewsDetailActivity_ for that item.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.ImageHandler;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.ui.modules.activities.news.NewsDetailActivity_;
import com.mellevia.recycleview.ViewBinder;
import com.squareup.picasso.Callback;

import nl.v.ImageView;
import nl.v.RelativeLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class RowNews extends RelativeLayout implements ViewBinder,
        View.OnClickListener {

    @ViewById(R.id.icon)
    protected ImageView mImage;

    @ViewById(R.id.progress)
    protected ProgressBar mProgress;

    @ViewById(R.id.title)
    protected TextView mTitle;

    @ViewById(R.id.short_des)
    protected TextView mDescription;
    /**
     * Set on each bind and read by onClick, so a recycled row opens the news it currently shows.
     */
    private int mNewsId;

    public RowNews(Context context) {
        super(context);
    }

    public RowNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowNews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void afterViews() {
        setOnClickListener(this);
        // Both fonts are loaded from assets once, when the views are ready, not on every bind.
        mTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/arialbd.ttf"));
        mDescription.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/arial.ttf"));
    }

    @Override
    public void bindViews(Object item, int position) {
        News anews = (News) item;
        mNewsId = anews.getId();
        mTitle.setText(Html.fromHtml(anews.getTitle()));
        mDescription.setText(Html.fromHtml(anews.getShortOfNews()));

        // The progress bar is hidden on success and on failure alike, so it does not stay on
        // screen when the image cannot be fetched.
        ImageHandler.loadImage(getContext(), mImage, NewsApi
                .getImageUrlOfOneNewsItem(getContext(), false, anews),
                new Callback() {
                    @Override
                    public void onSuccess() {
                        mProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        mProgress.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        NewsDetailActivity_.intent(getContext()).newsId(mNewsId).start();
    }
}
