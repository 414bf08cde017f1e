/*
 * Reader toolbar that manages the book's PDF: it opens a local copy or downloads one through
 * DownloadManager, showing a percentage while the download runs. It also slides the action bar in
 * or out, opens the side menu through a callback, and dismisses the search dialog on an event. The
 * views are bound by the annotated subclass, so setBookId must be called after binding. Download
 * state lives in downloadProgress and refId here and in RowBook's static maps. updatePercent,
 * called from outside with progress values, ends the download state.
 */
package com.evvavik.alqalam.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.mellevia.robo.robospice.Utils;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.DownloadsObserver;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.fragments.SearchDialogFragment;
import com.evvavik.alqalam.ui.modules.fragments.SearchDialogFragment_;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;

import nl.v.ImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class TextToolBar extends Toolbar {
    /**
     * Injected from R.id.toolbar_pdf during view binding; null before that, which is why setBookId
     * needs binding first.
     */
    @ViewById(R.id.toolbar_pdf)
    protected ImageView mPdf;

   /**
    * Shows the download percentage; it is visible only while a download is tracked.
    */
   @ViewById(R.id.percent_download)
    protected TextView percent_download;


    /**
     * Action bar driven by show and toggle; while null, both do nothing.
     */
    protected ActionBar mActionBar;
    protected SlidingMenu mSideMenu;
    /**
     * Key for the PdfFile lookups and the name of the download file, for example 12 becomes
     * 12.pdf.
     */
    protected int bookId;
    protected Book mBook;
    private SearchDialogFragment mSearchDialogFragment;
    private ITextBookCallBack ITextBookCallBack;
    private SideMenuCallback mSideMenuCallback;
    /**
     * DownloadManager id of the last download started from this toolbar; null until starDownLoad
     * runs, and the stop dialog removes a download only when it is set.
     */
    Long refId ;


    public TextToolBar(Context context) {
        super(context);
    }

    public TextToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called at the end of view binding; the null check keeps a second call from replacing the
     * existing search dialog fragment.
     */
    @AfterViews
    protected void afterView() {
        if (mSearchDialogFragment == null) {
            mSearchDialogFragment = SearchDialogFragment_.builder().build();
        }
    }

    public void setSupportActionBar(ActionBar actionBar) {
        this.mActionBar = actionBar;
    }

    public void show() {
        if (mActionBar != null) mActionBar.show();
    }

    /**
     * True while no slide animation is running; toggle ignores calls while it is false so two
     * slides never overlap.
     */
    boolean animeEnd = true;

    public void toggle() {
        if (!animeEnd) return;
        if (mActionBar != null) {
            if (mActionBar.isShowing()) {
                animeEnd = false;
                // Hiding slides the view from 0 up by its measured height, for example 0 to -56
                // for a 56 px bar, over 300 ms, and hides the action bar only once the slide ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0, -this.getMeasuredHeight());
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mActionBar != null)
                            mActionBar.hide();
                        // The flag is cleared here, at the end of the slide, which lets the next
                        // toggle run.
                        animeEnd = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            } else {
                animeEnd = false;
                // Showing runs the reverse slide, from -height back to 0; the action bar is shown
                // at the start so it is visible while it slides in.
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", -this.getMeasuredHeight(), 0);
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (mActionBar != null)
                            mActionBar.show();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mActionBar != null)
                            mActionBar.show();
                        animeEnd = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * If PdfFile already lists the book, shows the open icon and hides the percent label;
     * otherwise shows the download icon.
     */
    public void setBookId(int id) {
        this.bookId = id;
        if (PdfFile.isInMyPdfList(bookId))

        {
           mPdf.setImageResource(R.drawable.ic_open_pdf);
            percent_download.setVisibility(View.GONE);
        }
               else
            mPdf.setImageResource(R.drawable.ic_download_pdf);

    }

    public void setBookObject(Book book) {
        this.mBook = book;
    }


    /**
     * Handles three cases. If a PdfFile entry exists, it opens the PDF through the callback. If
     * none exists and no download is running, it starts one when the network is connected and
     * otherwise shows a toast. If a download is running, it asks whether to stop it.
     */
    @Click(R.id.pdf_fr)
    protected void pdfClicked() {


        PdfFile pdf = PdfFile.getPdfById(bookId);
      // pdfFile is non-null whenever getPdfById returns an entry; whether the file exists on disk
      // is not checked here.
      File pdfFile=null;
                if (pdf!=null)
                    pdfFile=new File(pdf.getPdfPath());

        if (pdfFile != null) {
            if (ITextBookCallBack != null)
                ITextBookCallBack.openLocalPdf(pdfFile);
            mPdf.setImageResource(R.drawable.ic_open_pdf);
            percent_download.setVisibility(View.GONE);
        } else
        {

            // downloadProgress is set before the download starts. It is cleared by updatePercent
            // at 100 or -1, or when the user confirms the stop dialog.
            if (!downloadProgress) {
                if (Utils.isNetworkAvailableAndConnected(getContext())) {
                 downloadProgress=true;
                    // During a download the icon is hidden and the percent label takes its place.
                    mPdf.setVisibility(View.GONE);
                    percent_download.setVisibility(View.VISIBLE);
                    starDownLoad();
                }
                else
                    Toast.makeText(getContext(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();

            }
            else
                showStopDialoge(mBook.getName());
        }
}

   /**
    * Asks the callback to open the side menu from the END edge; without a callback the click does
    * nothing.
    */
   @Click(R.id.search_book)
    protected void menuClick(){

       if (this.mSideMenuCallback!=null){
           this.mSideMenuCallback.openMenu(Gravity.END);
       }

   }


    public SlidingMenu getmSideMenu() {
        return mSideMenu;
    }

    public void setmSideMenu(SlidingMenu mSideMenu) {
        this.mSideMenu = mSideMenu;
    }
   /**
    * True from the start of a download until it finishes, fails or is stopped; it selects the
    * stop-dialog branch in pdfClicked.
    */
   boolean  downloadProgress=false;
    /**
     * Enqueues the book's PDF URL, allowing Wi-Fi or mobile data, to be saved as bookId.pdf in the
     * app's external Downloads folder. The returned id is stored in RowBook.downloadBooksContainer
     * under the book id, and the observer is stored in RowBook.downloadBooksObservers under that
     * id, so the stop dialog can find and remove both.
     */
    private void starDownLoad(){

        DownloadManager downloadManager = (DownloadManager) BaseApplication.context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ContentApi.getUrlOfPdfFile(getContext(), mBook)));
        request.setTitle(mBook.getName());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setDestinationInExternalFilesDir(BaseApplication.context, Environment.DIRECTORY_DOWNLOADS, bookId + ".pdf");
         refId = downloadManager.enqueue(request);
        RowBook.downloadBooksContainer.put(mBook.getId(),refId);



        // Rebuilds the same path as the download destination for the observer to watch.
        final String urlLocalPath =
                URI.create(BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()+"/" + bookId+".pdf").getPath();

        final DownloadsObserver observer = new DownloadsObserver(urlLocalPath, refId, bookId);

   RowBook.downloadBooksObservers.put(refId,observer);
        observer.startWatching();

 // After 4000 ms on this thread's Handler, watching restarts if the file already exists by then.
 new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.i("hell", "begin");
                String pathUrl =
                        URI.create(BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()+"/" + bookId+".pdf").getPath();
                Log.i("hell", "" + pathUrl);
                File file = new File(pathUrl);
                if (file.exists()) {
                    Log.i("hell", "" + file.length());
                    observer.startWatching();
                }
            }
        },  4000L);
    }
     /**
      * Any value from 0 to 99 shows as text with the icon invisible, for example 42 shows 42%. A
      * value of 100 or more, or -1, ends the download state: the label is hidden, the open icon is
      * shown and downloadProgress is cleared.
      */
     public  void updatePercent(int progress){
        percent_download.setVisibility(View.VISIBLE);
         mPdf.setVisibility(View.INVISIBLE);
         if (progress >=100 || progress==-1)

         {    percent_download.setVisibility(View.GONE);
             mPdf.setVisibility(View.VISIBLE);

             mPdf.setImageResource(R.drawable.ic_open_pdf);
             downloadProgress=false;

         }
             else
         percent_download.setText(String.valueOf(progress)+"%");
 }
    public void setITextBookCallBack(com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack ITextBookCallBack) {
        this.ITextBookCallBack = ITextBookCallBack;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keep the pair balanced, so
        // onEventMainThread fires only while the toolbar is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dismisses the search dialog only when it exists and is showing, skipping the call otherwise.
     */
    public void onEventMainThread(Events.HideSearchDialog event) {
        if (mSearchDialogFragment != null && mSearchDialogFragment.getDialog() != null && mSearchDialogFragment.getDialog().isShowing()) {
            mSearchDialogFragment.dismiss();
        }
    }

    /**
     * Choosing yes removes the download by refId from DownloadManager, drops RowBook's stored
     * reference and observer, posts RefreshList and resets the UI to the icon with 0%. If refId is
     * null, nothing changes. Choosing no does nothing.
     */
    private void showStopDialoge(String title){
        String stopDownMessge=getResources().getString(R.string.stop_download_msg);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(stopDownMessge)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);



                                    if (refId != null) {
                                        downloadManager.remove(refId);
                                        RowBook.removeRequestRefference(refId);
                                        RowBook.removeFileObserver(refId);
                                        EventBus.getDefault().post(new Events.RefreshList());
                                        downloadProgress=false;
                                        mPdf.setVisibility(View.VISIBLE);
                                        percent_download.setVisibility(View.GONE);
                                        percent_download.setText("0%");


                                    }


                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }})
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    public void setSideMenuDrawerCallBack(SideMenuCallback mSideMenuCallback) {
        this.mSideMenuCallback = mSideMenuCallback;
    }
}
