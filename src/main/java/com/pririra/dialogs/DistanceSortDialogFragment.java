/*
 * Offers six distance-sort choices and hides the Landmarks and Neighborhoods rows, by blanking
 * their text, when HotelSearchResults has none for them. Tapping a row sends the translated label
 * at that index under EXTRA_DISTANCE_SORTTYPE with RESULT_OK. Cancel sends NO_SELECTION, which
 * sendResult turns into RESULT_CANCELED with an empty intent. English gets a fixed title; other
 * languages get the same list with no title.
 */
package com.pririra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pririra.activity.Common;
import com.pririra.singletons.HotelSearchResults;

import static com.pririra.data.ConstantsKt.NO_SELECTION;

public class DistanceSortDialogFragment extends BaseDialogFragment
{
    public static final String EXTRA_DISTANCE_SORTTYPE = "com.pririra.distancesorttype";

    public static DistanceSortDialogFragment newInstance() {
        return new DistanceSortDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {

        // The order matters: indices 4 and 5 are blanked below, and sendResult rebuilds this same
        // array to turn the index back into a label.
        final String[] distanceSortArray = {
                getString("CurrentLocation"),
                getString("CityCenter"),
                getString("Address"),
                getString("Zip"),
                getString("Landmarks"),
                getString("Neighborhoods")
        };

            String cancelString = getString("Cancel");

            HotelSearchResults hsr = HotelSearchResults.getInstance(); //landmarks or neighborhoods may not exist or may be fetched in a delayed way

            if(hsr.getLandmarks(null) == null || hsr.getLandmarks(null).size()==0) {
                // A blanked row keeps its position, so the indices of the other rows stay the
                // same.
                distanceSortArray[4] = ""; //if none, blank the option
            }

            // Neighborhoods are looked up through getLandmarks, keyed by the translated
            // "Neighborhoods" string; the list for the null key is the one used for Landmarks
            // above.
            if(hsr.getLandmarks(getString("Neighborhoods")) == null || hsr.getLandmarks(getString("Neighborhoods")).size()==0) {
                distanceSortArray[5] = ""; //if none, blank the option
            }

            // Both branches build the same list and Cancel button; the only difference is whether
            // a title is set.
            if(Common.getInstance().isLanguage("en")) {
                String title = "Choose a Distance Sort";
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title)
                    .setItems(distanceSortArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int indexSelected) {
                            sendResult(indexSelected);
                            return;
                        }
                    })
                    .setNeutralButton(cancelString, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            int noAnswer = NO_SELECTION;
                            sendResult(noAnswer);
                            return;
                        }
                    });

            return builder.create();
            } else //no setTitle
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(distanceSortArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int indexSelected) {
                        sendResult(indexSelected);
                        return;
                    }
                })
                        .setNeutralButton(cancelString, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                int noAnswer = NO_SELECTION;
                                sendResult(noAnswer);
                                return;
                            }
                        });

                return builder.create();
            }
        } catch(Exception e) {
            e.printStackTrace();
            // After reporting (type 1), control falls through to super's default dialog.
            crashErrorHandling(e, "distanceSortDialog", 1); //1 sends an error report
        }

        return super.onCreateDialog(savedInstanceState);
    }

    private void sendResult(int indexSelected) {
        if (getTargetFragment() == null) {
            return;
        }

        //9999 means cancelled
        if(indexSelected == NO_SELECTION) {
            getTargetFragment()
                    .onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
            return;
        }

        //otherwise return the string representing item selected
        final String[] distanceSortArray = {
                getString("CurrentLocation"),
                getString("CityCenter"),
                getString("Address"),
                getString("Zip"),
                getString("Landmarks"),
                getString("Neighborhoods")
        };

            // setItems only supplies indices 0 to 5, so this stays in bounds. For example, index 2
            // returns getString("Address") from the unblanked array.
            String valueToReturn = distanceSortArray[indexSelected];

            Intent i = new Intent();
            i.putExtra(EXTRA_DISTANCE_SORTTYPE, valueToReturn);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
            return;

    }
}
