/*
 * Drives the hotel checkout step: a WebView posts the selected room rate's form data to a checkout
 * page, and a WebViewClient watches the navigation to spot sold-out rooms, links it should handle
 * itself, and the reservation page shown after a booking. On the checkout page, injected
 * JavaScript hides page chrome and reads the total cost. On the reservation page it reads the
 * email, itinerary and confirmation numbers back through a JavaScript bridge. Those values sit in
 * shared fields until a delayed background task writes a booking history record. The last URL and
 * post data are kept in default SharedPreferences so the page can be loaded again when no rate is
 * selected.
 */
package com.pririra.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.LocalNotif;
import com.pririra.data.RoomRate;
import com.pririra.data.SearchCriteria;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.Global;
import com.pririra.singletons.SelectedHotelHandler;
import com.pririra.utils.DatabaseAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * Lifecycle and WebView setup run in the order onCreateView, onResume, setupWebClient, then
 * updateUI or a state restore; the scraped fields are written by the JavaScript bridge and read by
 * saveBookingIntoHistoryDB, so resetScrapedData must run before each new checkout load.
 */
public class CheckOutFragment extends BaseFragment {

    private WebView mWebView;

    /**
     * Holds the savedInstanceState seen in onCreateView; onResume restores the WebView from it
     * instead of reloading when the view has no URL yet.
     */
    private Bundle mWebViewBundle;

    /**
     * Hides the loading overlay 500 ms after a load ends; the same runnable is reused and is
     * removed in onPause and onStop.
     */
    private Handler mHideActivityIndicatorHandler;
    private Runnable mHideActivityIndicatorRunnable;

    /**
     * Filled by the JavaScriptInterface callbacks and cleared by resetScrapedData; they stay null
     * until the page script reports them.
     */
    private String mScrapedConfirmationNumber, mScrapedItineraryNumber, mScrapedEmail, mScrapedTotalCost;
    /**
     * Created in handleBookingSuccess on the UI thread, so the bridge callbacks can post the save
     * runnable again after later values arrive.
     */
    private Handler mBookingDbHandler;
    private Runnable mBookingDbRunnable;
    /**
     * Set once a history record is written; onPageFinished checks it so a reservation page is
     * handled only once per checkout.
     */
    private Boolean mSavedToHistoryDB = false;
    /**
     * Each of these three flags records whether its scraped value was already part of a saved
     * record, so the matching bridge callback schedules another save only while it is false.
     */
    private Boolean mSavedConfirmToDB = false;
    private Boolean mSavedItineraryToDB = false;
    private Boolean mSavedEmailToDB = false;
    /**
     * Final and false, so every JavaScript branch in this class is taken and the bridge is always
     * registered.
     */
    private final Boolean mIsJavascriptDisabled = false;
    /**
     * Set by onReceivedError on API 23 and up and never cleared here.
     */
    private Boolean mDidReceiveError = false;




    public CheckOutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentName = FragmentID.CheckOut.name();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            super.onCreateView(inflater, container, savedInstanceState);

            // inflate the checkout web view layout
            mView = inflater.inflate(R.layout.hpwebview, container, false);

            setHasOptionsMenu(true);
            // Retaining the instance keeps fields such as mWebViewBundle and the scraped values
            // across configuration changes.
            setRetainInstance(true);

            mWebViewBundle = savedInstanceState;

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment onCreateView", 1);
        }

        return mView;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            Global.setFromFragmentName(FragmentID.CheckOut.name());


            // Runs on every resume, so the WebView reference, settings, bridge and client are set
            // up again each time.
            setupWebClient();


            // A null URL means nothing is loaded yet: with no saved state a new checkout request
            // is posted, otherwise the saved history is restored. A page that is already loaded is
            // left alone.
            if (mWebView.getUrl() == null) {
                if (mWebViewBundle == null) {
                    this.updateUI();
                } else {
                    mWebView.restoreState(mWebViewBundle);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment onResume ", 1);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (mWebView != null) {
            // Writes the WebView's back/forward state into outState before the base class stores
            // the rest.
            mWebView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Stops a pending overlay hide so it cannot touch the view once the fragment is no
            // longer in front.
            if ((mHideActivityIndicatorHandler != null) && (mHideActivityIndicatorRunnable != null)) {
                mHideActivityIndicatorHandler.removeCallbacks(mHideActivityIndicatorRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment onPause ", 1);
        }
    }



    @Override
    public void onStop() {
        // Remove activity timers
        if (mHideActivityIndicatorHandler != null && mHideActivityIndicatorRunnable != null) {
            mHideActivityIndicatorHandler.removeCallbacks(mHideActivityIndicatorRunnable);
        }
        super.onStop();
    }

    /**
     * Builds the checkout URL from the locale, the supplier's vendor code and the app version. It
     * returns null if anything throws, for example a null supplier in the switch, and updateUI
     * treats that the same as a missing URL.
     */
    private String getUrlString(RoomRate selectedRoomRate) {

        String urlString = null;
        try {
            String vendorCode = getVendorCode(selectedRoomRate.getSUPPLIER());

            urlString = "https://www.pririra.com/Accept/CheckOut.htm?sslsite=PRIRIRA.COM" +
                    "&locale=" +  glob.getLocaleForLanguage() +
                    "&sc=androidApp&isMobile=1&vd=" + vendorCode +
                    "&iframe=1&kw=" + glob.appVersion;
        } catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment getUrlString ", 1);
        }

        return urlString;
    }

    /**
     * Maps a supplier id to a fixed query code. An unknown id gives an empty string, and a null id
     * throws a NullPointerException from the String switch.
     */
    private String getVendorCode(String supplier) {

        String result = "";
        switch (supplier) {
            case "ean":
                result = "77737f";
                break;
            case "ihs":
                result = "7b7a62";
                break;
            case "gr":
                result = "7560";
                break;
            case "ati":
                result = "736678";
                break;
            case "gds":
                result = "6662";
                break;
            case "pn":
                result = "627c";
                break;
        }
        return result;
    }

    /**
     * Clears the values and saved flags from any earlier booking, so that a later save cannot mix
     * them into the new one.
     */
    private void resetScrapedData() {
        mScrapedConfirmationNumber = null;
        mScrapedItineraryNumber = null;
        mScrapedTotalCost = null;
        mScrapedEmail = null;
        mSavedToHistoryDB = false;
        mSavedConfirmToDB = false;
        mSavedItineraryToDB = false;
        mSavedEmailToDB = false;
    }

    private void setupWebClient() {

        try {
            mWebView = (WebView) mView.findViewById(R.id.webview);
            // The bridge registration below calls getActivity() without a check, so setupWebClient
            // relies on the fragment being attached, which holds during onResume.
            if (getActivity() != null)
                mWebView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(false);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mWebView.setPadding(0, 0, 0, 0);
            // Software rendering is forced for this WebView.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Cached copies are used whenever present, even if stale, and the network is used only
            // otherwise.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            if (!mIsJavascriptDisabled) {
                mWebView.getSettings().setJavaScriptEnabled(true);
                // Registered under the name "android", so page scripts reach the bridge as
                // android.scrapeEmail(...) and so on.
                mWebView.addJavascriptInterface(new JavaScriptInterface(this.getActivity().getApplicationContext()), "android");
            }
            String userAgent = mWebView.getSettings().getUserAgentString();
            System.out.println("userAgent = " + userAgent);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading the URL; only URLs left to the
                    // WebView show the loading overlay.
                    boolean handled = handleUrlLoading(view, url);
                    if (!handled)
                        startActivityIndicator();
                    return handled;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    boolean handled = handleUrlLoading(view, request.getUrl().toString());
                    if (!handled)
                        startActivityIndicator();
                    return handled;
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    try {
                        if (errorResponse != null) {
                            // a 404 on the main page is treated as the room being sold out
                            if ((errorResponse.getStatusCode() == 404) && (request.isForMainFrame()))
                                handleRoomSoldOut();
                        }
                        // Runs for every HTTP error, so the overlay is always scheduled to hide.
                        stopActivityIndicator();
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }

                // Handles sold-out markers, the terms link and phone links inside the app and
                // returns true for them. Terms text from a bundled raw resource is shown only for
                // English, but the navigation is consumed in every language. A "Page Not Found"
                // title also triggers the sold-out handling but returns false, so the load still
                // goes ahead.
                private boolean handleUrlLoading(WebView view, String url) {
                    Boolean handled = false;
                    try {
                        if (url.contains("ShowRoomSoldOut=1")) {
                            handleRoomSoldOut();
                            handled = true;
                        } else if (url.contains("Terms.cfm")) {
                            if ((glob.isLanguage("en")) && (getActivity() != null)) {
                                Resources resources = getActivity().getResources();
                                String data = Common.readFromfile(resources, R.raw.termsofuse);
                                showMessage(getString("TermsOfUse"), data);
                            }
                            handled = true;
                        } else if (url.contains("tel:")) {
                            // Common.getTelUrl turns the tel link into the URL handed to the
                            // permission-checked dialer call.
                            String telOuputUrl = Common.getTelUrl(url);
                            checkPermissionAndMakePhoneCall(telOuputUrl);
                            handled = true;
                        } else if (view.getTitle().contains("Page Not Found")) {
                            handleRoomSoldOut();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return handled;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        stopActivityIndicator();
                        // The order of checks matters: error and sold-out pages win over the
                        // reservation check, and the checkout page is adjusted only when none of
                        // the earlier cases match.
                        if (view.getTitle().contains("Page Not Found")) {
                            handleRoomSoldOut();
                        } else if (url.contains("ShowRoomSoldOut")) {
                            handleRoomSoldOut();
                        } else if ((url.contains("/Res")) && (!mSavedToHistoryDB)) {
                            handleBookingSuccess(view, url);
                        } else if (url.contains("/CheckOut")) {
                            hideHomeIconJavascript(view);
                            // The total is read only while no value is held yet;
                            // scrapeTotalCostJavascript also skips a value that already matches
                            // the selected rate.
                            if (mScrapedTotalCost == null) {
                                scrapeTotalCostJavascript(view);
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }


                private void hideHomeIconJavascript(final WebView webView) {
                    try {
                        if (mIsJavascriptDisabled) {
                            // don't do anything
                        } else {
                            final String javascript;
                            // Tablets hide only the element with id home-icon. Phones hide the
                            // first header-wrapper1 element and set data-bv-excluded on the first
                            // address1 field.
                            if (glob.isTablet(getActivity())) {
                                javascript = "javascript:void(" +
                                        "document.getElementById('home-icon').setAttribute('style', 'display:none')" +
                                        ");";
                            } else {
                                javascript =
                                        "javascript:void(" +
                                                "document.getElementsByClassName('header-wrapper1')[0].style.display = 'none'" +
                                                ");" +
                                        "javascript:void(" +
                                                "document.getElementsByName('address1')[0].setAttribute('data-bv-excluded', 'true')" +
                                        ");";
                            }
                            // Posting to the WebView queue runs the script on the UI thread.
                            // evaluateJavascript exists from API 19, and older devices load the
                            // script as a javascript: URL.
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        webView.evaluateJavascript(javascript, null);
                                    } else {
                                        webView.loadUrl(javascript);
                                    }
                                }
                            });
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }


                // Sends the page's html innerHTML to the bridge's displayScrapedSource, which
                // prints it to standard output.
                private void displaySourceCode(final WebView webView) {
                    String javascript = "javascript:void(" +
                            "android.displayScrapedSource(" +
                            "document.getElementsByTagName('html')[0].innerHTML;" +
                            ")" +
                            ");";
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                             webView.evaluateJavascript(javascript, null);
                        }
                    });
                }

                private void scrapeTotalCostJavascript(WebView webView) {
                    try {
                        if (mIsJavascriptDisabled) {
                            // don't do anything
                        } else {
                            // skip if the total for the selected rate has already been scraped
                            String selectedCost = "" + CheckRatesResults.getInstance().getSelectedRoomRate().getTOTAL();
                            if ((mScrapedTotalCost != null) && (mScrapedTotalCost.contains(selectedCost)))
                                return;

                            // Passes the text of the first "last" element inside the element with
                            // id total to the bridge, which stores it in mScrapedTotalCost.
                            final String javascript = "javascript:void(" +
                                    "android.scrapeTotalCost(" +
                                    "document.getElementById('total').getElementsByClassName('last')[0].textContent" +
                                    ")" +
                                    ");";
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        webView.evaluateJavascript(javascript, null);
                                    } else {
                                        webView.loadUrl(javascript);
                                    }
                                }
                            });
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }

                private void runJavascriptToScrapeBookingData(WebView webView) {
                    try {
                        if (mIsJavascriptDisabled) {
                            // don't do anything
                        } else {
                            // The label is localised with a trailing colon, for example
                            // "Confirmation:", and must match the first div of a row exactly.
                            String confirmationLabel =
                                    getString("Confirmation") + ":";

                            // WE have to check every row to find confirmation number, because by default, other info may be added to the row element
                            String getConfirmationNumberJavascript = "function getConfirmationNumber() " +
                                    "{ " +
                                    "var rows = document.getElementsByClassName('row');" +
                                    "var confirmStr = ''; " +
                                    "for (i = 0; i < rows.length && confirmStr.length <= 0; i++) {" +
                                    "var divs = rows[i].getElementsByTagName('div');" +
                                    "if (divs && divs[0].textContent === '" + confirmationLabel + "') {" +
                                    "confirmStr = divs[1].textContent; " +
                                    "}" +
                                    "}" +
                                    "if (confirmStr.length > 0 && confirmStr.indexOf('(') != -1) {" +
                                    "confirmStr = confirmStr.substring(0, confirmStr.indexOf('('));" +
                                    " }" +
                                    "return confirmStr;" +
                                    "}";

                            // The email and itinerary number come from data attributes on the
                            // element with id reservation-details. The confirmation function is
                            // then defined and its result is sent to the bridge, which makes three
                            // separate callbacks.
                            final String javascript = "javascript:void(" +
                                    "android.scrapeEmail(" +
                                    "document.getElementById('reservation-details').getAttribute('data-email')" +
                                    "));" +
                                    "javascript:void(" +
                                    "android.scrapeItineraryNumber(" +
                                    "document.getElementById('reservation-details').getAttribute('data-itinerary-number')" +
                                    "));" +
                                    getConfirmationNumberJavascript +
                                    "javascript:void(" +
                                    "android.scrapeConfirmationNumber(getConfirmationNumber())" +
                                    "); ";

                            // The script runs only after this posted runnable, and by then
                            // handleBookingSuccess has set mBookingDbHandler and
                            // mBookingDbRunnable, which the bridge callbacks use.
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        webView.evaluateJavascript(javascript, null);
                                    } else {
                                        webView.loadUrl(javascript);
                                    }
                                }
                            });
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }

                // Starts the scrape, then schedules a save 1000 ms later. Bridge callbacks that
                // bring values not yet saved post the same runnable again at 1300, 1600 or 1900
                // ms, so the record can be written more than once as values arrive.
                private void handleBookingSuccess(WebView webView, String url) {


                    try {
                        if (mIsJavascriptDisabled) {
                            // nothing can be scraped without javascript, so save right away
                            saveBookingIntoHistoryDB();
                        } else {


                            runJavascriptToScrapeBookingData(webView);

                            // delay saving to the DB so the scraped values can arrive first
                            mBookingDbHandler = new Handler();
                            mBookingDbRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    CheckOutFragment.this.saveBookingIntoHistoryDB();
                                }
                            };
                            mBookingDbHandler.postDelayed(mBookingDbRunnable, 1000);
                        }
                        // Marks the booking as done in the shared global state, whatever the
                        // scrape turns out to give.
                        glob.didSuccessfulBooking = true;

                        if (mDidReceiveError) {
                            HotelData hotelData = SelectedHotelHandler.getInstance().getSelectedHotel();
                            String errorMsg = "NOT AN ERROR: BookingSuccessful email=" + mScrapedEmail + " iti#=" + mScrapedItineraryNumber +
                                    " confirm#=" + mScrapedConfirmationNumber +
                                    " didReceiveError=" + mDidReceiveError;
                            if ((hotelData != null) && (hotelData.getHotelName() != null))
                                errorMsg += " hotelname=" + hotelData.getHotelName() + " hotelHPId=" + hotelData.getHpid() + " tnid=" + hotelData.getTnid();
                        }

                    } catch(Exception e){
                        e.printStackTrace();
                    }

                }

                // This overload exists from API 23, so errors are recorded and reported only
                // there, and the overlay is stopped on every call.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    try {
                        stopActivityIndicator();
                        // log the error instead of stopping the checkout
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mDidReceiveError = true;
                            HotelData hotelData = SelectedHotelHandler.getInstance().getSelectedHotel();
                            String errorMsg = " email=" + mScrapedEmail + " iti#=" + mScrapedItineraryNumber +
                                    " confirm#=" + mScrapedConfirmationNumber;
                            if ((hotelData != null) && (hotelData.getHotelName() != null))
                                errorMsg += " hotelname=" + hotelData.getHotelName() + " hotelHPId=" + hotelData.getHpid() + " tnid=" + hotelData.getTnid();
                            // The message joins the error code, description, failing URL and any
                            // scraped or hotel details, so the filter below can match on the URL
                            // text.
                            errorMsg = "CkoutFrag onReceivedError Code = " + error.getErrorCode() + ", Desc=" + error.getDescription().toString() + ", url=" + request.getUrl().toString() + errorMsg;

                            // skip errors from fonts, ads and tracking resources
                            if ((errorMsg.contains("font-awesome")) ||
                                    (errorMsg.contains("lastactive")) ||
                                    (errorMsg.contains("doubleclick")) ||
                                    (errorMsg.contains("mpsnare"))) {
                                // not reported
                            } else {
                                crashErrorHandling(null, errorMsg, 1);
                            }
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling the handler means the page with the certificate error is not
                    // loaded.
                    stopActivityIndicator();
                    handler.cancel();
                }

            });

        } catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment sonReceivedError ", 1);
        }

    }

    /**
     * Drops the selected rate so it cannot be booked again. Tablets notify observers so other
     * panes refresh, and phones pop this fragment.
     */
    private void handleRoomSoldOut() {
        CheckRatesResults.getInstance().removeSelectedRoomRate();
        if (glob.isTablet(getActivity())) {
            mCallbacks.notifyObservers(LocalNotif.RoomsSoldOut);
        } else {
            mCallbacks.popFragment(mFragmentName);
        }
    }

    /**
     * Fills the scraped fields with fixed sample values, keeping any real total, and runs the
     * normal save path.
     */
    private void updateBookingHistoryTest() {
        mScrapedConfirmationNumber = "c12345";
        mScrapedEmail = "test.guest@mail.example";
        mScrapedItineraryNumber = "i67890";
        if (mScrapedTotalCost == null)
            mScrapedTotalCost = "$999.99";
        saveBookingIntoHistoryDB();
    }

    /**
     * Builds and stores the history record on AsyncTask's background executor, reading the fields
     * the bridge writes. Null values become empty strings and 0 adults becomes 1 before the
     * adapter's update-or-insert call.
     */
    private void saveBookingIntoHistoryDB() {

        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {

                DatabaseAdapter dbAdapter = glob.myApp.getDatabaseAdapter();
                try {
                    dbAdapter.open();

                    BookingData data = new BookingData();

                    data.version = "VERSION5";

                    if ((mScrapedTotalCost == null) || (mScrapedTotalCost.isEmpty())) {
                        data.total = "";
                    } else {
                        data.total = mScrapedTotalCost;
                    }

                    if ((mScrapedEmail == null) && (mScrapedItineraryNumber == null)) {
                        data.itineraryId_Email = "";
                    } else {

                        // String concatenation turns a missing part into the text "null"; for
                        // example itinerary "i1" with no email is stored as "i1, null". The saved
                        // flags are set only for the parts that are present.
                        data.itineraryId_Email = mScrapedItineraryNumber + ", " + mScrapedEmail;    // "Itinerary Id, Email"
                        if (mScrapedItineraryNumber != null)
                            mSavedItineraryToDB = true;
                        if (mScrapedEmail != null)
                            mSavedEmailToDB = true;
                    }

                    if (mScrapedConfirmationNumber == null) {
                        data.confirmationNumber = "";
                    } else {
                        data.confirmationNumber = mScrapedConfirmationNumber;
                        mSavedConfirmToDB = true;
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    data.bookedDate = Common.dateFormatForDisplay(cal.getTime());

                    SearchCriteria criteria = SearchCriteria.getInstance();
                    data.arrivalDate = Common.dateFormatForDisplay(criteria.getSearchArrivalDate());
                    data.departureDate = Common.dateFormatForDisplay(criteria.getSearchDepartureDate());
                    // Only the first room's adult and child counts are recorded, while the room
                    // count comes from the search.
                    data.numOfAdults = criteria.numberOfAdultsPerRoom[0];
                    data.numOfChildren = criteria.numberOfChildrenPerRoom[0];
                    data.numOfRooms = "" + criteria.getSearchNumberOfRooms();

                    HotelData selectedHotelData = SelectedHotelHandler.getInstance().getSelectedHotel();

                    if (selectedHotelData != null) {
                        data.city = selectedHotelData.getCity();
                        data.hotelName = selectedHotelData.getHotelName();
                        data.tNID = SelectedHotelHandler.getInstance().getSelectedTnid();
                        // An empty selected tnid falls back to the hotel's code.
                        if ((data.tNID == null) || (data.tNID.isEmpty()))
                            data.tNID = selectedHotelData.getHotelCode();

                        // Coordinates are stored as "lat|lon", and only when a latitude is
                        // present.
                        if ((selectedHotelData.getLatitude() != null) && (!selectedHotelData.getLatitude().isEmpty()))
                            data.coordinates = selectedHotelData.getLatitude() + "|" + selectedHotelData.getLongitude();

                        data.address = selectedHotelData.getAddress1();
                        data.stateProvince = selectedHotelData.getState();

                        data.imageUrl = selectedHotelData.getThumbnailURL();
                    }
                    // Built before the null defaults are applied, so a missing hotel or city
                    // appears as "null" in the report.
                    String errorMsg = "NOT-AN-ERROR Booking Success: $" + data.total + " hotel:" + data.hotelName + " city:" + data.city;

                    if (data.arrivalDate == null)
                        data.arrivalDate = "";
                    if (data.departureDate == null)
                        data.departureDate = "";
                    if (data.city == null)
                        data.city = "";
                    if (data.hotelName == null)
                        data.hotelName = "";
                    if (data.numOfAdults == 0)
                        data.numOfAdults = 1;
                    if (data.tNID == null)
                        data.tNID = "";
                    if (data.version == null)
                        data.version = "";
                    if (data.total == null)
                        data.total = "";
                    if (data.itineraryId_Email == null)
                        data.itineraryId_Email = "";
                    if (data.confirmationNumber == null)
                        data.confirmationNumber = "";
                    if (data.coordinates == null)
                        data.coordinates = "";
                    if (data.bookedDate == null)
                        data.bookedDate = "";
                    if (data.address == null)
                        data.address = "";
                    if (data.stateProvince == null)
                        data.stateProvince = "";
                    if (data.numOfRooms == null)
                        data.numOfRooms = "";
                    if (data.imageUrl == null)
                        data.imageUrl = "";

                    dbAdapter.updateOrInsertHistoryBookingData(data);

                    // Set only after a successful write, so onPageFinished can still handle the
                    // reservation page again if the write fails.
                    mSavedToHistoryDB = true;

                    // Closed here and again in finally, so the adapter is also closed when an
                    // exception interrupts the save.
                    dbAdapter.close();

                    // The success details are sent through the error-report channel, marked with a
                    // NOT-AN-ERROR prefix.
                    sendErrorReport(errorMsg);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbAdapter.close();
                }
            }
        });

    }



    private void startActivityIndicator() {
        // Shows the overlay straight away, while hiding it is delayed in stopActivityIndicator.
        LinearLayout background = (LinearLayout) mView.findViewById(R.id.LoadingView);
        background.setVisibility(View.VISIBLE);
    }

    private void stopActivityIndicator() {
        if (mHideActivityIndicatorHandler == null)
            mHideActivityIndicatorHandler = new Handler();
        if (mHideActivityIndicatorRunnable == null) {
            mHideActivityIndicatorRunnable = new Runnable() {
                @Override
                public void run() {
                    // only hide while the fragment is still visible and attached
                    if ((isVisible()) && (getActivity() != null)) {
                        mView.findViewById(R.id.LoadingView).setVisibility(View.GONE);
                    }
                }
            };
        }
        // Each call schedules one more hide 500 ms later; hides that were already pending stay
        // queued.
        mHideActivityIndicatorHandler.postDelayed(mHideActivityIndicatorRunnable, 500);
    }




    /**
     * Reloads the last checkout request from preferences and returns true only when saved post
     * data exists. The saved URL may still be empty, because saveUrlAndPostDataToSharedPrefs
     * stores whatever it is given.
     */
    private boolean loadUrlFromSharedPrefs() {
        boolean result = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String urlStr = prefs.getString("CheckOutFragmentUrl", "");
            String postDataStr = prefs.getString("CheckOutFragmentPostData", "");

            // must have post_data, otherwise user did not select a room
            if (!postDataStr.isEmpty()) {
                // Clears values from earlier bookings before the saved request is posted again.
                resetScrapedData();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.postUrl(urlStr, postDataStr.getBytes());
                } else {
                    // Before API 19 the post is handed to the activity's UI thread.
                    postUrlOnUIThread(urlStr, postDataStr.getBytes());
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void updateUI() {

        try {
            RoomRate selectedRoomRate = CheckRatesResults.getInstance().getSelectedRoomRate();

            if (selectedRoomRate == null) {

                int numRates = CheckRatesResults.getInstance().getBestRoomRatesSize();
                int rateIndex = CheckRatesResults.getInstance().getSelectedRateIndex();

                if ((glob.isTablet(getActivity())) && (numRates > 0) && (rateIndex == -1)) {
                    // no rate was selected, ask the user to pick one
                    displayToast(getString("PleaseSelectRoom"));

                } else {
                    // fall back to the last saved checkout request

                    boolean foundPostData = loadUrlFromSharedPrefs();

                    System.out.println("****** CRASH NO ROOM SELECTED ****");

                    // For example, index -1 with 0 rates on a phone reaches this branch, and the
                    // message then reads "index=-1 numRates=0".
                    String errorMsg = "CheckOutFragment updateUI selectedRoomRate=null, index=" + rateIndex + " numRates=" + numRates;

                    if (!foundPostData)
                        crashErrorHandling(null, errorMsg, 0);
                }


            } else {

                String urlStr = getUrlString(selectedRoomRate);

                String postDataStr = selectedRoomRate.getPostData();

                // Both the URL and the post data are required; if either is missing, only a toast
                // is shown and nothing loads.
                if (urlStr == null || urlStr.equals("") || postDataStr == null || postDataStr.equals("")) {
                    System.out.println("missing url or postdata in checkoutFragment");
                    displayToast(getString("PleaseSelectRoom"), 2);

                } else {
                    // Stored before loading so loadUrlFromSharedPrefs can replay this exact
                    // request if the rate selection is lost later.
                    saveUrlAndPostDataToSharedPrefs(urlStr, postDataStr);


                    // Cleared before each new checkout so values scraped from an earlier booking
                    // are never saved with this one.
                    resetScrapedData();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.postUrl(urlStr, postDataStr.getBytes());
                    } else {
                        postUrlOnUIThread(urlStr, postDataStr.getBytes());
                    }

                }
            }

        } catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "CheckOutFragment updateUI ", 1);
        }
    }

    private void saveUrlAndPostDataToSharedPrefs(String urlStr, String postDataStr) {
        if ((urlStr == null) || (postDataStr == null))
            return;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CheckOutFragmentUrl", urlStr);
            editor.putString("CheckOutFragmentPostData", postDataStr);
            // apply writes the preferences in the background, without blocking the UI thread.
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Nothing is posted when the fragment has no activity.
     */
    private void postUrlOnUIThread(final String urlStr, final byte[] encodedPostData) {
        // post the url on the UI thread
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.postUrl(urlStr, encodedPostData);
                }
            });
        }
    }



    private void setupTestButton() {

    }

    /* An instance of this class will be registered as a JavaScript interface */
    private class JavaScriptInterface {
        /**
         * Each method below runs when page JavaScript calls android.<name>(...), on a thread other
         * than the UI thread, and writes straight into the fragment's fields.
         */
        Context mContext;
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void scrapeTotalCost (String totalCost) {

            mScrapedTotalCost = totalCost;
        }

        @JavascriptInterface
        public void scrapeConfirmationNumber(String confirmationNumber) {
            // Reposts the save after 1300 ms unless a confirmation number was already saved;
            // mBookingDbHandler was created on the UI thread in handleBookingSuccess, so the save
            // runnable is queued there.
            mScrapedConfirmationNumber = confirmationNumber;
            if (!mSavedConfirmToDB)
                mBookingDbHandler.postDelayed(mBookingDbRunnable, 1300);
        }

        @JavascriptInterface
        public void scrapeItineraryNumber(String itineraryNumber) {
            // Reposts the save after 1600 ms unless an itinerary number was already saved.
            mScrapedItineraryNumber = itineraryNumber;
            if (!mSavedItineraryToDB)
                mBookingDbHandler.postDelayed(mBookingDbRunnable, 1600);
        }

        @JavascriptInterface
        public void scrapeEmail(String email) {
            // Reposts the save after 1900 ms unless an email was already saved, so each callback
            // can cause at most one more save before its flag is set.
            mScrapedEmail = email;
            if (!mSavedEmailToDB)
                mBookingDbHandler.postDelayed(mBookingDbRunnable, 1900);
        }

        @JavascriptInterface
        public void displayScrapedSource(String scrapedSourceCode) {
            System.out.println("SOURCE-CODE: " + scrapedSourceCode);
        }


    }



}
