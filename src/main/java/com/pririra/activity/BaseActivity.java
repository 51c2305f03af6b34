/*
 * Supplies its activity subclasses with key-based text lookup that falls back to string resources,
 * crash reporting tagged with the logged-in user, a one-button alert dialog and a custom toast
 * built from a layout. getString reports keys that resolve to nothing through crashErrorHandling,
 * and showMessage labels its button through getString. The shorter displayToast overloads fill in
 * defaults and all end in the six-argument form. The Common singleton in glob and the login data
 * from LoginObj are the outside state it reads.
 */
package com.pririra.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pririra.response.LoginResponse;
import com.pririra.services.SendErrorService;
import com.pririra.singletons.LoginObj;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Common singleton taken once at construction; used for translations in getString and for
     * staging crash data in crashErrorHandling.
     */
    private final Common glob = Common.getInstance();


    /**
     * Option codes read by displayToast; TOAST_TOP, TOAST_SHORT and TOAST_NO_IMAGE are all 0, so a
     * value's meaning comes only from the argument slot it is passed in.
     */
    private static final int TOAST_NO_IMAGE = 0;
    private static final int TOAST_CENTER = 1;
    private static final int TOAST_BOTTOM = 2;
    private static final int TOAST_TOP = 0;
    private static final int TOAST_SHORT = 0;
    private static final int TOAST_LONG = 1;

    private static final int TOAST_OFFSET_TOP = 60;
    private static final int TOAST_OFFSET_BOTTOM = 50;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { //Save the user's current state
        // Prints the concrete subclass name, for example "Base <SubclassName>
        // onSaveInstanceState", before the framework saves state.
        System.out.println("Base " + this.getClass().getSimpleName() + " onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void initLocalizedStrings() {
        //overriden
    }

    /**
     * Overloads Context.getString(int) with a lookup by key: the Common translation first, then a
     * string resource of the same name, and when both give null or empty text the key itself is
     * returned and reported. For example, getString("OK") with neither source present returns
     * "OK".
     */
    public String getString(String resourceName) {
        try {
            String s = null;
           s = glob.getTranslatedString( resourceName);
            int len = 0;
            if (s == null || s.isEmpty()) {
                int id = getResources().getIdentifier(resourceName, "string", getPackageName());
                if (id != 0)
                    s = getResources().getString(id);
            }
            if (s != null)
                len = s.length();
            if (len != 0) {
                return s;
            }
            else //not supported language return the english
            {
                // Mode 1 sends a report through SendErrorService. Passing 0 here would
                // recreate the activity on every missing string instead.
                crashErrorHandling(null, "BaseActivity getString=" + resourceName, 1);
                return resourceName;
            }
        } catch (Exception e) {
            // Exceptions during lookup are reported the same way and also yield the key, so
            // callers get text rather than an exception.
            crashErrorHandling(e, "BaseActivity getString=" + resourceName, 1);
            return resourceName;
        }

    }

    /**
     * The three debug toast methods are empty here; calls show nothing unless a subclass overrides
     * them.
     */
    public void displayToastDebugInfo(String errmsg) {
    }

    public void displayToastDebugWarning(String errmsg) {
    }


    public void displayToastDebugError(final String errmsg) {
    }

    /**
     * A mode of 0 recreates the activity; any other value starts SendErrorService. The user
     * details are appended straight after the text with no separator, e.g.
     * "getString=titleuser=...".
     */
    public void crashErrorHandling(final Exception ex, String MethodOrtherInfoTxt, final int mode) {

        // A failure reading login data is only printed, and the report keeps the caller's text
        // unchanged.
        try {
            //get User data
            LoginResponse loginResponse;
            loginResponse = LoginObj.getLoginResponse();
            if (loginResponse != null) {
                String additionalInfo = MethodOrtherInfoTxt + "user=" + loginResponse.getUserName() + " type=" + loginResponse.getAccountType() + " id=" + loginResponse.getAccountID();
                MethodOrtherInfoTxt = additionalInfo;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            //send to server
            glob.setupCrashDebugData(ex, MethodOrtherInfoTxt);

            // setupCrashDebugData has already run at this point, so mode 0 records the data too
            // even though it starts no service; ex is null for a missing string.
            if (mode == 0) {
                recreate();
            } else {
                Intent sendErrorService = new Intent(this, SendErrorService.class);
                sendErrorService.putExtra("extraCrashInfo", "BaseActivity");
                startService(sendErrorService);

            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    void showMessage(final String title, final String message) {
        try {
            // Nothing is shown for a finishing activity; if building or showing the dialog throws,
            // a short system toast shows the message alone, without the title.
            if (!this.isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();

                alertDialog.setCancelable(false); // This blocks the 'BACK' button

                alertDialog.show();
            }
        } catch (Exception e) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads a fixed index of the current thread's stack, so the name depends on how many frames
     * sit above the caller; each extra wrapper call shifts the result by one frame.
     */
    public String getMethodName() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        return stackTrace[2].getMethodName();
    }

    /**
     * ************************************************************ custom toasts *****************************************************************
     */
    public void displayToast(String message, final int length, final int align, final int offset, final int imageId, final int colorId) {

        try {
            // A null or empty message, or a finishing activity, shows nothing; exceptions below
            // are only printed.
            if (message != null && !message.isEmpty() && !this.isFinishing()) {
                //Inflates the Toast layout to be used
                final LayoutInflater inflater = LayoutInflater.from(this);
                // Inflate the layout of the Toast
                final View toastView = inflater.inflate(R.layout.hptoast, null);
                // Use the root layout reference to set the color programatically from code
                final View toastLayout = toastView.findViewById(R.id.toast_layout_root);

                // Set the background color of the Toast
                if (colorId != 0) {
                    // Runs only for a non-zero colorId; 0, as from a colour name that is not
                    // found, leaves the layout's own background.
                    toastLayout.setBackgroundColor(ContextCompat.getColor(this, colorId));
                }

                // Use the ImageView reference to set the image programatically from code
                final ImageView toastImage = (ImageView) toastView.findViewById(R.id.image);

                // Set the Toast image: Optional
                if (imageId != 0)
                    toastImage.setImageResource(imageId);

                // Set the text of the TextView with regular resource string values
                final TextView toastMessage = (TextView) toastView.findViewById(R.id.text);
                toastMessage.setText(message);

                // Make the Toast
                final Toast toast = new Toast(this);

                final float scale = getResources().getDisplayMetrics().density;
                // Converts dp to pixels, e.g. offset 50 at density 1.5 gives Math.round(75.0) =
                // 75.
                final int offsetPixels = Math.round(offset * scale);

                // 0 places the toast at the top and 1 in the centre; 2 and any other value fall
                // through to the bottom, and the same y offset applies in each case.
                if (align == TOAST_TOP)
                    toast.setGravity(Gravity.TOP, 0, offsetPixels);
                else if (align == TOAST_CENTER)
                    toast.setGravity(Gravity.CENTER, 0, offsetPixels);
                else
                    toast.setGravity(Gravity.BOTTOM, 0, offsetPixels);

                // The length is only a flag: 0 is short and anything else is long.
                if (length == TOAST_SHORT)
                    toast.setDuration(Toast.LENGTH_SHORT);
                else
                    toast.setDuration(Toast.LENGTH_LONG);

                toast.setView(toastLayout);

                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void displayToast(String message, final int length, final int align, final int offset, final int imageId) {
        // The shorter overloads pass their defaults to the six-argument form with the "darkblue"
        // colour resource; an image id of 0 means no image is set.
        displayToast(message, length, align, offset, imageId, getColorResId("darkblue"));
    }

    public void displayToast(String message, final int length, final int align, final int offset) {
        displayToast(message, length, align, offset, 0,getColorResId("darkblue") );
    }

    public void displayToast(String message, final int length, final int align) {
        // Default offset per alignment: 60 dp for top, 50 for bottom, and 0 for centre or any
        // other value, e.g. align 1 gives a centred toast with no offset.
        int offset = 0;
        if (align == TOAST_TOP)
            offset = TOAST_OFFSET_TOP;
        else if (align == TOAST_BOTTOM)
            offset = TOAST_OFFSET_BOTTOM;
        displayToast(message, length, align, offset, 0, getColorResId("darkblue"));
    }

    public void displayToast(String message, final int length) {
        displayToast(message, length, TOAST_BOTTOM, TOAST_OFFSET_BOTTOM, 0, getColorResId("darkblue"));
    }
    public void displayToast(String message) {
        displayToast(message, TOAST_LONG, TOAST_BOTTOM, TOAST_OFFSET_BOTTOM, 0, getColorResId("darkblue"));
    }


    public int getDrawableResId(String name) {
        int resId = 0;
        try {
            // A "type/name" string with a null type is accepted by getIdentifier; 0 comes back
            // when no drawable has that name, which displayToast reads as no image.
            resId = getResources().getIdentifier("drawable/" + name, null, getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    private int getColorResId(String name) {
        int resId = 0;
        try {
            resId = getResources().getIdentifier("color/" + name, null, getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
}
