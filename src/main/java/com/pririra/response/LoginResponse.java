package com.pririra.response;

import com.pririra.activity.Common;

import java.util.Date;

import static com.pririra.data.ConstantsKt.NO_SELECTION;

/**
 * Holds the login state and the account's associated hotels
 *
 */
public class LoginResponse {

	private int SERVERNUMBER;
	private boolean LOGGEDIN;
	private String TYPE;
	private String ACCOUNT_ID;
	private String userName;
	private Date loggedInDate;
	private String password;
	private String OTHERACCOUNTS;
	private String[] mOtherHotelName;
	private String[] mOtherHotelAddress;
	private String[] mOtherHotelAccountId;

	/** Returns an array of OtherHotel objects built from the
	 * parsed other accounts, or null if there are none.
	 * @return OtherHotel[]
	 */
	public OtherHotel[] getOtherHotelArray() {
		// The try also catches a NullPointerException when parseOtherAccounts never filled the
		// arrays, so an empty or missing account list both yield null.
		try {
			if (mOtherHotelAccountId.length == 0 )
				return null;
			else {
				OtherHotel[] hotels = new OtherHotel[mOtherHotelAccountId.length];
				// Assumes the name and address arrays are at least as long as the ID array;
				// parseOtherAccounts allocates all three with the same length.
				for (int i = 0; i < mOtherHotelAccountId.length; i++ )
					hotels[i] = new OtherHotel(mOtherHotelName[i], mOtherHotelAddress[i], mOtherHotelAccountId[i]);
				return hotels;
			}
		} catch (Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

	/** Returns true if the user has successfully logged in 
	 * @return boolean 
	 */
	public boolean isLoggedIn() { return LOGGEDIN; }

	/** Sets whether the user has successfully logged in 
	 * @return void
	 */
	public void setLoggedIn(boolean isLoggedIn) { LOGGEDIN = isLoggedIn; }
	
	/** Returns true if the account type is "Group"
	 * @return boolean
	 */
	public boolean isGroupAccountType() {
		if ( TYPE != null && TYPE.equalsIgnoreCase("Group") )
			return true;
		else
			return false;
	}
	
	/** Returns the account ID, without a trailing ".0"
	 * @return String
	 */
	public String getAccountID() {
		try {
			// An ID such as "1234.0" comes back as "1234"; the catch returns the null ID
			// unchanged.
			if (ACCOUNT_ID.endsWith(".0"))
				return ACCOUNT_ID.substring(0, ACCOUNT_ID.length()-2);
			else
				return ACCOUNT_ID;
		} catch ( Exception e ) {
			return ACCOUNT_ID;
		}
	}
	
	/** Returns the account type as a String 
	 * @return String
	 */
	public String getAccountType() { return TYPE; }
	
	/** Sets the account type as a String 
	 * @return void
	 */
	public void setAccountType(String accountType) { TYPE = accountType; }

	/** Returns the user name 
	 * @return String
	 */
	public String getUserName() { return userName; }

	/** Returns the password 
	 * @return String
	 */
	public String getPassword() { return password; }

	/** Returns the date of when the user logged in
	 * @return java.util.Date
	 */
	public Date getLoggedInDate() { return this.loggedInDate; }

	/** Sets the user name
	 * @return void
	 */
	public void setUserName(String userName) { this.userName = userName; }
	
	/** Sets the password
	 * @return void
	 */
	public void setPassword(String password) { this.password = password; }

	/** Sets the date that the user logged in 
	 * @return void
	 */
	public void setLoggedInDate(Date date) { this.loggedInDate = date; }	

	/** Returns the number of associated hotels 
	 * @return int
	 */
	public int getNumberHotels() { 
		if ( mOtherHotelName == null )
			return 0;
		else
			return mOtherHotelName.length; 
	}

	/** Returns the name of one of the account's 
	 * associated hotels
	 * @return String
	 */
	public String getOtherHotelName(int index) {
		// The value 9999 is treated as "no selection" and always yields null.
		if (index != NO_SELECTION ) {
			if ( mOtherHotelName != null && mOtherHotelName.length > index )
				return mOtherHotelName[index]; 
		}
		return null;
	}
	
	/** Returns the account ID for one of the
	 * account's associated hotels
	 * @return String
	 */
	public String getOtherAccountID(int index) {
		if (index != NO_SELECTION ) {
			if ( mOtherHotelAccountId != null && 
					mOtherHotelAccountId.length > index )
				return mOtherHotelAccountId[index]; 
		}
		return null;
	}

	/** Returns the address for one of the account's associated hotels.
	 * @return String
	 */
	public String getOtherHotelAddress(int index) { 
		// Unlike the other indexed getters, this one has no 9999 check; a negative index throws.
		if ( mOtherHotelAddress != null && mOtherHotelAddress.length > index )
			return mOtherHotelAddress[index]; 
		else 
			return null;
	}

	/** Sets the currently selected account ID
	 * @return void
	 */
	public void setAccountID( String accountID ) { ACCOUNT_ID = accountID;	}


	public void parseOtherAccounts() {
		// A null or empty list leaves the arrays untouched, so earlier parsed values survive.
		if (OTHERACCOUNTS != null && !OTHERACCOUNTS.isEmpty()) {
			String[] otherAccounts = Common.getStringArrayFromStringWithDelimiter(
					OTHERACCOUNTS, ";");
			int numHotels = otherAccounts.length;
			mOtherHotelName = new String[numHotels];
			mOtherHotelAccountId = new String[numHotels];
			mOtherHotelAddress = new String[numHotels];
			for (int i = 0; i < numHotels; i++) {
				// Each entry is "accountId|name|address" in that order; an entry with fewer than
				// three parts throws ArrayIndexOutOfBoundsException.
				String[] hotelData = Common.getStringArrayFromStringWithDelimiter(
						otherAccounts[i], "|");
				mOtherHotelAccountId[i] = hotelData[0];
				mOtherHotelName[i] = hotelData[1];
				mOtherHotelAddress[i] = hotelData[2];
			}
		}
	}

	public String[] getHotelAccountIDArray() {
		return mOtherHotelAccountId;
	}


	/**
	 * Inner, non-static class, so each instance needs an enclosing LoginResponse.
	 */
	public class OtherHotel {
		OtherHotel(String hotelName, String hotelAddress, String hotelAccountId ) {
			this.hotelName = hotelName;
			this.hotelAddress = hotelAddress;
			this.hotelAccountId = hotelAccountId;
		}
		public String hotelName;
		public String hotelAddress;
		public String hotelAccountId;
	}

}
