/*
 * Drives the app under Robolectric through the hotel page. Every test but the last resets the
 * shared singletons, goes from the splash screen to the near-me list with location denied, and
 * taps the first row; the tests then work the page's segment buttons, stay box, rates list,
 * checkout web view, call, favourite and share. Waits go through waitTimed, which moves the main
 * looper's clock on each round so the screens' delayed posts run. Segments are found by tag in the
 * hotel page's child fragment manager. The last test feeds hand-built rate replies straight to
 * CheckRatesResults to check how rates merge, sort and filter.
 */
package com.pririra.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ImageSwitcher;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pririra.AppTest;
import com.pririra.activity.Common;
import com.pririra.activity.HomeActivity;
import com.pririra.activity.HotelRoomsActivity;
import com.pririra.activity.HotelSearchActivity;
import com.pririra.activity.R;
import com.pririra.activity.SplashScreen;
import com.pririra.data.CheckRatesResponse;
import com.pririra.data.ExtraKey;
import com.pririra.data.RoomRate;
import com.pririra.data.SearchCriteria;
import com.pririra.messaging.VolleyHandler;
import com.pririra.playservices.MapStandIn;
import com.pririra.request.VolleyRequestCheckRates;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.utils.DatabaseAdapter;

import java.io.IOException;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10-18 and 21: the hotel page opened from a row of the hotels near me (New York fallback), its segments,
 * rooms and rates, booking, call, favourite and share.
 */
public class HotelPageTest extends AppTest {

    static {
        // On a phone URL.getContent() gives an image's bytes as a stream (no AWT image handlers); the JVM's
        // desktop handler would give an ImageProducer instead. Photos and logos are read this way.
        try {
            // The factory returns null for any type that is not an image, so URLConnection falls
            // back to its usual handler lookup for those types. Only image content is redirected
            // to the raw stream. The JVM allows this factory to be set once, so a second call
            // throws the Error caught below.
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new java.net.ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    // The stream is handed back unread, so the caller gets the image's bytes
                    // rather than a decoded object.
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // another sandbox of this run set it
        }
    }

    /**
     * Set by openFirstHotel and replaced in job 18 when the favourite reopens the hotel. Every
     * helper that looks up the hotel page's fragments reads it.
     */
    private HotelRoomsActivity page;

    /** Launcher -> hotels near me (location denied, New York) -> tap the first row -> the hotel page. */
    private Fragment openFirstHotel() {
        // a fresh stay and hotel list (the app's singletons outlive a test): tonight, one room, no filters
        SearchCriteria.getInstance().resetSearchParameters();
        // Puts the stay back to tonight with one room, so the rates, room counts and dates
        // asserted later do not depend on an earlier test.
        SearchCriteria.getInstance().populateDefaultTonightSearch();
        HotelSearchResults.getInstance().resetHotelSearchResults();
        CheckRatesResults.getInstance().resetCheckRatesResults(true, true);
        // Six null slots, meaning no rate filter is chosen.
        CheckRatesResults.getInstance().mSelectedRatesFilters = new String[6];
        Common glob = Common.getInstance();
        // The chained assignment sets all four flags to false at once.
        glob.accountServices = glob.nearMePending = glob.searchByCityPending = glob.mDidSendTopTenLocation = false;
        // follow hands back the controller of the HotelSearchActivity that the splash screen
        // starts, so the search screen's lifecycle can be driven below.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ActivityController<HotelSearchActivity> controller = follow(splash, HotelSearchActivity.class);
        HotelSearchActivity home = controller.get();
        waitFor("the first screen", () -> home.getSupportFragmentManager().findFragmentByTag("HomeSearch"));
        // The permission answer is delivered between pause and resume, as it would be around a
        // system prompt. The resume therefore runs with the denial already known, and the near-me
        // list falls back to the New York hotels.
        controller.pause();
        home.onRequestPermissionsResult(51, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.resume();
        waitFor("hotels near me", () -> HotelSearchResults.getInstance().getBestHotelListSize() > 0);
        RecyclerView list = home.findViewById(R.id.HotelListRecyclerView);
        // waitFor returns the row's view holder once the list has bound it. A click on its item
        // view opens the hotel page.
        waitFor("a hotel row", () -> list.findViewHolderForAdapterPosition(0)).itemView.performClick();
        page = follow(home, HotelRoomsActivity.class).get();
        return hotelPage();
    }

    private Fragment hotelPage() {
        // The page's top fragment is tagged SelectedHotel. Every segment and stay-box helper
        // starts from it, so they all wait until it exists.
        return waitTimed("the hotel page", () -> page.getSupportFragmentManager().findFragmentByTag("SelectedHotel"));
    }

    /** Taps a segment button and waits for its child fragment (tag = segment name) to show. */
    private Fragment segment(int button, String tag) {
        hotelPage().requireView().findViewById(button).performClick();
        // The segment fragment is added under the hotel page's child fragment manager with the
        // segment name as its tag.
        return waitTimed(tag, () -> shown(tag));
    }

    /** The hotel page's segment shown now, of those named. */
    private Fragment shown(String... tags) {
        // Tags are checked in the order given, and the first visible one wins. A fragment that is
        // added but hidden or detached is not counted, because isVisible is false for it.
        for (String tag : tags) {
            Fragment f = hotelPage().getChildFragmentManager().findFragmentByTag(tag);
            if (f != null && f.isVisible())
                return f;
        }
        // Returning null keeps the waitTimed callers polling.
        return null;
    }

    /** The stay box: Rooms opens it by itself while it was not shown today, else the rates' change button does. */
    private Fragment stayBox() {
        hotelPage().requireView().findViewById(R.id.RoomsButton).performClick();
        // Either fragment may come up first, so both tags are accepted.
        Fragment rooms = waitTimed("rooms or the stay box", () -> shown("searchBox", "rooms"));
        // When the rates are shown instead of the stay box, their status-bar button opens the box.
        if (rooms.getTag().equals("rooms"))
            rooms.requireView().findViewById(R.id.SearchBarStatusButton).performClick();
        return waitTimed("the stay box", () -> shown("searchBox"));
    }

    /** Search from the stay box, then the rates list once every supplier answered. */
    private RecyclerView searchRates(Fragment box) {
        // The box's search starts a new rates search for the stay chosen in it.
        box.requireView().findViewById(R.id.SearchButton).performClick();
        Fragment rates = waitTimed("rates", () -> shown("rooms"));
        TextView status = rates.requireView().findViewById(R.id.SearchBarStatusText);
        // The text reads, for example, "12 Rates : ...", and only once every supplier has
        // answered. Earlier status texts don't match the pattern, so the wait goes on until then.
        waitTimed("the rates count", () -> status.getText().toString().matches("\\d+ Rates : .*"));
        RecyclerView list = rates.requireView().findViewById(R.id.RoomRatesRecyclerView);
        // The first bound row shows the adapter has laid out; callers then read rows from position
        // zero.
        waitTimed("rate rows", () -> list.findViewHolderForAdapterPosition(0));
        return list;
    }

    /** As waitFor, with the looper's clock moved on 100 ms each round, for the screens' delayed posts. */
    private static <T> T waitTimed(String what, Supplier<T> value) {
        return waitFor(what, () -> {
            // idleFor advances the paused main looper's clock and runs any posts that fall due
            // within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return value.get();
        });
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry their own layout, so the text is read from its R.id.text view.
        // Null means no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Reads one column from every row, then closes the cursor, so the caller must not reuse it. An
     * empty cursor gives an empty list. A missing column name throws from getColumnIndexOrThrow.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext())
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        cursor.close();
        return values;
    }

    private static DatabaseAdapter db() {
        // Each call opens a new adapter on the application's database; the caller closes it.
        return new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void job10_rowOpensTheHotelPageWithItsProfile() {
        Fragment hotel = openFirstHotel();
        // The photos segment is the default child, added when the page opens.
        waitTimed("the photos segment", () -> hotel.getChildFragmentManager().findFragmentByTag("photos"));
        assertEquals("Battery Park Hotel",
                ((TextView) hotel.requireView().findViewById(R.id.hotelNameText)).getText().toString());
        // The activity's action bar uses a TextView as its custom view, holding the hotel's name.
        assertEquals("Battery Park Hotel", ((TextView) page.getSupportActionBar().getCustomView()).getText().toString());
        // These ids come from the profile and search-ids replies that CheckRatesResults keeps for
        // the opened hotel.
        assertEquals("5001", CheckRatesResults.getInstance().getHotelProfile().getRequestHotelId());
        assertEquals("600501", CheckRatesResults.getInstance().getSearchIDsResponse().getHPID());
        // "drag to show map": the page's mini map shows the hotel
        View label = hotel.requireView().findViewById(R.id.ShowOnMap);
        long now = SystemClock.uptimeMillis();
        // A press at (10,10) and a release at (10,200) 200 ms later make a 190-pixel downward drag
        // on the label, which opens the mini map.
        label.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        label.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 200, 0));
        // find looks up the map view within the hotel page's views.
        MapStandIn.MapView map = waitTimed("the mini map", () -> find(hotel.requireView(), MapStandIn.MapView.class));
        waitTimed("the hotel's marker", () -> map.markerTitles().contains("Battery Park Hotel"));
    }

    @Test
    public void job11_photosShowTheProfilesPicturesOneByOne() {
        openFirstHotel();
        Fragment photos = segment(R.id.PhotosButton, "photos");
        TextView counter = photos.requireView().findViewById(R.id.BigPhotoCounter);
        ImageSwitcher switcher = photos.requireView().findViewById(R.id.BigPhotoSwitcher);
        // (Robolectric's ViewAnimator shadow keeps its own displayed index, so the photo may sit in either view)
        waitTimed("the first photo", () -> "1/3".equals(counter.getText().toString()) && photo(switcher) != null);
        Object first = photo(switcher);
        // a fling to the right shows the next photo (and one to the left the previous, the last)
        long t = SystemClock.uptimeMillis();
        // The finger moves from x=50 to x=300, 250 pixels rightwards in 40 ms, which counts as a
        // fling to the right.
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
        // The check is by reference: the drawable now shown must be a different object from the
        // first photo's.
        waitTimed("the next photo", () -> "2/3".equals(counter.getText().toString()) && photo(switcher) != first);
    }

    /**
     * Returns the first child of the switcher whose drawable is a bitmap. Null means no photo has
     * loaded yet, which keeps the wait polling.
     */
    private static Object photo(ImageSwitcher switcher) {
        for (int i = 0; i < switcher.getChildCount(); i++)
            if (((ImageView) switcher.getChildAt(i)).getDrawable() instanceof BitmapDrawable)
                return ((ImageView) switcher.getChildAt(i)).getDrawable();
        return null;
    }

    @Test
    public void job12_reviewsShowTheTrustYouPageOfTheHotel() {
        openFirstHotel();
        Fragment reviews = segment(R.id.ReviewsButton, "reviews");
        WebView web = reviews.requireView().findViewById(R.id.webview);
        // getLastLoadData stays null until the segment calls loadData on the web view.
        String html = waitTimed("the review page", () -> shadowOf(web).getLastLoadData() == null ? null
                : shadowOf(web).getLastLoadData().data);
        assertTrue(html, html.contains(
                "src=\"https://api.trustyou.com/hotels/7f3a2c10-0501-4b6e-9a1d-600501000013/meta_review.html?lang=en\""));
    }

    @Test
    public void job13_detailsShowDescriptionAmenitiesFeesAndLandmarks() {
        openFirstHotel();
        View details = segment(R.id.DetailsButton, "details").requireView();
        waitTimed("the description", () -> ((TextView) details.findViewById(R.id.DescriptionText)).getText().length() > 0);
        // shownTexts gathers the visible texts under the details view; all the expected strings
        // are then searched in one joined string.
        List<String> texts = shownTexts(details);
        String all = String.join("\n", texts);
        assertTrue(all, all.contains("Harbour-view hotel at the tip of Manhattan"));
        assertTrue(all, all.contains("Meeting Facilities"));
        assertTrue(all, all.contains("Taxes 14.75%"));
        assertTrue(all, all.contains("2 West St"));
        assertTrue(all, all.contains("Valet parking 65.00 USD per night"));
    }

    @Test
    public void job14_stayDetailsRerunTheRatesForTwoRooms() {
        openFirstHotel();
        Fragment box = stayBox();
        // the filters' drop-downs read words
        View form = box.requireView();
        // Position 8 of the bed types and position 3 of the payment types are the entries that the
        // rate filter test picks by index.
        assertEquals("Wheelchair accessible", ((Spinner) form.findViewById(R.id.BedTypeSpinner)).getItemAtPosition(8));
        assertEquals("Tax exempt friendly", ((Spinner) form.findViewById(R.id.PaymentTypeSpinner)).getItemAtPosition(3));
        Spinner rooms = box.requireView().findViewById(R.id.NumRoomsTotal);
        // Position p stands for p + 1 rooms, so position 1 asks for two rooms. The final check on
        // getSearchNumberOfRooms confirms this.
        rooms.setSelection(1);
        // Runs the spinner's selection callback, which shows the second room's guest row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, box.requireView().findViewById(R.id.GuestView2).getVisibility());
        RecyclerView list = searchRates(box);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // Every rate of the new search must be priced for two rooms, not only the first row.
        for (RoomRate rate : CheckRatesResults.getInstance().getBestRoomRates())
            assertEquals(Integer.valueOf(2), rate.getNUMBEROFROOMS());
        assertEquals(2, SearchCriteria.getInstance().getSearchNumberOfRooms());
        assertEquals(List.of(), missingTexts());
    }

    /** Job 14's rate filters: a choice that leaves no rate says so, and Any for both lists the hotel's rates again. */
    @Test
    public void ratesFilteredToNoneComeBackWithAny() {
        openFirstHotel();
        searchRates(stayBox());
        // Wheelchair accessible with tax exempt friendly leaves no rate, so the status reads "No
        // results found : ...".
        filters(8, 3).requireView().findViewById(R.id.SearchButton).performClick();
        TextView status = waitTimed("rates", () -> shown("rooms")).requireView().findViewById(R.id.SearchBarStatusText);
        waitTimed("no results", () -> status.getText().toString().startsWith("No results found : "));
        // tax exempt friendly alone lists the hotel's tax-exempt-friendly rates, its king rooms
        int exempt = searchRates(filters(0, 3)).getAdapter().getItemCount();
        assertTrue(exempt > 0);
        for (RoomRate rate : CheckRatesResults.getInstance().getBestRoomRates())
            assertTrue(rate.getROOMTYPEID(), rate.getROOMTYPEID().endsWith("-K"));
        // Any for both lists the other rooms' rates again (how many depends on the order the replies came in)
        assertTrue(searchRates(filters(0, 0)).getAdapter().getItemCount() > exempt);
    }

    /** The stay box with these entries of the bed type and payment drop-downs chosen. */
    private Fragment filters(int bedType, int payment) {
        Fragment box = stayBox();
        ((Spinner) box.requireView().findViewById(R.id.BedTypeSpinner)).setSelection(bedType);
        ((Spinner) box.requireView().findViewById(R.id.PaymentTypeSpinner)).setSelection(payment);
        // Runs the spinners' selection callbacks before the caller taps Search.
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    @Test
    public void job15_ratesOfTheSuppliersAreListedInScoreOrder() {
        openFirstHotel();
        RecyclerView list = searchRates(stayBox());
        List<RoomRate> rates = CheckRatesResults.getInstance().getBestRoomRates();
        // The adapter lists exactly the best-rates list, so rows and RoomRate objects match by
        // index.
        assertEquals(rates.size(), list.getAdapter().getItemCount());
        List<String> suppliers = new ArrayList<>();
        for (int i = 0; i < rates.size(); i++) {
            // Scores must not go down along the list: the lowest CSCORE comes first.
            if (i > 0)
                assertTrue(rates.get(i - 1).getCSCORE() <= rates.get(i).getCSCORE());
            if (!suppliers.contains(rates.get(i).getSUPPLIER()))
                suppliers.add(rates.get(i).getSUPPLIER());
        }
        // At least two suppliers must appear, showing the replies of several suppliers were
        // merged.
        assertTrue(suppliers.toString(), suppliers.size() > 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(rates.get(0).getAVERAGERATEFORMATTED(),
                ((TextView) row.findViewById(R.id.CostLabel)).getText().toString());
        assertEquals(rates.get(0).getROOMTYPEDESCRIPTION(),
                ((TextView) row.findViewById(R.id.RoomDescription)).getText().toString());
    }

    /** Hotel page -> rates -> Book Now on the first row: the checkout page. Returns the booked rate. */
    private RoomRate bookFirstRate() {
        openFirstHotel();
        RecyclerView list = searchRates(stayBox());
        // The rate is read before the tap so the test knows which rate was booked.
        RoomRate rate = CheckRatesResults.getInstance().getRoomRateAtIndex(0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.BookNowButton).performClick();
        // Book Now replaces the page's content with a fragment tagged CheckOut.
        waitTimed("checkout", () -> page.getSupportFragmentManager().findFragmentByTag("CheckOut"));
        return rate;
    }

    @Test
    public void job16_bookingPostsTheRateAndKeepsTheBookingInHistory() {
        RoomRate rate = bookFirstRate();
        Fragment checkout = page.getSupportFragmentManager().findFragmentByTag("CheckOut");
        // The checkout address and its post data are kept in the default shared preferences under
        // the keys read below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(page);
        // Picks the vd value that the checkout address must carry for the booked rate's supplier
        // code; any code other than the five listed gets the last value.
        String vd = rate.getSUPPLIER().equals("pn") ? "627c" : rate.getSUPPLIER().equals("gr") ? "7560"
                : rate.getSUPPLIER().equals("ati") ? "736678" : rate.getSUPPLIER().equals("gds") ? "6662"
                : rate.getSUPPLIER().equals("ihs") ? "7b7a62" : "77737f";
        assertEquals("https://www.pririra.com/Accept/CheckOut.htm?sslsite=PRIRIRA.COM&locale=en_US&sc=androidApp&isMobile=1&vd="
                + vd + "&iframe=1&kw=" + Common.getInstance().appVersion, prefs.getString("CheckOutFragmentUrl", ""));
        String post = prefs.getString("CheckOutFragmentPostData", "");
        // The post must begin with the app's sc parameter and carry the rate code as some
        // parameter's value.
        assertTrue(post, post.startsWith("sc=androidApp") && post.contains("=" + rate.getRATECODE()));
        // an IHS rate's post names its supplier
        CheckRatesResponse[] ihs = new CheckRatesResponse[1];
        String ihsRates = SearchCriteria.getInstance().getCheckRatesUrl("ihs",
                CheckRatesResults.getInstance().getSearchIDsResponse().getIHSID(), null);
        VolleyHandler.getInstance(page).addToRequestQueue(
                new VolleyRequestCheckRates(ihsRates, CheckRatesResponse.class, r -> ihs[0] = r, null));
        // Waits until the listener has filled the slot, then reads the post data of the reply's
        // first rate.
        String ihsPost = waitFor("the IHS rates", () -> ihs[0]).getRates().get(0).getPostData();
        assertTrue(ihsPost, ihsPost.contains("&Supplier=IHS&"));

        // The pages: checkout (total scraped), then the reservation page with the booking's numbers.
        WebView web = checkout.requireView().findViewById(R.id.webview);
        // The checkout fragment registers a JavaScript interface named android. Its scrape methods
        // are called through reflection below, as the page's script would call them.
        Object js = shadowOf(web).getJavascriptInterface("android");
        String checkoutUrl = "https://www.pririra.com/Accept/CheckOut.htm?sslsite=PRIRIRA.COM";
        web.loadUrl(checkoutUrl);
        // The shadow web view does not load pages, so the client's page-finished callback is
        // called by hand after each loadUrl.
        shadowOf(web).getWebViewClient().onPageFinished(web, checkoutUrl);
        call(js, "scrapeTotalCost", "$612.40");
        String resUrl = "https://www.pririra.com/Accept/Res.htm?id=77";
        web.loadUrl(resUrl);
        shadowOf(web).getWebViewClient().onPageFinished(web, resUrl);
        call(js, "scrapeConfirmationNumber", "C-4411");
        call(js, "scrapeItineraryNumber", "IT-9001");
        call(js, "scrapeEmail", "guest@mail.example");
        DatabaseAdapter db = db();
        // The itineraryId column holds the itinerary number and the email joined with ", ". The
        // wait ends once that row exists.
        List<String> rows = waitTimed("the booking in History", () -> {
            List<String> h = column(db.getAllFromHistoryDB(), "itineraryId");
            return h.contains("IT-9001, guest@mail.example") ? h : null;
        });
        // Three scrape calls must still leave exactly one booking row in History.
        assertEquals(1, rows.size());
        assertEquals(List.of("Battery Park Hotel"), column(db.getAllFromHistoryDB(), "hotelName"));
        assertEquals(List.of("C-4411"), column(db.getAllFromHistoryDB(), "confirmationNumber"));
        assertEquals(List.of("$612.40"), column(db.getAllFromHistoryDB(), "total"));
        assertEquals(List.of("5001"), column(db.getAllFromHistoryDB(), "roomCost"));
        db.close();
    }

    private static void call(Object target, String method, String value) {
        try {
            // getMethod finds only public methods, including inherited ones.
            java.lang.reflect.Method m = target.getClass().getMethod(method, String.class);
            m.setAccessible(true);
            m.invoke(target, value);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is also a ReflectiveOperationException, so an exception
            // thrown inside the scraped method fails the test too.
            throw new AssertionError(e);
        }
    }

    @Test
    public void job17_callDialsTheReservationLine() {
        Fragment hotel = openFirstHotel();
        hotel.requireView().findViewById(R.id.PhoneButton).performClick();
        // the phone asks for the call permission first, and the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(asked.requestedPermissions));
        // The permission is granted at the application before the result is delivered, so any
        // permission check inside the handler sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The handler starts the dialler; getNextStartedActivity returns that intent.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550110", call.getDataString());
    }

    @Test
    public void job18_favouriteIsKeptOnceAndOpensTheHotel() {
        Fragment hotel = openFirstHotel();
        View fav = hotel.requireView().findViewById(R.id.AddFavButton);
        fav.performClick();
        // The first tap stores the hotel. The second tap finds it already stored and only shows
        // the message, so the table keeps one row.
        assertEquals("Added to Favorites", lastToast());
        fav.performClick();
        assertEquals("Already in your favorites", lastToast());
        DatabaseAdapter db = db();
        assertEquals(List.of("Battery Park Hotel"), column(db.getAllFromFavDb(), "HotelName"));
        db.close();

        // the favourites tab lists it, and a tap opens its page again
        CheckRatesResults.getInstance().resetCheckRatesResults(true, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(page, HomeActivity.class).putExtra(ExtraKey.FragmentName.name(), "Favorites")).setup().get();
        RecyclerView favs = waitTimed("favourites", () -> home.findViewById(R.id.xFavHotelListRecyclerView));
        waitTimed("a favourite row", () -> favs.findViewHolderForAdapterPosition(0)).itemView.performClick();
        page = follow(home, HotelRoomsActivity.class).get();
        // The wait holds until the profile for the reopened hotel has arrived.
        waitFor("the profile", () -> CheckRatesResults.getInstance().getHotelProfile());
        assertEquals("Battery Park Hotel",
                ((TextView) hotelPage().requireView().findViewById(R.id.hotelNameText)).getText().toString());
    }

    @Test
    public void job21_shareSendsTheHotelsLink() {
        Fragment hotel = openFirstHotel();
        hotel.requireView().findViewById(R.id.ShareButton).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT; the link text is read from
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Click link for Battery Park Hotel : https://www.travel-site.example/Hotels/600501/"
                + "Reservations-Battery-Park-Hotel?sc=androidApp&isMobile&wv=" + Common.getInstance().appVersion,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- the rules the jobs rest on

    @Test
    public void staleArrivalIsToldAndTheStayBoxStartsTonight() {
        openFirstHotel();
        Calendar yesterday = Calendar.getInstance();
        // The arrival is set two days before today, so the stored stay is in the past when the box
        // opens.
        yesterday.add(Calendar.DAY_OF_MONTH, -2);
        SearchCriteria.getInstance().setArrivalDate(yesterday.getTime());
        Fragment box = stayBox();
        assertEquals("Arrival date cannot be before today", lastToast());
        // The box shows today as the check-in date, in the app's display format without the year.
        assertEquals(Common.dateFormatForDisplayNoYear(new java.util.Date()),
                ((TextView) box.requireView().findViewById(R.id.CheckinDate)).getText().toString());
    }

    @Test
    public void cancelInTheStayBoxPutsBackRoomsAndFilters() {
        openFirstHotel();
        Fragment box = stayBox();
        int rooms = SearchCriteria.getInstance().getSearchNumberOfRooms();
        ((Spinner) box.requireView().findViewById(R.id.NumRoomsTotal)).setSelection(rooms % 8);
        box.requireView().findViewById(R.id.CheckBoxAAA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rooms % 8 + 1, SearchCriteria.getInstance().getSearchNumberOfRooms());
        // Hide is the box's Cancel. It must undo both the room change and the AAA tick.
        box.requireView().findViewById(R.id.HideButton).performClick();
        waitTimed("rates", () -> shown("rooms"));
        assertEquals(rooms, SearchCriteria.getInstance().getSearchNumberOfRooms());
        assertTrue(!CheckRatesResults.getInstance().isFilterActive(CheckRatesResults.FilterRatesAAA));
        // after a search from the box, Cancel on the next opening keeps the searched stay
        box = stayBox();
        ((Spinner) box.requireView().findViewById(R.id.NumRoomsTotal)).setSelection(rooms % 8);
        searchRates(box);
        box = stayBox();
        ((Spinner) box.requireView().findViewById(R.id.NumRoomsTotal)).setSelection((rooms + 1) % 8);
        shadowOf(Looper.getMainLooper()).idle();
        box.requireView().findViewById(R.id.HideButton).performClick();
        waitTimed("rates", () -> shown("rooms"));
        assertEquals(rooms % 8 + 1, SearchCriteria.getInstance().getSearchNumberOfRooms());
    }

    @Test
    public void thirtyNightsGoToTheGroupRateForm() {
        openFirstHotel();
        Fragment box = stayBox();
        box.requireView().findViewById(R.id.CheckoutDate).performClick();
        DialogFragment picker = waitTimed("the date picker",
                () -> (DialogFragment) box.getFragmentManager().findFragmentByTag("date"));
        Calendar out = Calendar.getInstance();
        out.setTime(SearchCriteria.getInstance().getSearchArrivalDate());
        // The check-out is thirty nights after the arrival, which the search turns into the
        // group-rate form instead of a rates search.
        out.add(Calendar.DAY_OF_MONTH, 30);
        // The dialog's view is the DatePicker itself, so it is set directly before OK is pressed.
        DatePicker datePicker = (DatePicker) shadowOf((AlertDialog) picker.getDialog()).getView();
        datePicker.updateDate(out.get(Calendar.YEAR), out.get(Calendar.MONTH), out.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        box.requireView().findViewById(R.id.SearchButton).performClick();
        Fragment form = waitTimed("the group form", () -> page.getSupportFragmentManager().findFragmentByTag("WebView"));
        WebView web = form.requireView().findViewById(R.id.webview);
        String url = waitTimed("the form's address", () -> shadowOf(web).getLastLoadedUrl());
        assertTrue(url, url.startsWith("https://www.stay-portal.example/Group-Rate/?sc=androidApp&iframe=1&es=1"));
        // Check-in uses the server date format and check-out MM/dd/yyyy in the US locale. The
        // trailing "&" makes the whole check-out value match, not just a prefix.
        assertTrue(url, url.contains("&InDate=" + SearchCriteria.getInstance().getArrivalDateServerFormat() + "&OutDate="
                + new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US).format(out.getTime()) + "&"));
    }

    @Test
    public void soldOutRoomLeavesTheRatesAndIsTold() {
        RoomRate rate = bookFirstRate();
        // The count is taken before the sold-out redirect, to show afterwards that the list
        // shrank.
        int before = CheckRatesResults.getInstance().getBestRoomRatesSize();
        WebView web = page.getSupportFragmentManager().findFragmentByTag("CheckOut").requireView().findViewById(R.id.webview);
        // True means the checkout's web client handles the sold-out address itself instead of
        // loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.pririra.com/Accept/CheckOut.htm?ShowRoomSoldOut=1"));
        // The wait ends only once the CheckOut fragment is gone and the rates segment is visible
        // again.
        Fragment rates = waitTimed("back on the rates", () -> page.getSupportFragmentManager().findFragmentByTag("CheckOut") == null
                ? shown("rooms") : null);
        waitTimed("the sold-out note", () -> rates.requireView().findViewById(R.id.SoldOutMessageView).isShown());
        List<RoomRate> left = CheckRatesResults.getInstance().getBestRoomRates();
        assertTrue(left.size() < before);
        // No remaining rate may share the booked rate's room type id.
        for (RoomRate r : left)
            assertTrue(!r.getROOMTYPEID().equals(rate.getROOMTYPEID()));
    }

    /** A supplier's rate as the server sends it (only the fields the merge reads). */
    private static String rate(String supplier, String room, double score, int postpay, int aaa) {
        // For example, rate("ean", "K", 40, 0, 0) gives ROOMTYPEID "1-K", ROOMTYPEDESCRIPTION "K",
        // CSCORE 40.0 and ISAAA 0; free cancellation and non-refundable are fixed at 0.
        return String.format(java.util.Locale.US, "{\"SUPPLIER\":\"%s\",\"ROOMTYPEID\":\"1-%s\",\"ROOMTYPEDESCRIPTION\":\"%s\","
                + "\"CSCORE\":%s,\"POSTPAY\":%d,\"FREECANCELLATION\":0,\"ISNONREFUNDABLE\":0,\"ISAAA\":%d}",
                supplier, room, room, score, postpay, aaa);
    }

    private static boolean merge(String... rates) {
        // The rates are wrapped in a successful reply whose total is their count, parsed with
        // Gson, and passed to the same handler the network replies use. Its boolean result is
        // returned unchanged.
        return CheckRatesResults.getInstance().handleNewCheckRatesResponse(new com.google.gson.Gson().fromJson(
                "{\"success\":true,\"total\":" + rates.length + ",\"rates\":[" + String.join(",", rates) + "]}",
                com.pririra.data.CheckRatesResponse.class));
    }

    /**
     * Each best rate is rendered as description-supplier, for example "Q-ean", so lists of rates
     * can be compared as lists of strings.
     */
    private static List<String> bestRates() {
        List<String> list = new ArrayList<>();
        for (RoomRate r : CheckRatesResults.getInstance().getBestRoomRates())
            list.add(r.getROOMTYPEDESCRIPTION() + "-" + r.getSUPPLIER());
        return list;
    }

    @Test
    public void ratesMergePerRoomSortByScoreAndShowChosenSpecialRatesFirst() {
        CheckRatesResults results = CheckRatesResults.getInstance();
        results.resetCheckRatesResults(true, true);
        results.mSelectedRatesFilters = new String[6];
        // The AAA rate KA is held back while the AAA filter is off. Q (score 30) is listed before
        // K (score 40).
        merge(rate("ean", "K", 40, 0, 0), rate("ean", "Q", 30, 0, 0), rate("ean", "KA", 50, 0, 1));
        assertEquals(List.of("Q-ean", "K-ean"), bestRates());
        // a better score replaces the same room; a worse one, or other terms, is listed beside it
        merge(rate("pn", "K", 45, 0, 0), rate("pn", "Q", 20, 0, 0), rate("pn", "Q", 99, 1, 0));
        assertEquals(List.of("Q-pn", "Q-ean", "K-pn", "Q-pn"), bestRates());
        // the AAA box brings the AAA rate in, first
        results.setLocalFilter(3, "true");
        results.applyLocalRoomRatesFilters();
        assertEquals(List.of("KA-ean", "Q-pn", "Q-ean", "K-pn", "Q-pn"), bestRates());
        // a room sold out at checkout stays out when the filters change
        results.setSelectedRateIndex(3);
        results.removeSelectedRoomRate();
        results.setLocalFilter(3, null);
        results.applyLocalRoomRatesFilters();
        // With AAA off, KA drops out, the removed K-pn stays out, and the K-ean it replaced does
        // not return. Three Q rates are left.
        assertEquals(List.of("Q-pn", "Q-ean", "Q-pn"), bestRates());
        // The shared results are cleared so that later tests start without these made-up rates.
        results.resetCheckRatesResults(true, true);
    }
}
