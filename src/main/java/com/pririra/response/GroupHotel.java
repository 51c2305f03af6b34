/*
 * Holds one hotel record as String fields that the constructor fills by reflection, matching each
 * column name to a field of the same name and storing each value as text. The response class
 * builds it from the first row it holds, then calls the three parse methods, which must run after
 * construction because they read fields the constructor set. Getters return the raw strings or
 * turn them into numbers or booleans each time they are called. A null field becomes 0, false or
 * "" in those conversions, depending on the getter.
 */
package com.pririra.response;

import com.pririra.activity.Common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class GroupHotel {
	
	final static int UNDEFINED = 99999999;
	
	/**
	 * Each field name must equal a column name exactly, case included, because set looks fields up
	 * by name; a column with no matching field is skipped without any error.
	 */
	String HOTEL_ID;
	String HOTEL_CREATORNAME;
	String HOTEL_AREMAIL;
	String HOTEL_SIGNEDIP;
	String ACCOUNT_ACTIVE;
	String HOTEL_PHOTO1;
	String HOTEL_PHOTO1CAPTION;
	String HOTEL_BREAKFASTINFO;
	String HOTEL_POOLINFO;
	String HOTEL_INTERNETINFO;
	String HOTEL_PETPOLICY;
	String HOTEL_PETFRIENDLY;
	String HOTEL_MAXBID;
	String HOTEL_MINBID;
	String HOTEL_AMMENITIES;
	String HOTEL_TAXESFEES;
	String HOTEL_ARADDRESS;
	String HOTEL_ARCITY;
	String HOTEL_ARSTATE;
	String HOTEL_ARZIP;
	String HOTEL_ARCOUNTRY;
	String HOTEL_ARPHONE;
	String HOTEL_ARFAX;
	String HOTEL_TITLE;
	String HOTEL_ARFIRST;
	String HOTEL_ARLAST;
	String HOTEL_LOCALSHUTTLE;
	String HOTEL_DISTANCETOGYM;
	String HOTEL_ATTRACTIONS;
	String HOTEL_DISTANCETOBARS;
	String HOTEL_DISTANCETORESTAURANT;
	String HOTEL_BRANDCODE;
	String HOTEL_AIRPORT;
	String HOTEL_BANQUETPEOPLE;
	String HOTEL_SQUAREFEET;
	String HOTEL_NUMMEETINGROOMS;
	String HOTEL_HAVEMEETINGSPACE;
	String HOTEL_WINDOWSOPEN;
	String HOTEL_NUMSUITES;
	String HOTEL_NUMHANDI;
	String HOTEL_NUMNONSMOKING;
	String HOTEL_NUMROOMS;
	String HOTEL_NUMFLOORS;
	String HOTEL_LASTRENOVATION;
	String HOTEL_CHECKOUT;
	String HOTEL_CHECKIN;
	String HOTEL_CANCELLATION;
	String HOTEL_DEPOSITAMOUNT;
	String HOTEL_NAME;
	String HOTEL_ADDRESS1;
	String HOTEL_CITY;
	String HOTEL_STATE;
	String HOTEL_ZIP;
	String HOTEL_COUNTRY;
	String HOTEL_PHONE;
	String HOTEL_FAX;
	String HOTEL_AREA;
	String HOTEL_CONTACT;
	String HOTEL_TYPE;
	String HOTEL_HALLS;
	String HOTEL_HAVEBANQUETSPACE;
	String HOTEL_OWNERSHIP;
	String HOTEL_RATING;
	String HOTEL_MGM;
	String HOTEL_ONLYSPACELEADS;
	String HOTEL_SITE;
	String HOTEL_SOURCECODE;
	String HOTEL_NEARESTLOCATION;
	String HOTEL_CURRENCY;
	String HOTEL_FEESCURRENCY;
	String HOTEL_PARKING;
	String HOTEL_BARHOURS;
	String HOTEL_DISTANCEMETRIC;
	String HOTEL_REVIEWSRATING;
	String HOTEL_REVIEWSCOUNT;
	String HOTEL_WEBSITE;
	String HOTEL_TIMEZONE;
	String HOTEL_PHONEFRONTDESK;
	String HOTEL_PHONERESERVATIONS;
	String HOTEL_NOAUTONOAVAIL;
	String HOTEL_NOTIFYBYEMAIL;
	String HOTEL_NOTIFYAFTERAUTO;
	String HOTEL_NOTIFYCURRENCYNATIVE;
	String HOTEL_NOTIFYMINNIGHTS;
	String HOTEL_NOTIFYROOMCOUNT;
	String HOTEL_NOTIFYROOMCOUNTMAX;
	String HOTEL_NOTIFYMAXMEETING;
	String HOTEL_NOTIFYMAXBANQUET;
	String HOTEL_NOTIFYDECLINED;
	String HOTEL_NOTIFYNEWREVIEWS;
	String HOTEL_NOTIFYRATEMIN;
	String HOTEL_NOTIFYRATEMAX;
	String HOTEL_NOTIFYRATEMINNATIVE;
	String HOTEL_NOTIFYRATEMAXNATIVE;
	String HOTEL_NOTIFYES;
	String HOTEL_LANGUAGE;
	String HOTEL_LOCALE;
	String HOTEL_COUNTRYCODE;
	String HOTEL_COUNTRYCODE3;
	String HOTEL_TEXTACCEPTED;
	String HOTEL_DESCRIPTION;
	String HOTEL_DATESIGNED;
	String HOTEL_EANID;
	String HOTEL_ISSHELL;
	String HOTEL_SCORE;
	String HOTEL_SEOSTRING;
	String HOTEL_SHOWAGREEMENT;
	String HOTEL_TRUSTYOUDATA;
	String HOTEL_MASTERID;
	String HOTEL_ISMASTER;
	String HOTEL_LATITUDE;
	String HOTEL_LONGITUDE;
	String HOTEL_FIRSTNAME;
	String HOTEL_LASTNAME;
	String HOTEL_TIMEZONEID;
	String HOTEL_TIMEZONEOFFSET;
	String HOTEL_ISFEMAAPPROVED;
	String HOTEL_CELL;
	String HOTEL_SIGNEDNAMED;
	String HOTEL_TIERTERMMONTHS;
	String HOTEL_TIERMASTER;
	String HOTEL_TIER;
	String HOTEL_TIERAUTORENEW;
	String HOTEL_TIERLEVELEXPIREDATE;
	String HOTEL_HAVEGROUPDEPOSIT;
	String HOTEL_SHOWINDIRECTORY;
	String HOTEL_GREENPOLICY;
	String HOTEL_ISGREENCERTIFIED;
	String HOTEL_CCEMAIL;
	String HOTEL_CLEANINGFREQUENCY;
	String HOTEL_CORPORATEID;
	String HOTEL_HASARCONTACT;
	String HOTEL_HAVEEXTRA;
	String HOTEL_RATINGPCLN;
	String HOTEL_TAXID;
	String HOTEL_TOTALFEES;
	String HOTEL_TOTALTAXES;
	String HOTEL_TRUSTYOUTIDBITS;
	String MSREPL_TRAN_VERSION;
	
	/**
	 * Location columns fill these the same way whenever the column list includes them.
	 */
	String LOCATION_ACCEPTEDCONVERSION;
	String LOCATION_ALTERNATIVENAME;
	String LOCATION_ATI;
	String LOCATION_AVG1STAR;
	String LOCATION_AVG2STAR;
	String LOCATION_AVG3STAR;
	String LOCATION_AVG4STAR;
	String LOCATION_AVG5STAR;
	String LOCATION_BOOKEDCONVERSION;
	String LOCATION_CITY;
	String LOCATION_CODE;
	String LOCATION_COMPETITION;
	String LOCATION_CONTACT;
	String LOCATION_COUNTRY;
	String LOCATION_DISPLAYDE;
	String LOCATION_DISPLAYEN;
	String LOCATION_DISPLAYES;
	String LOCATION_DISPLAYFR;
	String LOCATION_DISPLAYIT;
	String LOCATION_DISPLAYNL;
	String LOCATION_DISPLAYPT;
	String LOCATION_HASBREAKFAST;
	String LOCATION_HASPETFRIENDLY;
	String LOCATION_HASPOOL;
	String LOCATION_HASTODO;
	String LOCATION_HOTELSCOUNT;
	String LOCATION_HOTELSEARCHRADIUS;
	String LOCATION_HOTELSEARCHTOPN;
	String LOCATION_ID;
	String LOCATION_ISNORTHAMERICA;
	String LOCATION_LATITUDE;
	String LOCATION_LISTOFALTERNATIVENAMES;
	String LOCATION_LONGITUDE;
	String LOCATION_PARENT;
	String LOCATION_REQUESTSCOUNT;
	String LOCATION_SEOSTRING;
	String LOCATION_SHOWINDIRECTORY;
	String LOCATION_STATE;
	String LOCATION_SUPPRESSCHARTS;
	String LOCATION_ZIP;
	
	/**
	 * These arrays are never matched to columns; only the parse methods fill them, so they stay
	 * null until those methods run.
	 */
	String[] mAmmenities;
	String[] mTaxesFees;

	String[] mTrustYouTidbits;
		
	String ACCOUNT_ID;
	String ACCOUNT_TYPE;
	String ACCOUNT_EMAIL;
	String ACCOUNT_PASSWORD;
	String ACCOUNT_CREATEDBYIP;
	String ACCOUNT_DATECREATED;
	String ACCOUNT_LASTACTIVE;
	String ACCOUNT_LASTIP;
	String ACCOUNT_LASTBROWSER;
	
	GroupHotel() {}
	
	/**
	 * Walks from the object's class up through its superclasses and assigns the first declared
	 * field with this name, making it accessible first. NoSuchFieldException moves on to the
	 * superclass. Any other reflection failure, such as a value of the wrong type, is rethrown as
	 * IllegalStateException. The method returns false when no class in the chain declares the
	 * name, and the constructor ignores that result.
	 */
	public static boolean set(Object object, String fieldName, Object fieldValue) {
	    Class<?> clazz = object.getClass();
	    while (clazz != null) {
	        try {
	            Field field = clazz.getDeclaredField(fieldName);
	            field.setAccessible(true);
	            field.set(object, fieldValue);
	            return true;
	        } catch (NoSuchFieldException e) {
	            clazz = clazz.getSuperclass();
	        } catch (Exception e) {
	            throw new IllegalStateException(e);
	        }
	    }
	    return false;
	}
	
	/**
	 * Expects rows[0] to be a list of values in the same order as columns. Any failure, including
	 * a short list or a wrong type, is printed and stops filling, leaving the fields set so far
	 * and the rest null.
	 */
	GroupHotel(String[] columns, Object[] rows) {
		try{
			// Only the first element of rows is read, and it must be a list whose positions line
			// up with columns.
			ArrayList<Object> data = (ArrayList<Object>)rows[0];
			
			for( String col : columns)
			{
				// indexOf gives the first position of the name, so columns
				// {"HOTEL_ID","HOTEL_NAME"} read HOTEL_NAME from data.get(1). A name repeated in
				// columns reads that first position both times.
				Object dataObj = data.get(Arrays.asList(columns).indexOf(col));
				
				// A null value leaves the field null, which the getters then treat as absent.
				if(dataObj != null)
				{
					if(dataObj instanceof String)
						set(this, col, dataObj);
					else
					{
						// A numeric value such as 12.0 becomes "12"; 12.5 stays "12.5".
						String string = dataObj.toString();
						
						// Removes the point zero if there is no data after the point.
						if(string.endsWith(".0"))
						{
							// Drops only the trailing ".0", so "10.0" becomes "10".
							string = string.substring(0, string.length() - 2);
							set(this, col, string);
						}
						
						set(this, col, string);
					}
				}
			}
		}
		catch(Exception e)
		{
			// The constructor still returns normally after a failure, so
			// GroupHotelResponse.wasSuccessful reports true even for a partly filled hotel.
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the comma-delimited text to the Common helper and keeps the resulting array. When the
	 * column is null, mAmmenities keeps its previous value.
	 */
	public void parseAmmenities()
	{
		if( HOTEL_AMMENITIES != null )
			mAmmenities = Common.getStringArrayFromStringWithDelimiter(HOTEL_AMMENITIES, ",");
	}
	
	/**
	 * Same pattern as parseAmmenities, but with "|" as the delimiter.
	 */
	public void parseTaxesFees()
	{
		if( HOTEL_TAXESFEES != null )
			mTaxesFees = Common.getStringArrayFromStringWithDelimiter(HOTEL_TAXESFEES, "|");
	}
	
	/**
	 * Same pattern, with "|" as the delimiter.
	 */
	public void parseTrustYouTidbits()
	{
		if( HOTEL_TRUSTYOUTIDBITS != null )
			mTrustYouTidbits = Common.getStringArrayFromStringWithDelimiter(HOTEL_TRUSTYOUTIDBITS, "|");
	}
	
	public String getHotelName(){
		return HOTEL_NAME;
	}
	
	public String getHotelId(){
		return HOTEL_ID;
	}
	public String getCheckin() {
		return HOTEL_CHECKIN;
	}
	public String getCheckOut() {
		return HOTEL_CHECKOUT;
	}
	public String getLastRenovation() {
		return HOTEL_LASTRENOVATION;
	}
	public String getNumFloors() {
		return HOTEL_NUMFLOORS;
	}
	
	public String getNumRooms() {
		return HOTEL_NUMROOMS;
	}
	
	public String getNumNonSmoking() {
		return HOTEL_NUMNONSMOKING;
	}
	
	public String getNumHandi() {
		return HOTEL_NUMHANDI;
	}
	
	public String getNumSuites() {
		return HOTEL_NUMSUITES;
	}
	
	/**
	 * Only null and "false" (in any case) give false, so "0", "no" or "" all give true.
	 */
	public boolean doWindowsOpen() {
		if( HOTEL_WINDOWSOPEN != null && !HOTEL_WINDOWSOPEN.equalsIgnoreCase("false"))
			return true;
		else return false;
	}
	
	/**
	 * Uses the same test as doWindowsOpen: any non-null value other than "false" counts as having
	 * meeting space.
	 */
	public boolean doesHaveMeetingSpace() {
		if( HOTEL_HAVEMEETINGSPACE != null && !HOTEL_HAVEMEETINGSPACE.equalsIgnoreCase("false"))
			return true;
		else return false;
	}
	
	public String getCleaningFrequency() {
		return HOTEL_CLEANINGFREQUENCY;
	}
	
	public String getNumMeetingRooms() {
		return HOTEL_NUMMEETINGROOMS;
	}
	
	public String getSquareFeet() {
		return HOTEL_SQUAREFEET;
	}
	
	public String getBanquetPeople() {
		return HOTEL_BANQUETPEOPLE;
	}
	
	/**
	 * Null gives 0. Other text goes to Double.parseDouble, which throws NumberFormatException for
	 * non-numeric text such as "". A stored "2" gives 2.0.
	 */
	public double getDistanceToBars() {
		if( HOTEL_DISTANCETOBARS == null ) return 0;
		double distanceToBars = Double.parseDouble(HOTEL_DISTANCETOBARS);
		return distanceToBars;
	}
	
	/**
	 * Returns "" instead of null so callers can append it directly to a distance.
	 */
	public String getDistanceMetric() {
		if( HOTEL_DISTANCEMETRIC == null ) return "";
		return HOTEL_DISTANCEMETRIC;
	}
	
	public double getDistanceToRestaurant() {
		if( HOTEL_DISTANCETORESTAURANT == null ) return 0;
		double distanceToRestaurant = Double.parseDouble(HOTEL_DISTANCETORESTAURANT);
		return distanceToRestaurant;
	}
	
	public double getDistanceToGym() {
		if( HOTEL_DISTANCETOGYM == null ) return 0;
		double distanceToGym = Double.parseDouble(HOTEL_DISTANCETOGYM);
		return distanceToGym;
	}
	
	public String getBarHours() {
		return HOTEL_BARHOURS;
	}
	
	public String getCancellation() {
		return HOTEL_CANCELLATION;
	}
	
	public String getParking() {
		return HOTEL_PARKING;
	}
	
	public String getDepositAmount() {
		return HOTEL_DEPOSITAMOUNT;
	}
	
	/**
	 * Parsed as a float on each call. Null gives 0, and text that is not a number throws
	 * NumberFormatException.
	 */
	public float getTotalTaxes() {
		if( HOTEL_TOTALTAXES == null ) return 0;
		float totalTaxes = Float.parseFloat(HOTEL_TOTALTAXES);
		return totalTaxes;
	}
	
	public float getTotalFees() {
		if( HOTEL_TOTALFEES == null ) return 0;
		float totalFees = Float.parseFloat(HOTEL_TOTALFEES);
		return totalFees;
	}
	
	public String getCity() {
		return HOTEL_CITY;
	}
	
	public String getState() {
		return HOTEL_STATE;
	}
	
	public String getAddress() {
		return HOTEL_ADDRESS1;
	}
	
	public String getZip() {
		return HOTEL_ZIP;
	}
	
	public String getArea() {
		return HOTEL_AREA;
	}
	
	/**
	 * Null gives 0, and a stored "4" (from a numeric 4.0) gives 4.0.
	 */
	public double getRating() {
		if( HOTEL_RATING == null ) return 0;
		double rating = Double.parseDouble(HOTEL_RATING);
		return rating;
	}
	
	public String getAttractions() {
		return HOTEL_ATTRACTIONS;
	}
	
	public String getDescription() {
		return HOTEL_DESCRIPTION;
	}
	
	/**
	 * Returns null until parseAmmenities has run on a non-null HOTEL_AMMENITIES.
	 */
	public String[] getAmmenities() {
		return mAmmenities;
	}
	
	public String getPetPolicy() {
		return HOTEL_PETPOLICY;
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so "1" gives false here, although
	 * doWindowsOpen would treat "1" as true.
	 */
	public boolean isPetFriendly() {
		if( HOTEL_PETFRIENDLY == null ) return false;
		boolean isPetFriendly = Boolean.parseBoolean(HOTEL_PETFRIENDLY);
		return isPetFriendly;
	}
	
	public String getAirport() {
		return HOTEL_AIRPORT;
	}
	
	public String getLocalShuttle() {
		return HOTEL_LOCALSHUTTLE;
	}
	
	/**
	 * A numeric coordinate such as 40.0 was stored as "40" by the constructor, and 40.5 as "40.5".
	 */
	public String getLongitude() {
		return HOTEL_LONGITUDE;
	}
	
	public String getLatitude() {
		return HOTEL_LATITUDE;
	}
}
