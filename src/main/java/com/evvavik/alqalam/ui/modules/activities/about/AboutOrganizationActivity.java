/*
 * Shows a bundled HTML page from the app's assets in a WebView, loaded once in onCreate, with no
 * further interaction handled.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.evvavik.alqalam.R;

public class AboutOrganizationActivity extends AppCompatActivity {

    WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_organization);

        contentWebView = (WebView) findViewById(R.id.web_content);

        contentWebView.loadUrl("file:///android_asset/aboutElmabarrah.html");
    }
}
