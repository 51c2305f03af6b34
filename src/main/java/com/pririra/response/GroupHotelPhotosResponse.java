/*
 * Keeps a column list and a table of rows, and turns each row into a GroupHotelPhoto when
 * parseGroupHotelPhotosFromDATA is called. Every accessor reads only the parsed array, so it
 * reports no photos before parsing.
 */
package com.pririra.response;

import java.util.ArrayList;
import java.util.List;

public class GroupHotelPhotosResponse {
	
	GroupHotelPhoto[] mGroupHotelPhotos;
	String mHotelIdRequested;
	
	String[] COLUMNS;
	Object[][] DATA;
	
	public boolean wasSuccessful()
	{
		return ( mGroupHotelPhotos != null && mGroupHotelPhotos.length > 0 );
	}
	
	public void parseGroupHotelPhotosFromDATA()
	{
		try {
            // With null DATA, any previously parsed photos are kept unchanged.
            if(DATA == null) return;
             List<GroupHotelPhoto> photos = new ArrayList<>();
            for(int i = 0; i < DATA.length; i++)
            {
            	photos.add(new GroupHotelPhoto(COLUMNS,DATA[i]));
            }
            
            // An empty result is stored as null, so the null checks below cover the no-photo case
            // too.
            if( !photos.isEmpty() )
            	mGroupHotelPhotos = photos.toArray(new GroupHotelPhoto[photos.size()]);
            else
            	mGroupHotelPhotos = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The id comparison ignores case, and the check also needs at least one parsed photo.
	 */
	public boolean hasRetrievedHotelPhotos( String hotelIdToCheck )
	{
		return ( mHotelIdRequested != null && mHotelIdRequested.equalsIgnoreCase(hotelIdToCheck) 
				&& mGroupHotelPhotos != null && mGroupHotelPhotos.length > 0 );
	}
	
	public String getHotelIdRequested()
	{
		return mHotelIdRequested;
	}
	
	public void setHotelIdRequested(String hotelIdToCheck )
	{
		mHotelIdRequested = hotelIdToCheck;
	}
	
	public GroupHotelPhoto[] getGroupHotelPhotos()
	{
		return mGroupHotelPhotos;
	}
	
	public int getNumberPhotos()
	{
		return ( mGroupHotelPhotos == null ) ? 0 : mGroupHotelPhotos.length;
	}
	
	public GroupHotelPhoto getHotelPhoto(int photoIdx)
	{
		// Indices at or past the end give null, while a negative index throws
		// ArrayIndexOutOfBoundsException.
		return ( mGroupHotelPhotos == null || photoIdx >= mGroupHotelPhotos.length ) ? null : mGroupHotelPhotos[photoIdx];
	}
}
