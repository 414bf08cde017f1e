/*
 * Builds a yes/no alert from a title, sub title and question kept in the fragment arguments, and
 * passes the pressed button on to the host activity when that activity implements DialogActions.
 * The texts travel in the arguments Bundle, which the fragment manager restores when it recreates
 * the dialog. Fields set on the instance would not survive that.
 */
package com.evvavik.alqalam.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

/**
 * Yes/no question; the answer goes to the host activity, which implements DialogActions.
 */
public class ConfirmationDialog extends DialogFragment {

    /**
     * Keys shared by newInstance, which writes the arguments, and onCreateDialog, which reads them
     * back.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_SUB_TITLE = "subTitle";
    private static final String ARG_QUESTION = "question";

    public interface DialogActions {
        void onYesButtonClicked();

        void onCancelButtonClicked();
    }

    /**
     * A null title or sub title is left out.
     */
    public static ConfirmationDialog newInstance(String title, String subTitle, String question) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUB_TITLE, subTitle);
        args.putString(ARG_QUESTION, question);
        // Arguments rather than constructor parameters, because a recreated DialogFragment is
        // built with the no-argument constructor and gets only its saved arguments back.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        String subTitle = getArguments().getString(ARG_SUB_TITLE);
        String question = getArguments().getString(ARG_QUESTION);
        // For a sub title "Chapter 3" and a question "Delete?", the message is "Chapter 3", a
        // blank line, then "Delete?". A null or empty sub title leaves just "Delete?".
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(TextUtils.isEmpty(subTitle) ? question : subTitle + "\n\n" + question)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A host that does not implement DialogActions, or a fragment with no
                        // activity, gets no call; the button only closes the dialog.
                        if (getActivity() instanceof DialogActions)
                            ((DialogActions) getActivity()).onYesButtonClicked();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof DialogActions)
                            ((DialogActions) getActivity()).onCancelButtonClicked();
                    }
                });
        // Both null and "" leave the dialog without a title.
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        return builder.create();
    }
}
