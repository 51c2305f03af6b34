/*
 * Holds app configuration: display texts, phone numbers and integer review-prompt settings, each
 * with a built-in default so a fresh instance is usable before anything else is loaded. Each value
 * with a getter also has a setter that overwrites it without checks, so a null passed in comes
 * back as null. A separate flag records whether the values came from the server, and it changes
 * only through its setter, so the loading code must set it after filling the fields.
 */
package com.pririra.response;

public class ConfigResponse {
	
	private String FACEBOOKLINKTEXT = "$500 Online Giveaway on Facebook!";
	/**
	 * Review-prompt thresholds start at 2 and keep these defaults until a setter replaces them.
	 */
	private int REVIEWAFTERINDVBOOKINGCOUNT = 2; 
	private int REVIEWAFTERPOSTOFFERCOUNT = 2;
	/**
	 * Starts at 0, unlike the other review counts, which start at 2.
	 */
	private int REVIEWIFUNANSWEREDCOUNT = 0; 
	private int REVIEWAFTERPOSTOFFERINTERVAL = 2;
	private String TONIGHTDEALS = "Find Deals for Tonight";
	private String NEARME = "Find Hotels Near Me";
	private String FACEBOOKPAGEURL = "http://www.facebook.com/examplehotels?v=app_YOUR_APP_ID&m2w";
	/**
	 * Default of 10, the largest of the integer review settings.
	 */
	private int REVIEWAFTERNUMTIMESUSEDFREQUENCY = 10;
	private int REVIEWAFTERINDVBOOKINGINTERVAL = 2;
	private String CONTESTLINKTEXT = "Free Contest Giveaway"; 
    private String CONTESTSTEP1DESC = "Give us an honest and kind review.";
    private String CONTESTSTEP2DESC = "We will notify you when the next contest begins.";
    private String CONTESTSTEP3DESC = "Or tap this button to select your favorite social platform (Twitter, Facebook, or Instagram) and follow the contest rules.";
    private String CONTESTENTERBUTTON = "Enter Now to Begin!";
    private String CONTESTSHARE = "Share this with a Friend";
    /**
     * Phone numbers are kept as formatted strings with dashes, so any dialing code must accept or
     * strip the separators itself.
     */
    private String CONFIRMATIONCALLNUMBER = "1-800-555-0101";
    private String FACEBOOKCONTESTURL = "http://www.facebook.com/examplehotels?v=app_YOUR_APP_ID&m2w";
    private String PRIMARYCALLNUMBER = "1-800-555-0102";
	private String HOTELDETAILSCALLNUMBER = "1-800-555-0103";
    private String CONTESTSHAREEMAILSUBJECT = "PririRa Free Hotel Rooms App";
    private String CONTESTSHAREEMAIL = "Check out this contest on my new PririRa app. You can win $500 in free hotel rooms if they announce a two digit number that your billing zip code ends in:";
    /**
     * Several numbers packed into one comma-separated string; the getter returns it unsplit, so
     * callers do the splitting.
     */
    private String LISTRANDOMCALLNUMBERS = "1-800-555-0104,1-800-555-0103,1-800-555-0105";
    
	private String CONTESTHEADER = "3 easy steps to qualify to win:";
    private String CONTESTSTEP1 = "Review the PririRa App";
    private String CONTESTSTEP3 = "Tap on the Notification";
    private String CALLLINK = "Call Now";
    
    /**
     * Escaped newlines and tabs are part of the value, so the text keeps its paragraph breaks and
     * indents when shown as is.
     */
    private String CONTESTTERMS = "\n\t\n\t***THIS CONTEST WAS TERMINATED ON AUGUST 27TH 2014. PLEASE SEE OUR FACEBOOK PAGE FOR OUR NEW CONTEST***\n\t\n\tIMPORTANT: Your free rooms must be booked through this app, this is NOT a giveaway to be redeemed online on the website. If your number is called, select any city and any dates for a booking that totals $500 or less, including fees and taxes.\n\nTo claim the prize, select the dates and hotel, and follow the book now button to the payment info screen.  Enter the full booking details, including credit card information where the credit card billing zip code has the last two digits the same as the number announced.\n\nIf we are able to authorize your credit card's billing zip code, you will receive a confirmation message verifying that you won the free rooms, and your credit card will not be charged.  Further booking changes cannot be made.\n\nIf you are not the first one to redeem the prize, your card will not be charged and you will be notified that someone already claimed the free rooms.\n\nApple is not a sponsor nor is involved in this promotion in any way.\n";

    /**
     * False on every new instance; it changes only through setGotFromServer, so it reports what
     * the loading code last set, not whether any field really differs from its default.
     */
    private boolean gotFromServer = false;
    public boolean didGetFromServer()
    {
    	return gotFromServer;
    }
    public void setGotFromServer(boolean flag)
    {
    	this.gotFromServer = flag;
    }
 
	/**
	 * Getter and setter names differ in case here and in most pairs below, so searching for one
	 * spelling will not find the other.
	 */
	public String getTonightDeals() {
		return TONIGHTDEALS;
	}
	
	/**
	 * Stores the argument as given; unlike the bid classes' getters, nothing here turns null into
	 * an empty string.
	 */
	public void setTONIGHTDEALS(String tonightdeals) {
		this.TONIGHTDEALS = tonightdeals;
	}
	
	public String getCONTESTENTERBUTTON() {
		return CONTESTENTERBUTTON;
	}
	
	public void setCONTESTENTERBUTTON(String contestenterbutton) {
		this.CONTESTENTERBUTTON = contestenterbutton;
	}
	
	public String getContestLinkText() {
		return CONTESTLINKTEXT;
	}
	
	/**
	 * Parameter names are the field names with a lower-case first letter, so the assignment needs
	 * no this prefix.
	 */
	public void setCONTESTLINKTEXT(String cONTESTLINKTEXT) {
		CONTESTLINKTEXT = cONTESTLINKTEXT;
	}
	
	public String getNearMe() {
		return NEARME;
	}
	public void setNEARME(String nearme) {
		this.NEARME = nearme;
	}
	public String getContestStep1Desc() {
		return CONTESTSTEP1DESC;
	}
	public void setCONTESTSTEP1DESC(String cONTESTSTEP1DESC) {
		CONTESTSTEP1DESC = cONTESTSTEP1DESC;
	}
	
	
	public String getCONTESTSHARE() {
		return CONTESTSHARE;
	}
	public void setCONTESTSHARE(String cONTESTSHARE) {
		CONTESTSHARE = cONTESTSHARE;
	}
	/**
	 * Returns the int as stored; no range check is made, so a negative value from a setter passes
	 * through.
	 */
	public int getReviewAfterNumTimesUsedFrequency() {
		return REVIEWAFTERNUMTIMESUSEDFREQUENCY;
	}
	public void setREVIEWAFTERNUMTIMESUSEDFREQUENCY(
			int rEVIEWAFTERNUMTIMESUSEDFREQUENCY) {
		REVIEWAFTERNUMTIMESUSEDFREQUENCY = rEVIEWAFTERNUMTIMESUSEDFREQUENCY;
	}
	
	public String getCONFIRMATIONCALLNUMBER() {
		return CONFIRMATIONCALLNUMBER;
	}
	public void setCONFIRMATIONCALLNUMBER(String cONFIRMATIONCALLNUMBER) {
		CONFIRMATIONCALLNUMBER = cONFIRMATIONCALLNUMBER;
	}
	/**
	 * With the default of 0, this returns 0 until a setter changes it.
	 */
	public int getReviewIfUnansweredCount() {
		return REVIEWIFUNANSWEREDCOUNT;
	}
	public void setREVIEWIFUNANSWEREDCOUNT(int rEVIEWIFUNANSWEREDCOUNT) {
		REVIEWIFUNANSWEREDCOUNT = rEVIEWIFUNANSWEREDCOUNT;
	}
	public String getContestStep2Desc() {
		return CONTESTSTEP2DESC;
	}
	public void setCONTESTSTEP2DESC(String cONTESTSTEP2DESC) {
		CONTESTSTEP2DESC = cONTESTSTEP2DESC;
	}
	public int getReviewAfterIndvBookingCount() {
		return REVIEWAFTERINDVBOOKINGCOUNT;
	}
	public void setREVIEWAFTERINDVBOOKINGCOUNT(int rEVIEWAFTERINDVBOOKINGCOUNT) {
		REVIEWAFTERINDVBOOKINGCOUNT = rEVIEWAFTERINDVBOOKINGCOUNT;
	}
	public String getCONTESTSHAREEMAIL() {
		return CONTESTSHAREEMAIL;
	}
	public void setCONTESTSHAREEMAIL(String cONTESTSHAREEMAIL) {
		CONTESTSHAREEMAIL = cONTESTSHAREEMAIL;
	}
	/**
	 * Kept apart from the primary and confirmation numbers, though its default also appears in the
	 * comma-separated list.
	 */
	public String getHotelDetailsCallNumber() {
		return HOTELDETAILSCALLNUMBER;
	}
	public void setHOTELDETAILSCALLNUMBER(String hOTELDETAILSCALLNUMBER) {
		HOTELDETAILSCALLNUMBER = hOTELDETAILSCALLNUMBER;
	}
	public String getContestHeader() {
		return CONTESTHEADER;
	}
	public void setCONTESTHEADER(String cONTESTHEADER) {
		CONTESTHEADER = cONTESTHEADER;
	}
	public String getContestStep3Desc() {
		return CONTESTSTEP3DESC;
	}
	public void setCONTESTSTEP3DESC(String cONTESTSTEP3DESC) {
		CONTESTSTEP3DESC = cONTESTSTEP3DESC;
	}
	public int getReviewAfterPostOfferInterval() {
		return REVIEWAFTERPOSTOFFERINTERVAL;
	}
	public void setREVIEWAFTERPOSTOFFERINTERVAL(int rEVIEWAFTERPOSTOFFERINTERVAL) {
		REVIEWAFTERPOSTOFFERINTERVAL = rEVIEWAFTERPOSTOFFERINTERVAL;
	}
	public String getPrimaryCallNumber() {
		return PRIMARYCALLNUMBER;
	}
	public void setPRIMARYCALLNUMBER(String pRIMARYCALLNUMBER) {
		PRIMARYCALLNUMBER = pRIMARYCALLNUMBER;
	}
	/**
	 * The getter name has Ind where the field and setter have INDV, so a search for one spelling
	 * misses the others.
	 */
	public int getReviewAfterIndBookingInterval() {
		return REVIEWAFTERINDVBOOKINGINTERVAL;
	}
	public void setREVIEWAFTERINDVBOOKINGINTERVAL(
			int rEVIEWAFTERINDVBOOKINGINTERVAL) {
		REVIEWAFTERINDVBOOKINGINTERVAL = rEVIEWAFTERINDVBOOKINGINTERVAL;
	}
	public String getCallLink() {
		return CALLLINK;
	}
	public void setCALLLINK(String cALLLINK) {
		CALLLINK = cALLLINK;
	}
	public String getCONTESTSHAREEMAILSUBJECT() {
		return CONTESTSHAREEMAILSUBJECT;
	}
	public void setCONTESTSHAREEMAILSUBJECT(String cONTESTSHAREEMAILSUBJECT) {
		CONTESTSHAREEMAILSUBJECT = cONTESTSHAREEMAILSUBJECT;
	}
	/**
	 * Returns the whole comma-separated text; with the default it holds three entries.
	 */
	public String getLISTRANDOMCALLNUMBERS() {
		return LISTRANDOMCALLNUMBERS;
	}
	public void setLISTRANDOMCALLNUMBERS(String lISTRANDOMCALLNUMBERS) {
		LISTRANDOMCALLNUMBERS = lISTRANDOMCALLNUMBERS;
	}
	public String getContestStep1() {
		return CONTESTSTEP1;
	}
	public void setCONTESTSTEP1(String cONTESTSTEP1) {
		CONTESTSTEP1 = cONTESTSTEP1;
	}
	public String getContestStep3() {
		return CONTESTSTEP3;
	}
	public void setCONTESTSTEP3(String cONTESTSTEP3) {
		CONTESTSTEP3 = cONTESTSTEP3;
	}
	/**
	 * Default of 2, matching the post-offer interval default.
	 */
	public int getReviewAfterPostOfferCount() {
		return REVIEWAFTERPOSTOFFERCOUNT;
	}
	public void setREVIEWAFTERPOSTOFFERCOUNT(int rEVIEWAFTERPOSTOFFERCOUNT) {
		REVIEWAFTERPOSTOFFERCOUNT = rEVIEWAFTERPOSTOFFERCOUNT;
	}

}
