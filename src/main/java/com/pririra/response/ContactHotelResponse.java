package com.pririra.response;

/**
 * Holds only a status code and its description, with no helpers.
 */
public class ContactHotelResponse {

	public int statusCode;
	public String statusDescription; //contact hotel status description

}
