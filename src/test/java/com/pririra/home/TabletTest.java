package com.pririra.home;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.pririra.activity.*;
import com.pririra.fragments.*;
import com.pririra.singletons.HotelSearchResults;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The tablet start: TabletHomeActivity with the search in the master pane and the hotel in the detail pane. */
@Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
public class TabletTest extends HomeTest {

    /**
     * The sw600dp landscape qualifier on the class is what makes the splash route to
     * TabletHomeActivity instead of the phone home.
     */
    @Test // tablet start
    public void theStartShowsBothPanesAndATappedHotelOpensInTheDetailPane() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        ActivityController<TabletHomeActivity> controller = follow(splash, TabletHomeActivity.class);
        TabletHomeActivity tablet = controller.get();
        assertTrue(master(tablet) instanceof HomeSearchFragment);
        assertTrue(detail(tablet) instanceof SelectedHotelFragment);

        // The activity is paused before the denied location result and resumed after it, as on a
        // device where the permission dialog covers the screen.
        controller.pause(); // location denied: the hotels near New York
        tablet.onRequestPermissionsResult(51, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.resume();
        // The first row is read only after at least one hotel has arrived.
        waitFor("hotels near me", () -> idle(HotelSearchResults.getInstance()).getBestHotelListSize() > 0);
        View row = row(tablet.findViewById(R.id.HotelListRecyclerView), 0);
        // The name is read from the row before the tap, so the detail-pane check follows whichever
        // hotel comes first instead of a fixed name.
        String hotel = ((TextView) row.findViewById(R.id.HotelName)).getText().toString();
        row.performClick();
        waitFor(hotel + " in the detail pane", () -> shownTexts(idle(detail(tablet)).getView()).contains(hotel));
        // On a tablet a tapped hotel fills only the detail pane, and the search stays in the
        // master pane.
        assertTrue(master(tablet) instanceof HomeSearchFragment);
    }

    @Test // job 2 on a tablet
    public void aHotelLinkOpensTheHotelInTheTabletDetailPane() {
        DeepLinkCityPage page = DeepLinkTest.link("https://www.travel-site.example/Hotels/600101/Reservations-Capitol-View-Hotel");
        Intent next = DeepLinkTest.theOneStarted(page, TabletHomeActivity.class, "HotelDetails");
        TabletHomeActivity tablet = Robolectric.buildActivity(TabletHomeActivity.class, next).setup().get();
        waitFor("the linked hotel in the detail pane",
                () -> shownTexts(idle(detail(tablet)).getView()).contains("Capitol View Hotel"));
    }
}
