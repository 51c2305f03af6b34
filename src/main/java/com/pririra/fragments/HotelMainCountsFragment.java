/*
 * Shows the selected hotel's request counts from the summary held in HotelAccountResults and lets
 * the user open one category, refresh, call, or log off. onResume pops the screen when no summary
 * is stored or logoff was pressed. Otherwise it must find the views before setting texts and
 * listeners, may show the review prompt, and may fetch the summary again. Each category button
 * sends that category's request IDs to the server, and a reply is stored in HotelAccountResults
 * and handed on through mAsyncHandler. Refreshing replaces the stored summary and redraws the
 * counts via updateUI, and Volley requests carry the tag in mRequestTagInProgress so that onPause
 * can cancel them.
 */
package com.pririra.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.ReviewPromptInfo;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestHotelBidRequests;
import com.pririra.request.VolleyRequestHotelSummary;
import com.pririra.response.HotelBidRequestResponse;
import com.pririra.response.HotelSummaryResponse;
import com.pririra.singletons.Global;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.LoginObj;

import java.util.HashMap;
import java.util.Map;

public class HotelMainCountsFragment extends BaseFragment {

	private TextView welcome;
	private Button unansweredButton;
	private Button underConsiderationButton;
	private Button newOffersButton;
	private Button contactButton;
	private Button logoffButton;
	private Button refreshButton;
	private ProgressBar mProgressBar;		
	/**
	 * Cancelled and cleared in onPause, and also in onActivityResult when request code 2 comes
	 * back cancelled.
	 */
	private AsyncTask asyncTask = null;
	/**
	 * Null until the first request is sent; onPause cancels requests and hides the spinner only
	 * once it is set.
	 */
	private String mRequestTagInProgress = null;
	
	// Fragment lifecycle methods
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			mFragmentName = FragmentID.HotelMainCounts.name();
			setHasOptionsMenu(true);
			// Retaining the instance keeps mRequestTagInProgress and asyncTask across
			// configuration changes.
			setRetainInstance(true);
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "HotelMainCountsFragment onCreate", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		try	{
			mView = inflater.inflate(R.layout.hphotelmaincounts, parent, false);
		} catch (Exception e) {						
			e.printStackTrace();
			crashErrorHandling(e, "HotelMainCountsFragment onCreateView", 0);
		}						
		return mView;
	}
	
	@Override
	public void onResume() {
		try	{
			super.onResume();
			
			glob = Common.getInstance();
			// Without a stored summary there are no counts to show, so the screen leaves; a
			// pressed logoff unwinds it the same way HotelChoiceFragment does.
			if (HotelAccountResults.getInstance().getHotelSummaryResponse() == null)
			{
				popDelayed();
			}
			else if (LoginObj.isLogoffPressed() == true)
			{
				popDelayed();
			}	
			else
			{
				// Views must be found first, since initLocalizedStrings, setupView and
				// setupListeners all write to them.
				findAllViewsById();
				initLocalizedStrings();
				mProgressBar.setVisibility(View.GONE);
				setupView();
				setupListeners();
								
				if (ReviewPromptInfo.areReviewThisAppPromptConditionsMet(FragmentID.HotelMainCounts.name())) {
					showReviewAppPrompt();
				}
				
				// Since && binds tighter than ||, the tablet check applies only to the updated
				// flag. A pending refresh always sends the request, while an updated summary sends
				// it only on phones. For example, on a tablet with pending false and updated true,
				// nothing is sent and both flags stay set.
				if(HotelAccountResults.getInstance().isRefreshHotelCountsPending() ||
						HotelAccountResults.getInstance().isHotelSummaryUpdated() && glob.isTablet(getActivity()) == false) {						
						// Both flags are cleared before sending so that a later resume does not
						// repeat the request.
						HotelAccountResults.getInstance().setRefreshHotelCountsPending(false);
						HotelAccountResults.getInstance().setHotelSummaryUpdated(false);
						sendHotelSummaryRequest();
				}	
				setTitle();
			}
		} catch (Exception e) {
			crashErrorHandling(e, "HotelMainCountsFragment onResume ", 1);
		}		
	}		
	private void setTitle() {
		// Same rule as the title in HotelChoiceFragment; updateUI sets a different title after a
		// refresh.
		String title = getString("SelectHotel");
		if(glob.isTablet(getActivity()) == true) {
			String hotelName =  LoginObj.getHotelName();
			if (hotelName != null){ title = hotelName; }
		}
		mCallbacks.setTitle(title);		
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		try	{
			if (asyncTask != null) {
				// cancel(true) also interrupts the task's thread if it is running.
				asyncTask.cancel(true);
				asyncTask = null;
			}
			if(mRequestTagInProgress != null) {
				// Cancelling by the saved tag keeps the reply listeners from running while the
				// screen is paused.
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);
				mProgressBar.setVisibility(View.GONE);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}		
	
    // Data Functions
    // //////////////////////////////////////////////////////////////////////////////////////////////////	
    private void sendHotelRequestsList(final String requestids, final String requestType) {
        try {
            // Both listeners hide the spinner again.
            mProgressBar.setVisibility(View.VISIBLE);
            final String locale = Common.getInstance().getLocaleForLanguage();
            Map<String, String> params = new HashMap<String, String>();
			String account_id = LoginObj.getAccountID();
			if(account_id == null) {
				displayToast(getString("PleaseGoBackLogin"));
				return;
			}
            params.put("Account_ID", account_id);
			// requestids is the comma-separated ID list, and requestType is the mode chosen by the
			// calling button.
			params.put("ListRequestIDs", requestids);
			params.put("Mode", requestType);
			// Version and Locale are used for this request.
            params.put("Version", "a" + Common.getInstance().appVersion);
            params.put("Locale", locale);

            Class<HotelBidRequestResponse> classz = HotelBidRequestResponse.class;
            
            VolleyRequestHotelBidRequests volleyRequest =
                    new VolleyRequestHotelBidRequests("https://www.bookingdesk.example/Common/Services/Mobile/AccountServices.cfc?method=GetHotelRequestsList&Locale=" + locale, classz,
                                                      params,
                                                      // function to call when receives the JSON response
                                                      // from the url
                                                      new Response.Listener<HotelBidRequestResponse>() {
                                                          @Override
                                                          public void onResponse(HotelBidRequestResponse response) {
                                                              mProgressBar.setVisibility(View.INVISIBLE);
                                                              if (response == null) {
                                                            	  displayToast(getString("NoResultsFound") + ", " + getString("PleaseTryLater"));
                                                              } else {
                                                            	  // The list is stored before the message goes out, so
                                                            	  // it is already in HotelAccountResults by the time
                                                            	  // mAsyncHandler receives message 1.
                                                            	  HotelAccountResults.getInstance().setHotelBidRequestResponse(response);
                                                            	  // Records this fragment as the one the flow came
                                                            	  // from.
                                                            	  Global.setFromFragmentName(mFragmentName);
                                                            	  Message msg = new Message();
                                                            	  msg.what = 1;
                                                            	  mAsyncHandler.sendMessage(msg);                                            	
                                                              }
                                                          }
                                                      },
                                                      // Error listener
                                                      new Response.ErrorListener() {
                                                          @Override
                                                          public void onErrorResponse(VolleyError error) {
                                                              System.out.println("HotelMain GetHotelRequestsList error = " + error.getLocalizedMessage());
                                                              mProgressBar.setVisibility(View.INVISIBLE);
                                                          }
                                                      });
            // Shares the "HotelSummary" tag with the summary request, so a single cancelAll in
            // onPause drops either one.
            mRequestTagInProgress = "HotelSummary";
            volleyRequest.setTag(mRequestTagInProgress);
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
	
	private void sendDeclinedBidRequest() {
		try	{					
			HotelSummaryResponse response = hotelSummary();
			// A zero count shows a toast and sends nothing; otherwise the Declined IDs go out with
			// Mode 2 and the selected option becomes DeclinedNewOfferRequests.
			if (response.getNumDeclined() == 0)
			{
				displayToast(getString("Sorry") + ", " + getString("PleaseTryLater"));
			}
			else
			{
				String result = HotelAccountResults.getInstance().getCommaDeliminatedRequestIDs("Declined"); 
				HotelAccountResults.getInstance().setSelectedHotelMainOption(HotelAccountResults.HotelMainOption.DeclinedNewOfferRequests);
				sendHotelRequestsList(result, "2");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}

	private void sendUnansweredBidRequest() {
		try	{					
			HotelSummaryResponse response = hotelSummary();
			// Same pattern: a non-zero Unanswered count sends its IDs with Mode 0 and selects
			// Unanswered.
			if (response.getNumUnanswered() == 0)
			{
				displayToast(getString("Sorry") + ", " + getString("PleaseTryLater"));
			}
			else
			{
				String result = HotelAccountResults.getInstance().getCommaDeliminatedRequestIDs("Unanswered");
				HotelAccountResults.getInstance().setSelectedHotelMainOption(HotelAccountResults.HotelMainOption.Unanswered);
				sendHotelRequestsList(result, "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}
	
	private void sendUnderConsiderationBidRequest() {
		try	{	
			HotelSummaryResponse response = hotelSummary();
			// Same pattern: a non-zero UnderConsideration count sends its IDs with Mode 1 and
			// selects SelectedUnderConsideration.
			if (response.getNumUnderConsideration() == 0)
			{
				displayToast(getString("Sorry") + ", " + getString("PleaseTryLater"));
			}
			else
			{
				String result = HotelAccountResults.getInstance().getCommaDeliminatedRequestIDs("UnderConsideration"); 
				HotelAccountResults.getInstance().setSelectedHotelMainOption(HotelAccountResults.HotelMainOption.SelectedUnderConsideration);
				sendHotelRequestsList(result, "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}	
	
	@Override
	public void updateUI() {
		setupView();		
		String title = getString("Summary");
		if(glob.isTablet(getActivity()) == true) {
			title += " - " + HotelAccountResults.getInstance().getHotelName();			
		}
		mCallbacks.setTitle(title);			
	}	
		
	// //////////////////////////////////////////////////////////////////////////////////////////////////			
	// Asks the user to rate the app
	private void showReviewAppPrompt() {	
		try {
			// The dialog needs a live activity, so nothing is shown while the activity is
			// finishing or the fragment is detached.
			if(getActivity() != null && getActivity().isFinishing() == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Each button updates ReviewPromptInfo counters and, when the summary-updated flag
				// is set, pops this fragment after closing the dialog.
				builder.setMessage(getString("IfEnjoyHPPleaseRateThanks"))
				.setTitle(getString("RateHP"))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						// Opening the store page needs an activity, so the Yes choice does nothing
						// once the fragment is detached.
						if (getActivity() != null) {
							ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.AcceptedReviewRequest);
							glob.gotoAppStoreReviews(getActivity());
							dialog.cancel();
							if(HotelAccountResults.getInstance().isHotelSummaryUpdated()) {
								mCallbacks.popFragment(mFragmentName);	
							}									
						}
					}
				})
				.setNegativeButton(getString("NoThanks"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NeverAgain);
						dialog.cancel();	
						if(HotelAccountResults.getInstance().isHotelSummaryUpdated()) {
							mCallbacks.popFragment(mFragmentName);	
						}								
					}
				})
				.setNeutralButton(getString("RemindMeLater"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {						
						// Remind-later restarts the use counter and counts this prompt, so the
						// conditions checked in onResume must build up again before the next
						// prompt.
						ReviewPromptInfo.resetReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumTimesUsedSinceLastPrompt);
						ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumTimesPrompted);
						ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.RemindMeLater);
						dialog.cancel();
						if(HotelAccountResults.getInstance().isHotelSummaryUpdated()) {
							mCallbacks.popFragment(mFragmentName);	
						}								
					}
				});
				AlertDialog alert = builder.create();
				// It is not cancelable on either the builder or the dialog, so back or an outside
				// tap cannot dismiss it and one of the three buttons must be chosen.
				alert.setCancelable(false);
				alert.show();
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}				
	}	
		
    private void setupView() {
		try {
		    // Sets glob if it is still unset, since updateUI reads it right after this method
		    // returns.
		    if (glob == null) { glob = Common.getInstance(); }
			HotelSummaryResponse hotelSummary = hotelSummary();
			// With no summary there is nothing to show, so the views keep their old text.
			if (hotelSummary == null) return;
								
	    	welcome.setText(getString("Welcome") + " " + hotelSummary.getWelcomeName());
	    	// Each label is the count, a space, then the label text; for example, 4 unanswered
	    	// gives "4 " followed by the UnansweredRequests text.
	    	unansweredButton.setText(hotelSummary.getNumUnanswered()  + " " + getString("UnansweredRequests"));
	    	underConsiderationButton.setText(hotelSummary.getNumUnderConsideration() + " " + getString("UnderConsideration"));
	    	newOffersButton.setText(hotelSummary.getNumDeclined() + " " + getString("NewOfferRequests"));

		} catch (Exception e) {
			crashErrorHandling(e, "HotelMainCount SetupView", 1);
		}
    }
	
	/**
	 * Runs on each resume that shows the counts, and setting a click listener replaces the one set
	 * before.
	 */
	private void setupListeners() {
    	try {
			// The top buttons are the 3 modes Unanswered, Declined, and UnderCons
	    	unansweredButton.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v) {
					sendUnansweredBidRequest() ;
				}
	    	});
			// The top buttons are the 3 modes Unanswered, Declined, and UnderCons
	    	underConsiderationButton.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v) {
					sendUnderConsiderationBidRequest();
				}
	    	});
			// The top buttons are the 3 modes Unanswered, Declined, and UnderCons
	    	newOffersButton.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v) {
					sendDeclinedBidRequest();
				}
	    	});	    	
	    	contactButton.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v) {
					checkPermissionAndMakePhoneCall("8005550199");
				}
	    	});	    	
	    	logoffButton.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v) {
					// The logoff flag makes the onResume of this screen and of HotelChoiceFragment
					// pop themselves, so the back stack keeps unwinding.
					LoginObj.logOff();
					LoginObj.setLogoffPressed(true);
					displayToast( getString("LogOff"));
					mCallbacks.popFragment(mFragmentName);					
				}
	    	});	   
			// Reload the request counts from the server.
	    	refreshButton.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v) {
					// Refreshed counts arrive through sendHotelSummaryRequest, which stores the
					// summary and calls updateUI.
					sendHotelSummaryRequest();
				}
	    	});	    	
		} catch (Exception e) {
			crashErrorHandling(e, "HotelMainCount SetupListeners", 1);
		}	    	
    }
    
	private void initLocalizedStrings()	{
		try	{						
			contactButton.setText(getString("ContactUs"));
			logoffButton.setText(getString("LogOff"));
			refreshButton.setText(getString("RefreshRequestCounts"));			
		} catch (Exception e) {
			crashErrorHandling(e, "HotelMainCount InitLocalStrings", 1);
		}
	}
    
	/**
	 * Get references to each of the views we need to work with so we only have to do it once.
	 */
	private void findAllViewsById() {
		try {
			welcome = (TextView) mView.findViewById(R.id.welcomeText);
			unansweredButton = (Button) mView.findViewById(R.id.unansweredButton);
			underConsiderationButton = (Button) mView.findViewById(R.id.considerationButton);
			newOffersButton = (Button) mView.findViewById(R.id.newOfferButton);
			contactButton = (Button) mView.findViewById(R.id.contactUsButton);
			logoffButton = (Button) mView.findViewById(R.id.LogOffButton);
			refreshButton = (Button) mView.findViewById(R.id.RefreshButton);			
			mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBarTop);			
		} catch (Exception e) {
			crashErrorHandling(e, "HotelMainCount findAllViewsById", 1);
		}
	}		
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {	
		// Only a cancelled result for request code 2 stops the task; any other result leaves it as
		// it is.
		if( resultCode == Activity.RESULT_CANCELED && requestCode == 2 )
		{
			if (asyncTask != null) {
				asyncTask.cancel(true);
			}
			asyncTask = null;
		}
	}
	
    private void sendHotelSummaryRequest() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
			final String locale = Common.getInstance().getLocaleForLanguage();

            Map<String, String> params = new HashMap<String, String>();
			String account_id = LoginObj.getAccountID();
			if(account_id == null) {
				displayToast(getString("PleaseGoBackLogin"));
				return;
			}
			params.put("Account_ID", account_id);
			// Unlike the choice screen, this call sends Type "Hotel" instead of Account_Type.
			params.put("Type", "Hotel");			
			params.put("Version", "a" + Common.getInstance().appVersion);
			params.put("Locale", locale);

			VolleyRequestHotelSummary volleyRequest =
					new VolleyRequestHotelSummary("https://www.bookingdesk.example/Common/Services/Mobile/AccountServices.cfc?method=GetHotelSummary&Locale=" + locale, HotelSummaryResponse.class,
												  params,
												  // function to call when receives the JSON response
												  // from the url
												  new Response.Listener<HotelSummaryResponse>() {
													  @Override
													  public void onResponse(HotelSummaryResponse hotelSummaryResponse) {
														  mProgressBar.setVisibility(View.INVISIBLE);
														  if (hotelSummaryResponse == null) {
															  displayToast(getString("NoResultsFound") + ", " + getString("PleaseTryLater"));
														  } else {
															  // Stored before updateUI so that later resumes also
															  // see the new summary in HotelAccountResults.
															  HotelAccountResults.getInstance().setHotelSummaryResponse(hotelSummaryResponse);
															  updateUI();
														  }
													  }
												  },
												  // Error listener
												  new Response.ErrorListener() {
													  @Override
													  public void onErrorResponse(VolleyError error) {
														  // Errors are only logged and the spinner hidden, so
														  // the counts keep their old values.
														  System.out.println("Login sendHotelSummaryRequest error = " + error.getLocalizedMessage());
														  mProgressBar.setVisibility(View.INVISIBLE);
													  }
												  });
            // Saved so onPause can cancel this request if the screen pauses before the reply
            // arrives.
            mRequestTagInProgress = "HotelSummary";
            volleyRequest.setTag(mRequestTagInProgress);
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
}
