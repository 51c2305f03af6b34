/*
 * Started service that gathers diagnostic data and queues it as a crash report. onStartCommand
 * hands the intent's "extraCrashInfo" string to sendRequestCrashDebug, which builds the request
 * parameters in getPostData. Those come from build and locale properties, the crashData held by
 * the shared Common object, and the last known location. If reading that data throws, getPostData
 * instead fills "crashInfo" from the current thread's stack plus the passed string, which is used
 * only on that path. The map and a URL carrying Common's locale go into a Volley request on the
 * shared queue. Failures while building or queueing are printed rather than thrown.
 */
package com.pririra.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestCrashDebug;
import com.pririra.singletons.FusedLocationSingleton;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SendErrorService extends Service {

    public SendErrorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Caches the shared Common. This requires the Application object to be MyApplication, or
        // the cast throws.
        glob = ((MyApplication) getApplicationContext()).global;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service after its process
        // died. Returning START_NOT_STICKY then stops it from being restarted again with nothing
        // to send.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        handleCommand(intent);
        // Service's default return asks the system to restart the service if its process is
        // killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    private void handleCommand(Intent intent) {
        try {
            String extraCrashInfo = intent.getStringExtra("extraCrashInfo");
            sendRequestCrashDebug(extraCrashInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Map of parameters of the post request.
     * @param extraCrashInfo details about what happened. Stack trace.
     */
    private Map<String, String> getPostData(String extraCrashInfo) {
        Map<String, String> params = new HashMap<>();
        try {
            // If any lookup in this block throws, the remaining device fields are skipped, but the
            // crash data below is still collected.
            params.put("osVersion",  System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")"); // OS version
            params.put("apiLevel",     Build.VERSION.SDK_INT + "");// API Level
            params.put("device",        Build.DEVICE);		        // Device
            params.put("model",         Build.MODEL + " (" + Build.PRODUCT + ")");	// Model (and Product)
            params.put("displayLanguage",	Locale.getDefault().getDisplayLanguage());
            params.put("iso3Language",	Locale.getDefault().getISO3Language());
            params.put("version",  getString(R.string.VersionName));	// App version name
        } catch (Exception e) { e.printStackTrace(); }

        try {
            // A null glob is replaced by the Common singleton.
            if (glob == null) { glob = Common.getInstance(); }
            if (glob.crashData != null) {

                // Dates are sent as month/day/year with no time. Locale.US keeps the digits ASCII
                // on any device.
                SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

                if (glob.crashData.appLaunchedDate != null) {
                    String date2 = formatter2.format(glob.crashData.appLaunchedDate);
                    params.put("appLaunchedDate", date2);
                }
                if (glob.crashData.crashDate != null) {
                    String date2 = formatter2.format(glob.crashData.crashDate);
                    params.put("crashDate", date2);
                }
                if (glob.crashData.crashScreen != null)
                    params.put("crashScreen", glob.crashData.crashScreen);
                if (glob.crashData.crashMethodLineNum != null)
                    params.put("crashMethodLineNum", glob.crashData.crashMethodLineNum);

                if (glob.crashData.crashMethodLineNum2 != null)
                    params.put("crashMethodLineNum2", glob.crashData.crashMethodLineNum2);
                if (glob.crashData.crashMethodLineNum3 != null)
                    params.put("crashMethodLineNum3", glob.crashData.crashMethodLineNum3);
                if (glob.crashData.crashMethodLineNum4 != null)
                    params.put("crashMethodLineNum4", glob.crashData.crashMethodLineNum4);
                if (glob.crashData.extraCrashInfo != null) {
                    // The regex matches newlines, so "a\nb" becomes "a**b". The flattened text is
                    // written back into the shared crashData, so later reports see it already
                    // changed.
                    glob.crashData.extraCrashInfo = glob.crashData.extraCrashInfo.replaceAll("\\n", "**");
                }
                else {  // reset to blank
                    // A missing value becomes empty, so "extraCrashInfo" is always sent. An empty
                    // value goes out as just " : ".
                    glob.crashData.extraCrashInfo = "";
                }
                params.put("extraCrashInfo", " : " + glob.crashData.extraCrashInfo);

                if (glob.crashData.crashInfo != null)
                    params.put("crashInfo", glob.crashData.crashInfo);
                if (glob.crashData.crashSrc != null)
                    params.put("crashSrc", glob.crashData.crashSrc);

                // Booleans go out as the strings "true" or "false", and the severity int as its
                // decimal text.
                String isConnected = Boolean.toString(glob.crashData.isConnected);
                params.put("isConnected", isConnected);
                String is3G = Boolean.toString(glob.crashData.is3G);
                params.put("is3G", is3G);
                String isWifi = Boolean.toString(glob.crashData.isWifi);
                params.put("isWifi", isWifi);
                String cleanLaunch = Boolean.toString(glob.crashData.cleanLaunch);
                params.put("cleanLaunch", cleanLaunch);
                if (glob.crashData.screenInfo != null)
                    params.put("screenInfo", glob.crashData.screenInfo);		// Screen size
                String severity = Integer.toString(glob.crashData.severity);
                params.put("severity", severity);
                if (glob.crashData.history != null) {
                    // As with extraCrashInfo, the flattened history replaces the stored one.
                    glob.crashData.history = glob.crashData.history.replaceAll("\\n", "**");
                    params.put("history", glob.crashData.history);
                }
            }

            // The location may be null if no fix has been obtained yet.
            Location location = FusedLocationSingleton.getInstance().getCurrentLocation();
            if (location != null) {
                double lat = location.getLatitude();
                // A latitude of exactly 0 counts as no fix, so longitude is left out too.
                if (lat != 0) {
                    params.put("latitude", ""+lat);
                    double lng = location.getLongitude();
                    params.put("longitude", ""+lng);
                }
            }

            // The normal path ends here. The stack fallback below runs only if collecting the
            // crash data threw.
            return params;
        } catch (Exception e) { e.printStackTrace(); }

        // Collecting the crash data failed: report the current stack instead.
        try {
            // The current thread's stack shows the service's own call chain, including this method
            // and getStackTrace itself.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            StringBuilder stringBuilder = new StringBuilder();
            for (StackTraceElement element : stackTraceElements) {

                // Native frames have no usable file line, so they are skipped.
                if (element.isNativeMethod()) continue;
                String className = element.getClassName();
                String fileName = element.getFileName();
                int lineNumber = element.getLineNumber();
                String methodName = element.getMethodName();
                // Each frame becomes one line, e.g. "Foo Foo.java run: 42".
                stringBuilder.append(className).append(" ").append(fileName)
                        .append(" ").append(methodName)
                        .append(": ").append(lineNumber)
                        .append("\n");
            }
            if (stringBuilder.length() > 0) {
                if (extraCrashInfo == null) {
                    extraCrashInfo = "";
                }
                // The stack is added after a newline that follows any text passed in, so it is
                // still sent when the caller gave none.
                extraCrashInfo += "\n" + stringBuilder.toString();
            }
            if (extraCrashInfo != null) {
                // Newlines become "**", then URLEncoder turns spaces into "+" and leaves "*"
                // unchanged. The " : " prefix is added after encoding, so it is not encoded.
                extraCrashInfo = extraCrashInfo.replaceAll("\\n", "**");
            }
            extraCrashInfo = " : " + URLEncoder.encode(extraCrashInfo, "UTF-8");

            params.put("crashInfo", extraCrashInfo);
        } catch (Exception e) {
            try {
                // Reached when collecting or encoding the stack throws. A fixed message then
                // stands in as "crashInfo".
                params.put("crashInfo", "SendErrorService sendCrashDebugData e4 no stack");// catches a crash with no stack data
            } catch (Exception e1) { e1.printStackTrace(); }
        }
        return params;
    }

    /**
     * Send the error message to the server. Pull params from Common.getInstance().crashData.
     * @param extraCrashInfo details about what happened. Stack trace.
     */
    private void sendRequestCrashDebug(String extraCrashInfo) {
        try {
            final String TAG = "sendRequestCrashDebug";
            Map<String, String> params = getPostData(extraCrashInfo);
            if (params == null) {
                return;
            }

            // glob may have been set to the Common singleton inside getPostData if onCreate left
            // it null.
            String url = "https://crash-reports.example/Android/App.cfm?method=CrashDebugRequest"
                    + "&locale=" + glob.getLocaleForLanguage();

            // The response class is String, so onResponse gets the raw body text.
            Class cls = String.class;

            VolleyRequestCrashDebug volleyRequest = new VolleyRequestCrashDebug(url, cls, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                    // TAG is a final local so both anonymous listeners can use it.
                    System.out.print("onResponse " + TAG + " ");
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        System.out.println("onErrorResponse " + TAG + " Error: " + error.getMessage());
                    }
                });

            // The request is sent asynchronously, and onStartCommand returns before any response
            // arrives.
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(volleyRequest);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Holds the shared crashData that getPostData reads and partly rewrites.
     */
    private Common glob;
}
