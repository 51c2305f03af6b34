/*
 * Shows one bid request in full detail. The data comes from the group-account or the hotel-account
 * singleton, chosen by LoginObj.isGroupAccountType(). onResume first checks that a request exists,
 * then finds views, sets labels, wires the phone and email buttons and fills in the values; this
 * order is required because each later step uses the fields that findAllViewsById sets. The layout
 * depends on whether the container already has children. Each button handler reads the request
 * again when clicked, rather than reusing what was shown.
 */
package com.pririra.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pririra.activity.Common;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.response.FullBidRequestResponse;
import com.pririra.response.GroupRequest;
import com.pririra.response.HotelBidRequest;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.LoginObj;

public class FullRequestFragment extends BaseFragment{
	
	private TextView reqid;
	private TextView client;
	private TextView agent;
	private TextView agentPhone;
	private TextView agentEmail;
	private TextView group;
	private TextView itinerary;
	private TextView rooms;
	private TextView rating;
	private TextView idealCost;
	private TextView roomType;	
	private TextView meeting;
	private TextView postedBy;
	private TextView postedDate;
	private TextView roomsLabel;
	private TextView reqIdLabel;
	private TextView clientLabel;
	private TextView agentLabel;
	private TextView agentPhoneLabel;
	private TextView agentemailLabel;
	private TextView groupLabel;
	private TextView itineraryLabel;
	private TextView ratingLabel;
	private TextView idealLabel;
	private TextView roomTypeLabel;
	private TextView meetingLabel;
	private TextView banquetLabel;
	private TextView postedByLabel;
	private TextView postedDateLabel;
	private TextView comments;
	private ImageButton phoneButton;
	private ImageButton emailButton;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		try
		{
			super.onCreate( savedInstanceState );
			// The fragment name depends on the account type, so the same class registers as
			// FullRequest or FullRequestHotel.
			if(LoginObj.isGroupAccountType()) 
			{
				mFragmentName = FragmentID.FullRequest.name();
			}
			else 
			{
				mFragmentName = FragmentID.FullRequestHotel.name();
			}
			setHasOptionsMenu( true );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "FullRequestFragment onCreate", 0 );
		}
	}

	// Use the section layout when the container already holds views
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		try
		{
			// A null container is treated like an empty one. For example, a container already
			// holding two children gets the section layout, while a null or empty one gets the
			// full layout.
			int containerCount = 0;
			if( container != null )
			{
				containerCount = container.getChildCount();
			}
			if( containerCount > 0 ) 
			{
				mView = inflater.inflate( R.layout.hpfullrequestsection, container, false );
			}
			else 
			{
				mView = inflater.inflate( R.layout.hpfullrequest, container, false );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "FullRequestFragment onCreateView", 0 );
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
			// When the account's singleton has no request, the failure is reported with the class
			// name and none of the views are touched.
			boolean sanityFailure = (getFullBidRequest() == null);
			if( !sanityFailure )
			{
				findAllViewsById();
				initLocalizedStrings();
				setupListeners();
				updateUI();
			}
			else
			{
				String crashDetail = this.getClass().getSimpleName() + " sanityCheck";
				crashErrorHandling( null, crashDetail, 0 );
			}
		}
		catch( Exception ex )
		{
			crashErrorHandling( ex, "FullRequestFragment onResume ", 0 );
		}
	}

	/**
	 * No caching: each call reads the current singleton, so the result follows whatever request is
	 * selected at that moment.
	 */
	private FullBidRequestResponse getFullBidRequest()
	{
		FullBidRequestResponse retVal = null;

		if(LoginObj.isGroupAccountType())
		{
			retVal = GroupAccountResults.getInstance().getFullBidRequest();
		}
		else
		{
			retVal = HotelAccountResults.getInstance().getFullBidRequest();
		}

		return retVal;
	}
	
	public void updateUI()
	{
		setupView();
	}
	
	private void setupView( ) 
	{
		try
		{
			FullBidRequestResponse fullBidRequest = getFullBidRequest();

			String reserveId = fullBidRequest.getRequestID();
			String requestStr = getString( "Request" );
			// For request id "42" this builds the localized word for Request, then a space, then
			// "42", for example "Request 42".
			String title = requestStr + " " + reserveId;
			mCallbacks.setTitle( title );
			
			reqid.setText( reserveId );
			
			client.setText( fullBidRequest.getClientName() );
						
			agent.setText( fullBidRequest.getAgentAssigned() );
			
			agentPhone.setText( fullBidRequest.getAgentPhone() );
			
			agentEmail.setText( fullBidRequest.getAgentEmail() );
		
			group.setText( fullBidRequest.getGroupType() );
			
			itinerary.setText(fullBidRequest.getAllItineraryDatesForDisplay());
			
			rooms.setText(fullBidRequest.getRoomsPerNight());
			
			rating.setText( fullBidRequest.getTargetRating() );
			
			idealCost.setText( fullBidRequest.getRequestedRateWithCurrency() );
			
			roomType.setText( fullBidRequest.getRoomTypes() );
			
			// A blank value shows the localized "None". If the getter returned null, isEmpty would
			// throw; the catch below would report it, and the fields after this point would stay
			// unfilled.
			if( fullBidRequest.getMeetingSpace().isEmpty() )
			{
				String noneStr = getString( "None" );
				meeting.setText( noneStr );
			}
			else
			{
				String squareFeetStr = getString( "SquareFeet" );
				// For a meeting space of "500", the text is "500" followed by a space and the
				// localized word for square feet.
				String meetingSpaceStr = fullBidRequest.getMeetingSpace() + " " + squareFeetStr;
				meeting.setText( meetingSpaceStr );
			}
			
			// The banquet value view is looked up here and is not kept in a field like the others.
			TextView banquet = (TextView) mView.findViewById( R.id.banquet );

			if( fullBidRequest.getBanquetSpace().isEmpty() )
			{
				String noneStr = getString( "None" );
				banquet.setText( noneStr );
			}
			else
			{
				String peopleStr = getString( "People" );
				// Same pattern as the meeting space, but followed by the localized word for
				// people.
				String banquetSpaceStr = fullBidRequest.getBanquetSpace() + " " + peopleStr;
				banquet.setText( banquetSpaceStr );
			}

			postedBy.setText( fullBidRequest.getPostedBy() );
			
			postedDate.setText( fullBidRequest.getDatePosted() );
			
			// The label and value share one view, so the text is the localized word for Comments,
			// a colon, a space and then the text.
			String comment = getString( "Comments" ) + ": " +fullBidRequest.getComments();
			comments.setText( comment );							
		}
		catch( Exception ex )
		{
			// Any failure ends the fill partway through; fields already set keep their values.
			crashErrorHandling( ex, "FullRequests", 0 );
		}
	}
	
    private void setupListeners()
    {

    	// Called on every resume, so each call replaces the listeners from the previous one.
    	phoneButton.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick( View v ) 
			{
				phoneAgent();	
			}
		});
    	
    	emailButton.setOnClickListener( new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			emailAgent();
    		}
    		
    	});
    }
    
    private void phoneAgent()
    {
		try
		{
			FullBidRequestResponse fullBidRequest = getFullBidRequest();

			// The request is read again at click time and may be gone since the screen was filled;
			// in that case nothing happens.
			if( fullBidRequest == null )
			{
				return;
			}

			String phoneNo = fullBidRequest.getAgentPhone();
			// The permission check and the call itself are handled by
			// checkPermissionAndMakePhoneCall.
			checkPermissionAndMakePhoneCall( phoneNo );			
		} 
		catch( ActivityNotFoundException e )
		{
			Log.e( "FullRequests", "Phone call failed.. no activity found" );
		}      	
    }
    
    private void emailAgent()
    {     	
		FullBidRequestResponse fullBidRequest = getFullBidRequest();

		if( fullBidRequest == null )
		{
			return;
		}

		// The group name comes from the selected group request or the selected hotel bid request,
		// depending on account type; it stays empty if nothing is selected.
		if(LoginObj.isGroupAccountType())
		{
			String groupName = "";
	    	GroupRequest groupRequest = GroupAccountResults.getInstance().getSelectedGroupRequest();
	    	if( groupRequest != null )
	    	{
	    		groupName = groupRequest.getGroupName();
	    	}
	    	sendEmail( fullBidRequest.getAgentEmail(), groupName, fullBidRequest.getRequestID() );
		}
		else
		{
			String groupName = "";
			HotelBidRequest hotelBidRequest = HotelAccountResults.getInstance().getSelectedHotelBidRequest();
			if( hotelBidRequest != null )
			{
				groupName = hotelBidRequest.getGroupName();
			}
	    	sendEmail( fullBidRequest.getAgentEmail(), groupName, fullBidRequest.getRequestID() );
		}			
    }
	
    private void sendEmail( String to, String groupName, String requestId )
    {
    	String subjectLine = getString( "Request" )+": " + requestId;
    	// Only group accounts with a non-empty group name get it as a prefix. For example, "Sales
    	// Team" and "Request: 42" become "Sales Team Request: 42".
    	if (LoginObj.isGroupAccountType() && groupName != null && groupName.length() > 0) {
    		subjectLine = groupName + " " +subjectLine; 
    	}
    	// A fixed address is put in BCC on every message sent from this screen.
    	String email = "emaillogger@bookingsite.example";
    	String[] emailArray = new String[1];
    	emailArray[0] = email;
    	
    	try
    	{
    		Intent email_intent= new Intent( Intent.ACTION_SEND );
    		email_intent.setType( "plain/text" );
    		// EXTRA_EMAIL takes an array, so the single agent address is wrapped in one.
    		email_intent.putExtra( Intent.EXTRA_EMAIL, new String[]{ to } );
            email_intent.putExtra( Intent.EXTRA_SUBJECT, subjectLine );
            email_intent.putExtra( Intent.EXTRA_BCC, emailArray );
    		// The chooser lets the user pick a sending app. If none can be started,
    		// ActivityNotFoundException is caught and a localized toast is shown instead.
    		startActivity( Intent.createChooser( email_intent, getString( "SendMail" ) ) );
    	}
    	catch( ActivityNotFoundException e )
    	{
    		String msg = getString( "NoEmailClients" );
            displayToast( msg );
        }
    }
    
    private void initLocalizedStrings()
    {
		// Each label gets its localized text followed by a colon.
		roomsLabel.setText(getString( "Rooms" )+":");
		reqIdLabel.setText( getString( "ReservationIDAbbreviation" )+":");
		clientLabel.setText( getString( "Client" )+":");
		agentLabel.setText( getString( "Agent" )+":");
		agentPhoneLabel.setText( getString( "AgentPhone" )+":");
		agentemailLabel.setText( getString( "AgentEmail" )+":" );
		groupLabel.setText( getString( "Group" )+":" );
		itineraryLabel.setText( getString( "Itinerary" )+":");
		ratingLabel.setText( getString( "Rating" )+":");
		idealLabel.setText( getString( "IdealCost" )+":");
		roomTypeLabel.setText( getString( "RoomType" )+":");
		meetingLabel.setText( getString( "Meeting" )+":");
		banquetLabel.setText( getString( "Banquet" )+":" );
		postedByLabel.setText( getString( "PostedBy" )+":" );
		postedDateLabel.setText( getString( "PostedDate" )+":" );
    }
	
	/**
	 * Every lookup depends on mView from onCreateView. An id missing from the inflated layout
	 * leaves its field null, and the first use of that field throws.
	 */
	private void findAllViewsById()
	{
		reqid = (TextView) mView.findViewById( R.id.requestId );
		client = (TextView) mView.findViewById( R.id.client );
		agent =(TextView) mView.findViewById( R.id.agent );
		agentPhone =(TextView) mView.findViewById( R.id.agentPhone );
		agentEmail =(TextView) mView.findViewById( R.id.agentEmail );
		group =(TextView) mView.findViewById( R.id.group );
		itinerary =(TextView) mView.findViewById( R.id.itinerary ); 
		rooms =(TextView) mView.findViewById( R.id.rooms ); 
		rating =(TextView) mView.findViewById( R.id.rating );
		idealCost =(TextView) mView.findViewById( R.id.idealCost ); 
		roomType =(TextView) mView.findViewById( R.id.roomType );
		meeting =(TextView) mView.findViewById( R.id.meeting );
		postedBy = (TextView) mView.findViewById( R.id.postedBy );
		postedDate = (TextView) mView.findViewById( R.id.postedDate );
		phoneButton = (ImageButton) mView.findViewById( R.id. agentPhoneButton );
		roomsLabel = (TextView) mView.findViewById( R.id.roomsLeft );
		reqIdLabel = (TextView) mView.findViewById( R.id.requestIdLeft );
		clientLabel = (TextView) mView.findViewById(R.id.clientLeft);
		agentLabel = (TextView) mView.findViewById( R.id.agentLeft );
		agentPhoneLabel = (TextView) mView.findViewById( R.id.agentPhoneLeft );
		agentemailLabel = (TextView) mView.findViewById( R.id.agentEmailLeft );
		groupLabel = (TextView) mView.findViewById( R.id.groupLeft );
		itineraryLabel = (TextView) mView.findViewById( R.id.itineraryLeft );
		ratingLabel = (TextView) mView.findViewById( R.id.ratingLeft );
		idealLabel = (TextView) mView.findViewById( R.id.idealCostLeft );
		roomTypeLabel = (TextView) mView.findViewById( R.id.roomTypeLeft );
		meetingLabel = (TextView) mView.findViewById( R.id.meetingLeft );
		banquetLabel = (TextView) mView.findViewById( R.id.banquetLeft );
		postedByLabel = (TextView) mView.findViewById( R.id.postedByLeft );
		postedDateLabel = (TextView) mView.findViewById( R.id.postedDateLeft );
		comments =(TextView) mView.findViewById( R.id.comments );
		emailButton = (ImageButton) mView.findViewById( R.id.agentEmailButton );						
	}
	
	@Override
	public void onDestroy()
	{
        // Only defers to the superclass; no state needs to be released here.
        super.onDestroy();
	}	
}
