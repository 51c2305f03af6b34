/*
 * Holds one hotel from a search as text fields, acts as a map cluster item and supplies sort
 * comparators. Getters for name, address, landmark, promo text, comments and secondary line pass
 * the stored text through Common.fromHtml, while the other getters return raw values. getPosition,
 * getTitle and getSnippet feed the clustering library from getLatLng, getHotelName and
 * getAddress1. getComparator hands out a HotelDataComparator that parses the chosen text field as
 * a float, and convertToSortParameter turns a translated label into the SortParameter to pass in.
 */
package com.pririra.data;

import android.telephony.PhoneNumberUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.pririra.activity.Common;

import java.util.Comparator;

@SuppressWarnings("unused")
public class HotelData implements ClusterItem
{
	/**
	 * Every field is a String, even prices, ratings, coordinates and distances; numeric use
	 * happens only at parse time in getLatLng and the comparator.
	 * HotelSearchResponse.getMatchingHotelData matches hotels on this id, ignoring case.
	 */
	String id;

	/**
	 * Read directly by HotelSearchResponse.validateVendorConsistency and getVendor in the same
	 * package.
	 */
	String vendor;

	String tnid;

	/**
	 * Parsed with Float.valueOf only when sorting by sortCscore.
	 */
	String cscore;

	String priority;

	String IsExclusiveRate;

	String HotelCode;

	/**
	 * Set from a HotelProfile or setHpid, and one of the five fields equals compares.
	 */
	String hpid;

	String HotelName;

	String HotelDetailsLink;

	String ThumbnailURL;

	/**
	 * Parsed as a float by the star sorts, so "4.5" sorts between "4" and "5" rather than by text
	 * order.
	 */
	String Rating;

	String Address1;

	String City;

	String State;

	String ZipCode;

	String CountryCode;

	String Phone;

	/**
	 * Price text that the price sorts parse; Cost, not this field, is the price that equals
	 * compares.
	 */
	String CostNumeric;

	String Cost;

	String CostLong;

	/**
	 * Sorted on both for distanceCityCenter and for noSort.
	 */
	String DistanceFromCity;

	String DistanceFromZip;

	String DistanceFromLandmark;

	String Zip;

	String Landmark;

	String DistanceAddress;

	String DistanceToAddress;

	String PromoText;

	String Comments;

	String ValueAdds;

	String SecondaryLine;

	String Currency;

	/**
	 * Decimal text parsed with Double.parseDouble by getLatLng, together with Longitude.
	 */
	String Latitude;

	String Longitude;

	String Review;

	/**
	 * The value compared when sorting by distanceCurrentLocation.
	 */
	String LatLonDistance;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	public String getTnid()
	{
		return tnid;
	}

	public void setTnid(String tnid)
	{
		this.tnid = tnid;
	}

	public String getCscore()
	{
		return cscore;
	}

	public void setCscore(String cscore)
	{
		this.cscore = cscore;
	}

	public String getPriority()
	{
		return priority;
	}

	public void setPriority(String priority)
	{
		this.priority = priority;
	}

	public String getIsExclusiveRate()
	{
		return IsExclusiveRate;
	}

	public void setIsExclusiveRate(String isExclusiveRate)
	{
		IsExclusiveRate = isExclusiveRate;
	}

	public String getHotelCode()
	{
		// The message prints only when HotelCode is the sole identifier (tnid and hpid both null);
		// HotelCode is returned either way.
		if ((tnid == null) && (hpid == null) && (HotelCode != null))
		{
			System.out.println("ERR getHotelCode ERROR... cannot get rid of HotelCode if this ever hits!");
		}
		return HotelCode;
	}

	public void setHotelCode(String hotelCode)
	{
		HotelCode = hotelCode;
	}



	public String getHotelName() {
        if (HotelName == null)
            return null;

        // Null returns at once so Common.fromHtml is not called with null; otherwise its result is
        // turned into a plain String.
        return Common.fromHtml(HotelName).toString();
	}

	public void setHotelName(String hotelName) {
		HotelName = hotelName;
	}

	public String getHotelDetailsLink() {
		return HotelDetailsLink;
	}

	public void setHotelDetailsLink(String hotelDetailsLink) {
		HotelDetailsLink = hotelDetailsLink;
	}

	public String getThumbnailURL() {
		return ThumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		ThumbnailURL = thumbnailURL;
	}

	public String getRating() {
		return Rating;
	}

	public void setRating(String rating) {
		Rating = rating;
	}

	public String getAddress1() {
        if (Address1 == null)
            return null;

        return Common.fromHtml(Address1).toString();
	}

	public void setAddress1(String address1) {
		this.Address1 = address1;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public String getCountryCode() {
		return CountryCode;
	}

	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getCostNumeric() {
		return CostNumeric;
	}

	public void setCostNumeric(String costNumeric) {
		CostNumeric = costNumeric;
	}

	public String getCost() {
		return Cost;
	}

	public void setCost(String cost) {
		Cost = cost;
	}

	public String getCostLong() {
		return CostLong;
	}

	public void setCostLong(String costLong) {
		CostLong = costLong;
	}

	public String getDistanceFromCity() {
		return DistanceFromCity;
	}

	public void setDistanceFromCity(String distanceFromCity) {
		DistanceFromCity = distanceFromCity;
	}

	public String getDistanceFromZip() {
		return DistanceFromZip;
	}

	public void setDistanceFromZip(String distanceFromZip) {
		DistanceFromZip = distanceFromZip;
	}

	public String getDistanceFromLandmark() {
		return DistanceFromLandmark;
	}

	public void setDistanceFromLandmark(String distanceFromLandmark) {
		DistanceFromLandmark = distanceFromLandmark;
	}

	public String getZip() {
		return Zip;
	}

	public void setZip(String zip) {
		Zip = zip;
	}

	public String getLandmark() {
        if (Landmark == null)
            return null;

        return Common.fromHtml(Landmark).toString();
	}

	public void setLandmark(String landmark) {
		Landmark = landmark;
	}

  	public String getDistanceAddress() {
		return DistanceAddress;
	}

	public void setDistanceAddress(String distanceAddress) {
		DistanceAddress = distanceAddress;
	}

	public String getDistanceToAddress() {
		return DistanceToAddress;
	}

	public void setDistanceToAddress(String distanceToAddress) {
		DistanceToAddress = distanceToAddress;
	}

	public String getPromoText() {
        if (PromoText == null)
            return null;

        return Common.fromHtml(PromoText).toString();
	}

	public void setPromoText(String promoText) {
		PromoText = promoText;
	}

	public String getComments() {
        if (Comments == null)
            return null;

        return Common.fromHtml(Comments).toString();
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public String getValueAdds() {
		// A value containing "<div " or "<a href" is cleared in the field itself, so this call and
		// every later one return null; "Free breakfast" comes back unchanged.
		if ((ValueAdds != null) && ((ValueAdds.contains("<div ") || ValueAdds.contains("<a href"))))
			ValueAdds = null;
		return ValueAdds;
	}

	public void setValueAdds(String valueAdds) {
		ValueAdds = valueAdds;
	}

	public String getSecondaryLine() {
        if (SecondaryLine == null)
            return null;

        return Common.fromHtml(SecondaryLine).toString();
	}

	public void setSecondaryLine(String secondaryLine) {
		SecondaryLine = secondaryLine;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getReview() {
		return Review;
	}

	public void setReview(String review) {
		Review = review;
	}

	public String getLatLonDistance() {
		return LatLonDistance;
	}

	public void setLatLonDistance(String LatLonDistance) {
		this.LatLonDistance = LatLonDistance;
	}



	public String getHpid()
	{
		return hpid;
	}

	@Override
	public LatLng getPosition()
	{
        // Taken from getLatLng, so it is null when either coordinate is missing.
        return getLatLng();
	}

	@Override
	public String getTitle()
	{
		// Uses the fromHtml-converted name, not the raw field.
		return getHotelName();
	}

	@Override
	public String getSnippet()
	{
		return getAddress1();
	}

	public LatLng getLatLng()
    {
        LatLng loc = null;
        // Both coordinates must be present; otherwise null is returned. Text that is not a number
        // makes parseDouble throw NumberFormatException.
        if ((Latitude != null) && (Longitude != null))
		{
			Double lat = Double.parseDouble(Latitude);
            Double lon = Double.parseDouble(Longitude);
            loc = new LatLng(lat, lon);
        }
        return loc;
	}

	public void setHpid(String value) {
		this.hpid = value;
	}

	/**
	 * Five fields are compared with PhoneNumberUtils.compare, not String.equals, so two hotels
	 * count as equal only by that method's rules. hashCode is therefore a constant, since those
	 * rules leave no field value that equal hotels must share.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		if ((o instanceof HotelData) == false)
			return false;

		HotelData hotelData = (HotelData) o;
		// Raw fields are compared, so HotelName is taken as stored, without the fromHtml
		// conversion that getHotelName applies.
		return PhoneNumberUtils.compare(HotelCode, hotelData.HotelCode) &&
				PhoneNumberUtils.compare(HotelName, hotelData.HotelName) &&
				PhoneNumberUtils.compare(tnid, hotelData.tnid) &&
				PhoneNumberUtils.compare(hpid, hotelData.hpid) &&
				PhoneNumberUtils.compare(Cost, hotelData.Cost);
	}

	@Override
	public int hashCode()
	{
		return 0;
	}

	public HotelData() {}

	/**
	 * Copies only hpid (via toString when present), name, state, city, address, one photo URL and
	 * country code. Every other field stays null, so getLatLng returns null for such a hotel.
	 */
	public HotelData(HotelProfile hotelProfile)
	{
		if (hotelProfile.getHpid() != null)
			hpid = hotelProfile.getHpid().toString();
		HotelName = hotelProfile.getHotelName();
		State = hotelProfile.getState();
		City = hotelProfile.getCity();
		Address1 = hotelProfile.getAddress1();
		// Takes the photo at index 0 under the SrcLarge key name.
		ThumbnailURL = hotelProfile.getPhotoUrl(0, HotelProfile.PhotosKeys.SrcLarge.keyName());
		CountryCode = hotelProfile.getCountryCode();
	}

	public HotelData(String tnid, String hc, String name, String rating, String thumbNailUrl,
                     String secondaryLine, String lat, String lon, String distanceFromCity) {
		super();
		this.tnid = tnid;
		this.HotelCode = hc;
		this.HotelName = name;
		this.Rating = rating;
		this.ThumbnailURL = thumbNailUrl;
		this.SecondaryLine = secondaryLine;
		this.Latitude = lat;
		this.Longitude = lon;
		// Currency gets a single space rather than staying null; fields not passed in stay null.
		this.Currency = " ";
		this.DistanceFromCity = distanceFromCity;
	}

	/**
	 * distanceNeighborhood has no case in the comparator and falls to its default, which reports
	 * every pair as equal.
	 */
	public static enum SortParameter {
		noSort, sortCscore, sortNameAsc, sortNameDesc, sortPriceAsc, sortPriceDesc, sortStarsAsc, sortStarsDesc,
		distanceCityCenter, distanceLandmark, distanceZip, distanceAddress, distanceCurrentLocation, distanceNeighborhood
	}

	/**
	 * Each case parses one text field with Float.valueOf and compares with Float.compare; the
	 * descending cases swap the arguments. With sortPriceAsc, CostNumeric "89.5" versus "120"
	 * gives a negative result, so 89.5 comes first, where text order would put "120" first.
	 */
	private static class HotelDataComparator implements Comparator<HotelData> {

		private SortParameter mSortParameter;
		private HotelDataComparator(SortParameter sortParam) {
			mSortParameter = sortParam;
		}
		@Override
		public int compare(HotelData arg0, HotelData arg1) {
			int result = 0;
			switch (mSortParameter) {
				case sortCscore:
					result = Float.compare(Float.valueOf(arg0.cscore), Float.valueOf(arg1.cscore));
					break;
				case sortNameAsc:
					// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
					// 'Z' (90) is below 'a' (97).
					result = arg0.HotelName.compareTo(arg1.HotelName);
					break;
				case sortNameDesc:
					result = arg1.HotelName.compareTo(arg0.HotelName);
					break;
				case sortPriceAsc:
					result = Float.compare(Float.valueOf(arg0.CostNumeric), Float.valueOf(arg1.CostNumeric));
					break;
				case sortPriceDesc:
					result = Float.compare(Float.valueOf(arg1.CostNumeric), Float.valueOf(arg0.CostNumeric));
					break;
				case sortStarsAsc:
					result = Float.compare(Float.valueOf(arg0.Rating), Float.valueOf(arg1.Rating));
					break;
				case sortStarsDesc:
					result = Float.compare(Float.valueOf(arg1.Rating), Float.valueOf(arg0.Rating));
					break;
				case distanceAddress:
					result = Float.compare(Float.valueOf(arg0.DistanceToAddress), Float.valueOf(arg1.DistanceToAddress));
					break;
				case distanceLandmark:
					result = Float.compare(Float.valueOf(arg0.DistanceFromLandmark), Float.valueOf(arg1.DistanceFromLandmark));
					break;
				case distanceZip:
					result = Float.compare(Float.valueOf(arg0.DistanceFromZip), Float.valueOf(arg1.DistanceFromZip));
					break;
				case distanceCurrentLocation:
					result = Float.compare(Float.valueOf(arg0.LatLonDistance), Float.valueOf(arg1.LatLonDistance));
					break;

				// noSort does not keep input order: it sorts by distance from the city center,
				// exactly like distanceCityCenter.
				case noSort:
				case distanceCityCenter:
					result = Float.compare(Float.valueOf(arg0.DistanceFromCity), Float.valueOf(arg1.DistanceFromCity));
					break;
				default:
					result = 0;
					break;
			}
			return result;
		}

	}

	/**
	 * Each call builds a new comparator that holds only the parameter.
	 */
	public static Comparator<HotelData> getComparator(SortParameter p)
	{
		return new HotelDataComparator(p);
	}

	public static SortParameter convertToSortParameter(String sp)
	{
		// Default when no label matches; the comparator then sorts by city-center distance.
		SortParameter result = SortParameter.noSort;
		// Labels come from Common.getInstance().getTranslatedString and are checked in this order,
		// ignoring case; the first match wins if two translations share the same text.
		if (sp.equalsIgnoreCase(Common.getInstance().getTranslatedString("CurrentLocation")))
		{
			result = SortParameter.distanceCurrentLocation;
		}
		else if (sp.equalsIgnoreCase(Common.getInstance().getTranslatedString("CityCenter")))
		{
			result = SortParameter.distanceCityCenter;

		}
		else if (sp.equalsIgnoreCase(Common.getInstance().getTranslatedString("Address")))
		{
			result = SortParameter.distanceAddress;

		}
		else if (sp.equalsIgnoreCase(Common.getInstance().getTranslatedString("Zip")))
		{
			result = SortParameter.distanceZip;

		}
		else if (sp.equalsIgnoreCase(Common.getInstance().getTranslatedString("Landmarks")))
		{
			result = SortParameter.distanceLandmark;

		}
		else if (sp.equalsIgnoreCase(Common.getInstance().getTranslatedString("Neighborhoods")))
		{
			result = SortParameter.distanceNeighborhood;
		}
		return result;
	}
}
