/*
 * Wraps a column list and a row holder and builds one GroupHotel from them on request. It also
 * remembers which hotel id was asked for.
 */
package com.pririra.response;

public class GroupHotelResponse {
	
	GroupHotel mGroupHotel;
	String mHotelIdRequested;
	
	String[] COLUMNS;
	Object[] DATA;
	
	public void parseGroupHotelFromDATA()
	{
		// Construction must come first because the parse calls split fields that the constructor
		// fills.
		mGroupHotel = new GroupHotel(COLUMNS,DATA);
		mGroupHotel.parseAmmenities();
		mGroupHotel.parseTaxesFees();
		mGroupHotel.parseTrustYouTidbits();
	}
	
	public boolean wasSuccessful()
	{
		// True as soon as parsing has run, even if filling the fields failed partway.
		return ( mGroupHotel != null );
	}
	
	public boolean hasRetrievedHotel( String hotelIdRequested )
	{
		return ( hotelIdRequested != null && mHotelIdRequested != null && 
				mGroupHotel != null && mHotelIdRequested.equalsIgnoreCase(hotelIdRequested) );
	}
	
	public GroupHotel getGroupHotel()
	{
		return mGroupHotel;
	}
	
	public void setHotelIdRequested(String hotelIdRequested )
	{
		mHotelIdRequested = hotelIdRequested;
	}
}
