/*
 * Shows a two-row list, Email and Message, and passes the chosen label to the target fragment
 * under EXTRA_CONTEST_SHARE with RESULT_OK. Cancel sends the string "Cancel", also with RESULT_OK,
 * so callers compare the extra's value.
 */
package com.pririra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class ShareDialogFragment extends BaseDialogFragment
{
    public static final String EXTRA_CONTEST_SHARE = "com.pririra.share";

    public static ShareDialogFragment newInstance() {
        ShareDialogFragment fragment = new ShareDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
            // The untranslated labels are also the exact values the caller receives.
            final String[] shareArray = { "Email", "Message" };
            String cancelString = getString("Cancel");
            String title = "PririRa Contest";  //TODO localization, if needed

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title)
                    .setItems(shareArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int indexSelected) {
                            // Index 0 sends "Email" and index 1 sends "Message".
                            sendResult(shareArray[indexSelected]);
                            return;
                        }
                    })
                    .setNeutralButton(cancelString, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String noAnswer = "Cancel";
                            sendResult(noAnswer);
                            return;
                        }
                    });

            return builder.create();
    }

    private void sendResult(String share) {
        // With no target fragment nothing is delivered.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_CONTEST_SHARE, share);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        return;

    }
}
