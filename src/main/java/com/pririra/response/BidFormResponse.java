/*
 * Holds one bid form as package-private string fields, of which only the request and account ids
 * have setters. Most getters turn a null field into an empty string so callers can show it
 * directly, and two also trim whitespace. The fee and tax getters reparse their text and reformat
 * it to two decimals. The minimum commission rate and the two ids come back unchanged and may be
 * null.
 */
package com.pririra.response;

import java.util.Locale;

public class BidFormResponse
{
    String Location;
    String Currency;
    String TotalFees;
    String TotalTaxes;
    String HotelName;
    String COMMENTS;
    String Attrition;
    String Cancellation;
    String mRequestId;
    String mAccountId;
    String CutOffDays;
    String Deposit;
    String DepositType;
    String Expiration;
    String CommissionRate;
    String MINCOMMISSIONRATE;
	
    
    public String getLocation() 
    {
        return (Location == null) ? "" : Location;
    }
    
    public String getCurrency()
    {
        return (Currency == null) ? "" : Currency;
    }
    
    /**
     * Parses the text as a double and formats it to two decimals in the JVM default locale, so
     * "12.5" gives "12.50" under a US locale and "12,50" under a German one; null gives "" but
     * unparsable text like "abc" is caught and gives "0.00".
     */
    public String getTotalFees()
    {
    	try
    	{
    		if (TotalFees == null)
    		{
    			return "";
    		}
    		else
    		{
    			double totalFeesInUSD = Double.parseDouble(TotalFees);
    			return String.format(Locale.getDefault(), "%.2f", totalFeesInUSD); 
    		}
    	}
    	catch(Exception e)
    	{
    		return "0.00";
    	}
    }
    
    /**
     * Same rules as getTotalFees, applied to the tax text.
     */
    public String getTotalTaxes()
    {
    	try
    	{
    		if (TotalTaxes == null)
    		{
    			return "";
    		}
    		else
    		{
    			double taxesFeesInUSD = Double.parseDouble(TotalTaxes);
    			return String.format(Locale.getDefault(), "%.2f", taxesFeesInUSD); 
    		}
    	}
    	catch(Exception e)
    	{
    		return "0.00";
    	}
    }
    public String getHotelName()
    {
    	return (HotelName == null) ? "" : HotelName;
    }
    
    public String getComments()
    {
    	return (COMMENTS == null) ? "" : COMMENTS;
    }
    
    public String getCutOffDays()
    {
    	return (CutOffDays == null) ? "" : CutOffDays;
    }
    
    
    public String getAttrition()
    {
    	return (Attrition == null) ? "" : Attrition.trim();
    }
    public String getCancellation()
    {
    	return (Cancellation == null) ? "" : Cancellation;
    }
    public String getDeposit()
    {
    	return (Deposit == null) ? "" : Deposit;
    }
    public String getDepositType()
    {
    	return (DepositType == null) ? "" : DepositType;
    }
    public String getExpiration()
    {
    	return (Expiration == null) ? "" : Expiration.trim();
    }
    public String getCommissionRate()
    {
    	return (CommissionRate == null) ? "" : CommissionRate;
    }
    /**
     * No null-to-empty mapping here, unlike the getters above.
     */
    public String getMINCOMMISSIONRATE()
    {
    	return MINCOMMISSIONRATE;
    }
    
    public String getAccountId()
	{
		return mAccountId;
	}
    
    public String getRequestId()
	{
		return mRequestId;
	}
    
    public void setAccountId(String accountId)
	{
		this.mAccountId = accountId;
	}
    
    public void setRequestId(String requestId)
	{
		this.mRequestId = requestId;
	}
}
