/*
 * Robolectric tests of the app start that cover the splash screen when offline and the way crash
 * reports are sent. An offline start is checked under a German locale, and then a retry is made
 * once a network is reported. An uncaught exception handed to the default handler, or a text key
 * looked up but missing, leads to a start of SendErrorService. sendReport runs that service by
 * hand and waits until the test server has recorded a matching report.
 */
package com.pririra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import com.pririra.AppTest;
import com.pririra.activity.Common;
import com.pririra.activity.HotelSearchActivity;
import com.pririra.activity.R;
import com.pririra.activity.SplashScreen;
import com.pririra.fragments.BaseFragment;
import com.pririra.services.SendErrorService;
import com.pririra.utils.LoggingExceptionHandler;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 1 without a connection, and job 41: crashes and handled errors reach the server as crash reports. */
public class StartTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Offline, the start shows the message in the phone's language, and Try Again retries once connected. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void offlineStartShowsMessageAndTryAgainRetries() {
        // Clearing the cached language map makes the splash load texts as on a first start, so the
        // German words expected below come from the de-rDE qualifier.
        Common.getInstance().languageMap = null;   // a first start
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the splash sees that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Button tryAgain = splash.findViewById(R.id.TryAgainButton);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals("Jetzt erneut versuchen", tryAgain.getText().toString());
        assertEquals("Kein Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A connected Wi-Fi network is reported before the click, so the retry can go on to the
        // first screen.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tryAgain.performClick();
        // The next activity is started asynchronously, so the test polls until one appears.
        Intent next = waitFor("the first screen", () -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HotelSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeSearch", next.getStringExtra("FragmentName"));
    }

    /** Job 41: an uncaught crash is written by the app's handler, and the next start sends it. */
    @Test
    public void lastCrashIsSentOnTheNextStart() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The app must have installed its own default handler before the test runs, or the crash
        // would not be written.
        assertTrue(String.valueOf(handler), handler instanceof LoggingExceptionHandler);
        // The handler is called directly instead of throwing, so the test thread keeps running.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash for job 41"));
        // Starting the splash again is what reads the written crash and starts the report service.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Map<String, String> report = sendReport("crash for job 41");
        assertTrue(report.get("extraCrashInfo"), report.get("extraCrashInfo").contains("java.lang.IllegalStateException"));
        // A null read shows the stored crash was cleared after sending, so it is sent only once.
        assertNull(LoggingExceptionHandler.readExceptions(app));   // sent once
    }

    /** Job 41 (a handled error): a text missing from the language content shows as its key and is reported. */
    @Test
    public void missingTextIsReported() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        HotelSearchActivity home = follow(splash, HotelSearchActivity.class).get();
        BaseFragment screen = waitFor("the first screen",
                () -> (BaseFragment) home.getSupportFragmentManager().findFragmentByTag("HomeSearch"));
        // A known key returns its text, while an unknown key returns the key itself and starts a
        // report with severity 0.
        assertEquals("Please change your search", screen.getString("PleaseChangeSearchCriteria"));
        assertEquals("NoSuchText41", screen.getString("NoSuchText41"));
        assertEquals("0", sendReport("getString=NoSuchText41").get("severity"));
    }

    /** Runs the report service last started (Robolectric does not run services) and waits for the server's record. */
    private Map<String, String> sendReport(String containing) {
        Intent intent, last = null;
        // Other services may be started too, so the queue is drained and only the last one is
        // kept.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            last = intent;
        assertEquals(SendErrorService.class.getName(), last.getComponent().getClassName());
        // startCommand receives flags 0 and start id 1, which is enough to make the service send
        // its report.
        Robolectric.buildService(SendErrorService.class, last).create().startCommand(0, 1);
        // Reports are matched on extraCrashInfo, and the test polls until one containing the given
        // text is recorded.
        return waitFor("the crash report", () -> server.crashReports().stream()
                .filter(r -> String.valueOf(r.get("extraCrashInfo")).contains(containing)).findFirst().orElse(null));
    }
}
