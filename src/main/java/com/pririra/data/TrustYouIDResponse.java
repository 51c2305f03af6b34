/*
 * Holds a TYID together with the EANID and HPID it was fetched for. hasRetrievedTYID is true only
 * when TYID is non-null and either given id exactly equals its stored counterpart.
 */
package com.pririra.data;

public class TrustYouIDResponse {

	String EANID;
	String HPID;
	String TYID;
	
	public String getTYID() {
		return TYID;
	}
	public boolean hasRetrievedTYID(String eanid, String hpid) {

		
		if (eanid != null && EANID != null && eanid.equals(EANID))
			if (TYID != null) {
				return true;
			}
		
		if (hpid != null && HPID != null && hpid.equals(HPID))
			if (TYID != null) {
				return true;
			}
		
		return false;
		
	}
	
}
