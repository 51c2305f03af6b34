/*
 * Shows the hotel bids placed on the currently selected group request as a scrolling list, where
 * each row shows the rate, taxes, stars, address, a hotel photo in a web view, and buttons for
 * map, comments, policies, decline, contact, phone, email and hotel info. Bid data and the
 * selected request or bid live in the GroupAccountResults singleton; this screen only reads them,
 * reorders them into sortedBids and marks pending declined or contacted bids. onResume and
 * updateUI rebuild sortedBids and attach BidListAdapter, whose getView fills recycled rows through
 * the populate methods. Opening hotel info chains two network requests, first the hotel profile
 * and then the group hotel details, before switching to the hotel screen. In-flight requests are
 * tracked by tag so the lifecycle callbacks can cancel them.
 */
package com.pririra.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelIdTypeID;
import com.pririra.data.HotelProfile;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestGroupHotel;
import com.pririra.request.VolleyRequestHotelProfile;
import com.pririra.response.GroupBid;
import com.pririra.response.GroupHotel;
import com.pririra.response.GroupHotelResponse;
import com.pririra.response.GroupRequest;
import com.pririra.response.LoginResponse;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.LoginObj;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GroupViewBidsFragment extends BaseFragment {
	/**
	 * Created once per list and reused; updateUI and onResume set it back to null or detach it
	 * when the bid set changes, so setupListView builds or reattaches it.
	 */
	private BidListAdapter bidListAdapter;
	private ProgressBar mProgressBar;
	private ListView bidsListView;
	/**
	 * Bids in display order: contacted (accepted) bids first, then active ones, with declined bids
	 * left out. It is null when the request has no bids, and every row listener indexes into it by
	 * the position stored in a view tag.
	 */
	private GroupBid[] sortedBids = null;
	/**
	 * Reservation id of the request that sortedBids was built for; updateUI compares it with the
	 * current selection to tell whether the list must be rebuilt.
	 */
	private String sortedBidsGroupRequestID = null;
	/**
	 * Tag of the pending group hotel request, non-null only while that request is in the queue, so
	 * onPause and onStop know there is something to cancel.
	 */
	private String mRequestTagInProgress;
	/**
	 * Tag of the last hotel profile request, which is the hotel id itself; onDestroyView cancels
	 * by it.
	 */
	private String mProfileRequestTag;
	
	/**
	 * Three-state cache for isWideDetailView: it starts at kUndefined and is resolved on the first
	 * row that has a photo, so the layout check runs once per fragment instance.
	 */
	private int wideDetailView;
	private static final int kUndefined = 0;
	private static final int kIsWideDetail = 1;
	private static final int kNotWideDetail = 2;


	/**
	 * Scroll state of the bids list, captured just before each switch to the hotel screen.
	 */
	private Parcelable bidsListState = null;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {		
		try
		{
			// The base call runs first so the shared fields it sets up are in place before this
			// fragment fills in its own name, menu flag and layout.
			super.onCreateView( inflater, container, savedInstanceState );
			mFragmentName = FragmentID.GroupViewBids.name();
			setHasOptionsMenu( true );
			glob = Common.getInstance();			
			// The cell views are not looked up here; findAllViewsById runs in onResume or updateUI
			// once the layout exists.
			mView = inflater.inflate( R.layout.hpgroupviewbids, container, false );
		}
		catch ( Exception ee )
		{
			// On a failure mView may stay null, and onResume then skips the list setup and shows
			// the no results toast.
			ee.printStackTrace();
			crashErrorHandling( ee, "GroupViewBids onCreateView", 0 );
		}
		return mView;
	}


    @Override
    public void onResume()
    {
    	try
    	{
    		super.onResume();
    		boolean hasResults;

    		GroupRequest selectedRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
    		// A missing selection counts as zero bids, which sends the screen straight to the no
    		// results path below.
    		int numberBids = (selectedRequest == null) ? 0 : GroupAccountResults.getInstance().getNumberHotelBids(selectedRequest.getReservationId());
    		hasResults = false;

    		// The list is built only when the layout was inflated and the selected request has at
    		// least one bid.
    		if ( mView != null && numberBids != 0 )
    		{
    			findAllViewsById();
    			
    			// When a decline or contact was recorded on another screen, the old adapter is
    			// dropped so setupListView builds a fresh one over the rebuilt array.
    			if (updateBidArrayWithContactedOrDeclined())
    			{
    				bidsListView.setAdapter(null);
					bidListAdapter = null;
    			}	
				// Must run before getTitle and setupListView, because both read sortedBids.
				setupBidArray();
				mProgressBar.setVisibility( View.GONE );
				setupView();

				mCallbacks.setTitle( getTitle() );
    			
    			setupListView();
    			// The request can have bids yet still yield an empty list, for example when every
    			// bid was declined; that case also counts as no results.
    			hasResults = (sortedBids != null && sortedBids.length != 0 );
    		}
    		
    		// With nothing to show, the user gets a toast and the fragment is popped after a delay
    		// instead of showing an empty list.
    		if ( !hasResults ){
    			displayToast( getString( "NoResultsFound" ) );
    			popDelayed();    			
    		}
    	} 
    	catch ( Exception ee ) 
    	{
			crashErrorHandling( ee, "GroupViewBidsFragment onResume", 1 );
    	}
    }

    @Override
    public void onPause()
	{
    	// The base class is paused first; the cleanup below is wrapped so that a failure in it
    	// cannot break the pause.
    	super.onPause();
		try
		{		
			// The shared CheckRates data is kept only when its profile belongs to the hotel of the
			// selected bid, so the hotel screen can reuse it.
			if (!isCurrentHotelFacts())
			{
				// clearing the Check Rates Results because using same objects as CheckRates
				CheckRatesResults.getInstance().resetCheckRatesResults(true, true);

			}

			// A group hotel request still in the queue is cancelled and the spinner hidden, so its
			// callback cannot switch screens after the user has left.
			if ( mRequestTagInProgress != null ) 
			{
				mProgressBar.setVisibility(android.widget.ProgressBar.GONE);
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);
				mRequestTagInProgress = null;
			}
		}
		catch ( Exception e ){e.printStackTrace();}
	}

	/**
	 * Returns true when the hotel profile held in CheckRatesResults was requested for the same
	 * hotel id as the selected bid, comparing without case. Either side missing gives false; for
	 * example bid hotel "123" and profile id "123" give true, while a null profile gives false.
	 */
	private boolean isCurrentHotelFacts( ) {
		String HotelId_GroupBid = null;
		GroupBid group_bid = GroupAccountResults.getInstance().getSelectedGroupBid();
		if (group_bid != null)  {
			// Concatenating with the empty string turns the id into text without calling a method
			// on it.
			HotelId_GroupBid = "" + group_bid.getHotelId();
		}
		String HotelId_CheckRates = null;
		HotelProfile hotelProfile_Checkrates = CheckRatesResults.getInstance().getHotelProfile();
		if (hotelProfile_Checkrates != null)  {
			HotelId_CheckRates = hotelProfile_Checkrates.getRequestHotelId();
		}
		if (HotelId_GroupBid != null &&
				HotelId_CheckRates != null &&
				HotelId_GroupBid.equalsIgnoreCase(HotelId_CheckRates)) {
			return true;
		}
		return false;
	}
    
    @Override
	public void onStop() 
	{
    	// cancel the request if not yet done. this might occur if user starts 
    	// request queue and then clicks go back without getting response
    	if ( mRequestTagInProgress != null ) 
    	{
    		// Same cancellation as in onPause, repeated here for a stop that does not go through
    		// that path while a request is still queued.
    		mProgressBar.setVisibility( android.widget.ProgressBar.GONE );
    		VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll( mRequestTagInProgress );
    		mRequestTagInProgress = null;
    	}
    	super.onStop();
	}
    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	// Detaching the adapter lets the list drop its rows, whose web views and listeners refer
    	// back to this fragment.
    	if ( bidsListView != null ) bidsListView.setAdapter( null );
    	// The profile request is left running through pause and stop and cancelled only here, once
    	// the view goes away.
    	if ( mProfileRequestTag != null )
    	{
    		VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll( mProfileRequestTag );
    		mProfileRequestTag = null;
    	}
    }
	
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) 
	{
		// Stores where the user came from and which request was selected, under the keys
		// "FROMSCREEN" and "REQUESTINDEX", before the base class saves its own state.
		savedInstanceState.putInt( "FROMSCREEN", glob.mFromScreen );
		savedInstanceState.putInt( "REQUESTINDEX", GroupAccountResults.getInstance().getSelectedRequestIndex() );
		super.onSaveInstanceState( savedInstanceState );
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) 
	{
		super.onCreateOptionsMenu( menu, inflater );
		inflater.inflate( R.menu.actionbar_groupviewbids, menu );
		// The refresh item's title is replaced with the localized "Renew" text after the menu is
		// inflated.
		menu.findItem( R.id.menu_item_refresh ).setTitle( getString( "Renew" ) );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) 
	{
		int itemId = item.getItemId();
		// The home item is consumed here without any action, so nothing further handles it.
		if ( itemId == androidx.appcompat.R.id.home )
		{
			return true;
		}
		else if ( itemId == R.id.menu_item_refresh )
		{
			// The refresh flag is set before popping, so the screen left behind can see that the
			// bids must be fetched again.
			GroupAccountResults.getInstance().setRefreshBidsPending( true ); 
			mCallbacks.popFragment(mFragmentName);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Builds the multi-line policies text shown under the Policies button, one sentence per rule,
	 * each ending in ".\n". For example an empty cutoff, attrition "80", empty cancellation, fees
	 * "0", deposit "500" in USD and empty expiration give the lines for MayBookAnytime,
	 * ResponsibleForAtLeast 80% OfRoomBlock, NoMiscFees, and "$500" followed by the deposit type
	 * and isRequiredAsDeposit.
	 */
	private String buildPoliciesFromBidEntry( GroupBid bidEntry )
	{
		if ( bidEntry == null ) return "";
		
		String policies = "";

		// An empty cutoff means no booking deadline; otherwise the cutoff text is placed between
		// the MustBook and DaysBeforeCheckin strings.
		if ( bidEntry.getCutoffDays().isEmpty() ) 
		{
			policies = getString( "MayBookAnytime" ) + ".\n";
		}
		else
		{
			policies = getString( "MustBook" ) + " " + bidEntry.getCutoffDays() + " " + getString( "DaysBeforeCheckin" ) + ".\n";
		}
		
		// An attrition of "0" is treated like an empty one, meaning the group is not charged for
		// unbooked rooms.
		if ( bidEntry.getAttrition().isEmpty() || bidEntry.getAttrition().equalsIgnoreCase( "0" ) )
		{
			policies += getString( "NotResponsibleUnbooked" ) + ".\n"; 
		}
		else
		{
			policies += getString( "ResponsibleForAtLeast" ) + " " + bidEntry.getAttrition() + "% " + getString( "OfRoomBlock" ) + ".\n";
		}

		// A cancellation text longer than 10 characters that contains "No cancell" is shown as it
		// stands; an empty one adds nothing; any other text is prefixed with the MayCancel string.
		if ( bidEntry.getCancellation().length() > 10 && bidEntry.getCancellation().indexOf( "No cancell" ) != -1 )
		{
			policies += bidEntry.getCancellation() + ".\n"; 
		}
		else if ( bidEntry.getCancellation().length() <= 0 )
		{
			policies += "";
		}
		else
		{
			policies += getString( "MayCancel" ) + " " + bidEntry.getCancellation() + ".\n";
		}
		
		// Fees of "", "0" or "0.0" all count as no fees; any other value is shown as a nightly
		// flat amount.
		if ( bidEntry.getFees().isEmpty() || bidEntry.getFees().equalsIgnoreCase( "0" ) || bidEntry.getFees().equalsIgnoreCase( "0.0" ) )
		{
			String unlisted = getString( "NoMiscFees" ) + ".\n";
			policies += unlisted;
		}
		else 
		{
			// Only USD amounts get a "$" prefix; other currencies show the bare number.
			if ( bidEntry.getCurrency().equals( "USD" ) )
			{
				policies += "$" + bidEntry.getFees() + " " + getString("NightlyFeesFlatTaxes") + ".\n";
			}
			else
			{
				policies += bidEntry.getFees() + " " + getString("NightlyFeesFlatTaxes") + ".\n";
			}
		}
		
		if ( bidEntry.getDeposit().isEmpty() || bidEntry.getDeposit().equalsIgnoreCase( "0" ) ) 
		{
			policies += getString( "NoDepositRequired" ) + ".\n";
		} 
		else 
		{
			if ( bidEntry.getCurrency().equals( "USD" ) )
			{
				policies += "$" + bidEntry.getDeposit() + " " + bidEntry.getDepositType() + " " + getString("isRequiredAsDeposit") + ".\n";
			}
			else
			{
				policies += bidEntry.getDeposit() + " " + bidEntry.getDepositType() + " " + getString("isRequiredAsDeposit") + ".\n";
			}
		}
		
		String expirationStr = "";
		// The trimmed expiration is what is shown, while the emptiness test below uses the
		// untrimmed text.
		String expire = bidEntry.getExpiration().trim();
		
		// The offer-valid line is added only when an expiration exists, and it names the date the
		// bid was posted.
		if ( bidEntry.getExpiration().length() > 0 )
		{
			// show the posted date in a shorter format when it can be parsed
			String posted = bidEntry.getDatePosted();
			try
			{
				// Parses a posted date written as full month name, comma, day, year and a 12-hour
				// time, then reformats it as short month, day and year; any parse failure leaves
				// the posted text as received.
				SimpleDateFormat starformat = new SimpleDateFormat("MMMM, dd yyyy hh:mm:ss", Locale.getDefault());
				Date dateval = starformat.parse(bidEntry.getDatePosted());

				SimpleDateFormat normalformat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
				posted = normalformat.format(dateval);
			}
			catch( Exception e )
			{
				// stick with default
			}
			expirationStr = getString( "OfferGoodFor" ) + " " + expire + " " + getString("after") + " " + posted + ".\n";
		}

		// The expiration line always comes last, after the policy lines.
		return ( policies + expirationStr );	
	}
	
	
	@Override
	protected void crashErrorHandling( Exception ee, String extra, int mode )
	{
		try
		{
			// Adds the logged-in account and the selected bid's hotel to the report text before
			// handing it to the base handler.
			glob = Common.getInstance();
			LoginResponse login = LoginObj.getLoginResponse();
			if ( login != null )
				extra += "\n user=" + login.getUserName() + " type=" + login.getAccountType() + " id=" + login.getAccountID();
			
			GroupBid selected = GroupAccountResults.getInstance().getSelectedGroupBid();
			if ( selected != null && selected.getHotelName() != null )
			{
				extra += " hotel=" + selected.getHotelName();
			}
			
		}
		catch( Exception eee )
		{
			// A failure while gathering that extra detail is printed and otherwise ignored.
			eee.printStackTrace();
		}
		finally 
		{
			// Runs in finally so the original exception is always passed on, with whatever detail
			// was collected before any failure.
			super.crashErrorHandling( ee, extra, mode );
		}
	}
	
	private void findAllViewsById()
	{
		try
		{
			// Both views come from the inflated layout, so this needs mView to be set; onResume
			// and updateUI call it before touching the list or spinner.
			bidsListView = (ListView) mView.findViewById( R.id.BidsListView );
			mProgressBar = (ProgressBar) mView.findViewById( R.id.ProgressBarTop );
		}
		catch ( Exception ee )
		{
			ee.printStackTrace();
			crashErrorHandling( ee, "GroupViewBids findAllViewsById ", 0 );
		}
	}
	
	/**
	 * The response is not inspected; a null response, an unsuccessful one and a network error all
	 * end in the same try-later toast.
	 */
	private void handleGroupHotelFailure( GroupHotelResponse response )
	{
		displayToast( getString( "Sorry" ) + " " + getString( "PleaseTryLater" ) );
	}
	
	/**
	 * Returns true when the group hotel details already held in GroupAccountResults are for the
	 * bid's hotel, comparing ids without case; any exception while checking counts as false.
	 */
	private boolean isCurrentHotelDetails( GroupBid bid )
	{
		// tell if the correct hotel is configured in GroupAccountResults
		boolean currentHotel = false;
		
		try
		{
			if ( bid != null )
			{
				String requestHotelID = bid.getHotelId();
				GroupHotel existingHotel = GroupAccountResults.getInstance().getGroupHotel();
				if ( existingHotel != null && requestHotelID.equalsIgnoreCase( existingHotel.getHotelId() ) )
					currentHotel = true;
			}
		}
		catch ( Exception e ){e.printStackTrace();}
		
		return currentHotel;
	}
	
	/**
	 * Unlike isCurrentHotelFacts, this compares ids with exact case and treats an empty id on
	 * either side as no match.
	 */
	private boolean isCurrentHotelProfile( GroupBid bid )
	{
		// tell if the correct hotel is configured in CheckRatesResults for HotelProfile
		
		if ( bid != null )
		{
			String requestHotelID = bid.getHotelId();
			if ( requestHotelID != null && !requestHotelID.isEmpty() )
			{
				HotelProfile existingHotel = CheckRatesResults.getInstance().getHotelProfile();
				if ( existingHotel != null && existingHotel.getRequestHotelId() != null && !existingHotel.getRequestHotelId().isEmpty() ) 
				{
					if ( requestHotelID.equals( existingHotel.getRequestHotelId() ) )
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Opens the hotel screen only once both the hotel profile and the group hotel details match
	 * the bid; each missing piece is fetched first, and the response handlers continue the chain.
	 */
	private void gotoGroupViewHotelAfterGettingData( GroupBid selectedBid )
	{
		// first see if there is the correct HotelProfile,
		// if not we get it and then check GroupHotel in the callback
		if ( !isCurrentHotelProfile( selectedBid ) )
			sendRequestHotelProfileForBid( selectedBid );
		else if ( !isCurrentHotelDetails( selectedBid ) ) 
			sendGroupHotelRequest( selectedBid );
		else 
		{
			// The list's scroll state is saved right before the switch, in the same way as at the
			// other two switch points.
			bidsListState = bidsListView.onSaveInstanceState();			
			mCallbacks.switchFragment( FragmentID.GroupViewHotel.name() );
		}
	}
	
	/**
	 * Continues the chain after the profile step: success keeps the downloaded profile, failure
	 * falls back to a profile built from the bid, and both go on to fetch the group hotel details.
	 * A null bid or hotel id stops the chain here.
	 */
	private void handleHotelProfileRetrieved( boolean wasSuccessful, GroupBid selectedBid )
	{
		if ( selectedBid != null && selectedBid.getHotelId() != null )
		{
			if ( !wasSuccessful ) // build a profile from the bid data instead
				setupHotelProfile( selectedBid );
			
			// always try to get the GroupHotel object also
			sendGroupHotelRequest( selectedBid );
		}
	}
	
	/**
	 * Requests the hotel profile for the bid's hotel id and stores it in CheckRatesResults. Every
	 * outcome, success, failed response, network error or exception, ends in
	 * handleHotelProfileRetrieved, so the chain to the hotel screen always moves on.
	 */
	private void sendRequestHotelProfileForBid( final GroupBid selectedBid )
	{
		// the GroupBid hotel id is a PririRa Groups hotel id
		
		try 
		{
			String HPGroupsHotelId = null;
			if ( selectedBid != null )
				HPGroupsHotelId = selectedBid.getHotelId();

			// An id that is null, empty or "0" cannot be looked up, so the fallback path runs at
			// once.
			if ( HPGroupsHotelId == null || HPGroupsHotelId.isEmpty() || HPGroupsHotelId.equals( "0" ) ) 
			{
				handleHotelProfileRetrieved( false, selectedBid );
			}
			
			String url = "https://www.lodgingservice.example/Common/Services/Mobile/Individual.cfc?method=GetHotelProfile&HotelID=" + HPGroupsHotelId;
			// The profile is asked for by a PririRa Groups hotel id, type 11, to match the
			// HotelIdTypeID.PririRaGroups set on the response.
			url += "&HotelIDTypeID=11";
			// Locale, source and app version are added as query parameters after the hotel id and
			// id type.
			url += "&Locale=" + glob.getLocaleForLanguage();
			url += "&sc=androidApp";
			url += "&wv=" + Common.getInstance().appVersion;
			System.out.println( "GVB sendRequestHotelProfile " + url );
			
			// need a final variable that can be accessed from the inline class
			final String finalHotelId = HPGroupsHotelId;
			VolleyRequestHotelProfile hoteljsonreq = new VolleyRequestHotelProfile(
					url,
					HotelProfile.class,
					null,
					new Response.Listener<HotelProfile>() 
					{
						@Override
						public void onResponse( HotelProfile response ) 
						{ 
							// Only a response that reports success is kept; a null or failed one
							// goes down the fallback path.
							if ( response != null && response.wasSuccessful() )
							{
								// populate the hotelid 
								response.setRequestHotelId( finalHotelId, HotelIdTypeID.PririRaGroups );
								
								// save in a singleton
								CheckRatesResults.getInstance().setHotelProfile( response );
								handleHotelProfileRetrieved( true, selectedBid );
							}
							else
								handleHotelProfileRetrieved( false, selectedBid );							
						}
					},  
					new Response.ErrorListener() 
					{ 
       	            	@Override 
       	            	public void onErrorResponse( VolleyError error )
       	            	{ 
       	            		handleHotelProfileRetrieved( false, selectedBid );							
       	            	} 
					} );
			// This request is tagged with the hotel id, so the cancelAll calls in onPause and
			// onStop do not cancel it; onDestroyView cancels it when the screen goes away.
			hoteljsonreq.setTag( finalHotelId );
			// Remembering the tag lets onDestroyView cancel the request; a newer request
			// overwrites it, so only the latest can be cancelled there.
			mProfileRequestTag = finalHotelId;
			VolleyHandler.getInstance( MyApplication.getAppContext() ).addToRequestQueue( hoteljsonreq );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			crashErrorHandling( e, "GroupViewBids sendRequestHotelProfile ", 1 );
			handleHotelProfileRetrieved( false, selectedBid );
		}		
	}
	
	/**
	 * Fetches the group hotel details for the bid and then opens the hotel screen. A null bid pops
	 * this screen; details already retrieved for that hotel skip the network call.
	 */
	private void sendGroupHotelRequest( GroupBid selectedBid )
	{
		// Get the hotel Details for the Group Hotel
		try
		{	       
			if (selectedBid == null ) {
				popDelayed();
				return;
			}
			String hotelID = selectedBid.getHotelId();
			if ( GroupAccountResults.getInstance().hasRetrievedHotel( hotelID ) )
			{
				bidsListState = bidsListView.onSaveInstanceState();			
				mCallbacks.switchFragment( FragmentID.GroupViewHotel.name() );
				return;
			}
			else
			{
				// The spinner stays on until the response or error handler hides it.
				mProgressBar.setVisibility( View.VISIBLE );		
				String locale = Common.getInstance().getLocaleForLanguage();
				Map<String, String> headers = new HashMap<>();
				
				// The hotel id, app version prefixed with "a", and locale go in request headers,
				// while the locale also goes in the URL.
				headers.put( "Hotel_ID", hotelID );
				headers.put( "Version", "a" + Common.getInstance().appVersion );
				headers.put( "Locale", locale );
			
				String url = "https://www.lodgingservice.example/Common/Services/Mobile/AccountServices.cfc?method=GetHotelDetails&Locale=" + locale;  
				VolleyRequestGroupHotel jsonReq = null;
				jsonReq = new VolleyRequestGroupHotel(
					url, 
					GroupHotelResponse.class, 
					headers, 
					new Response.Listener<GroupHotelResponse>() {  
						@Override
						public void onResponse( GroupHotelResponse response ) { 
							// The request is finished, so the tag is cleared first, which stops
							// onPause and onStop from trying to cancel it.
							mProgressBar.setVisibility( View.GONE );
							mRequestTagInProgress = null;
        	            	if ( response == null )
        	            	{
        	            		handleGroupHotelFailure( null );
        	            	}
        	            	else if ( !response.wasSuccessful() )
        	            	{
        	            		handleGroupHotelFailure( response );
        	            	}
        	            	else
        	            	{
        	            			// remember which hotel id was requested for this response
        	            			response.setHotelIdRequested( hotelID );
        	            			GroupAccountResults.getInstance().setGroupHotelResponse( response );
        	            			// The details are saved in GroupAccountResults before the
        	            			// switch, so the hotel screen reads this response from there.
        	            			bidsListState = bidsListView.onSaveInstanceState();			
        	            			mCallbacks.switchFragment( FragmentID.GroupViewHotel.name() );
        	            	}
						} 
					}, 
					new Response.ErrorListener() {
						@Override
    	            	public void onErrorResponse( VolleyError error ) { 
    	        			mProgressBar.setVisibility( View.GONE );
        	            	System.out.println( "GroupViewBids getHotelDetails error = " + error.getLocalizedMessage() );
        	            	handleGroupHotelFailure( null );
    	            } 
					} );
				// A fixed tag is used, so the cancelAll calls in onPause and onStop match any
				// group hotel request from this fragment.
				mRequestTagInProgress = "GroupHotel";
				jsonReq.setTag( mRequestTagInProgress );
				VolleyHandler.getInstance( MyApplication.getAppContext() ).addToRequestQueue( jsonReq );
			}
		} catch ( Exception e ){ e.printStackTrace(); }
	}
	
	/**
	 * Builds the action bar title from the bid count, for example 3 bids give "3" followed by the
	 * HotelBids text; on tablets with a selected request, " - " plus the Request text and its
	 * reservation id is appended.
	 */
	private String getTitle( )
	{
		// set the title on the action bar
		String title = "";
		
		try
		{
			GroupRequest selectedRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
			String prefix = "";
			// Counts the filtered sortedBids rather than the raw bid total, so declined bids are
			// not counted.
			if ( sortedBids != null )  prefix = sortedBids.length + " " + getString( "HotelBids" );
			
			// on tablets also show the request id
			if ( glob.isTablet( getActivity() ) && selectedRequest != null )
			{
				prefix += " - " + getString( "Request" ) + " " + selectedRequest.getReservationId();
				title = prefix;
			}
			else
			{
				title =  sortedBids.length + " " + getString( "HotelBids" );
			}
		}
		catch( Exception e )
		{
			crashErrorHandling( e, "GroupViewBidsFragment getTitle", 1 );		
		}
		
		return title;
	}
	
	/**
	 * Calls the phone number of the bid selected by the phone button; the listener sets that
	 * selection just before calling this.
	 */
	private void PhoneHotelContact() {

		try {
			GroupBid currentBid = GroupAccountResults.getInstance().getSelectedGroupBid();
			if ( currentBid != null && currentBid.getPhone() != null)
			{
				// The number is trimmed before it is handed on to the permission check and the
				// call.
				checkPermissionAndMakePhoneCall(currentBid.getPhone().toString().trim() );
			}
		} catch (ActivityNotFoundException activityException) {
			// Only the case of no app being able to place the call is caught here, and it is only
			// logged.
			Log.e("GroupViewBid", "Phone call failed.. no activity found");
		}
	}

	/**
	 * Fills the parts of a row shared by active and contacted bids. It runs for every getView
	 * call, so every field is either set or cleared to keep a recycled row from showing the
	 * previous bid's values.
	 */
	private void populateCommonBidFields( ViewHolderGroupViewBids viewHolder, GroupBid bidEntry )
	{
		try
		{
			// The three buttons carry the whole holder as their tag, since their shared listeners
			// need the row's current position and its comments and policies views.
			viewHolder.mapButton.setTag(viewHolder);
			viewHolder.commentsButton.setTag( viewHolder );
			viewHolder.policiesButton.setTag( viewHolder );
			
			viewHolder.mapButton.setText( getString( "Map" ) );
			viewHolder.commentsButton.setText( getString( "Comments" ) );
			viewHolder.policiesButton.setText( getString( "PoliciesFees" ) );
			
			viewHolder.mapButton.setText( getString( "Map" ) );
			viewHolder.commentsButton.setText( getString( "Comments" ) );
			viewHolder.policiesButton.setText( getString( "PoliciesFees" ) );
	
			viewHolder.hotelName.setText( bidEntry.getHotelName() );
			// The score is shown out of 100, for example a score of 85 gives the GroupScore text
			// followed by "85/100".
			viewHolder.scorelabel.setText( getString( "GroupScore" ) + ' ' + bidEntry.getHotelScore() + "/100" );
	        
			String areaText = bidEntry.getArea();
			// A missing or empty area adds nothing; otherwise the area appears in square brackets
			// at the end of the address.
			if ( areaText == null || areaText.length() <= 0 ) areaText = "";
			else areaText = "[" + bidEntry.getArea()+ "]";
			
			String address = bidEntry.getAddress() + ", " + bidEntry.getCity()+ " " + bidEntry.getState() + " " + bidEntry.getZip() + " " + areaText;
			viewHolder.address.setText( address );
			
			// Each of the five stars turns yellow when the rating reaches its number; for example
			// a rating of 3.5 gives three yellow stars and two gray ones, and ratings below 1 give
			// all gray.
			double rating = bidEntry.getRating();
	        if ( rating >= 1 )
	        	viewHolder.stars1image.setImageResource( R.drawable.yellowstar10 );
		    else
		    	viewHolder.stars1image.setImageResource( R.drawable.graystar10 );
	        if ( rating >= 2 )
	        	viewHolder.stars2image.setImageResource( R.drawable.yellowstar10 );
		    else
		    	viewHolder.stars2image.setImageResource( R.drawable.graystar10 );
	        if ( rating >= 3 )
	        	viewHolder.stars3image.setImageResource( R.drawable.yellowstar10 );
		    else
		    	viewHolder.stars3image.setImageResource( R.drawable.graystar10 );
	        if ( rating >= 4 )
	        	viewHolder.stars4image.setImageResource( R.drawable.yellowstar10 );
		    else
		    	viewHolder.stars4image.setImageResource( R.drawable.graystar10 );
	        if ( rating >= 5 )
	        	viewHolder.stars5image.setImageResource( R.drawable.yellowstar10 );
		    else
		    	viewHolder.stars5image.setImageResource( R.drawable.graystar10 );
	        
	        
			// The rate is converted to float for the currency formatter together with the bid's
			// currency code.
			viewHolder.offerRate.setText( Common.getLocalCurrencyWithCode( (float)bidEntry.getBid(), bidEntry.getCurrency()) );
			// A weekend rate above 0 turns the single rate into two labelled rates, weekdays and
			// weekends; otherwise both titles are hidden and the weekend amount is cleared.
			if ( bidEntry.getWeekendRate() > 0 ) {
				viewHolder.offerRateTitle.setText( getString( "Weekdays" ) );
				viewHolder.weekendOfferRate.setText( Common.getLocalCurrencyWithCode( (float)bidEntry.getWeekendRate(), bidEntry.getCurrency()) );
				viewHolder.weekendOfferTitle.setText( getString( "Weekends" ) );
				viewHolder.offerRateTitle.setVisibility( View.VISIBLE );
				viewHolder.weekendOfferTitle.setVisibility( View.VISIBLE );
			} else {
				viewHolder.offerRateTitle.setVisibility( View.GONE );
				viewHolder.weekendOfferTitle.setVisibility( View.GONE );
				viewHolder.weekendOfferRate.setText( "" );
			}
			// The taxes label is set only when taxes are above 0. It is cleared otherwise, so
			// a recycled row does not show the previous bid's taxes.
			if ( bidEntry.getTotalTaxes() > 0 ){
				// The tax percentage is shown with two decimals, for example 12.5 gives "+ 12.50%"
				// followed by the Taxes text.
				String taxes = String.format( Locale.getDefault(),"%.2f", bidEntry.getTotalTaxes() );
				viewHolder.taxes.setText( "+ " + taxes + "% " + getString( "Taxes" ) );
			} else {
				viewHolder.taxes.setText( "" );
			}
			
			viewHolder.commentsTextView.setText( bidEntry.getComments() );
		}
	      catch ( Exception e )
		  {
			  crashErrorHandling( e, "GroupViewBids populateCommonBidIds ", 1 );
		  }
	}
			
	/**
	 * Shows the bid's hotel photo in the row's web view by loading a small HTML page that wraps
	 * the image, or a bundled hotel drawing when the bid has no photo.
	 */
	private void populateImage( ViewHolderGroupViewBids viewHolder, GroupBid bidEntry )
	{
		try
		{
			// The web view's tag holds the hotel id it last loaded, so a recycled row already
			// showing this hotel is not loaded again.
			if ( viewHolder.hotelIcon.getTag() != null && viewHolder.hotelIcon.getTag().toString().equalsIgnoreCase( bidEntry.getHotelId() ) )
			{
				return;	// already showing this hotel's image
			}
			
			viewHolder.hotelIcon.setVerticalScrollBarEnabled( false );
			viewHolder.hotelIcon.setHorizontalScrollBarEnabled( false );
			viewHolder.hotelIcon.setInitialScale(20); 
			viewHolder.hotelIcon.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY ); 
			viewHolder.hotelIcon.setScrollbarFadingEnabled( true );
			viewHolder.hotelIcon.setBackgroundColor( Color.argb( 1, 0, 0, 0 ) );
			// The tag is set before the page is loaded, so the check above matches on the next
			// bind even while the page is still loading.
			viewHolder.hotelIcon.setTag( bidEntry.getHotelId() );
			viewHolder.hotelIcon.getSettings().setDomStorageEnabled(true);
			viewHolder.hotelIcon.getSettings().setAppCacheEnabled(true);
			viewHolder.hotelIcon.getSettings().setLoadsImagesAutomatically(true);
			viewHolder.hotelIcon.getSettings().setMixedContentMode(0);
			viewHolder.hotelIcon.getSettings().setJavaScriptEnabled(true);
			viewHolder.hotelIcon.setPadding(0,0,0,0);
            viewHolder.hotelIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// Both shouldOverrideUrlLoading forms return true, which keeps any navigation from
			// opening in another app or inside the web view.
			viewHolder.hotelIcon.setWebViewClient( new WebViewClient() // need to override the webview to not start a new action view app
				{
					public boolean shouldOverrideUrlLoading( WebView view, String url ) { super.shouldOverrideUrlLoading( view, url ); return true; }
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){super.shouldOverrideUrlLoading( view, request ); return true;}
					public void onPageStarted( WebView view, String url, Bitmap favicon ) {  }
					public void onPageFinished( WebView view, String url ) {  }


					// On a load error the page is stopped and the bundled hotel drawing is loaded
					// in its place.
					@Override
					public void onReceivedError(WebView view, int errorCode,
												String description, String failingUrl) {
						try {
							view.stopLoading();
						} catch (Exception e) {
						}

						try
						{

							String filename = "file:///android_res/drawable/hoteldrawing.png";
							view.loadUrl(filename);
						}catch (Exception ec)
						{
						}
					}
					@Override
					public void onReceivedSslError(WebView view,SslErrorHandler handler,SslError error){    handler.cancel();
					}

				});

			viewHolder.hotelIcon.setBackgroundColor(0x00000000);

			if ( bidEntry.getPhoto() != null && bidEntry.getPhoto().length() > 0 )
			{
				String bidphoto = bidEntry.getPhoto();
				String baseUrl = "https://cdn.lodgingservice.example";
				String photoUrl = baseUrl + bidphoto;
				// The first row with a photo asks isWideDetailView once and stores the answer in
				// wideDetailView for every later row.
				if ( wideDetailView == kUndefined ) {
					if (isWideDetailView())	wideDetailView = kIsWideDetail;
					else wideDetailView = kNotWideDetail;
				}
				boolean wideDetail=false;
				if (wideDetailView == kIsWideDetail) wideDetail = true;
				String mime = "text/html";
				String encoding = "utf-8";
				String html = "";

				// In the wide layout the image keeps its aspect ratio at full height and is
				// centred; otherwise it is stretched to fill the view in both directions.
				if (wideDetail) {
					html = "<html><body margin='0'><center><img width='auto' height='100%' display='block' src='" +
							photoUrl + "' style='padding:0;margin:auto;;overflow:hidden'></center></body></html>";
				} else {
					html = "<html><body margin='0'><img width='100%' height='100%' src='" +
							photoUrl + "' style='padding:0;margin:0;overflow:hidden'></body></html>";
				}

				// The photo URL is also used as the base URL, so the page loads the image from the
				// same origin as itself.
				viewHolder.hotelIcon.loadDataWithBaseURL(photoUrl, html, mime, encoding, null);

			} else{
				String mime = "text/html";
				String encoding = "utf-8";
				// Without a photo the page points at the bundled hotel drawing instead of a remote
				// image.
				String baseUrl = "file:///android_asset/drawable/hoteldrawing.png";
				String html = "<html><body margin='0'><center><img width='auto' height='100%' display='block' src='" +
						baseUrl + "' style='padding:0;margin:auto;;overflow:hidden'></center></body></html>";
				viewHolder.hotelIcon.loadDataWithBaseURL(baseUrl, html, mime, encoding, null);
			}
		}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids populateImage ", 1 );
		}
	}
	
	/**
	 * Readies the active-bid buttons of a row. Their tags hold the position as an Integer, which
	 * the listeners set up in setupActiveBidListeners read when tapped.
	 */
	private void populateActiveBidFields( ViewHolderGroupViewBids viewHolder, int position )
	{
		try
		{
			viewHolder.declineBidButton.setTag( position );
			viewHolder.contactHotelButton.setTag( position );
			viewHolder.hotelInfoButton.setTag( position );
			
			viewHolder.hotelInfoButtonLabel.setText( getString( "HotelInfo" ) );
			viewHolder.contactHotelButtonLabel.setText( getString( "ContactHotel" ) );
			viewHolder.declineBidButtonLabel.setText( getString( "DeclineBid" ) );
			// Cleared on every bind, so a recycled row that once showed a contacted bid is marked
			// active again.
			viewHolder.isContacted = false;
		}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids populateActiveBidFields ", 1 );
		}
		
	}
	
	/**
	 * Readies the contacted-bid part of a row with the hotel contact's name, title, phone and
	 * email; it acts only when the bid's accepted flag is 1.
	 */
	private void populateContactedBidFields( ViewHolderGroupViewBids viewHolder, int position )
	{
		try
		{
			// The bid is read from sortedBids by position, so this must run against the same array
			// the adapter is showing.
			if ( sortedBids[position].getBidAccepted() == 1 )
			{
		        viewHolder.contactedHotelEmailButton.setTag( position );
		        viewHolder.contactedHotelPhoneButton.setTag( position );
		        viewHolder.contactedHotelInfoButton.setTag( position );
		        
			    viewHolder.contactName.setText( sortedBids[position].getFirstName() + ' ' + sortedBids[position].getLastName() );
			    viewHolder.contactTitle.setText( sortedBids[position].getTitle() );
			    viewHolder.contactPhone.setText( sortedBids[position].getPhone() );
			    viewHolder.contactEmail.setText( sortedBids[position].getEmail() );
	
				viewHolder.contactHotelInfoButtonLabel.setText( getString( "HotelInfo" ) );
				viewHolder.contactPhoneButtonLabel.setText( getString( "CallNow" ) );
				viewHolder.contactEmailButtonLabel.setText( getString( "Email" ) );
				viewHolder.hasBeenContacted.setText( getString( "HotelBeenContacted" ) );
				viewHolder.isContacted = true;
			}
		}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids populateContactedBidFields ", 1 );
		}
	}
	
	/**
	 * Creates the adapter on first use, or reattaches the existing one when the list was cleared.
	 * It returns early when the fragment is not attached, because the adapter needs the activity's
	 * inflater.
	 */
	private void setupListView()
	{
		if ( !isAdded() || getActivity() == null ) return;
		
		if ( bidListAdapter == null )
		{
			if ( sortedBids != null ) 
			{
				bidListAdapter = new BidListAdapter( (AppCompatActivity) getActivity(), sortedBids );
				// Records which request the new adapter was built for; updateUI compares against
				// this to tell a switch of request.
				sortedBidsGroupRequestID = GroupAccountResults.getInstance().getSelectedGroupRequestId();
			} 
			else 
			{
				// With no bids an empty adapter is still set, so the list shows no rows rather
				// than keeping old ones.
				GroupBid[] noData = new GroupBid[0];
				bidListAdapter = new BidListAdapter( (AppCompatActivity) getActivity(), noData ); 
				sortedBidsGroupRequestID = null;
			}
			bidsListView.setAdapter( bidListAdapter );	
			// Lets the buttons inside each row take focus and clicks apart from the row itself.
			bidsListView.setItemsCanFocus( true );
		}
		else if ( bidsListView.getAdapter() == null )
		{
			bidsListView.setAdapter( bidListAdapter );
		}
	}
	
	/**
	 * Looks up the views every row has, whatever the bid's state, and stores them in the holder so
	 * later binds skip the lookups.
	 */
	private void setupCommonIds( ViewHolderGroupViewBids viewHolder, View cellView )
	{
		try
		{
			viewHolder.mapButton = (Button) cellView.findViewById(R.id.MapButton);
			viewHolder.commentsButton = (Button) cellView.findViewById(R.id.CommentsButton);
			viewHolder.policiesButton = (Button) cellView.findViewById(R.id.PoliciesButton);
			
			viewHolder.hotelName = (TextView) cellView.findViewById(R.id.hotelNameLabel);
	        viewHolder.offerRate = (TextView) cellView.findViewById(R.id.offerRateLabel);
	        viewHolder.taxes = (TextView) cellView.findViewById(R.id.taxesLabel);
	        viewHolder.address = (TextView) cellView.findViewById(R.id.addressLabel);
			viewHolder.hotelIcon = (WebView) cellView.findViewById(R.id.hotelIcon);
			
            viewHolder.stars1image = (ImageView) cellView.findViewById(R.id.stars1image);
            viewHolder.stars2image = (ImageView) cellView.findViewById(R.id.stars2image);
            viewHolder.stars3image = (ImageView) cellView.findViewById(R.id.stars3image);
            viewHolder.stars4image = (ImageView) cellView.findViewById(R.id.stars4image);
            viewHolder.stars5image = (ImageView) cellView.findViewById(R.id.stars5image);
            viewHolder.scorelabel = (TextView) cellView.findViewById(R.id.groupScoreLabel);
            
			viewHolder.activeBidsWrapper = (LinearLayout) cellView.findViewById( R.id.ActiveBidsWrapper );
			viewHolder.contactedBidsWrapper = (LinearLayout) cellView.findViewById( R.id.ContactedBidsWrapper );
			viewHolder.hasBeenContacted = (TextView) cellView.findViewById( R.id.HasBeenContacted ); 
	        viewHolder.commentsTextView = (TextView) cellView.findViewById( R.id.CommentsTextView );
	        viewHolder.policiesTextView = (TextView) cellView.findViewById( R.id.PoliciesTextView );

            viewHolder.weekendOfferRate = (TextView) cellView.findViewById(R.id.WeekendOfferRateLabel);
            viewHolder.weekendOfferTitle = (TextView) cellView.findViewById(R.id.WeekendOfferRateTitle);
            viewHolder.offerRateTitle = (TextView) cellView.findViewById(R.id.OfferRateTitle);

		}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids setupCommonIds ", 1 );
		}
	}
	
	/**
	 * Looks up the decline, contact and hotel info buttons and their labels, shown only for bids
	 * not yet accepted.
	 */
	private void setupActiveBidIds( ViewHolderGroupViewBids viewHolder, View cellView )
	{
		try
		{
			viewHolder.declineBidButton = (LinearLayout) cellView.findViewById(R.id.DeclineBidButton);
			viewHolder.contactHotelButton = (LinearLayout) cellView.findViewById(R.id.ContactHotelButton);
			viewHolder.hotelInfoButton = (LinearLayout) cellView.findViewById(R.id.HotelInfoButton);
			
			viewHolder.contactHotelButtonLabel = (TextView) cellView.findViewById(R.id.ContactHotelButtonLabel);
			viewHolder.hotelInfoButtonLabel = (TextView) cellView.findViewById(R.id.HotelInfoButtonLabel);
			viewHolder.declineBidButtonLabel = (TextView) cellView.findViewById(R.id.DeclineBidButtonLabel);
		}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids setupActiveIds ", 1 );
		}
	}
	
	/**
	 * Looks up the contact details and the email, phone and hotel info buttons, shown only for
	 * bids that were accepted.
	 */
	private void setupContactedIds( ViewHolderGroupViewBids viewHolder, View cellView )
	{
		try
		{
			viewHolder.contactedHotelEmailButton = (LinearLayout) cellView.findViewById(R.id.ContactedEmailButton);
			viewHolder.contactedHotelPhoneButton = (LinearLayout) cellView.findViewById(R.id.ContactedPhoneButton);
			viewHolder.contactName = (TextView) cellView.findViewById(R.id.contactNameLabel);
			viewHolder.contactTitle = (TextView) cellView.findViewById(R.id.contactTitleLabel);
			viewHolder.contactPhone = (TextView) cellView.findViewById(R.id.contactPhoneLabel);
			viewHolder.contactEmail = (TextView) cellView.findViewById(R.id.contactEmailLabel);
			
	        viewHolder.contactPhoneButtonLabel = (TextView) cellView.findViewById( R.id.ContactedPhoneButtonLabel );
	        viewHolder.contactEmailButtonLabel = (TextView) cellView.findViewById( R.id.ContactedEmailButtonLabel );
	        viewHolder.contactHotelInfoButtonLabel = (TextView) cellView.findViewById( R.id.ContactedHotelInfoButtonLabel );
	        viewHolder.contactedHotelInfoButton = (LinearLayout) cellView.findViewById( R.id.ContactedHotelInfoButton );
		}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids setupContactedIds ", 1 );
		}
	}

	
	/**
	 * Wires the contacted-row buttons once per inflated cell. Each handler reads the position from
	 * the tapped view's tag at click time, so the same listener serves whichever bid the recycled
	 * row shows, and it selects that bid in GroupAccountResults before acting.
	 */
	private void setupContactedBidListeners( ViewHolderGroupViewBids viewHolder )
	{
		try
		{
	       
	        viewHolder.contactedHotelPhoneButton.setOnClickListener( new View.OnClickListener() {
				public void onClick( View view ) {
					int position = (Integer)view.getTag();
					GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[position] );
					// PhoneHotelContact reads the selection just set rather than taking the bid as
					// an argument.
					PhoneHotelContact();
				}
	        } );
	        
	        viewHolder.contactedHotelEmailButton.setOnClickListener( new View.OnClickListener() {
				public void onClick( View view ) {
					int position = (Integer)view.getTag();
					GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[position] );

			        GroupRequest selectedRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
			        GroupBid selectedBid = GroupAccountResults.getInstance().getSelectedGroupBid();
			        
					// The email needs both the bid's address and the selected request's name and
					// reservation id; with either missing nothing happens.
					if ( selectedBid != null && selectedRequest != null )
					{
						sendEmail( selectedBid.getEmail(), selectedRequest.getGroupName(), selectedRequest.getReservationId() );
					}
				}
	        } );
	       
			
	        viewHolder.contactedHotelInfoButton.setOnClickListener( new View.OnClickListener() {		
		        @Override
		        public void onClick( View v ) 
		        {
		        	int position = (Integer)v.getTag();
					GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[position] );
					// Starts the same profile, details and screen chain as the active row's hotel
					// info button.
					gotoGroupViewHotelAfterGettingData( sortedBids[position] );
		        }
	        }  );
	 	}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids setupContactedListeners ", 1 );
		}	
	}

	
	/**
	 * Wires the active-row buttons once per inflated cell; each reads its position from the tag
	 * set in populateActiveBidFields and selects that bid before switching to the decline or
	 * contact screen, or starting the hotel info chain.
	 */
	private void setupActiveBidListeners( ViewHolderGroupViewBids viewHolder )
	{
		try
		{
	        viewHolder.declineBidButton.setOnClickListener( new View.OnClickListener() {		
		        @Override
		        public void onClick( View v ) 
		        {
		        	int position = (Integer)v.getTag();
					GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[position] );
					// The decline screen works on the selected bid; its result comes back through
					// the pending declined hotel id that updateBidArrayWithContactedOrDeclined
					// applies.
					mCallbacks.switchFragment( FragmentID.GroupDeclineBid.name() );
		        }
	        }  );
	        
	        viewHolder.contactHotelButton.setOnClickListener( new View.OnClickListener() {
				public void onClick( View view ) {
					int position = (Integer)view.getTag();
					GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[position] );
					mCallbacks.switchFragment( FragmentID.GroupContactHotel.name() );					
				}	 
	        } );
	       
	        viewHolder.hotelInfoButton.setOnClickListener( new View.OnClickListener() {		
		        @Override
		        public void onClick( View v ) 
		        {
		           	int position = (Integer)v.getTag();
					GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[position] );
					gotoGroupViewHotelAfterGettingData( sortedBids[position] );
		        }
	        }  );
	 	}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids setupActiveListeners ", 1 );
		}		
	}
	
	
	/**
	 * Returns true when the selected bid and the bid at the given position have the same hotel id
	 * and posting id, both compared without case; no selection, or any exception, gives false.
	 */
	private boolean alreadyHasHotelInfo( int position )
	{
		boolean already = false;
		try
		{
		  
    		final GroupBid selectedBid = GroupAccountResults.getInstance().getSelectedGroupBid();
    		if ( selectedBid != null )
    		{
        		String id = selectedBid.getHotelId();
        		String pid = selectedBid.getPOSTING_ID();
        		GroupBid sorted = sortedBids[position];
        		String sid = sorted.getHotelId();
        		String spid = sorted.getPOSTING_ID();
        		already = ( id.equalsIgnoreCase( sid ) && pid.equalsIgnoreCase( spid ) );
    		}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return already;
	}

	/**
	 * Builds a minimal HotelProfile with the location and name taken from the bid.
	 * A latitude or longitude text that is empty or not a number leaves the coordinates unset.
	 */
	private void setupHotelProfile( GroupBid selectedBid )
	{
		// A null bid leaves whatever profile CheckRatesResults already holds in place.
		if ( selectedBid  != null )
		{
			HotelProfile hotelProfile = new HotelProfile();
			try
			{
				// Both coordinates are parsed in one try, so a bad latitude also skips the
				// longitude.
				hotelProfile.setLatitude( Double.parseDouble( selectedBid.getLatitude() ) );
				hotelProfile.setLongitude( Double.parseDouble( selectedBid.getLongitude() ) );
			}
			catch ( NumberFormatException e ) { e.printStackTrace(); }
			hotelProfile.setHotelName( selectedBid.getHotelName() );
			// The id is stamped with the same type as a downloaded profile, so the matching checks
			// treat this built profile as the current one for the hotel.
			hotelProfile.setRequestHotelId( "" + selectedBid.getHotelId(), HotelIdTypeID.PririRaGroups );
			CheckRatesResults.getInstance().setHotelProfile( hotelProfile );
		}
		else
		{
			// don't null out the HotelProfile
			System.out.println( "Should I null HotelProfile here?" );
		}
	}
	
	/**
	 * Wires the map, comments and policies buttons once per inflated cell. Their tag is the row's
	 * holder, whose position field getView updates on each bind, so a click always acts on the bid
	 * the row shows now.
	 */
	private void setupCommonListeners( ViewHolderGroupViewBids viewHolder )
	{
		try
		{
	        viewHolder.mapButton.setOnClickListener( new View.OnClickListener() {
				public void onClick( View view ) {

					ViewHolderGroupViewBids viewHolder = (ViewHolderGroupViewBids)view.getTag();
					if ( viewHolder.isContacted )
						GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[viewHolder.position] );
					else
						GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[viewHolder.position] );
					
					// make sure a HotelProfile for this hotel exists for the map
					GroupBid selectedBid = GroupAccountResults.getInstance().getSelectedGroupBid();
					// The map screen reads its location from CheckRatesResults, so a profile is
					// built from the bid whenever the stored one is for a different hotel.
					if ( !isCurrentHotelFacts() ) {
						setupHotelProfile( selectedBid );
					}
					
					mCallbacks.switchFragment( FragmentID.MiniMap.name() );
				}	        	
	        } );
	        
	        viewHolder.commentsButton.setOnClickListener( new View.OnClickListener() {
				public void onClick( View view ) {
					try
					{
						ViewHolderGroupViewBids viewHolder = (ViewHolderGroupViewBids)view.getTag();
						// Each tap toggles the comments text between shown and hidden; the text
						// itself was already filled in when the row was bound.
						if ( viewHolder.commentsTextView.getVisibility() == View.VISIBLE )
						{
							viewHolder.commentsTextView.setVisibility( View.GONE );
						}
						else
						{
							viewHolder.commentsTextView.setVisibility( View.VISIBLE );
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
						crashErrorHandling( e, "GroupViewBids moreButton", 1 );
					}
				}	        	
	        } );
	        
	        viewHolder.policiesButton.setOnClickListener( new View.OnClickListener() {
				public void onClick( View view ) {
					try
					{
						ViewHolderGroupViewBids viewHolder = (ViewHolderGroupViewBids)view.getTag();
						// Closing only hides the text; opening selects the bid and rebuilds the
						// policies text every time, so it always matches the bid the row shows
						// now.
						if ( viewHolder.policiesTextView.getVisibility() == View.VISIBLE )
						{
							viewHolder.policiesTextView.setVisibility( View.GONE );
						}
						else
						{
							// Set the Policies and Fees button and text
							GroupAccountResults.getInstance().setSelectedGroupBid( sortedBids[viewHolder.position] );
							String policies = buildPoliciesFromBidEntry( sortedBids[viewHolder.position] );
							viewHolder.policiesTextView.setText( policies );
							viewHolder.policiesTextView.setVisibility( View.VISIBLE );
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
						crashErrorHandling( e, "GroupViewBids moreButton", 1 );
					}
				}	        	
	        } );
	 		
		}
		catch ( Exception e )
		{
			crashErrorHandling( e, "GroupViewBids setupCommonListeners ", 1 );
		}
	}

	/**
	 * Rebuilds sortedBids from the selected request's bids: accepted bids go first, then active
	 * ones, each group in its original order, and bids marked declined are dropped. For example
	 * bids A active, B accepted, C declined and D active give B, A, D; no bids leaves sortedBids
	 * null.
	 */
	private void setupBidArray()
	{
		try
		{
			String requestReservationId = GroupAccountResults.getInstance().getSelectedGroupRequestId();
			int numberBids = GroupAccountResults.getInstance().getNumberHotelBids(requestReservationId);
			if (numberBids==0) {
				sortedBids = null;
			}
			else {
				// Bids are first split into two fixed-size scratch arrays, with the two counters
				// recording how many of each kind were filled.
				GroupBid activebids[] = new GroupBid[999];
				GroupBid contactedbids[] = new GroupBid[999];
				int activeIndex = 0;
				int contactedIndex = 0;
				for ( int i = 0; i < numberBids; i++ ) {
					GroupBid bid = GroupAccountResults.getInstance().getGroupBid( i );
					if ( bid.getBid() < 99999999 )	// declined bids carry this high value
					{
						if ( bid.getBidAccepted() == 1 )  // bid that has been accepted so it's "contacted"
						{
							contactedbids[contactedIndex] = bid;
							contactedIndex++;
						}
						else
						{
							activebids[activeIndex] = bid;
							activeIndex++;
						}
					}
				}
				// The result is sized exactly to the kept bids, so getCount and getTitle see only
				// contacted plus active bids.
				sortedBids = new GroupBid[activeIndex + contactedIndex];
				System.arraycopy(contactedbids, 0, sortedBids, 0, contactedIndex);
				System.arraycopy(activebids, 0, sortedBids, contactedIndex, activeIndex);
			}
		} catch ( Exception e ) { crashErrorHandling( e,"GroupViewBids setupBidArray  ", 1 );	}
	}
	
	 /**
	  * Opens a chooser for sending mail to the hotel, with the subject made of the group name (for
	  * group accounts only), the Request text and the reservation id. A copy goes by BCC to a
	  * fixed logging address.
	  */
	 private void sendEmail( String email, String accountName, String reservationID ) 
	 {
	
	 	String requestInfo = "";
	 	if ( LoginObj.isGroupAccountType() && accountName != null && accountName.length() > 0 )
	 	{
	 		requestInfo = accountName + " ";
	 	}	
	 	// For example group name "Choir" and reservation "R42" give the subject "Choir " followed
	 	// by the Request text and ": R42".
	 	String subject = requestInfo + getString( "Request" ) + ": " + reservationID;
	 	String[] bccs = new String[1];
	 	bccs[0] = "emaillogger@lodgingservice.example";
	
	 	try 
	 	{
	 		Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );  
	 		emailIntent.setType( "plain/text" );
	 		emailIntent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[]{ email } );
	 		emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
	 		emailIntent.putExtra( android.content.Intent.EXTRA_BCC, bccs );
	 		
	 		// Without an attached activity nothing is started and no error is shown.
	 		if( getActivity() != null ){ 
				getActivity().startActivity( Intent.createChooser( emailIntent, getString( "SendMail" ) ) );
	 		}
	 	} 
	 	catch ( android.content.ActivityNotFoundException ex ) 
	 	{
		 	displayToast( getString( "NoEmailClients" ) );
	 	}
	 }

	private void setupView( )
	{
		// Makes sure glob is set even when onCreateView failed before assigning it.
		if ( glob == null )	glob = Common.getInstance();
	}
	
    /**
     * Applies to the shared bid data any decline or contact recorded on another screen, and
     * reports whether anything was pending. Each pending id is consumed, set back to null, so it
     * is applied only once, and only the first bid with a matching hotel id is changed.
     */
    private boolean updateBidArrayWithContactedOrDeclined()
    {
        // see if there was a contacted or a declined vendor
    	String requestReservationId = GroupAccountResults.getInstance().getSelectedGroupRequestId();
		int numberBids = GroupAccountResults.getInstance().getNumberHotelBids(requestReservationId);
		if ( numberBids == 0 ) return false;
		boolean didChange = false;
		// The decline screen leaves the hotel id here; a null id means nothing was declined since
		// the last check.
		String declineHotelID = GroupAccountResults.getInstance().getPendingDeclinedHotelID();
		
		if ( declineHotelID != null )
		{
			// need to find the bid that was declined and change its status
	        for ( int i = 0; i < numberBids; i++ )
	        {
	        	GroupBid bid = GroupAccountResults.getInstance().getGroupBid( i );
            	if ( bid.getHotelId().equalsIgnoreCase( declineHotelID ) ) 
            	{
            		// The high bid value is what setupBidArray uses to leave the bid out of the
            		// list.
            		bid.setBid( 99999999 );		// indicate a declined bid by giving a high bid value
            		// Setting the index to the bid count ends the loop after the first match.
            		i = numberBids;
            	}
	        }
			GroupAccountResults.getInstance().setPendingDeclinedHotelID( null );
			// Reported as a change even when no bid had the id, so callers still rebuild the list.
			didChange = true;
		}
		
		String contactHotelID = GroupAccountResults.getInstance().getPendingContactedHotelID();
		
		if ( contactHotelID != null )
		{
			// need to find the bid that was contacted and change its status
	        for ( int i = 0; i < numberBids; i++ )
	        {
	        	GroupBid bid = GroupAccountResults.getInstance().getGroupBid( i );
            	// Unlike the decline search, this match is case sensitive.
            	if ( bid.getHotelId().equals( contactHotelID ) )
            	{
            		// An accepted flag of 1 moves the bid into the contacted group at the top of
            		// the list.
            		bid.setBidAccepted( 1 );	// responded to hotel
            		i = numberBids;
            	}
	        }
			GroupAccountResults.getInstance().setPendingContactedHotelID( null );
			didChange = true;
		}
    	return didChange;
    }	
    
	/**
	 * Refreshes the list in place from outside the lifecycle calls: it applies pending declines or
	 * contacts, and rebuilds sortedBids and the title when something changed or another request is
	 * now selected. A missing list view is looked up first, so mView must already be inflated.
	 */
	public void updateUI()
	{
		if ( bidsListView == null ) findAllViewsById();
		
		boolean needReset = updateBidArrayWithContactedOrDeclined();
		// check whether the selected request differs from the one the list was built for
		boolean newRequest = (sortedBidsGroupRequestID == null || !sortedBidsGroupRequestID.equals(GroupAccountResults.getInstance().getSelectedGroupRequestId()));

		if ( needReset || newRequest )
		{
			// Detaching the adapter before rebuilding lets setupListView attach it again, and the
			// list then reloads from the new sortedBids.
			bidsListView.setAdapter( null );
			setupBidArray();
			mCallbacks.setTitle( getTitle() );
		} 
		else 
		{
			System.out.println( "GroupViewBids updateUI no change" );
		}
		
		// Runs on both branches, so a missing adapter is always created or reattached.
		setupListView();
	}
	
    /**
     * Holds the view lookups of one row, stored as the row's tag so recycled rows skip
     * findViewById; one holder carries both the active and contacted views, since a recycled row
     * can show either state.
     */
    private static class ViewHolderGroupViewBids 
    {
        /**
         * True only while the row shows an accepted bid; set by populateActiveBidFields and
         * populateContactedBidFields on each bind.
         */
        boolean isContacted;
        /**
         * Updated on every getView call; the map, comments and policies listeners read it to find
         * the row's bid in sortedBids.
         */
        int position;
              
        LinearLayout activeBidsWrapper;
        LinearLayout contactedBidsWrapper;
        LinearLayout declineBidButton;
        LinearLayout contactHotelButton;
        LinearLayout hotelInfoButton;
        LinearLayout contactedHotelPhoneButton;
        LinearLayout contactedHotelEmailButton;
        LinearLayout contactedHotelInfoButton;
        
        TextView contactName;
        TextView contactTitle;
        TextView contactPhone;
        TextView contactEmail;
        TextView offerRate;
        TextView taxes;
        TextView address;
        TextView contactPhoneButtonLabel;  
        TextView contactHotelInfoButtonLabel;
        TextView contactEmailButtonLabel; 
        TextView contactHotelButtonLabel;
        TextView hotelInfoButtonLabel;
        TextView declineBidButtonLabel;
        TextView hotelName;
        TextView hasBeenContacted;
        TextView commentsTextView;
        TextView policiesTextView;
        WebView hotelIcon;
        Button mapButton;
        Button commentsButton;
        Button policiesButton;
        ImageView stars1image;
        ImageView stars2image;
        ImageView stars3image;
        ImageView stars4image;
        ImageView stars5image;
        TextView scorelabel;
        TextView offerRateTitle;
        TextView weekendOfferRate;
        TextView weekendOfferTitle;

   }
	
	/**
	 * Serves the rows of the bids list, inflating a cell per visible row and binding it through
	 * the fragment's populate methods.
	 */
	private class BidListAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		/**
		 * Only the activity's inflater is kept; rows are filled from the fragment's sortedBids.
		 */
		public BidListAdapter( AppCompatActivity activity, GroupBid[] items ) { mInflater = LayoutInflater.from(activity); }
				
	    /**
	     * The adapter reads the fragment's current sortedBids rather than the array passed to the
	     * constructor, so any change to sortedBids must come with a fresh adapter or a reset of
	     * the list's adapter. With sortedBids null the count is 0.
	     */
	    public int getCount() { return sortedBids == null ? 0 : sortedBids.length; }
	    
	    /**
	     * Reads by position with no bounds check, so positions must stay below getCount.
	     */
	    public Object getItem( int position ) { return sortedBids[position]; }

	    /**
	     * The position serves as the id, so ids change whenever sortedBids is reordered.
	     */
	    public long getItemId( int position ) { return position; }
	    
		@Override
		public View getView( int position, View cellView, ViewGroup parent ) 
		{
			ViewHolderGroupViewBids viewHolder;
			
			try
			{
				// A new cell gets its holder, view lookups and all listeners once; recycled cells
				// reuse them and only rebind data below.
				if ( cellView == null ) 
				{
					cellView = mInflater.inflate( R.layout.hpgroupviewbidscell, parent, false );
					viewHolder = new ViewHolderGroupViewBids();
					setupCommonIds( viewHolder, cellView );
					
					// Both the active and contacted parts are wired on every new cell, since the
					// same cell can later be reused for a bid in either state.
					setupActiveBidIds( viewHolder, cellView );			 			
					setupActiveBidListeners( viewHolder );
					
					setupContactedIds( viewHolder, cellView );
					setupContactedBidListeners( viewHolder );
					
					setupCommonListeners( viewHolder );					

					// The holder is stored on the cell so a recycled cell hands it back in the
					// else branch.
					cellView.setTag( viewHolder );
				}
				else
				{
					viewHolder = (ViewHolderGroupViewBids)cellView.getTag();    
				}
				
				// Set before binding, because the listeners read the position from the holder when
				// tapped.
				viewHolder.position = position;
				GroupBid bidEntry = sortedBids[position];

				// An accepted flag of 0 shows the active part and hides the contacted part and its
				// banner; any other value shows the contacted part.
				if ( bidEntry.getBidAccepted() == 0 ) 
				{
					viewHolder.activeBidsWrapper.setVisibility( View.VISIBLE );
					viewHolder.contactedBidsWrapper.setVisibility( View.GONE );
					viewHolder.hasBeenContacted.setVisibility( View.GONE );
					populateActiveBidFields( viewHolder, position );	
				} 
				else 
				{
					viewHolder.activeBidsWrapper.setVisibility( View.GONE );
					viewHolder.contactedBidsWrapper.setVisibility( View.VISIBLE );
					viewHolder.hasBeenContacted.setVisibility( View.VISIBLE );
					populateContactedBidFields( viewHolder, position );
				}				
				// The shared fields and the image are filled after the state-specific ones, for
				// every row state.
				populateCommonBidFields( viewHolder, bidEntry );
				populateImage( viewHolder, bidEntry );
			}
			catch ( Exception e )
			{
				crashErrorHandling( e, "GroupViewBids double getView " + position, 1 );
			}
				
			// The cell is returned even after an exception, possibly only partly filled.
			return cellView;
		}
	} 
}
