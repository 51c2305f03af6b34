/*
 * Shows the room rates for the selected hotel in a RecyclerView and fetches them over Volley when
 * they are not already held. updateUI is the hub: it picks the hotel id and its type, then either
 * reuses rates held in the CheckRatesResults singleton, refilters them after a local filter
 * change, or calls getNewRoomRates, which cancels the previous round, asks for search IDs if
 * needed and sends one check-rates request per partner id found. Every request of a round shares
 * the tag "CheckRates" plus mVolleyRequestNumber so the next round can cancel it, and
 * mCheckRatesRequestsInProgress counts the ones still open. Replies with rates are merged by
 * UpdateCheckRatesTask off the main thread; its onPostExecute sets mHotelCodeDisplayed and calls
 * updateUI again, which rebuilds the adapter from the best rates.
 */
package com.pririra.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.CheckRatesResponse;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.HotelIdTypeID;
import com.pririra.data.RoomRate;
import com.pririra.data.SearchCriteria;
import com.pririra.data.SearchIDsResponse;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestCheckRates;
import com.pririra.request.VolleyRequestSearchIDs;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.Global;
import com.pririra.singletons.SelectedHotelHandler;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Fragment to list room rates
 */
public class RoomRatesFragment extends BaseFragment {
	/**
	 * Root of the inflated layout; findAllViewsById looks every other view up in it, so setupView
	 * only works after onCreateView has set this.
	 */
	private View 			  myView = null;
	private TextView 		  mSearchBarStatusText, mSoldOutTextView, mTextViewMore;
	private RecyclerView      mRoomRatesRecyclerView;
	private LinearLayout 	  mSlidingAARPView, mShowSearchBox, mSoldOutMessageView;
	private Button 			  mSearchBarStatusButton;
	private CheckBox 		  mCheckBoxAAA, mCheckBoxAARP, mCheckBoxMilitary;
	private ProgressBar 	  mProgressBar;
	private RoomRatesAdapter  mRoomRatesAdapter;
	/**
	 * Hotel code the shown rates belong to. It is set when a round starts, when held rates for the
	 * selected hotel are adopted, and after each merged reply, and it is compared with the
	 * requested id to decide whether a new fetch is needed.
	 */
	private String 			  mHotelCodeDisplayed = null;
	/**
	 * Both are created lazily by replaceSearchStatusWithAARPView; the same runnable is removed in
	 * onPause, onStop and when partner requests go out.
	 */
	private Handler			  mHandlerShowAARP;
	private Runnable 		  mRunnableShowAARP;
	/**
	 * mCheckRatesRequestsInProgress counts check-rates requests sent and not yet answered.
	 * mVolleyRequestNumber rises by one per round and forms the Volley tag, so the third round
	 * sends under "CheckRates3".
	 */
	private int 			  mCheckRatesRequestsInProgress = 0, mVolleyRequestNumber = 0;
	/**
	 * Latest merge task started by a check-rates reply; cancelled on pause and stop and cleared by
	 * the task itself once no requests remain open.
	 */
	private AsyncTask 		  asyncTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true); 
			// Used by showSearchBox as the name of the fragment to return to.
			mFragmentName = FragmentID.RoomRates.name();
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRatesFragment onCreate", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		try {
			myView = inflater.inflate(R.layout.hproomratelist, container, false);
			mRoomRatesRecyclerView = myView.findViewById(R.id.RoomRatesRecyclerView);
			mRoomRatesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			// With no best rates held yet, an empty adapter is attached at once so the list has an
			// adapter before any rates arrive; otherwise setupRoomRateAdapter attaches one later.
			if (CheckRatesResults.getInstance().getBestRoomRatesSize() == 0) {
				List<RoomRate> roomRates = Collections.emptyList();
				mRoomRatesAdapter = new RoomRatesAdapter(roomRates);
				mRoomRatesRecyclerView.setAdapter(mRoomRatesAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRatesFragment onCreateView", 0);
		} 
		return myView;
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// Records this screen as the one the user came from, for whichever fragment opens
			// next.
			Global.setFromFragmentName(FragmentID.RoomRates.name());
			String hotelIdToDisplay = getHotelIdForSearchIDs();
			// getHotelIdForSearchIDs found no deep-link hpid, tnid or hpid, so there is nothing to
			// show and the screen is popped after a delay.
			if (hotelIdToDisplay == null) {
				System.out.println("RoomRates setupView no hotelIdToDisplay so pop SelectedHotel");
				popDelayed();
			} else {
				// Dropping the adapter when sold-out rates are held makes setupRoomRateAdapter
				// build a new one from the current list.
				if (CheckRatesResults.getInstance().doesContainSoldOutRates()) {
					mRoomRatesAdapter = null;
				}
				// setupView must run first because it looks up mSlidingAARPView and
				// mSoldOutMessageView; both start hidden and updateUI shows the sold-out view
				// again when sold-out rates are held.
				setupView();
				mSlidingAARPView.setVisibility(View.GONE);
				mSoldOutMessageView.setVisibility(View.GONE);
				updateUI(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRatesFragment onResume ", 1);
		}
	} 
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the adapter so the RecyclerView does not hold it past the life of the view.
		mRoomRatesRecyclerView.setAdapter(null);
	}
	
	@Override
	public void onPause() {
		try {
			super.onPause();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			// Stops a pending show of the sliding view and cancels the merge task; a task
			// cancelled this way gets onCancelled instead of onPostExecute, so it does not refresh
			// a paused screen.
			if (mHandlerShowAARP != null && mRunnableShowAARP != null) {
				mHandlerShowAARP.removeCallbacks(mRunnableShowAARP);
			}
			if (asyncTask != null) {
				asyncTask.cancel(true);
				asyncTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void onStop() {
		try {
			// Same cleanup as onPause, done before super.onStop.
			if (mHandlerShowAARP != null && mRunnableShowAARP != null) {
				mHandlerShowAARP.removeCallbacks(mRunnableShowAARP);
			}
			if (asyncTask != null) {
				asyncTask.cancel(true);
				asyncTask = null;
			}
			super.onStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Boolean areRatesAlreadyRetrieved(String hpid) { 
		Boolean alreadyRetrieved = false;
		try {
			// A hotel code already shown counts as retrieved while the best-rates list is not
			// empty, or while a local filter change waits to refilter the replies held.
			if (mHotelCodeDisplayed != null && mHotelCodeDisplayed.equalsIgnoreCase(hpid)) {
				int numRates = CheckRatesResults.getInstance().getBestRoomRatesSize();
				if (numRates != 0 || glob.mRateFiltersChangedLocal){
					alreadyRetrieved = true;                  // we have rates for this
				}
			} else {
				// Otherwise the singleton remembers which code the held rates were fetched for. If
				// that equals the selected hotel's hpid (checked first) or tnid, ignoring case,
				// those rates are reused and that code becomes mHotelCodeDisplayed; for example,
				// held rates for "ab12" with selected hpid "AB12" give true and
				// mHotelCodeDisplayed "AB12".
				String retrievedCode = CheckRatesResults.getInstance().hotelCodeForRetreivedRates;
				String hotelTnid = SelectedHotelHandler.getInstance().getSelectedTnid();
				String hotelHpid = SelectedHotelHandler.getInstance().getSelectedHpId();
			
					String rateCodeToCheck = null;
					if (retrievedCode != null) {
						if (hotelHpid != null && hotelHpid.equalsIgnoreCase(retrievedCode)) {
							rateCodeToCheck = hotelHpid;
						} else if (hotelTnid != null && hotelTnid.equalsIgnoreCase(retrievedCode)) {
							rateCodeToCheck = hotelTnid;
						}
						if (rateCodeToCheck != null) {
							alreadyRetrieved = true;
							mHotelCodeDisplayed = rateCodeToCheck;
						}
					}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRatesFragment areRatesAlreadyRetrieved ", 1);
		}
		return alreadyRetrieved;
	}

	/* 
      Appends the current search criteria to the message; error level 0 switches back to the photo segment
      and is reported as level 1
    */
	@Override
	protected void crashErrorHandling(Exception e, String msg, int errorLevel) {
		try {
			// The context is built in a nested try so a failure while reading the criteria still
			// reaches the finally block and the base handler.
			SearchCriteria criteria = SearchCriteria.getInstance();
			String searchCity = "";
			if (criteria.getSearchDestination() != null) {
				searchCity = ", searchCity=" + criteria.getSearchDestination();
			}
			String fromDate = criteria.getArrivalDateServerFormat();
			String toDate = criteria.getDepartureDateServerFormat();
			// The criteria are appended straight after msg with no separator; searchCity carries
			// its own leading comma and is empty when no destination is set.
			msg =  msg + "RoomRates from=" + fromDate + ", to=" + toDate + ", " + searchCity + 
					", numRoom=" + criteria.getSearchNumberOfRooms() + ",latitude=" + criteria.getSearchLatitude() + 
					", longitude=" + criteria.getSearchLongitude();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (errorLevel == 0) {
				mCallbacks.updateRoomResultsSegment(FragmentID.PhotoScroll.name());
				errorLevel = 1;
			}
			// Runs from finally, so the base handler is reached even when building the context
			// threw, and then gets the msg as passed in.
			super.crashErrorHandling(e, msg, errorLevel);
		}
	}
	
	/**
	 * Looks every view up again in myView on each setupView, so the fields match the current
	 * layout after each onResume.
	 */
	private void findAllViewsById() {
		mRoomRatesRecyclerView = myView.findViewById(R.id.RoomRatesRecyclerView);
		mProgressBar = myView.findViewById(R.id.ProgressBarTop); 
		mSearchBarStatusButton = myView.findViewById(R.id.SearchBarStatusButton);
		mSearchBarStatusText = myView.findViewById(R.id.SearchBarStatusText);
		mCheckBoxAAA = myView.findViewById(R.id.CheckBoxAAA);
		mCheckBoxAARP = myView.findViewById(R.id.CheckBoxAARP);
		mCheckBoxMilitary = myView.findViewById(R.id.CheckBoxMilitary);
		mSlidingAARPView = myView.findViewById(R.id.SlidingAARPView);
		mShowSearchBox = myView.findViewById(R.id.ShowSearchBox);
		mTextViewMore = myView.findViewById(R.id.TextViewMore);
		mSoldOutMessageView = myView.findViewById(R.id.SoldOutMessageView);
		mSoldOutTextView = myView.findViewById(R.id.SoldOutTextView);
	}
	
	/**
	 * Starts a fresh round of requests for one hotel. Invalid dates stop it before any state
	 * changes. Otherwise it clears the server-filter flag, cancels the old round and clears held
	 * rates, saves the criteria, moves to a new request number, records the code as both displayed
	 * and retrieved, then either asks partners for rates at once when matching search IDs are
	 * cached or fetches search IDs first.
	 */
	private void getNewRoomRates(String hpidOrTnid, HotelIdTypeID hotelIdForSearch) {
		try {
			boolean datesValid = validateDates(SearchCriteria.getInstance().getSearchArrivalDate(),
					SearchCriteria.getInstance().getSearchDepartureDate(), true);
				if (!datesValid) {
					return;
				}
			// Cleared here so the updateUI that follows each reply does not start yet another
			// round.
			glob.mRateFiltersChangedServer = false;
			resetCurrentRoomRates();
			setupSearchCriteria();
			// Incremented after resetCurrentRoomRates so the cancel there targets the old tag and
			// new requests get the new one; round 2 cancels "CheckRates2" and then sends under
			// "CheckRates3".
			mVolleyRequestNumber++;
			mHotelCodeDisplayed = hpidOrTnid;
			// Set before any reply arrives, so populateSearchStatusBar treats the rates as
			// belonging to the titled hotel and switches to the count once requests finish.
			CheckRatesResults.getInstance().hotelCodeForRetreivedRates = hpidOrTnid;
			if (hpidOrTnid != null) {
				if (alreadyFetchedSearchIds(hpidOrTnid)) { 
					sendCheckRatesForAllVendors(hpidOrTnid, hotelIdForSearch);
				} else {
					sendRequestSearchIDs(hpidOrTnid, hotelIdForSearch);
				}
			} else {
				System.out.println("getNewRoomRAtes Missing tnid?  How can this be?");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * For languages other than English the filter button and sliding view are hidden and their
	 * labels left unset. The sold-out message is built for every language from two localized
	 * strings joined by a blank line.
	 */
	private void initLocalizedStrings() {
		try {
			if (!glob.isLanguage("en")) {
				 mSearchBarStatusButton.setVisibility(View.GONE);
				 mSlidingAARPView.setVisibility(View.GONE);
			} else {
				mSearchBarStatusButton.setText(getString("ChangeOrFilter"));
				mCheckBoxAAA.setText("AAA");
				mCheckBoxAARP.setText("Senior");
				mCheckBoxMilitary.setText("Mil/Gov");
			    mTextViewMore.setText(getString("More"));
			}
			String reqRoomTypeSoldOut =  getString("ReqRoomTypeSoldOut");
			String soldOutSuggestRemoving = getString("RemovedSoldOutOffer");
			String fullSoldOutText = reqRoomTypeSoldOut + "\n\n" + soldOutSuggestRemoving;
			mSoldOutTextView.setText(fullSoldOutText);
		} catch (Exception e) {
			crashErrorHandling(e, getClass().getSimpleName() + " " + getMethodName(e), 1); 
		} 
	}

	/**
	 * Builds the status line. While requests are open, a nearby or city search is pending, or the
	 * held rates are for another code, it shows the retrieving text; once all of that settles it
	 * shows either no results or the count, so 4 best rates with filter text F give "4 <Rates> :
	 * <criteria>, F".
	 */
	private void populateSearchStatusBar() {
		String searchCriteria = SearchCriteria.getInstance().getSearchCriteriaForDisplay(false);
		String filterDisplay = CheckRatesResults.getInstance().getRateFiltersForDisplay();
		// The filter text gets its leading comma only when there is some, so an empty filter adds
		// nothing.
		if (!filterDisplay.isEmpty()) {
			filterDisplay = ", " + filterDisplay;
		}
		String statusLine = getString("RetrievingRates") + " : " + searchCriteria + filterDisplay;
	
		// Compared case-sensitively with the code the singleton recorded for its rates.
		boolean ratesAreForTitledHotel = (mHotelCodeDisplayed != null && mHotelCodeDisplayed.equals(CheckRatesResults.getInstance().hotelCodeForRetreivedRates));
		if (ratesAreForTitledHotel && mCheckRatesRequestsInProgress == 0 &&
				   !glob.nearMePending && !glob.searchByCityPending) {
			int numFound = CheckRatesResults.getInstance().getBestRoomRatesSize();
			if (numFound == 0) {
				// The no-results line leaves out the filter text.
				statusLine = getString("NoResultsFound") + " : " + searchCriteria;
			} else {
				String resultsMessage = numFound + " " + getString("Rates");
				statusLine = resultsMessage + " : " + searchCriteria +  filterDisplay;
			}
		}
		mSearchBarStatusText.setText(statusLine);
	}

	/*
	 * Shows the sliding AARP view after a delay, English only
	 */
	private void replaceSearchStatusWithAARPView() {
		if (!glob.isLanguage("en")) {
			return;                  
		}
		// Delay in milliseconds before the sliding view appears, three seconds.
		int waitToReplace = 3000;  
		if (mRunnableShowAARP == null) {  
			mRunnableShowAARP = new Runnable() {  
				public void run() {   
					// The runnable can fire after the fragment leaves the screen, so the view is
					// shown only while the fragment is visible and attached.
					if (RoomRatesFragment.this.isVisible() && RoomRatesFragment.this.getActivity() != null) 
					mSlidingAARPView.setVisibility(View.VISIBLE);
				}
			};
		}
		
		if (mHandlerShowAARP == null) {
			// new Handler() binds to the Looper of the calling thread, so this must run on the
			// main thread for the delayed view change to happen there.
			mHandlerShowAARP = new Handler();  
		}
		mHandlerShowAARP.postDelayed(mRunnableShowAARP, waitToReplace);
	}
	
	/**
	 * Cancels every request of the current round by its shared tag and zeroes the open count,
	 * because Volley delivers neither listener for a cancelled request and the decrements would
	 * never come. Nothing is tagged before the first round, hence the check on
	 * mVolleyRequestNumber.
	 */
	private void resetCurrentRoomRates() {
		if (mVolleyRequestNumber > 0) {  
			String tag = "CheckRates" + mVolleyRequestNumber;
			VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(tag);
			mCheckRatesRequestsInProgress = 0;
			
		}
		// Clears held rates and drops the adapter so the next setupRoomRateAdapter builds a new
		// one.
		CheckRatesResults.getInstance().resetCheckRatesResults(false, false);
		mRoomRatesAdapter = null;
	}

	private void sendRequestSearchIDs(String passedHotelCode, HotelIdTypeID passedHotelIdType) {
		try {
			// Cached search IDs are cleared first so alreadyFetchedSearchIds and
			// sendCheckRatesForAllVendors cannot use a response for another hotel while this one
			// is pending.
			CheckRatesResults.getInstance().setSearchIDsResponse(null);
			// Final copies so the Volley listeners can capture them.
			final String hotelID = passedHotelCode;
			final HotelIdTypeID hotelIdTypeId = passedHotelIdType;
			String appendMethods;
			
			// Only PririRa and EAN ids can be turned into a search-ID query; any other type
			// returns without sending a request.
			if (hotelIdTypeId == HotelIdTypeID.PririRaGroups) {
				appendMethods = "&hpid=" + hotelID;
			} else if (hotelIdTypeId == HotelIdTypeID.EANHotelsDotCom) {
				appendMethods = "&eanid=" + hotelID;
			} else { 
				// An unhandled type logs and returns, leaving no request open and the cached
				// search IDs cleared.
				System.out.println("RoomRates sendReqSearchIds hotelIdType " + hotelIdTypeId.name() + " not handled");
				return;
			} 
			final String url = "https://www.booking-service.example/common/cfcs/services/search.cfc?method=getSearchId" + appendMethods;
			VolleyRequestSearchIDs request_searchIds = new VolleyRequestSearchIDs(url, SearchIDsResponse.class, new Response.Listener<SearchIDsResponse>()
					{
						@Override
						public void onResponse(SearchIDsResponse searchIDs) {
							// A null reply ends the chain with nothing sent; otherwise the ids are
							// stamped with the requested hotel id in server form, cached, and the
							// partner requests follow at once.
							if (searchIDs != null) {
								searchIDs.setRequestHotelId(hotelID, hotelIdTypeId.serverFormat());
								CheckRatesResults.getInstance().setSearchIDsResponse(searchIDs);
								sendCheckRatesForAllVendors(hotelID, hotelIdTypeId);  
							}
						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							String err = "onErrorResponse sendRequestSearchIDs Error: ";
							System.out.println(err + " for url=" + url + error.getMessage());
							// The user sees a connection toast, and the error is reported at level
							// 1 so no segment switch happens.
							String errorMsg = RoomRatesFragment.this.glob.getString("ConnectionFailed") + " - " + RoomRatesFragment.this.glob.getString("PleaseTryLater");
							displayToast(errorMsg);
							RoomRatesFragment.this.crashErrorHandling(null, error.getMessage(), 1);
						}
					});
			// Tagged with the round's tag so resetCurrentRoomRates also cancels a search-ID
			// request still pending.
			request_searchIds.setTag("CheckRates" + mVolleyRequestNumber);
			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(request_searchIds);
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRates sendRequestSearchIDs ", 0);
		}
	}

	/**
	 * Sends one partner request and keeps mCheckRatesRequestsInProgress in step: plus one here,
	 * minus one in whichever listener runs. A detached fragment or a null URL returns before
	 * counting, so neither changes the count.
	 */
	private void sendRequestCheckRates(String fullCheckRatesUrl, String tag) {
		try {
			if (getActivity() == null || !isAdded()) {
				System.out.println("unexpected State Rates sendRequestCheckRates ");
				return;
			}
			if (fullCheckRatesUrl == null) {
				return;
			} 
			final String partner = fullCheckRatesUrl;
			// Only the first request of a batch refreshes the status bar, which shows the
			// retrieving text while the count is above zero; three partners give counts 1, 2 and 3
			// with one refresh.
			boolean isFirstPartnerRequest = mCheckRatesRequestsInProgress == 0;
			mCheckRatesRequestsInProgress++;
			if (isFirstPartnerRequest) {
				populateSearchStatusBar();
			}
			mSlidingAARPView.setVisibility(View.GONE);
			VolleyRequestCheckRates requestCheckRates = new VolleyRequestCheckRates(fullCheckRatesUrl, CheckRatesResponse.class, new Response.Listener<CheckRatesResponse>()
					{
						@Override
						public void onResponse(CheckRatesResponse checkRatesResponse) {
							mCheckRatesRequestsInProgress--;
							// rates are merged in the background; with no rates the UI is only refreshed once all partners answered
							if (checkRatesResponse != null && checkRatesResponse.getTotal() > 0) {
								// Each reply with rates starts its own task, and asyncTask keeps
								// the latest one started.
								asyncTask = new UpdateCheckRatesTask(RoomRatesFragment.this).execute(checkRatesResponse);
							} else if (mCheckRatesRequestsInProgress == 0) {
								updateUI();
							}
						}		          		
					},
					new Response.ErrorListener()
					{ 
						@Override
						public void onErrorResponse(VolleyError error) {
							// Decremented before the attach check so the count stays right even
							// when the fragment is gone.
							mCheckRatesRequestsInProgress--;
							if (getActivity() == null || !isAdded()) {
								System.out.println("unexpected State Rates SendRequest error");
								return;
							}
							System.out.println("onResponse sendRequestCheckRates Error: " + error.getMessage() + " for url=" + partner);
							// When the last open request fails, this final refresh lets the status
							// bar show the count or the no-results line.
							if (mCheckRatesRequestsInProgress == 0) {
								updateUI();
							}
						}
					});
			requestCheckRates.setTag(tag);
			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(requestCheckRates);
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRates sendRequestCheckRates ", 0);
		}
	}

	/**
	 * Sends one check-rates request per partner id in the cached search-ID response, all under the
	 * current round's tag so they can be cancelled together, and returns quietly when no response
	 * is cached. The gds request needs a TPID and uses the HPID; the others pass the TPID even
	 * when it is null. A response with a TPID and an EANID but no other ids sends two requests,
	 * raising the open count to 2.
	 */
	private void sendCheckRatesForAllVendors(String hpid, HotelIdTypeID hotelIdType) {
		try {
			String checkRatesTag = "CheckRates" + mVolleyRequestNumber;
			SearchIDsResponse searchIDsResponse;
			searchIDsResponse = CheckRatesResults.getInstance().getSearchIDsResponse();
			if (searchIDsResponse == null) {
				return;
			}
			String checkRatesUrl;
			String tpid = searchIDsResponse.getTPID();
			// Progress shows until updateUI sees no requests open; a pending show of the sliding
			// view is cancelled and the view hidden while loading.
			mProgressBar.setVisibility(View.VISIBLE);
			if (mHandlerShowAARP != null && mRunnableShowAARP != null) {
				mHandlerShowAARP.removeCallbacks(mRunnableShowAARP);
			}
			
			mSlidingAARPView.setVisibility(View.GONE);
			 if (searchIDsResponse.getTPID() != null) {
				 checkRatesUrl = SearchCriteria.getInstance().getCheckRatesUrl("gds", searchIDsResponse.getHPID(), tpid);
				 sendRequestCheckRates(checkRatesUrl, checkRatesTag);
			}
			 if (searchIDsResponse.getATIID() != null) {
				 checkRatesUrl = SearchCriteria.getInstance().getCheckRatesUrl("ati", searchIDsResponse.getATIID(), tpid); 
				 sendRequestCheckRates(checkRatesUrl, checkRatesTag);
			}
			if (searchIDsResponse.getEANID() != null) {
				 checkRatesUrl = SearchCriteria.getInstance().getCheckRatesUrl("ean", searchIDsResponse.getEANID(), tpid); 
				 sendRequestCheckRates(checkRatesUrl, checkRatesTag);
			}
			if (searchIDsResponse.getGRID() != null) {
				 checkRatesUrl = SearchCriteria.getInstance().getCheckRatesUrl("gr", searchIDsResponse.getGRID(), tpid); 
				 sendRequestCheckRates(checkRatesUrl, checkRatesTag);
			}
			if (searchIDsResponse.getIHSID() != null) {
				 checkRatesUrl = SearchCriteria.getInstance().getCheckRatesUrl("ihs", searchIDsResponse.getIHSID(), tpid); 
				 sendRequestCheckRates(checkRatesUrl, checkRatesTag);
			}
			if (searchIDsResponse.getPNID() != null) {
				 checkRatesUrl = SearchCriteria.getInstance().getCheckRatesUrl("pn", searchIDsResponse.getPNID(), tpid); 
				 sendRequestCheckRates(checkRatesUrl, checkRatesTag);
			}
		} catch (Exception e) {
			crashErrorHandling(e, "RoomRatesFrag sendCheckRates ", 1);
		}
	}
	
	/**
	 * Mirrors the filter state held in CheckRatesResults onto the three checkboxes; indices 3, 4
	 * and 5 are the same ones each checkbox click passes to setLocalFilter.
	 */
	private void setCheckBoxState() {  
		try {
			if (CheckRatesResults.getInstance().isFilterActive(3)) {
				mCheckBoxAAA.setChecked(true);
			} else {
				mCheckBoxAAA.setChecked(false);
			}
			if (CheckRatesResults.getInstance().isFilterActive(4)) {
				mCheckBoxAARP.setChecked(true);
			} else {
				mCheckBoxAARP.setChecked(false);
			}
			if (CheckRatesResults.getInstance().isFilterActive(5)) {
				mCheckBoxMilitary.setChecked(true);
			} else {
				mCheckBoxMilitary.setChecked(false);
			}
 		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "searchBox setupCheckboxes", 1); 
		} 
	}
	
	/**
	 * Regular face for plain text, semibold for the More text and the filter button.
	 */
	private void setupFonts() {
		Typeface tf = glob.getFontRegular();
		Typeface bold_tf = glob.getFontSemibold();
		mSoldOutTextView.setTypeface(tf);
		mSearchBarStatusText.setTypeface(tf);
		mTextViewMore.setTypeface(bold_tf);
		mCheckBoxAAA.setTypeface(tf);
		mCheckBoxAARP.setTypeface(tf);
		mCheckBoxMilitary.setTypeface(tf);
		mSearchBarStatusButton.setTypeface(bold_tf);
	}
	
	/**
	 * Attaches an adapter over the current best rates. A null or empty adapter is replaced, as is
	 * one already attached; an adapter kept while the RecyclerView has none is re-attached as is,
	 * with the list it was built with. getItemCount returns 0 while detached, so such an adapter
	 * also counts as empty here.
	 */
	private void setupRoomRateAdapter() {
		try {
			List<RoomRate> sortedList = CheckRatesResults.getInstance().getBestRoomRates();
			if (mRoomRatesAdapter == null || mRoomRatesAdapter.getItemCount() == 0) {
				mRoomRatesAdapter = new RoomRatesAdapter(sortedList);
				mRoomRatesRecyclerView.setAdapter(mRoomRatesAdapter);
			} else {
				if (mRoomRatesRecyclerView.getAdapter() == null) {
					mRoomRatesRecyclerView.setAdapter(mRoomRatesAdapter);
				} else {
					mRoomRatesAdapter = new RoomRatesAdapter(sortedList);
					mRoomRatesRecyclerView.setAdapter(mRoomRatesAdapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRatesFrag setupRoomRateAdapter ", 1);
		}
	}
	
	private void setupSearchCriteria() {
		// Saves the current criteria into defaults with this fragment's activity before each new
		// round.
		SearchCriteria.getInstance().saveSearchCriteriaIntoDefaults(getActivity());
	}
	
	/**
	 * Listeners are attached only in English, matching the views hidden for other languages. Each
	 * checkbox click stores "true" or null under its filter index and calls updateUI, which
	 * refilters held rates when glob.mRateFiltersChangedLocal is set.
	 */
	private void setupListeners() {
		try {
			if (glob.isLanguage("en")) {
				mSearchBarStatusButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									showSearchBox();
								}
				});
					       
				mCheckBoxAAA.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View view) {
				           try {
				        	    // null rather than "false" is what clears the filter.
				        	    String value = null;
								if (mCheckBoxAAA.isChecked()) {
									value = "true";
								}
								CheckRatesResults.getInstance().setLocalFilter(3, value);
				       			System.out.println("checkbox aaa");
					    		updateUI();
					        } catch (Exception e) {
					        	e.printStackTrace();
								crashErrorHandling(e, "SearchBoxFragment mCheckBoxAAA onClick", 1);
							}
				           	}
				           });
					              
				        mCheckBoxAARP.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View view) {
				        	   try {
				        		 String value = null;
									if (mCheckBoxAARP.isChecked()) {
										value = "true";
									}
									CheckRatesResults.getInstance().setLocalFilter(4, value);
					    			updateUI();
								} catch (Exception e) {
									e.printStackTrace();
									crashErrorHandling(e, "SearchBoxFragment mCheckBoxAARP onClick", 1);
					        	}
					        }});
					              
					       mCheckBoxMilitary.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View view) {
				        	   try {
				        		 String value = null;
									if (mCheckBoxMilitary.isChecked()) {		
										value = "true";
									}
								
									CheckRatesResults.getInstance().setLocalFilter(5, value);
					            	updateUI();
				            } catch (Exception e) {
								e.printStackTrace();
								crashErrorHandling(e, "SearchBoxFragment mCheckBoxMilitary onClick", 1);
							}
				           }});
				    
				    mShowSearchBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showSearchBox(); 
							}
				    });
				    }
		} catch (Exception e) {
			crashErrorHandling(e, "RoomRates SetupListeners", 1);
		}
	}
	
	/**
	 * Order matters: views are found before strings, fonts and listeners touch them. Called from
	 * onResume, and from updateUI while mProgressBar is still null.
	 */
	private void setupView() {
		try {
			findAllViewsById();
			initLocalizedStrings();
			setupFonts();
			// Checkbox state is only restored in English, where the checkboxes are shown.
			if (!glob.isLanguage("en")) {
				 mSearchBarStatusButton.setVisibility(View.GONE);
				 mSlidingAARPView.setVisibility(View.GONE);
			} else {
				setCheckBoxState();
			}
			setupListeners();
			mProgressBar.setVisibility(View.GONE);
			
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRatesFragment setupView ", 1);
		} 
	}
	
	/**
	 * Records this fragment as the return point, then on a tablet with no parent fragment switches
	 * the whole fragment, otherwise asks the parent to change its results segment.
	 */
	private void showSearchBox() {
		try {
			Global.setFromFragmentName(mFragmentName);
			if (glob.isTablet(getActivity()) && (getParentFragment() == null)) {
				System.out.println("searchbar click NO parent");
				mCallbacks.switchFragment(FragmentID.SearchBox.name());
			} else {
				System.out.println("searchbar click has parent");
				mCallbacks.updateRoomResultsSegment(FragmentID.SearchBox.name());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * True only while visible, attached and in English, when the dates fail validation or the
	 * search box has not been shown today, a null date counting as not today. With valid dates and
	 * the box last shown yesterday it returns true, and updateUI shows the box instead of rates.
	 */
	private boolean shouldShowSearchBox() { 
		boolean show = false;
		try {
			if (isVisible() && getActivity() != null) { 
				if (glob.isLanguage("en")) {
					boolean datesValid = validateDates(SearchCriteria.getInstance().getSearchArrivalDate(),
							SearchCriteria.getInstance().getSearchDepartureDate(), true);
					if ( (!datesValid) || (glob.mDateSearchBoxShown == null) || !(Common.isToday(glob.mDateSearchBoxShown)) ) {
						show = true;  
					}
				}
			}  
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return show;
	}
	
	/**
	 * Order is deep-link hpid, selected tnid, selected hpid; the result is null only when all
	 * three are null.
	 */
	private String  getHotelIdForSearchIDs() {
		String hpidToDisplay = CheckRatesResults.getInstance().getDeepLinkHpid();
		if (hpidToDisplay == null) {
			hpidToDisplay = SelectedHotelHandler.getInstance().getSelectedTnid();
		}
		if (hpidToDisplay == null) {
			hpidToDisplay = SelectedHotelHandler.getInstance().getSelectedHpId();
		}
		return hpidToDisplay;
	}
	
	/**
	 * True only when a search-ID response is cached, has an HPID, and its matches check accepts
	 * the given code.
	 */
	private boolean alreadyFetchedSearchIds(String hpidOrTnid) {
		boolean resultsRetreived = false;
		SearchIDsResponse searchIDsResponse = CheckRatesResults.getInstance().getSearchIDsResponse();
		if (searchIDsResponse != null) {
			if (searchIDsResponse.getHPID() != null) {
				resultsRetreived = searchIDsResponse.matches(hpidOrTnid, HotelIdTypeID.EANHotelsDotCom); 
			} 
		}
		return resultsRetreived;
	}
	
	/**
	 * Central refresh, called from onResume, the checkbox clicks, request replies and the merge
	 * task. It returns early while detached and does nothing while not visible.
	 */
	@Override
	public void updateUI() {
		try {
			if (getActivity() == null || !isAdded()) {
				System.out.println("unexpected State Rates UpdateUI");
				return;
			} 
			if (isVisible()) {
				// A null mProgressBar means setupView has not run yet, so the views are found
				// first.
				if (mProgressBar == null) {
					setupView();
				}
				String hotelTnid = SelectedHotelHandler.getInstance().getSelectedTnid();
				String deepLinkHpid = CheckRatesResults.getInstance().getDeepLinkHpid();
				String hpidToDisplay = SelectedHotelHandler.getInstance().getSelectedHpId();
				HotelIdTypeID hotelIdType =  HotelIdTypeID.PririRaGroups;
				// Without a deep link the selected tnid is taken as an EAN id. With one, the
				// deep-link id is used as a PririRa id. If still null, the selected hpid is
				// used as a PririRa id.
				if (deepLinkHpid == null) { 
					hotelIdType =  HotelIdTypeID.EANHotelsDotCom;
				} else {
					hotelTnid = deepLinkHpid;
				}
				// With no deep link and selected tnid T, T is used as EANHotelsDotCom; with deep
				// link D, D as PririRaGroups; with neither, the selected hpid as PririRaGroups.
				if (hotelTnid == null) {
					hotelIdType = HotelIdTypeID.PririRaGroups;
					hotelTnid = hpidToDisplay;
				}
				if (shouldShowSearchBox()) {
					showSearchBox(); 
				} else {
					if (hotelTnid != null) {
						populateSearchStatusBar();
						setCheckBoxState();
						// A server-side filter change forces a new round, except for group or
						// extended-stay searches, which clear the flag and go to the web view.
						if (glob.mRateFiltersChangedServer) {
							if (isGroupOrExtendedStay()) {
								glob.mRateFiltersChangedServer = false;
								mCallbacks.switchFragment(FragmentID.WebView.name());
							} else {
								getNewRoomRates(hotelTnid, hotelIdType);
							}
						} else if (areRatesAlreadyRetrieved(hotelTnid)) {
							// Held rates for this hotel are reused; after a local filter change
							// they are refiltered, the status bar rewritten and the adapter
							// dropped so a new one is built over the filtered list.
							if (glob.mRateFiltersChangedLocal) {
								CheckRatesResults.getInstance().applyLocalRoomRatesFilters();
								populateSearchStatusBar();
								mRoomRatesAdapter = null;
							}
							setupRoomRateAdapter();
						} else {
							// Same hotel with nothing held and no round due means the fetch
							// already ended empty, so only a debug error is raised instead of
							// another fetch.
							if (mHotelCodeDisplayed != null && hotelTnid.equalsIgnoreCase(mHotelCodeDisplayed)) {
								String debugError = "ERR RoomRates NO RESULTS searchId=" + hotelTnid + 
										" hotelCodeDisplayed=" + mHotelCodeDisplayed + "  could be roomsSoldOut also";
								displayToastDebugError(debugError);
								debugLog(debugError);
							} else {
								// A new hotel starts a round; the adapter is then built over the
								// list the reset just emptied, and replies rebuild it.
								getNewRoomRates(hotelTnid, hotelIdType);
								setupRoomRateAdapter();
							}
						}
						// Progress is hidden only once no request is open.
						if (mCheckRatesRequestsInProgress == 0) {
							mProgressBar.setVisibility(View.GONE);
						}
						if (CheckRatesResults.getInstance().doesContainSoldOutRates()) {
							mSoldOutMessageView.setVisibility(View.VISIBLE);
						} else {
							mSoldOutMessageView.setVisibility(View.GONE);
						}
					} else {
						System.out.println("RoomRates updateUI missing SearchID");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "RoomRatesFragment updateUI ", 1);
		} 
	}
	
	/**
	 * Adapter over a fixed list of RoomRate that it never changes, so new rates mean a new
	 * adapter.
	 */
	private class RoomRatesAdapter extends RecyclerView.Adapter<RoomRateRowHolder> {
		private final List<RoomRate> mRoomRates;
		
		RoomRatesAdapter(List<RoomRate> roomRates) {
			mRoomRates = roomRates;
		}

		@Override
		public RoomRateRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.hproomraterow, parent, false);
		    return new RoomRateRowHolder(v);
		}
		
		@Override
		public void onBindViewHolder(RoomRateRowHolder rowHolder, int i) {
			try {
				RoomRate roomRate = mRoomRates.get(i);
				rowHolder.bindRoomRateData(roomRate, i);
			} catch (Exception e) {
				e.printStackTrace();
				crashErrorHandling(e, "onBind", 1);
			} 
		}
		
		@Override
		public int getItemCount() {
			int size = 0;
			// Reports zero while the fragment is detached, which setupRoomRateAdapter treats as
			// empty and replaces.
			if (mRoomRates != null && RoomRatesFragment.this.isAdded() && RoomRatesFragment.this.getActivity() != null) {
				size = mRoomRates.size();
			} 
			return size;
		}	
	}
	
	/**
	 * One row; listeners are attached once in the constructor and read the position at click time,
	 * while bindRoomRateData refills the labels for each rate.
	 */
	private class RoomRateRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private final TextView mRoomDescription, mPromoLabel, mValueAddLabel, mFreeCancellationLabel, 
								mRefundLabel, mSmokingLabel, mAllotmentLabel, mCostLabel, 
								mPayNowLabel, mNightlyRatesLabel;
		private final Button   mBookNowButton;		
		private final LinearLayout mRoomRateRow;
		
		RoomRateRowHolder(View v) {
			super(v);
			mRoomDescription = (TextView)v.findViewById(R.id.RoomDescription);
			mPromoLabel = (TextView)v.findViewById(R.id.PromoLabel);		
			mValueAddLabel = (TextView)v.findViewById(R.id.ValueAddLabel);		
			mFreeCancellationLabel = (TextView)v.findViewById(R.id.FreeCancellationLabel);		
			mRefundLabel = (TextView)v.findViewById(R.id.RefundLabel);		
			mSmokingLabel = (TextView)v.findViewById(R.id.SmokingLabel);		
			mAllotmentLabel = (TextView)v.findViewById(R.id.AllotmentLabel);		
			mCostLabel = (TextView)v.findViewById(R.id.CostLabel);		
			mPayNowLabel = (TextView)v.findViewById(R.id.PayNowLabel);
			mBookNowButton = (Button)v.findViewById(R.id.BookNowButton);
			mNightlyRatesLabel = (TextView)v.findViewById(R.id.NightlyRatesLabel);
			mRoomRateRow = (LinearLayout)v.findViewById(R.id.RoomRateRow);
	
			// For the "el" language the book button text size is set in pixels from the spsmall
			// dimension.
			if (RoomRatesFragment.this.glob.isLanguage("el")) {   
				int pixelSize = (int) getResources().getDimension(R.dimen.spsmall); 
				mBookNowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
			}
			
			setupListFonts();
			
			v.setOnClickListener(this);
			mBookNowButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (CheckRatesResults.getInstance().getBestRoomRatesSize() == 0) {
							return;
						}
						// The position is read at click time and the rate is taken from
						// CheckRatesResults at that index, not from the adapter's list.
						int position = getAdapterPosition();  
			           	if (position != RecyclerView.NO_POSITION) {
			           		RoomRate roomRate =  CheckRatesResults.getInstance().getRoomRateAtIndex(position);
			           		// only book when the row still shows the price of the rate at this position
			           		if (roomRate != null) {
			           			if (roomRate.getAVERAGERATEFORMATTED() != null && mCostLabel != null && mCostLabel.getText() != null) {
									if (!roomRate.getAVERAGERATEFORMATTED().equalsIgnoreCase(mCostLabel.getText().toString())) {
										return;
									}
								} else if (roomRate.getAVERAGENIGHTLY() != null && mCostLabel != null && mCostLabel.getText() != null) {
									// AVERAGENIGHTLY 120 gives "120", which must equal the label
									// text, ignoring case.
									String averageInt = "" + roomRate.getAVERAGENIGHTLY();
									if (!averageInt.equalsIgnoreCase(mCostLabel.getText().toString())) {
										return;
									}
			           			}
			           		}
			           		// Stores the chosen index for the checkout screen, then switches to
			           		// it.
			           		CheckRatesResults.getInstance().setSelectedRateIndex(position);
			           		mCallbacks.switchFragment(FragmentID.CheckOut.name());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
		}
		private void setupListFonts() {
			Typeface tf = glob.getFontRegular();
			Typeface bold_tf = glob.getFontSemibold();
			Typeface bolder_tf = glob.getFontBold();
			mRoomDescription.setTypeface(bold_tf);
			mPromoLabel.setTypeface(tf);
			mValueAddLabel.setTypeface(tf);
			mFreeCancellationLabel.setTypeface(tf);
			mRefundLabel.setTypeface(tf);
			mSmokingLabel.setTypeface(tf);
			mAllotmentLabel.setTypeface(tf);
			mCostLabel.setTypeface(bolder_tf);
			mPayNowLabel.setTypeface(tf);
			mBookNowButton.setTypeface(bolder_tf);
            mNightlyRatesLabel.setTypeface(tf);
		}

		@Override
		public void onClick(View v) {
			try {
				// Whole-row taps go to checkout with the current position once any best rates are
				// held.
				if (CheckRatesResults.getInstance().getBestRoomRatesSize() == 0) {
					return;
				}
				int position = getAdapterPosition();
				CheckRatesResults.getInstance().setSelectedRateIndex(position);
				mCallbacks.switchFragment(FragmentID.CheckOut.name());
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		   /**
		    * Every optional label is shown or hidden on each bind, since rows are recycled and
		    * would otherwise keep the state of another rate.
		    */
		   private void bindRoomRateData(final RoomRate roomRate, int position) {
			try {
				mRoomDescription.setText(roomRate.getROOMTYPEDESCRIPTION());
				if (roomRate.getPROMODESCRIPTION() != null) {
					mPromoLabel.setText(roomRate.getPROMODESCRIPTION());
					mPromoLabel.setVisibility(View.VISIBLE);
				} else {
					mPromoLabel.setVisibility(View.GONE);
				}
				if (roomRate.getVALUEADDS() != null) {
					mValueAddLabel.setText(roomRate.getVALUEADDS()); 
					mValueAddLabel.setVisibility(View.VISIBLE);
				} else {
					mValueAddLabel.setVisibility(View.GONE);
				}
				// Highlights text containing "FREE cancel" is shown as is; otherwise, in English
				// only, a free-cancellation flag of 1 gives a day count when CANCELDAYS is
				// non-zero, so 7 gives "FREE Cancellation within 7 days", and the plain localized
				// text when it is 0 or null.
				if ((roomRate.getHIGHLIGHTSLIST() != null) && (roomRate.getHIGHLIGHTSLIST().contains("FREE cancel"))) {
					mFreeCancellationLabel.setText(roomRate.getHIGHLIGHTSLIST());
					mFreeCancellationLabel.setVisibility(View.VISIBLE);
				} else if (RoomRatesFragment.this.glob.isLanguage("en") && (roomRate.getFREECANCELLATION() != null && 
						   roomRate.getFREECANCELLATION() == 1 && RoomRatesFragment.this.glob.isLanguage("en"))) { 
					if (roomRate.getCANCELDAYS() != null && roomRate.getCANCELDAYS() != 0) {
						String daysString = "FREE Cancellation within " + roomRate.getCANCELDAYS() + " days";
						mFreeCancellationLabel.setText(daysString);
					} else {
						mFreeCancellationLabel.setText(RoomRatesFragment.this.getString("FreeCancellation"));
					}
					mFreeCancellationLabel.setVisibility(View.VISIBLE);
				} else {
					mFreeCancellationLabel.setVisibility(View.GONE);
				}
				// Non-refundable shows when ISNONREFUNDABLE is 1 in any language, or when
				// NONREFUNDABLE is true in English.
				if ((roomRate.getISNONREFUNDABLE() != null && roomRate.getISNONREFUNDABLE() == 1) || 
						(roomRate.getNONREFUNDABLE() != null && roomRate.getNONREFUNDABLE() == true && RoomRatesFragment.this.glob.isLanguage("en"))) {
					mRefundLabel.setText(RoomRatesFragment.this.getString("NonRefundableDeal"));
					mRefundLabel.setVisibility(View.VISIBLE);
				} else {
					mRefundLabel.setVisibility(View.GONE);
				}
				if (roomRate.isNonSmoking()) {
					mSmokingLabel.setText(RoomRatesFragment.this.getString("NonSmoking"));
					mSmokingLabel.setVisibility(View.VISIBLE);
				} else if (roomRate.isSmokingAllowed()) {
					mSmokingLabel.setText(RoomRatesFragment.this.getString("Smoking"));
					mSmokingLabel.setVisibility(View.VISIBLE);
				} else {
					mSmokingLabel.setVisibility(View.GONE);
				}
				// The scarcity line appears only in English for 1 to 9 rooms left: 3 gives "Only 3
				// <roomsLeft>.  <BookFast>", while 1 uses the single-room string.
				if ((roomRate.getCURRENTALLOTMENT() != null) && ((roomRate.getCURRENTALLOTMENT() > 0) && (roomRate.getCURRENTALLOTMENT() < 10) && RoomRatesFragment.this.glob.isLanguage("en"))) {
					String allotmentStr;
					if (roomRate.getCURRENTALLOTMENT() > 1) {
						allotmentStr = RoomRatesFragment.this.glob.isLanguage("en") ? "Only " : "";
						allotmentStr = allotmentStr +  roomRate.getCURRENTALLOTMENT() + " " +
										   RoomRatesFragment.this.getString("roomsLeft") + ".  " + RoomRatesFragment.this.getString("BookFast");
						mAllotmentLabel.setText(allotmentStr);
					} else {
						allotmentStr = RoomRatesFragment.this.getString("OnlyOneRoomLeft") + " " + RoomRatesFragment.this.getString("BookFast");
						mAllotmentLabel.setText(allotmentStr);
					} 
					mAllotmentLabel.setVisibility(View.VISIBLE);
				} else {
					mAllotmentLabel.setVisibility(View.GONE);
				}
				// The formatted rate wins over the raw nightly number, and the book button
				// compares against whichever was set.
				if (roomRate.getAVERAGERATEFORMATTED() != null) {
					mCostLabel.setText(roomRate.getAVERAGERATEFORMATTED());
				} else if (roomRate.getAVERAGENIGHTLY() != null) {		
					String nightlyStr = ""+ roomRate.getAVERAGENIGHTLY();
					mCostLabel.setText(nightlyStr);
				}		
				// The nightly breakdown is offered only in English, with a rate table and more
				// than one night; tapping replaces the label text with the breakdown.
				if (roomRate.getNIGHTLYRATETABLE() != null && glob.isLanguage("en") &&	
						SearchCriteria.getInstance().getNumberOfNights() > 1) {
					mNightlyRatesLabel.setText(RoomRatesFragment.this.getString("NightlyRate"));
					mNightlyRatesLabel.setVisibility(View.VISIBLE);
					mNightlyRatesLabel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String nightlyDisplay = roomRate.getDisplayForNightlyRates();
							mNightlyRatesLabel.setText(nightlyDisplay);		
						}
					});
				} else {
					mNightlyRatesLabel.setVisibility(View.GONE);
				}
				mPayNowLabel.setText(RoomRatesFragment.this.getString("PayNow"));
				// A POSTPAY of 1 means pay at the hotel; any other value, including null, shows
				// pay now.
				if (roomRate.getPOSTPAY() != null && roomRate.getPOSTPAY() == 1) {
					mPayNowLabel.setText(RoomRatesFragment.this.getString("PayAtHotel"));
				} else {
					mPayNowLabel.setText(RoomRatesFragment.this.getString("PayNow"));
				}   	
				mBookNowButton.setText(RoomRatesFragment.this.getString("BookNow"));
				// Special rates get the yellow-alpha background and others white, set on each bind
				// for recycled rows.
				if (getActivity() != null) {
					if (roomRate.isSpecialRate()) {     
						mRoomRateRow.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.yellowalpha));
					} else {
						mRoomRateRow.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Merges one reply into CheckRatesResults off the main thread and refreshes on the main
	 * thread; the fragment is held through a WeakReference so a pending task does not keep it
	 * alive.
	 */
	private static class UpdateCheckRatesTask extends AsyncTask<CheckRatesResponse, Void, Boolean> {
		private final WeakReference<RoomRatesFragment> myFragmentWeakReference;

		UpdateCheckRatesTask(RoomRatesFragment fragment) {
			myFragmentWeakReference = new WeakReference<>(fragment);
		}

		@Override
		protected Boolean doInBackground(CheckRatesResponse... checkRatesResponse) {
			// Only the first argument is used; the result is what handleNewCheckRatesResponse
			// reports.
			return CheckRatesResults.getInstance().handleNewCheckRatesResponse(checkRatesResponse[0]);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			try {
				RoomRatesFragment fragment = myFragmentWeakReference.get();
				// asyncTask is cleared only when no requests remain open.
				if (fragment.mCheckRatesRequestsInProgress == 0) {
					fragment.asyncTask = null;
					}
				if (fragment.getActivity() == null || !fragment.isAdded()) {
					System.out.println("unexpected State Rates onPostExecute best");
					return;
				} 
				// On success the displayed code is reset to the selected hotel's id and the UI
				// redrawn; on failure a refresh happens only once the last open request has
				// answered. A selected hotel with a null tnid and hpid H gives H.
				if (success) {
					HotelData hotelData = SelectedHotelHandler.getInstance().getSelectedHotel();
					// The id to show is picked in this order: hotel tnid, hotel hpid, then the
					// deep-link hpid if no tnid is selected, else the selected hpid.
					String searchId = hotelData != null ? (hotelData.getTnid() != null ? hotelData.getTnid() : (hotelData.getHpid() != null ? hotelData.getHpid() : (SelectedHotelHandler.getInstance().getSelectedTnid() == null ? CheckRatesResults.getInstance().getDeepLinkHpid() : SelectedHotelHandler.getInstance().getSelectedHpId()))) :
							(SelectedHotelHandler.getInstance().getSelectedTnid() == null ? CheckRatesResults.getInstance().getDeepLinkHpid() : SelectedHotelHandler.getInstance().getSelectedHpId());
					fragment.mHotelCodeDisplayed = searchId;  
					fragment.updateUI();
				} else {
					if (fragment.mCheckRatesRequestsInProgress == 0) {
						fragment.updateUI();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The error is reported only while the fragment is still reachable through the
				// weak reference.
				RoomRatesFragment fragment = myFragmentWeakReference.get();
				if (fragment != null) {
					fragment.crashErrorHandling(e, "UpdateCheckRatesTask", 1);
				}
			}
		}
	}
}
