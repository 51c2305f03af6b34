/*
 * Lists the hotel account's bid requests for the selected main option in a RecyclerView and drives
 * the actions a hotel can take on each one. Most of its state lives in the HotelAccountResults
 * singleton: the bid request array, the selected main option, the selected request index and ID,
 * and pending IDs that onResume uses to drop a request just handled on another screen. A tap on a
 * row records the selection. sendFullBidRequest, and for offers sendBidFormPrepopulate, then fetch
 * details over Volley unless they are already cached, and move on through mCallbacks or
 * mAsyncHandler. The options menu offers one bulk action that posts the IDs from
 * getRequestIDsForBulkNoAvail as a no-availability response, and onPause cancels any request still
 * in flight by its shared tag.
 */
package com.pririra.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestBidFormPrepopulate;
import com.pririra.request.VolleyRequestBulkNoAvail;
import com.pririra.request.VolleyRequestFullBidRequest;
import com.pririra.response.BidFormResponse;
import com.pririra.response.FullBidRequestResponse;
import com.pririra.response.HotelBidRequest;
import com.pririra.response.LoginResponse;
import com.pririra.response.ResponseBulkNoAvail;
import com.pririra.singletons.Global;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.HotelAccountResults.HotelMainOption;
import com.pririra.singletons.HotelAccountResults.HotelSummaryOption;
import com.pririra.singletons.LoginObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mView, glob, mCallbacks, mAsyncHandler, getString, displayToast, popDelayed and showMessage are
 * not declared here and come from BaseFragment. Every Volley request this class sends uses the tag
 * "HotelSummary", so one cancelAll stops any of them.
 */
public class HotelSummaryFragment extends BaseFragment {

	private AsyncTask asyncTask = null;
	private RecyclerView mHotelSummaryRecyclerView;
	/**
	 * Assigned only in findAllViewsById, which onResume calls, so the request methods and onPause
	 * rely on onResume having reached that call.
	 */
	private ProgressBar mProgressBar;

    //if we switch between lists we need to re-set
    //a new adapter...keeping track of it's mode here...
    private int mCurrentRequestMode = 3;

    /**
     * Survives view recreation because the instance is retained. Setting it to null forces
     * SetupListAdapter to build a new adapter, which updateHotelSummaryArray does after a removal.
     */
    private HotelSummaryAdapter mHotelSummaryAdapter;
    /**
     * Tag put on each Volley request sent from here. It is non-null once any request has been
     * sent, and that is the condition onPause checks before cancelling.
     */
    private String mRequestTagInProgress;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            mFragmentName = FragmentID.HotelSummary.name();
			setHasOptionsMenu(true);
            // A retained instance keeps fields such as the adapter and mode across configuration
            // changes while the view hierarchy is rebuilt, so onDestroyView detaches the adapter
            // and SetupListAdapter attaches it to the new view.
            setRetainInstance(true);
		} catch (Exception e) {
            e.printStackTrace();
			crashErrorHandling(e, "HotelSummaryFragment onCreate", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		try {
			// Inflated without attaching, because the fragment framework adds the returned view to
			// the container itself.
			mView = inflater.inflate(R.layout.hphotelsummary, container, false);

            mHotelSummaryRecyclerView = (RecyclerView) mView.findViewById(R.id.HotelSummaryRecyclerView);
            mHotelSummaryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
            // With no requests, an empty adapter is attached at once and the mode is reset to 3.
            // Otherwise no adapter is set here, and onResume's updateUI creates or reattaches one.
            if (hotelAccount.getHotelBidRequestSize() == 0) {
                List<HotelBidRequest> emptyBidRequests = Collections.emptyList();
                mHotelSummaryAdapter = new HotelSummaryAdapter(emptyBidRequests);
                mCurrentRequestMode = 3;
                mHotelSummaryRecyclerView.setAdapter(mHotelSummaryAdapter);
            }

		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "HotelSummaryFragment onCreateView", 0);
		}

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
			// The screen is left through popDelayed when no main option is selected or there are
			// no requests to list.
			if (hotelAccount.getSelectedHotelMainOption() == HotelMainOption.None
					|| hotelAccount.getNumberOfRequests() == 0) {
				popDelayed();
				return;
			}
            // glob is refreshed before updateHotelSummaryArray and updateUI, since the title code
            // calls glob.isTablet and the row holders read their typefaces from it.
            glob = Common.getInstance();
   			// This may remove the request just handled on another screen, so the count is checked
   			// again below; a list that drops to zero pops the screen instead of showing empty.
   			updateHotelSummaryArray();                 //done just before refresh our UI

			if (hotelAccount.getNumberOfRequests() == 0) {
				popDelayed();
				return;
			}

			// Views are looked up on every resume because onCreateView can have inflated a new
			// mView for this retained instance; mProgressBar is set only here.
			findAllViewsById();
			// Any spinner left visible by a request that onPause cancelled is hidden before the
			// list is rebuilt.
			mProgressBar.setVisibility(View.GONE);
            updateUI();

		} catch (Exception e) {
			crashErrorHandling(e, "HotelSummaryFragment onResume", 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (asyncTask != null) {
				asyncTask.cancel(true);
				asyncTask = null;
			}

            // All three request kinds share the same tag, so this cancels whichever is pending.
            // The spinner is hidden here because Volley does not deliver callbacks for a cancelled
            // request, so no listener will hide it.
            if (mRequestTagInProgress != null){
                VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);
                mProgressBar.setVisibility(View.GONE);
            }

		} catch (Exception ex) {
            ex.printStackTrace();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Detaching lets the destroyed RecyclerView release the retained adapter. SetupListAdapter
        // later sees getAdapter() return null and attaches the same adapter to the new view.
        if (mHotelSummaryRecyclerView != null) {
            mHotelSummaryRecyclerView.setAdapter(null);
        }
	}

    @Override
    public void updateUI() {
        HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
        // numBids is only logged; the rows themselves come from getHotelBidRequestArrayList in
        // SetupListAdapter.
        int numBids;
        if (hotelAccount.getHotelBidRequestArray() != null) {
            numBids = hotelAccount.getHotelBidRequestArray().length;
        } else {
            numBids = 0;
        }
        System.out.println("HotelSummary udpateUI numBids=" + numBids);

        // setupView runs first, so the title and menu reflect the current counts before the rows
        // are rebound.
        setupView();
        SetupListAdapter();
    }

    //creates the list adapter or refreshes the existing one
    private void SetupListAdapter(){

        // The adapter is tied to the main option whose ordinal was stored in mCurrentRequestMode.
        // If the selection has changed, for example from a stored 0 to a current ordinal of 2, the
        // adapter is dropped so a new one is built over the new list.
        HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
        if (mCurrentRequestMode != hotelAccount.getSelectedHotelMainOption().ordinal()){
            mHotelSummaryAdapter = null;
            mCurrentRequestMode = 3;
        }

        // The adapter stores whichever list it is given. The refresh branch below does not pass
        // this list in, so a refresh shows only changes made to the list object the adapter
        // already holds.
        ArrayList<HotelBidRequest> bidRequestArrayList = hotelAccount.getHotelBidRequestArrayList();
        if (mHotelSummaryAdapter == null){                           //first time..just create adapter
            // A null list gives an empty adapter, and 3 is stored as the mode instead of the
            // option's ordinal.
            if (bidRequestArrayList != null) {
                mHotelSummaryAdapter = new HotelSummaryAdapter(bidRequestArrayList);
                mCurrentRequestMode = hotelAccount.getSelectedHotelMainOption().ordinal();
            } else {
                List<HotelBidRequest> emptyBidRequests = Collections.emptyList();
                mHotelSummaryAdapter = new HotelSummaryAdapter(emptyBidRequests);
                mCurrentRequestMode = 3;
            }

            mHotelSummaryRecyclerView.setAdapter(mHotelSummaryAdapter);
        } else  {                                                   //adapter already exists...adding item or new list
            RecyclerView.Adapter<?> adapter = mHotelSummaryRecyclerView.getAdapter();
            if (adapter == null) {                                  //adapter may be null due to onDestroyView()
                mHotelSummaryRecyclerView.setAdapter(mHotelSummaryAdapter);
            } else  {
                // Clearing the pool throws away cached holders, so every row gets a holder created
                // fresh for the current view type when notifyDataSetChanged rebinds everything.
                RecyclerView.RecycledViewPool pool = mHotelSummaryRecyclerView.getRecycledViewPool();
                pool.clear();
                mHotelSummaryAdapter.notifyDataSetChanged();        //list has changed completely
            }
        }
    }

    /**
     * Removes the selected request from the shared array when it matches one of three pending IDs
     * set elsewhere: no availability, already quoted, or offer placed. It then marks the summary
     * updated and forces a new adapter. Removal copies the last element into the found slot and
     * trims one element, so order is not kept: for [A, B, C], removing A gives [C, B, C] and then
     * [C, B].
     */
    private void updateHotelSummaryArray() {
        try {
            HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
            // The loops index the array up to this count, and the trim below shortens the array to
            // one less than it.
            int numRequests = hotelAccount.getNumberOfRequests();

            String selectedRequestID = hotelAccount.getSelectedRequestID();
            if (selectedRequestID == null) {
                return;                 //this just means we haven't yet selected a request to view or partipate in
            }
            HotelBidRequest[] hotelBidRequestArray = hotelAccount.getHotelBidRequestArray();
            // indexFound is shared by all three loops. Setting it to numRequests after a match
            // ends that loop at the next check.
            int indexFound = 0;
            boolean requestRemoved = false;
            String pendingNoAvailRequestID = hotelAccount.getPendingNoAvailRequestID();
            // A pending ID acts only when it equals the selected ID, compared ignoring case. A
            // marker for some other request is left in place.
            if (pendingNoAvailRequestID != null && pendingNoAvailRequestID.equalsIgnoreCase(selectedRequestID)) {
                for (indexFound = 0; indexFound < numRequests; ++indexFound) {
                    if (hotelBidRequestArray[indexFound].getRequestID().equalsIgnoreCase(pendingNoAvailRequestID)) {
                        // The match is overwritten with the last element. The duplicate left at
                        // the end is cut off by Arrays.copyOf once all three checks have run.
                        hotelBidRequestArray[indexFound] = hotelBidRequestArray[numRequests - 1];
                        // The pending ID is consumed here, and setHotelSummaryUpdated(true)
                        // records that the list changed.
                        hotelAccount.setPendingNoAvailRequestID(null);
                        hotelAccount.setHotelSummaryUpdated(true);
                        requestRemoved = true;
                        indexFound = numRequests;
                    }
                }
            }

            // Same copy-and-trim removal as above, for a request reported as already quoted.
            String alreadyQuotedRequestID = hotelAccount.getPendingAlreadyQuotedRequestID();
            if (alreadyQuotedRequestID != null && alreadyQuotedRequestID.equalsIgnoreCase(selectedRequestID)) {
                for (indexFound = 0; indexFound < numRequests; ++indexFound) {
                    if (hotelBidRequestArray[indexFound].getRequestID().equalsIgnoreCase(alreadyQuotedRequestID)) {
                        hotelBidRequestArray[indexFound] = hotelBidRequestArray[numRequests - 1];
                        hotelAccount.setPendingAlreadyQuotedRequestID(null);
                        hotelAccount.setHotelSummaryUpdated(true);
                        requestRemoved = true;
                        indexFound = numRequests;
                    }
                }
            }

            // Same removal again, for a request on which an offer was placed.
            String placedOfferRequestID = hotelAccount.getPendingPlacedOfferRequestID();
            if (placedOfferRequestID != null && placedOfferRequestID.equalsIgnoreCase(selectedRequestID)) {
                for (indexFound = 0; indexFound < numRequests; ++indexFound) {
                    if (hotelBidRequestArray[indexFound].getRequestID().equalsIgnoreCase(placedOfferRequestID)) {
                        hotelBidRequestArray[indexFound] = hotelBidRequestArray[numRequests - 1];
                        hotelAccount.setPendingPlacedOfferRequestID(null);
                        hotelAccount.setHotelSummaryUpdated(true);
                        requestRemoved = true;
                        indexFound = numRequests;
                    }
                }
            }

            // Exactly one element is trimmed when any check matched. The adapter is dropped and
            // the mode reset, so SetupListAdapter builds a new adapter over the shortened list.
            if (requestRemoved){
                hotelBidRequestArray = Arrays.copyOf(hotelBidRequestArray, numRequests - 1);
                hotelAccount.setHotelBidRequestArray(hotelBidRequestArray);
                mHotelSummaryAdapter = null;
                mCurrentRequestMode = 3;
            }
        } catch (Exception ex) {
            // Any exception during the lookup or removal goes to crashErrorHandling with mode 1,
            // tagged with this method name.
            crashErrorHandling(ex, "HotelSummary UpdateHotelSummaryArray", 1);
        }
    }

    /**
     * Returns true and navigates when the full request for requestID was fetched before, so no
     * network call is made. PlaceOffer continues to sendBidFormPrepopulate, which may still fetch
     * the bid form. NoAvail and AlreadyQuoted share the no-availability screen, and ViewRequest
     * opens the full request screen. Returns false so the caller fetches the details.
     */
    private boolean switchScreensIfAlreadyRetrieved(String requestID){
        HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
        if (hotelAccount.hasRetrievedFullBidRequest(requestID)){
            HotelSummaryOption summaryOption = hotelAccount.getSelectedHotelSummaryOption();
            switch (summaryOption){
                case PlaceOffer: {
                    sendBidFormPrepopulate();
                    break;
                }
                case NoAvail:
                case AlreadyQuoted: {
                    mCallbacks.switchFragment(FragmentID.HotelNoAvail.name());
                    break;
                }
                case ViewRequest: {
                    mCallbacks.switchFragment(FragmentID.FullRequestHotel.name());
                    break;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    //NoAvail
    private void sendBulkNoAvailPending() {
        try {
            HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
            // The menu item that calls this is hidden by onPrepareOptionsMenu when this count is
            // zero, so the early return is only a guard.
            int numPending = hotelAccount.getNumBulkAvailPending();

            if (numPending == 0){
                return;                                  //this shouldn't happen
            }

            mProgressBar.setVisibility(View.VISIBLE);

            final String locale = Common.getInstance().getLocaleForLanguage();

            Map<String,String> paramMap = new HashMap<String,String>();

            // Captured as finals so the response listener can stamp the values that were sent onto
            // the response.
            final String accountID = LoginObj.getAccountID();
            final String requestIDStr = hotelAccount.getRequestIDsForBulkNoAvail();

            // Without an account ID the user is asked to log in again and nothing is queued.
            if (accountID == null){
                displayToast(getString("PleaseGoBackLogin"));
                return;
            }
            paramMap.put("Account_ID", accountID);
            paramMap.put("PostingIDs", requestIDStr);
            // This comment text is fixed and is sent with every bulk response.
            paramMap.put("Comments", "Sorry, we do not have room availability for those dates");
            paramMap.put("Version", "a" + Common.getInstance().appVersion);
            paramMap.put("Locale", locale);

            Class<ResponseBulkNoAvail> tClass = ResponseBulkNoAvail.class;
            // The locale is sent twice, as a form parameter and in the query string of the
            // endpoint.
            final String urlString = "https://www.lodging-portal.example/Common/Services/Mobile/AccountServices.cfc?method=SubmitBulkNoAvailResponse&Locale=" + locale;
            final VolleyRequestBulkNoAvail bulkNoAvailRequest = new VolleyRequestBulkNoAvail(urlString, tClass,
                    paramMap, new Response.Listener<ResponseBulkNoAvail>() {
                @Override
                public void onResponse(ResponseBulkNoAvail response) {
                    // The spinner is hidden first, so every path out of this listener leaves it
                    // off.
                    mProgressBar.setVisibility(View.GONE);

                    String message;
                    if (response == null){
                        message = getString("Sorry") + ", " + getString("PleaseTryLater");
                        displayToast(message);
                        return;
                    }

                    // The account and the ID list that were sent are attached to the response
                    // object.
                    response.setAccountID(accountID);
                    response.setRequestIDsStr(requestIDStr);

                    if (response.isSuccessful()) {
                        int numPosted = response.getNumPostedIDs();

                        HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
                        // The pending count is read again when the response arrives. The toast
                        // shows posted over pending; for example, 4 posted of 5 flagged gives
                        // "Success: 4/5" using the localized word.
                        int numPending = hotelAccount.getNumBulkAvailPending();

                        message = getString("Success") + ": " + numPosted + "/" + numPending;
                        displayToast(message, 2);
                        // Counts are flagged for refresh and this screen is popped, so the list is
                        // not shown again in its pre-submit state.
                        hotelAccount.setRefreshHotelCountsPending(true);
                        mCallbacks.popFragment(mFragmentName);
                    } else {
                        // A non-empty status description from the server is shown as the error
                        // text; otherwise the generic retry message is shown.
                        if (response.getStatusDescription() != null && response.getStatusDescription().length() > 0) {
                            message = getString("Error") + ": " + response.getStatusDescription();
                            displayToast(message, 2);
                        } else {
                            message = getString("Sorry") + ", " + getString("PleaseTryLater");
                            displayToast(message);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors show the same retry message as a null response.
                    String message = getString("Sorry") + ", " + getString("PleaseTryLater");
                    displayToast(message);
                }
            });

            // The shared tag lets onPause cancel this request with cancelAll.
            mRequestTagInProgress = "HotelSummary";
            bulkNoAvailRequest.setTag(mRequestTagInProgress);
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(bulkNoAvailRequest);

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    //operates on selected request
    private void sendFullBidRequest() {
        try {
            final HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
            // A request must already be selected, as the row click listeners arrange; the result
            // of getSelectedHotelBidRequest is dereferenced without a check.
            final String requestID = hotelAccount.getSelectedHotelBidRequest().getRequestID();

            // Cached details skip the network entirely, because switchScreensIfAlreadyRetrieved
            // has already navigated.
            if (switchScreensIfAlreadyRetrieved(requestID)) {
                return;
            }

            mProgressBar.setVisibility(View.VISIBLE);

            final String locale = Common.getInstance().getLocaleForLanguage();

            Map<String,String> paramMap = new HashMap<String,String>();
            // Reservation_ID carries the request ID, and the account type is fixed to Hotel for
            // this screen.
            paramMap.put("Reservation_ID", requestID);
            paramMap.put("AccountType", "Hotel");
            paramMap.put("Version", "a" + Common.getInstance().appVersion);
            paramMap.put("Locale",locale);
            Class<FullBidRequestResponse> tClass = FullBidRequestResponse.class;

            final String urlString = "https://www.lodging-portal.example/Common/Services/Mobile/AccountServices.cfc?method=GetFullRequestDetails&Locale=" + locale;
            VolleyRequestFullBidRequest billRequest = new VolleyRequestFullBidRequest(urlString, tClass,
                    paramMap, new Response.Listener<FullBidRequestResponse>() {
                @Override
                public void onResponse(FullBidRequestResponse response) {

                    mProgressBar.setVisibility(View.GONE);

                    String message;
                    if (response == null) {
                        message = getString("Sorry") + ", " + getString("PleaseTryLater");
                        displayToast(message);
                        return;
                    }
                    // The response is tagged with the request ID it was fetched for, then stored
                    // in HotelAccountResults for the next screen.
                    response.setRequestID(requestID);
                    hotelAccount.setFullBidRequestResponse(response);
                    Global.setFromFragmentName(mFragmentName);           //so we know how to come back
                    // An offer also needs the bid form, which is fetched next unless it is already
                    // cached. Every other option, and an offer whose form is cached, posts a
                    // message with what set to 3 to mAsyncHandler instead of navigating here.
                    if (hotelAccount.getSelectedHotelSummaryOption() == HotelAccountResults.HotelSummaryOption.PlaceOffer &&
                            !hotelAccount.hasRetrievedBidForm(requestID)) {
                        sendBidFormPrepopulate();
                    } else {
                        Message msg = new Message();
                        msg.what = 3;
                        mAsyncHandler.sendMessage(msg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String message = getString("Sorry") + ", " + getString("PleaseTryLater");
                    displayToast(message);
                }
            });

            mRequestTagInProgress = "HotelSummary";
            billRequest.setTag(mRequestTagInProgress);
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(billRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Opens the place-offer screen straight away when the bid form for the selected request was
     * fetched before. Otherwise it fetches the form for the logged-in account and, on success,
     * stores it and posts a message with what set to 2 to mAsyncHandler.
     */
    private void sendBidFormPrepopulate() {
        try {
            final HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
            final String requestID = hotelAccount.getSelectedHotelBidRequest().getRequestID();       //the one we've selected

            if (hotelAccount.hasRetrievedBidForm(requestID)) {
                mCallbacks.switchFragment(FragmentID.HotelPlaceOffer.name());
                return;
            }
            mProgressBar.setVisibility(View.VISIBLE);

            final String locale = Common.getInstance().getLocaleForLanguage();

            Map<String, String> paramMap = new HashMap<String, String>();

            final String accountID = LoginObj.getAccountID();

            // Same account check as the bulk request: without an ID nothing is fetched and the
            // user is told to log in again.
            if (accountID == null) {
                displayToast(getString("PleaseGoBackLogin"));
                return;
            }

            paramMap.put("Account_ID", accountID);
            paramMap.put("Request_ID", requestID);
            paramMap.put("Version", "a" + Common.getInstance().appVersion);
            paramMap.put("Locale", locale);
            Class<BidFormResponse> tClass = BidFormResponse.class;

            final String urlString = "https://www.lodging-portal.example/Common/Services/Mobile/AccountServices.cfc?method=BidFormPrepopulate&Locale=" + locale;
            VolleyRequestBidFormPrepopulate billRequest = new VolleyRequestBidFormPrepopulate(urlString, tClass,
                    paramMap, new Response.Listener<BidFormResponse>() {
                @Override
                public void onResponse(BidFormResponse response) {

                    mProgressBar.setVisibility(View.GONE);

                    String message;
                    if (response == null) {
                        message = getString("Sorry") + ", " + getString("PleaseTryLater");
                        displayToast(message);
                    } else {
                        // The account and request IDs that were sent are attached before the form
                        // is stored, as in the full-request flow.
                        response.setAccountId(accountID);
                        response.setRequestId(requestID);
                        hotelAccount.setBidFormPrepopulate(response);
                        // A null response shows the retry message and leaves the stored form and
                        // the fragment name untouched.
                        Global.setFromFragmentName(mFragmentName);           //so we know how to come back
                        Message msg = new Message();
                        msg.what = 2;
                        mAsyncHandler.sendMessage(msg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String message = getString("Sorry") + ", " + getString("PleaseTryLater");
                    displayToast(message);
                }
            });

            mRequestTagInProgress = "HotelSummary";
            billRequest.setTag(mRequestTagInProgress);
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(billRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the request by the index the phone button stored and hands its client phone to
     * checkPermissionAndMakePhoneCall. When no activity can handle the call, the failure is only
     * logged.
     */
    private void placePhoneCallToClient() {
        try {
            int requestIndex = HotelAccountResults.getInstance().getSelectedRequestIndex();
            HotelBidRequest theRequest = HotelAccountResults.getInstance().getHotelBidRequest(requestIndex);
            if (theRequest != null) {
                checkPermissionAndMakePhoneCall(theRequest.getClientPhone());
            }
        } catch (ActivityNotFoundException activityException) {
            Log.e("HotelSummary", "Phone call failed.. no activity found");
        }
    }

    /**
     * Opens a mail chooser addressed to the client of the selected request, with one fixed
     * blind-copy address. For group accounts with a non-empty group name, the subject starts with
     * that name: group "Alumni" and request 4711 give "Alumni Request: 4711" with the localized
     * word for Request.
     */
    private void sendEmailToClient(){
        int requestIndex = HotelAccountResults.getInstance().getSelectedRequestIndex();
        HotelBidRequest theRequest = HotelAccountResults.getInstance().getHotelBidRequest(requestIndex);

        String groupName = theRequest.getGroupName();
        String requestID = theRequest.getRequestID();
        String subject;

        if (LoginObj.isGroupAccountType() && groupName != null && groupName.length() > 0) {
            subject = groupName + " " + getString("Request") + ": " + requestID;
        } else {
            subject = getString("Request") + ": " + requestID;
        }
        String clientEMail = theRequest.getClientEmail();
        String[] BCC = {"emaillogger@lodging-portal.example"};
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{clientEMail});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_BCC, BCC);

            // createChooser lets the user pick the mail app. An ActivityNotFoundException from
            // startActivity shows a toast instead.
            startActivity(Intent.createChooser(intent, getString("SendMail")));
        } catch (ActivityNotFoundException ex){
            displayToast(getString("NoEmailClients"));
        }
    }

	//point at which this fragment leaves the activity
	@Override
	protected void crashErrorHandling(Exception ex, String method, int errorMode) {
        // Appends the logged-in user's name, account type and ID to the method text before handing
        // off. The finally block makes sure the base handler runs even if reading the login
        // details throws.
        try{
            glob = Common.getInstance();
            LoginResponse loginResponse = LoginObj.getLoginResponse();
            if (loginResponse != null){
                method = method + "\n" + " user=" + loginResponse.getUserName() + " type=" + loginResponse.getAccountType() + " id=" + loginResponse.getAccountID();
            }
        } catch (Exception innerException){
            innerException.printStackTrace();
        } finally {
            super.crashErrorHandling(ex, method, errorMode);
        }
	}

	/**
	 * Sets the action bar title and invalidates the options menu, so onPrepareOptionsMenu decides
	 * again whether the bulk item shows.
	 */
	private void setupView() {
		try {
            // glob is normally set by onResume, but it is checked here because
            // getTitleForActionBar calls glob.isTablet.
            if (glob == null) {
                glob = Common.getInstance();
            }
            mCallbacks.setTitle(getTitleForActionBar());
			if ( getActivity() != null) {
				getActivity().invalidateOptionsMenu();
			}
		} catch (Exception ex) {
			crashErrorHandling(ex, "HotelSummary SetupView", 1);
		}
	}

	/**
	 * Builds the title from the request count and the selected main option. In Unanswered, 1
	 * request gives "1 Request" and 3 give "3 Requests" using the localized words. The declined
	 * list always uses the plural, the under-consideration list uses its own word, and None leaves
	 * the title empty. On tablets, " - " and the hotel name are appended when a name is known.
	 */
	private String getTitleForActionBar() {
        String newTitle = "";
		HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
		int numRequests = hotelAccount.getNumberOfRequests();
		String request;
		if (numRequests == 1) {
			request = getString("Request");
		} else {
			request = getString("Requests");
		}
		HotelMainOption hotelMainOption = hotelAccount.getSelectedHotelMainOption();
		switch (hotelMainOption) {
			case Unanswered: {
				newTitle = "" + numRequests + " " + request;
				break;
			}
			case DeclinedNewOfferRequests: {
				newTitle = "" + numRequests + " " + getString("Requests");
				break;
			}
			case SelectedUnderConsideration: {
				newTitle = "" + numRequests + " " + getString("UnderConsideration");
				break;
			}
            case None: {
                break;
            }
		}
		if (glob.isTablet(getActivity())) {
            String hotelName = LoginObj.getHotelName();
            if (hotelName != null) {
                newTitle += " - " + hotelName;
            }
		}
		return newTitle;
	}

	private void findAllViewsById() {
        mHotelSummaryRecyclerView = (RecyclerView) mView.findViewById(R.id.HotelSummaryRecyclerView);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBarTop);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;
		int itemID = item.getItemId();
		switch (itemID) {
            case androidx.appcompat.R.id.home: {
                status = true;
                break;
            }
			case R.id.menu_item_bulk_response: {
				sendBulkNoAvailPending();
				break;
			}
		}

		return status;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The bulk item's title is replaced with the localized string after the menu resource is
		// inflated.
		inflater.inflate(R.menu.actionbar_hotelsummary, menu);
        MenuItem bulkNoAvailMenuItem = menu.findItem(R.id.menu_item_bulk_response);
        bulkNoAvailMenuItem.setTitle(getString("SendBulkResponse"));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs again after each invalidateOptionsMenu, for example from a row checkbox click, so
		// the bulk item shows only while getNumBulkAvailPending is above zero.
		super.onPrepareOptionsMenu(menu);
		MenuItem bulkMenuItem = menu.findItem(R.id.menu_item_bulk_response);
        HotelAccountResults hotelAccount = HotelAccountResults.getInstance();

        if (hotelAccount.getNumBulkAvailPending() == 0){
            bulkMenuItem.setVisible(false);
        } else {
            bulkMenuItem.setVisible(true);
        }
	}

    /**
     * Adapts a list of bid requests to rows. Every row in one list uses the same layout, chosen
     * from the globally selected main option, and the row holders' click handlers read the row
     * position back from view tags.
     */
    private class HotelSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the caller's list reference as given; the adapter does not copy it.
         */
        private final List<HotelBidRequest> mHotelBidRequests;

        /**
         * View type values returned by getItemViewType and checked again in onCreateViewHolder and
         * onBindViewHolder.
         */
        private final int VIEW_TYPE_OPEN        = 1;
        private final int VIEW_TYPE_CONTACTED   = 2;

        public HotelSummaryAdapter(List<HotelBidRequest> hotelBidRequests) {
            mHotelBidRequests = hotelBidRequests;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            // Any type other than VIEW_TYPE_OPEN inflates the contacted layout.
            if (viewType == VIEW_TYPE_OPEN) {
                View view = layoutInflater.inflate(R.layout.hphotelsummarycell, parent, false);
                viewHolder = new OpenBidRequestRowHolder(view);

            } else {  //contacted
                View view = layoutInflater.inflate(R.layout.hpcontactsummarycell, parent, false);
                viewHolder = new ContactedBidRequestRowHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A position past the end of the list is reported through crashErrorHandling with a
            // null exception instead of being bound.
            if (mHotelBidRequests.size() > position) {
                HotelBidRequest bidRequest = mHotelBidRequests.get(position);

                if (holder.getItemViewType() == VIEW_TYPE_OPEN) {
                    OpenBidRequestRowHolder openBidRequestRowHolder = (OpenBidRequestRowHolder) holder;
                    openBidRequestRowHolder.bindBidRequest(bidRequest, position);
                } else {  //contacted
                    ContactedBidRequestRowHolder contactedBidRequestRowHolder = (ContactedBidRequestRowHolder) holder;
                    contactedBidRequestRowHolder.bindBidRequest(bidRequest, position);
                }
            } else {
                crashErrorHandling(null, "hotelSummary onBindViewHolder oor", 1);
            }
        }

        @Override
        public int getItemCount() {
            int size = 0;
            // Reports zero rows while the fragment is not attached to an activity, so no holder is
            // inflated through getActivity() then. A null list also gives zero.
            if (HotelSummaryFragment.this.isAdded() && HotelSummaryFragment.this.getActivity() != null) {
                if (mHotelBidRequests != null) {
                    size = mHotelBidRequests.size();
                }
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // The type ignores position and follows the selected main option, so switching options
            // changes every row's layout at once; SetupListAdapter clears the recycled pool before
            // notifying.
            HotelMainOption hotelMainOption = HotelAccountResults.getInstance().getSelectedHotelMainOption();
            int viewType;

            switch (hotelMainOption) {
                case SelectedUnderConsideration: {
                    viewType = VIEW_TYPE_CONTACTED;
                    break;
                }
                default: {
                    viewType = VIEW_TYPE_OPEN;
                    break;
                }
            }
            return viewType;
        }
    }

    /**
     * Holder for the open-request layout, used for every main option except
     * SelectedUnderConsideration. Its four action buttons each select the tapped request and start
     * sendFullBidRequest with a different HotelSummaryOption. Its date text can show all itinerary
     * dates, and its checkbox flags the request for the bulk response.
     */
    private class OpenBidRequestRowHolder extends RecyclerView.ViewHolder {

        final Button    mPlaceOfferButton;
        final Button    mNoAvailButton;
        final Button    mAlreadyQuotedButton;
        final Button    mViewRequestButton;

        final TextView  mReservIdText;
        final TextView  mNumRoomsText;
        final TextView  mCommentsText;
        final TextView  mHotelNameText;
        final TextView  mGroupTypeText;
        final TextView  mDatesText;
        final TextView  mPriceStarsText;
        final TextView  mDeclinedText;
        final CheckBox  mBulkNoAvailCheckBox;
        final TextView  mBulkNoAvailText;


        public OpenBidRequestRowHolder(View itemView) {
            super(itemView);
            mPlaceOfferButton       = (Button) itemView.findViewById(R.id.PlaceOfferButton);
            mNoAvailButton          = (Button) itemView.findViewById(R.id.NoAvailButton);
            mAlreadyQuotedButton    = (Button) itemView.findViewById(R.id.AlreadyQuotedButton);
            mViewRequestButton      = (Button) itemView.findViewById(R.id.ViewRequestButton);

            mReservIdText           = (TextView) itemView.findViewById(R.id.ReservIdText);
            mNumRoomsText           = (TextView) itemView.findViewById(R.id.NumRoomsText);
            mCommentsText           = (TextView) itemView.findViewById(R.id.CommentsText);
            mHotelNameText          = (TextView) itemView.findViewById(R.id.HotelNameText);
            mGroupTypeText          = (TextView) itemView.findViewById(R.id.GroupTypeText);
            mDatesText              = (TextView) itemView.findViewById(R.id.DatesText);
            mPriceStarsText         = (TextView) itemView.findViewById(R.id.PriceStarsText);
            mDeclinedText           = (TextView) itemView.findViewById(R.id.DeclinedText);
            mBulkNoAvailCheckBox    = (CheckBox) itemView.findViewById(R.id.CheckBoxBulkNoAvail);
            mBulkNoAvailText        = (TextView) itemView.findViewById(R.id.TextViewBulkNoAvail);

            // Fonts are applied once when the holder is created; binding changes only text, tags,
            // icons and visibility.
            setupListFonts();

            mPlaceOfferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the adapter position set in bindBidRequest, used here as the
                    // index into HotelAccountResults.
                    int index = (Integer) v.getTag();
                    HotelAccountResults hotelAccount = HotelAccountResults.getInstance();

                    hotelAccount.setSelectedRequestIndex(index);
                    HotelBidRequest request = hotelAccount.getHotelBidRequest(index);
                    hotelAccount.setSelectedRequestID(request.getRequestID());         //what we'll act on

                    // The option recorded here decides where switchScreensIfAlreadyRetrieved, and
                    // the full-request response after it, lead.
                    hotelAccount.setSelectedHotelSummaryOption(HotelSummaryOption.PlaceOffer);
                    sendFullBidRequest();
                }
            });

            // Same selection steps as the offer button, with NoAvail as the recorded option.
            mNoAvailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    HotelAccountResults hotelAccount = HotelAccountResults.getInstance();

                    hotelAccount.setSelectedRequestIndex(index);
                    HotelBidRequest request = hotelAccount.getHotelBidRequest(index);
                    hotelAccount.setSelectedRequestID(request.getRequestID());                  //what we'll act on

                    hotelAccount.setSelectedHotelSummaryOption(HotelSummaryOption.NoAvail);
                    sendFullBidRequest();
                }
            });

            // Same selection steps, with AlreadyQuoted; it reaches the same screen as NoAvail when
            // the details are cached.
            mAlreadyQuotedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    HotelAccountResults hotelAccount = HotelAccountResults.getInstance();

                    hotelAccount.setSelectedRequestIndex(index);
                    HotelBidRequest request = hotelAccount.getHotelBidRequest(index);
                    hotelAccount.setSelectedRequestID(request.getRequestID());                          //what we'll act on

                    hotelAccount.setSelectedHotelSummaryOption(HotelSummaryOption.AlreadyQuoted);
                    sendFullBidRequest();
                }
            });

            // Same selection steps, with ViewRequest, which opens the full request screen.
            mViewRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    HotelAccountResults hotelAccount = HotelAccountResults.getInstance();

                    hotelAccount.setSelectedRequestIndex(index);
                    HotelBidRequest request = hotelAccount.getHotelBidRequest(index);
                    hotelAccount.setSelectedRequestID(request.getRequestID());                          //what we'll act on

                    hotelAccount.setSelectedHotelSummaryOption(HotelSummaryOption.ViewRequest);
                    sendFullBidRequest();
                }
            });

            // Acts only on ACTION_UP. When the request has more than one itinerary date, the full
            // list is shown in a message and the event is consumed; otherwise returning false lets
            // the touch pass on.
            mDatesText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            int position = (Integer) v.getTag();
                            String message = getString("MultipleItineraryDates");
                            HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
                            HotelBidRequest request = hotelAccount.getHotelBidRequest(position);
                            String dates = "";
                            if (request != null && request.getNumberOfItineraryDates() > 1) {
                                dates = request.getAllItineraryDatesForDisplay();
                            }
                            if (!dates.isEmpty()) {
                                showMessage(message, dates);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
            });

            // Stores the checkbox state on the request itself, then invalidates the menu so the
            // bulk item appears or hides as the count changes.
            mBulkNoAvailCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = (Integer) v.getTag();

                        HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
                        HotelBidRequest hotelBidRequest = hotelAccount.getHotelBidRequest(position);
                        boolean isChecked = ((CheckBox) v).isChecked();
                        hotelBidRequest.setSendBulkNoAvailPending(isChecked);
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }

        /**
         * Reads the shared typefaces from glob, which onResume sets before updateUI builds any
         * adapter.
         */
        private void setupListFonts() {

            Typeface regularFont = glob.getFontRegular();
            Typeface semiboldFont = glob.getFontSemibold();
            Typeface boldFont = glob.getFontBold();
            Typeface mediumFont = glob.getFontMedium();

            mReservIdText.setTypeface(boldFont);
            mNumRoomsText.setTypeface(boldFont);
            mHotelNameText.setTypeface(regularFont);
            mGroupTypeText.setTypeface(regularFont);
            mPriceStarsText.setTypeface(regularFont);
            mDatesText.setTypeface(semiboldFont);
            mPlaceOfferButton.setTypeface(boldFont);
            mNoAvailButton.setTypeface(boldFont);
            mAlreadyQuotedButton.setTypeface(boldFont);
            mViewRequestButton.setTypeface(boldFont);

            mCommentsText.setTypeface(regularFont);
            mBulkNoAvailText.setTypeface(regularFont);
            mDeclinedText.setTypeface(mediumFont);

        }

        /**
         * Binds one request and stores the position as a tag on every control whose listener must
         * find the request again. Because holders are recycled, each bind resets these tags, the
         * date icon and the text fields.
         */
        protected void bindBidRequest(HotelBidRequest bidRequest, int position) {
            try {

                mPlaceOfferButton.setTag(position);
                mNoAvailButton.setTag(position);
                mAlreadyQuotedButton.setTag(position);
                mViewRequestButton.setTag(position);
                mBulkNoAvailCheckBox.setTag(position);
                mDatesText.setTag(position);

                mPlaceOfferButton.setText(getString("PlaceOffer"));
                mNoAvailButton.setText((getString("NoAvailability")));
                mAlreadyQuotedButton.setText(getString("AlreadyQuoted"));
                mViewRequestButton.setText(getString("ViewRequest"));

                mReservIdText.setText(getString("ReservationIDAbbreviation") + ": " + bidRequest.getRequestID());
                // Only the first itinerary location and the first dates are shown on the row.
                mNumRoomsText.setText(bidRequest.getNumberOfRooms() + " " + getString("Rooms") + ", " + bidRequest.getItineraryLocation(0));
                mHotelNameText.setText(bidRequest.getHotelName());
                mGroupTypeText.setText(bidRequest.getGroupType());
                mPriceStarsText.setText(Common.getLocalCurrencyWithCode(bidRequest.getBudgetFloat(), bidRequest.getOfferedCurrency())
                        + "    " + bidRequest.getRatingRange());

                String datesText;

                int numDates = bidRequest.getNumberOfItineraryDates();
                datesText = bidRequest.getItineraryDatesForDisplay(0);

                // With more than one date, for example 3, the first date gets an extra note line
                // and an info icon on the right. Otherwise the icon is removed, so a recycled row
                // does not keep it.
                if (numDates > 1) {
                    String multipleItinMessage = getString("MultipleItineraryDates");
                    int drawable = R.drawable.ic_action_about;
                    mDatesText.setCompoundDrawablesWithIntrinsicBounds(0, 0,drawable, 0);

                    datesText += "\n" + "(" + multipleItinMessage + "...)";
                } else {
                    mDatesText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }

                mDatesText.setText(datesText);
                // Only the declined and unanswered lists change which text shows. A field left
                // empty is cleared so a recycled row does not keep its earlier text.
                if (HotelAccountResults.getInstance().getSelectedHotelMainOption() == HotelMainOption.DeclinedNewOfferRequests) {
                    if (bidRequest.getDeclinedReason() != null && bidRequest.getDeclinedReason().length() > 0) {
                        mDeclinedText.setText(bidRequest.getDeclinedReason());
                    } else {
                        mDeclinedText.setText("");
                    }
                    mDeclinedText.setVisibility(View.VISIBLE);
                    mCommentsText.setVisibility(View.GONE);
                } else if (HotelAccountResults.getInstance().getSelectedHotelMainOption() == HotelMainOption.Unanswered) {
                    if (bidRequest.getComments() != null && bidRequest.getComments().length() > 0) {
                        mCommentsText.setText(getString("Comments") + ": " + bidRequest.getComments());
                    } else {
                        mCommentsText.setText("");
                    }
                    mDeclinedText.setVisibility(View.GONE);
                    mCommentsText.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holder for the SelectedUnderConsideration layout. It shows the offer made and the client's
     * contact details, with buttons to view the request, call or email the client. Each button
     * first stores the tapped position as the selected index.
     */
    private class ContactedBidRequestRowHolder extends RecyclerView.ViewHolder {

        final Button        mViewRequestButton;
        final ImageButton   mPhoneButton;
        final ImageButton   mEmailButton;

        final TextView      mReservIdText;
        final TextView      mNumRoomsText;
        final TextView      mHotelNameText;
        final TextView      mDatesText;
        final TextView      mPriceStarsText;
        final TextView      mYourOfferText;
        final TextView      mDepositText;
        final TextView      mContactNameText;
        final TextView      mContactGroupText;
        final TextView      mContactPhoneText;
        final TextView      mContactEmailText;

        final TextView      mPleasePrompt;

        public ContactedBidRequestRowHolder(View itemView) {
            super(itemView);

            mViewRequestButton      = (Button) itemView.findViewById(R.id.ViewRequestButton);
            mPhoneButton            = (ImageButton) itemView.findViewById(R.id.PhoneButton);
            mEmailButton            = (ImageButton) itemView.findViewById(R.id.EmailButton);

            mReservIdText           = (TextView) itemView.findViewById(R.id.ReservIdText);
            mNumRoomsText           = (TextView) itemView.findViewById(R.id.NumRoomsText);
            mHotelNameText          = (TextView) itemView.findViewById(R.id.HotelNameText);
            mDatesText              = (TextView) itemView.findViewById(R.id.DatesText);
            mPriceStarsText         = (TextView) itemView.findViewById(R.id.PriceStarsText);

            mYourOfferText          = (TextView) itemView.findViewById(R.id.YourOfferText);
            mDepositText            = (TextView) itemView.findViewById(R.id.DepositText);

            mContactNameText        = (TextView) itemView.findViewById(R.id.ContactNameText);
            mContactGroupText       = (TextView) itemView.findViewById(R.id.ContactGroupText);
            mContactPhoneText       = (TextView) itemView.findViewById(R.id.ContactPhoneText);
            mContactEmailText       = (TextView) itemView.findViewById(R.id.ContactEmailText);

            mPleasePrompt           = (TextView) itemView.findViewById(R.id.PleasePrompt);

            mViewRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the index is set here; sendFullBidRequest reads the request through
                    // getSelectedHotelBidRequest.
                    int index = (Integer) v.getTag();
                    HotelAccountResults hotelAccount = HotelAccountResults.getInstance();

                    hotelAccount.setSelectedRequestIndex(index);
                    hotelAccount.setSelectedHotelSummaryOption(HotelSummaryOption.ViewRequest);
                    sendFullBidRequest();
                }
            });

            mPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    HotelAccountResults hotelAccount = HotelAccountResults.getInstance();

                    // placePhoneCallToClient reads the request by this selected index; the email
                    // button below works the same way through sendEmailToClient.
                    hotelAccount.setSelectedRequestIndex(index);
                    placePhoneCallToClient();
                }
            });

            mEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    HotelAccountResults hotelAccount = HotelAccountResults.getInstance();

                    hotelAccount.setSelectedRequestIndex(index);
                    sendEmailToClient();
                }
            });

            // Fonts are applied once at creation, after the listeners, in the same way as in the
            // open-request holder.
            setupListFonts();
        }

        private void setupListFonts(){

            Typeface regularFont = glob.getFontRegular();
            Typeface semiboldFont = glob.getFontSemibold();
            Typeface boldFont = glob.getFontBold();
            Typeface mediumFont = glob.getFontMedium();

            mReservIdText.setTypeface(boldFont);
            mNumRoomsText.setTypeface(boldFont);
            mHotelNameText.setTypeface(regularFont);
            mViewRequestButton.setTypeface(boldFont);

            mPriceStarsText.setTypeface(regularFont);
            mDatesText.setTypeface(regularFont);
            mYourOfferText.setTypeface(semiboldFont);
            mDepositText.setTypeface(semiboldFont);

            mPleasePrompt.setTypeface(boldFont);
            mContactNameText.setTypeface(boldFont);
            mContactGroupText.setTypeface(semiboldFont);
            mContactPhoneText.setTypeface(semiboldFont);
            mContactEmailText.setTypeface(mediumFont);
        }


        /**
         * Binds one contacted request. The tags give each button's listener its position, and the
         * dates, icon and phone visibility are reset on every bind because holders are recycled.
         */
        public void bindBidRequest(HotelBidRequest bidRequest, int position) {
            try {
                mViewRequestButton.setTag(position);
                mPhoneButton.setTag(position);
                mEmailButton.setTag(position);

                mReservIdText.setText(getString("ReservationIDAbbreviation") + ": " + bidRequest.getRequestID());
                mNumRoomsText.setText(bidRequest.getNumberOfRooms() + " " + getString("Rooms") + ",  " + bidRequest.getItineraryLocation(0));
                mHotelNameText.setText(bidRequest.getHotelName());
                mViewRequestButton.setText(getString("ViewRequest"));
                mPleasePrompt.setText(getString("PleaseContact"));

                String itineraryDates;

                int numDates = bidRequest.getNumberOfItineraryDates();
                itineraryDates = bidRequest.getItineraryDatesForDisplay(0);

                if (numDates > 1) {
                    String multipleItinMessage = getString("MultipleItineraryDates");
                    int drawable = R.drawable.ic_action_about;
                    mDatesText.setCompoundDrawablesWithIntrinsicBounds(0, 0,drawable, 0);
                    itineraryDates += "\n" + "(" + multipleItinMessage + "...)";
                } else {
                    mDatesText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }

                mDatesText.setText(itineraryDates);

                // Budget and offered rate are both formatted in the request's offered currency.
                mPriceStarsText.setText(getString("Rate") + " " + Common.getLocalCurrencyWithCode(bidRequest.getBudgetFloat(), bidRequest.getOfferedCurrency()) + "    " + bidRequest.getRatingRange());
                mYourOfferText.setText(getString("YourOffer") + ": " + Common.getLocalCurrencyWithCode(bidRequest.getOfferedRate(), bidRequest.getOfferedCurrency()));
                // A deposit type of "1ST" in any case shows the first-night text. Anything else
                // shows amount and type, so an amount of 50 with type X gives "Deposit: 50 X" with
                // the localized word.
                if (bidRequest.getDepositType().equalsIgnoreCase("1ST")) {
                    mDepositText.setText(getString("FirstNightsRoom"));
                } else {
                    mDepositText.setText(getString("Deposit") + ": " + bidRequest.getDeposit() + " " + bidRequest.getDepositType());
                }

                mContactNameText.setText(bidRequest.getClientFirstName() + " " + bidRequest.getClientLastName());
                mContactGroupText.setText(getString("Group") + ": " + bidRequest.getGroupName());

                // The phone text and call button are hidden when formatting yields an empty
                // string: null, blank, the text "null", or input with no digit.
                String formattedPhoneNumber = formatPhoneNumber(bidRequest.getClientPhone());
                if (formattedPhoneNumber != null && !formattedPhoneNumber.isEmpty()){
                    mContactPhoneText.setVisibility(View.VISIBLE);
                    mPhoneButton.setVisibility(View.VISIBLE);
                    mContactPhoneText.setText(formattedPhoneNumber);
                } else {
                    mContactPhoneText.setVisibility(View.GONE);
                    mPhoneButton.setVisibility(View.GONE);
                }

                mContactEmailText.setText(bidRequest.getClientEmail());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Returns the first run of digits in phoneNumber and stops at the first non-digit after a
         * digit, so "ab 12-34" gives "12". Empty input or input with no digit gives "".
         * formatPhoneNumber uses it only to test whether any digit exists.
         */
        private String extractNumber(String phoneNumber) {

            if (phoneNumber == null || phoneNumber.isEmpty())
                return "";

            StringBuilder digitBuilder = new StringBuilder();
            boolean hasNumber = false;
            char[] phoneArray = phoneNumber.toCharArray();

            for (char c : phoneArray) {
                if (Character.isDigit(c)) {
                    digitBuilder.append(c);
                    hasNumber = true;
                } else if (hasNumber) {
                    break;
                }
            }
            return digitBuilder.toString();
        }

	    /**
	     * Returns a display string for a phone number. Missing input gives an empty string. orig
	     * is returned unchanged when it already has a dash, or when, with whitespace removed, it
	     * matches the regex below: two or more digits, a plus followed by digits, or either of
	     * those ending in E. Otherwise a dashed form is built from fixed character positions. Any
	     * exception from those substring calls, such as on input too short for them, returns orig.
	     */
	    protected  String formatPhoneNumber(String orig) {

            try {
                if ((orig == null) || (orig.equals("")) || (orig.equals("null")) || (orig.trim().equals(""))) {
                    return "";
                }
                if ((orig.indexOf("-") != -1)) {       //doesn't need formatting
                    return orig;
                }

                String formatted = "";
                String digitsOnly = extractNumber(orig);
                // Input with no digit at all counts as no number.
                if (digitsOnly.isEmpty()){
                    return "";
                }
                // Whitespace is removed before the pattern test, so "555 123 4567" passes the test
                // and is returned with its spaces intact.
                formatted = orig.replaceAll("\\s", "").trim();
                if (formatted.matches("^(\\+|[0-9]+)([0-9]+|E)$")) {         //looks good as is
                    return orig;
                }

                // Ten characters are split 3-3-4 on orig itself, so any separator inside it stays
                // inside one of the pieces.
                if ((orig.length() == 10)) {
                    formatted = orig.substring(0, 3) + "-" + orig.substring(3, 6) + "-" + orig.substring(6, 10);
                } else if (orig.indexOf("E") != -1) {
                    formatted = orig.substring(0, 1) + orig.substring(2, 4);
                    formatted += "-" + orig.substring(4, 7) + "-" + orig.substring(7, 11);
                } else if (orig.indexOf("+") != -1) {
                    int startIndex = orig.indexOf(" ");
                    // A first space past index 10, with a 12-character whitespace-free string,
                    // moves the split to just after the first two characters.
                    if ((startIndex > 10) && (formatted.length() == 12)) {
                        startIndex = 2;
                    }
                    String tail = formatted.substring(startIndex);

                    if ((tail.length() == 10)) {
                        formatted = formatted.substring(0, startIndex) + " " + tail.substring(0, 3) + "-" + tail.substring(3, 6) + "-" + tail.substring(6, 10);
                    }
                }
                return formatted;

            } catch (Exception ex){
                ex.printStackTrace();
                return orig;
            }
        }
    }
}
