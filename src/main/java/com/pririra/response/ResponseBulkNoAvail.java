/*
 * Holds a bulk no-availability result: status fields, posted IDs that arrive as one '|'-separated
 * string, and account and request IDs set by the caller.
 */
package com.pririra.response;

import com.pririra.activity.Common;

public class ResponseBulkNoAvail {
	
	private String[] mPostedIDs;
	private String POSTEDIDS;
	private String StatusCode;
	private String SUCCESS;
	private String StatusDescription;
	private String mAccountID;
	private String mRequestIDsStr;
		
	// Only a status code of "0" counts as success
	public boolean isSuccessful() {
		// A null code fails first; codes other than "0" and "1" also give false, whatever SUCCESS
		// holds.
		if ( StatusCode == null || StatusCode.equalsIgnoreCase("1"))
			return false;
		else if ( StatusCode.equalsIgnoreCase("0") )
			return true;
		else if ( SUCCESS != null && SUCCESS.equalsIgnoreCase("false") )
			return false;
		else
			return false;
	}
	
	public String getStatusDescription() { return StatusDescription; }
	
	public void parsePostedIDs() {
		mPostedIDs = Common.getStringArrayFromStringWithDelimiter(POSTEDIDS, "|");
	}

	public int getNumPostedIDs() {
		// Reports 0 until parsePostedIDs has filled the array.
		if ( mPostedIDs == null )
			return 0;
		else
			return mPostedIDs.length;
	}

	public void setAccountID(String accountID) {
		mAccountID = accountID;
	}

	public void setRequestIDsStr(String requestIDsStr) {
		mRequestIDsStr = requestIDsStr;
	}
}
