/*
 * Carries one hotel bid request with every value held as a string, and gives typed reads that fall
 * back to 0 when a value does not parse. The itinerary comes as three '|'-separated strings of
 * locations, check-in dates and check-out dates. parseItineraryDates splits them into parallel
 * arrays, which the display and lookup methods read, some of them parsing lazily on first use.
 */
package com.pririra.response;

import com.pririra.activity.Common;

public class HotelBidRequest {
	String REQUESTID;
	String BUDGET;
	String COMMENTS;
	String DECLINEDREASON;
	String GROUPTYPE;
	String HOTELNAME;
	
	String ITINERARYLOCATIONS;	// '|' delimiter
	String ITINERARYINDATES; 	// '|' delimiter
	String ITINERARYOUTDATES; 	// '|' delimiter
	String[] itineraryLocationArray; 
	String[] itineraryInDateArray;
	String[] itineraryOutDateArray;
	
	String NUMROOMS;
	String OFFEREDCURRENCY;
	String OFFEREDRATE;
	String RATINGRANGE;
	String REGION;
	String CLIENTEMAIL;
	String CLIENTFIRSTNAME;
	String CLIENTLASTNAME;
	String CLIENTPHONE;
	
	String DEPOSIT;
	String DEPOSITTYPE;
	String GROUPNAME;
	
	boolean sendBulkNoAvailPending;
	
	public HotelBidRequest() { }
	
	public String getRequestID() { return REQUESTID; }
	
	/**
	 * A null or non-numeric ID is caught and yields 0, the same value a real ID of 0 would give.
	 */
	public int getRequestIDInteger() {
		try {
			return Integer.parseInt(REQUESTID);
		} catch (Exception e) { e.printStackTrace(); return 0;  }	
	}
	
	public boolean isSendBulkNoAvailPending() { return sendBulkNoAvailPending;	}
	public void setSendBulkNoAvailPending(boolean sendBulkNoAvailPending) { this.sendBulkNoAvailPending = sendBulkNoAvailPending; 	}
	
	public String getBudget() { return BUDGET; }
	/**
	 * "12.5" gives 12.5f, while a null or unparsable budget gives 0.
	 */
	public float getBudgetFloat() { 
		float fBudget;
		
		try { fBudget = Float.parseFloat(BUDGET); } catch (Exception e) { fBudget = 0; }
		return fBudget;
	}
	
	public String getComments() { return COMMENTS; }
	public String getDeclinedReason() { return DECLINEDREASON; }
	public String getGroupType() { return GROUPTYPE; }
	public String getHotelName() { return HOTELNAME; }
	public String getNumberOfRooms() { return NUMROOMS; }
	public String getREGION() { return REGION; }
	public String getClientEmail() { return CLIENTEMAIL; }
	public String getClientFirstName() { return CLIENTFIRSTNAME; }
	public String getClientLastName() { return CLIENTLASTNAME; }
	public String getClientPhone() { return CLIENTPHONE; }
	public String getDeposit() { return DEPOSIT; }
	public String getDepositType() { return DEPOSITTYPE; }
	public String getGroupName() { return GROUPNAME; }
	public String getOfferedCurrency() { return OFFEREDCURRENCY; }
	public float getOfferedRate() {
		float fRate;
		
		try { fRate = Float.parseFloat(OFFEREDRATE); } catch (Exception e) { fRate = 0; }
		return fRate;
	}
	
	public String getRatingRange() { return RATINGRANGE; }
	
	/**
	 * Parses on the first call only; the count comes from the check-in array alone, and is 0 if
	 * parsing left it null.
	 */
	public int getNumberOfItineraryDates() {
		if (itineraryInDateArray == null)
			parseItineraryDates();
		
		return (itineraryInDateArray != null) ? itineraryInDateArray.length : 0;
	}
	
	/**
	 * Expects parseItineraryDates to have run, since it reads the arrays directly. The first entry
	 * is written without a leading blank line, each later one is preceded by a newline, and the
	 * locations array sets how many entries follow.
	 */
	public String getAllItineraryDatesForDisplay() {
		StringBuilder sbItinerary = new StringBuilder();
		
		sbItinerary.append(Common.dateFormatForDisplayFromString(itineraryInDateArray[0])); 
		sbItinerary.append("-");
		sbItinerary.append(Common.dateFormatForDisplayFromString(itineraryOutDateArray[0])); 
		sbItinerary.append(" ");
		sbItinerary.append(itineraryLocationArray[0]); 
		sbItinerary.append("\n");
		
		for (int i = 1; i < itineraryLocationArray.length; i++) {
			sbItinerary.append("\n");
			sbItinerary.append(Common.dateFormatForDisplayFromString(itineraryInDateArray[i]));
			sbItinerary.append("-");
			sbItinerary.append(Common.dateFormatForDisplayFromString(itineraryOutDateArray[i]));
			sbItinerary.append(" ");
			
			sbItinerary.append(itineraryLocationArray[i]);
		}
		
		// The first entry adds three separator characters, so a result of five characters or fewer
		// means that entry carried almost nothing, and an empty string is returned.
		return (sbItinerary.length() > 5) ? sbItinerary.toString() : "";
	}
	
	public String getItineraryDatesForDisplay(int iDateNumber) {
		if (itineraryInDateArray == null)
			parseItineraryDates();
		
		if (itineraryInDateArray == null)
			return "";
		else
			return Common.dateFormatForDisplayFromString(itineraryInDateArray[0]) + " - " + Common.dateFormatForDisplayFromString(itineraryOutDateArray[0]);
		
	}
	
	/**
	 * Falls back to the whole raw location string, or "" when that is null, if the arrays are not
	 * parsed yet or the index is past their end.
	 */
	public String getItineraryLocation(int iDateNumber) {
		if (itineraryLocationArray == null || iDateNumber >= itineraryLocationArray.length)
			return (ITINERARYLOCATIONS == null) ? "" : ITINERARYLOCATIONS;
		else
			return itineraryLocationArray[iDateNumber];
	}
	
	/**
	 * The three splits run in order inside one try, so if one fails, the arrays after it keep
	 * their previous values.
	 */
	public void parseItineraryDates() {
		try {
			itineraryInDateArray = Common.getStringArrayFromStringWithDelimiter(ITINERARYINDATES, "|");	
			itineraryOutDateArray = Common.getStringArrayFromStringWithDelimiter(ITINERARYOUTDATES, "|");
			itineraryLocationArray = Common.getStringArrayFromStringWithDelimiter(ITINERARYLOCATIONS, "|");	
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
}
