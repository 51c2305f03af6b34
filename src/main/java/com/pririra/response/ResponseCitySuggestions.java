/*
 * Turns a '|'-separated suggestions string into an array of city names; convertCityStrToArray must
 * run before the getters, which otherwise see a null array and return null or 0.
 */
package com.pririra.response;

import com.pririra.activity.Common;

public class ResponseCitySuggestions {

	private String Suggestions;
	private String[] mCityArray;
	private int statusCode;
	private String statusDescription;
	
	public String[] getCityArray() { return mCityArray; }

	public String getCitySuggestion(int index) { 
		// Returns null for an index past the end, e.g. 3 with two cities.
		if ( mCityArray != null && index < mCityArray.length )
			return mCityArray[index]; 
		else
			return null;
	}
	
	/** Splits the city suggestions into a String Array
	 * 
	 * @return void
	 */
	public void convertCityStrToArray() {
		
		try {
			if ( Suggestions == null )
				mCityArray = null;
			else
				mCityArray = Common.getStringArrayFromStringWithDelimiter(Suggestions, "|");
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public int getNumberCitySuggestions() {
		if (mCityArray != null)
			return mCityArray.length;
		else
			return 0;
	}
	
}
