/*
 * Shows an alternative About layout that reuses AboutActivity's click handlers, wired here by hand
 * with findViewById. After layout it positions the header image with a matrix. On tablets or in
 * landscape the image is scaled down to fit the view's height, and in every case it is centred
 * horizontally and bottom-aligned when taller than the view. The screen also shows the book count,
 * and its website label opens a browser.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.Tablet;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;

public class AlternativeAboutActivity extends AboutActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This replaces the content view with a different layout, so every view below is looked up
        // by id in that layout.
        setContentView(R.layout.activity_mabarrah_about);

        final ImageView ivAbout = (ImageView) findViewById(R.id.ivAbout);
        final Button btnCallUs = (Button) findViewById(R.id.btnCallUs);

        final ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        final ImageView ivTwitter = (ImageView) findViewById(R.id.ivTwitter);
        final ImageView ivInstagram = (ImageView) findViewById(R.id.ivInstagram);
        final ImageView ivFacebook = (ImageView) findViewById(R.id.ivFacebook);
        final ImageView ivYoutube = (ImageView) findViewById(R.id.ivYoutube);
        final ImageView ivCompany = (ImageView) findViewById(R.id.ivCompany);
        final TextView tvWebsite = (TextView) findViewById(R.id.tv_website);

        final TextView tvBookCountValue = (TextView) findViewById(R.id.tvBookCountValue);

        // Posted, so it runs after layout, when the measured width and height are set instead of
        // zero.
        ivAbout.post(new Runnable() {
            @Override
            public void run() {
                int aViewWidth = ivAbout.getMeasuredWidth();
                int aViewHeight = ivAbout.getMeasuredHeight();

                Drawable aDrawable = ivAbout.getDrawable();

                // Without a drawable the view's own size is used, so the offsets below come out as
                // zero.
                int aDrawableWidth =
                        (aDrawable == null) ? aViewWidth : aDrawable.getIntrinsicWidth();

                int aDrawableHeight =
                        (aDrawable == null) ? aViewHeight : aDrawable.getIntrinsicHeight();

                boolean isTablet = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                        Tablet.isTablet(AlternativeAboutActivity.this);

                // Phones in portrait get a ratio of 0, so aDrawableHeightTranslate is 0 and the
                // scale branch below can never run.
                float aDeltaRatio = isTablet ? 0.8f : 0f;

                int aDrawableHeightTranslate = (int) (aDrawableHeight * aDeltaRatio);

                Matrix aMatrix = new Matrix();

                // For example, a tablet with a view of 1000x600 and a drawable of 1200x1000 gives
                // a threshold of 800. Since 600 < 800, the scale is 0.75 and the drawable becomes
                // 900x750.
                if (aViewHeight < aDrawableHeightTranslate) {
                    float aScale = aViewHeight / (float) aDrawableHeightTranslate;

                    aMatrix.setScale(aScale, aScale);

                    // The compound assignment truncates back to int, so odd sizes lose a fraction
                    // of a pixel.
                    aDrawableWidth *= aScale;
                    aDrawableHeight *= aScale;
                }

                // Continuing the example: x = (1000-900)/2 = 50. Because 750 > 600, y = -150, so
                // the image's bottom meets the view's bottom and 150 px are cropped at the top.
                float aXOffset = (aViewWidth - aDrawableWidth) / 2f;
                float aYOffset =
                        aDrawableHeight > aViewHeight
                        ? (aDrawableHeight - aViewHeight) * -1
                        : 0f;

                aMatrix.postTranslate(aXOffset, aYOffset);

                // setImageMatrix only takes effect with the MATRIX scale type.
                ivAbout.setScaleType(ImageView.ScaleType.MATRIX);
                ivAbout.setImageMatrix(aMatrix);
            }
        });

        // region Handle events

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });

        btnCallUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callUsClicked();
            }
        });

        ivCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyMailClicked();
            }
        });

        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialFacebookClicked();
            }
        });

        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialTwitterClicked();
            }
        });

        ivYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialYoutubeClicked();
            }
        });

        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialInstagramClicked();
            }
        });

        // Uses the default locale, so the digits follow the device language.
        tvBookCountValue.setText(String.format("%d", BooksPersistor.getAllBooksCount()));

        tvWebsite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opens the publisher's website in whatever app handles the https link.
                Intent browserIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.publisher.example"));

                startActivity(browserIntent);
            }
        });

        // endregion
    }
}
