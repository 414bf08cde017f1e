/*
 * Drives highlight and note creation over a selectable TextView. The constructor installs this
 * object as the view's selection action-mode callback and long-click listener and links it with a
 * SelectionTool. When the action mode starts, its menu is emptied, the tool is shown near the
 * selection, and the host context (cast to ITextBookCallBack) and the current Page are cached.
 * setHighLight, setHighLightWithNote and deleteHighLight then write to the ContentView using
 * page-relative offsets and that cached page. setHighLightWithNote reads the cached callback and
 * page without null checks, so it depends on an action mode having been created or prepared first.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import my.smart.reader.Callbacks.HighLightCallback;
import my.smart.reader.ContentView;
import my.smart.reader.models.Highlight;
import my.smart.reader.models.Page;

import nl.v.TextView;

public class HighlightHandler implements ActionMode.Callback, TextView.ISelectionChanged, View.OnLongClickListener {
    /**
     * Selects which page getCurrentBookPage returns for this handler; it is false unless the
     * four-argument constructor sets it.
     */
    private boolean left = false;
    SelectionTool mSelectionTool;
    TextView mContent;
    Context mCtx;
    /**
     * These fields are static and shared by every handler, so whichever handler last created or
     * prepared an action mode decides mPage and mITextBook for all of them.
     */
    static ActionMode mActionMode;
    private static final String TAG = "HighlightHandler";
    private static ITextBookCallBack mITextBook;
    static Page mPage;
    Menu myMenu;

    public HighlightHandler(SelectionTool tool, TextView content, Context ctx) {
        mCtx = ctx;
        mSelectionTool = tool;
        mContent = content;
        // Registering as the custom selection callback lets onCreateActionMode replace the default
        // selection menu.
        content.setCustomSelectionActionModeCallback(
                this
        );
        content.setOnLongClickListener(this);

        mSelectionTool.setContentView(mContent);
        mSelectionTool.setHighlightHandler(this);
    }

    public HighlightHandler(SelectionTool tool, TextView content, Context ctx, boolean fromLeft) {
        this(tool, content, ctx);
        left = fromLeft;

    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        mActionMode = actionMode;
        myMenu = menu;

        View customView = View.inflate(mCtx, R.layout.empty_action_mod, null);

        // An empty custom view plus a cleared menu leaves the action mode with no visible items,
        // while the SelectionTool is shown as the visible control.
        actionMode.setCustomView(customView);

        if (actionMode.getMenu().hasVisibleItems()) {
            actionMode.getMenu().clear();
        }

        mSelectionTool.setVisibility(View.VISIBLE);

        updateSelectionToolPosition(
                mContent.getSelectionStart(),
                mContent.getSelectionEnd()

        );
        // The cast needs the context to implement ITextBookCallBack, otherwise it throws
        // ClassCastException. The selection listener is attached here so later selection changes
        // move the tool.
        mITextBook = (ITextBookCallBack) mCtx;
        mContent.setOnSelectionChanged(this);

        mPage = mITextBook.getContentView().getCurrentBookPage(left);

        myMenu.clear();

        // Returning true lets the action mode start.
        return true;
    }

    /**
     * @param mode Action Mode provided
     * @param menu Menu  provided
     * @return returns if Action Mode Prepared
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Runs again whenever the mode is invalidated, so the menu is cleared and the page re-read
        // each time.
        if (mode.getMenu().hasVisibleItems()) {
            mode.getMenu().clear();
        }

        mITextBook = (ITextBookCallBack) mCtx;
        mContent.setOnSelectionChanged(this);

        mPage = mITextBook.getContentView().getCurrentBookPage(left);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // No menu items exist, so no click is handled here.
        return false;

    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mSelectionTool.setVisibility(View.GONE);
    }

    public void finishActionMode() {
        // Acts once any handler has created an action mode, since mActionMode is static and is not
        // cleared here.
        if (mActionMode != null) {
            mSelectionTool.setVisibility(View.GONE);

            mContent.clearFocus();

            mContent.setCursorVisible(false);

            // Asks the ContentView to refresh the current page after the selection controls are
            // hidden.
            mITextBook.getContentView().refreshCurrentPage();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mContent.setCursorVisible(false);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        mContent.setOnSelectionChanged(this);
        // Returning false keeps the TextView's default long-click handling, which starts text
        // selection.
        return false;
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        updateSelectionToolPosition(start, end);
    }

    /**
     * @param start start index of selected text
     * @param end   end index of selected text
     */
    private void updateSelectionToolPosition(int start, int end) {
        // An empty or reversed range hides the tool and the cursor.
        if ((end - start) <= 0) {
            mSelectionTool.setVisibility(View.GONE);
            mContent.setCursorVisible(false);

        } else {
            mSelectionTool.setVisibility(View.VISIBLE);

            // The tool normally sits at the top of the line that holds start.
            int lineForOffset = mContent.getLayout().getLineForOffset(start);
            int selectionTop = mContent.getLayout().getLineTop(lineForOffset);

            // If that line is at the very top, the tool goes three line heights below the end line
            // instead. If that would pass the parent's height, it goes one line height above that
            // line's bottom. Example: line height 40 and end-line bottom 80 give 200; with a
            // parent 150 tall, it falls back to 40.
            if (selectionTop <= 0) {
                selectionTop = mContent.getLayout().getLineBottom(

                        mContent.getLayout().getLineForOffset(end))

                        + (mContent.getLineHeight() * 3);

                if (selectionTop > ((ViewGroup) mContent.getParent()).getMeasuredHeight()) {
                    selectionTop = mContent.getLayout().getLineBottom(

                            mContent.getLayout().getLineForOffset(end))

                            - mContent.getLineHeight();

                }
            }

            mSelectionTool.updatePosition(-1, selectionTop);
        }
    }

    public void deleteHighLight(int start, int end) {
        // Uses the static ContentView method with the cached page, passing start and end through
        // unchanged.
        ContentView.deleteHighLight(mPage, start, end);

    }

    public void setHighLight(int from, int to, int color, String note) {
        // Until an action mode has cached the callback and page, a loading message is shown and
        // nothing is stored.
        if (mITextBook != null && mPage != null) {
            mITextBook.getContentView().setHighLight(mPage, from, to, color, note);
        } else {
            Toast.makeText(mCtx, R.string.message_loading_content, Toast.LENGTH_SHORT).show();
        }
    }

    public void setHighLightWithNote(final int from, final int to, final int color, final String note, final Context ctx) {

        String note1 = "";

        // Page offsets become book offsets by adding the page's start: startOffset 1000, from 10
        // and to 25 query 1010 to 1025.
        int actualFromOffset = mPage.getStartOffset() + from;
        final List<Highlight> l = mITextBook.getContentView().
                getHighLightRangeFor(mPage.getBookId(), mPage.getContentType(), mPage.getContentId(),
                        actualFromOffset, actualFromOffset + (to - from));

        // The notes of existing highlights in the range are joined, each followed by a newline,
        // and shown for editing.
        if (l != null && !l.isEmpty()) {
            for (Highlight h : l) {
                note1 += h.getNote() + "\n";
            }

            final String finalNotes = note1;
            new NoteDialog(ctx, note1, new NoteDialog.Idismiss() {
                @Override
                public void onDimiss(String newNote) {

                    // Nothing is saved when both the old and new text are empty. Otherwise a save
                    // happens if the new text is empty or differs from the joined notes ignoring
                    // case, so text left the same saves nothing.
                    if (TextUtils.isEmpty(finalNotes) && TextUtils.isEmpty(newNote)) {
                        return;
                    } else {

                        if (TextUtils.isEmpty(newNote) || !newNote.equalsIgnoreCase(finalNotes)) {


                            if (mITextBook != null && mPage != null) {
                                // Both the original note argument and the edited text are passed;
                                // finishActionMode runs when the ContentView reports done.
                                mITextBook.getContentView().setHighLight(mPage, from, to,
                                        color, note, newNote, new HighLightCallback() {
                                            @Override
                                            public void done() {
                                                finishActionMode();
                                            }
                                        }
                                );
                            }


                        }
                    }
                }
            }).show();
        } else {
            // With no existing highlight, the dialog starts empty and only non-empty text is
            // saved.
            new NoteDialog(ctx, "", new NoteDialog.Idismiss() {
                @Override
                public void onDimiss(String newNote) {

                    if (TextUtils.isEmpty(newNote)) {
                        return;
                    } else {
                        if (mITextBook != null && mPage != null) {
                            mITextBook.getContentView().setHighLight(mPage, from, to,
                                    color, note, newNote, new HighLightCallback() {
                                        @Override
                                        public void done() {
                                            finishActionMode();
                                        }
                                    }
                            );
                        }
                    }
                }
            }).show();
        }
    }

    public Page getPage() {
        return mPage;
    }


    /**
     * Note editor dialog that shows the current time, starts with oldContent, and reports the
     * edited text through Idismiss whenever it is dismissed.
     */
    static class NoteDialog extends Dialog implements DialogInterface.OnDismissListener {
        Idismiss mIdismissl;
        public Context ctx;
        String oldContent;
        EditText content;

        public NoteDialog(Context context, String oldContent, Idismiss iIdismiss) {
            super(context);
            this.oldContent = oldContent;
            ctx = context;
            this.mIdismissl = iIdismiss;
            setOnDismissListener(this);
        }

        interface Idismiss {
            void onDimiss(String s);

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.view_note_dialog);

            android.widget.TextView date = (android.widget.TextView) findViewById(R.id.date);
            // The timestamp uses a fixed pattern with the English locale, whatever the device
            // locale.
            date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime()));

            content = (EditText) findViewById(R.id.note_body);
            content.setText(oldContent);

            TextView back = (TextView) findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before dismissing, and the dismissal then triggers
                    // onDismiss below.
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                    dismiss();
                }
            });
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {

            // Runs for any dismissal, including back-button or outside-tap cancels, so the text is
            // reported even when the back view was not pressed.
            if (mIdismissl != null) {
                mIdismissl.onDimiss(
                        content.getText().toString()
                );
            }
        }

        @Override
        public void show() {
            super.show();


        }

    }
}
