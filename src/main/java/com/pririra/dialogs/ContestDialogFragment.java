/*
 * Shows a list of three contest choices and passes the chosen label to the target fragment's
 * onActivityResult under EXTRA_CONTEST_SOCIAL_NETWORK. The result code is always RESULT_OK, even
 * for Cancel, which sends the string "Cancel". Callers must therefore tell the choices apart by
 * the extra's value.
 */
package com.pririra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class ContestDialogFragment extends BaseDialogFragment
{
    public static final String EXTRA_CONTEST_SOCIAL_NETWORK = "com.pririra.socialnetwork";

    public static ContestDialogFragment newInstance() {
        return new ContestDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {

            // These literal labels are both the displayed rows and the values returned to the
            // caller.
            final String[] socialNetworkArray = { "Facebook Contest", "Twitter Contest", "Instagram Contest" };
            String cancelString = getString("Cancel");
            String title = "PririRa Contest";  //TODO localization, if needed

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title)
                    .setItems(socialNetworkArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int indexSelected) {
                            // The tapped row index maps straight into the same array, so index 1
                            // sends "Twitter Contest".
                            sendResult(socialNetworkArray[indexSelected]);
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

        } catch(Exception e) {
            e.printStackTrace();
            // If building the dialog fails, a report is sent (type 1) and the default dialog from
            // super is returned instead.
            crashErrorHandling(e, "contestDialogFragment onCreateDialog", 1); //1 sends an error report

            return super.onCreateDialog(savedInstanceState);
        }
    }

    private void sendResult(String socialNetwork) {
        // With no target fragment the choice is silently dropped.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_CONTEST_SOCIAL_NETWORK, socialNetwork);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        return;

    }
}
