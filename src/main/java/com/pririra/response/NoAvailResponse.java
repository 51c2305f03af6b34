/*
 * Plain holder of a status code and description, both public fields.
 */
package com.pririra.response;

public class NoAvailResponse {
	
	public String statusDescription;
	public int statusCode;
	
}
