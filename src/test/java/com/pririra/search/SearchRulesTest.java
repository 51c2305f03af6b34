/*
 * Robolectric tests that fix the search rules by driving the shared SearchCriteria and
 * SearchParameters singletons through their setters and comparing the results with exact expected
 * values: built hotel-search URLs, corrected dates and a saved-then-restored search. They also
 * check Common's display formats and send real requests through the VolleyHandler queue, blocking
 * on the listeners with waitFor until a result arrives. Changes to the singletons persist across
 * tests, so the @After method rebuilds the default tonight search after each one.
 */
package com.pririra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.ClientError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.pririra.AppTest;
import com.pririra.activity.Common;
import com.pririra.activity.HotelSearchActivity;
import com.pririra.activity.R;
import com.pririra.data.ExtraKey;
import com.pririra.data.HotelData.SortParameter;
import com.pririra.data.HotelSearchResponse;
import com.pririra.data.SearchCriteria;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestHotelSearch;
import com.pririra.request.VolleyRequestLogin;
import com.pririra.response.LoginResponse;
import com.pririra.singletons.AmenitiesType;
import com.pririra.singletons.SearchParameters;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the search jobs rest on: SearchCriteria's URLs, dates and saved search, Common's formats, the request layer,
 *  the amenities limit. */
public class SearchRulesTest extends AppTest {

    /**
     * Each expected URL is this prefix followed by the location part, STAY, any filters and the
     * locale, so the assertions also fix the order of the parameters.
     */
    private static final String SEARCH = "https://www.booking-service.example/common/cfcs/services/search.cfc?method=HotelSearch&vendor=EAN";
    /**
     * The stay the first test sets is two rooms, with comma-separated values listed per room: room
     * 0 gets 2 adults and 0 children, and room 1 keeps 1 adult after the reset and gets 1 child.
     */
    private static final String STAY = "&InDate=06/03/2031&OutDate=06/05/2031&rooms=2&adults=2,1&children=0,1";

    /**
     * This is a singleton, so anything a test sets here is still there in later tests unless
     * noSearchLeft resets it.
     */
    private final SearchCriteria criteria = SearchCriteria.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noSearchLeft() {
        // The reset comes before the default so that the tonight search is built on cleared
        // fields, not on what the test left behind.
        criteria.resetSearchParameters();
        criteria.populateDefaultTonightSearch();
    }

    /** The search type picks coordinates or destination; amenities, top ten and a server distance sort are added; the
     *  saved search comes back the same. */
    @Test
    public void hotelSearchUrlFollowsTypeSortAndFilters() {
        // The reset keeps rooms, guests and locations from earlier tests out of the compared URL.
        criteria.resetSearchParameters();
        criteria.setArrivalDate(day(2031, Calendar.JUNE, 3));
        criteria.setDepartureDate(day(2031, Calendar.JUNE, 5));
        criteria.setNumberOfRooms(2);
        criteria.setNumberOfAdults(0, 2);
        criteria.setNumberOfChildren(1, 1);
        // Type 1 searches by coordinates. radius=20&unit=mi appears although no radius is passed,
        // and with both flags true the URL ends with limit=10 before the locale.
        criteria.setSearchByParams(1, null, 30.25, -97.75, null);
        assertEquals(SEARCH + "&latitude=30.25&longitude=-97.75&radius=20&unit=mi" + STAY + "&limit=10&Locale=en_US",
                criteria.getHotelSearchUrl("EAN", true, true));
        // Type 0 searches by destination, and the comma and space are form-encoded as %2C and +.
        criteria.setSearchByParams(0, "Austin, TX", 0, 0, null);
        SearchParameters.INSTANCE.setFilterAmenity(AmenitiesType.Pool);
        // The zip code is carried as sortLabel, and the zero coordinates show up as 0.0.
        criteria.setDistanceSortParams(SortParameter.distanceZip, "78746", 0, 0);
        String url = criteria.getHotelSearchUrl("EAN", false, false);
        assertEquals(SEARCH + "&destination=Austin%2C+TX" + STAY + "&Amenities=1&sort=distanceZip&sortLatitude=0.0"
                + "&sortLongitude=0.0&sortLabel=78746&Locale=en_US", url);
        // The search is saved only after its URL is captured, so the restored search can be
        // compared with that URL.
        criteria.saveSearchCriteriaIntoDefaults(context);
        criteria.setSearchByParams(0, null, 0, 0, null);   // nothing to search for: the vendor is skipped
        // Without a destination or coordinates no URL is built at all, and null is returned.
        assertNull(criteria.getHotelSearchUrl("EAN", false, false));
        // The sort is cleared too, so the later equality proves that the sort was restored from
        // the saved search.
        criteria.setDistanceSortParams(SortParameter.noSort, null, 0, 0);
        criteria.readSearchCriteriaFromDefaults(context);   // as the next start does
        assertEquals(url, criteria.getHotelSearchUrl("EAN", false, false));
        criteria.setDistanceSortParams(SortParameter.noSort, null, 0, 0);
        // noSort drops every sort parameter, not only the sort name.
        assertFalse(criteria.getHotelSearchUrl("EAN", false, false).contains("sort"));
    }

    /** At most three amenities: a fourth is refused, and told in words. */
    @Test
    public void aFourthAmenityIsRefused() {
        // The count of 3 below only holds if no amenity is chosen before the clicks.
        criteria.resetSearchParameters();
        loadTexts();
        // The FragmentName extra opens the activity straight on the Filter screen.
        HotelSearchActivity search = Robolectric.buildActivity(HotelSearchActivity.class, new Intent(context,
                HotelSearchActivity.class).putExtra(ExtraKey.FragmentName.name(), "Filter")).setup().get();
        // The filter fragment may appear after setup, so the test waits for its apply button
        // before clicking.
        waitFor("the filters", () -> search.findViewById(R.id.xApplyFiltersButton));
        // The clicks run in this order, so Pets is the fourth amenity and the one refused.
        for (int amenity : new int[] {R.id.xPool, R.id.xGym, R.id.xKitchen, R.id.xPets})
            search.findViewById(amenity).performClick();
        assertEquals(3, SearchParameters.INSTANCE.getNumberFilterAmenities());
        // The toast uses a custom view, so its words are read from the R.id.text view inside it.
        assertEquals("You can choose up to 3 amenities",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals(List.of(), missingTexts());
    }

    /** Arrival is corrected first (not past, at most a year ahead), then departure after it; the default is tonight. */
    @Test
    public void datesAreCorrectedArrivalFirst() {
        // An arrival two days in the past moves to today, and the departure on day 3 is kept.
        assertEquals(List.of(day(0), day(3)), validated(day(-2), day(3)));
        // A departure before the arrival becomes the day after it: arrival 5 with departure 3
        // gives 6.
        assertEquals(List.of(day(5), day(6)), validated(day(5), day(3)));
        // Day 400 is more than a year ahead, so the arrival falls back to today, and departure day
        // 2 is already after it.
        assertEquals(List.of(day(0), day(2)), validated(day(400), day(2)));
        criteria.populateDefaultTonightSearch();
        assertEquals(List.of(day(0), day(1)), List.of(criteria.getSearchArrivalDate(), criteria.getSearchDepartureDate()));
        assertEquals(1, criteria.getNumberOfNights());
    }

    /** Common's formats for server dates and money, as the booking and bid screens show them. */
    @Test
    public void datesAndMoneyForDisplay() {
        assertEquals("Tue, Jun 03, 2031", Common.dateFormatForDisplayFromString("06/03/2031"));
        // Text already in display form passes through unchanged, while the year-first form yields
        // an empty string.
        assertEquals("Tue, Jun 03, 2031", Common.dateFormatForDisplayFromString("Tue, Jun 03, 2031"));
        assertEquals("", Common.dateFormatForDisplayFromString("2031-06-03"));
        // Today at 23:00 to midnight of day 2 is 25 hours, yet the count is 2, so days are counted
        // by calendar date rather than by whole 24-hour spans.
        assertEquals(2, Common.countDaysBetween(new Date(day(0).getTime() + 23 * 3600_000L), day(2)));
        assertEquals("$150.00 USD", Common.getLocalCurrencyWithCode(150f, "USD"));
        // A lower-case code is accepted and printed upper-case, and an unknown code gets no
        // symbol.
        assertEquals("€99.50 EUR", Common.getLocalCurrencyWithCode(99.5f, "eur"));
        assertEquals("12.00 XYZ", Common.getLocalCurrencyWithCode(12f, "XYZ"));
        assertEquals("€", Common.getCurrencySymbol("EUR"));
    }

    /** A params map is POSTed as a form (the server reads the login from it), and the parse hook runs. */
    @Test
    public void formPostIsParsedWithItsHook() {
        Map<String, String> form = new HashMap<>(Map.of("Username", "hotel@example.com", "Password", "hotelpass1"));
        // The one-element array lets the listener lambda store the response, and waitFor polls it
        // until it is no longer null.
        LoginResponse[] answer = new LoginResponse[1];
        VolleyHandler.getInstance(context).addToRequestQueue(new VolleyRequestLogin(
                "https://www.lodgingapp.example/Common/Services/Mobile/AccountServices.cfc?method=ProcessLogin&Locale=en_US",
                LoginResponse.class, form, r -> answer[0] = r, e -> fail(e.toString())));
        waitFor("the login", () -> answer[0]);
        assertTrue(answer[0].isLoggedIn());
        assertEquals(2, answer[0].getNumberHotels());   // from OTHERACCOUNTS, by VolleyRequestLogin's parseOtherAccounts
    }

    /** A server error and a body that is not JSON both reach the error listener. */
    @Test
    public void serverErrorAndBadJsonReachTheErrorListener() {
        // An unknown service method is answered with a 404, which Volley delivers as a ClientError
        // that carries the network response.
        VolleyError error = error("https://www.booking-service.example/common/cfcs/services/search.cfc?method=NoSuchMethod");
        assertTrue(error instanceof ClientError);
        assertEquals(404, error.networkResponse.statusCode);
        // A response that does not parse as JSON arrives as a ParseError rather than as a success.
        assertTrue(error("https://crash-reports.example/Android/App.cfm?method=CrashDebugRequest") instanceof ParseError);
    }

    /**
     * The error is queued as a hotel search request whose success listener fails the test, and the
     * helper returns the error once the error listener has stored it.
     */
    private VolleyError error(String url) {
        VolleyError[] error = new VolleyError[1];
        VolleyHandler.getInstance(context).addToRequestQueue(new VolleyRequestHotelSearch(url, HotelSearchResponse.class,
                r -> fail("parsed " + r), e -> error[0] = e));
        return waitFor("the error of " + url, () -> error[0]);
    }

    private List<Date> validated(Date arrival, Date departure) {
        criteria.setArrivalDate(arrival);
        criteria.setDepartureDate(departure);
        // Both dates are set before validating, because arrival is corrected first and departure
        // is checked against the corrected arrival.
        criteria.validateDates();
        return Arrays.asList(criteria.getSearchArrivalDate(), criteria.getSearchDepartureDate());
    }

    private static Date day(int fromToday) {
        Calendar day = Calendar.getInstance();
        // Calendar is lenient, so a day of the month out of range rolls over: adding 400 lands
        // more than a year ahead.
        return day(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) + fromToday);
    }

    private static Date day(int year, int month, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        // clear() zeroes the time fields, so every day is at midnight and equal days give equal
        // Dates.
        day.clear();
        day.set(year, month, dayOfMonth);
        return day.getTime();
    }
}
