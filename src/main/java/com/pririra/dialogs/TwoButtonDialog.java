/*
 * Shows a title, a message and two buttons whose texts come from the arguments. The positive
 * button sends RESULT_OK and the negative button RESULT_CANCELED, each with an empty intent, to
 * the target fragment's onActivityResult with its request code. The dialog is not cancelable, so a
 * result only comes from a button.
 */
package com.pririra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class TwoButtonDialog extends BaseDialogFragment
{
    public static final String EXTRA_MESSAGE =
            "com.pririra.message";
    public static final String EXTRA_TITLE =
            "com.pririra.title";
    public static final String EXTRA_POSITIVE_BUTTON_TEXT =
            "com.pririra.positivebuttontext";
    public static final String EXTRA_NEGATIVE_BUTTON_TEXT =
            "com.pririra.negativebuttontext";

    /**
     * All four texts go into the arguments so a recreated dialog shows the same content.
     */
    public static TwoButtonDialog newInstance(String title, String message, String positiveButtonText, String negativeButtonText) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MESSAGE, message);
        args.putSerializable(EXTRA_TITLE, title);
        args.putSerializable(EXTRA_POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putSerializable(EXTRA_NEGATIVE_BUTTON_TEXT, negativeButtonText);

        TwoButtonDialog fragment = new TwoButtonDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = "";
        String message = "";
        // These literal defaults apply only when there are no arguments; otherwise each value is
        // replaced, even by null.
        String positiveButtonText = "OK";
        String negativeButtonText = "Cancel";

        if(getArguments() != null) {
            title = (String) getArguments().getSerializable(EXTRA_TITLE);
            message = (String) getArguments().getSerializable(EXTRA_MESSAGE);
            positiveButtonText = (String)getArguments().getSerializable(EXTRA_POSITIVE_BUTTON_TEXT);
            negativeButtonText = (String)getArguments().getSerializable(EXTRA_NEGATIVE_BUTTON_TEXT);
        }

        // setCancelable(false) stops the back key and touches outside from closing the dialog, so
        // one of the two buttons must be used.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendResult(Activity.RESULT_OK);
                            }
                        }).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                })
                .create();
    }

    private void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }
        // The intent carries no extras; only the result code tells the caller which button was
        // pressed.
        Intent i = new Intent();

        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
