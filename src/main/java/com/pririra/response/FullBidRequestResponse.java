/*
 * Holds one group request as string fields plus three pipe-delimited itinerary fields, which
 * parseItineraryDates splits into parallel arrays through Common. getAllItineraryDatesForDisplay
 * reads those arrays, so parseItineraryDates must run first; otherwise the location array is null
 * and the loop throws NullPointerException. Most getters turn null into an empty string, while the
 * archived flag, raw rate and rate prefix come back as stored.
 */
package com.pririra.response;

import com.pririra.activity.Common;

public class FullBidRequestResponse
{
	String GROUPTYPE;
	String REQUESTEDRATECURRENCY;
	String COMMENTS;
	String REQUESTEDRATE; //you'll need to join the requestedRate w the currency type
	String CLIENTNAME;
	String ROOMSPERNIGHT;
	String MEETINGSPACE;
	String BANQUETSPACE;
	String ROOMTYPES;
	String REQUESTEDRATEPREFIX;
	String DATEPOSTED;
	String POSTEDBY;
	String TARGETRATING;
	String ARCHIVED;
	String ITINERARYINDATES; //pipe delimited
	String ITINERARYOUTDATES; //pipe delimited
	String ITINERARYLOCATIONS; //pipe delimited
	String AGENTEMAIL;
	String AGENTASSIGNED;
	String AGENTPHONE;
	String mRequestID;
	
	String[] mItineraryInDates;
	String[] mItineraryOutDates;
	String[] mItineraryLocations;
		
	/**
	 * Any exception from splitting is printed and swallowed. Arrays assigned before the failing
	 * call keep their new values, and the rest keep what they held before, which is null on a
	 * fresh object.
	 */
	public void parseItineraryDates()
	{
		try
		{
			mItineraryInDates = Common.getStringArrayFromStringWithDelimiter(ITINERARYINDATES, "|");
			mItineraryOutDates = Common.getStringArrayFromStringWithDelimiter(ITINERARYOUTDATES, "|");
			mItineraryLocations = Common.getStringArrayFromStringWithDelimiter(ITINERARYLOCATIONS, "|");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getRequestID()
	{
		return mRequestID;
	}
	
	public void setRequestID(String mrequestID)
	{
		this.mRequestID = mrequestID;
	}
	
	public String getAgentEmail()
	{
		return (AGENTEMAIL == null) ? "" : AGENTEMAIL;
	}
	
	public String getAgentPhone()
	{
		return (AGENTPHONE == null) ? "" : AGENTPHONE;
	}
	public String getARCHIVED()
	{
		return ARCHIVED;
	}
	
	public String getAgentAssigned()
	{
		return (AGENTASSIGNED == null) ? "" : AGENTASSIGNED;
	}
	
	public String getBanquetSpace()
	{
		return (BANQUETSPACE == null) ? "" : BANQUETSPACE;
	}
	
	public String getClientName()
	{
		return (CLIENTNAME == null) ? "" : CLIENTNAME;
	}
	
	public String getComments()
	{
		return (COMMENTS == null) ? "" : COMMENTS;
	}
	
	public String getDatePosted()
	{
		return (DATEPOSTED == null) ? "" : DATEPOSTED;
	}
	
	public String getGroupType()
	{
		return (GROUPTYPE == null) ? "" : GROUPTYPE;
	}
	
	public String getMeetingSpace()
	{
		return (MEETINGSPACE == null) ? "" : MEETINGSPACE;
	}
	
	public String getPostedBy()
	{
		return (POSTEDBY == null) ? "" : POSTEDBY;
	}
	
	public String getREQUESTEDRATE()
	{
		return REQUESTEDRATE;
	}
	
	
	public String getRequestedRateWithCurrency()
	{
		if (REQUESTEDRATE != null && REQUESTEDRATECURRENCY != null)
		{
			// Float.parseFloat is outside any try, so a non-numeric rate such as "n/a" throws
			// NumberFormatException to the caller.
			return Common.getLocalCurrencyWithCode(Float.parseFloat(REQUESTEDRATE), REQUESTEDRATECURRENCY);
		}
		else
		{
			// Without a currency, the raw rate text is returned unformatted, and a null rate gives
			// an empty string.
			return (REQUESTEDRATE == null) ? "" : REQUESTEDRATE;
		}
	}
	
	
	public String getRoomsPerNight()
	{
		return (ROOMSPERNIGHT == null) ? "" : ROOMSPERNIGHT;
	}
	
	public String getRoomTypes()
	{
		return (ROOMTYPES == null) ? "" : ROOMTYPES;
	}
	
	public String getREQUESTEDRATEPREFIX()
	{
		return REQUESTEDRATEPREFIX;
	}
	
	public String getTargetRating()
	{
		return (TARGETRATING == null) ? "" : TARGETRATING;
	}

	
	public String getAllItineraryDatesForDisplay()
	{
		String datesString = "";

		Common.getInstance();

		StringBuilder sb = new StringBuilder();
		// Bounded by the location count, with the in and out arrays indexed by the same i, so each
		// needs at least as many entries as locations or an ArrayIndexOutOfBoundsException
		// follows. With two entries in each, the result is two blocks, each a newline, in-date,
		// dash, out-date, space, location and newline.
		for (int i=0; i < mItineraryLocations.length; i++)
		{
			String oneItineraryDateString = "\n" + 
					Common.dateFormatForDisplayFromString( mItineraryInDates[i] ) + "-" +
					Common.dateFormatForDisplayFromString( mItineraryOutDates[i] ) + " " +
			mItineraryLocations[i] + 
			"\n";
			
			sb.append(oneItineraryDateString);
		}
		
		if (sb.length() > 0)
			datesString = sb.toString();
		else
			datesString = "";

		return datesString;
	}
}
