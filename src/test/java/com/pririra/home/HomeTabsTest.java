package com.pririra.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pririra.activity.*;
import com.pririra.data.BookingData;
import com.pririra.data.ExtraKey;
import com.pririra.data.HotelData;
import com.pririra.fragments.*;
import com.pririra.response.ConfigResponse;
import com.pririra.services.SendErrorService;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.utils.DatabaseAdapter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The phone's Home tabs (jobs 19, 20, 39), the hosts' routing and the crash-log round trip. */
public class HomeTabsTest extends HomeTest {

    @Test // job 19
    public void favouriteOpensItsRatesAndASwipeRemovesIt() throws Exception {
        HotelData fav = new Gson().fromJson("{vendor:'EAN',tnid:'1001',hpid:'600101',HotelName:'Capitol View Hotel',"
                + "Rating:'3.5',Cost:'139',Currency:'USD'}", HotelData.class);
        FavoritesFragment.Companion.addtoFavDB(fav);
        Common.getInstance().mDateSearchBoxShown = null; // the stay details open first on the day's first rates
        ActivityController<HomeActivity> favourites = start(HomeActivity.class, "Favorites");
        HomeActivity home = favourites.get();
        RecyclerView list = home.findViewById(R.id.xFavHotelListRecyclerView);
        View row = row(list, 0);
        assertEquals("Capitol View Hotel", ((TextView) row.findViewById(R.id.HotelName)).getText().toString());

        row.performClick();
        favourites.pause(); // the hotel page comes up over the favourites
        HotelRoomsActivity rooms = follow(home, HotelRoomsActivity.class).get();
        waitFor("the hotel page", () -> idle(rooms).findViewById(R.id.RoomsButton).isShown());
        click(rooms, R.id.RoomsButton);
        // The stay details open first; the user keeps them and asks for the rates.
        waitFor("the stay details", () -> idle(rooms).findViewById(R.id.SearchButton) != null);
        click(rooms, R.id.SearchButton);
        waitFor("the favourite's rates", () -> CheckRatesResults.getInstance().getBestRoomRatesSize() > 0);
        assertTrue(shownTexts(rooms.getWindow().getDecorView()).contains("Capitol View Hotel"));
        rooms.onBackPressed(); // the hotel page goes back to where it was opened from
        assertStarted(rooms, HomeActivity.class, "Favorites");

        favourites.resume();
        swipe(list, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        HomeActivity again = open(HomeActivity.class, "Favorites");
        assertEquals(View.VISIBLE, again.findViewById(R.id.EmptyListText).getVisibility());
    }

    @Test // job 20
    public void bookingsSplitByArrivalAndOneOpensItsDetail() {
        DatabaseAdapter db = Common.getInstance().myApp.getDatabaseAdapter().open();
        db.updateOrInsertHistoryBookingData(booking("Capitol View Hotel", "C-100", 30));
        db.updateOrInsertHistoryBookingData(booking("Alamo Plaza Inn", "C-200", -30));
        db.close();
        HomeActivity home = open(HomeActivity.class, "BookingList");
        View current = row(home.findViewById(R.id.CurrentBookingListRecyclerView), 0);
        View past = row(home.findViewById(R.id.PastBookingListRecyclerView), 0);
        assertEquals("Capitol View Hotel", ((TextView) current.findViewById(R.id.HotelName)).getText().toString());
        assertEquals("Alamo Plaza Inn", ((TextView) past.findViewById(R.id.HotelName)).getText().toString());

        current.findViewById(R.id.ViewDetailsButton).performClick();
        assertTrue(master(home) instanceof HistoryDetailFragment);
        assertTrue(shownTexts(master(home).getView()).containsAll(Arrays.asList("Capitol View Hotel", "C-100")));
        db.open().updateOrInsertHistoryBookingData(booking("Congress Avenue Suites", "C-300", 60));
        db.close();
        home.onBackPressed();
        assertTrue(master(home) instanceof BookingListFragment);
        // the list read again on the way back shows the booking made meanwhile
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.CurrentBookingListRecyclerView)).getAdapter().getItemCount());
    }

    @Test // job 39
    public void moreTabCallsUsMailsFeedbackAndOpensTheContest() {
        Common.getInstance().setConfig(new ConfigResponse());
        HomeActivity home = open(HomeActivity.class, "More");
        click(home, R.id.xPhoneButton);
        // The first call asks for the permission; the user allows it and the call goes out.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        int request = shadowOf(home).getLastRequestedPermission().requestCode;
        home.onRequestPermissionsResult(request, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550102", call.getDataString());

        click(home, R.id.xFeedbackButton);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@stayfinder.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(home, R.id.xContestButton);
        assertTrue(master(home) instanceof ContestFragment);
    }

    @Test // getNewFragment, popFragment, switchActivity
    public void tabsSwitchInTheHostAndOtherModulesOpenTheirActivity() {
        HomeActivity home = open(HomeActivity.class, "More");
        assertTrue(master(home) instanceof MoreFragment);
        assertNull(home.getNewFragment("HomeSearch"));
        click(home, R.id.TabBarButtonFav);
        assertTrue(master(home) instanceof FavoritesFragment);
        click(home, R.id.TabBarButtonBookings);
        assertTrue(master(home) instanceof BookingListFragment);
        assertNull(shadowOf(home).getNextStartedActivity());

        home.onBackPressed();
        assertTrue(master(home) instanceof FavoritesFragment);
        home.onBackPressed();
        assertTrue(master(home) instanceof MoreFragment);
        home.onBackPressed(); // the root goes back to the hotel search
        assertStarted(home, HotelSearchActivity.class, "HomeSearch");
        click(home, R.id.TabBarButtonLogin);
        assertStarted(home, LoginActivity.class, "Login");
    }

    @Test // GroupActivity's routing
    public void groupHostOpensTheWebFormAndItsRootGoesBackToLogin() {
        GroupActivity group = open(GroupActivity.class, "EmptyGroup");
        assertTrue(master(group) instanceof EmptyGroupFragment);
        click(group, R.id.submitNewButton);
        assertTrue(master(group) instanceof WebViewFragment);
        group.onBackPressed();
        assertTrue(master(group) instanceof EmptyGroupFragment);
        group.onBackPressed();
        assertStarted(group, LoginActivity.class, "Login");
    }

    @Test // LoggingExceptionHandler and SplashScreen
    public void anUncaughtCrashIsReportedAtTheNextStartOnce() throws Exception {
        Thread worker = new Thread(() -> { throw new IllegalStateException("crash-marker-42"); }, "worker-42");
        worker.start();
        worker.join();
        Robolectric.buildActivity(SplashScreen.class).setup();
        runServices(SendErrorService.class);
        Map<String, String> report = waitFor("the crash report", () -> server.crashReports().stream()
                .filter(r -> String.valueOf(r.get("extraCrashInfo")).contains("crash-marker-42")).findFirst().orElse(null));
        assertTrue(report.get("extraCrashInfo").contains("worker-42"));

        int reports = server.crashReports().size();
        Robolectric.buildActivity(SplashScreen.class).setup();
        runServices(SendErrorService.class);
        idle(null);
        assertEquals(0, server.crashReports().stream().skip(reports)
                .filter(r -> String.valueOf(r.get("extraCrashInfo")).contains("crash-marker-42")).count());
    }

    private static BookingData booking(String hotel, String confirmation, int inDays) {
        SimpleDateFormat stored = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
        BookingData b = new BookingData();
        b.hotelName = hotel;
        b.confirmationNumber = b.tNID = confirmation;
        b.arrivalDate = b.bookedDate = stored.format(new Date(System.currentTimeMillis() + inDays * 86400000L));
        b.departureDate = stored.format(new Date(System.currentTimeMillis() + (inDays + 2) * 86400000L));
        b.itineraryId_Email = "I-" + confirmation;
        b.city = "Austin";
        b.address = "701 Colorado St";
        b.stateProvince = "TX";
        b.coordinates = "30.2705,-97.7425";
        b.imageUrl = "";
        b.version = "VERSION5";
        b.total = "$278.00";
        b.numOfAdults = 2;
        b.numOfRooms = "1";
        return b;
    }

    /** The user swipes a row away (ItemTouchHelper hands the swipe to the list's callback). */
    private static void swipe(RecyclerView list, int position) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.getChildViewHolder(row(list, position)), ItemTouchHelper.LEFT);
            }
    }

    private static void assertStarted(Activity from, Class<?> host, String fragmentName) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(host.getName(), next.getComponent().getClassName());
        assertEquals(fragmentName, next.getStringExtra(ExtraKey.FragmentName.name()));
    }
}
