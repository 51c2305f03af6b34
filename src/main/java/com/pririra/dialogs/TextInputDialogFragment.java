/*
 * Builds an AlertDialog around a single EditText whose title comes from the arguments. OK sends
 * the entered text with RESULT_OK, and Cancel sends "" with RESULT_CANCELED; both go under
 * EXTRA_TEXT to the target fragment. The soft keyboard is hidden before each result and again when
 * the fragment pauses. The keyboard type depends on the target request code.
 */
package com.pririra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// dialog with an edittext that returns the entered text
public class TextInputDialogFragment extends BaseDialogFragment
{
    public static final String EXTRA_TEXT =
            "com.pririra.text";
    private static final String EXTRA_TITLE =
            "com.pririra.title";

    /**
     * The title goes into the arguments so a recreated dialog shows it again.
     */
    public static TextInputDialogFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_TITLE, title);

        TextInputDialogFragment fragment = new TextInputDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = "";
        if(getArguments() != null) {
            title = (String) getArguments().getSerializable(EXTRA_TITLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // long titles are shown as the message
        if(title != null && title.length() > 50) {
            // Titles over 50 characters go in the message area; a 51-character title is shown as
            // the message, with no title.
            builder.setMessage(title);
        }else {
            builder.setTitle(title);
        }

        final EditText input = new EditText(getActivity());
        // Specify the type of input expected

        if(getTargetRequestCode() == 11) //numeric input for request code 11
        {
            // Request code 11 gives a number-only keyboard; every other code gives plain text.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(getString("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is read at click time, so an empty field sends "" with RESULT_OK.
                String enteredText = input.getText().toString();

                sendResult(Activity.RESULT_OK, enteredText);
            }
        });
        builder.setNegativeButton(getString("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                sendResult(Activity.RESULT_CANCELED, "");
                // The target receives the result before the dialog is cancelled.
                dialog.cancel();
            }
        });

         return builder.create();
    }

    private void sendResult(int resultCode, String text) {
        //hide the keyboard
        if(getDialog() != null && getDialog().getWindow() != null) {
            // The keyboard is hidden before the target check, so it is hidden even when no one
            // receives the result.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_TEXT, text);
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public void onPause()
    {
        // Hides the keyboard before the fragment pauses.
        dismissKeyboard(); //hide keyboard when paused
        super.onPause();

    }

    /**
     * Uses the activity's decor view window token; when there is no token or no input manager,
     * nothing is done.
     */
    private void dismissKeyboard()
    {
        try {
            if (getActivity() != null) {
                InputMethodManager keyboard = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null && getActivity().getWindow().getDecorView().getWindowToken()!= null) {
                    keyboard.hideSoftInputFromWindow(
                            getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
