/*
 * Gives fragment-hosting activities key-based text lookup with resource fallback, crash reporting
 * tagged with the logged-in user, a one-button alert dialog, custom toasts and a stack-frame
 * method-name helper. getString calls isSupportedLanguage to decide whether a missing key is
 * reported, and both report through crashErrorHandling with mode 1, which starts SendErrorService.
 * The shorter displayToast overloads fill in defaults and end in the six-argument form. glob holds
 * the Common singleton used for translations and crash data.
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

import java.util.Locale;

/**
 * Fragment-hosting counterpart of BaseActivity. Here missing strings are reported only for
 * supported locales, a mode of 0 pops the fragment back stack, and toasts default to
 * "darkbluealpha".
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
    /**
     * Package-visible and not final, so crashErrorHandling fetches the singleton again if it has
     * become null.
     */
    Common glob = Common.getInstance();

    /**
     * The constants are public so that other classes can pass toast options and mode values.
     * TOAST_TOP equals TOAST_SHORT and TOAST_NO_IMAGE.
     */
    public static final int TOAST_NO_IMAGE = 0;
    public static final int TOAST_CENTER = 1;
    public static final int TOAST_BOTTOM = 2;
    public static final int TOAST_TOP = 0;
    public static final int TOAST_SHORT = 0;
    public static final int TOAST_LONG = 1;
    /**
     * Offsets are in dp and scaled by density in displayToast; e.g. TOAST_OFFSET_TOP at density
     * 3.0 is 180 pixels.
     */
    public static final int TOAST_OFFSET_TOP = 60;
    public static final int TOAST_OFFSET_BOTTOM = 50;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { //Save the user's current state
        System.out.println("Base " + this.getClass().getSimpleName() + " onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the Common translation if non-empty, else the string resource of that name, else the
     * key itself. For example, getString("OK") with no translation and no resource named OK
     * returns "OK".
     */
    public String getString(String resourceName) {
        try {
            String s = null;
            s = glob.getTranslatedString( resourceName);
            int len = 0;
            if (s == null || s.isEmpty()) {
                // The id is looked up through the application object held in Common and its
                // package name, while the text is then read through this activity's resources.
                int id = glob.myApp.getApplicationContext().getResources().getIdentifier(resourceName, "string", glob.myApp.getPackageName());
                if (id != 0)
                    s = getResources().getString(id);
            }
            if (s != null)
                len = s.length();
            if (len != 0) {
                return s;
            } else //not supported language return the english
            {
                // only report missing strings for supported languages
                if (isSupportedLanguage())
                    crashErrorHandling(null, "BaseFragment getString=" + resourceName, 1);
                return resourceName;
            }
        } catch (Exception e) {
            // Lookup exceptions are reported whatever the locale, and the key is returned.
            crashErrorHandling(e, "BaseFragment getString=" + resourceName, 1);
            return resourceName;
        }
    }

    /**
     * Substring test on the default locale's string form, so "de_DE" matches "de", and a code
     * found anywhere in it counts; the loop keeps scanning after a match, and any exception leaves
     * the result false.
     */
    public boolean isSupportedLanguage() {
        boolean isSupported = false;
        try {
            String defloc = Locale.getDefault().toString();
            String supportedCodes[] = {"en", "es", "it", "de", "fr", "nl", "pt", "da", "sv", "no", "nb", "fi", "pl", "tr", "hr", "cs", "ja", "ko", "zh", "el", "ru"};

            for (String code : supportedCodes) {
                if (defloc.contains(code)) {
                    isSupported = true;
                }
            }

        } catch (
                Exception e) {
            e.printStackTrace();
            // If this check ever fails, it reports with mode 1, which sends a report and
            // does not pop the back stack.
            crashErrorHandling(e, "BaseFragmentActivity isSupportedLanguage", 1);
        }
        return isSupported;
    }

    public void crashErrorHandling(final Exception ex, String MethodOrtherInfoTxt, final int mode) {
        if (glob == null)
            glob = Common.getInstance();
        // The exception's trace is printed here before any user data is added; ex is null for
        // missing strings.
        if (ex != null)
            ex.printStackTrace();
        try {
            //get User data
            LoginResponse loginResponse;
            // User name, account type and id are appended with no separator after the caller's
            // text; if reading them fails, only the trace is printed and the text goes out
            // unchanged.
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

            // A mode of 0 drops the current fragment instead of sending a report, so a
            // failing screen is left rather than rebuilt. The pop runs asynchronously.
            if (mode == 0) {
                System.out.println("crashErrorHandling popbackstack");
                getSupportFragmentManager().popBackStack();

            } else {
                // Any other mode starts SendErrorService with an extra naming this class; a
                // failure to start it is only printed.
                Intent sendErrorService = new Intent(this, SendErrorService.class);
                sendErrorService.putExtra("extraCrashInfo", "BaseFragmentActivity ");
                startService(sendErrorService);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * ************************************************************ custom toasts *****************************************************************
     */
    public void displayToast(String message, final int length, final int align, final int offset, final int imageId, final int colorId) {

        try {
            // A null or empty message, or a finishing activity, shows nothing, and exceptions
            // below are only printed.
            if (message != null && !message.isEmpty() && !this.isFinishing()) {
                //Inflates the Toast layout to be used
                final LayoutInflater inflater = LayoutInflater.from(this);
                // Inflate the layout of the Toast
                final View toastView = inflater.inflate(R.layout.hptoast, null);
                // Use the root layout reference to set the color programatically from code
                final View toastLayout = toastView.findViewById(R.id.toast_layout_root);

                // Set the background color of the Toast
                if (colorId != 0) {
                    // Runs only for a non-zero colorId; 0, as when the colour name is not found,
                    // leaves the layout's own background.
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
                // Converts dp to pixels, e.g. offset 60 at density 2.0 gives 120.
                final int offsetPixels = Math.round(offset * scale);

                // TOAST_TOP (0) puts the toast at the top, TOAST_CENTER (1) in the centre, and
                // TOAST_BOTTOM or any other value at the bottom, all with the same y offset.
                if (align == TOAST_TOP) {
                    toast.setGravity(Gravity.TOP, 0, offsetPixels);
                } else if (align == TOAST_CENTER)
                    toast.setGravity(Gravity.CENTER, 0, offsetPixels);
                else
                    toast.setGravity(Gravity.BOTTOM, 0, offsetPixels);

                // The literal 0 is the TOAST_SHORT value; any other length gives a long toast.
                if (length == 0)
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
        // Shorter overloads pass defaults to the six-argument form with the "darkbluealpha"
        // colour; image id 0 means no image.
        displayToast(message, length, align, offset, imageId, getColorResId("darkbluealpha"));
    }

    public void displayToast(String message, final int length, final int align, final int offset) {
        displayToast(message, length, align, offset, 0, getColorResId("darkbluealpha"));
    }

    public void displayToast(String message, final int length, final int align) {
        int offset = 0;
        // Default offset by alignment: 60 dp for top, 50 for bottom, 0 for centre or any other
        // value, so align 1 gives a centred toast with no shift.
        if (align == TOAST_TOP)
            offset = TOAST_OFFSET_TOP;
        else if (align == TOAST_BOTTOM)
            offset = TOAST_OFFSET_BOTTOM;
        displayToast(message, length, align, offset, 0, getColorResId("darkbluealpha"));
    }

    public void displayToast(String message, final int length) {
        displayToast(message, length, TOAST_BOTTOM, TOAST_OFFSET_BOTTOM, 0, getColorResId("darkbluealpha"));
    }

    public void displayToast(String message) {
        // With only a message the toast is long and 50 dp from the bottom.
        displayToast(message, TOAST_LONG, TOAST_BOTTOM, TOAST_OFFSET_BOTTOM, 0, getColorResId("darkbluealpha"));
    }

    public int getDrawableResId(String name) {
        int resId = 0;
        try {
            // getIdentifier takes "type/name" with a null type and returns 0 when no drawable has
            // that name.
            resId = getResources().getIdentifier("drawable/" + name, null, getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Public, so callers can resolve colour names for the six-argument displayToast; 0 means not
     * found.
     */
    public int getColorResId(String name) {
        int resId = 0;
        try {
            resId = getResources().getIdentifier("color/" + name, null, getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    void showMessage(final String title, final String message) {
        try {
            // No dialog for a finishing activity; if building or showing throws, a short system
            // toast shows just the message, without the title.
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
     * Returns the method name at index 3: of the current thread's stack when ex is null, otherwise
     * of the exception's own trace, three frames out from where it was created. Any failure, such
     * as a trace shorter than four frames, gives "".
     */
    public String getMethodName(final Exception ex) {
        String methodName = "";
        try {
            if (ex == null) {
                final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                methodName = stackTrace[3].getMethodName();
            } else methodName = ex.getStackTrace()[3].getMethodName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return methodName;
    }

    /**
     * The debug toast methods are empty; calls show nothing unless a subclass overrides them.
     */
    public void displayToastDebugInfo(String errmsg) {
    }

    protected void displayToastDebugWarning(String errmsg) {
    }


    public void displayToastDebugError(final String errmsg) {
    }

}
