/*
 * Holds a status code and description; success means code zero or SUCCESS set.
 */
package com.pririra.response;

public class ResponseBasic {
	
	boolean SUCCESS;
	private String StatusDescription;
	private int StatusCode;
	
	public boolean wasSuccessful() {
		// StatusCode defaults to 0, so with no code set this returns true.
		if ( StatusCode == 0 || SUCCESS )
			return true;
		else
			return false;
	}
	
	public String getStatusDescription() { return StatusDescription; }
	
}
