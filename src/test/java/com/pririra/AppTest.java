package com.pririra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririra.activity.Common;
import com.pririra.activity.SplashScreen;
import com.pririra.messaging.VolleyHandler;
import com.pririra.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the app's tests: the replacement server runs, and the main looper is driven until replies arrive. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        // One server serves the whole run, so whatever an earlier test left on it is cleared
        // before each test.
        server.reset();
        // Requests still out from an earlier test would answer into the app's singletons (they outlive a test):
        // the app's one shared queue drops them.
        VolleyHandler.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
    }

    /** The texts the screens show, which the app's start (SplashScreen) fetches once per process. */
    protected static void loadTexts() {
        // languageMap lives on Common's singleton past a single test, so the splash runs only if
        // no earlier test has loaded the texts.
        if (Common.getInstance().languageMap == null) {
            Robolectric.buildActivity(SplashScreen.class).setup();
            waitFor("the language content", () -> Common.getInstance().languageMap);
        }
    }

    /** Runs the main looper until the value is neither null nor false (server replies come on Volley's threads). */
    protected static <T> T waitFor(String what, Supplier<T> value) {
        // The limit is 20 seconds of real time, because replies arrive on real threads, not
        // through the idled looper.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            // A Boolean supplier counts as done only on true; any other non-null value ends the
            // wait.
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
        // Never reached, because fail throws. The return only satisfies the compiler.
        return null;
    }

    /** Starts the activity that the given one asked for last, as the phone would. */
    protected static <A extends Activity> ActivityController<A> follow(Activity from, Class<A> expected) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the activity
        // started after it.
        Intent next = waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).getNextStartedActivity());
        if (!expected.getName().equals(next.getComponent().getClassName()))
            fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** The keys of the texts the app reported missing ("getString=<key>" crash reports) in this test. */
    protected static List<String> missingTexts() {
        List<String> keys = new ArrayList<>();
        for (Intent report : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
            if (String.valueOf(report.getStringExtra("extraCrashInfo")).contains("getString="))
                keys.add(report.getStringExtra("extraCrashInfo").split("getString=")[1].split(" ")[0]);
        return keys;
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The first view of a type under a view, depth first. */
    protected static <V> V find(View view, Class<V> type) {
        // Children are searched before the view itself, so a match deeper down wins over a
        // matching ancestor.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }
}
