package com.pririra.response;

/**
 * Flat holder for one hotel bid together with its hotel and location fields; every field is public
 * and written directly by the code that fills it.
 */
public class HotelBidEntry {
	public int iBidID;
	public int iPostingID;
	public int iHotelID;

	public int iLocationID;
	public String locationCity, locationState;

	public int iBidAccepted, iBidType;

	/**
	 * Money values are floats, so sums and comparisons of these amounts carry float rounding.
	 */
	public float fBidBid, fBidTotalTaxes, fBidTotalFees;
	public String bidCancellation;

	public int iBidAttrition, iBidDeposit, iBidCutOffDays;
	public String bidExpiration;
	public float fBidWeekendRate;
	/**
	 * Plain boolean fields default to false, so a missing value cannot be told apart from an
	 * explicit false.
	 */
	public boolean bBidIsPublic;
	public int iBidCommissionRate;
	public String bidDepositType, bidCurrency, bidDatePosted, bidComments, bidNewOfferRequested, bidDeclineReason,
			bidDeclineNotes;

	public int iBidLocation, iBidTaxesIncluded;
	
	public String hotelName, hotelAddress1, hotelCity, hotelState, hotelZip, hotelCountry, hotelPhoto1,
		hoteltitle, hotelFirstName, hotelLastName, hotelPhone, hotelArea, accountEmail;
	
	/**
	 * Unset float coordinates default to 0, which is itself a valid coordinate.
	 */
	public float fHotelLatitude, fHotelLongitude;
	public float fHotelRatingPcln;
	public int iHotelRating, iHotelScore, iHotelTier;
	public int iHotelType;
	public String hotelBrandCode;
	
	public float fLocationLatitude, fLocationLongitude; 
	
	public boolean bHotelHaveExtra;
	
	public HotelBidEntry() {}
}

/*
 * bid_accepted 0 bid_ID 2774536 bid_attrition 0 bid_bid 85.00000 bid_cancelation
 * "Subject to attrition, cancelled 7 days prior to arrival is cancelled without penalty. Full amount becomes due after 7 days prior to arrival." bid_comments
 * >= $100 0-80% occ. bid_commission_rate 10 bid_currency "USD" bid_cutoff_date
 * 30 bid_datetime_posted 2015-12-08T13:17:28.610Z bid_deposit 250 bid_deposit_type
 * "Check/CC" bid_expiration 2016-12-19T07:40:27.373Z bid_is_public true
 * bid_location 0 bid_new_offer_requested false bid_posting_ID 192396 bid_taxes_included
 * 0 bid_total_fees 0 bid_total_taxes 0 bid_type 4 bid_weekend_rate 0
 * fk_location_ID 4167 fk_hotel_ID 600536465
 * 
 * hotel_ID 600536465 hotel_brand_code "AL"
 * hotel_photo_1 "20965a30-ce1e-1b7c-84a0-88e605384846.jpg"
 * hotel_rating_pcln 2.2000000 hotel_rating 2 hotel_title null
 * hotel_city "La Plata" hotel_state "MD" hotel_zip "20646" hotel_country "US"
 * hotel_type 1
 * hotel_score 904 hotel_tier 33 hotel_area "4" hotel_longitude
 * 47.6129 hotel_latitude -122.347 hotel_have_extra true
 * 
 * location_ID 4167 location_city "La Plata" location_state "" location_longitude
 * 47.6129 location_latitude -122.347
 */
