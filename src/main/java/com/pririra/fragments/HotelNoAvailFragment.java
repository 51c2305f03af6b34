/*
 * Lets a hotel account turn down the selected bid request, either as "no availability" or as
 * "already quoted". On resume the screen builds only if the full bid request for the selected
 * posting has been fetched; otherwise it pops itself. It shows that request's details and a
 * spinner of localized reasons. Submit posts the matching server-side reason text through Volley,
 * records the request ID as pending in HotelAccountResults on success, then pops. Shared state
 * lives in the HotelAccountResults and LoginObj singletons, and the in-flight Volley request is
 * tagged so onPause can cancel it.
 */
package com.pririra.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.NoAvailRequest;
import com.pririra.request.VolleyRequestNoAvailability;
import com.pririra.response.FullBidRequestResponse;
import com.pririra.response.HotelBidRequest;
import com.pririra.response.LoginResponse;
import com.pririra.response.NoAvailResponse;
import com.pririra.response.ResponseBasic;
import com.pririra.singletons.Global;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.LoginObj;

import java.util.HashMap;
import java.util.Map;

public class HotelNoAvailFragment extends BaseFragment {
	private Spinner 		reasonSpinner;
    private Button          submitButton;
    private TextView        commentsLabel;
    private ProgressBar           mProgressBar;
    
    /**
     * Only onPause and onActivityResult touch this task; they cancel it and clear it to null.
     */
    private  AsyncTask<NoAvailRequest, Void,  NoAvailResponse> asyncTask = null;
	/**
	 * Tag given to the queued Volley request, so onPause can cancel it with cancelAll; it stays
	 * null until the first submit.
	 */
	private String mRequestTagInProgress = null;     // for Volley

	@Override
    public void onCreate(Bundle savedInstanceState) {
		try	{
			super.onCreate(savedInstanceState);
			mFragmentName = FragmentID.HotelNoAvail.name();
			setHasOptionsMenu(true);
			// The retained fragment instance survives configuration changes, so its fields outlive
			// a rebuilt view.
			setRetainInstance(true);

		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "HotelNoAvailFragment onCreate", 0);
		}
	}



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try	{
			// On failure mView keeps its earlier value, possibly null, and the error goes to the
			// crash handler.
			mView = inflater.inflate(R.layout.hpnoavail, container, false);
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "HotelNoAvailFragment onCreateView", 0);
		}
        return mView;	
    }    



	@Override
    public void onResume() {
		try	{
			super.onResume();
			// glob may already be set on a retained instance, so it is fetched only when missing.
			if (glob == null) {
				glob = Common.getInstance();
			}
			
			HotelBidRequest hotelBidRequest = HotelAccountResults.getInstance().getSelectedHotelBidRequest();
			// The full request must already be cached for this request ID, because
			// setupFullRequestSectionView reads it straight from HotelAccountResults.
			if (hotelBidRequest != null
			&&  HotelAccountResults.getInstance().hasRetrievedFullBidRequest(hotelBidRequest.getRequestID())) {
				// Order matters: the views must be looked up before their texts, visibility and
				// listeners are set, and SetupSpinners must run before updateUI, because
				// initSpinners selects an item on reasonSpinner.
				findAllViewsById();
                initLocalizedStrings();
                mProgressBar.setVisibility(View.GONE);
                SetupSpinners();
                setupListeners();
                updateUI();
				
			} else {
	            // Without a selected request or its full details there is nothing to show, so the
	            // fragment leaves.
	            popDelayed();
			}
			
		} 
		catch (Exception e)
		{
			crashErrorHandling(e, "HotelNoAvailFragment onResume ", 1);
		}

		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		try {
			if (asyncTask != null) {
				asyncTask.cancel(true);
				asyncTask = null;
			}

			// Volley does not deliver responses for requests cancelled by tag, so the progress bar
			// is hidden here because onResponse and onErrorResponse will not hide it.
			if (mRequestTagInProgress != null) {
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);
				mProgressBar.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

    @Override
    public void updateUI() {
    	// Title and default spinner choice both depend on which option, already quoted or no
    	// availability, is active in HotelAccountResults.
    	setupView();
		SetTitle();
    	initSpinners();
    	setupFullRequestSectionView();
    }
    
    //-----------------------------------------------

    private String[] getReasonArray() {

    	// Shown to the user; its order must match getReasonServerArray item for item, because
    	// sendNoAvail uses the spinner position to index the server array.
    	String[] reasonArray = 
    		{
    			  getString("NoAvailForDates")
    			, getString("LargeEvent")
    			, getString("AlreadyQuotedRequest")
    			, getString("NoMeetingForDates")
    			, getString("NoBanquetForDates")
    			, getString("NoSpaceLargeEnough")
    			, getString("NoBanquetOrMeeting")
    			, getString("NoMeetingEquipment")
    			, getString("NotMinStay")
    			, getString("TooFarAdvance")
    			, getString("ClosedDuringDates")
    			, getString("CannotMeetAddlReq")
    			, getString("CannotMeetRate")
    		};
    	return reasonArray;
    }
    
    private String[] getReasonServerArray() {
    	
    	// Fixed English texts sent to the server as Comments; index 0 pairs with NoAvailForDates,
    	// index 2 with AlreadyQuotedRequest, and so on down both arrays.
    	String[] reasonServerArray =
    	{
      		  "Sorry, we do not have room availability for those dates"
      		, "Sorry, no availability due to a large event in town over those dates"
      		, "We have already quoted this request for proposal previously"
      		, "Sorry, we do not have meeting space availability for those dates."
      		, "Sorry, we do not have banquet space availability for those dates."
      		, "Sorry, we do not have space large enough to accommodate this request."
      		, "Sorry, we do not have banquet or meeting space."
      		, "Sorry, we do not have the requested meeting equipment."
      		, "Sorry, does not meet my minimum night stay requirements."
      		, "Sorry, we do not have rates set that far in advance."
      		, "Sorry, we are closed during those dates."
      		, "Sorry, we are not able to meet your additional requests."
      		, "Sorry, we can not meet your rate requirements."
    	};
    	
    	return reasonServerArray;
    }
 
 	 	 
    private void setupFullRequestSectionView() {
    	try
    	{
        	// Reused for several value views below.
        	TextView textView;

        	
        	((TextView) mView.findViewById(R.id.requestIdLeft)).setText(getString("ReservationIDAbbreviation"));
        	((TextView) mView.findViewById(R.id.clientLeft)).setText(getString("Client"));
        	((TextView) mView.findViewById(R.id.agentLeft)).setText(getString("Agent"));
        	((TextView) mView.findViewById(R.id.groupLeft)).setText(getString("Group"));
        	((TextView) mView.findViewById(R.id.itineraryLeft)).setText(getString("Itinerary"));
        	((TextView) mView.findViewById(R.id.roomsLeft)).setText(getString("Rooms"));
        	((TextView) mView.findViewById(R.id.ratingLeft)).setText(getString("Rating"));
        	((TextView) mView.findViewById(R.id.roomTypeLeft)).setText(getString("RoomType"));
        	((TextView) mView.findViewById(R.id.idealCostLeft)).setText(getString("IdealCost"));
        	((TextView) mView.findViewById(R.id.meetingLeft)).setText(getString("Meeting"));
        	((TextView) mView.findViewById(R.id.banquetLeft)).setText(getString("Banquet"));
        	((TextView) mView.findViewById(R.id.agentEmailLeft)).setText(getString("AgentEmail"));
        	((TextView) mView.findViewById(R.id.agentPhoneLeft)).setText(getString("AgentPhone"));
        	((TextView) mView.findViewById(R.id.postedByLeft)).setText(getString("PostedBy"));
        	((TextView) mView.findViewById(R.id.postedDateLeft)).setText(getString("PostedDate"));

        	// The request ID comes from the selected bid request, so it is filled even when the
        	// full request is missing.
        	textView = (TextView) mView.findViewById(R.id.requestId);
        	HotelBidRequest hotelBidRequest = HotelAccountResults.getInstance().getSelectedHotelBidRequest();
        	if (hotelBidRequest != null) textView.setText("" + hotelBidRequest.getRequestID());

        	FullBidRequestResponse fullBidRequest = HotelAccountResults.getInstance().getFullBidRequest();
        	// With no full request only the labels and the request ID are filled.
        	if (fullBidRequest == null)
        	{
        		return;
        	}

	    	((TextView) mView.findViewById(R.id.client)).setText("" + fullBidRequest.getClientName());
	    	((TextView) mView.findViewById(R.id.agent)).setText("" + fullBidRequest.getAgentAssigned());
	    	((TextView) mView.findViewById(R.id.agentPhone)).setText("" + fullBidRequest.getAgentPhone());
	    	((TextView) mView.findViewById(R.id.agentEmail)).setText("" + fullBidRequest.getAgentEmail());
	    	((TextView) mView.findViewById(R.id.group)).setText("" + fullBidRequest.getGroupType());

	    	((TextView) mView.findViewById(R.id.itinerary)).setText(fullBidRequest.getAllItineraryDatesForDisplay());

	    	((TextView) mView.findViewById(R.id.rooms)).setText("" + fullBidRequest.getRoomsPerNight());
	    	((TextView) mView.findViewById(R.id.rating)).setText("" + fullBidRequest.getTargetRating());
			((TextView) mView.findViewById(R.id.idealCost)).setText(fullBidRequest.getRequestedRateWithCurrency());
			((TextView) mView.findViewById(R.id.roomType)).setText("" + fullBidRequest.getRoomTypes());
			textView = (TextView) mView.findViewById(R.id.meeting);
			// An empty meeting space shows the localized None; otherwise the unit is appended, so
			// "5000" shows as "5000" followed by a space and the SquareFeet string.
			if (fullBidRequest.getMeetingSpace().length() == 0){
				textView.setText(getString("None"));
			} else {
				textView.setText(fullBidRequest.getMeetingSpace() + " " + getString("SquareFeet"));
			}

	    	textView = (TextView) mView.findViewById(R.id.banquet);
			// Same rule as meeting space, with the People unit instead of square feet.
			if (fullBidRequest.getBanquetSpace().length() == 0){
				textView.setText(getString("None"));
			} else {
				textView.setText(fullBidRequest.getBanquetSpace() + " " + getString("People"));
			}

	    	((TextView) mView.findViewById(R.id.postedBy)).setText("" + fullBidRequest.getPostedBy());
	    	((TextView) mView.findViewById(R.id.postedDate)).setText("" + fullBidRequest.getDatePosted());

			TextView commentsTV = (TextView) mView.findViewById(R.id.comments);
			 
			// Empty or null comments show the localized None after the Comments label.
			if (fullBidRequest.getComments() != null && fullBidRequest.getComments().length() > 0) {
				commentsTV.setText(getString("Comments") + ": " + fullBidRequest.getComments());
			} else {
				commentsTV.setText(getString("Comments") + ": " + getString("None"));
			}
	    	 
			// The phone and email icons act on the agent of the full request loaded in
			// HotelAccountResults.
			ImageView imageView = (ImageView) mView.findViewById(R.id.agentPhoneButton);
			imageView.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View paramView) 
				{
					phoneAgent();			
				}
			});

			imageView = (ImageView) mView.findViewById(R.id.agentEmailButton);
			imageView.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View paramView) 
				{
					emailAgent();			
				}
			});
    	}
    	catch (Exception e)
    	{
    		crashErrorHandling(e, "HotelNoAvail SetupFullReqSection", 1);
    	}
    }
    
    /**
     * Builds the form parameters from the selected request, the logged-in account and the chosen
     * reason, and queues a Volley POST; the outcome arrives on the listeners below.
     */
    private void sendNoAvail() {
    	
    	try	{
	        
	    	HotelBidRequest hotelBidRequest = HotelAccountResults.getInstance().getSelectedHotelBidRequest();
	    	String requestID = (hotelBidRequest == null) ? null : hotelBidRequest.getRequestID();
	        String accountID = LoginObj.getAccountID();
	        // With no request or no logged-in account the request cannot be built, so the fragment
	        // leaves without a network call.
	        if (requestID == null || accountID == null) {
	            popDelayed();
	            return;
	        }
	        Map<String, String> params = new HashMap<>();

			params.put("Posting_ID", requestID);

			// Shown only once the IDs are known; each listener below hides it again.
			mProgressBar.setVisibility(View.VISIBLE);

			String locale = Common.getInstance().getLocaleForLanguage();
	    	// This position indexes the server reason array, which relies on both reason arrays
	    	// keeping the same order and length.
	    	int i = reasonSpinner.getSelectedItemPosition();
			params.put("Account_ID", accountID);
	    	params.put("Comments", getReasonServerArray()[i]);
	 		// The client version is prefixed with "a"; an appVersion of 3.2 is sent as "a3.2".
	 		params.put("Version", "a" + Common.getInstance().appVersion);
	 		params.put("Locale", locale);

			// The locale travels both in the query string and in the Locale form parameter.
			String url = "https://www.booking-service.example/Common/Services/Mobile/AccountServices.cfc?method=SubmitNoAvailResponse&Locale=" + locale;

			final String requestId = requestID; // needed to access requestID inside callbacks below

			VolleyRequestNoAvailability volleyRequest = new VolleyRequestNoAvailability(url, ResponseBasic.class, params,
					new Response.Listener<ResponseBasic>() {
						@Override
						public void onResponse(ResponseBasic response) {
							mProgressBar.setVisibility(View.GONE);

							// A null response and an unsuccessful one both end in a toast; the
							// fragment stays so the user can retry.
							if (response == null) {
								handleMessageFailure(null, requestId);

							} else if (!response.wasSuccessful()) {
								handleMessageFailure(response, requestId);

							} else {
								// Marks this screen as the origin, so the screen returned to after
								// popDelayed can tell where it came from.
								Global.setFromFragmentName(FragmentID.HotelNoAvail.name());

								// Only one pending ID is recorded, chosen by the active option,
								// with no-availability checked first; if neither option is active
								// nothing is recorded, but the fragment still pops.
								if (HotelAccountResults.getInstance().isNoAvailabilityOptionActive()) {
									HotelAccountResults.getInstance().setPendingNoAvailRequestID(requestId);

								} else if (HotelAccountResults.getInstance().isAlreadyQuotedOptionActive()) {
									HotelAccountResults.getInstance().setPendingAlreadyQuotedRequestID(requestId);
								}

								popDelayed();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("NoAvail sendNoAvail error = " + error.getLocalizedMessage());
							mProgressBar.setVisibility(View.GONE);
							// Network and HTTP errors get the same generic toast as an empty
							// response.
							handleMessageFailure(null, requestId);
						}
					}
			);

			// Each submit uses the same tag, so a cancelAll in onPause removes any queued or
			// running submit.
			mRequestTagInProgress = "NoAvail";
			volleyRequest.setTag(mRequestTagInProgress);

			// use Volley for access
			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(volleyRequest);

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
 	 
    // Common failure handling for the Volley HTTP call in sendNoAvail()
	private void handleMessageFailure(ResponseBasic response, String requestId) {

		String message = (response == null) ? null : response.getStatusDescription();
		if (message == null || message.isEmpty()) {
			message = getString("Sorry") + "\n" + getString("PleaseTryLater");
		}
		displayToast(message);
	}

 	 
	/**
	 * A missing full request or phone number does nothing; an ActivityNotFoundException is only
	 * logged, while any other exception goes to the crash handler.
	 */
	private void phoneAgent() {

		try {
			try	{
				FullBidRequestResponse fullBidRequest = HotelAccountResults.getInstance().getFullBidRequest();
				if (fullBidRequest != null) {
					String phoneNumber = fullBidRequest.getAgentPhone();
					if (phoneNumber != null) {
						checkPermissionAndMakePhoneCall(phoneNumber);
					}
				}

			} catch (android.content.ActivityNotFoundException ex) {
				Log.e("NoAvail", "Phone call failed.. no activity found");

			}

		} catch (Exception ex) {
			crashErrorHandling(ex, "HotelNoAvail phoneAgent", 1);
		}
	}
 	 
	/**
	 * Uses the group name from the selected request but the request ID from the full request for
	 * the email subject.
	 */
	private void emailAgent() {

		try {
	    	HotelBidRequest hotelBidRequest = HotelAccountResults.getInstance().getSelectedHotelBidRequest();
			FullBidRequestResponse fullBidRequest = HotelAccountResults.getInstance().getFullBidRequest();

	    	sendEmail(fullBidRequest.getAgentEmail(), hotelBidRequest.getGroupName(), fullBidRequest.getRequestID());

		} catch (Exception ex) {
			crashErrorHandling(ex, "HotelNoAvail emailAgent", 1);
		}
	}
 	 
    /**
     * Opens a chooser for an ACTION_SEND email to the agent with a blind copy to a fixed logging
     * address; if no app can handle it, a localized toast is shown instead.
     */
    private void sendEmail( final String strToEmail, final String groupName, final String requestID) {
    
    	try {
            String subject;
            // A group name of "Smith" with ID "123" gives "Smith Request: 123", where Request is
            // localized; with no group name the subject is just "Request: 123".
            if (groupName == null || groupName.length() <= 0){
             	subject = getString("Request") + ": " + requestID;
            } else {
            	subject = groupName + " " + getString("Request") + ": " + requestID;
            }
            
     	 	String[] emailTo = {strToEmail};
     	 	String[] emailBcc = { "emaillogger@bookings.example" };
            
    
            try	{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_BCC, emailBcc);
				startActivity(android.content.Intent.createChooser(emailIntent, "Send mail..."));
            }
        	catch (android.content.ActivityNotFoundException ex)
        	{
            	displayToast(getString("NoEmailClients"));
        	}
    
    	} catch (Exception ex) {
			crashErrorHandling(ex, "HotelNoAvail sendEmail", 1);
    	}
    }
    
    /**
     * Adds the user name, account type, account ID and selected request ID to the action text
     * before passing it to the base handler.
     */
    @Override
    protected void crashErrorHandling(Exception exception, String action, int flag) {
        
        try	{
		    LoginResponse loginResponse = LoginObj.getLoginResponse();
		    if (loginResponse != null) {
		        action += "\n user=" + loginResponse.getUserName() + " type=" + loginResponse.getAccountType() + " id=" + loginResponse.getAccountID();
		    }
		    int postingIndex = HotelAccountResults.getInstance().getSelectedRequestIndex();
		    HotelBidRequest hotelBidRequest = HotelAccountResults.getInstance().getHotelBidRequest(postingIndex);
		    if (hotelBidRequest != null) {
		        action += ", requestID=" + hotelBidRequest.getRequestID();
		    }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            super.crashErrorHandling(exception, action, flag);
        }
    }      
           
    private void setupView() {
    	if (glob == null) {
    		glob = Common.getInstance();
    	}
    }

    /**
     * The spinner reuses the layout's reasonSpinner view; with no activity attached no adapter can
     * be built, so the method returns early.
     */
    private void SetupSpinners(){
    	try	{
			if (getActivity() == null) {
				return;
			}

	    	String[] reasonArray = getReasonArray(); 
	        
	    	reasonSpinner = new Spinner(getActivity());
	    	ArrayAdapter<String> spinnerArrayAdapter;
		    spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, reasonArray);
		    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    // The adapter is set on the spinner taken from the layout, so the user sees the
		    // localized reason list.
		    reasonSpinner = (Spinner) mView.findViewById(R.id.reasonSpinner);
		    reasonSpinner.setAdapter(spinnerArrayAdapter);
    	} catch (Exception e) {
    		crashErrorHandling(e, "HotelNoAvail SetupSpinners", 1);
    	}
    }

    private void initSpinners() {
    	if (HotelAccountResults.getInstance().isAlreadyQuotedOptionActive()) {
    		// Index 2 is AlreadyQuotedRequest in the localized list and the "already quoted" text
    		// in the server list.
    		reasonSpinner.setSelection(2);  // make default reason Already Quoted
    	}
    }

    private void setupListeners() {
    	try	{
    		submitButton.setOnClickListener(new View.OnClickListener() { 
    			public void onClick(View v) {
					sendNoAvail();
    			}
    		});
		}
    	catch (Exception e)
    	{
    		crashErrorHandling(e, "HotelNoAvail SetupListeners", 1);
    	}
    }
       
    private void SetTitle()
    {
		// The title follows the active option: already quoted when that option is on, no
		// availability otherwise.
		String title = HotelAccountResults.getInstance().isAlreadyQuotedOptionActive()
			? getString("AlreadyQuoted")
			: getString("NoAvailability");
        mCallbacks.setTitle(title);
    }
    
    private void initLocalizedStrings() {
        
		try    {
			submitButton.setText(getString("SendResponse"));
	    	commentsLabel.setText(getString("Comments"));
		}
		catch (Exception e)
		{
    		crashErrorHandling(e, "HotelNoAvail InitLocalStrings", 1);
		}
    	
    } 
    
    /**
     * Must run before initLocalizedStrings, setupListeners and any use of the progress bar, since
     * those fields start out null.
     */
    private void findAllViewsById() {
    	submitButton = (Button) mView.findViewById(R.id.submitButton);
    	commentsLabel = (TextView) mView.findViewById(R.id.CommentsTextView);
		mProgressBar  = (ProgressBar)  mView.findViewById(R.id.ProgressBarTop);
    }
    
    
	@Override	
    public void onDestroy() {
		super.onDestroy();
        
    }

   @Override 
   public void onActivityResult(int requestCode, int resultCode, Intent data)  
   { 
        // Only a cancelled result with request code 2 is handled: any running task is cancelled
        // and the field cleared.
        if (resultCode == android.app.Activity.RESULT_CANCELED) { 

        	switch (requestCode)
           {
	           case 2:
	        	   if (asyncTask != null)
	        	   {
	        		   asyncTask.cancel(true);
	        	   }
	        	   asyncTask = null;
	        	   break; 
           }
        } 
    } 


}
