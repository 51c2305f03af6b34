/*
 * Shows the bid the user picked for a group request and posts a contact-hotel request to the
 * server for it. onResume checks that a bid is selected, binds the views, sets the localized
 * labels and the click listener, then fills the hotel name, city, rate and hotel comments from the
 * bid held in GroupAccountResults. A tap builds a form post from the account id, the selected
 * request's reservation id, the bid and hotel ids and the typed comments. The response listener
 * either records the contacted hotel and closes the screen, or passes the response to
 * handleMessageFailure. onPause cancels the tagged request and hides the progress bar.
 */
package com.pririra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.pririra.request.VolleyRequestContactHotel;
import com.pririra.response.ContactHotelResponse;
import com.pririra.response.GroupBid;
import com.pririra.response.GroupRequest;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.LoginObj;

import java.util.HashMap;
import java.util.Map;

/**
 * Group account screen that contacts the hotel of the bid chosen in GroupViewBidsFragment, which
 * accepts that bid. On success the hotel id is left pending in GroupAccountResults, and the bids
 * screen then shows the bid as contacted.
 */
public class GroupContactHotelFragment extends BaseFragment
{
	/**
	 * Tag of the last contact request queued, null until the first tap; onPause cancels whatever
	 * is still in flight under it.
	 */
	private String mRequestTagInProgress;

	private TextView hotelName;
	private TextView hotelCity;
	private TextView hotelRate;
	private TextView hotelComments;
	private TextView commentsPromptLabel;
	private EditText contactComments;

	private Button sendContactHotelButton;
	private ProgressBar mProgressBar;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			mFragmentName = FragmentID.GroupContactHotel.name();
			setHasOptionsMenu(true);

			// retain this fragment
			setRetainInstance(true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			crashErrorHandling(ex, "GroupContactHotelFragment onCreate", 0);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			mView = inflater.inflate(R.layout.hpgroupcontacthotel, container, false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			crashErrorHandling(ex, "GroupContactHotelFragment onCreateView", 0);
		}

		return mView;
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();

			glob = Common.getInstance();

			// The bid is selected on the bids screen; if it is missing, for example after the
			// process was restored, the screen closes itself.
			if(GroupAccountResults.getInstance().getSelectedGroupBid() == null)
			{
				popDelayed();
			}
			else if(mView != null)
			{
				// Must run first: initLocalizedStrings, setupListeners and the progress bar call
				// below all use the fields it sets.
				findAllViewsById();

				initLocalizedStrings();

				setupListeners();

				// Starts hidden; sendContactHotel shows it only while a request is out.
				mProgressBar.setVisibility(View.GONE);

				updateUI();
			}
		}
		catch(Exception ex)
		{
			crashErrorHandling(ex, "GroupContactHotelFragment onResume ", 0);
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
				// Cancelled requests do not deliver a response, so the progress bar is hidden here.
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);

				mProgressBar.setVisibility(View.GONE);
			}

			dismissKeyboard();
		}
		catch(Exception ex)
		{
			// Failures here are only printed, not passed to crashErrorHandling.
			ex.printStackTrace();
		}
	}

	private void findAllViewsById()
	{
		hotelName = (TextView)mView.findViewById(R.id.hotelNameLabel);
		hotelCity = (TextView)mView.findViewById(R.id.hotelCityLabel);
		hotelRate = (TextView)mView.findViewById(R.id.hotelRateLabel);
		hotelComments = (TextView)mView.findViewById(R.id.hotelCommentsTextView);

		commentsPromptLabel = (TextView)mView.findViewById(R.id.CommentsPromptLabel);
		contactComments = (EditText)mView.findViewById(R.id.contactCommentsTextField);

		sendContactHotelButton = (Button)mView.findViewById(R.id.SendContactHotelButton);

		mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBarTop);
	}

	private void initLocalizedStrings()
	{
		commentsPromptLabel.setText(getString("Comments"));
		sendContactHotelButton.setText(getString("ContactHotel"));
	}

	private void setupView()
	{
		// The bid is read from GroupAccountResults on each refresh rather than kept in a field, so
		// a new selection made on the bids screen appears on the next resume.
		GroupBid selectedBid = GroupAccountResults.getInstance().getSelectedGroupBid();

		if(selectedBid == null)
		{
			return;
		}

		String hotelNameString = selectedBid.getHotelName();

		// The title is the localized ContactHotel text, followed by a space and the hotel name
		// when there is one, or that text alone when the name is null.
		String headingString = getString("ContactHotel");

		if(hotelNameString != null)
		{
			hotelName.setText(hotelNameString);
			headingString += " " + hotelNameString;
		}

		mCallbacks.setTitle(headingString);

		// Shows the city alone, or "city, state" when the state is non-empty, e.g. Austin and TX
		// give "Austin, TX". With a null city the label is left untouched even if a state is set.
		if(selectedBid.getCity() != null)
		{
			hotelCity.setText(selectedBid.getCity());
			if(selectedBid.getState() != null && (!selectedBid.getState().isEmpty()))
			{
				hotelCity.setText(selectedBid.getCity() + ", " + selectedBid.getState());
			}
		}

		// The bid is narrowed to float for the currency formatter, which formats it with the bid's
		// own currency code.
		float bid = (float) selectedBid.getBid();
		hotelRate.setText(Common.getLocalCurrencyWithCode(bid, selectedBid.getCurrency()));

		if(selectedBid.getComments() != null)
		{
			hotelComments.setText(selectedBid.getComments());
		}
	}

	private void setupListeners()
	{
		sendContactHotelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				sendContactHotel();
			}
		});
	}

	@Override
	public void updateUI()
	{
		setupView();
	}


	private void sendContactHotel()
	{
		try
		{
			// Final so that the response listener below uses this bid's hotel id, even if the
			// selection changes while the request is in flight.
			final GroupBid selectedBid = GroupAccountResults.getInstance().getSelectedGroupBid();

			if(selectedBid == null)
			{
				//nothing to do.
				return;
			}

			GroupRequest groupRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
			final String requestID = (groupRequest != null) ? groupRequest.getReservationId() : null;

			// Without a reservation id the contact cannot be tied to a request, so the screen is
			// closed instead of posting.
			if(requestID == null)
			{
				popDelayed();
				return;
			}

			// Without an account id nothing is sent and the progress bar stays hidden; the user is
			// asked to log in again.
			String accountID = LoginObj.getAccountID();
			if(accountID == null)
			{
				displayToast(getString("PleaseGoBackLogin"));
				return;
			}

			// Shown just before the post; the response listener, the error listener and onPause
			// each hide it again.
			mProgressBar.setVisibility(View.VISIBLE);

			// The locale goes out twice: as the Locale form field and in the query string of the
			// URL.
			final String langLocale = Common.getInstance().getLocaleForLanguage();

			// Ids are turned into text with "" +, so a bid id of 42 is sent as "42", and Version
			// is the app version prefixed with "a", e.g. 5 is sent as "a5".
			Map<String, String> postDataMap = new HashMap<>(); //post data
			postDataMap.put("Account_ID", accountID);
			postDataMap.put("Posting_ID", requestID);
			postDataMap.put("Bid_ID", "" + selectedBid.getBidId());
			postDataMap.put("Hotel_ID", "" + selectedBid.getHotelId());
			postDataMap.put("Comments", contactComments.getText().toString());
			postDataMap.put("Version", "a" + Common.getInstance().appVersion);
			postDataMap.put("Locale", langLocale);

			Response.Listener<ContactHotelResponse> lsnr = new Response.Listener<ContactHotelResponse>()
			{
				@Override
				public void onResponse(ContactHotelResponse response)
				{
					// When the fragment is not visible, all handling is skipped, including hiding
					// the bar, storing the pending hotel id and counting the contact.
					if(!isVisible())
					{
						System.out.println("sendContactHotel isVisible=false");
						return;
					}

					mProgressBar.setVisibility(View.GONE);

					// A status code of 0 is success.
					if(response != null && response.statusCode == 0)
					{
						// The bids screen marks this hotel's bid as contacted when it resumes.
						GroupAccountResults.getInstance().setPendingContactedHotelID(selectedBid.getHotelId());
						ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumContactHotel);
						// The screen closes only on success; after a failure it stays open with
						// the comments still typed, and the button can be tapped again.
						popDelayed();
					}
					else
					{
						handleMessageFailure(response);
					}
				}
			};

			Response.ErrorListener errLsnr = new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					System.out.println("sendContactHotel error = " + error.getLocalizedMessage());
					// Null-checked here because, unlike the success listener, this one does not
					// first check that the fragment is visible.
					if(mProgressBar != null)
					{
						mProgressBar.setVisibility(View.GONE);
					}
					// A null response sends handleMessageFailure to its generic connection-failed
					// toast.
					handleMessageFailure(null);
				}
			};

			String url = "https://www.groupstays.example/Common/Services/Mobile/AccountServices.cfc?method=ContactHotel&Locale=" + langLocale;

			VolleyRequestContactHotel request = new VolleyRequestContactHotel(url, ContactHotelResponse.class, postDataMap, lsnr, errLsnr);
			// The tag is fixed, so a second tap while a request is running queues another request
			// under the same tag, and onPause cancels both.
			mRequestTagInProgress = "ContactHotel";
			request.setTag(mRequestTagInProgress);

			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(request);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			crashErrorHandling(ex, "GroupContactHotel sendContactHotel", 0);
		}
	}

	/**
	 * Shows the server's status text when there is one, and reports the failure.
	 */
	private void handleMessageFailure(ContactHotelResponse response)
	{
		try
		{
			String statusDescription = (response != null) ? response.statusDescription : null;

			if(statusDescription != null && !statusDescription.isEmpty())
			{
				displayToast(statusDescription);
			}
			else
			{
				displayToast(getString("ConnectionFailed") + " - " + getString("PleaseTryLater"));
				// statusDescription is replaced only for the report below, so the report can tell
				// a null response apart from a response without status text.
				statusDescription = response == null ? " NULL Response to Contact Hotel " : " No Status Description in Contact Hotel";
			}

			// Reached in both branches: the report carries either the server's text or one of the
			// two reason strings, with no exception attached.
			crashErrorHandling(null, "GroupContactHotel handleMessageFailure " + statusDescription, 1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			crashErrorHandling(e, "GroupContactHotel handleMessageFailure ", 1);
		}
	}
}
