package com.pririra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pririra.activity.GroupActivity;
import com.pririra.activity.R;
import com.pririra.playservices.MapStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs 30-36: a group account's requests, the hotels' bids on them, and a bidding hotel's pages. */
public class GroupAccountTest extends AccountTest {

    /** Positions of reasons in the decline screen's list (GroupDeclineBidFragment). */
    private static final int PRICE = 0, ANOTHER_HOTEL = 30, OTHER = 31;

    @Test
    public void emptyGroupOpensPostRequestPage() {   // job 30
        // This account has no group requests, so the empty page is shown instead of the summary.
        GroupActivity group = logIn("newgroup@example.com", "newgroup1", GroupActivity.class);
        Fragment empty = shown(group, "EmptyGroup");
        assertEquals(text("NoGroupRequests"), label(empty, R.id.NoRequestsText));
        click(empty, R.id.submitNewButton);
        WebView page = shown(group, "WebView").requireView().findViewById(R.id.webview);
        assertEquals("https://www.bookingsite.example/Group/Post.htm?sc=androidApp&isMobile&locale=en_US",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void stopsAndReactivatesBiddingAndViewsRequest() {   // job 31
        GroupActivity group = logIn("group@example.com", "grouppass1", GroupActivity.class);
        ListView list = shown(group, "GroupSummary").requireView().findViewById(R.id.GroupSummaryListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(text("ReservationIDAbbreviation") + ": 50001", label(row(list, 0), R.id.RequestId));
        assertEquals(text("Reactivate"), label(row(list, 2), R.id.StopBidsButton));   // 50003 is stopped

        row(list, 0).findViewById(R.id.StopBidsButton).performClick();
        // The label is polled rather than read at once, and the server's STATUS is asked only
        // after it changes.
        waitFor("stopped", () -> label(row(list, 0), R.id.StopBidsButton).equals(text("Reactivate")));
        assertEquals("0", requestStatus(50001));
        // The second click leaves 50001 taking bids again, as it started.
        row(list, 0).findViewById(R.id.StopBidsButton).performClick();
        waitFor("reactivated", () -> label(row(list, 0), R.id.StopBidsButton).equals(text("StopBids")));
        assertEquals("1", requestStatus(50001));

        row(list, 1).findViewById(R.id.ViewRequestButton).performClick();
        View full = shown(group, "FullRequest").requireView();
        assertEquals("50002", label(full, R.id.requestId));
        full.findViewById(R.id.agentEmailButton).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(group).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lone Star Sales Retreat " + text("Request") + ": 50002", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void reviewsBidsContactedFirstAndRenews() {   // job 32: contacted bids lead, no-availability answers are left out
        GroupActivity group = logIn("group@example.com", "grouppass1", GroupActivity.class);
        // Position 1 is request 50002; before the second offer only one hotel has bid on it.
        assertEquals(List.of("Alamo Plaza Hotel"), hotelNames(openBids(group, 1)));
        // meanwhile another hotel offers, and the group contacts it from the web site; Renew asks the server again
        serverCall("ContactHotel&Account_ID=9001&Posting_ID=50002&Bid_Id=" + secondOfferOn50002());
        // Rebuilds the options menu so the shadow's menu holds the Renew item before it is read
        // and clicked.
        group.invalidateOptionsMenu();
        idle(100);
        assertEquals(text("Renew"), shadowOf(group).getOptionsMenu().findItem(R.id.menu_item_refresh).getTitle().toString());
        shadowOf(group).clickMenuItem(R.id.menu_item_refresh);
        // Polls until two bids show, since the fragment may still show the one-bid list from
        // before Renew.
        ListView bids = waitFor("the renewed bids", () -> {
            ListView l = shown(group, "GroupViewBids").requireView().findViewById(R.id.BidsListView);
            return l.getAdapter() != null && l.getAdapter().getCount() == 2 ? l : null;
        });
        // The contacted bid leads although it was placed later.
        assertEquals(List.of("Capitol View Hotel", "Alamo Plaza Hotel"), hotelNames(bids));
        // Row 0 uses the contacted layout, row 1 the active one.
        assertEquals(View.VISIBLE, row(bids, 0).findViewById(R.id.ContactedBidsWrapper).getVisibility());
        assertEquals(View.VISIBLE, row(bids, 1).findViewById(R.id.ActiveBidsWrapper).getVisibility());
        row(bids, 0).findViewById(R.id.ContactedEmailButton).performClick();
        Intent mail = shadowOf(group).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@capitolview.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void declinesBidWithReason() {   // job 33
        // Placed before logging in, so the bids list loads with both hotels and no Renew is
        // needed; Alamo Plaza stays first.
        secondOfferOn50002();
        GroupActivity group = logIn("group@example.com", "grouppass1", GroupActivity.class);
        ListView bids = openBids(group, 1);
        row(bids, 0).findViewById(R.id.DeclineBidButton).performClick();
        View decline = shown(group, "GroupDeclineBid").requireView();
        assertEquals("Alamo Plaza Hotel", label(decline, R.id.hotelNameLabel));
        choose(decline, ANOTHER_HOTEL);
        // The desired rate field belongs to the price reason only; choosing another reason hides
        // it.
        assertEquals(View.GONE, decline.findViewById(R.id.desiredRateTextField).getVisibility());
        ((EditText) decline.findViewById(R.id.otherReasonTextField)).setText("Menger Hotel");
        decline.findViewById(R.id.DeclineBidButton).performClick();

        ListView after = shown(group, "GroupViewBids").requireView().findViewById(R.id.BidsListView);
        assertEquals(List.of("Capitol View Hotel"), hotelNames(after));
        // The hotel sees the reason text and the typed hotel name joined by ": ".
        assertEquals(text("DecidedAnotherHotel") + ": Menger Hotel", declinedReason());
    }

    @Test
    public void declineSendsOnlyTheChosenReasonsField() {   // GroupDeclineBidFragment: each reason's own field
        GroupActivity group = logIn("group@example.com", "grouppass1", GroupActivity.class);
        row(openBids(group, 1), 0).findViewById(R.id.DeclineBidButton).performClick();
        View decline = shown(group, "GroupDeclineBid").requireView();
        choose(decline, PRICE);
        assertEquals(View.VISIBLE, decline.findViewById(R.id.desiredRateTextField).getVisibility());
        assertEquals(View.GONE, decline.findViewById(R.id.otherReasonTextField).getVisibility());
        ((EditText) decline.findViewById(R.id.desiredRateTextField)).setText("120");
        choose(decline, OTHER);   // the rate typed for the first reason is not sent with this one
        assertEquals(View.GONE, decline.findViewById(R.id.desiredRateTextField).getVisibility());
        ((EditText) decline.findViewById(R.id.otherReasonTextField)).setText("Dates moved");
        decline.findViewById(R.id.DeclineBidButton).performClick();
        // declinedReason() is null until the server holds the decline, so the check waits for it
        // first.
        waitFor("the decline sent", () -> declinedReason() != null);
        assertEquals(text("Other") + ": Dates moved", declinedReason());
    }

    @Test
    public void contactsHotel() {   // job 34
        GroupActivity group = logIn("group@example.com", "grouppass1", GroupActivity.class);
        row(openBids(group, 1), 0).findViewById(R.id.ContactHotelButton).performClick();
        View contact = shown(group, "GroupContactHotel").requireView();
        assertEquals("Alamo Plaza Hotel", label(contact, R.id.hotelNameLabel));
        ((EditText) contact.findViewById(R.id.contactCommentsTextField)).setText("Please call me");
        contact.findViewById(R.id.SendContactHotelButton).performClick();

        ListView bids = shown(group, "GroupViewBids").requireView().findViewById(R.id.BidsListView);
        View contacted = row(bids, 0);
        assertEquals(text("HotelBeenContacted"), label(contacted, R.id.HasBeenContacted));
        assertEquals("210-555-0201", label(contacted, R.id.contactPhoneLabel));
        // The hotel's account 7003 now lists 50002 as selected for consideration.
        assertTrue(serverCall("GetHotelSummary&Account_ID=7003").contains("\"SELECTEDFORCONSIDERATIONLIST\":\"50002\""));
    }

    @Test
    public void viewsBiddingHotel() {   // job 35
        GroupActivity group = logIn("group@example.com", "grouppass1", GroupActivity.class);
        View hotel = openHotel(group);
        assertEquals("Alamo Plaza Hotel", label(hotel, R.id.HotelName));
        assertTrue(shownTexts(hotel).toString(), label(hotel, R.id.CityState).contains("San Antonio"));
        ImageView thumbnail = hotel.findViewById(R.id.thumbnail1);
        // Only a bitmap 64 pixels wide counts, so any other drawable set before the photo arrives
        // does not pass.
        waitFor("the photos", () -> {   // the server's photos are 64x48 pictures
            idle(50);
            Drawable d = thumbnail.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                    && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
        });
    }

    @Test
    public void opensHotelSubPages() {   // job 36
        GroupActivity group = logIn("group@example.com", "grouppass1", GroupActivity.class);
        View hotel = openHotel(group);
        String description = label(hotel, R.id.DescriptionLabel);
        hotel.findViewById(R.id.DescriptionRow).performClick();
        assertEquals(description, label(shown(group, "Description"), R.id.description));

        // Back returns to the hotel page; each sub page is opened from there.
        group.onBackPressed();
        shown(group, "GroupViewHotel").requireView().findViewById(R.id.ReviewRow).performClick();
        WebView reviews = shown(group, "TrustYouGroup").requireView().findViewById(R.id.webview);
        waitFor("the reviews", () -> shadowOf(reviews).getLastLoadData() != null);
        // The reviews page is loaded as data, not by URL, so its HTML is searched for the reviews
        // API address.
        assertTrue(shadowOf(reviews).getLastLoadData().data, shadowOf(reviews).getLastLoadData().data.contains("https://api.trustyou.com/hotels/"));

        group.onBackPressed();
        shown(group, "GroupViewHotel").requireView().findViewById(R.id.MapRow).performClick();
        View map = shown(group, "MiniMap").requireView();
        // The mini map opened from a hotel hides the list button.
        assertEquals(View.GONE, map.findViewById(R.id.ShowInListButton).getVisibility());
        // The map view may not be in the window yet; idle(50) lets it be added between looks.
        MapStandIn.MapView mapView = waitFor("the map", () -> { idle(50); return find(group.getWindow().getDecorView(), MapStandIn.MapView.class); });
        waitFor("the hotel's marker", () -> { idle(50); return mapView.markerTitles().contains("Alamo Plaza Hotel"); });
        assertEquals(text("Map"), ((TextView) group.getSupportActionBar().getCustomView()).getText().toString());

        group.onBackPressed();
        View thumb = shown(group, "GroupViewHotel").requireView().findViewById(R.id.thumbnail2);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at (1, 1) is sent; the thumbnail is reached by touch, not
        // performClick().
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        View photos = shown(group, "BigPhotoGroup").requireView();
        assertNotNull(photos.findViewById(R.id.BigPhotoSwitcher));
        waitFor("the big photo", () -> { idle(50); return label(photos, R.id.BigPhotoCounter).length() > 0; });
        // The counter starts with "2/" because the second thumbnail was tapped.
        assertTrue(label(photos, R.id.BigPhotoCounter), label(photos, R.id.BigPhotoCounter).startsWith("2/"));
    }

    // ---- helpers

    /** Another hotel (Capitol View, account 7001) offers on request 50002; returns its bid id. */
    private static String secondOfferOn50002() {
        // Takes the first BID_ID in the offer's response; the assertion fails if the response has
        // none.
        Matcher m = Pattern.compile("\"BID_ID\":(\\d+)").matcher(
                serverCall("PlaceOffer&Account_ID=7001&Posting_ID=50002&Bid=145&Currency=USD"));
        assertTrue(m.find());
        return m.group(1);
    }

    private static ListView openBids(GroupActivity group, int request) {
        ListView list = shown(group, "GroupSummary").requireView().findViewById(R.id.GroupSummaryListView);
        // The request is a list position, not an id: position 1 is request 50002.
        row(list, request).findViewById(R.id.ViewBidsButton).performClick();
        return shown(group, "GroupViewBids").requireView().findViewById(R.id.BidsListView);
    }

    /** Request 50002's first bid (Alamo Plaza Hotel): Hotel Info. */
    private static View openHotel(GroupActivity group) {
        row(openBids(group, 1), 0).findViewById(R.id.HotelInfoButton).performClick();
        return shown(group, "GroupViewHotel").requireView();
    }

    private static List<String> hotelNames(ListView bids) {
        List<String> names = new ArrayList<>();
        // row() scrolls each position into view, so names past the screen's rows are read too.
        for (int i = 0; i < bids.getAdapter().getCount(); i++) names.add(label(row(bids, i), R.id.hotelNameLabel));
        return names;
    }

    private static void choose(View decline, int reason) {
        ((Spinner) decline.findViewById(R.id.declineReasonSpinner)).setSelection(reason);
        idle(50);
    }

    /** The decline reason the Alamo Plaza Hotel (account 7003) sees on request 50002, or null. */
    private static String declinedReason() {
        Matcher m = Pattern.compile("\"DECLINEDREASON\":\"([^\"]*)\"").matcher(
                serverCall("GetHotelRequestsList&Account_ID=7003&Mode=2"));
        // Null when account 7003 has no declined reason yet; the first match is taken.
        return m.find() ? m.group(1) : null;
    }

    /** The STATUS column (1 taking bids, 0 stopped) of the group's request in the server's summary. */
    private static String requestStatus(int request) {
        for (JsonElement row : JsonParser.parseString(serverCall("GetGroupSummary&Account_ID=9001")).getAsJsonObject()
                .getAsJsonObject("GroupRequests").getAsJsonArray("DATA"))
            if (row.getAsJsonArray().get(0).getAsInt() == request) return row.getAsJsonArray().get(9).getAsString();
        return null;
    }
}
