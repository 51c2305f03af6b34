package com.pririra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pririra.activity.HotelActivity;
import com.pririra.activity.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 23-29: a hotel account's hotel choice, dashboard, request lists, offers and no-availability answers. */
public class HotelAccountTest extends AccountTest {

    @Test
    public void choosesOneOfSeveralHotels() {   // job 23
        // This login has several hotels, so the choice list comes first.
        HotelActivity hotel = logIn("hotel@example.com", "hotelpass1", HotelActivity.class);
        ListView list = shown(hotel, "HotelChoice").requireView().findViewById(R.id.OtherHotelList);
        assertEquals(List.of("Capitol View Hotel", "701 Colorado St, Austin, TX"), shownTexts(row(list, 0)));
        // Picks the second hotel; the dashboard counts checked next are that hotel's.
        list.performItemClick(row(list, 1), 1, 1);
        Fragment counts = shown(hotel, "HotelMainCounts");
        // Only the first four texts are compared: the greeting and the three counts.
        assertEquals(List.of(text("Welcome") + " Pat", "2 " + text("UnansweredRequests"), "0 " + text("UnderConsideration"),
                "1 " + text("NewOfferRequests")), shownTexts(counts.requireView()).subList(0, 4));
    }

    @Test
    public void dashboardRefreshesCountsAndCallsUs() {   // job 24
        HotelActivity hotel = logIn("alamo@example.com", "alamopass1", HotelActivity.class);
        Fragment counts = shown(hotel, "HotelMainCounts");
        assertEquals("1 " + text("UnansweredRequests"), label(counts, R.id.unansweredButton));
        // the request is answered meanwhile (from the web site): Refresh shows the server's new count
        serverCall("SubmitNoAvailResponse&Account_ID=7003&Posting_ID=50006&Comments=Closed");
        click(counts, R.id.RefreshButton);
        waitFor("new counts", () -> label(counts, R.id.unansweredButton).equals("0 " + text("UnansweredRequests")));

        // Granted before the tap so the button can start ACTION_CALL; that intent is checked right
        // after.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(counts, R.id.contactUsButton);
        Intent call = shadowOf(hotel).getNextStartedActivity();
        // Action and data in one string, so a failure shows both.
        assertEquals(Intent.ACTION_CALL + " tel:8005550199", call.getAction() + " " + call.getData());
    }

    @Test
    public void listsRequestsByStatus() {   // job 25
        HotelActivity hotel = chooseFirstHotel();
        click(shown(hotel, "HotelMainCounts"), R.id.unansweredButton);
        RecyclerView list = shown(hotel, "HotelSummary").requireView().findViewById(R.id.HotelSummaryRecyclerView);
        // The first hotel has two unanswered requests.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shownTexts(row(list, 0)).contains(text("ReservationIDAbbreviation") + ": 50002"));
        View dates = row(list, 0).findViewById(R.id.DatesText);   // two stays: a tap lists both
        long now = SystemClock.uptimeMillis();
        // A touch up on the dates, not a click, opens the dialog listing every stay.
        dates.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        String all = dialog(text("MultipleItineraryDates"));
        assertTrue(all, all.contains("Austin, TX") && all.contains("San Antonio, TX"));

        hotel.onBackPressed();
        click(shown(hotel, "HotelMainCounts"), R.id.newOfferButton);   // none declined: nothing to list
        assertEquals(text("Sorry") + ", " + text("PleaseTryLater"), toast());
        click(shown(hotel, "HotelMainCounts"), R.id.considerationButton);
        list = shown(hotel, "HotelSummary").requireView().findViewById(R.id.HotelSummaryRecyclerView);
        View contacted = row(list, 0);
        // The contacted request shows the client's name, phone and email.
        assertTrue(shownTexts(contacted).containsAll(List.of("Ann Smith", "512-555-0190", "ann.smith@example.com")));
        contacted.findViewById(R.id.EmailButton).performClick();
        Intent mail = shadowOf(hotel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann.smith@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void placesOfferAndCountsChange() {   // job 26
        HotelActivity hotel = logIn("alamo@example.com", "alamopass1", HotelActivity.class);
        Fragment offer = openOfferForm(hotel);
        View form = offer.requireView();
        assertEquals("", ((EditText) form.findViewById(R.id.rateText)).getText().toString());
        // Defaults come from the server rather than fixed numbers, and amounts are compared as
        // numbers, so the form's formatting of them does not matter.
        JsonObject defaults = JsonParser.parseString(serverCall("BidFormPrepopulate&Account_ID=7003&Request_ID=50006"))
                .getAsJsonObject();
        assertEquals(defaults.get("TotalTaxes").getAsDouble(), Double.parseDouble(label(form, R.id.totalTaxesText)), 0.001);
        assertEquals(defaults.get("TotalFees").getAsDouble(), Double.parseDouble(label(form, R.id.totalFeesText)), 0.001);
        assertEquals(defaults.get("CommissionRate").getAsString(),
                ((Spinner) form.findViewById(R.id.commissionSpinner)).getSelectedItem().toString());
        // The tab buttons belong to the parent fragment; its children are tagged "1" for the offer
        // form and "2" for the request.
        click(offer.requireParentFragment(), R.id.TabViewRequestButton);   // the request itself, in the second tab
        Fragment request = waitFor("the request tab", () -> {
            idle(100);
            Fragment f = offer.requireParentFragment().getChildFragmentManager().findFragmentByTag("2");
            return f != null && f.isVisible() ? f : null;
        });
        assertEquals("50006", label(request, R.id.requestId));
        click(offer.requireParentFragment(), R.id.TabOfferFormButton);
        // Waits for the offer form to show again before typing into it.
        waitFor("the offer tab", () -> { idle(100); return offer.isVisible() && !request.isVisible(); });
        ((EditText) form.findViewById(R.id.rateText)).setText("129");
        form.findViewById(R.id.placeOfferButton).performClick();

        Fragment counts = shown(hotel, "HotelMainCounts");   // the answered request leaves the list, then the list leaves
        waitFor("new counts", () -> label(counts, R.id.unansweredButton).equals("0 " + text("UnansweredRequests")));
        String sent = serverCall("GetHotelRequestsList&Account_ID=7003&ListRequestIDs=50006");
        // The server keeps the offered rate as the string "129".
        assertTrue(sent, sent.contains("\"OFFEREDRATE\":\"129\""));
    }

    @Test
    public void offerFormRequiresRateAndUpgradeText() {   // BidOfferFragment.isMissingFields and the server's refusal
        HotelActivity hotel = logIn("alamo@example.com", "alamopass1", HotelActivity.class);
        View form = openOfferForm(hotel).requireView();
        EditText rate = form.findViewById(R.id.rateText);
        // A rate of "0" counts as missing; the message ends with a space after the field name.
        rate.setText("0");
        form.findViewById(R.id.placeOfferButton).performClick();
        assertEquals(text("MissingRequiredFields") + " " + text("Rate") + " ", toast());

        rate.setText("129");
        form.findViewById(R.id.radioButtonCustom).performClick();
        form.findViewById(R.id.placeOfferButton).performClick();
        // With the custom upgrade chosen and no description, that text is the one missing.
        assertEquals(text("MissingRequiredFields") + " " + text("CustomUpgradeDesc"), toast());

        form.findViewById(R.id.radioButtonCustom).performClick();
        rate.setText("");   // empty: a missing field, and nothing is sent
        form.findViewById(R.id.placeOfferButton).performClick();
        assertEquals(text("MissingRequiredFields") + " " + text("Rate") + " ", toast());
        rate.setText(".");   // not a number: the form says so, and the server refuses the offer
        form.findViewById(R.id.placeOfferButton).performClick();
        assertEquals(text("InvalidFormat") + "-" + text("Rate"), toast());
        // The form's toast comes first; the server's refusal then becomes the latest toast.
        waitFor("the server's refusal", () -> "Please enter a valid rate".equals(toast()));
        // The refused offer leaves 50006 unanswered on the server.
        assertTrue(serverCall("GetHotelSummary&Account_ID=7003").contains("\"UNANSWEREDLIST\":\"50006\""));
    }

    @Test
    public void answersAlreadyQuoted() {   // job 27
        HotelActivity hotel = chooseFirstHotel();
        click(shown(hotel, "HotelMainCounts"), R.id.unansweredButton);
        RecyclerView list = shown(hotel, "HotelSummary").requireView().findViewById(R.id.HotelSummaryRecyclerView);
        row(list, 0).findViewById(R.id.AlreadyQuotedButton).performClick();
        View answer = shown(hotel, "HotelNoAvail").requireView();
        // Already Quoted opens the answer with reason position 2 preselected.
        assertEquals(2, ((Spinner) answer.findViewById(R.id.reasonSpinner)).getSelectedItemPosition());
        assertEquals("Ann Smith", label(answer, R.id.client));
        answer.findViewById(R.id.submitButton).performClick();

        RecyclerView after = shown(hotel, "HotelSummary").requireView().findViewById(R.id.HotelSummaryRecyclerView);
        assertEquals(1, after.getAdapter().getItemCount());
        // The first hotel is account 7001; its count drops from 2 to 1, and the comma keeps 1 from
        // matching 10 or 12.
        assertTrue(serverCall("GetHotelSummary&Account_ID=7001").contains("\"UNANSWEREDCOUNT\":1,"));
    }

    @Test
    public void sendsBulkNoAvailabilityForCheckedRows() {   // job 28
        HotelActivity hotel = chooseFirstHotel();
        click(shown(hotel, "HotelMainCounts"), R.id.unansweredButton);
        RecyclerView list = shown(hotel, "HotelSummary").requireView().findViewById(R.id.HotelSummaryRecyclerView);
        row(list, 0).findViewById(R.id.CheckBoxBulkNoAvail).performClick();
        row(list, 1).findViewById(R.id.CheckBoxBulkNoAvail).performClick();
        // The menu is rebuilt after checking, so the bulk item's visibility reflects the checked
        // rows.
        hotel.invalidateOptionsMenu();
        idle(100);
        assertTrue(shadowOf(hotel).getOptionsMenu().findItem(R.id.menu_item_bulk_response).isVisible());
        shadowOf(hotel).clickMenuItem(R.id.menu_item_bulk_response);
        Fragment counts = shown(hotel, "HotelMainCounts");
        // Both checked requests were sent: 2 of 2.
        assertEquals(text("Success") + ": 2/2", toast());
        waitFor("new counts", () -> label(counts, R.id.unansweredButton).equals("0 " + text("UnansweredRequests")));
    }

    @Test
    public void readsFullRequestAndContactsAgent() {   // job 29
        HotelActivity hotel = logIn("alamo@example.com", "alamopass1", HotelActivity.class);
        click(shown(hotel, "HotelMainCounts"), R.id.unansweredButton);
        RecyclerView list = shown(hotel, "HotelSummary").requireView().findViewById(R.id.HotelSummaryRecyclerView);
        row(list, 0).findViewById(R.id.ViewRequestButton).performClick();
        View full = shown(hotel, "FullRequestHotel").requireView();
        assertEquals("50006", label(full, R.id.requestId));
        String phone = label(full, R.id.agentPhone);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        full.findViewById(R.id.agentPhoneButton).performClick();
        Intent call = shadowOf(hotel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Only digits are compared, and only as an ending, so separators and a leading country
        // code in the dialed string do not count.
        assertTrue(call.getDataString(), call.getDataString().replaceAll("\\D", "").endsWith(phone.replaceAll("\\D", "")));
        full.findViewById(R.id.agentEmailButton).performClick();
        Intent mail = shadowOf(hotel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(label(full, R.id.agentEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(text("Request") + ": 50006", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static HotelActivity chooseFirstHotel() {
        HotelActivity hotel = logIn("hotel@example.com", "hotelpass1", HotelActivity.class);
        ListView list = shown(hotel, "HotelChoice").requireView().findViewById(R.id.OtherHotelList);
        // Position 0 is Capitol View (account 7001), whose two unanswered requests the callers
        // use.
        list.performItemClick(row(list, 0), 0, 0);
        return hotel;
    }

    /** The dashboard's unanswered list, then the first request's Place Offer: the offer form with its defaults. */
    private static Fragment openOfferForm(HotelActivity hotel) {
        click(shown(hotel, "HotelMainCounts"), R.id.unansweredButton);
        RecyclerView list = shown(hotel, "HotelSummary").requireView().findViewById(R.id.HotelSummaryRecyclerView);
        row(list, 0).findViewById(R.id.PlaceOfferButton).performClick();
        Fragment place = shown(hotel, "HotelPlaceOffer");
        return waitFor("the offer form", () -> {
            idle(100);
            // Tag "1" is the offer form; it must be resumed before its fields are read.
            Fragment f = place.getChildFragmentManager().findFragmentByTag("1");
            return f != null && f.isResumed() ? f : null;
        });
    }
}
