/*
 * Shows the selected group bid (hotel name, city, rate and comments) and lets the user decline it
 * by picking a reason from a spinner and posting it to the server. All bid data comes from the
 * GroupAccountResults singleton. If no bid is selected, onResume pops the screen; otherwise it
 * binds the views, sets the localized labels, builds the spinner, wires the listeners and calls
 * updateUI to fill in the bid details. The spinner position decides which optional input is shown,
 * and sendDeclineOffer reads that same position to pick both the server reason code and which
 * typed value to send. A successful reply stores the declined hotel id on the singleton and pops
 * the screen; a failed one shows the server's description as a toast and is reported through
 * crashErrorHandling.
 */
package com.pririra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.pririra.request.VolleyRequestNoAvailability;
import com.pririra.response.GroupBid;
import com.pririra.response.GroupRequest;
import com.pririra.response.LoginResponse;
import com.pririra.response.ResponseBasic;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.LoginObj;

import java.util.HashMap;
import java.util.Map;

public class GroupDeclineBidFragment extends BaseFragment
{
	/**
	 * Tag of the outgoing decline request, so onPause can cancel it on the shared Volley queue; it
	 * stays null until the first send.
	 */
	private String mRequestTagInProgress;

	private TextView hotelName;
	private TextView hotelCity;
	private TextView hotelRate;
	private TextView hotelComments;
	private Spinner reasonSpinner;
	/**
	 * Shared by two reasons: it holds the wanted room rate when room price is chosen and the
	 * wanted deposit when deposit is chosen, and sendDeclineOffer puts its text under a different
	 * post key for each.
	 */
	private EditText desiredRate;
	private TextView optionalTextPrompt;

	/**
	 * Free-text box that holds either the other hotel's name or an unlisted reason, depending on
	 * the spinner position.
	 */
	private EditText otherReason;
	private TextView reasonPromptLabel;

	private Button sendDeclineBidButton;
	private ProgressBar mProgressBar;

	/**
	 * Spinner positions, one for each entry of getReasonArray in the same order (0 to 31).
	 * Inserting or reordering a reason string means shifting these values and the cases in
	 * getServerReasonCode; otherwise the wrong code is sent and the wrong optional field is shown.
	 */
	private static final int kRoomPrice = 0;
	private static final int kLocationCity = 1;
	private static final int kLocationEvent = 2;
	private static final int kPolicies = 3;
	private static final int kQuality = 4;
	private static final int kMeetingUnavail = 5;
	private static final int kMeetingSize = 6;
	private static final int kBanquetPrice = 7;
	private static final int kBanquetUnavail = 8;
	private static final int kBanquetSize = 9;
	private static final int kPool = 10;
	private static final int kIndoorPool = 11;
	private static final int kAllInclusive = 12;
	private static final int kExpiration = 13;
	private static final int kDeposit = 14;
	private static final int kGroupScore = 15;
	private static final int kReviews = 16;
	private static final int kRoomTypes = 17;
	private static final int kNoPhotos = 18;
	private static final int kParkingFee = 19;
	private static final int kResortFee = 20;
	private static final int kShuttle = 21;
	private static final int kCorridors = 22;
	private static final int kPets = 23;
	private static final int kKitchen = 24;
	private static final int kRestaurant = 25;
	private static final int kBreakfast = 26;
	private static final int kBeach = 27;
	private static final int kDestChanged = 28;
	private static final int kCancelled = 29;
	private static final int kAnotherHotel = 30;
	private static final int kOther = 31;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			mFragmentName = FragmentID.GroupDeclineBid.name();
			setHasOptionsMenu(true);


			// retain this fragment
			setRetainInstance(true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			crashErrorHandling(ex, "GroupDeclineBidFragment onCreate", 0);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			// The view is not attached to the container here; if inflation throws, the error is
			// reported and whatever mView already holds is returned.
			mView = inflater.inflate(R.layout.hpdeclinebid, container, false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			crashErrorHandling(ex, "GroupDeclineBidFragment onCreateView", 0);
		}

		return mView;
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();

			// glob is fetched again on every resume, so setupView and sendDeclineOffer see the
			// current instance.
			glob = Common.getInstance();

			GroupAccountResults groupResults = GroupAccountResults.getInstance();

			GroupBid groupBid = groupResults.getSelectedGroupBid();

			// Without a selected bid there is nothing to show or decline, so the screen is popped
			// instead of drawn.
			if(groupBid == null)
			{
				popDelayed();
			}
			else if(mView != null)
			{
				if(getActivity() != null)
				{
					Window window = getActivity().getWindow();

					if(window != null)
					{
						// Keeps the soft keyboard hidden when the screen opens, even though it has
						// text fields.
						window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				}

				// The order matters: the views must be looked up before the labels, spinner and
				// listeners touch them, and updateUI runs last to fill the bid data into them.
				findAllViewsById();

				initLocalizedStrings();

				SetupSpinners();

				setupListeners();

				// Any request from an earlier visit was cancelled in onPause, so the progress bar
				// starts hidden.
				mProgressBar.setVisibility(View.GONE);

				updateUI();
			}

		}
		catch(Exception ex)
		{
			crashErrorHandling(ex,"GroupDeclineBidFragment onResume ", 0);
		}

	}


	@Override
	public void onPause()
	{
		super.onPause();

		try
		{
			//cancel any request in progress
			if(mRequestTagInProgress != null)
			{
				// Cancelling by tag keeps a late reply from running the listeners against a paused
				// screen; the progress bar is hidden here because those listeners will not hide
				// it.
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);

				mProgressBar.setVisibility(View.GONE);
			}

			dismissKeyboard();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}



    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    protected void crashErrorHandling(Exception ex, String item, int priority)
    {
        try
        {
	        // Adds the user name, account type and account id when a login exists, then the
	        // selected bid's hotel name, so a report can be tied to a user and a hotel.
	        LoginResponse loginResponse = LoginObj.getLoginResponse();
	        if(loginResponse != null)
	        {
		        item += "\n user=" + loginResponse.getUserName() +
				        " type=" + loginResponse.getAccountType() +
				        " id=" + loginResponse.getAccountID();
	        }


	        GroupBid groupBid = GroupAccountResults.getInstance().getSelectedGroupBid();

	        if(groupBid != null && groupBid.getHotelName() != null)
	        {
		        item += " hotel=" + groupBid.getHotelName();
	        }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

	    finally
	    {
		    // Because this is in finally, the base handler is called with whatever details were
		    // gathered, even if collecting them threw.
		    super.crashErrorHandling(ex, item, priority);
	    }
    }

    private void findAllViewsById()
	{
		hotelName = (TextView)mView.findViewById(R.id.hotelNameLabel);
		hotelCity = (TextView)mView.findViewById(R.id.hotelCityLabel);
		hotelRate = (TextView)mView.findViewById(R.id.hotelRateLabel);
		hotelComments = (TextView)mView.findViewById(R.id.hotelCommentsTextView);
		reasonSpinner = (Spinner) mView.findViewById(R.id.declineReasonSpinner);

		optionalTextPrompt = (TextView)mView.findViewById(R.id.OptionalTextLabel);
		desiredRate = (EditText)mView.findViewById(R.id.desiredRateTextField);
		otherReason = (EditText)mView.findViewById(R.id.otherReasonTextField);

		reasonPromptLabel = (TextView)mView.findViewById(R.id.ReasonPromptLabel);

		sendDeclineBidButton = (Button)mView.findViewById(R.id.DeclineBidButton);

		mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBarTop);
	}

	private String[] getReasonArray()
	{
		// The order of these strings is the spinner order and must match the k constants; for
		// example, index 14 is DepositHigh, which matches kDeposit, and index 31 is Other, which
		// matches kOther.
		String reasonArray[] = {
				getString("PricePerRoomHigh"),
				getString("FarCityCenter"),
				getString("FarEvent"),
				getString("PoliciesRestrictive"),
				getString("BelowQuality"),
				getString("MeetingUnavail"),
				getString("MeetingSize"),
				getString("BanquetPrice"),
				getString("BanquetUnavail"),
				getString("BanquestSize"),
				getString("PoolUnavail"),
				getString("IndoorPoolUnavail"),
				getString("NotInclusive"),
				getString("ExpirationTooSoon"),
				getString("DepositHigh"),
				getString("GroupScoreLow"),
				getString("PoorReviews"),
				getString("LacksRoomTypes"),
				getString("NoPhotosDescrip"),
				getString("ParkingHigh"),
				getString("ResortHigh"),
				getString("LackTransportation"),
				getString("NoCorridors"),
				getString("NotPetFriendly"),
				getString("NoKitchen"),
				getString("NoRestaurant"),
				getString("NoIncludeBreakfast"),
				getString("FarBeach"),
				getString("DestinationChanged"),
				getString("GroupCancelled"),
				getString("DecidedAnotherHotel"),
				getString("Other")
		};

		return reasonArray;
	}

	private void initLocalizedStrings()
	{
		reasonPromptLabel.setText(getString("SelectTopReason"));
		// The default prompt is the room-price prompt, which fits position 0, where SetupSpinners
		// leaves the spinner.
		optionalTextPrompt.setText(getString("WouldBeInterestedInRate"));
		sendDeclineBidButton.setText(getString("NotifyHotelAndHideBid"));
	}

	private void setupView()
	{
		// glob can still be null if updateUI is called before onResume has run.
		if(glob == null)
		{
			glob = Common.getInstance();
		}

		GroupAccountResults currentResult = GroupAccountResults.getInstance();
		GroupBid selectedBid = currentResult.getSelectedGroupBid();

		// With no selected bid the method returns early, and the labels keep whatever text they
		// had.
		if(selectedBid == null)
		{
			return;
		}

		String hotelNameString = selectedBid.getHotelName();

		// The title is the ContactHotel text, plus a space and the hotel name when the name is not
		// null.
		String headingString = getString("ContactHotel");

		if(hotelNameString != null)
		{
			hotelName.setText(hotelNameString);
			headingString += " " + hotelNameString;
		}

		mCallbacks.setTitle(headingString);

		if(selectedBid.getCity() != null)
		{
			hotelCity.setText(selectedBid.getCity());
			// For example, city "Austin" with state "TX" shows "Austin, TX"; a null or empty state
			// shows the city alone.
			if(selectedBid.getState() != null && (!selectedBid.getState().isEmpty()))
			{
				hotelCity.setText(selectedBid.getCity() + ", " + selectedBid.getState());
			}
		}

		// The bid is converted to a Float for the currency formatter, which also receives the
		// bid's own currency code.
		Float bid = Double.valueOf(selectedBid.getBid()).floatValue();
		String rateString = Common.getLocalCurrencyWithCode(bid, selectedBid.getCurrency());
		hotelRate.setText(rateString);

		if(selectedBid.getComments() != null)
		{
			hotelComments.setText(selectedBid.getComments());
		}

		// The other-reason box is cleared and hidden on every updateUI; the spinner listener shows
		// it again only for another hotel and other.
		otherReason.setText("");
		otherReason.setVisibility(View.GONE);

	}

	private void SetupSpinners()
	{
		try
		{
			// ArrayAdapter needs the activity as its context, so with no activity the spinner is
			// left without an adapter.
			if(getActivity() == null)
			{
				return;
			}

			String reasonArray[] = getReasonArray();

			ArrayAdapter<String> reasonAdapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_spinner_item, reasonArray);
			reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			reasonSpinner.setAdapter(reasonAdapter);
			reasonSpinner.setSelection(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			crashErrorHandling(e, "GroupDeclineBid SetupSpinners", 1);
		}
	}

	private void setupListeners()
	{
		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{

				// Room price and deposit share desiredRate with different prompts, another hotel
				// and other share otherReason, and every other position hides the whole optional
				// row.
				if(i == kRoomPrice)
				{
					optionalTextPrompt.setVisibility(View.VISIBLE);
					optionalTextPrompt.setText(getString("WouldBeInterestedInRate"));
					desiredRate.setVisibility(View.VISIBLE);
					otherReason.setVisibility(View.GONE);
				}
				else if(i == kDeposit)
				{
					optionalTextPrompt.setVisibility(View.VISIBLE);
					optionalTextPrompt.setText(getString("WouldBeInterestedInDeposit"));
					desiredRate.setVisibility(View.VISIBLE);
					otherReason.setVisibility(View.GONE);
				}
				else if(i == kAnotherHotel)
				{
					optionalTextPrompt.setVisibility(View.VISIBLE);
					optionalTextPrompt.setText(getString("EnterNameOtherHotel"));
					desiredRate.setVisibility(View.GONE);
					otherReason.setVisibility(View.VISIBLE);
				}
				else if(i == kOther)
				{
					optionalTextPrompt.setVisibility(View.VISIBLE);
					optionalTextPrompt.setText(getString("OtherReasonNotGivenHotel"));
					desiredRate.setVisibility(View.GONE);
					otherReason.setVisibility(View.VISIBLE);
				}
				else
				{
					optionalTextPrompt.setVisibility(View.GONE);
					desiredRate.setVisibility(View.GONE);
					otherReason.setVisibility(View.GONE);
				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		sendDeclineBidButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				sendDeclineOffer();
			}
		});

	}

	@Override
	public void updateUI()
	{
		setupView();
	}


	/**
	 * Builds a one-line summary of the post fields; a key missing from the map shows as "null",
	 * and Request_ID, Version and Locale are not included.
	 */
	private String getPostDataDisplayString(Map<String, String> postDataMap)
	{

		try
		{
			String DeclineReason = postDataMap.get("DeclineReason");
			String OtherReason = postDataMap.get("OtherReason");
			String RequestedDeposit = postDataMap.get("RequestedDeposit");
			String AccountId = postDataMap.get("Account_Id");
			String RequestedRate = postDataMap.get("RequestedRate");
			String AnotherHotelName = postDataMap.get("AnotherHotelName");
			String BidId = postDataMap.get("Bid_Id");

			return "DeclineReason=" + DeclineReason +
					" other=" + OtherReason +
					" reqDep=" + RequestedDeposit +
					" accountId=" + AccountId +
					" reqRate=" + RequestedRate +
					" anotherHotel=" + AnotherHotelName +
					" bidId=" + BidId;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			crashErrorHandling(ex,"GroupDeclineBid displayPost ", 1);
		}

		// Reached only when building the summary throws.
		return null;
	}

	private void sendDeclineOffer()
	{
		try
		{
			final GroupAccountResults currentResult = GroupAccountResults.getInstance();
			final GroupBid selectedBid = currentResult.getSelectedGroupBid();

			if(selectedBid == null)
			{
				//nothing to do.
				return;
			}

			// Shown here and hidden in onResponse, onErrorResponse or onPause.
			mProgressBar.setVisibility(View.VISIBLE);

			// The locale is sent twice, as the Locale post field and in the query string of the
			// URL.
			final String langLocale = Common.getInstance().getLocaleForLanguage();

			Map<String, String> postDataMap = new HashMap<>(); //post data

			String accountID = LoginObj.getAccountID();

			GroupRequest groupRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
			// The selected request's reservation id is sent as Request_ID; without it the decline
			// cannot be addressed, so the screen is popped.
			final String requestID = (groupRequest != null) ? groupRequest.getReservationId() : null;

			if(requestID == null)
			{
				popDelayed();
				return;
			}

			// Prefixing with "" turns the numeric bid id into its string form.
			String bidID = "" + GroupAccountResults.getInstance().getSelectedGroupBid().getBidId();

			// For example, position 14 (kDeposit) gives "130", while an invalid position such as
			// -1 (nothing selected) gives "".
			String reasonCode = "" + getServerReasonCode(reasonSpinner.getSelectedItemPosition());
			// Fields that do not apply to the chosen reason keep these defaults, so the request
			// always carries all four reason keys.
			String desiredRate = "0";
			String desiredDeposit = "0";
			String anotherHotelName = "";
			String otherReasonString  ="";

			int selectedReason = reasonSpinner.getSelectedItemPosition();
			if(selectedReason == kRoomPrice)
			{
				try
				{
					desiredRate = this.desiredRate.getText().toString();
					// An empty field is sent as "0", the same as the untouched default; other text
					// is sent as typed, without parsing.
					if(desiredRate.length() == 0)
					{
						desiredRate = "0";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(selectedReason == kDeposit)
			{
				try
				{
					desiredDeposit = this.desiredRate.getText().toString();
					if(desiredDeposit.length() == 0)
					{
						desiredDeposit = "0";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(selectedReason == kAnotherHotel)
			{
				//other hotel
				anotherHotelName = this.otherReason.getText().toString();
			}
			else if(selectedReason == kOther)
			{
				otherReasonString = otherReason.getText().toString();
			}


			// Without an account id the problem is reported and no request is sent.
			if(accountID == null)
			{
				String err = "GroupDeclineBid SendDecline accountId=null";
				crashErrorHandling(null, err, 0);
				return;
			}

			postDataMap.put("Account_Id", accountID);
			postDataMap.put("Request_ID", requestID);
			postDataMap.put("Bid_Id", bidID);

			postDataMap.put("DeclineReason", reasonCode);
			postDataMap.put("RequestedRate", desiredRate);
			postDataMap.put("RequestedDeposit", desiredDeposit);
			postDataMap.put("AnotherHotelName", anotherHotelName);
			postDataMap.put("OtherReason", otherReasonString);

			// The version is sent as "a" followed by the app version string.
			String version = "a" + Common.getInstance().appVersion;
			postDataMap.put("Version", version);
			postDataMap.put("Locale", langLocale);

			Response.Listener<ResponseBasic> lsnr = new Response.Listener< ResponseBasic >()
			{
				@Override
				public void onResponse(ResponseBasic response)
				{
					// A reply that arrives when the screen is no longer visible is dropped, and
					// the singleton is left unchanged.
					if(!isVisible())
					{
						System.out.println("sendDeclineOffer isVisible=false");
						return;
					}

					mProgressBar.setVisibility(View.GONE);


					if(response == null)
					{
						//handle null response
						handleMessageFailure(null, requestID);
					}
					else if(response.wasSuccessful())
					{
						//remember the declined hotel
						GroupAccountResults currentResult = GroupAccountResults.getInstance();
						// The declined hotel's id is stored as pending on the shared singleton
						// before the screen is popped.
						currentResult.setPendingDeclinedHotelID(selectedBid.getHotelId());
						popDelayed();
					}
					else
					{
						//handle unsuccessful response
						handleMessageFailure(response, requestID);
					}
				}
			};

			Response.ErrorListener errLsnr = new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// A network or server error is treated like a null response, so
					// handleMessageFailure reports "NULL Response to Decline Bid".
					System.out.println("sendDeclineOffer error = " + error.getLocalizedMessage());
					mProgressBar.setVisibility(View.GONE);
					handleMessageFailure(null, requestID);
				}
			};

			String urlbase = "https://www.groupstays.example/Common/Services/Mobile/AccountServices.cfc?method=DeclineOffer&Locale=" + langLocale;

			// The reply is parsed as ResponseBasic and delivered to lsnr on success or to errLsnr
			// on error.
			VolleyRequestNoAvailability request = new VolleyRequestNoAvailability(urlbase, ResponseBasic.class, postDataMap, lsnr, errLsnr);
			// The fixed tag lets onPause cancel this request by name.
			mRequestTagInProgress = "DeclineBid";
			request.setTag(mRequestTagInProgress);

			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(request);

			//display post string
			getPostDataDisplayString(postDataMap);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			crashErrorHandling(ex, "GroupDeclineBid SendDeclineBid ", 0);
		}

	}



	private void handleMessageFailure(ResponseBasic response, String reservationId)
	{
		try
		{
			String statusDescription = null;
			if(response != null)
			{
				statusDescription = response.getStatusDescription();
			}

			// The server's description is shown as a toast when it is present; otherwise a fixed
			// note records whether the response was null or had no description. Either way, the
			// failure is reported at priority 1.
			if(statusDescription != null && !statusDescription.isEmpty())
			{
				displayToast(statusDescription);
			}
			else
			{
				statusDescription = response == null ? " NULL Response to Decline Bid " : " No Status Description in Decline Bid";
			}

			String crashDetails = "GroupDeclineBid handleMessageFailure " + statusDescription;

			crashErrorHandling(null, crashDetails, 1);
		}
		catch(Exception e)
		{
			// Reached only if showing the toast or building the report throws; that error is
			// reported at priority 0.
			crashErrorHandling(e, "GroupDeclineBid handleMessageFailure ", 0);

			e.printStackTrace();
		}
	}

	/**
	 * Maps a spinner position to the code the server expects. The codes are not evenly spaced; for
	 * example, kAllInclusive (12) gives "123" and kExpiration (13) gives "125". Any position
	 * outside 0 to 31 gives "".
	 */
	private String getServerReasonCode(int reason)
	{
		switch(reason)
		{
			case kRoomPrice: return"10";
			case kLocationCity: return "20";
			case kLocationEvent: return "30";
			case kPolicies: return "40";
			case kQuality: return "50";
			case kMeetingUnavail: return "60";
			case kMeetingSize: return "70";
			case kBanquetPrice: return "80";
			case kBanquetUnavail: return "90";
			case kBanquetSize: return "100";
			case kPool: return "110";
			case kIndoorPool: return "120";
			case kAllInclusive: return "123";
			case kExpiration: return "125";
			case kDeposit: return "130";
			case kGroupScore: return "133";
			case kReviews: return "135";
			case kRoomTypes: return "140";
			case kNoPhotos: return "142";
			case kParkingFee: return "143";
			case kResortFee: return "144";
			case kShuttle: return "145";
			case kCorridors: return "147";
			case kPets: return "150";
			case kKitchen: return "152";
			case kRestaurant: return "153";
			case kBreakfast: return "155";
			case kBeach: return "160";
			case kDestChanged: return "163";
			case kCancelled: return "166";
			case kAnotherHotel: return "168";
			case kOther: return "170";
		}
		return "";
	}
}
