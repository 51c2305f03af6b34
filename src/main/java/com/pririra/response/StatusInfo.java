package com.pririra.response;

/**
 * Status code and description that come with a Rate; Rate fills the fields directly.
 */
public class StatusInfo {
	/**
	 * These fields are package-private and have no setters, so only code in this package, such as
	 * Rate, fills them.
	 */
	int statusCode;
	String statusDescription;

	public int getStatusCode() { return statusCode; }
	public String getStatusDescription() { return statusDescription; }
}
