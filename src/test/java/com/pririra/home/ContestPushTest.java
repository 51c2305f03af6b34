package com.pririra.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.pririra.activity.*;
import com.pririra.fragments.*;
import com.pririra.response.ConfigResponse;
import com.pririra.services.*;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 37 and 38 (the contest's review and push steps ask for Google Play services, which the phone has). */
public class ContestPushTest extends HomeTest {

    @Test // job 37, with job 38's registration
    public void contestStepsReviewInTheStoreRegisterForPushAndFollowOnSocial() {
        Context app = RuntimeEnvironment.getApplication();
        Common.getInstance().setConfig(new ConfigResponse());
        ActivityController<HomeActivity> controller = start(HomeActivity.class, "More");
        HomeActivity home = controller.get();
        click(home, R.id.xContestButton);
        assertTrue(shownTexts(master(home).getView()).contains("Review the PririRa App"));
        assertFalse(home.findViewById(R.id.xEnableNotifButton).isClickable()); // step 2 waits for step 1

        click(home, R.id.xReviewAppButton);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.pririra.activity", store.getDataString());
        controller.pause().resume(); // back from the store: step 2 opens
        assertTrue(home.findViewById(R.id.xEnableNotifButton).isClickable());

        click(home, R.id.xEnableNotifButton);
        assertEquals(1, runServices(RegistrationIntentService.class));
        Map<String, String> registration = waitFor("the device registration",
                () -> server.deviceRegistrations().isEmpty() ? null : server.deviceRegistrations().get(0));
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, registration.get("deviceToken"));
        assertEquals("0", registration.get("remove"));

        click(home, R.id.xTapNotifButton);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // "Facebook Contest"
        assertTrue(master(idle(home)) instanceof WebViewFragment);
        assertEquals("https://www.facebook.com/stayfinder", Common.getInstance().webViewUrlStr);
    }

    @Test // job 38
    public void aContestMessageBecomesANotificationThatOpensTheContestPicker() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DidEnableNotifContest", true).commit();
        deliver("Price drop in Austin"); // not a contest message: no notification
        deliver("New Contest starts today");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull("Android 8+ shows a notification only on a channel", manager.getNotificationChannel(shown.getChannelId()));
        assertEquals("PririRa", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New Contest starts today", shown.extras.getString(Notification.EXTRA_TEXT));

        assertTrue("Android 12+ makes a tap intent only with a mutability flag",
                (shadowOf(shown.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        HotelSearchActivity search = follow(home, HotelSearchActivity.class).get();
        waitFor("the contest picker",
                () -> idle(search).getSupportFragmentManager().findFragmentByTag(BaseFragment.DIALOG_SOCIAL_NETWORK));
    }

    private static void deliver(String payload) {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)
                .putExtra("from", "1234567890").putExtra("payload", payload);
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
    }
}
