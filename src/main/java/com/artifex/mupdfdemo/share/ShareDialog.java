/*
 * Lets the user share either the whole PDF or a rendered image of one page with another app
 * through an Android send intent. The constructor inflates the layout and wires the listeners, and
 * the radio listener records the choice in isOnePage. A click on the share button goes through
 * share to sharePdf or shareOnePage, then closes the dialog. Both paths pass a FileProvider URI
 * whose authority is the package name plus ".provider", and they grant the receiver read
 * permission on it.
 */
package com.artifex.mupdfdemo.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.thumbnails.ThumbnailsLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    int mPageNumber;
    String mApplicationUrl;
    String mPdfPath;
    /**
     * Stays false until the one-page radio button is checked, so pressing share without touching
     * the radio group sends the whole PDF.
     */
    boolean isOnePage;

    public ShareDialog(Context context, String path, int pageNumber, String applicationUrl) {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.share_dialog);

        mContext = context;
        mPageNumber = pageNumber;
        mPdfPath = path;
        mApplicationUrl = applicationUrl;
        initializeViews();
    }

    private void initializeViews() {

        RadioGroup rgShare = (RadioGroup) findViewById(R.id.rdGroupShare);
        Button Share = (Button) findViewById(R.id.btnShare);

        Share.setOnClickListener(this);
        rgShare.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking any other button, including switching back later, sets this to false
                // again.
                isOnePage = checkedId == R.id.onePageRdBtn;

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void shareOnePage(int pageNumber) {
        ThumbnailsLoader thumb = ThumbnailsLoader.get();
        Bitmap bitmap = thumb.getBitmapPerPage(pageNumber);
        // The page is rendered on the calling thread, here the click handler, because
        // getBitmapPerPage starts no background task.
        shareImage(mContext, bitmap);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {

        if (v.getId() == R.id.btnShare) {
            share(isOnePage);
            // The dialog closes right after the send intent is started, whichever path ran.
            this.dismiss();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void share(boolean isOnePage) {
        if (isOnePage) {
            shareOnePage(mPageNumber);

        } else {
            sharePdf(mContext, mPdfPath);
        }

    }

    private void shareImage(Context context, Bitmap bitmap) {

        File imagesFolder = new File(context.getExternalFilesDir(null), "external_files");
        imagesFolder.mkdirs();
        // Every earlier file in this folder is deleted before a new image is written, so between
        // shares at most one shared image stays on disk.
        for (File myFile : imagesFolder.listFiles())
            myFile.delete();
        Uri uri = null;
        try {
            // createTempFile picks a unique name that starts with "image_" and ends with ".png"
            // inside the cleared folder.
            File file = File.createTempFile("image_", ".png", imagesFolder);

            FileOutputStream fos = new FileOutputStream(file.getPath());

            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Wrapping the intent in a chooser titled from R.string.share_to makes the user pick a
            // target app on every share.
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_to)));
        }
    }

    private void sharePdf(Context context, String path) {

        File myFile = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", myFile);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        // The application URL travels as text alongside the PDF stream.
        intent.putExtra(Intent.EXTRA_TEXT, mApplicationUrl);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Unlike the image path, this intent is started directly rather than wrapped in a chooser.
        context.startActivity(intent);
    }

}
