/*
 * Gets the GCM registration token for the app's sender ID and reports it to a server, but only
 * when the "DidEnableNotifContest" preference is true. The report is a Volley request sent through
 * the shared VolleyHandler queue, carrying the token in the query string. The result is recorded
 * in the default shared preferences as "sentTokenToServer".
 */
package com.pririra.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestContestNotify;
import com.pririra.response.ContestNotifyResponse;

import java.net.URI;
import java.net.URL;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so the blocking
 * token call stays off the main thread.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * The framework creates the service through this no-argument constructor, and TAG becomes the
     * worker thread's name.
     */
    public RegistrationIntentService() {super(TAG);}

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Fetch the GCM token for the sender ID.
            InstanceID instanceID = InstanceID.getInstance(this);
            String defaultSenderId = getString(R.string.gcm_defaultSenderId);
            // getToken blocks on the network and throws on failure, which lands in the catch that
            // stores false.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // Store whether the generated token has been sent to the server.
            sendRegistrationToServer(token);
            // True means getToken succeeded. sendRegistrationToServer catches its own exceptions
            // and only queues the request, so this flag does not depend on the server's answer or
            // on whether the preference allowed sending.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

  /**
   * Builds the report URL around the token, then passes its parts through the multi-argument URI
   * constructor. That constructor quotes characters that are illegal in each part, and
   * toASCIIString escapes any non-ASCII ones. Returns null if parsing fails.
   */
  private String getContestNotifyUrlStr(String deviceToken) {
    try {
      String urlString = "https://www.booking-service.example/Common/Services/Mobile/AccountServices.cfc?method=ContestNotify"
          + "&deviceToken=" + deviceToken
          + "&remove=0&deviceType=5&referenceId=0";
      URL url = new URL(urlString);
      // For example, a token containing a space comes out with "%20" in its place.
      URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
      return uri.toASCIIString();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private void sendRegistrationToServer(String deviceToken) {
    try {
      System.out.println("sendRegistrationToServer");
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      // The default is false, so nothing is sent until that preference has been stored as true.
      boolean DidEnableNotifContest = sp.getBoolean("DidEnableNotifContest", false);
      if (DidEnableNotifContest) {

        String urlStr = getContestNotifyUrlStr(deviceToken);

        Class cls = ContestNotifyResponse.class;
        // The request is typed by the response class, so the listener receives a parsed
        // ContestNotifyResponse.
        VolleyRequestContestNotify volleyRequestContestNotify = new VolleyRequestContestNotify(urlStr, cls,
            new Response.Listener<ContestNotifyResponse>() {
              @Override
              public void onResponse(ContestNotifyResponse response) {
                if (response != null) {
                  // The status is only printed, and no state is changed from the response.
                  int statusCode = response.statusCode;
                  String statusDesc = response.statusDescription;
                  System.out.println("received Contest Notify Response status=" + statusCode + "  desc=" + statusDesc);
                }
              }
            },

            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
              }
            }
        );
        // Sending happens asynchronously, after this method and onHandleIntent have returned.
        VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(volleyRequestContestNotify);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
