package com.pririra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.pririra.activity.HotelSearchActivity;
import com.pririra.activity.SplashScreen;
import com.pririra.singletons.HotelSearchResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the manifest's launcher runs, fetches config and language content from the server, and opens
 * the first screen, the hotels near me; what it shows is printed and saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void startShowsFirstScreen() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher stops being SplashScreen, before that intent is
        // used to start it.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

        ActivityController<HotelSearchActivity> controller = follow(splash, HotelSearchActivity.class);
        HotelSearchActivity home = controller.get();
        // The tagged fragment appears only after the activity is set up, so the test waits for it.
        waitFor("the first screen", () -> home.getSupportFragmentManager().findFragmentByTag("HomeSearch"));
        // The device has no position fix: the user answers the location prompt with "deny", and the list falls back
        // to the locale's location (New York for en_US).
        controller.pause();
        home.onRequestPermissionsResult(51, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.resume();
        // The list is filled from server replies on other threads, so its size is polled until it
        // is non-zero.
        waitFor("hotels near me", () -> HotelSearchResults.getInstance().getBestHotelListSize() > 0);

        View screen = home.getWindow().getDecorView();
        List<String> texts = shownTexts(screen);
        System.out.println("The first screen shows: " + String.join(" | ", texts));
        assertTrue(texts.size() > 0);
        // shots.dir overrides the output directory. The directory must already exist, since
        // nothing here creates it.
        save(screen, new File(System.getProperty("shots.dir", "target"), "start.png"));
    }

    private static void save(View view, File file) throws IOException {
        // The bitmap is sized from the laid-out view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
