/*
 * Shows one news item chosen by the newsId extra: title, image, date and an HTML body in a
 * WebView, with buttons to share it through ShareContent to the SMS, WHATS, FACE and TWITTER
 * targets. preInitialize loads the item from storage into newsObj. afterInitialize closes the
 * screen when no item was found and otherwise fills the views through initData. Each share method
 * builds text or a link from newsObj and passes it to ShareContent.share.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.ImageHandler;
import com.evvavik.alqalam.business.utils.ShareContent;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;

import java.util.Locale;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.screen_news_details)
public class NewsDetailActivity extends BaseActivity {

    /**
     * Id of the item to show, read from the launching intent's extras; it stays 0 when the extra
     * is absent.
     */
    @Extra
    protected int newsId;

    protected @ViewById(R.id.title)
    TextView mTitle;
    protected @ViewById(R.id.subject)
    TextView mSubject;
    protected @ViewById(R.id.main_image)
    ImageView mImage;
    protected @ViewById(R.id.date)
    TextView mDate;
    protected @ViewById(R.id.web_content)
    WebView mWebContent;
    protected @ViewById(R.id.progress)
    ProgressBar mProgress;

    private News newsObj;

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // newsObj is null when storage has no item for newsId; afterInitialize checks for that.
        newsObj = NewsPersistor.getNewsItem(newsId);
        return true;
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        if (newsObj == null) {
            // Closing here keeps initData from reading a null newsObj.
            finish();
            return;
        }
        initData();
    }

    private void initData() {
        changeTitle(getString(R.string.news));
        mSubject.setText(newsObj.getTitle());
        ImageHandler.loadImage(this, mImage
                , NewsApi.getImageUrlOfOneNewsItem(this, false, newsObj)
                , new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        mProgress.setVisibility(View.GONE);
                    }
                });
        mDate.setText(newsObj.getDateOfAdding());
        initWebView(newsObj.getBody());
    }

    private void initWebView(String body) {
        String htmlData;
        // Both wrappers are built and one is chosen by com.evvavik.alqalam.business.Locale.isLTR:
        // ltr when it returns true, rtl otherwise, so the body's text direction follows that
        // setting.
        String bodyArab = String.format(Locale.ENGLISH, "<body dir=\"rtl\">%s</body>", body);
        String bodyEng = String.format(Locale.ENGLISH, "<body dir=\"ltr\">%s</body>", body);
        htmlData = com.evvavik.alqalam.business.Locale.isLTR() ? bodyEng : bodyArab;
        WebSettings wSettings = mWebContent.getSettings();
        wSettings.setJavaScriptEnabled(true);
        mWebContent.setBackgroundColor(0xFFF2ECE5);
        // The domain from NewsApi is the base URL, so relative links and image paths in the body
        // resolve against it.
        mWebContent.loadDataWithBaseURL(NewsApi.getDomain(this), htmlData, "text/html", "UTF-8", "");
    }

    private void changeTitle(String title) {
        mTitle.setText(title);
    }

    @Click(R.id.back)
    protected void backClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //<editor-fold desc="ShareContentMethods>
    @Click(R.id.sms)
    protected void shareSms() {
        String subject = newsObj.getTitle();
        StringBuilder builder = new StringBuilder();
        // The SMS text is the full body with its HTML converted to plain text, followed by a blank
        // line and the share tag.
        builder.append(Html.fromHtml(newsObj.getBody()))
                .append("\n\n")
                .append(getString(R.string.share_tag));
        ShareContent.share(this, ShareContent.To.SMS, subject, builder.toString());
    }

    @Click(R.id.whats)
    protected void shareWhats() {
        String subject = newsObj.getTitle();
        StringBuilder builder = new StringBuilder();
        builder.append(Html.fromHtml(newsObj.getShortOfNews()))
                .append("\n\n")
                .append(getString(R.string.share_tag));
        // This target gets the short text instead of the full body, and the title is also placed
        // at the top of the message text.
        ShareContent.share(this, ShareContent.To.WHATS, subject, subject + "\n\n" + builder.toString());
    }

    @Click(R.id.face)
    protected void shareFace() {
        // The FACE and TWITTER targets receive the item's web page address as both subject and
        // text.
        ShareContent.share(this, ShareContent.To.FACE
                , NewsApi.getHtmlUrlOfOneNewsItem(this, newsObj)
                , NewsApi.getHtmlUrlOfOneNewsItem(this, newsObj));
    }

    @Click(R.id.twitter)
    protected void shareTwitter() {
        ShareContent.share(this, ShareContent.To.TWITTER
                , NewsApi.getHtmlUrlOfOneNewsItem(this, newsObj)
                , NewsApi.getHtmlUrlOfOneNewsItem(this, newsObj));
    }

    //</editor-fold>
}
