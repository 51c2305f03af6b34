/*
 * Holds a list of hotel bid requests and counts and collects those flagged for a bulk
 * no-availability send.
 */
package com.pririra.response;

public class HotelBidRequestResponse {
	HotelBidRequest[] ARRAYREQUESTS;
	int REQUESTSCOUNT;
	
	String mAccountId;
	int[] mRequestIDs;
	int mMode;
	
	public HotelBidRequestResponse() { }
	
	/**
	 * Returns null when there is no array or no flagged request; otherwise it joins the flagged
	 * request IDs with '|', so flags on requests 5 and 9 give "5|9".
	 */
	public String getRequestIDsForBulkNoAvailRequest() {
		if (ARRAYREQUESTS == null)
			return null;
		else if (getNumberBulkNoAvailPending() == 0)
			return null;
		
		StringBuilder sbRequestIds = new StringBuilder();
		for (int i = 0; i < ARRAYREQUESTS.length; i++)
			if (ARRAYREQUESTS[i].sendBulkNoAvailPending) {
				if (sbRequestIds.length() > 0)
					sbRequestIds.append("|");
				sbRequestIds.append(ARRAYREQUESTS[i].getRequestID());
			}
		
		return (sbRequestIds.length() > 0) ? sbRequestIds.toString() : "";  
	}
	
	public int getNumberBulkNoAvailPending() {
		if (ARRAYREQUESTS != null) {
			int iTotalPending = 0;
			for (int i = 0; i < ARRAYREQUESTS.length; i++)
				if (ARRAYREQUESTS[i].sendBulkNoAvailPending)
					iTotalPending++;
			
			return iTotalPending;
		} else
			return 0;
		
	}
	
	public void setHotelBidRequestArray(HotelBidRequest[] oRequests) {
		ARRAYREQUESTS = oRequests;
	}
	
	public HotelBidRequest[] getHotelBidRequestArray() { return ARRAYREQUESTS; }
	
	/**
	 * Gives null rather than throwing for an index at or past the end of the array.
	 */
	public HotelBidRequest getHotelBidRequest(int iRequestNumber) {
		if (ARRAYREQUESTS == null || iRequestNumber >= ARRAYREQUESTS.length)
			return null;
		
		return ARRAYREQUESTS[iRequestNumber];
	}
	
	public int getNumberRequests() {
		return (ARRAYREQUESTS == null) ? 0 : ARRAYREQUESTS.length;
	}
	
}
