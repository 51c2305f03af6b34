package com.pririra.response;

/**
 * Holds only a status code and its description.
 */
public class ContestNotifyResponse {
	public int statusCode;
	public String statusDescription; //contest entry notification status description

}
