/*
 * Shows one author's name and biography for the person id passed in with the intent. Each time the
 * screen resumes, onResume shows a loading dialog and looks up the PersonLanguage record for that
 * id and the selected language. It sets the title from that record, sets up the WebView, and one
 * second later loads the brief wrapped by getHTMLData. MyWebViewClient dismisses the dialog once
 * the page finishes loading. If there is no record, the title and body are both empty.
 */
package com.evvavik.alqalam.ui.modules.activities.authors;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.ui.modules.activities.ActionBarActivity;

import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.screen_authors)
public class AuthorsActivity extends ActionBarActivity {
    @ViewById(R.id.webview)
    protected WebView mWEbView;
    @ViewById(R.id.title)
    protected TextView mTitleView;
    /**
     * AuthorsActivity_ fills this from the "personId" extra before onCreate runs; it stays 0 when
     * the extra is absent.
     */
    @Extra
    protected int personId;
    @ViewById(R.id.progress)
    protected View mProgress;
    /**
     * Shared by onResume, MyWebViewClient and onDestroy; it is created in onCreate, so it exists
     * before any of them run.
     */
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_message));
    }

    @Click(R.id.back)
    protected void backClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the screen returns to the foreground, so the isShowing check
        // keeps one dialog from being shown on top of another.
        if (!loadingDialog.isShowing()) loadingDialog.show();
        PersonLanguage personLanguage = PersonLanguagePersistor.getPersonLanguage(personId, Locale.getCurrentSelectedLanguage());
        // A missing record gives an empty body, so the page shows only the empty styled document.
        String author = personLanguage == null ? "" : personLanguage.getBrief();
        mTitleView.setText(personLanguage == null ? "" : personLanguage.getName());
        mWEbView.setBackgroundColor(Color.TRANSPARENT);
        mWEbView.setLayerType(WebView.LAYER_TYPE_NONE, null);
        mWEbView.getSettings().setDefaultTextEncodingName("utf-8");
        mWEbView.setWebViewClient(new MyWebViewClient());
        // The load waits 1000 ms on the main looper; author is captured by the runnable and read
        // when it fires.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The asset base URL lets the relative 'fonts/arial.ttf' in the page
                        // resolve against the app's assets.
                        mWEbView.loadDataWithBaseURL("file:///android_asset/", getHTMLData(author + ""), "text/html; charset=utf-8", "UTF-8", null);
                    }
                }, 1000);
    }

    /**
     * Loads followed links in this same WebView with the progress view shown, and hides the
     * progress view and the loading dialog when a page finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            mProgress.setVisibility(View.VISIBLE);
            // Returning true marks the navigation as handled here; the explicit loadUrl above does
            // the actual load.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            mProgress.setVisibility(View.GONE);
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        // The WebView is destroyed last; it must not be used after this point.
        mWEbView.destroy();

    }

    /**
     * Wraps textBody unchanged in an HTML page whose direction comes from Locale.isLTR, so markup
     * in textBody is kept. For example, an RTL locale and "Hi" give body dir="rtl" ...
     * Hi</body></html>.
     */
    public String getHTMLData(String textBody) {
        Log.i("textBody", textBody);
        String direction = (Locale.isLTR()) ? "ltr" : "rtl";
        String htmlInfo = "<html><head><meta charset=\"UTF-8\"></head> <style type=\"text/css\">" +
                "@font-face{ font-family:'myface';" +
                "font-weight:normal;font-style:normal;" +
                "src:url('fonts/arial.ttf') ;}" +
                "</style><body dir=\"" + direction + "\" style=\"font-family: 'myface'; font-size:16px;text-align:justify;color:#000000;line-height: 140%; \">";
        htmlInfo += textBody;
        htmlInfo += "</body></html>";
        return htmlInfo;
    }
}
