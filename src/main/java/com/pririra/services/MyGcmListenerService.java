/*
 * Shows a notification for incoming push messages that mention a contest. onMessageReceived reads
 * the text under "payload", logs it, and passes it to sendNotification only when it contains
 * "Contest". sendNotification builds a notification that opens HomeActivity with a marker extra
 * when tapped. It makes sure the "contest" channel exists on Android 8 and later, then posts the
 * notification under an id taken from the current time.
 */
package com.pririra.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.pririra.activity.HomeActivity;
import com.pririra.activity.R;

/**
 * Receives GCM messages and shows a notification for contest messages.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * @param from SenderID string.
     * @param data bundle holding the message text under the key 'payload'
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A message without a "payload" entry gives null here, and the check below then drops it
        // without a notification.
        String message = data.getString("payload");
        Log.d(TAG, "Message: " + message);

        // contains is case-sensitive, so a text holding only "contest" in lower case shows
        // nothing.
        if (message != null && message.contains("Contest")) {
            sendNotification(message);
        }
    }

    private int getNotificationIconId() {
        // From API 21 the system draws small icons from their alpha channel only, so a separate
        // icon is picked there; older versions get the square icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= 21);
        return useWhiteIcon ? R.drawable.logo_notif_200  : R.drawable.iconsquare;
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        try {
            Intent intent = new Intent(this, HomeActivity.class);
            // HomeActivity can read "NOTIFID" to tell that it was opened by tapping this
            // notification.
            intent.putExtra("NOTIFID", "userTappedContestNotify");

            // If HomeActivity is already in the task, the activities above it are finished and it
            // receives this intent, rather than a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The cast keeps the low 32 bits of the milliseconds, so the value can be negative. It
            // serves as both the request code and the notification id, so each message gets its
            // own PendingIntent and does not replace an earlier notification. Two messages in the
            // same millisecond share an id, and the second replaces the first.
            int tapIntentID = (int) System.currentTimeMillis();
            // FLAG_ONE_SHOT lets the tap intent fire once. API 31 and later require a mutability
            // flag such as FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, tapIntentID,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel id must match the one created below. On API 26 and later, the channel's
            // settings decide sound and vibration, not the values set on this builder.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "contest")
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.orange_icon))
                    .setSmallIcon(getNotificationIconId())
                    .setContentTitle("PririRa")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose id already exists does not reset it, so this runs on every
            // message and user changes to the channel are kept.
            if (notificationManager != null) {
                // From Android 8 a notification shows only on a channel that exists.
                if (Build.VERSION.SDK_INT >= 26)
                    notificationManager.createNotificationChannel(new NotificationChannel("contest", "Contest", NotificationManager.IMPORTANCE_DEFAULT));
                if (notificationBuilder != null)
                    notificationManager.notify(tapIntentID, notificationBuilder.build());
            }

        } catch (Exception e) { e.printStackTrace(); }
    }
}
