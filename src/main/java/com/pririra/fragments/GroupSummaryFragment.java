/*
 * Shows the logged-in group account's requests, taken from the shared GroupAccountResults
 * singleton, as a list. Each row can fetch that request's hotel bids, fetch its full details, or
 * switch it between active and inactive on the server. A row button first stores its position as
 * the selected request index. One of the three send methods then reads the selected request back
 * from the singleton and queues a Volley request tagged in mRequestTagInProgress. On success the
 * response is either stored in the singleton before switching fragment, or the local status is
 * flipped and the list redrawn. onResume must run findAllViewsById before any send method, since
 * those use mProgressBar.
 */
package com.pririra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestChangePostingStatus;
import com.pririra.request.VolleyRequestFullBidRequest;
import com.pririra.request.VolleyRequestGroupBids;
import com.pririra.response.FullBidRequestResponse;
import com.pririra.response.GroupBidsResponse;
import com.pririra.response.GroupRequest;
import com.pririra.response.ResponseBasic;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.LoginObj;

import java.util.HashMap;
import java.util.Map;

public class GroupSummaryFragment extends BaseFragment 
{
	private ListView groupSummaryList;
	private TextAdapter groupSummaryAdapter;
	private ProgressBar mProgressBar;
	private AsyncTask asyncTask = null;
	/**
	 * Tag of the most recently queued Volley request. Each send method overwrites it, so onPause
	 * cancels only requests with the latest tag.
	 */
	private String mRequestTagInProgress;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			mFragmentName = FragmentID.GroupSummary.name();
			setHasOptionsMenu(true);
			// Retaining the instance keeps these fields across configuration changes, while views
			// are still looked up again in onResume.
			setRetainInstance(true);
		}
		catch(Exception e){e.printStackTrace();crashErrorHandling(e,"GroupSummaryFragment onCreate", 0);}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		try
		{
		mView = inflater.inflate(R.layout.hpgroupsummary, container, false);
		}
		catch(Exception e){e.printStackTrace();crashErrorHandling(e,"GroupSummaryFragment onCreateView", 0);}
		return mView;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
		// Each early branch pops this screen instead of building the list: there are no requests
		// to show, the user is not logged in, or inflation failed in onCreateView and left mView
		// null.
		if(GroupAccountResults.getInstance().getNumberGroupRequests() == 0)
		{
			// no results so go back
			popDelayed();
		}
		else if(LoginObj.isLoggedIn() == false)
		{
			displayToast(getString("PleaseGoBackLogin"));
			popDelayed();
		}
		else if(mView == null)
		{
			popDelayed();
		}
		else
		{
			setTitle();
			
			// Views are found again on every resume so the list and progress bar belong to the
			// current mView. SetupList then builds a fresh adapter over the singleton's request
			// list.
			findAllViewsById();
			mProgressBar.setVisibility(View.GONE);
			SetupList();

			// The flag is cleared before sending, so each time it is set the bids are fetched
			// once.
			if(GroupAccountResults.getInstance().isRefreshBidsPending() == true)
			{
				GroupAccountResults.getInstance().setRefreshBidsPending(false);
					
				sendGroupBids(); 
			}
		}
		
		}
		catch(Exception e){crashErrorHandling(e,"GroupSummaryFragment onResume", 1);}
	}
	/**
	 * Refreshes the title and redraws the rows from the singleton. It needs SetupList to have run
	 * first, because groupSummaryAdapter is only assigned there.
	 */
	@Override
	public void updateUI() 
	{
		setTitle();
		groupSummaryAdapter.notifyDataSetChanged();
	}
	/**
	 * The title is the request count, so 3 requests give "3 " plus the Requests text. On a tablet
	 * with a selected request it names that reservation id instead.
	 */
	private void setTitle()
	{
		try
		{
		int length = GroupAccountResults.getInstance().getNumberGroupRequests();
		
		String title = length + " " + getString("Requests");
		
		if(glob.isTablet(getActivity()) && (length > 0) && (GroupAccountResults.getInstance().getSelectedGroupRequestId()  != null))
		{
			title = getString("HotelBids") + " " + getString("Request") + " " + GroupAccountResults.getInstance().getSelectedGroupRequest().getReservationId();
		}
		
		mCallbacks.setTitle(title);
		}
		catch(Exception e){e.printStackTrace();crashErrorHandling(e,"GroupSummary setTitle", 1);}
	}

	/**
	 * Cancelling by tag stops a queued request's listeners from switching fragments while paused.
	 * A cancelled Volley request never reaches its listener, so the progress bar is hidden here
	 * instead.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			if( asyncTask != null)
			{
				asyncTask.cancel(true);
				asyncTask = null;
			}
			if(mRequestTagInProgress != null)
			{
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);
				mProgressBar.setVisibility(View.GONE);
			}
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a cancelled result for request code 2 acts, cancelling and clearing asyncTask.
		if(resultCode == Activity.RESULT_CANCELED) 
		{
			if(requestCode == 2) 
			{
				if(asyncTask != null) asyncTask.cancel(true);
				asyncTask = null;
			}
		}
	}
	
	/**
	 * Shows the server's status description when present, otherwise a generic sorry/try-later
	 * toast. A null argument covers both a missing response and a network error.
	 */
	private void handleGroupBidsFailure(GroupBidsResponse res)
	{
		if(res == null)
		{
			displayToast(getString("Sorry") + " " + getString("PleaseTryLater"));
		}
		else if(res.getStatusDescription() != null)
		{
			displayToast(res.getStatusDescription());
		}
		else
		{
			displayToast(getString("Sorry") + " " + getString("PleaseTryLater"));
		}
	}

	/**
	 * Reads the selected request from the singleton, so callers set the selected index before
	 * calling. Logged-out users get a toast and this screen is popped.
	 */
	private void sendGroupBids()
	{
		try
		{
		mProgressBar.setVisibility(View.VISIBLE);
		
		if(LoginObj.isLoggedIn() == false)
		{
			displayToast(getString("PleaseGoBackLogin"));
			mCallbacks.popFragment(mFragmentName); 
			return;
		}
		String loc = Common.getInstance().getLocaleForLanguage();
		Map<String,String> params = new HashMap<String,String>();
		final String accountID = LoginObj.getAccountID();
		// Kept final so the listener can attach it to the response. It is null when no request is
		// selected.
		final String requestID = GroupAccountResults.getInstance().getSelectedGroupRequest() == null ? null : GroupAccountResults.getInstance().getSelectedGroupRequest().getReservationId();
		
		// With no selected request the screen is popped. A missing account id only shows a toast
		// and stays here.
		if(requestID == null)
		{
			// did not select a bid
			popDelayed();
			return;
		}
		
		if(accountID == null)
		{
			displayToast(getString("PleaseGoBackLogin"));
			return;
		}
				
		params.put("Account_ID", accountID);
		params.put("Posting_ID", requestID);
		// The version is the app version prefixed with "a", so 12 becomes "a12". The locale is
		// sent both here and in the URL query.
		params.put("Version", "a" + Common.getInstance().appVersion);
		params.put("Locale", loc);

		VolleyRequestGroupBids mJsonRequest = new VolleyRequestGroupBids("https://www.groupstays.example/Common/Services/Mobile/AccountServices.cfc?method=GetBids&Locale=" + loc,
				GroupBidsResponse.class, params, new Response.Listener<GroupBidsResponse>() {
			@Override
			public void onResponse(GroupBidsResponse res)
			{
				mProgressBar.setVisibility(View.GONE);
				if(res == null)
				{
					handleGroupBidsFailure(null);
				}
				else if(res.wasSuccessful() == false)
				{
					handleGroupBidsFailure(res);
				}
				else
				{
					// The request id is set on the response before the response is stored or
					// checked, so bid counts are taken for this request.
					res.setRequestID(requestID);
					
					// Only active or contacted bids count. With none, the response is dropped and
					// this screen stays.
					if(res.getNumberActiveOrContactedGroupBids(requestID)  == 0)
					{
						displayToast(getString("NoResultsFound"));
					}
					else
					{
						GroupAccountResults.getInstance().setGroupBidsResponse(res); 
						// Clears any earlier bid selection before the bids screen is shown.
						GroupAccountResults.getInstance().setSelectedGroupBid(null);
						
						mCallbacks.switchFragment(FragmentID.GroupViewBids.name());
					}
				}
			}
		},
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError response)
			{
				mProgressBar.setVisibility(View.GONE);
				System.out.println("GroupSummary sendGroupBids error = " + response.getLocalizedMessage());
				handleGroupBidsFailure(null);
				
			}
		});

		// Replaces any earlier tag, so onPause will cancel only this request kind.
		mRequestTagInProgress = "GroupBids";
		mJsonRequest.setTag(mRequestTagInProgress);
		VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(mJsonRequest);
		}catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Asks the server to deactivate or reactivate the selected request. The local status changes
	 * only after the server reports success.
	 */
	private void sendChangePostingStatus()
	{
		try
		{
		mProgressBar.setVisibility(View.VISIBLE);
		
		if(LoginObj.isLoggedIn() == false)
		{
			displayToast(getString("PleaseGoBackLogin"));
			mCallbacks.popFragment(mFragmentName); 
		    return;
		}
		
		String loc = Common.getInstance().getLocaleForLanguage();
		Map<String,String> params = new HashMap<String,String>();
		final String accountID = LoginObj.getAccountID();
		final String requestID = GroupAccountResults.getInstance().getSelectedGroupRequest() == null ? null : GroupAccountResults.getInstance().getSelectedGroupRequest().getReservationId();
		
		if(( requestID == null) || (accountID == null))
		{
			// did not select a bid
			popDelayed();
			return;
		}

		params.put("Account_ID", accountID);
		params.put("Posting_ID", requestID);	
				
		// Status "1" (active) requests "0". Any other value, including "0", requests "1".
		// getGroupStatus must not return null here.
		if(GroupAccountResults.getInstance().getSelectedGroupRequest().getGroupStatus().equalsIgnoreCase("1") == true) // '1' == active
			params.put("NewStatus", "0"); // deactivate
		else
			params.put("NewStatus", "1"); // reactivate or set to active
		
		params.put("Version", "a" + Common.getInstance().appVersion);
		params.put("Locale", loc);
		
		VolleyRequestChangePostingStatus mJsonRequest = new VolleyRequestChangePostingStatus("https://www.groupstays.example/Common/Services/Mobile/AccountServices.cfc?method=ChangePostingStatus&Locale=" + loc,
				ResponseBasic.class, params, new Response.Listener<ResponseBasic>() {
			@Override
			public void onResponse(ResponseBasic res)
			{
				mProgressBar.setVisibility(View.GONE);
				
				if(res == null)
				{
					handleChangePostingStatusFailure(res);
				}
				else if(res.wasSuccessful() == false)
				{
					handleChangePostingStatusFailure(res);
					
				}
				else
				{
					// For statuses "0" and "1" this flip mirrors the NewStatus sent above.
					GroupRequest groupRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
				
					// toggle the status of the selected group request
					if(groupRequest.getGroupStatus().equalsIgnoreCase("0"))
						groupRequest.setGroupStatus("1");
					else
						groupRequest.setGroupStatus("0");
					
					// Redraws the row so its button reads StopBids or Reactivate for the new
					// status.
					updateUI();
				}
			}
		},
				new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError response)
			{
				mProgressBar.setVisibility(View.GONE);
				System.out.println("GroupSummary sendChangePosting error = " + response.getLocalizedMessage());
				
				handleChangePostingStatusFailure(null);
			}
		});

		mRequestTagInProgress = "ChangePostingStatus";
		mJsonRequest.setTag(mRequestTagInProgress);
		VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(mJsonRequest);
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Same message choice as handleGroupBidsFailure, for the basic status-change response.
	 */
	private void handleChangePostingStatusFailure(ResponseBasic res)
	{
		if(res == null)
		{
			displayToast(getString("Sorry") + " " + getString("PleaseTryLater"));
		}
		else if(res.getStatusDescription() != null)
		{
			displayToast(res.getStatusDescription());
		}
		else
		{
			displayToast(getString("Sorry") + " " + getString("PleaseTryLater"));
		}
	}

	/**
	 * If details for the selected reservation were already fetched, opens the full request screen
	 * without a network call and returns true.
	 */
	private boolean switchScreensIfAlreadyRetrieved()
	{
		GroupRequest groupRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
		if(GroupAccountResults.getInstance().hasRetrievedFullBidRequest(groupRequest.getReservationId()) == true)
		{
			mCallbacks.switchFragment(FragmentID.FullRequest.name()); 
			return true;
		}
		return false;
	}
	/**
	 * The cache check runs before the login check, so already-fetched details open even when
	 * logged out. The progress bar is shown only once a request is actually sent.
	 */
	private void sendFullBidRequest()
	{
		try
		{
		GroupRequest groupRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
		final String requestID = groupRequest.getReservationId();
		
		if(switchScreensIfAlreadyRetrieved() == true)
	    	return;
		
		if(LoginObj.isLoggedIn() == false)
		{
			displayToast(getString("PleaseGoBackLogin"));
			mCallbacks.popFragment(mFragmentName);
		    return;
		}

		mProgressBar.setVisibility(View.VISIBLE);
		String loc = Common.getInstance().getLocaleForLanguage();
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("Reservation_ID", requestID);
		params.put("AccountType", "Group");
		params.put("Version", "a" + Common.getInstance().appVersion);
		params.put("Locale", loc);
		
		VolleyRequestFullBidRequest mJsonRequest = new VolleyRequestFullBidRequest("https://www.groupstays.example/Common/Services/Mobile/AccountServices.cfc?method=GetFullRequestDetails&Locale=" + loc,
				FullBidRequestResponse.class, params, new Response.Listener<FullBidRequestResponse>() {
			@Override
			public void onResponse(FullBidRequestResponse res)
			{
				mProgressBar.setVisibility(View.GONE);
				
				// Only a null response counts as failure here. Any non-null response is stored
				// whatever its status.
				if(res == null)
				{
					// unsuccessful
					displayToast(getString("Sorry") + ", " + getString("PleaseTryLater"));
					
				}
				else
				{
					// The response is tagged with its reservation id before it is stored, and
					// hasRetrievedFullBidRequest is later checked against an id.
					res.setRequestID(requestID);
					
					GroupAccountResults.getInstance().setFullBidRequestResponse(res);

					mCallbacks.switchFragment(FragmentID.FullRequest.name());
				}
			}
		},
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError response)
			{
				mProgressBar.setVisibility(View.GONE);
				displayToast(getString("Sorry") + ", " + getString("PleaseTryLater"));
				
			}
		});

		mRequestTagInProgress = "FullRequestDetails";
		mJsonRequest.setTag(mRequestTagInProgress);
		VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(mJsonRequest);
		}catch(Exception e){e.printStackTrace();}
	}

	private void SetupList()
	{
		groupSummaryList.setItemsCanFocus(true);
		// Assumes the host activity is an AppCompatActivity.
		groupSummaryAdapter = new TextAdapter((AppCompatActivity)getActivity());
		groupSummaryList.setAdapter(groupSummaryAdapter);
		
	}
	private void findAllViewsById()
	{
		groupSummaryList = (ListView)mView.findViewById(R.id.GroupSummaryListView);
		mProgressBar  = (ProgressBar)mView.findViewById(R.id.ProgressBarTop);
	}
	/**
	 * Built over the group summary's request list from the singleton at construction time. getView
	 * reads each row's request by position from the singleton rather than from the adapter's own
	 * item.
	 */
	class TextAdapter extends ArrayAdapter<Object>
	{
		final AppCompatActivity context;

		public TextAdapter(AppCompatActivity context) 
		{
			super(context,R.layout.hpgroupsummaryrow, GroupAccountResults.getInstance().getGroupSummaryResponse().getGroupRequests() );
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View rowView = null;
			ViewHolder viewHolder = null;
			// reuse views
			if (convertView == null) 
			{
				// Views are inflated and listeners attached only for new rows. The listeners read
				// the position from the button tag at click time, so a recycled row acts on the
				// request it currently shows.
				rowView = LayoutInflater.from(context).inflate(R.layout.hpgroupsummaryrow, parent, false);
				// configure view holder
				viewHolder = new ViewHolder();
				
				viewHolder.viewBids = (Button)rowView.findViewById(R.id.ViewBidsButton);
				viewHolder.stopBids = (Button)rowView.findViewById(R.id.StopBidsButton);
				viewHolder.viewRequest = (Button)rowView.findViewById(R.id.ViewRequestButton);
				
				viewHolder.requestId = (TextView)rowView.findViewById(R.id.RequestId);
				viewHolder.cityState = (TextView)rowView.findViewById(R.id.CityState);
				viewHolder.checkInOut = (TextView)rowView.findViewById(R.id.CheckInOut);
				viewHolder.numRooms = (TextView)rowView.findViewById(R.id.NumRooms);
				viewHolder.groupType = (TextView)rowView.findViewById(R.id.GroupType);
				viewHolder.numBids = (TextView)rowView.findViewById(R.id.NumBids);
				
				viewHolder.viewBids.setOnClickListener(new Button.OnClickListener() {
				    @Override
				    public void onClick(View v) 
				    {
				    	// get the position
				    		int pos = ((Integer)v.getTag()).intValue();
				    		GroupAccountResults.getInstance().setSelectedRequestIndex(pos);
				    		
				    		sendGroupBids();
				    }
				});
				viewHolder.viewRequest.setOnClickListener(new Button.OnClickListener() {
				    @Override
				    public void onClick(View v) 
				    {
				    	// get the position
				    		int pos = ((Integer)v.getTag()).intValue();
				    		GroupAccountResults.getInstance().setSelectedRequestIndex(pos);
				    		sendFullBidRequest();
				    }
				});
				viewHolder.stopBids.setOnClickListener(new Button.OnClickListener() {
				    @Override
				    public void onClick(View v) 
				    {
				    	// get the position
				    	int pos = ((Integer)v.getTag()).intValue();
				    	GroupAccountResults.getInstance().setSelectedRequestIndex(pos);
				    		
				    	sendChangePostingStatus();
				    }
				});
				
				rowView.setTag(viewHolder);
				
			} 
			else 
			{
				viewHolder = (ViewHolder)convertView.getTag();
				rowView = convertView;
			}

			// Tags are refreshed on every bind, which keeps recycled buttons pointing at the
			// current position.
			viewHolder.viewBids.setTag(Integer.valueOf(position));
			viewHolder.stopBids.setTag(Integer.valueOf(position));
			viewHolder.viewRequest.setTag(Integer.valueOf(position));
			
			viewHolder.viewBids.setText(getString("ViewBids"));
			viewHolder.viewRequest.setText(getString("ViewRequest"));

			GroupRequest groupRequest = GroupAccountResults.getInstance().getGroupRequest(position);
			// "1" means active and shows StopBids in blue. Any other status shows Reactivate in
			// green. The color is skipped when the fragment has no activity.
			if(groupRequest.getGroupStatus().equalsIgnoreCase("1"))
			{
				// 1 == active
				viewHolder.stopBids.setText(getString("StopBids"));
				if (getActivity() != null)
				{
					viewHolder.stopBids.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_cornflower));
				}
			}
			else
			{
				// 0 == not active
				viewHolder.stopBids.setText(getString("Reactivate"));
				if (getActivity() != null)
				{
					viewHolder.stopBids.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
				}
			}
			
			viewHolder.requestId.setText(getString("ReservationIDAbbreviation") + ": " + groupRequest.getReservationId());
			viewHolder.cityState.setText(groupRequest.getCity());
			viewHolder.checkInOut.setText(groupRequest.getCheckin() + " - " + groupRequest.getCheckout());
			viewHolder.numRooms.setText(groupRequest.getRoomsPerNight() + " " + getString("Rooms"));
			viewHolder.groupType.setText(groupRequest.getGroupType());
			viewHolder.numBids.setText(groupRequest.getNumberBidsAvailable() +  " " + getString("HotelBids") );

			return rowView;
		}
	}
	/**
	 * Holds a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
	    Button viewBids;
	    Button stopBids;
	    Button viewRequest;
	    TextView requestId;
	    TextView cityState;
	    TextView checkInOut;
	    TextView numRooms;
	    TextView groupType;
	    TextView numBids;
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.actionbar_groupsummary, menu);
		MenuItem item = menu.findItem(R.id.menu_item_logoff);
		// The log-off item's title is replaced with the localized text.
		item.setTitle(getString("LogOff"));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean ret = true;
		switch (item.getItemId()) 
		{
			// Home is reported as handled but does nothing here.
			case androidx.appcompat.R.id.home:
				break;
			case R.id.menu_item_logoff:
				// Logs off, records that log-off was pressed, and then pops this screen.
				LoginObj.logOff();
				LoginObj.setLogoffPressed(true);
				displayToast(getString("LogOff"));
				
				mCallbacks.popFragment(mFragmentName);
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

}
