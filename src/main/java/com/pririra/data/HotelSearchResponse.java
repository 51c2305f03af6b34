/*
 * Hotel search response holding locale, currency, metric, count, a list of HotelData, a success
 * flag and the request url. The helpers scan data: validateVendorConsistency compares every vendor
 * with the first, getMatchingHotelData finds a hotel by id, and getVendor returns the first
 * non-null vendor. isTopTenSearch inspects the stored url. The data helpers read the list
 * directly, so it has to be set by the constructor or setData first.
 */
package com.pririra.data;

import java.util.ArrayList;

public class HotelSearchResponse
{
	private String locale;

	private String currency;
	
	private String metric;
	
    private String totalCount;
	
	private ArrayList<HotelData> data;
	
	private Boolean success;
	
	private String requestUrl;
	
	public HotelSearchResponse()
	{
		
	}
	
	public HotelSearchResponse(Boolean success, ArrayList<HotelData> data, String requestUrl)
	{
		this.success = success;
		this.data = data;
		this.requestUrl = requestUrl;
	}
	
	public String getMetric() {
		return metric;
	}
	
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public Boolean validateVendorConsistency()
	{
		// count hotels whose vendor differs from the first hotel's
		int vendorMismatch = 0;
		// Index 1 onward is compared with index 0 ignoring case: vendors "A", "a", "B" give one
		// mismatch and false. Zero or one hotel skips the loop and returns true.
		for (int i=1; i<data.size(); i++)
		{
			if (data.get(0).vendor.equalsIgnoreCase(data.get(i).vendor) == false)
				vendorMismatch++;
		}
		
		if (vendorMismatch > 0)
		{
			System.out.println(vendorMismatch + " vendor inconsistences");
			return false;
		}
		
		return true;
	}

	public HotelData getMatchingHotelData(HotelData inHotelData)
	{
		if (inHotelData == null)
			return null;
		
		for (HotelData hd: data)
		{
			if (hd == null)
				continue;
			
			// Null entries are skipped and the first id match, ignoring case, is returned; no
			// match gives null.
			if (hd.getId().equalsIgnoreCase(inHotelData.getId()))
				return hd;
		}
		
		return null;
	}
	
	public String getVendor()
	{
		// return the first vendor found in the list
		for (HotelData hd: data)
		{
			if (hd == null)
				continue;
			
			if (hd.vendor != null)
				return hd.vendor;
		}
		// With no non-null vendor the result is a single space, not null or "".
		return " ";
	}
	
	public ArrayList<HotelData> getData() {
		return data;
	}

	public void setData(ArrayList<HotelData> data) {
		this.data = data;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}
	
	public void setHotelSearchRequestUrl(String url)
	{
		requestUrl = url;
	}
	
	public boolean isTopTenSearch() 
	{
		// top ten searches carry "limit=10" in the request url
		if ((requestUrl != null) && (requestUrl.contains("limit=10")))
		{
			return true;
		}

		return false;
	}
}
