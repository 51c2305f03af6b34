/*
 * Shows a full-screen dialog whose WebView posts the selected room rate's checkout form, watches
 * navigation for sold-out pages and booking completion, and writes a completed booking into the
 * local history database. updateUI builds the checkout URL from the selected rate and saves it and
 * the post data to default shared preferences. When no rate is selected, loadLastCheckOutUrl
 * replays those saved values instead. The WebViewClient routes each load: sold-out or not-found
 * pages go to handleRoomSoldOut, which drops the rate, reports to the target fragment and
 * dismisses. Result pages run injected JavaScript that calls back into JavaScriptInterface with
 * the email, itinerary and confirmation numbers. Those callbacks and a one-second timer share the
 * scraped fields and saved flags, and each callback schedules saveBookingIntoHistoryDB again until
 * its value has been written.
 */
package com.pririra.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pririra.activity.Common;
import com.pririra.activity.R;
import com.pririra.data.BookingData;
import com.pririra.data.HotelData;
import com.pririra.data.RoomRate;
import com.pririra.data.SearchCriteria;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.SelectedHotelHandler;
import com.pririra.utils.DatabaseAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

/**
 * Results go to the target fragment's onActivityResult, with a status string carried under
 * EXTRA_CHECKOUT.
 */
public class CheckOutDialogFragment extends BaseDialogFragment {

    /**
     * Extra key for the status; the two constants below are the status values placed under it.
     */
    public final static String EXTRA_CHECKOUT = "com.pririra.checkout";
    /**
     * Status sent by handleRoomSoldOut when the page reports the room is no longer available.
     */
    public final static String EXTRA_CHECKOUT_ROOM_SOLD_OUT = "com.pririra.checkout.room.sold.out";
    /**
     * Status sent by updateUI when the checkout URL or the rate's post data is null or empty.
     */
    public final static String EXTRA_CHECKOUT_NO_ROOM_DATA = "com.pririra.checkout.no.room.data";
    private View mView;
    private WebView mWebView;
    /**
     * The scraped values are filled by JavaScriptInterface callbacks; null means the page has not
     * reported the value yet.
     */
    private String mScrapedTotalCost;
    private String mScrapedConfirmationNumber;
    private String mScrapedItineraryNumber;
    private String mScrapedEmail;

    /**
     * Handler and runnable that hide the loading view after a delay; stopActivityIndicator creates
     * them lazily, and onPause and onStop cancel them.
     */
    private Handler mHideActivityHandler;
    private Runnable mRunHideActivityIndicator;
    /**
     * Created in handleBookingSuccess and reused by the JavaScript callbacks to schedule further
     * database saves.
     */
    private Handler mBookingDbHandler;
    private Runnable mBookingDbRunnable;
    /**
     * Set only after a successful database write; onPageFinished checks it so later result-page
     * loads do not start another scrape.
     */
    private Boolean mSavedToHistoryDB = false;
    /**
     * These three flags are set when the confirmation, itinerary or email value is non-null at
     * save time, which stops the matching callback from scheduling another save.
     */
    private Boolean mSavedConfirmToDB = false;
    private Boolean mSavedItineraryToDB = false;
    private Boolean mSavedEmailToDB = false;
    /**
     * Set by onReceivedError; read only in handleBookingSuccess.
     */
    private Boolean mDidReceiveError = false;

    public CheckOutDialogFragment() {
    }

    /**
     * Stores the URL in the arguments bundle under "url" so it is kept when the fragment is
     * recreated.
     */
    public static CheckOutDialogFragment newInstance(String url) {
        CheckOutDialogFragment frag = new CheckOutDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("url", url);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL; the translucent no-title theme lets the WebView fill the dialog
        // without a title bar.
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Inflated with a null root because the AlertDialog builder attaches the view.
            mView = getActivity().getLayoutInflater().inflate(R.layout.hpcheckoutdialog, null,
                    false);
            mWebView = (WebView) mView.findViewById(R.id.webview);
            // The client and the JavaScript bridge must be installed before the first load or
            // restoreState, or the first page's callbacks would be lost.
            setupWebClient();
            // On first creation the form is posted; after recreation the WebView state saved in
            // onSaveInstanceState is restored instead of posting the form again.
            if (savedInstanceState == null)
                updateUI();
            else
                mWebView.restoreState(savedInstanceState);
            return new AlertDialog.Builder(getActivity()).setView(mView).create();
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutDialogFragment onCreateDialog", 1);
            // Falls back to the base dialog so the fragment still gets a Dialog when inflation or
            // setup throws.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's navigation state, which onCreateDialog restores with restoreState.
        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Removes the pending hide runnable so it does not reach into mView after the fragment
            // has paused.
            if ((mHideActivityHandler != null) && (mRunHideActivityIndicator != null))
                mHideActivityHandler.removeCallbacks(mRunHideActivityIndicator);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutDialogFragment onPause ", 1);
        }
    }

    public void onStop() {
        // Same cancellation as onPause, without its exception guard.
        if ((mHideActivityHandler != null) && (mRunHideActivityIndicator != null))
            mHideActivityHandler.removeCallbacks(mRunHideActivityIndicator);
        super.onStop();
    }

    /**
     * Builds the query-string part of the checkout URL; the form body is posted separately by the
     * caller. Returns null on any exception, which updateUI treats as missing data. For example,
     * supplier "gr" maps to vendor 2, so the URL ends in "&vd=7560&iframe=1". An unknown supplier
     * gives "&vd=&iframe=1".
     */
    private String getUrlString(RoomRate rate) {
        String vc = null;    // checkout url
        try {
            vc = "https://www.checkout-host.example/Accept/CheckOut.htm?sslsite=CHECKOUT-HOST.EXAMPLE";
            vc = vc + "&locale=" + glob.getLocaleForLanguage() + "&sc=androidApp&isMobile=1";
            vc = vc + "&vd=" + getVendorCode(rate.getSUPPLIER()) + "&iframe=1";
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment getUrlString ", 1);
            vc = null;
        }
        return vc;
    }

    /**
     * Maps a supplier code to a vendor string in two steps: the name to an index, then the index
     * to the string. A null supplier makes the string switch throw NullPointerException, which
     * getUrlString catches and turns into a null URL.
     */
    private String getVendorCode(String s) {
        int vendor = -1;
        switch (s) {
            // Label order does not affect matching, so default catches only names not listed
            // below.
            default:
                vendor = -1;
                break;
            case "ean":
                vendor = 0;
                break;
            case "ihs":
                vendor = 1;
                break;
            case "gr":
                vendor = 2;
                break;
            case "ati":
                vendor = 3;
                break;
            case "gds":
                vendor = 4;
                break;
            case "pn":
                vendor = 5;
                break;
        }
        switch (vendor) {
            // Default falls through into case -1, so any unmatched index yields the empty string.
            default:
            case -1:
                s = "";
                break;
            case 0:
                s = "77737f";
                break;
            case 1:
                s = "7b7a62";
                break;
            case 2:
                s = "7560";
                break;
            case 3:
                s = "736678";
                break;
            case 4:
                s = "6662";
                break;
            case 5:
                s = "627c";
                break;
        }
        return s;
    }

    /**
     * Clears the cost and booking numbers before a new form post so the null checks in
     * onPageFinished start over.
     */
    private void resetScrapedData() {
        mScrapedConfirmationNumber = null;
        mScrapedItineraryNumber = null;
        mScrapedTotalCost = null;
    }

    private void setupWebClient() {
        try {
            // The background colour needs a context, so it is set only while the fragment is
            // attached.
            if (getActivity() != null)
                mWebView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(false);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mWebView.setPadding(0, 0, 0, 0);
            // Software rendering for this view; LOAD_CACHE_ELSE_NETWORK below serves cached
            // resources even when expired and goes to the network only on a miss.
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // JavaScript is needed for the injected scripts, which reach this fragment through the
            // bridge registered as window.android (android.scrapeTotalCost and the others).
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.addJavascriptInterface(new CheckOutDialogFragment.JavaScriptInterface(getActivity().getApplicationContext()), "android");
            String userAgent = mWebView.getSettings().getUserAgentString();
            System.out.println("userAgent = " + userAgent);
            mWebView.setWebViewClient(new WebViewClient() {
                // Older string overload; both overloads funnel into handleUrlLoading. Returning
                // true stops the WebView from loading the URL. On false the load goes ahead and
                // the loading view is shown until onPageFinished or an error hides it.
                public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                    boolean rVal = handleUrlLoading(wv, url);
                    if (!rVal)
                        startActivityIndicator();
                    return rVal;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    boolean rVal = handleUrlLoading(view, request.getUrl().toString());
                    if (!rVal)
                        startActivityIndicator();
                    return rVal;
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    try {
                        stopActivityIndicator();
                        if ((errorResponse != null) && (errorResponse.getStatusCode() == 404)
                                && (request != null) && request.isForMainFrame())
                            handleRoomSoldOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Checks run in order, and contains matches anywhere in the URL, so "tel:" or
                // "mailto:" inside a query string also matches. Terms links are always blocked,
                // but the text is shown only for English. The last branch tests the title of the
                // page currently shown; it reports sold out but still lets the load proceed. A
                // null title throws, which the catch turns into false.
                private boolean handleUrlLoading(WebView view, String url) {
                    Boolean rVal = false;
                    try {
                        if (url.contains("ShowRoomSoldOut=1")) {
                            handleRoomSoldOut();
                            rVal = true;
                        } else if (url.contains("Terms.cfm")) {     // Terms of Use
                            if (glob.isLanguage("en"))
                                if (getActivity() != null)
                                    showMessage(getString("TermsOfUse"), Common.readFromfile(getActivity().getResources(), R.raw.termsofuse));
                            rVal = true;
                        } else if (url.contains("tel:")) {
                            String phoneNumber = Common.getTelUrl(url);
                            checkPermissionAndMakePhoneCall(phoneNumber);
                            rVal = true;
                        } else if (url.contains("mailto:")) {
                            // rVal is set before sendEmail, so a parsing exception in sendEmail
                            // still leaves the mailto load blocked.
                            rVal = true;
                            sendEmail(url);
                        } else if (view.getTitle().contains("Page Not Found"))
                            handleRoomSoldOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return rVal;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        stopActivityIndicator();
                        if (view.getTitle().contains("Page Not Found")) {
                            handleRoomSoldOut();        // pages that show not found without an error code
                        } else if (url.contains("ShowRoomSoldOut")) {
                            handleRoomSoldOut();
                        } else if (url.contains("/Res") && !mSavedToHistoryDB)
                            handleBookingSuccess(view, url);
                        else if (url.contains("/CheckOut")) {
                            hideHomeIconJavascript(view);
                            if (mScrapedTotalCost == null)
                                scrapeTotalCostJavascript(view);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The tablet script hides the home icon and sets data-bv-excluded on the first
                // address1 field; the phone script hides the first header-wrapper1. In evaluated
                // code each "javascript:" prefix parses as a statement label, so the joined
                // segments run as one script. The script is posted so it runs on the UI thread
                // after the current callback returns.
                private void hideHomeIconJavascript(final WebView wv) {
                    try {
                        String tablet = "javascript:void(" + "document.getElementById('home-icon').setAttribute('style', 'display:none')" + ");" +
                                "javascript:void(" + "document.getElementsByName('address1')[0].setAttribute('data-bv-excluded', 'true')" + ");";
                        String phone = "javascript:void(" + "document.getElementsByClassName('header-wrapper1')[0].style.display = 'none'" + ");";  // hides the header
                        String jScript = glob.isTablet(getActivity()) ? tablet : phone;
                        final String finalScript = jScript;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                wv.evaluateJavascript(finalScript, null);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void scrapeTotalCostJavascript(final WebView wv) {
                    try {
                        // Skips the scrape when the scraped text already contains the rate total.
                        // For example, total 115.4 becomes "115.4", which "$115.40" contains. A
                        // null selected rate throws here, and the catch leaves the cost unscraped.
                        String totalCost = "" + CheckRatesResults.getInstance().getSelectedRoomRate().getTOTAL();
                        if ((mScrapedTotalCost != null) && (mScrapedTotalCost.contains(totalCost)))
                            return;
                        // Passes the text of the first element with class "last" inside #total to
                        // the bridge's scrapeTotalCost.
                        String jScript = "javascript:void(" + "android.scrapeTotalCost(" + "document.getElementById('total').getElementsByClassName('last')[0].textContent" + "));";
                        final String finalScript = jScript;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                wv.evaluateJavascript(finalScript, null);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void runJavascriptToScrapeBookingData(final WebView wv) {
                    try {
                        // ScrapeConfirmNumber
                        String confirmHeader = getString("Confirmation") + ":";     // "Confirmation:"
                        // The injected function scans .row elements for one whose first div text
                        // equals the localized header plus colon, takes the second div's text, and
                        // cuts it at the first '('. For example, "ABC123 (Hotel)" gives "ABC123 "
                        // with the trailing space kept. It returns '' when no row matches.
                        String confirmString = "function getConfirmationNumber() { var rows = document.getElementsByClassName('row');" +
                                "var confirmStr = ''; " +
                                "for (i = 0; i < rows.length && confirmStr.length <= 0; i++) {" +
                                "var divs = rows[i].getElementsByTagName('div');" +
                                "if (divs && divs[0].textContent === '" + confirmHeader + "') " +
                                "{confirmStr = divs[1].textContent; }}" +
                                "if (confirmStr.length > 0 && confirmStr.indexOf('(') != -1) {confirmStr = confirmStr.substring(0, confirmStr.indexOf('(')); }" +
                                "return confirmStr;}";
                        // Email comes from data-email and itinerary from data-itinerary-number on
                        // #reservation-details. The calls run in order email, itinerary,
                        // confirmation, and each one triggers its own bridge callback and delayed
                        // save.
                        String jScript = "javascript:void(android.scrapeEmail(" + "document.getElementById('reservation-details').getAttribute('data-email')));" +
                                "javascript:void(android.scrapeItineraryNumber(" + "document.getElementById('reservation-details').getAttribute('data-itinerary-number')));" +
                                confirmString +
                                "javascript:void(android.scrapeConfirmationNumber(getConfirmationNumber())); ";
                        final String finalScript = jScript;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                wv.evaluateJavascript(finalScript, null);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Posts the scrape script, then creates the handler and schedules a first save at
                // 1000 ms. mBookingDbHandler is assigned before the posted script runs, so the
                // bridge callbacks find it non-null. The no-argument Handler binds to the UI
                // thread's looper because onPageFinished runs there. Each postDelayed of the same
                // runnable queues a separate run, so several saves can happen.
                private void handleBookingSuccess(final WebView wv, String url) {
                    try {
                        runJavascriptToScrapeBookingData(wv);
                        mBookingDbHandler = new Handler();
                        mBookingDbRunnable = new Runnable() {
                            public void run() {
                                saveBookingIntoHistoryDB();
                            }
                        };
                        mBookingDbHandler.postDelayed(mBookingDbRunnable, 1000);
                        if (mDidReceiveError) {
                            HotelData hotelData = SelectedHotelHandler.getInstance().getSelectedHotel();
                            String crashMessage = "NOT AN ERROR::: BookingSuccessful email=" + mScrapedEmail + " iti#=" + mScrapedItineraryNumber +
                                    " confirm#=" + mScrapedConfirmationNumber + " didReceiveError=" + String.valueOf(mDidReceiveError);
                            if ((hotelData != null) && (hotelData.getHotelName() != null))
                                crashMessage = crashMessage + " hotelname=" + hotelData.getHotelName() + " hotelHPId=" +
                                        hotelData.getHpid() + " tnid=" + hotelData.getTnid();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    try {
                        stopActivityIndicator();
                        String err, desc, url;
                        err = desc = url = "";
                        // WebResourceError's code and description getters need API 23, so on older
                        // levels the logged fields stay empty.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            desc = "Desc=" + error.getDescription().toString();
                            err = "" + error.getErrorCode();
                            url = request.getUrl().toString();
                        }
                        String crash = "ChkoutDialog onReceivedError Code = " + err + ", Desc=" + desc + ", url=" + url;
                        crashErrorHandling(null, crash, 1);
                        // Records that some load failed so handleBookingSuccess can see it.
                        mDidReceiveError = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        crashErrorHandling(e, "CheckOutDialogFragment onReceivedError", 1);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels that load, so the page does not load; the indicator is
                    // hidden first so the spinner does not stay up.
                    stopActivityIndicator();
                    handler.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment setupWebClient ", 1);
        }
    }

    /**
     * Splits a mailto URL at the first ':', '?' and '='. For example,
     * "mailto:x?subject=Hi%20there" gives recipient "x" and subject "Hi there". Without a '?',
     * substring throws StringIndexOutOfBoundsException, which this catch does not handle, so it
     * reaches handleUrlLoading's catch.
     */
    private void sendEmail(String emailString) {
        try {
            String to = emailString.substring(emailString.indexOf(":") + 1, emailString.indexOf("?"));
            String subPortion = emailString.substring(emailString.indexOf("=") + 1, emailString.length());
            try {
                subPortion = URLDecoder.decode(subPortion, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            email.putExtra(Intent.EXTRA_SUBJECT, subPortion);
            // A chooser lets the user pick a mail app; ActivityNotFoundException is logged when
            // none can handle the intent.
            startActivity(Intent.createChooser(email, getString("SendMail")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            crashErrorHandling(e, emailString, 1);
        }
    }

    /**
     * Does nothing when there is no target fragment; otherwise it calls the target's
     * onActivityResult directly and synchronously with the stored request code.
     */
    private void sendResult(int resultCode, String status) {    // method used to send result back from dialog
        try {
            if (getTargetFragment() == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHECKOUT, status);
            getTargetFragment().onActivityResult(
                    getTargetRequestCode(), resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutDialogFragment sendResult", 1);
        }
    }

    private void handleRoomSoldOut() {
        try {
            // Order matters: the stale rate is removed before the caller is told, so the caller's
            // handling does not see it again, and the dialog is dismissed last.
            CheckRatesResults.getInstance().removeSelectedRoomRate();
            sendResult(Activity.RESULT_OK, EXTRA_CHECKOUT_ROOM_SOLD_OUT);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutDialogFragment handleRoomsSoldOut", 1);
        }
    }

    private void updateBookingHistoryTest() {       // test function
        mScrapedConfirmationNumber = "c12345";
        mScrapedEmail = "test.user@mail.example";
        mScrapedItineraryNumber = "i67890";
        mScrapedTotalCost = "$115.40";
        saveBookingIntoHistoryDB();
    }

    /**
     * Builds a BookingData from the scraped values plus the search criteria and selected-hotel
     * singletons, replaces nulls with defaults, and writes it through
     * updateOrInsertHistoryBookingData. It runs once per scheduled post, and each run writes the
     * whole record again with whatever values have arrived so far.
     */
    private void saveBookingIntoHistoryDB() {
        BookingData bookingData;
        Calendar calendar;
        DatabaseAdapter dbAdapter = glob.myApp.getDatabaseAdapter();
        try {
            dbAdapter.open();
            bookingData = new BookingData();
            bookingData.version = "VERSION5";
            if ((mScrapedTotalCost != null) && !mScrapedTotalCost.isEmpty())
                bookingData.total = mScrapedTotalCost;
            else bookingData.total = "";
            if ((mScrapedEmail == null) && (mScrapedItineraryNumber == null))
                bookingData.itineraryId_Email = "";
            else {
                // Joins itinerary and email with ", ", itinerary first; the saved flags record
                // which parts were present at this write.
                bookingData.itineraryId_Email = mScrapedItineraryNumber + ", " + mScrapedEmail;
                if (mScrapedItineraryNumber != null)
                    mSavedItineraryToDB = true;
                if (mScrapedEmail != null)
                    mSavedEmailToDB = true;
            }
            if (mScrapedConfirmationNumber == null)
                bookingData.confirmationNumber = "";
            else {
                bookingData.confirmationNumber = mScrapedConfirmationNumber;
                mSavedConfirmToDB = true;
            }
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            bookingData.bookedDate = Common.dateFormatForDisplay(calendar.getTime());
            SearchCriteria searchCriteria = SearchCriteria.getInstance();
            bookingData.arrivalDate = Common.dateFormatForDisplay(searchCriteria.getSearchArrivalDate());
            bookingData.departureDate = Common.dateFormatForDisplay(searchCriteria.getSearchDepartureDate());
            // Adults and children come from the first room only; an adult count of 0 is raised to
            // 1 further down.
            bookingData.numOfAdults = searchCriteria.numberOfAdultsPerRoom[0];
            bookingData.numOfChildren = searchCriteria.numberOfChildrenPerRoom[0];
            bookingData.numOfRooms = searchCriteria.getSearchNumberOfRooms() + "";
            HotelData hotel = SelectedHotelHandler.getInstance().getSelectedHotel();
            if (hotel != null) {
                bookingData.city = hotel.getCity();
                bookingData.hotelName = hotel.getHotelName();
                bookingData.tNID = SelectedHotelHandler.getInstance().getSelectedTnid();
                // The hotel ID falls back from the selected tnid to the hpid, then to the hotel
                // code.
                if ((bookingData.tNID == null) || (bookingData.tNID.isEmpty())) {
                    if (hotel.getHpid() != null)
                        bookingData.tNID = hotel.getHpid();
                    else bookingData.tNID = hotel.getHotelCode();
                }
                // Coordinates are stored as "latitude|longitude" only when latitude is non-empty.
                if ((hotel.getLatitude() != null) && !hotel.getLatitude().isEmpty())
                    bookingData.coordinates = hotel.getLatitude() + "|" + hotel.getLongitude();
                bookingData.address = hotel.getAddress1();
                bookingData.stateProvince = hotel.getState();
                bookingData.imageUrl = hotel.getThumbnailURL();
            }
            // Every text field gets a non-null value, so with no selected hotel the hotel fields
            // are stored as empty strings.
            if (bookingData.arrivalDate == null)
                bookingData.arrivalDate = "";
            if (bookingData.departureDate == null)
                bookingData.departureDate = "";
            if (bookingData.city == null)
                bookingData.city = "";
            if (bookingData.hotelName == null)
                bookingData.hotelName = "";
            if (bookingData.numOfAdults == 0)
                bookingData.numOfAdults = 1;
            if (bookingData.tNID == null)
                bookingData.tNID = "";
            if (bookingData.version == null)
                bookingData.version = "";
            if (bookingData.total == null)
                bookingData.total = "";
            if (bookingData.itineraryId_Email == null)
                bookingData.itineraryId_Email = "";
            if (bookingData.confirmationNumber == null)
                bookingData.confirmationNumber = "";
            if (bookingData.coordinates == null)
                bookingData.coordinates = "";
            if (bookingData.bookedDate == null)
                bookingData.bookedDate = "";
            if (bookingData.address == null)
                bookingData.address = "";
            if (bookingData.stateProvince == null)
                bookingData.stateProvince = "";
            if (bookingData.numOfRooms == null)
                bookingData.numOfRooms = "";
            if (bookingData.imageUrl == null)
                bookingData.imageUrl = "";
            dbAdapter.updateOrInsertHistoryBookingData(bookingData);
            // Set only after the write succeeds, so a failed write lets a later scheduled run or
            // result page try again.
            mSavedToHistoryDB = true;
            dbAdapter.close();
            crashErrorHandling(null, "NOT-AN-ERROR Booking Success: $" + bookingData.total
                    + " hotel:" + bookingData.hotelName + " city:" + bookingData.city, 1);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckoutDialog saveBookingHistory", 1);
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Replays the last saved checkout post and returns true only when both the URL and the post
     * data are non-empty. Below KitKat the post is routed through the activity's UI thread.
     */
    private boolean loadUrlFromSharedPrefs() {
        boolean rVal = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String url = prefs.getString("CheckOutFragmentUrl", "");
            String post = prefs.getString("CheckOutFragmentPostData", "");
            if (!url.isEmpty() && !post.isEmpty()) {
                resetScrapedData();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    mWebView.postUrl(url, post.getBytes());
                } else {
                    postUrlOnUIThread(url, post.getBytes());
                }
                rVal = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rVal;
    }

    /**
     * Runs when no rate is selected. It tries the saved replay and reports the selected index and
     * rate count, passing 0 as the last argument when nothing could be replayed and 1 otherwise.
     */
    private void loadLastCheckOutUrl() {
        try {
            System.out.println("*** loadLastCheckOutUrl ****");
            String crashMsg;
            int numRates = CheckRatesResults.getInstance().getBestRoomRatesSize();
            int index = CheckRatesResults.getInstance().getSelectedRateIndex();
            boolean didLoadFromPrefs = loadUrlFromSharedPrefs();
            System.out.println("****** CRASH NO ROOM SELECTED ****");
            crashMsg = "CheckOutDialogFragment updateUI selectedRoomRate=null, index=" + index + " numRates=" + numRates;
            if (!didLoadFromPrefs)
                crashErrorHandling(null, crashMsg, 0);
            else crashErrorHandling(null, "Info didLoadFromPrefs CheckOutDialog " + crashMsg, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: no selected rate replays the saved checkout, missing URL or post data
     * reports EXTRA_CHECKOUT_NO_ROOM_DATA, and otherwise the form is posted.
     */
    private void updateUI() {
        try {
            RoomRate rate = CheckRatesResults.getInstance().getSelectedRoomRate();
            if (rate == null) {
                loadLastCheckOutUrl();
            } else {
                String vcString = getUrlString(rate);
                String post = rate.getPostData();
                if ((vcString == null) || vcString.equals("") || (post == null) || post.equals("")) {
                    System.out.println("missing url or postdata in checkoutFragment");
                    sendResult(Activity.RESULT_OK, EXTRA_CHECKOUT_NO_ROOM_DATA);
                } else {
                    // Saved before posting so that a later creation without a selected rate can
                    // replay this same checkout.
                    saveUrlAndPostDataToSharedPrefs(vcString, post);
                    resetScrapedData();
                    mWebView.postUrl(vcString, post.getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment updateUI ", 1);
        }
    }

    private void saveUrlAndPostDataToSharedPrefs(String url, String post) {
        // A null value is never stored, so loadUrlFromSharedPrefs reads either a complete pair or
        // the empty defaults.
        if ((url == null) || (post == null))
            return;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CheckOutFragmentUrl", url);
            editor.putString("CheckOutFragmentPostData", post);
            // apply writes to disk asynchronously, without blocking the UI thread.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postUrlOnUIThread(final String urlStr, final byte[] post) {
        // Skipped when detached, because there is no activity to supply the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.postUrl(urlStr, post);
                }
            });
        }
    }

    /**
     * Shows the loading view; called whenever the WebView is about to load a URL itself.
     */
    private void startActivityIndicator() {
        try {
            LinearLayout loadingtext = (LinearLayout) mView.findViewById(R.id.LoadingView);
            loadingtext.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutDialogFragment startActivityInd", 1);
        }
    }

    /**
     * Hides the loading view 500 ms later. The handler and runnable are created once and reused.
     * Repeated calls queue the same runnable more than once, and a single removeCallbacks in
     * onPause or onStop clears all of them.
     */
    private void stopActivityIndicator() {
        try {
            if (null == mHideActivityHandler)
                mHideActivityHandler = new Handler();
            if (null == mRunHideActivityIndicator)
                mRunHideActivityIndicator = new Runnable() {
                    @Override
                    public void run() {
                        mView.findViewById(R.id.LoadingView).setVisibility(View.GONE);
                    }
                };
            mHideActivityHandler.postDelayed(mRunHideActivityIndicator, 500);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutDialogFragment stopActivityInd", 1);
        }
    }

    /**
     * Bridge exposed to page scripts as window.android. WebView calls these methods on a
     * background thread, not the UI thread, so they only store values and post to the handler.
     */
    private class JavaScriptInterface {
        final Context context;

        JavaScriptInterface(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void scrapeTotalCost(String s) {
            mScrapedTotalCost = s;
        }

        @JavascriptInterface
        public void scrapeConfirmationNumber(String s) {
            // Each callback stores its value and, unless that value has already been saved, queues
            // another save. The delays are 1300, 1600 and 1900 ms for confirmation, itinerary and
            // email, so one save falls after each arrival.
            mScrapedConfirmationNumber = s;
            if (!mSavedConfirmToDB)
                mBookingDbHandler.postDelayed(mBookingDbRunnable, 1300);
        }

        @JavascriptInterface
        public void scrapeItineraryNumber(String id) {
            mScrapedItineraryNumber = id;
            if (!mSavedItineraryToDB)
                mBookingDbHandler.postDelayed(mBookingDbRunnable, 1600);
        }

        @JavascriptInterface
        public void scrapeEmail(String addr) {
            mScrapedEmail = addr;
            if (!mSavedEmailToDB)
                mBookingDbHandler.postDelayed(mBookingDbRunnable, 1900);
        }

    }
}
