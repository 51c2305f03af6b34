/*
 * Holds the ids one hotel has under several id types, together with the id and type of the request
 * that produced them. matches first compares the given id with the field for the given type, then
 * with every stored id field whatever its type. All comparisons ignore case and skip null fields.
 */
package com.pririra.data;

public class SearchIDsResponse {

	String mRequestHotelId;
	String mRequestHotelIdTypeId;

	String TPID;
	String ATIID;
	String EANID;
	String HPID;
	String GRID;
	String IHSID;
	String PNID;
	
	/**
	 * True if hotelId equals any non-null stored id, ignoring case; the switch only decides which
	 * field is tried first. A null hotelIdTypeId throws NullPointerException at the switch. For
	 * example, EANID "abc" with "ABC" and type Priceline misses in the switch but matches in the
	 * fallback.
	 */
	public boolean matches(String hotelId, HotelIdTypeID hotelIdTypeId) {
		boolean bMatches = false;
		
		switch (hotelIdTypeId)
		{
			case EANHotelsDotCom:
				if (EANID != null && hotelId.equalsIgnoreCase(EANID)) {
					bMatches = true;
				}
				break;
			case Priceline:
				if (PNID != null && hotelId.equalsIgnoreCase(PNID)) {
					bMatches = true;
				}
				break;
			case GetARoom:
				if (GRID != null && hotelId.equalsIgnoreCase(GRID)) {
					bMatches = true;
				}
				break;
			case TravelportGalileoApollo:
				if (TPID != null && hotelId.equalsIgnoreCase(TPID)) {
					bMatches = true;
				}
				break;
			case PririRaGroups:
				if (HPID != null && hotelId.equalsIgnoreCase(HPID)) {
					bMatches = true;
				}
				break;
		}
		
		// ATIID and IHSID are only ever compared here, since no switch case reads them.
		if (!bMatches) {
			if (EANID != null && hotelId.equalsIgnoreCase(EANID)) {
				bMatches = true;
			}
			if (PNID != null && hotelId.equalsIgnoreCase(PNID)) {
				bMatches = true;
			}
			if (GRID != null && hotelId.equalsIgnoreCase(GRID)) {
				bMatches = true;
			}
			if (TPID != null && hotelId.equalsIgnoreCase(TPID)) {
				bMatches = true;
			}
			if (HPID != null && hotelId.equalsIgnoreCase(HPID)) {
				bMatches = true;
			}
			if (ATIID != null && hotelId.equalsIgnoreCase(ATIID)) {
				bMatches = true;
			}
			if (IHSID != null && hotelId.equalsIgnoreCase(IHSID)) {
				bMatches = true;
			}
		}
		return bMatches;
	}
	
	/**
	 * The type is stored as a String, not as the HotelIdTypeID enum that matches takes.
	 */
	public void setRequestHotelId(String hotelId, String hotelIdTypeId) {
		mRequestHotelId = hotelId;
		mRequestHotelIdTypeId = hotelIdTypeId;
	}
	
	public String getRequestHotelId() {
		return mRequestHotelId;
	}

	public String getRequestHotelIdTypeId() {
		return mRequestHotelIdTypeId;
	}
	
	public String getTPID() {
		return TPID;
	}
	public void setTPID(String tPID) {
		this.TPID = tPID;
	}
	public String getATIID() {
		return ATIID;
	}
	public void setATIID(String aTIID) {
		this.ATIID = aTIID;
	}
	public String getEANID() {
		return EANID;
	}
	public void setEANID(String eANID) {
		this.EANID = eANID;
	}
	public String getHPID() {
		return HPID;
	}
	public void setHPID(String hPID) {
		this.HPID = hPID;
	}
	public String getGRID() {
		return GRID;
	}
	public void setGRID(String gRID) {
		this.GRID = gRID;
	}
	public String getIHSID() {
		return IHSID;
	}
	public void setIHSID(String iHSID) {
		this.IHSID = iHSID;
	}
	public String getPNID() {
		return PNID;
	}
	public void setPNID(String pNID) {
		this.PNID = pNID;
	}
	
}
