/*
 * Carries one group request as plain strings set and read through accessors. The one derived value
 * is the count of bids left after subtracting not-available responses.
 */
package com.pririra.response;

public class GroupRequest {
	
	String ReservationId;
	String City;
	String Checkin;
	String Checkout;
	String RoomsPerNight;
	String GroupType;
	String Comments;
	String NumberOfBids;
	String NoAvailResponses;
	String GroupStatus;
	String GroupName;
	String Event_ID;
	
	public void setGroupStatus( String groupStatus )
	{
		GroupStatus = groupStatus;
	}
	
	public String getReservationId()
	{
		return ReservationId;
	}
	
	public String getCity()
	{
		return City;
	}
	
	public String getCheckin()
	{
		return Checkin;
	}
	
	public String getCheckout()
	{
		return Checkout;
	}
	
	public String getRoomsPerNight()
	{
		return RoomsPerNight;
	}
	
	public String getGroupType()
	{
		return GroupType;
	}
	public String getComments()
	{
		return Comments;
	}
	
	public String getNumberOfBidsIncludingNotAvailable()
	{
		return NumberOfBids;
	}
	
	/**
	 * Parses both counts separately, and a null or non-numeric count is printed and treated as 0.
	 * The result is clamped so it never goes below zero and is returned as text. For example, "7"
	 * and "3" give "4", while "2" and "5" give "0". A null NumberOfBids with "3" gives 0 - 3 = -3,
	 * which is clamped to "0".
	 */
	public String getNumberBidsAvailable()
	{
		int numBids = 0;
		int numNoAvailable = 0;
		
		try{
			try{
				numBids = Integer.parseInt(NumberOfBids);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			try{
				numNoAvailable = Integer.parseInt(NoAvailResponses);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			// A negative difference is possible when the not-available count exceeds the total or
			// the total failed to parse.
			int availableBids = numBids - numNoAvailable;
			
			if(availableBids < 0)
				availableBids = 0;
			
			return "" + availableBids;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "" + 0;
	}
	
	public String getGroupStatus()
	{
		return GroupStatus;
	}
	
	public String getGroupName()
	{
		return GroupName;
	}
	
	public void setReservationId( String reservationId)
	{
		ReservationId = reservationId;
	}
	
	public void setCity( String city)
	{
		City = city;
	}
	
	public void setCheckin( String checkIn)
	{
		Checkin = checkIn;
	}
	
	public void setCheckout( String checkOut)
	{
		Checkout = checkOut;
	}
	
	public void setRoomsPerNight( String roomsPerNight)
	{
		RoomsPerNight = roomsPerNight;
	}
	
	public void setGroupType( String groupType)
	{
		GroupType = groupType;
	}
	public void setComments( String comments)
	{
		Comments = comments;
	}
	
	public void setNumberOfBids( String numberOfBids)
	{
		NumberOfBids = numberOfBids;
	}

	public void setNoAvailResponses( String noAvailableResponses )
	{
		NoAvailResponses = noAvailableResponses;
	}
	
	public void setEvent_ID( String event_ID )
	{
		Event_ID = event_ID;
	}
	
	public void setGroupName( String groupName )
	{
		GroupName = groupName;
	}
		
}
