/*
 * Shows one saved booking taken from Common.selectedBookingData. The hotel name is used as both
 * heading and screen title, followed by a joined address, the date range, the total, and labelled
 * rows for confirmation, itinerary, rooms, adults, children and booking date. onResume closes the
 * screen when no booking is set; otherwise it binds the views, sets the label texts, applies the
 * semibold and regular fonts, and then fills the values. Each value goes through setRow, which
 * hides the value and its label together.
 */
package com.pririra.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririra.activity.Common;
import com.pririra.activity.R;
import com.pririra.data.BookingData;
import com.pririra.data.FragmentID;

/**
 * Detail screen for one saved booking. BookingListFragment puts the chosen booking in
 * Common.selectedBookingData before switching here.
 */
public class HistoryDetailFragment extends BaseFragment {

	private TextView hotelName;
	private TextView address;
	private TextView dates;
	private TextView total;
	/**
	 * Each label view is kept next to its value view so setRow can hide or show the pair as one.
	 */
	private TextView confirmationLabel;
	private TextView confirmation;
	private TextView itineraryLabel;
	private TextView itinerary;
	private TextView roomsLabel;
	private TextView rooms;
	private TextView adultsLabel;
	private TextView adults;
	private TextView childrenLabel;
	private TextView children;
	private TextView bookedLabel;
	private TextView booked;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		try
		{
			super.onCreate( savedInstanceState );
			mFragmentName = FragmentID.HistoryDetail.name();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "HistoryDetailFragment onCreate", 0 );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		try
		{
			mView = inflater.inflate( R.layout.hphistorydetail, container, false );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "HistoryDetailFragment onCreateView", 0 );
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

			// With no booking chosen, for example after the process was restored, the screen
			// closes itself.
			if( glob.selectedBookingData == null )
			{
				popDelayed();
			}
			else if( mView != null )
			{
				// Must run first, because the three calls after it use the view fields it assigns.
				findAllViewsById();
				initLocalizedStrings();
				// Uses glob, which is assigned earlier in this same method.
				setupFonts();
				updateUI();
			}
		}
		catch( Exception ex )
		{
			crashErrorHandling( ex, "HistoryDetailFragment onResume ", 0 );
		}
	}

	private void findAllViewsById()
	{
		hotelName = (TextView) mView.findViewById( R.id.HotelName );
		address = (TextView) mView.findViewById( R.id.HotelAddress );
		dates = (TextView) mView.findViewById( R.id.Dates );
		total = (TextView) mView.findViewById( R.id.BookingTotal );
		confirmationLabel = (TextView) mView.findViewById( R.id.ConfirmationLabel );
		confirmation = (TextView) mView.findViewById( R.id.ConfirmationNumber );
		itineraryLabel = (TextView) mView.findViewById( R.id.ItineraryLabel );
		itinerary = (TextView) mView.findViewById( R.id.ItineraryText );
		roomsLabel = (TextView) mView.findViewById( R.id.RoomsLabel );
		rooms = (TextView) mView.findViewById( R.id.RoomsText );
		adultsLabel = (TextView) mView.findViewById( R.id.AdultsLabel );
		adults = (TextView) mView.findViewById( R.id.AdultsText );
		childrenLabel = (TextView) mView.findViewById( R.id.ChildrenLabel );
		children = (TextView) mView.findViewById( R.id.ChildrenText );
		bookedLabel = (TextView) mView.findViewById( R.id.BookedLabel );
		booked = (TextView) mView.findViewById( R.id.BookedDate );
	}

	private void initLocalizedStrings()
	{
		confirmationLabel.setText( getString( "Confirmation" ) + ":" );
		itineraryLabel.setText( getString( "Itinerary" ) + ":" );
		roomsLabel.setText( getString( "Rooms" ) + ":" );
		adultsLabel.setText( getString( "Adults" ) + ":" );
		childrenLabel.setText( getString( "Children" ) + ":" );
		bookedLabel.setText( getString( "booked" ) + ":" );
	}

	private void setupFonts()
	{
		Typeface semibold = glob.getFontSemibold();
		Typeface regular = glob.getFontRegular();

		hotelName.setTypeface( semibold );
		dates.setTypeface( semibold );
		address.setTypeface( regular );
		total.setTypeface( regular );
	}

	/**
	 * Fills the screen from the chosen booking. Rows whose value was never stored, such as the
	 * room count of older bookings or a confirmation number that could not be read, are hidden.
	 */
	@Override
	public void updateUI()
	{
		try
		{
			BookingData booking = glob.selectedBookingData;
			// A null hotelName means the views are not bound yet, e.g. when updateUI is called
			// before onResume has bound them.
			if( booking == null || hotelName == null )
			{
				return;
			}

			if( booking.hotelName != null )
			{
				hotelName.setText( booking.hotelName );
				mCallbacks.setTitle( booking.hotelName );
			}

			StringBuilder addressText = new StringBuilder();
			// Joins the non-empty parts with ", " and skips gaps, e.g. address "1 Main St", a null
			// city and state "CA" give "1 Main St, CA"; if all three are empty, the label is
			// empty.
			for( String part : new String[]{ booking.address, booking.city, booking.stateProvince } )
			{
				if( part != null && !part.isEmpty() )
				{
					if( addressText.length() > 0 )
						addressText.append( ", " );
					addressText.append( part );
				}
			}
			address.setText( addressText.toString() );

			// Same display as the row in the bookings list.
			dates.setText( Common.dateFormatForDisplayFromString( booking.arrivalDate ) + " - " +
					Common.dateFormatForDisplayFromString( booking.departureDate ) );

			// The total has no label view, so only the value is hidden.
			setRow( total, null, booking.total );
			setRow( confirmation, confirmationLabel, booking.confirmationNumber );
			setRow( itinerary, itineraryLabel, booking.itineraryId_Email );
			setRow( rooms, roomsLabel, booking.numOfRooms );
			// The adult and child counts are turned into text; a numeric 0 becomes "0", which
			// setRow shows rather than hides.
			setRow( adults, adultsLabel, "" + booking.numOfAdults );
			setRow( children, childrenLabel, "" + booking.numOfChildren );
			setRow( booked, bookedLabel, booking.bookedDate );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "HistoryDetailFragment updateUI", 1 );
		}
	}

	private void setRow( TextView valueView, TextView labelView, String value )
	{
		// Null and empty are both treated as missing, e.g. a confirmationNumber of "" hides the
		// Confirmation label as well.
		int visibility = ( value == null || value.isEmpty() ) ? View.GONE : View.VISIBLE;
		// The text is set even when the row is hidden, so a missing value also clears any text
		// left from an earlier booking.
		valueView.setText( value );
		valueView.setVisibility( visibility );
		if( labelView != null )
			labelView.setVisibility( visibility );
	}
}
