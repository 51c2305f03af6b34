/*
 * Shows a DatePicker inside an AlertDialog, set up from the date, title and min/max bounds that
 * newInstance stores in the arguments. Every change in the picker updates mDate and writes it back
 * into the arguments. OK sends mDate under EXTRA_DATE with RESULT_OK to the target fragment. The
 * dialog is dismissed whenever the fragment pauses.
 */
package com.pririra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.pririra.activity.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends BaseDialogFragment
{
    /**
     * Used both as the argument key for the starting date and as the result extra key read by the
     * target.
     */
    public static final String EXTRA_DATE =
            "com.pririra.date";
    private static final String EXTRA_TITLE =
            "com.pririra.title";
    private static final String EXTRA_MIN_DATE =
            "com.pririra.mindate";
    private static final String EXTRA_MAX_DATE =
            "com.pririra.maxdate";

    private Date mDate;

    /**
     * minDate and maxDate are epoch milliseconds passed to DatePicker's bounds. null is returned
     * only if filling the bundle throws.
     */
    public static DatePickerFragment newInstance(Date date, String title, long minDate, long maxDate) {
        try {
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_DATE, date);
            args.putSerializable(EXTRA_TITLE, title);
            args.putLong(EXTRA_MIN_DATE, minDate);
            args.putLong(EXTRA_MAX_DATE, maxDate);

            DatePickerFragment fragment = new DatePickerFragment();
            fragment.setArguments(args);

            return fragment;
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try
        {
            // Without arguments, both bounds stay 0 and the title stays empty.
            long minDate = 0;
            long maxDate = 0;
            String title = "";
            if(getArguments() != null) {
                mDate = (Date) getArguments().getSerializable(EXTRA_DATE);
                title = (String) getArguments().getSerializable(EXTRA_TITLE);
                minDate = getArguments().getLong(EXTRA_MIN_DATE);
                maxDate = getArguments().getLong(EXTRA_MAX_DATE);
            }

            // Create a Calendar to get the year, month, and day
            Calendar calendar = Calendar.getInstance();
            // A null date from the arguments makes this throw; the catch below then falls back to
            // super's dialog.
            calendar.setTime(mDate);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which matches what DatePicker.init expects, so March
            // is passed as 2.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Inflate the layout for this fragment
            View v = getActivity().getLayoutInflater().inflate(R.layout.datepicker, null);
            // The cast requires the root of R.layout.datepicker to be a DatePicker itself.
            final DatePicker datePicker = (DatePicker)v;

            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    // Translate year, month, day into a Date object using a calendar
                    mDate = new GregorianCalendar(year, month, day).getTime();

                    // Update argument to preserve selected value on rotation
                    if(mDate != null && getArguments() != null) {
                        getArguments().putSerializable(EXTRA_DATE, mDate);
                    }
                }
            });

            // Both bounds are in milliseconds, the same units newInstance received.
            datePicker.setMinDate(minDate);
            datePicker.setMaxDate(maxDate);
            
            String okString = getString("OK");

            return new AlertDialog.Builder(getActivity())
                    .setView(v)
                    .setTitle(title)
                    .setPositiveButton(okString,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only OK delivers a result; any other way of closing sends
                                    // nothing.
                                    sendResult(Activity.RESULT_OK);
                                }
                            })
                    .create();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Reached only when building the dialog threw.
        return super.onCreateDialog(savedInstanceState);
    }

    private void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_DATE, mDate);
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    //dismiss the dialog when paused
    @Override
    public void onPause(){
        super.onPause();
        try {
            // Dismissing on pause means leaving the screen closes the picker without sending a
            // result.
            dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
