package com.pririra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.pririra.AppTest;
import com.pririra.activity.Common;
import com.pririra.activity.HotelRoomsActivity;
import com.pririra.activity.HotelSearchActivity;
import com.pririra.activity.R;
import com.pririra.data.SearchCriteria;
import com.pririra.playservices.MapStandIn;
import com.pririra.singletons.FusedLocationSingleton;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.SelectedHotelHandler;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-9, 42 and 43: the hotel search screens, from the first screen (HomeSearch), against the server. */
@Config(qualifiers = "w360dp-h1200dp")
public class HotelSearchTest extends AppTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final Function<String, Double> PRICE = s -> Double.parseDouble(s.replaceAll("[^0-9.]", ""));
    private static final Function<String, Double> MILES = s -> Double.parseDouble(s.split(" ")[0]);
    private ActivityController<HotelSearchActivity> controller;
    private HotelSearchActivity activity;

    /** No search, filter or location state is left from another test (the app's singletons outlive a test). */
    @Before
    @After
    public void freshSearch() throws Exception {
        Common glob = Common.getInstance();
        glob.nearMePending = glob.searchByCityPending = glob.filtersChangedLocal = glob.filtersChangedServer = false;
        glob.mDidSendTopTenLocation = false;
        SearchCriteria.getInstance().resetSearchParameters();
        SearchCriteria.getInstance().populateDefaultTonightSearch();
        HotelSearchResults.getInstance().resetHotelSearchResults();
        HotelSearchResults.getInstance().resetLocalFilters();
        fusedField("mInstance").set(null, null);   // no location state yet, as in a new process
        loadTexts();
    }

    /** Job 3: the device is in Austin and the location prompt is granted; the list is the top ten around it. */
    @Test
    public void nearMeListsTopTenAroundTheFix() {
        deviceInAustin();
        prompt(PackageManager.PERMISSION_GRANTED);
        waitForRow("Capitol View Hotel");
        assertEquals(List.of("Capitol View Hotel", "Congress Avenue Suites", "Zilker Garden Resort", "Riverside Budget Lodge"),
                column(R.id.HotelName));
        assertTrue(HotelSearchResults.getInstance().isTopTenResults());
    }

    /** Job 42: the prompt is granted, but the device has no position; after two minutes the search box is offered. */
    @Test
    public void noFixOffersTheSearchBox() {
        prompt(PackageManager.PERMISSION_GRANTED);
        assertEquals("Around current location", text(awaitView(R.id.SearchingView), R.id.SearchingText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        await("the search box", () -> screen().findViewById(R.id.SearchBox).getTranslationY() == 0f);
        assertEquals(View.GONE, screen().findViewById(R.id.SearchingView).getVisibility());
    }

    /** Job 4: a predicted city, dates and rooms from the search box; the list shows that city's hotels. A saved stay in
     *  the past has become tonight, and a check-in picked after the check-out moves the check-out. */
    @Test
    public void searchByCityDatesAndRooms() {
        SearchCriteria.getInstance().setArrivalDate(day(-3).getTime());
        SearchCriteria.getInstance().setDepartureDate(day(-1).getTime());
        nearMe();
        View box = openSearchBox();
        assertEquals(shown(0) + " " + shown(1), text(box, R.id.xCheckInDate) + " " + text(box, R.id.xCheckOutDate));
        AutoCompleteTextView destination = box.findViewById(R.id.xDestinationAutocomplete);
        destination.setText("Aus");
        waitFor("city predictions", () -> "Austin, TX, USA".equals(destination.getAdapter().getItem(0)));
        pickDate(box, R.id.xCheckinWrapper, 10);
        assertEquals(shown(10) + " " + shown(11), text(box, R.id.xCheckInDate) + " " + text(box, R.id.xCheckOutDate));
        pickDate(box, R.id.xCheckoutWrapper, 12);
        box.findViewById(R.id.xIncrementRoomButton).performClick();
        search(box, "Austin, TX, USA");
        waitForRow("Capitol View Hotel");
        // the first vendor's reply lists them; the status counts once the last one is in
        await("the last vendor", () -> !text(screen(), R.id.SearchBarStatusText).equals("Retrieving rates"));
        assertEquals(4, column(R.id.HotelName).size());
        assertEquals("Retrieved 4 Hotels", text(screen(), R.id.SearchBarStatusText));
        assertEquals("Austin, TX, USA, " + shown(10) + " - " + shown(12) + ", 2 Rooms", text(screen(), R.id.SearchBarCriteriaText));
    }

    /** Job 4: Cancel in the search box, opened again after a search, puts back the stay and rooms searched. */
    @Test
    public void cancelKeepsTheStaySearched() {
        nearMe();
        View box = openSearchBox();
        pickDate(box, R.id.xCheckinWrapper, 3);
        pickDate(box, R.id.xCheckoutWrapper, 5);
        search(box, "Austin, TX, USA");
        await("Austin hotels", () -> text(screen(), R.id.SearchBarStatusText).equals("Retrieved 4 Hotels"));
        box = openSearchBox();
        pickDate(box, R.id.xCheckinWrapper, 11);
        pickDate(box, R.id.xCheckoutWrapper, 15);
        box.findViewById(R.id.xIncrementRoomButton).performClick();
        box.findViewById(R.id.xCancelButton).performClick();
        idle();
        assertEquals("Austin, TX, USA, " + shown(3) + " - " + shown(5) + ", 1 Room", text(screen(), R.id.SearchBarCriteriaText));
        box = openSearchBox();
        assertEquals(shown(3) + " " + shown(5) + " 1",
                text(box, R.id.xCheckInDate) + " " + text(box, R.id.xCheckOutDate) + " " + text(box, R.id.xNumberOfRooms));
    }

    /** Job 4's error path: a destination the server has no hotels for gives the message and the search box again. */
    @Test
    public void unknownCityShowsNoResults() {
        nearMe();
        search(openSearchBox(), "Atlantis");
        await("the message", () -> ShadowToast.getLatestToast() != null && toast().startsWith("No results"));
        assertEquals("No results found.  Please change your search.  ", toast());
        assertEquals(0f, screen().findViewById(R.id.SearchBox).getTranslationY(), 0f);
    }

    /** Jobs 5 and 43: nine rooms hand the search over to the group-rate page in the in-app web view. */
    @Test
    public void nineRoomsOpenTheGroupForm() {
        nearMe();
        View box = openSearchBox();
        for (int i = 0; i < 8; i++)
            box.findViewById(R.id.xIncrementRoomButton).performClick();
        search(box, "Austin, TX");
        String url = shadowOf((WebView) awaitView(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.stay-portal.example/Group-Rate/?sc=androidApp&iframe=1"
                + "&DestinationSearchString=Austin%2C+TX&InDate="));
        assertTrue(url, url.contains("&Rooms=9&"));
    }

    /** Job 6: the sort buttons order the list by price (both ways), stars, name, and distance from the centre or a zip. */
    @Test
    public void sortButtonsOrderTheList() {
        cityList("Austin, TX");
        click(R.id.SortByPriceButton);
        assertSorted(R.id.AvgCost, PRICE, false);
        click(R.id.SortByPriceButton);
        assertSorted(R.id.AvgCost, PRICE, true);
        click(R.id.SortByStarsButton);
        assertSorted(R.id.ratingbar, Double::parseDouble, false);
        click(R.id.SortByNameButton);
        assertSorted(R.id.HotelName, s -> s, false);
        click(R.id.SortByDistanceButton);
        pickItem("City Center");
        assertTrue(column(R.id.SecondaryLine).stream().allMatch(s -> s.endsWith(" mi - City Center")));
        assertSorted(R.id.SecondaryLine, MILES, false);
        click(R.id.SortByDistanceButton);   // a zip goes to the server with the search, which measures from it
        pickItem("Zip");
        AlertDialog zip = (AlertDialog) ShadowDialog.getLatestDialog();
        find(zip.getWindow().getDecorView(), EditText.class).setText("78746");
        zip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the zip distances", () -> column(R.id.SecondaryLine).size() == 4   // empty while the search runs
                && column(R.id.SecondaryLine).stream().allMatch(s -> s.endsWith(" mi - 78746")));
        assertEquals("Zilker Garden Resort", column(R.id.HotelName).get(0));
        assertSorted(R.id.SecondaryLine, MILES, false);
    }

    /** Job 7: distance sort by a landmark picked from the city's landmark list. */
    @Test
    public void landmarkSortsByDistance() {
        cityList("Austin, TX");   // the sort dialog offers landmarks once they have come
        await("Austin's landmarks", () -> "Austin, TX".equals(HotelSearchResults.getInstance().getCityForCurrentLandmarksResponse()));
        click(R.id.SortByDistanceButton);
        pickItem("Landmarks");
        RecyclerView landmarks = (RecyclerView) awaitView(R.id.LandmarkListRecyclerView);
        assertTrue(shownTexts(landmarks).containsAll(List.of("Landmarks", "Texas State Capitol", "Zilker Park", "Airports")));
        rowWith(landmarks, "Zilker Park").performClick();
        waitForRow("Zilker Garden Resort");
        assertEquals("Zilker Garden Resort", column(R.id.HotelName).get(0));
        assertTrue(column(R.id.SecondaryLine).stream().allMatch(s -> s.endsWith(" mi - Zilker Park")));
        assertSorted(R.id.SecondaryLine, MILES, false);
    }

    /** Job 8: an amenity reruns the search at the server, stars filter the list here. */
    @Test
    public void filtersNarrowTheList() {
        cityList("Austin, TX");
        shadowOf(activity).clickMenuItem(R.id.menu_item_filters);
        awaitView(R.id.xApplyFiltersButton);
        View filters = screen();
        filters.findViewById(R.id.xGym).performClick();   // Riverside Budget Lodge has none
        filters.findViewById(R.id.Star4).performClick();
        filters.findViewById(R.id.Star5).performClick();   // Capitol View Hotel has 3.5
        filters.findViewById(R.id.xApplyFiltersButton).performClick();
        await("the filtered list", () -> column(R.id.HotelName).equals(List.of("Congress Avenue Suites", "Zilker Garden Resort")));
        String bar = text(screen(), R.id.SearchBarCriteriaText);
        assertTrue(bar, bar.endsWith(" (Filters : Stars: 4 - 5, Gym)"));
    }

    /** Job 9: the map shows the listed hotels as markers; a long press on another city searches around that point,
     *  and a marker's info window opens its hotel's page. */
    @Test
    public void mapShowsTheHotelsAndSearchesAroundALongPress() {
        deviceInAustin();
        prompt(PackageManager.PERMISSION_GRANTED);
        waitForRow("Capitol View Hotel");
        shadowOf(activity).clickMenuItem(R.id.menu_item_map);
        MapStandIn.MapView map = await("the map", () -> find(screen(), MapStandIn.MapView.class));
        await("the hotels' markers", () -> map.markerTitles().containsAll(List.of("Capitol View Hotel",
                "Congress Avenue Suites", "Zilker Garden Resort", "Riverside Budget Lodge")));

        map.longPress(new LatLng(40.7081, -74.0122));   // Lower Manhattan
        await("the markers of the hotels around it", () -> map.markerTitles().contains("Battery Park Hotel"));
        map.tapMarker("Battery Park Hotel");
        map.infoWindow().performClick();
        follow(activity, HotelRoomsActivity.class);
        assertEquals("Battery Park Hotel", SelectedHotelHandler.getInstance().getSelectedHotel().getHotelName());
    }

    // ---- helpers

    private static Field fusedField(String name) throws NoSuchFieldException {
        Field field = FusedLocationSingleton.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelSearchActivity.class)
                .putExtra("FragmentName", "HomeSearch");
        controller = Robolectric.buildActivity(HotelSearchActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The phone's GPS places the device in Austin. */
    private static void deviceInAustin() {
        Location austin = new Location(LocationManager.GPS_PROVIDER);
        austin.setLatitude(30.2672);
        austin.setLongitude(-97.7431);
        austin.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(austin);
    }

    /** Starts the first screen and answers the location prompt. */
    private void prompt(int answer) {
        start();
        controller.pause();
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        activity.onRequestPermissionsResult(51, new String[] {FINE}, new int[] {answer});
        controller.resume();
    }

    /** The first screen after the location prompt is denied: the list is the locale's (New York). */
    private void nearMe() {
        prompt(PackageManager.PERMISSION_DENIED);
        waitForRow("Battery Park Hotel");
    }

    private void cityList(String city) {
        nearMe();
        search(openSearchBox(), city);
        await(city + " hotels", () -> text(screen(), R.id.SearchBarStatusText).equals("Retrieved 4 Hotels"));
    }

    /** Like waitFor, letting the screens' timers and animations run as time passes. */
    private static <T> T await(String what, Supplier<T> value) {
        return waitFor(what, () -> {
            idle();
            return value.get();
        });
    }

    private View awaitView(int id) {
        return await(activity.getResources().getResourceEntryName(id) + " shown", () -> screen().findViewById(id));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private void click(int id) {
        screen().findViewById(id).performClick();
        idle();
    }

    private void waitForRow(String hotel) {
        await(hotel + " listed", () -> column(R.id.HotelName).contains(hotel));
    }

    /** The shown list rows' values of one view (a rating bar gives its rating). */
    private List<String> column(int id) {
        List<String> values = new ArrayList<>();
        RecyclerView list = screen().findViewById(R.id.HotelListRecyclerView);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            values.add(v instanceof RatingBar ? String.valueOf(((RatingBar) v).getRating()) : ((TextView) v).getText().toString());
        }
        return values;
    }

    private <T extends Comparable<T>> void assertSorted(int id, Function<String, T> key, boolean descending) {
        List<String> values = column(id);
        List<String> sorted = new ArrayList<>(values);
        sorted.sort(descending ? Comparator.comparing(key).reversed() : Comparator.comparing(key));
        assertEquals(sorted, values);
        assertEquals(4, values.size());
    }

    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    /** A date as the search box and search bar show it. */
    private static String shown(int fromToday) {
        return new SimpleDateFormat("EEE, MMM dd", Locale.US).format(day(fromToday).getTime());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the toast shown last (the screens' toasts have a view of their own). */
    private static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast().toString() : text(view, R.id.text);
    }

    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (shownTexts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not in " + shownTexts(list));
    }

    /** Taps an item of the dialog shown last. */
    private void pickItem(String item) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++)
            if (item.equals(dialog.getListView().getItemAtPosition(i)))
                shadowOf(dialog).clickOnItem(i);
        idle();
    }

    private View openSearchBox() {
        screen().findViewById(R.id.SearchWrapper).performClick();
        return await("the search box", () -> {
            Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            Fragment box = list.getChildFragmentManager().findFragmentByTag("HotelSearchBox");
            return box != null && box.isResumed() ? box.getView() : null;
        });
    }

    /** Taps a date field and picks the day that many days from today in the date picker. */
    private void pickDate(View box, int field, int fromToday) {
        box.findViewById(field).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar day = day(fromToday);
        find(dialog.getWindow().getDecorView(), DatePicker.class)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void search(View box, String destination) {
        ((AutoCompleteTextView) box.findViewById(R.id.xDestinationAutocomplete)).setText(destination);
        box.findViewById(R.id.xSearchButton).performClick();
    }
}
