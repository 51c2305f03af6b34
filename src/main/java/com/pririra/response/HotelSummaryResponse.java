/*
 * Summarises a hotel's requests in three groups, under consideration, declined and unanswered,
 * each sent as a count plus a comma-separated ID list. parseRequestIDStrings turns the lists into
 * int arrays. The index getters and getCommaDeliminatedRequestIDs read only those arrays, so
 * parsing must run first.
 */
package com.pririra.response;

import com.pririra.activity.Common;

import rpc.json.me.JSONException;

public class HotelSummaryResponse {
	
	private int[] mAccountIDsUnderConsideration;
	private int[] mAccountIDsDeclined;
	private int[] mAccountIDsUnanswered;
	
	private int SELECTEDFORCONSIDERATIONCOUNT;
	private String SELECTEDFORCONSIDERATIONLIST;
	private String DECLINEDLIST;
	private int DECLINEDCOUNT;
	private String UNANSWEREDLIST;
	private int UNANSWEREDCOUNT; 
	private String WELCOMEFIRSTNAME;
	
	/**
	 * tagCode must not be null, and an unrecognised tag gives "".
	 */
	public String getCommaDeliminatedRequestIDs(String tagCode) {
		if (tagCode.equals("Unanswered"))
			return Common.convertIntArrayToString(mAccountIDsUnanswered, ",");
		else if (tagCode.equals("UnderConsideration"))
			return Common.convertIntArrayToString(mAccountIDsUnderConsideration, ",");
		else if (tagCode.equals("Declined"))
			return Common.convertIntArrayToString(mAccountIDsDeclined, ",");
		
		return "";
	}
	
	public int getNumUnanswered() { return UNANSWEREDCOUNT; }
	public int getNumDeclined() { return DECLINEDCOUNT; }
	public int getNumUnderConsideration() { return SELECTEDFORCONSIDERATIONCOUNT; }
	public String getWelcomeName() { return WELCOMEFIRSTNAME; }
	
	/**
	 * Returns null when the list was not parsed, because its count was 0 or parsing failed, or
	 * when the index is past its end.
	 */
	public String getUnansweredAccountID(int iIndex) {
		if (mAccountIDsUnanswered == null || iIndex >= mAccountIDsUnanswered.length)
			return null;
				
		return "" + mAccountIDsUnanswered[iIndex];
	}
	
	public String getDeclinedAccountID(int iIndex) {
		if (mAccountIDsDeclined == null || iIndex >= mAccountIDsDeclined.length)
			return null;
				
		return "" + mAccountIDsDeclined[iIndex];
	}
	
	public String getUnderConsiderationAccountID(int iIndex) {
		if (mAccountIDsUnderConsideration == null || iIndex >= mAccountIDsUnderConsideration.length)
			return null;
				
		return "" + mAccountIDsUnderConsideration[iIndex];
	}
	
	/**
	 * A list is parsed only when its count is above 0; otherwise its array stays null. The three
	 * steps share one try, so a bad under-consideration list also stops the declined and
	 * unanswered lists from being parsed.
	 */
	public void parseRequestIDStrings() {
		try {
			if (SELECTEDFORCONSIDERATIONCOUNT > 0)
				mAccountIDsUnderConsideration = getIntArrayFromStringWithDelimiterComma(SELECTEDFORCONSIDERATIONLIST);
			if (DECLINEDCOUNT > 0)
				mAccountIDsDeclined = getIntArrayFromStringWithDelimiterComma(DECLINEDLIST);
			if (UNANSWEREDCOUNT > 0)
				mAccountIDsUnanswered = getIntArrayFromStringWithDelimiterComma(UNANSWEREDLIST);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	// 	Converts a string into an array of integers
	private static int[] getIntArrayFromStringWithDelimiterComma (String sString) throws JSONException
	{
		int[] iValues;
		int iNumValues;

		try
		{
			// The limit of 500 caps the number of pieces and keeps trailing empty strings, so
			// "1,2," yields an empty third piece that fails both parses and ends in a
			// JSONException.
			String[] sValues = sString.split(",", 500);
			iNumValues = sValues.length;
			
			iValues = new int[iNumValues];

			if (iNumValues > 0) {
				for (int i=0; i < iNumValues; i++) {
		    		try {
		    			iValues[i] = Integer.parseInt(sValues[i]);
		    		} catch (NumberFormatException e) {
		    			// Values with a decimal part are truncated, so "7.0" becomes 7.
		    			iValues[i] = (int) Float.parseFloat(sValues[i]);
		    		}
		    	}
			}
    	    
    	    return  iValues;
		} catch (Exception e)
		{
			throw new JSONException("getIntArrayFromStringWithDelimiterComma failure");
		}
	} // getIntArrayFromStringWithDelimiterComma()
	
}
