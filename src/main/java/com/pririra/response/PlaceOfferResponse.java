package com.pririra.response;

/**
 * Holds the response to placing an offer
 *
 */
public class PlaceOfferResponse {

	int StatusCode;
	String StatusDescription;
	String mRequest_ID;
	boolean SUCCESS; 
	public String rawJsonData;
	
	/** Returns true if the status code is 0 or SUCCESS is set
	 * @return boolean
	 */
	public boolean wasSuccessful() {
		try {
			// A status code of 0 counts as success even when SUCCESS is false, and an unset int is
			// 0, so a missing code reads as success.
			if ( StatusCode == 0 || SUCCESS )
				return true;
			else
				return false;
		} catch ( Exception e ) {
			e.printStackTrace();
			return false;
		}
	}
	
	/** Returns the status description
	 * @return String
	 */
	public String getStatusDescription() { return StatusDescription; }

	/** Returns the request ID
	 * @return String
	 */
	public String getRequestID() { return mRequest_ID; }

	/** Sets the request ID
	 * @return void
	 */
	public void setRequestID(String requestID) { mRequest_ID = requestID; }

}
