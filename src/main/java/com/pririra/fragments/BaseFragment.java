/*
 * Provides the shared base behaviour for the app's fragments: lifecycle bookkeeping, crash
 * reporting, toasts, dialogs, phone calls, keyboard and network checks, and validation of search
 * dates. Each lifecycle callback appends the subclass name and the calling method to a crash
 * history held in the Common singleton (glob). The same callbacks bind, pause and resume an
 * AsyncTaskResponseHandler that switches the host activity's fragments. The host activity must
 * implement Callbacks, which onAttach captures for navigation such as popFragment. Most helpers
 * catch their own exceptions and pass them to crashErrorHandling, which enriches the text with
 * login and stack data and starts SendErrorService.
 */
package com.pririra.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pririra.activity.Common;
import com.pririra.activity.HotelActivity;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.LocalNotif;
import com.pririra.data.SearchCriteria;
import com.pririra.dialogs.CheckOutDialogFragment;
import com.pririra.dialogs.ContestDialogFragment;
import com.pririra.dialogs.WebViewDialogFragment;
import com.pririra.response.HotelSummaryResponse;
import com.pririra.response.LoginResponse;
import com.pririra.services.SendErrorService;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.Global;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.LoginObj;
import com.pririra.utils.PauseHandler;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

public class BaseFragment extends Fragment {

    /**
     * Lazily created by popDelayed; onPause and onStop remove mDelayRunnable from it so a pending
     * delayed pop is cancelled once the fragment leaves the foreground.
     */
    Handler mDelayHandler;
    Runnable mDelayRunnable;
    /**
     * Used as the label in crash reports, passed to Global.setFromFragmentName in onPause and to
     * popFragment; nothing here assigns it.
     */
    public String mFragmentName;
    /**
     * Created in onCreate and again in onResume if it is null; onResume binds it to the current
     * activity and resumes it, onPause pauses it, and onDestroy unbinds the activity.
     */
    public AsyncTaskResponseHandler mAsyncHandler = null;
    /**
     * Set in onAttach only when the context is an AppCompatActivity, and cleared in onDetach, so
     * it is null outside attachment; popDelayed and crashErrorHandling with mode 0 call through
     * it.
     */
    public Callbacks mCallbacks;
    Common glob = null;
    /**
     * Read by onDestroyView and isWideDetailView; nothing here assigns it.
     */
    View mView = null;
    /**
     * The toast constants share values across roles: TOAST_TOP, TOAST_SHORT and TOAST_NO_IMAGE are
     * all 0, because each is compared against a different displayToast parameter. The two offsets
     * are in dp, not pixels.
     */
    public static final int TOAST_NO_IMAGE = 0;
    public static final int TOAST_CENTER = 1;
    public static final int TOAST_BOTTOM = 2;
    public static final int TOAST_TOP = 0;
    public static final int TOAST_LONG = 1;
    public static final int TOAST_SHORT = 0;
    public static final int TOAST_OFFSET_BOTTOM = 50;
    public static final int TOAST_OFFSET_TOP = 60;

    /**
     * Request codes passed to setTargetFragment or requestPermissions so that results coming back
     * to this fragment can be told apart.
     */
    public static final int REQUEST_CODE_DATE_CHECKIN = 0;
    public static final int REQUEST_CODE_DATE_CHECKOUT = 1;
    public static final int REQUEST_CODE_DIALOG_PROGRESS = 2;
    public static final int REQUEST_CODE_WEBSITE_GROUPFORM = 3;
    public static final int REQUEST_CODE_SEARCH_DIALOG = 4;
    public static final int REQUEST_CODE_NUM_GUESTS = 5;
    public static final int REQUEST_CODE_WEBSITE_SEARCH = 6;
    public static final int REQUEST_CODE_BOOKING_SUCCESS = 7;

    public static final int REQUEST_CODE_DISTANCE_SORT = 8;
    public static final int REQUEST_CODE_ADDRESS = 9;
    public static final int REQUEST_CODE_ZIP = 10;
    public static final int REQUEST_CODE_NUMROOMS = 11;
    public static final int REQUEST_CODE_SOCIAL_NETWORK = 12;
    public static final int REQUEST_CODE_SHARE = 13;
    public static final int REQUEST_CODE_FEEDBACK = 14;

    public static final int REQUEST_CODE_CHECKOUT = 15;

    public static final int REQUEST_CODE_PLACES_AUTOCOMPLETE = 16;


    /**
     * Only MY_PERMISSIONS_CALL_PHONE is handled in onRequestPermissionsResult; any other code
     * falls through the switch without action.
     */
    public static final int MY_PERMISSIONS_CALL_PHONE = 1;
    public static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 2;

    /**
     * Tags under which dialogs are registered with the FragmentManager, so an earlier instance can
     * be found by tag and removed before a new one is shown.
     */
    public static final String DIALOG_DATE = "date";
    public static final String DIALOG_SOCIAL_NETWORK = "socialNetwork";
    public static final String DIALOG_DISTANCE_SORT = "distanceSort";
    public static final String DIALOG_PROGRESS = "progress";
    public static final String DIALOG_NUMGUESTS	 = "numGuests";
    public static final String DIALOG_WEBSITE = "website";
    public static final String DIALOG_TEXT = "text";

    public static final String DIALOG_SEARCH = "search";
    public static final String DIALOG_SHARE = "share";


    public static final String DIALOG_CHECKOUT_WEBVIEW = "checkOutWebView";

    public static final String DIALOG_WEBVIEW = "webView";

    /**
     * Holds the number between the permission request in checkPermissionAndMakePhoneCall and the
     * answer in onRequestPermissionsResult.
     */
    public String mPendingRawPhoneNumber = null;
    public BaseFragment()
    {
        super();
    }


    /**
     * Reads the R.bool.isTablet resource of the current activity and returns false when the
     * fragment has no activity; other methods use glob.isTablet instead.
     */
    public Boolean isTablet()
    {
        if (getActivity() != null && getActivity().getResources() != null) {
            return getActivity().getResources().getBoolean(R.bool.isTablet);
        }
        return false;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof AppCompatActivity) {
            mCallbacks = (Callbacks) activity;
        }
        else
        {
            System.out.println("when is context not an activity?");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        glob = Common.getInstance();
        mAsyncHandler = new AsyncTaskResponseHandler();
        saveHistory();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // glob and mAsyncHandler are re-created here in case onCreate did not run on this
            // instance, because the calls below dereference both.
            if (glob == null)
                glob = Common.getInstance();

            if (mAsyncHandler == null)
                mAsyncHandler = new AsyncTaskResponseHandler();

            saveHistory();
            // Rebinding on every resume points the handler at the current activity; the cast
            // assumes the host is an AppCompatActivity.
            mAsyncHandler.setActivity((AppCompatActivity)getActivity());
            mAsyncHandler.resume();

             String name = this.getClass().getSimpleName();
            System.out.println( name + " onResume");
        }
        catch (Exception exc)
        {
            crashErrorHandling(exc, mFragmentName + " onResume", 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try
        {
            String name = this.getClass().getSimpleName();
            if (mView != null && glob.isTablet(getActivity()))
            {
                ViewGroup parent = (ViewGroup) mView.getParent();
                if (parent != null)
                {
                    parent.removeAllViews();
                }
            }
            mView = null;
        }
        catch (Exception exception)
        {
            crashErrorHandling(exception, mFragmentName + " onDestroyView",1);
        }
    }


    @Override
    public void onDestroy()
    {
        try {
            super.onDestroy();
            saveHistory();
            // Unbinding the activity makes processMessage ignore any message delivered after
            // destruction.
            mAsyncHandler.setActivity(null);
        }
        catch (Exception exception)
        {
            crashErrorHandling(exception, mFragmentName + " onDestroy",1);
        }
    }


    @Override
    public void onPause() {
        try {
            super.onPause();
            // Without a name the fragment is not recorded in Global, and debugLog here discards
            // the note because its body is empty.
            if (mFragmentName == null) {
                debugLog("missing mFragmentName onPause!");
            }
            else
                Global.setFromFragmentName( mFragmentName );

            // Pausing the handler pairs with resume in onResume; after pausing, the delayed pop
            // posted by popDelayed is also removed.
            mAsyncHandler.pause();
            saveHistory();
            if (mDelayHandler != null && mDelayRunnable != null)
                mDelayHandler.removeCallbacks(mDelayRunnable);
        } catch (Exception exception) {
            crashErrorHandling(exception, mFragmentName + " onPause",1);
        }
    }

    @Override
    public void onStop() {
        if (mDelayHandler != null && mDelayRunnable != null)
            mDelayHandler.removeCallbacks(mDelayRunnable);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // A call is placed only when the first result is granted and a number is pending; a
        // cancelled request gives empty arrays and places no call. The pending number is cleared
        // whatever the answer.
        switch (requestCode) {
            case MY_PERMISSIONS_CALL_PHONE:
            {
                try
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && mPendingRawPhoneNumber != null)
                    {
                        placePhoneCall( Common.getTelUrl(mPendingRawPhoneNumber) );
                    }
                    mPendingRawPhoneNumber = null;

                }
                catch (Exception exception) {
                    crashErrorHandling(exception, mFragmentName + " onRequestPermissionsResult",1);
                }
                return;
            }
        }
    }

    @Override
    public void onLowMemory()
    {
        try {
            super.onLowMemory();
            saveHistory();
        }
        catch (Exception exception) {
            crashErrorHandling(exception, mFragmentName + " onLowMemory",1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try {
            super.onConfigurationChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
            } 	else if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
            {

            }
        }
        catch (Exception exception) {
            crashErrorHandling(exception, mFragmentName + " onConfigChanged",1);
        }
    }

    /**
     * The empty methods below are hooks that subclasses override; here they do nothing.
     */
    public void updateUI() {
    }

    /**
     * Tablets never dial; they show the number in a dialog instead. On phones the call goes out at
     * once if CALL_PHONE is held, otherwise the number is stored and the permission is requested,
     * and onRequestPermissionsResult completes the call. A null or empty number, or no activity,
     * returns with no action.
     */
    public void checkPermissionAndMakePhoneCall(String rawNumber) {
        try {
            if ( getActivity() == null )
                return;
            if ( rawNumber == null || rawNumber.isEmpty() )
                return;

            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE);

            if ( glob.isTablet( getActivity() ) )
                showMessage( getString("CallOnPhone"), rawNumber);
            else if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                placePhoneCall( Common.getTelUrl(rawNumber) );
            }
            else { //request the permission & wait for callback onRequestPermissionsResult
                mPendingRawPhoneNumber = rawNumber;
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_CALL_PHONE);
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
            crashErrorHandling(exc, mFragmentName + " checkPermissionsAndMakePhoneCall", 1);
        }
    }


    /**
     * Returns true only when Google Play services report SUCCESS. For any other result that the
     * user can resolve, the library's error dialog is shown before returning false; an exception
     * is reported and also gives false.
     */
    public boolean checkPlayServices()
    {
        try {
            if (getActivity() == null)
                return false;
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(getActivity(), result,
                            9000).show();
                }
                return false;
            }
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            crashErrorHandling(exception, mFragmentName + " checkPlayServices",1);
        }
        return false;
    }

    /**
     * Static so it can be used without a fragment instance; a null binder or missing
     * InputMethodManager does nothing.
     */
    public static void closeKeyboard(Context context, IBinder binder) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && binder != null) {
                imm.hideSoftInputFromWindow(binder, 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same report as crashErrorHandling but with no exception and no chance of popping
     * the fragment; when no one is logged in the login part is empty.
     */
    protected void sendErrorReport(String crashInfo) {
        if (glob==null)
            glob = Common.getInstance();

        try {
            // The appended stack trace is the current thread's, taken where the report is made,
            // and native frames are skipped. Each frame's class, file, line and method are run
            // together with no separators, followed by a blank line.
            crashInfo += " **isTablet=" + glob.isTablet( getActivity() ) + "** ";
            LoginResponse lr = LoginObj.getLoginResponse();
            crashInfo = crashInfo + " " + ((lr != null) ? ("\n user=" + lr.getUserName() + " type=" + lr.getAccountType() + " id=" + lr.getAccountID()) : "");
            crashInfo += "\n " + getClass().getSimpleName();
            StackTraceElement[] callStack2 = Thread.currentThread().getStackTrace();
            StringBuilder sb2 = new StringBuilder();
            for (StackTraceElement element : callStack2)
            {
                if (!element.isNativeMethod()) {
                    sb2.append(element.getClassName());
                    sb2.append(element.getFileName());
                    sb2.append(element.getLineNumber());
                    sb2.append(element.getMethodName());
                    sb2.append("\n\n" );
                }
            }

            if (sb2.length() > 0) {
                crashInfo = crashInfo + "\n\n" + sb2.toString();
            }

            System.out.println(crashInfo);
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            // The crash data is stored in glob even without an activity; only the service start
            // needs one.
            glob.setupCrashDebugData(null, crashInfo );
            Intent crashIntent = new Intent( getActivity(), SendErrorService.class);
            crashIntent.putExtra("extraCrashInfo", crashInfo);
            if (getActivity() != null) {
                getActivity().startService(crashIntent);
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Mode 0 also pops this fragment through mCallbacks; any other mode, such as the 1 passed by
     * every call in this class, only records and sends the report. Exception may be null, as
     * getString passes when a lookup comes back empty.
     */
    protected void crashErrorHandling(Exception exception, String crashInfo, int mode)
    {
        if (glob == null)
            glob = Common.getInstance();

        try
        {
            if (exception != null)
                exception.printStackTrace();
        }
        catch (Exception e)
        {
        }
        try {
            crashInfo += " **isTablet=" + glob.isTablet( getActivity() ) + "** ";
            LoginResponse lr = LoginObj.getLoginResponse();
            // When no one is logged in, the text "BaseFragment" takes the place of the user, type
            // and id.
            crashInfo = crashInfo + " " + ((lr != null) ? ("\n user=" + lr.getUserName() + " type=" + lr.getAccountType() + " id=" + lr.getAccountID()) : "BaseFragment");
            crashInfo += "\n " + getClass().getSimpleName();
            StackTraceElement[] callStack2 = Thread.currentThread().getStackTrace();
            StringBuilder sb2 = new StringBuilder();
            for (StackTraceElement element : callStack2)
            {
                if (!element.isNativeMethod()) {
                    sb2.append(element.getClassName());
                    sb2.append(element.getFileName());
                    sb2.append(element.getLineNumber());
                    sb2.append(element.getMethodName());
                    sb2.append("\n\n" );
                }
            }

            if ( sb2.length() > 0 )
                crashInfo = crashInfo + "\n\n" + sb2.toString();
            System.out.println( crashInfo );
        }
        catch (Exception exc)   {
            exc.printStackTrace();
        }


        try {
            // Storing the data comes before the pop and the service start, so it is kept even if
            // mCallbacks is null and the pop throws, though the service is not started in that
            // case.
            glob.setupCrashDebugData( exception, crashInfo );
            if ( mode == 0)
                mCallbacks.popFragment( mFragmentName );


            Intent crashIntent = new Intent( getActivity(), SendErrorService.class);
            crashIntent.putExtra("extraCrashInfo", crashInfo);
            if (getActivity() != null)
                getActivity().startService(crashIntent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the keyboard for whichever view in the activity currently has focus; without a focused
     * view nothing happens.
     */
    public void dismissKeyboard()
    {
        try {
            if (getActivity() == null)
                return;
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void didSortHotels() {

    }
    /**
     * True only for a non-empty message while the fragment is visible and its activity exists, is
     * not finishing, has a shown decor root view and has an application context; an exception
     * gives false.
     */
    private boolean canShowToast(String message)
    {
        boolean result = false;
        try {
            if (message != null && !message.isEmpty()) {
                if (getActivity() != null && isVisible() && !getActivity().isFinishing() &&  getActivity().getWindow().getDecorView().getRootView().isShown()) {
                    if (getActivity().getApplicationContext() != null) {
                        result = true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * A colour or image id of 0 leaves the layout's own background or image unchanged. The offset
     * is in dp and becomes pixels by density, for example 50 dp at density 2.0 gives 100 px.
     * Position 0 is top, 1 is centre, any other value is bottom; length 0 is short and any other
     * value long.
     */
    public void displayToast(String message, int length, int position, int offset, int imageResourceId, int colorResourceId)
    {
        try {
            if (!canShowToast(message)) {
                System.out.println( "Cannot Show Toast in this state " + message );
                return;
            }

            View layout = View.inflate(getActivity(), R.layout.hptoast, null);
            View mainLayout = layout.findViewById(R.id.toast_layout_root);

            if (colorResourceId != 0 && getActivity() != null)
                mainLayout.setBackgroundColor(ContextCompat.getColor( getActivity(), colorResourceId));

            ImageView image = (ImageView) layout.findViewById(R.id.image);

            if (imageResourceId != 0)
                image.setImageResource(imageResourceId);

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(message);

            if (getActivity() == null)
                return;
            Context applicationContext = getActivity().getApplicationContext();

            if (applicationContext == null)
                return;

            // The toast is built on the application context rather than the activity, and on
            // tablets the root layout gets extra padding before it is shown.
            Toast toast = new Toast(applicationContext);

            if (glob.isTablet( getActivity() )) {
                mainLayout.setPadding( 20, 50, 20, 50);
            }

            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            int verticalPx = Math.round(offset * metrics.density); //dp to pixels conversion

            if (position == TOAST_TOP) {
                toast.setGravity(Gravity.TOP, 0, verticalPx);
            }
            else if (position == TOAST_CENTER) {
                toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, verticalPx);
            }
            else {
                toast.setGravity(Gravity.BOTTOM, 0, verticalPx);
            }


            if (length == TOAST_SHORT) {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            else {
                toast.setDuration(Toast.LENGTH_LONG);
            }

            toast.setView(mainLayout);
            toast.show();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * The shorter overloads fill in the missing arguments and all end in the six-argument version,
     * defaulting the background to the colour resource named darkblue.
     */
    public void displayToast(String message, int length, int position, int offset, int imageResourceId)
    {
        int darkBlueColorId = getColorResId("darkblue");
        displayToast( message, length, position, offset, imageResourceId, darkBlueColorId);
    }

    public void displayToast(String message, int length, int position, int offset)
    {
        int darkBlueColorId = getColorResId("darkblue");
        displayToast( message, length, position, offset, 0, darkBlueColorId);
    }

    /**
     * The offset depends on position: top gives 60, bottom gives 50, and centre or any other value
     * gives 0.
     */
    public void displayToast(String message, int length, int position)
    {
        int offset = 0;
        if (position == TOAST_TOP) {
            offset = 60;
        }
        else if (position == TOAST_BOTTOM)    {
            offset = 50;
        }
        int darkBlueColorId = getColorResId("darkblue");
        displayToast( message, length, position, offset, 0, darkBlueColorId);
    }

    /**
     * Defaults to the bottom with the bottom offset; the one-argument version below also defaults
     * to the long duration.
     */
    public void displayToast(String message, int length)
    {
        int darkBlueColorId = getColorResId("darkblue");
        displayToast( message, length, TOAST_BOTTOM, TOAST_OFFSET_BOTTOM, 0, darkBlueColorId);
    }

    public void displayToast(String message)
    {
        int darkBlueColorId = getColorResId("darkblue");
        displayToast( message, TOAST_LONG, TOAST_BOTTOM, TOAST_OFFSET_BOTTOM, 0, darkBlueColorId);
    }


    /**
     * The debug info and warning helpers discard their message; the error helper only prints it.
     */
    public void displayToastDebugInfo(String message)
    {
    }

    public void displayToastDebugWarning(String message)
    {
    }

    public void displayToastDebugError(String message)
    {
        System.out.println( message );
    }

    /**
     * Returns the method name at stack index 3, taken from the exception's trace when one is given
     * and otherwise from the current thread; a trace that is too short is caught and gives an
     * empty string.
     */
    public String getMethodName(Exception exc)
    {
        try {
            if (exc == null)
                return Thread.currentThread().getStackTrace()[3].getMethodName();
            else
                return exc.getStackTrace()[3].getMethodName();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Looks up a key first in the app's translated strings, then as an Android string resource of
     * the same name, and finally falls back to the key itself. For example, a key with neither
     * translation nor resource comes back unchanged and also triggers a crash report, as does any
     * exception during the lookup.
     */
    public String getString(String str)
    {
        String result = str;

        try {
            if (glob == null)
                glob = Common.getInstance();

            result = glob.getTranslatedString(str);
            if (result == null || result.isEmpty()) {
                int id = glob.myApp.getApplicationContext().getResources().getIdentifier(str, "string", glob.myApp.getPackageName());
                if (id != 0) {
                    result = getResources().getString(id);
                }
            }
        } catch (Exception exc) {
            crashErrorHandling(exc, "BaseFragment getString=" + str, 1);
            return str;
        }

        if (result == null || result.length() == 0)   {
            crashErrorHandling(null, "baseFragment getString=" + str, 1);
            result = str;
        }
        return result;
    }

    /**
     * Returns the name of the back-stack entry just below the top, and only when there are more
     * than two entries; for a count of 3 it reads entry 1. It returns an empty string for two or
     * fewer entries and null when there is no activity.
     */
    protected String getBackFragmentTag() {
        String result = "";
        try {
            if (getActivity() == null)
                return null;
            FragmentManager fm = getActivity().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 2) {
                result = fm.getBackStackEntryAt(count - 2).getName();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "BaseFrag getBackFragmentTag", 1);
        }
        return result;
    }


    /**
     * Resolves a colour resource by name in the app's package and returns 0 when the name is
     * unknown or there is no activity; displayToast treats 0 as leaving the background alone.
     */
    public int getColorResId (String id)
    {
        try {
            if (getActivity() != null && getActivity().getPackageName() != null) {
                return getResources().getIdentifier("color/" + id, null, getActivity().getPackageName());
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the hotel summary from the shared HotelAccountResults singleton, so every fragment
     * sees the same response.
     */
    public HotelSummaryResponse hotelSummary()
    {
        HotelAccountResults results = HotelAccountResults.getInstance();
        return results.getHotelSummaryResponse();
    }


    public void LocationChangeObserved ()
    {

    }

    public void debugLog(String log)
    {

    }

    public void hideRoomResults()
    {

    }

    public void showRoomResults()
    {

    }

    /**
     * True only when an active network exists and reports itself connected; no activity, no
     * ConnectivityManager or an exception all give false.
     */
    public boolean isConnectedToNetwork() {
        boolean connected = false;
        try {
            if (getActivity() == null)
                return false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                connected = activeNetwork != null && activeNetwork.isConnected();
            }
            return connected;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return false;
    }

    /**
     * A stay counts as extended at 30 or more nights and as a group at 9 or more rooms; either one
     * leads to a group-rate address stored in glob.webViewUrlStr and a return of true. For
     * example, 5 nights with 9 rooms gives true without the extended-stay flag, while 30 nights
     * with 1 room adds it. If building the address throws, a plain form address is stored instead
     * but the result stays false.
     */
    public boolean isGroupOrExtendedStay() {
        boolean result = false;
        try {
            boolean isExtended = false;
            if (SearchCriteria.getInstance().getNumberOfNights() >= 30)   {
                isExtended = true;
            }
            int searchNumberOfRooms = SearchCriteria.getInstance().getSearchNumberOfRooms();
            boolean isManyRooms = searchNumberOfRooms >= 9;
            if (isManyRooms || isExtended) {
                String arrivalDate = SearchCriteria.getInstance().getArrivalDateServerFormat();
                String departureDate = SearchCriteria.getInstance().getDepartureDateServerFormat();
                String destination = "";
                try {
                    destination = SearchCriteria.getInstance().getSearchDestination();
                    String hotelMode = "";
                    if (isExtended) {
                        hotelMode = "&es=1";
                    }
                    if (destination != null) {
                        // The destination is URL-encoded as UTF-8 and omitted entirely when it is
                        // null.
                        destination = "&DestinationSearchString=" + URLEncoder.encode(destination, "UTF-8");
                    }
                    else {
                        destination = "";
                    }
                    String shortLocale = "&Locale=" + glob.getLocaleForLanguage();
                    glob.webViewUrlStr = "https://www.stay-portal.example/Group-Rate/?sc=androidApp&iframe=1" + hotelMode
                            + destination + "&InDate=" + arrivalDate + "&OutDate=" + departureDate + "&Rooms=" + searchNumberOfRooms + "&iframe=1&kw=" + glob.appVersion + shortLocale;
                    return true;
                }
                catch (Exception exception)   {
                    exception.printStackTrace();
                    glob.webViewUrlStr = "https://www.stay-portal.example/GroupForm.cfm?sc=androidApp&iframe=1";
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, mFragmentName + " isGroupOrExtendedStay", 1);
        }
        return result;
    }


    /**
     * Only tablets can have a detail view; the result is true when the fragment in
     * detailFragmentContainer has a tag equal to this fragment's tag, ignoring case. On phones,
     * with no activity, or when the detail fragment is absent or untagged, the result is false.
     */
    public boolean isDetailView()
    {
        boolean result = false;
        String tag;
        try {
            if (getActivity() == null)
                return false;
            if ( glob.isTablet( getActivity() ) )
            {
                tag = getTag();
                Fragment detailFragment = getActivity().getSupportFragmentManager().findFragmentById( R.id.detailFragmentContainer );
                if ( detailFragment != null )
                {
                    String name = detailFragment.getClass().getSimpleName();
                    String tag2 = detailFragment.getTag();
                    if ( tag2 != null )
                    {
                        if ( tag2.equalsIgnoreCase( tag ) )
                            return true;
                    }

                }
            }
        }
        catch (Exception e) {
            crashErrorHandling(e, mFragmentName + " isDetailView", 1);
        }
        return result;
    }

    /**
     * Width in dp is the root view's measured pixel width divided by density, and more than 400 dp
     * counts as wide; for example, 1200 px at density 2.0 is 600 dp, so the result is true. An
     * unmeasured view stays at 0 and gives false. mView must be set, or the exception is caught
     * and reported.
     */
    public boolean isWideDetailView()
    {
        boolean result = false;
        try {

            float widthDp = 0;
            if (isDetailView()) {
                View rootView = mView.getRootView();
                if (rootView != null) {
                    if (rootView.getMeasuredWidth() > 0) {
                        float scale = getResources().getDisplayMetrics().density;
                        widthDp = rootView.getMeasuredWidth() / scale;
                    }
                }

                if (widthDp > 400)
                    result = true;
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
            crashErrorHandling(exc, mFragmentName + " isWideDetailView", 1);
        }
        return result;
    }

    /**
     * Expects a tel URI string such as Common.getTelUrl produces; ACTION_CALL dials directly, so a
     * phone without the CALL_PHONE permission reaches the catch and nothing is shown.
     */
    public void placePhoneCall(String telephone)
    {
        try {
            if (telephone != null && !telephone.isEmpty()) {
                startActivity(new Intent( Intent.ACTION_CALL, Uri.parse(telephone)));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops this fragment through mCallbacks 500 ms later on the thread that first created the
     * handler. The handler and runnable are built once and reused, so each call queues the same
     * runnable again, and onPause or onStop removes every queued copy.
     */
    public void popDelayed() {
        try {
            if (mDelayHandler == null)
                mDelayHandler = new Handler();

            if ( mDelayRunnable == null)
                mDelayRunnable = new Runnable() {

                    @Override
                    public void run() {
                        mCallbacks.popFragment( mFragmentName );
                    }

                };


            mDelayHandler.postDelayed(mDelayRunnable, 500);
        }
        catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, mFragmentName + " popDelayed", 1);
        }
    }

    /**
     * The history grows entry by entry, each being the class name and the calling method, while it
     * is 1000 characters or less. Once it is longer, the next call replaces it with just the new
     * entry; a null history also starts afresh.
     */
    public void saveHistory() {
        try {
            if (glob == null) {
                glob = Common.getInstance();
            }
            // stack index 3 is the method that called saveHistory
            String actionString = Thread.currentThread().getStackTrace()[3].getMethodName();
            if (glob.crashData.history != null && glob.crashData.history.length() <= 1000)
                glob.crashData.history = glob.crashData.history + " \n " + this.getClass().getSimpleName() + " " + actionString;
            else
                glob.crashData.history = " \n " + this.getClass().getSimpleName() + " " + actionString;
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable alert whose OK button only dismisses it, and skips it when there is
     * no activity or the activity is finishing. If building or showing the dialog throws, the
     * message falls back to a short toast.
     */
    void showMessage(String title, String message) {
        try {
            if (getActivity() == null)
                return;
            if (getActivity().isFinishing()) {
                return;
            }
            AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(getString("OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)  {

                }

            }).create();
            alert.setCancelable(false);
            alert.show();
        }
        catch (Exception exc) {
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void showContestPickerDialog()
    {
        try {
            if (getActivity() == null || !isAdded()) {
                System.out.println("unexpected State showContestPickerDialog");
                return;
            }


            FragmentManager fm = getActivity().getSupportFragmentManager();

            ContestDialogFragment dialog = ContestDialogFragment.newInstance();
            // Setting this fragment as the target with REQUEST_CODE_SOCIAL_NETWORK routes the
            // dialog's result back here, and the DIALOG_SOCIAL_NETWORK tag lets showWebViewDialog
            // remove this picker later.
            dialog.setTargetFragment(BaseFragment.this, REQUEST_CODE_SOCIAL_NETWORK);
            dialog.show( fm, DIALOG_SOCIAL_NETWORK );
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            crashErrorHandling(exc, mFragmentName + " showContestPickerDialog", 1);
        }
    }


    public void showCheckOutDialog()
    {
        try {
            if (getActivity() == null || !isAdded()) {
                System.out.println("unexpected State showCheckOutDialog");
                return;
            }

            CheckRatesResults rateResults = CheckRatesResults.getInstance();
            // Without a selected room rate the user only gets a toast and no dialog is created.
            if ( rateResults.getSelectedRoomRate() == null )
            {
                displayToast( getString("PleaseSelectRoom") );
            }
            else {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // An earlier checkout dialog is removed in the same transaction that shows the new
                // one, so only one instance exists under the tag.
                Fragment prev = fm.findFragmentByTag(DIALOG_CHECKOUT_WEBVIEW);
                if ( prev != null)
                    ft.remove(prev);

                CheckOutDialogFragment checkOutDialog= CheckOutDialogFragment.newInstance( "placeholder" );
                checkOutDialog.setTargetFragment( this, REQUEST_CODE_CHECKOUT);
                checkOutDialog.show( ft, DIALOG_CHECKOUT_WEBVIEW );
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
            crashErrorHandling(exc, mFragmentName + " showCheckOutDialog", 1);
        }
    }



    public void showWebViewDialog()
    {
        try
        {
            if (getActivity() == null || !isAdded()) {
                System.out.println("unexpected State showWebviewDialog");
                return;
            }

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // It is the contest picker, under DIALOG_SOCIAL_NETWORK, that is removed here, not an
            // earlier web view; the page shown is whatever glob.webViewUrlStr holds at this
            // moment, such as the address isGroupOrExtendedStay stores.
            Fragment prev = fm.findFragmentByTag(DIALOG_SOCIAL_NETWORK);
            if ( prev != null)
                ft.remove(prev);

            WebViewDialogFragment dialog = WebViewDialogFragment.newInstance( glob.webViewUrlStr );
            dialog.show( ft, DIALOG_WEBVIEW );
        }
        catch (Exception exc) {
            exc.printStackTrace();
            crashErrorHandling(exc, mFragmentName + " showWebViewDialog", 1);
        }
    }


    /**
     * Checks run in a fixed order and the first failure returns false, showing a top toast when
     * showToast is set. An exception during the checks is reported, and the method then returns
     * true.
     */
    public boolean validateDates(Date inDate, Date outDate, boolean showToast)
    {
        try {

            Calendar arrivalCal = Calendar.getInstance();
            arrivalCal.setTime(inDate);
            Calendar departureCal = Calendar.getInstance();
            departureCal.setTime(outDate);
            Calendar todayDate = Calendar.getInstance();

            // check arrival does not equal departure
            if (inDate.equals(outDate)) {
                if (showToast)
                    displayToast(getString("DepartureMustBeAfterArrival"), TOAST_LONG, TOAST_TOP);
                return false;
            }
            // check arrival is not before today
            todayDate.set(Calendar.DAY_OF_MONTH, todayDate.get(Calendar.DAY_OF_MONTH) - 1);
            if (todayDate.after(arrivalCal))
            {
                if (showToast)
                    displayToast( getString("ArrivalBeforeToday"), TOAST_LONG, TOAST_TOP);              //Arrival must be equal to or after today.
                return false;
            }
            // check arrival is not 365 days int the future
            todayDate.set(Calendar.DAY_OF_MONTH, todayDate.get(Calendar.DAY_OF_MONTH) + 365);
            if (todayDate.before(arrivalCal))
            {
                if (showToast) {
                    if ( glob.isLanguage("En") )
                        displayToast( "Too far in future", TOAST_LONG, TOAST_TOP );
                    else
                        displayToast( getString("InvalidDate"), TOAST_LONG, TOAST_TOP ); // Arrival too far in future, Arrival can only be one year from today.
                }
                return false;
            }
            // check arrival is not after departure
            if (arrivalCal.after(departureCal))
            {
                if (showToast)
                    displayToast( getString("DepartureMustBeAfterArrival"), TOAST_LONG, TOAST_TOP); //Departure must be after Arrival.
                return false;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, mFragmentName + " validateDates", 1);
        }
        return true;
    }


    /**
     * Runs fragment switches on the host activity from messages; onResume and onPause of the
     * owning fragment resume and pause it, and it acts only while an activity is bound.
     */
    public static class AsyncTaskResponseHandler extends PauseHandler {

        protected AppCompatActivity activity;

        final void setActivity(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected final boolean storeMessage(Message message) {
            return true;
        }

        @Override
        protected final void processMessage(Message message) {
            AppCompatActivity activity = this.activity;
            if (activity != null) {
                boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
                // what 1 switches to HotelSummary and 2 to HotelPlaceOffer. For 3, the selected
                // summary option decides: NoAvail or AlreadyQuoted go to HotelNoAvail, ViewRequest
                // goes to FullRequestHotel, and any other option does nothing. Other codes are
                // ignored. Each branch casts the activity to HotelActivity.
                int actionId = message.what;
                if (actionId != 1) {
                    if (actionId != 2) {
                        if (actionId == 3) {
                            HotelAccountResults results = HotelAccountResults.getInstance();
                            switch (results.getSelectedHotelSummaryOption()) {
                                case NoAvail:
                                case AlreadyQuoted:
                                    ((HotelActivity) activity).switchFragment(FragmentID.HotelNoAvail.name());
                                    break;
                                case ViewRequest:
                                    ((HotelActivity) activity).switchFragment(FragmentID.FullRequestHotel.name());
                                    break;
                            }
                        }
                    } else {
                        ((HotelActivity) activity).switchFragment(FragmentID.HotelPlaceOffer.name());
                    }
                } else {
                    ((HotelActivity) activity).switchFragment(FragmentID.HotelSummary.name());
                }
            }
        }

    }

    /**
     * Implemented by the host activity and captured in onAttach; fragments use it for navigation,
     * observer notifications, the title and the room-results segment.
     */
    public interface Callbacks
    {
        void switchFragment(String stringID);
        void popFragment(String fromFrag);
        void popFragment(int removeMode);
        void notifyObservers(LocalNotif notif);
        void notifyObservers(String notif);
        void setTitle(String title);
        void updateRoomResultsSegment(String toSegment);


    }

    void  updateRoomResultsSegment(String toSegment)
    {

    }


}
