/*
 * Base class for the app's dialog fragments, giving them three shared services: localized string
 * lookup, error reporting and a phone-call flow. getString tries Common's translation first, then
 * an app string resource read through the attached activity, then the key itself.
 * crashErrorHandling adds login details and the concrete class name to the context text and hands
 * it to Common. It then either pops the back stack or starts SendErrorService.
 * checkPermissionAndMakePhoneCall shows the number on tablets, calls directly when CALL_PHONE is
 * granted, and otherwise keeps the number in mPendingRawPhoneNumber while it asks for that
 * permission.
 */
package com.pririra.dialogs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pririra.activity.Common;
import com.pririra.fragments.BaseFragment;
import com.pririra.response.LoginResponse;
import com.pririra.services.SendErrorService;
import com.pririra.singletons.LoginObj;

//base for the app's dialog fragments
public class BaseDialogFragment extends DialogFragment
{
    /**
     * Shared Common instance; getString and crashErrorHandling fetch it again if it is null.
     */
    Common glob = com.pririra.activity.Common.getInstance();
    protected String mPendingRawPhoneNumber = null; //set when need to prompt for permission to make a phone call
    /**
     * Set in onAttach and cleared in onDetach; getString's resource fallback only runs while this
     * is non-null.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an AppCompatActivity context is kept, so under any other host mContext stays null
        // and getString skips the resource step.
        if(context instanceof AppCompatActivity) {
            mContext = context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Lookup order for key "OK": Common's translation, then a string resource named "OK" if the
     * translation is null or empty, then "OK" itself. The result is never null or empty unless the
     * key is.
     */
    protected String getString(String s)
    {
        String stringStored = s;

        try {
            if (glob == null) {
                glob = com.pririra.activity.Common.getInstance();
            }

            stringStored = glob.getTranslatedString(s);

            int r = 0;

            if (stringStored != null && !stringStored.isEmpty()) {
                r = 1;
            } else {
                //default strings in XML not translated, retrieve and return them
                int id = 0;
                Application app = glob.myApp;
                Context context = app.getApplicationContext();
                Resources resources = context.getResources();
                // Resources are looked up by name in the fixed package com.pririra.activity; 0
                // means there is no string with that name.
                id = resources.getIdentifier(s, "string", "com.pririra.activity");

                if(id != 0)
                {
                    if (mContext != null) {
                        stringStored = mContext.getResources().getString(id);
                        r = 1;
                    }
                }
            }

            // r is recomputed from the final length, so an empty translation or resource text
            // still falls back to the key below.
            if(stringStored != null) {
                r = stringStored.length();
            }

            if (r == 0)
                stringStored = s; //fall back to the key itself
        } catch(Exception e)
        {
            // Any failure is reported with type 1, which starts the error service, and the raw key
            // is returned so callers still get text.
            crashErrorHandling(e, "BaseDialogFragment getString=" + s,1); //1 sends an error report
            return s;
        }

        return stringStored;
    }

    /**
     * dialogButtonType 0 pops this fragment's back stack entry; any other value starts
     * SendErrorService with the enriched context. Nothing happens at all once the fragment is
     * detached from its activity.
     */
    protected void crashErrorHandling(Exception ex, String context, int dialogButtonType)
    {
        if(getActivity() == null)
            return;

        if (glob == null)
            glob = com.pririra.activity.Common.getInstance();

        try{
            LoginResponse lr = LoginObj.getLoginResponse();
            if(lr != null) {
                String user = lr.getUserName();
                String type = lr.getAccountType();
                String id = lr.getAccountID();
                // Example: "distanceSortDialog" becomes "distanceSortDialoguser=<name> type=<type>
                // id=<id>", and then the class name is added below.
                context = context + "user=" + user + " type=" + type + " id=" + id;
            }

            context = context + " " + this.getClass().getSimpleName();
        }catch(Exception e2){
            e2.printStackTrace();
        }

        glob.setupCrashDebugData(ex, context);

        if(dialogButtonType == 0)
        {
            //remove this fragment
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
        else {
            Intent i = new Intent(getActivity(), SendErrorService.class); //extra error logging
            i.putExtra("extraCrashInfo", context);
            getActivity().startService(i);
        }
    }

    /**
     * Empty or null numbers are ignored. The permission is checked before the tablet test, but it
     * only matters on phones.
     */
    protected void checkPermissionAndMakePhoneCall(String phoneStrippedDashes) {
        try {
            if(getActivity() == null)
                return;

            if (phoneStrippedDashes != null && phoneStrippedDashes.length() > 0) {
                int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);

                if(glob.isTablet(getActivity())) //tablet shows the number instead of calling
                {
                    showMessage(getString("CallOnPhone"), phoneStrippedDashes);
                } else if(hasPermission == PackageManager.PERMISSION_GRANTED) //phone, if has permission
                {
                    String uri = Common.getTelUrl(phoneStrippedDashes);
                    placePhoneCall(uri);
                } else //must request permission
                {
                    // The number is kept so the call can be placed after the asynchronous
                    // permission result arrives. The request code comes from BaseFragment.
                    mPendingRawPhoneNumber = phoneStrippedDashes; //save while async permission is requested
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, BaseFragment.MY_PERMISSIONS_CALL_PHONE);
                }
            }
        }catch(Exception e) {e.printStackTrace();}
    }

    private void placePhoneCall(String uri)
    {
        try {
            if (uri != null && !uri.isEmpty()) {
                // ACTION_CALL dials straight away, which is why CALL_PHONE must already be granted
                // when this runs.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                startActivity(intent);
            }
        }catch(Exception e) { e.printStackTrace();}
    }

    /**
     * Skipped if the activity is gone or finishing. The dialog is not cancelable, so only the OK
     * button, whose listener does nothing beyond closing, dismisses it.
     */
    void showMessage(String title, String message) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString("OK"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                AlertDialog d = alertDialog.create();
                d.setCancelable(false);
                d.show();
            }
        } catch (Exception e)
        {
            // If building or showing the alert throws, the message is shown as a short toast
            // instead.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
