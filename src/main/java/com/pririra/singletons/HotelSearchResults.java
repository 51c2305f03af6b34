/*
 * Holds the app-wide hotel search state: every received search response, a merged best hotel list
 * built from them, the selected and highlighted hotel positions, landmark and city-center
 * responses, and local price, star and name filters whose bounds persist in default shared
 * preferences. A new response goes through handleNewHotelSearch, which stores it, merges its
 * hotels into the best list by matching hpid, tnid or hotel code, fills blank distances, filters,
 * sorts and then finds the selected hotel again by its ids. applyLocalFilters rebuilds the best
 * list from all stored responses in the same order. While a rebuild runs,
 * mIsBestHotelListBeingUpdated is set, the index getters return IsBeingUpdated instead of a
 * position, and setSelectedHotelIndex is ignored.
 */
package com.pririra.singletons;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.data.CityCenterResponse;
import com.pririra.data.HotelData;
import com.pririra.data.HotelSearchResponse;
import com.pririra.data.LandmarkData;
import com.pririra.data.LandmarksResponse;
import com.pririra.data.LocationData;
import com.pririra.data.SearchCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HotelSearchResults {

	private static HotelSearchResults mInstance = null;

	/**
	 * Marks "nothing chosen" for both the selected and highlighted positions; the lookup methods
	 * return the same -1 when no hotel matches.
	 */
	public static final int NO_SELECTION = -1;

	private List<HotelSearchResponse> mReceivedHotelSearchResponses; //responses received from hotel searches
	private List<HotelData> mBestHotelList; //global results updated with new hotels found in api call

	/**
	 * The two setters keep these in step: after either call, the two indices are equal or the
	 * other one is NO_SELECTION.
	 */
	private int mSelectedHotelIndex = NO_SELECTION;
	private int mHighlightedHotelIndex = NO_SELECTION;
	private LandmarkData mSelectedLandmark;
	private HotelData.SortParameter mSortParameter = HotelData.SortParameter.noSort;

	/**
	 * Holds a character count, the length of the longest cost string seen, not a price; it is
	 * seeded from the first hotel when the list is created, raised as longer costs are appended,
	 * and reset to 0.
	 */
	private int mLargestSizeCostForBestHotelsList;
	/**
	 * When true, the next valid response makes updatebestHotelList clear the list before merging.
	 */
	private boolean mBestHotelsIsFallbackHotels;
	private CityCenterResponse mCityCenterResponse;
	private LandmarksResponse mLandmarksResponse;
	/**
	 * Milliseconds from Date.getTime, refreshed whenever the best list is cleared, sorted or
	 * changed by a merge, so callers can compare it to detect a change.
	 */
	private long mLastUpdatedBestHotelsTimestamp;
	/**
	 * Returned in place of a real index while a rebuild runs; callers must check for it before
	 * using the value as a list position.
	 */
	public static final int IsBeingUpdated = 7777;
	private boolean mIsBestHotelListBeingUpdated;
	/**
	 * Snapshot of the selected hotel taken before a rebuild, returned by
	 * getSelectedHotelFromBestHotels while mSelectedHotelIndex may still point at the old
	 * position.
	 */
	private HotelData mSelectedHotelData;

	private static final int FilterAppliedPrice = 0;
	private static final int FilterAppliedStars = 1;
	private static final int FilterAppliedHotelName = 2;
	/**
	 * Indexed by the three FilterApplied constants; read by isLocalSortOrFilterApplied and cleared
	 * by resetHotelSearchResults.
	 */
	private final Boolean filtersAppliedToBestHotelList[] = {false, false, false};

	/**
	 * The active flags decide whether a filter runs; the bounds below are kept and persisted even
	 * when a filter is inactive.
	 */
	private boolean mFilterPriceActive;
	private boolean mFilterStarActive;
	private boolean mFilterNameActive;

	private String mFilterHotelName;
	/**
	 * Inclusive bounds, compared against the integer-truncated cost and rating.
	 */
	private int mFilterPriceHigh, mFilterPriceLow, mFilterStarHigh, mFilterStarLow;

	/**
	 * Creates the single instance on first use; each later call returns that same object.
	 */
	public static HotelSearchResults getInstance() {
		if (mInstance == null) {
			mInstance = new HotelSearchResults();
		}
		return mInstance;
	}

	private HotelSearchResults() {
		mReceivedHotelSearchResponses = null;
		mBestHotelList = null;

		mSelectedHotelIndex = NO_SELECTION;
		mHighlightedHotelIndex = NO_SELECTION;

		mSortParameter = HotelData.SortParameter.noSort;
		mSelectedLandmark = null;
		mBestHotelsIsFallbackHotels = false;
		mCityCenterResponse = null;
		mLastUpdatedBestHotelsTimestamp = 0;
		mIsBestHotelListBeingUpdated = false;
		mSelectedHotelData = null;

		mFilterPriceActive = false;
		mFilterStarActive = false;
		mFilterNameActive = false;

		// Restores the filter bounds under the same keys saveSharedPreferences writes, with
		// defaults price 0 to 300, stars 0 to 0 and an empty name; the active flags are not
		// stored, so every filter starts inactive.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		mFilterHotelName = pref.getString("kSearchHotelName", "");
		mFilterPriceHigh = pref.getInt("kSearchFilterPriceHigh", 300);
		mFilterPriceLow = pref.getInt("kSearchFilterPriceLow", 0);
		mFilterStarHigh = pref.getInt("kSearchFilterStarHigh", 0);
		mFilterStarLow = pref.getInt("kSearchFilterStarLow", 0);
	}

	public int getFilterStarHigh() {
		return mFilterStarHigh;
	}

	public int getFilterStarLow() {
		return mFilterStarLow;
	}

	public int getFilterPriceHigh() {
		return mFilterPriceHigh;
	}

	public int getFilterPriceLow() {
		return mFilterPriceLow;
	}

	public boolean isBeingUpdated() {return mIsBestHotelListBeingUpdated;}

	/**
	 * A failure here is logged and swallowed, so the caller still goes on to merge the response
	 * into the best list.
	 */
	private void addToHotelSearchs(HotelSearchResponse newHotelSearch)
	{
		try {
			getReceivedHotelSearchs().add(newHotelSearch);
		}catch(Exception e){
			System.out.println("HotelSearchResults addToHotelSearchs exception = " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the best list from every stored response and reapplies the current filters and
	 * sort, so hotels removed by an earlier filter come back before the new filters run. The
	 * selected hotel's ids are captured before the list is cleared, letting
	 * updateSelectedHotelIndex find its new position afterwards.
	 */
	public void applyLocalFilters()
	{
		try{
			// Set before anything changes so the index getters report IsBeingUpdated during the
			// rebuild; it is cleared both at the end of the try and after the catch, so an
			// exception still leaves it false.
			mIsBestHotelListBeingUpdated = true;
			// Marks the pending local filter change in the shared Common instance as handled.
			Common.getInstance().filtersChangedLocal = false;

			String originalHotelCode = null, originalHotelHpid = null, originalHotelTnid = null;
			if(mSelectedHotelIndex != NO_SELECTION)
			{
				// Kept so getSelectedHotelFromBestHotels can return the chosen hotel while its
				// index is stale.
				mSelectedHotelData = mBestHotelList.get(mSelectedHotelIndex);
				originalHotelCode = mBestHotelList.get(mSelectedHotelIndex).getHotelCode();
				originalHotelTnid = mBestHotelList.get(mSelectedHotelIndex).getTnid();
				originalHotelHpid = mBestHotelList.get(mSelectedHotelIndex).getHpid();
			}
			// After clearing, the list is non-null, so each stored response takes the merge path,
			// and only responses reporting success add hotels back.
			mBestHotelList.clear();
			updateBestHotelsTimestamp();
			int size = mReceivedHotelSearchResponses.size();
			for(int i=0;i<size;i++)
			{
				updatebestHotelList(mReceivedHotelSearchResponses.get(i));
			}
			applyFiltersToBestHotelList();
			sortBestHotelList(mSortParameter);
			updateSelectedHotelIndex(originalHotelCode, originalHotelTnid, originalHotelHpid);
			mIsBestHotelListBeingUpdated = false;
		}
		catch(Exception e){
			e.printStackTrace(); }
		mIsBestHotelListBeingUpdated = false;
	}

	/**
	 * Returns true when any applied-filter flag is set or the sort is one of the star, price or
	 * name orders; noSort and the distance sorts count as not local.
	 */
	public boolean isLocalSortOrFilterApplied()
	{
		try {
			if (filtersAppliedToBestHotelList[FilterAppliedPrice] ||
					filtersAppliedToBestHotelList[FilterAppliedStars] ||
					filtersAppliedToBestHotelList[FilterAppliedHotelName])
				return true;

			switch (mSortParameter) {
				case sortStarsAsc:
				case sortStarsDesc:
				case sortPriceAsc:
				case sortPriceDesc:
				case sortNameAsc:
				case sortNameDesc:
					return true;
				default:
					return false;
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	//Removes hotels that fail any of the active local filters.
	private void applyFiltersToBestHotelList()
	{
		try{
			Iterator<HotelData> hotelDataIterator = mBestHotelList.iterator();
			HotelData tmpData;
			while(hotelDataIterator.hasNext())
			{
				tmpData = hotelDataIterator.next();
				// After a removal, continue skips the later checks so a hotel is removed only
				// once. The removal goes through the iterator because removing through the list
				// while iterating would throw ConcurrentModificationException.
				if(mFilterPriceActive)
				{
					if(doesFailCostFilter(tmpData))
					{
						hotelDataIterator.remove();
						continue;
					}
				}

				// Filter by hotel star rating
				if(mFilterStarActive)
				{
					if (doesFailRatingFilter(tmpData))
					{
						hotelDataIterator.remove();
						continue;
					}
				}

				// Filter by hotel name
				if (mFilterNameActive && doesFailHotelNameFilter(tmpData))
				{
					hotelDataIterator.remove();
				}
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Substring test on the argument: "Paris, France" matches a hotel whose city is "Paris". A
	 * null list or null city is caught and yields false.
	 */
	public boolean isCityInBestHotelList(String currentCity)
	{
		try {
			for (HotelData hotelData : mBestHotelList)
			{
				if(currentCity.contains(hotelData.getCity()))
					return true;
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		return false;
	}

	/**
	 * Stores a formatted distance from the given point in each hotel. sortMethod picks the field:
	 * distanceLandmark fills the landmark distance and sets otherItem as the landmark name,
	 * distanceCurrentLocation fills the current-location distance, and any other value computes
	 * the distances but stores none. Units follow isMetricUnits.
	 */
	public void calculateDistanceFromCoordinates(double currentLatitude, double currentLongitude, HotelData.SortParameter sortMethod, String otherItem)
	{
		try{
			if(mBestHotelList==null) { return; }
			Location myLoc = new Location("From Location");
			myLoc.setLatitude(currentLatitude);
			myLoc.setLongitude(currentLongitude);
			float distance;
			boolean metricDistanceSearch = isMetricUnits();

			for (HotelData hotel : mBestHotelList)
			{
				Location hotelLoc = new Location("point B");
				// Coordinates are stored as strings; a parse failure ends the whole loop through
				// the catch, leaving the hotels before it updated.
				hotelLoc.setLatitude(Double.parseDouble(hotel.getLatitude()));
				hotelLoc.setLongitude(Double.parseDouble(hotel.getLongitude()));
				// Location.distanceTo returns meters. For example, 1609 m × 0.000621371 ≈ 1.00
				// mile, and in metric mode 1500 m × 0.001 = 1.50 km.
				distance = (myLoc.distanceTo(hotelLoc) * 0.000621371f); //distance in miles
				if(metricDistanceSearch)
					distance = (myLoc.distanceTo(hotelLoc) * 0.001f); //distance in kilometers
				// Formatted with the default locale, so in some locales the result uses a comma,
				// such as "1,50".
				String formattedDistance = String.format(Locale.getDefault(), "%.2f", distance);
				if(sortMethod == HotelData.SortParameter.distanceLandmark)
				{
					hotel.setDistanceFromLandmark(formattedDistance);
					hotel.setLandmark(otherItem);
				}
				else if(sortMethod == HotelData.SortParameter.distanceCurrentLocation)
					hotel.setLatLonDistance(formattedDistance);
			}

		}
		catch(Exception e){ e.printStackTrace(); }

	}

	/**
	 * A shallow copy: list membership is independent of the response, but the HotelData objects
	 * are shared, so field changes show up in both.
	 */
	private ArrayList<HotelData> copyHotelData(ArrayList<HotelData> inputList)
	{
		ArrayList<HotelData> copiedList = new ArrayList<>();
		copiedList.addAll(inputList);
		return copiedList;
	}


	/**
	 * Replaces blank or null distance strings with "9999" in the field the given sort reads, so
	 * every hotel has a value to compare. noSort fills the city-center distance like
	 * distanceCityCenter; a null parameter or any unlisted value changes nothing.
	 */
	private void discardDistanceSortMissingValues(HotelData.SortParameter mSortParameter) {
		if (mSortParameter == null) { return; }

		switch (mSortParameter) {
			case distanceCityCenter:
			case noSort:
				for (HotelData hotelData : mBestHotelList) {
					String distance = hotelData.getDistanceFromCity();
					if (distance == null || distance.isEmpty())
						hotelData.setDistanceFromCity("9999");
				}
				break;

			case distanceLandmark:
			case distanceNeighborhood:
				for (HotelData hotelData : mBestHotelList) {
					String distance = hotelData.getDistanceFromLandmark();
					if (distance == null || distance.isEmpty())
						hotelData.setDistanceFromLandmark("9999");
				}
				break;

			case distanceZip:
				for (HotelData hotelData : mBestHotelList) {
					String distance = hotelData.getDistanceFromZip();
					if (distance == null || distance.isEmpty())
						hotelData.setDistanceFromZip("9999");
				}
				break;
			case distanceAddress:
				for (HotelData hotelData : mBestHotelList) {
					String distance = hotelData.getDistanceToAddress();
					if (distance == null || distance.isEmpty())
						hotelData.setDistanceToAddress("9999");
				}
				break;

			case distanceCurrentLocation:
				for (HotelData hotelData : mBestHotelList) {
					String distance = hotelData.getLatLonDistance();
					if (distance == null || distance.isEmpty())
						hotelData.setLatLonDistance("9999");
				}
				break;

		}

		return;
	}

	/**
	 * The cost is parsed as a float and truncated toward zero. With bounds 50 to 200, a cost of
	 * 200.9 becomes 200 and passes, and 49.9 becomes 49 and fails. Values above 9999 are only
	 * logged, not rejected.
	 */
	private Boolean doesFailCostFilter(HotelData hotel)
	{
		float costNum = Float.valueOf(hotel.getCostNumeric());
		if (costNum > 9999) {
			System.out.println("cost = " + costNum + "!  Seems wrong.");
		}
		int cost = (int) costNum;
		return (cost > mFilterPriceHigh || cost < mFilterPriceLow);
	}

	/**
	 * Case-insensitive substring match, so an empty filter name keeps every hotel.
	 */
	private Boolean doesFailHotelNameFilter(HotelData hotel)
	{
		return !hotel.getHotelName().toLowerCase().contains(mFilterHotelName.toLowerCase());
	}

	/**
	 * The rating is truncated, so 3.5 counts as 3 and passes a 3 to 4 range; with the default
	 * bounds 0 to 0, any rating of 1 or more fails.
	 */
	private Boolean doesFailRatingFilter(HotelData hotel)
	{
		float rating = Float.valueOf(hotel.getRating());
		return ((int)rating > mFilterStarHigh ||
				(int)rating < mFilterStarLow);
	}

	/**
	 * Returns null instead of throwing for a null or empty list or an index out of range.
	 */
	public HotelData getBestHotelAtIndex(int theIndex) {
		if (mBestHotelList == null || mBestHotelList.isEmpty() ||
				mBestHotelList.size() <= theIndex || theIndex < 0)
			return null;
		return mBestHotelList.get(theIndex);
	}

	/**
	 * Delegates to the id lookup and returns -1 for a null hotel, a missing list or no match.
	 */
	public int getIndexForHotel(HotelData theHotel) {
		if (theHotel == null || mBestHotelList == null)
			return -1;

		return getBestHotelsIndexForHotelId(theHotel.getTnid(), theHotel.getHpid(), theHotel.getHotelCode());
	}

	/**
	 * Checks hpid first, then tnid, then hotel code, all case-insensitive; a field that is null on
	 * the list hotel is skipped, and the first position that matches wins. Returns -1 when all
	 * three search ids are null or nothing matches.
	 */
	private int getBestHotelsIndexForHotelId(final String searchTnid, final String searchHpid, final String searchHotelCode)
	{
		int indexToUse = -1;
		if(searchTnid==null && searchHpid==null && searchHotelCode == null) return -1;
		try{
			if(mBestHotelList!=null && !mBestHotelList.isEmpty())
			{
				int size = mBestHotelList.size();
				for(int i=0;i<size;i++)
				{
					HotelData tmpHotel = mBestHotelList.get(i);
					String hotelResultKey = tmpHotel.getHotelCode();
					String hotelTnid = tmpHotel.getTnid();
					String hotelHpid = tmpHotel.getHpid();
					boolean match = hotelHpid != null && hotelHpid.equalsIgnoreCase(searchHpid);
					if(!match) {
						match = hotelTnid != null && hotelTnid.equalsIgnoreCase(searchTnid);
						if(!match)
							match = hotelResultKey != null && hotelResultKey.equalsIgnoreCase(searchHotelCode);
					}
					if(match) {
						indexToUse = i;
						break;
					}
				}
			}
		}catch(Exception e){ e.printStackTrace(); }
		return indexToUse;
	}

	/**
	 * Same scan as the id lookup, but compares one string against each hotel's hpid, tnid and
	 * hotel code.
	 */
	private int getBestHotelsIndexForHotelCode(final String hotelCodes) {
		int indexToUse = -1;
		try {
			if (mBestHotelList != null && !mBestHotelList.isEmpty() && hotelCodes != null) {
				int size = mBestHotelList.size();
				for (int i = 0; i < size; i++) {
					HotelData tmpHotel = mBestHotelList.get(i);
					String hotelResultKey = tmpHotel.getHotelCode();
					String hotelTnid = tmpHotel.getTnid();
					String hotelHpid = tmpHotel.getHpid();
					boolean match = hotelHpid != null && hotelHpid.equalsIgnoreCase(hotelCodes);
					if (!match) {
						match = hotelTnid != null && hotelTnid.equalsIgnoreCase(hotelCodes);
						if (!match)
							match = hotelResultKey != null && hotelResultKey.equalsIgnoreCase(hotelCodes);
					}
					if (match) {
						indexToUse = i;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indexToUse;
	}

	/**
	 * Returns the shared list itself, so changes made by the caller alter this instance's state.
	 */
	public List<HotelData> getBestHotelList() {
		return mBestHotelList;
	}

	public int getBestHotelListSize() {
		if (mBestHotelList == null) { return 0; }
		return mBestHotelList.size();
	}

	public String getCityForCurrentLandmarksResponse(){
		if (mLandmarksResponse == null) {return null;}

		return mLandmarksResponse.city;
	}

	public String getCityForCurrentCityCenterResponse(){
		if (mCityCenterResponse == null) {return null;}

		return mCityCenterResponse.city;
	}

	/**
	 * Uses only the first entry of the city-center data. Coordinates are parsed with Float.valueOf
	 * before widening to double, so they carry float precision, about seven significant digits. An
	 * empty data array throws inside the try and yields null.
	 */
	public LatLng getCityCenter(){
		LatLng cityOnMapLocation = null;
		try {
			if (mCityCenterResponse != null && mCityCenterResponse.data != null && mCityCenterResponse.data[0] != null)
			{
				LocationData ld = mCityCenterResponse.data[0];
				if (ld.getLat() != null &&
						ld.getLon() != null &&
						!ld.getLat().isEmpty() ) {
					double latitude = Float.valueOf(ld.getLat());
					double longitude = Float.valueOf(ld.getLon());
					cityOnMapLocation = new LatLng(latitude, longitude);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }

		return cityOnMapLocation;
	}

	public CityCenterResponse getCityCenterResponse()
	{
		return mCityCenterResponse;
	}

	/**
	 * Null when the best list is missing or empty.
	 */
	public LatLng getFirstHotelCoordinates()
	{
		LatLng firstHotelCoords = null;
		try{
			HotelData firstHotel = getBestHotelAtIndex(0);
			if(firstHotel != null)
				firstHotelCoords = firstHotel.getLatLng();
		}catch(Exception e){ e.printStackTrace(); }
		return firstHotelCoords;
	}

	/**
	 * Null when nothing is highlighted or the stored index is past the current list size.
	 */
	public HotelData getHighlightedHotel()
	{
		int size = getBestHotelListSize();
		return (mHighlightedHotelIndex != NO_SELECTION && mHighlightedHotelIndex < size)?mBestHotelList.get(mHighlightedHotelIndex):null;
	}

	/**
	 * NO_SELECTION passes through even during a rebuild; only a real index is replaced by
	 * IsBeingUpdated.
	 */
	public int getHighlightedHotelIndex()
	{
		if(mHighlightedHotelIndex == NO_SELECTION)
			return mHighlightedHotelIndex;
		return (mIsBestHotelListBeingUpdated)?IsBeingUpdated:mHighlightedHotelIndex;
	}

	/**
	 * Taken from the first stored response; the empty string when none has arrived.
	 */
	public String getHotelCurrency()
	{
		String currency = "";
		if(mReceivedHotelSearchResponses!=null && mReceivedHotelSearchResponses.size()>0)
		{
			currency = mReceivedHotelSearchResponses.get(0).getCurrency();
		}
		return currency;
	}

	/**
	 * Returns -1 while a rebuild runs. Otherwise it matches in tnid, hpid, hotel code order, and
	 * setting i to the size ends the loop at the first hit.
	 */
	public int getHotelIndex(HotelData selectedHotel) {
		if (isBeingUpdated())
			return -1;

		int index = -1;
		for (int i = 0 ; i < mBestHotelList.size() ; i++) {
			if(doesTnidOrHotelCodeMatch(mBestHotelList.get(i), selectedHotel.getTnid(),
					selectedHotel.getHotelCode(), selectedHotel.getHpid())) {
				index = i;
				i = mBestHotelList.size();
			}
		}
		return index;
	}

	/**
	 * Null when no landmarks response is stored.
	 */
	public List<LandmarkData> getLandmarks(String city){
		// provide the list of landmarks for this selected city
		if (mLandmarksResponse != null) {
			return mLandmarksResponse.getLandmarkList(city);
		}
		return null;
	}

	public int getLargestSizeCostForBestHotelsList()
	{
		return mLargestSizeCostForBestHotelsList;
	}

	public long getLastUpdatedBestHotelsTimestamp()
	{
		return mLastUpdatedBestHotelsTimestamp;
	}

	public int getNumHotelSearchResults()
	{
		if (mBestHotelList==null) return 0;
		return mBestHotelList.size();
	}

	/**
	 * Creates the response list lazily, so addToHotelSearchs never sees null.
	 */
	private List<HotelSearchResponse> getReceivedHotelSearchs()
	{
		if(mReceivedHotelSearchResponses==null) mReceivedHotelSearchResponses = new ArrayList<HotelSearchResponse>();
		return mReceivedHotelSearchResponses;
	}

	/**
	 * Falls back to asking each stored response for its copy of the selected hotel and takes the
	 * first non-empty hpid; setting i to size stops the loop. Null when nothing is found.
	 */
	public String getSelectedHpID(){
		String hpid = null;
		try {
			HotelData selectedHotelData = getSelectedHotelFromBestHotels();
			if (selectedHotelData != null) {
				hpid = selectedHotelData.getHpid();
			}
			if (hpid == null) {
				int size = (mReceivedHotelSearchResponses!=null)?mReceivedHotelSearchResponses.size():0;
				for(int i=0;i<size;i++)
				{
					HotelSearchResponse hotelSearchResponse = mReceivedHotelSearchResponses.get(i);
					HotelData matchedHotel = hotelSearchResponse.getMatchingHotelData(selectedHotelData);
					if(matchedHotel != null && matchedHotel.getHpid()!=null &&  matchedHotel.getHpid().length() > 0)
					{
						i = size;
						hpid = matchedHotel.getHpid();
					}
				}
			}
		}catch(Exception e){ e.printStackTrace(); }
		return hpid;
	}

	/**
	 * Same sentinel rule as getHighlightedHotelIndex.
	 */
	public int getSelectedHotelIndex()
	{
		if(mSelectedHotelIndex == NO_SELECTION)
			return mSelectedHotelIndex;
		return (mIsBestHotelListBeingUpdated)?IsBeingUpdated:mSelectedHotelIndex;
	}

	/**
	 * During a rebuild the index may not yet point at the same hotel, so the snapshot taken before
	 * the rebuild is returned.
	 */
	public HotelData getSelectedHotelFromBestHotels()
	{
		if(mIsBestHotelListBeingUpdated && mSelectedHotelIndex!=NO_SELECTION)
			return mSelectedHotelData;
		if (mSelectedHotelIndex != NO_SELECTION && mBestHotelList!=null && mSelectedHotelIndex < mBestHotelList.size()) {
			return mBestHotelList.get(mSelectedHotelIndex);
		} else {
			return null;
		}
	}

	public HotelData.SortParameter getSortParameter() {
		return mSortParameter;
	}

	public LandmarkData getSelectedLandmark() {
		return mSelectedLandmark;
	}

	/**
	 * Returns the hotel's own tnid if non-empty, otherwise the first non-empty tnid from a
	 * matching hotel in the stored responses, and the empty string when there is none or hotelData
	 * is null.
	 */
	public String getTNID(HotelData hotelData){
		String tnid = "";
		if(hotelData == null) return "";
		try{
			if(hotelData.getTnid()!=null && hotelData.getTnid().length()>0)
				tnid = hotelData.getTnid();
			else {
				int size = mReceivedHotelSearchResponses.size();
				for (int i = 0; i < size; i++) {
					HotelSearchResponse hotelSearchResponse = mReceivedHotelSearchResponses.get(i);
					HotelData matchedHotel = hotelSearchResponse.getMatchingHotelData(hotelData);
					if (matchedHotel != null && matchedHotel.getTnid() != null && matchedHotel.getTnid().length() > 0) {
						i = size;
						tnid = matchedHotel.getTnid();
					}
				}
			}
		} catch(Exception e) {e.printStackTrace();}
		return tnid;
	}

	/**
	 * Variant taking the distance sort type as an argument. If the stored responses are a single
	 * top-ten search, all results are reset before the new one is added, and it sorts after a
	 * change without running the local filters.
	 */
	public Boolean handleNewHotelSearchJUnit(HotelSearchResponse hotelSearchResponse, HotelData.SortParameter distanceSortType)
	{
		Boolean updatedHotels = false;
		try {

			mIsBestHotelListBeingUpdated = true;
			String originalHotelCode = null, originalHotelHpid = null, originalHotelTnid = null;
			HotelData hd;
			// Ids are captured only when the stored index is inside the current list, so they can
			// be looked up again after the merge.
			if(mSelectedHotelIndex != NO_SELECTION && (mBestHotelList != null && mSelectedHotelIndex < mBestHotelList.size())
					&& (hd = mBestHotelList.get(mSelectedHotelIndex)) != null)
			{
				originalHotelCode = mBestHotelList.get(mSelectedHotelIndex).getHotelCode();
				originalHotelTnid = hd.getTnid();
				originalHotelHpid = mBestHotelList.get(mSelectedHotelIndex).getHpid();
				mSelectedHotelData = mBestHotelList.get(mSelectedHotelIndex);
			}
			// The reset sets the selection to NO_SELECTION, so updateSelectedHotelIndex then
			// returns at once.
			if (isTopTenResults())
				resetHotelSearchResults();
			addToHotelSearchs(hotelSearchResponse);
			updatedHotels = updatebestHotelList(hotelSearchResponse);
			discardDistanceSortMissingValues(distanceSortType);
			if(updatedHotels) {
				sortBestHotelList(mSortParameter);
				updateSelectedHotelIndex(originalHotelCode, originalHotelTnid, originalHotelHpid);
			}
		}catch(Exception e) { System.out.println("HotelSearchResults handleNewHotelSearch exception = " + e.getLocalizedMessage()); e.printStackTrace();
			System.out.println("selectedIndex=" + mSelectedHotelIndex + " bestHotelSize=" +mBestHotelList.size());
		}
		mIsBestHotelListBeingUpdated = false;
		return updatedHotels;
	}

	/**
	 * Main entry for an arriving response; returns whether the best list changed.
	 */
	public Boolean handleNewHotelSearch(HotelSearchResponse hotelSearchResponse)
	{
		Boolean updatedHotels = false;
		try {

			mIsBestHotelListBeingUpdated = true;
			String originalHotelCode = null, originalHotelHpid = null, originalHotelTnid = null;
			HotelData hd;
			if(mSelectedHotelIndex != NO_SELECTION && (mBestHotelList != null && mSelectedHotelIndex < mBestHotelList.size())
					&& (hd = mBestHotelList.get(mSelectedHotelIndex)) != null)
			{
				originalHotelCode = mBestHotelList.get(mSelectedHotelIndex).getHotelCode();
				originalHotelTnid = hd.getTnid();
				originalHotelHpid = mBestHotelList.get(mSelectedHotelIndex).getHpid();
				mSelectedHotelData = mBestHotelList.get(mSelectedHotelIndex);
			}
			addToHotelSearchs(hotelSearchResponse);
			updatedHotels = updatebestHotelList(hotelSearchResponse);
			// Fills blank distances for the sort type kept in SearchCriteria, so even an unchanged
			// list gets placeholders.
			discardDistanceSortMissingValues(SearchCriteria.getInstance().DistanceSortType);
			// Filtering, sorting and finding the selection again happen only when the merge
			// changed the list.
			if(updatedHotels) {
				applyFiltersToBestHotelList();
				sortBestHotelList(mSortParameter);
				updateSelectedHotelIndex(originalHotelCode, originalHotelTnid, originalHotelHpid);
			}
			mIsBestHotelListBeingUpdated = false;
		}catch(Exception e) { System.out.println("HotelSearchResults handleNewHotelSearch exception = " + e.getLocalizedMessage()); e.printStackTrace();
			System.out.println("selectedIndex=" + mSelectedHotelIndex + " bestHotelSize=" +getBestHotelListSize());
		}
		mIsBestHotelListBeingUpdated = false;
		return updatedHotels;
	}

	public boolean isLocalFilterActive() {
		return (mFilterPriceActive || mFilterStarActive || mFilterNameActive);
	}

	/**
	 * Joins the active filters into one label; the separator is a newline when no amenity filters
	 * are set, otherwise a comma. With price 50 to 200 and stars 3 to 5 active and no amenities,
	 * it gives the price label ": 50 - 200", a newline, then the stars label ": 3 - 5".
	 */
	public String getLocalFilterDisplay()
	{
		Common commonSingleton = Common.getInstance();
		int numAmenties = SearchParameters.INSTANCE.getNumberFilterAmenities();
		String result = "";
		String separator = "";
		if(mFilterPriceActive) {
			result = commonSingleton.getString("PriceRange") + ": " + mFilterPriceLow + " - " + mFilterPriceHigh;
			separator = numAmenties == 0 ? "\n" : ", ";
		}
		if(mFilterStarActive) {
			result += separator + commonSingleton.getString("Stars") + ": " + mFilterStarLow + " - " + mFilterStarHigh;
			separator = numAmenties == 0 ? "\n" : ", ";
		}
		if(mFilterNameActive) {
			result += separator + commonSingleton.getString("Hotel") + ": " + mFilterHotelName;
		}
		return result;
	}

	/**
	 * Metric only when the first stored response reports "M"; false with no responses.
	 */
	public Boolean isMetricUnits()
	{
		Boolean isMetric = false;
		if(mReceivedHotelSearchResponses!=null && mReceivedHotelSearchResponses.size()>0)
		{
			HotelSearchResponse tmpHotelSearch = mReceivedHotelSearchResponses.get(0);
			isMetric = tmpHotelSearch.getMetric() != null && tmpHotelSearch.getMetric().equals("M");
		}

		return isMetric;
	}

	/**
	 * True only when exactly one response is stored and it reports a top-ten search.
	 */
	public boolean isTopTenResults() {
		List<HotelSearchResponse> hs = mReceivedHotelSearchResponses;
		if (hs != null && hs.size() == 1) {
			return hs.get(0).isTopTenSearch();
		}
		return false;
	}

	/**
	 * Returns true when the name is non-null or any bound differs from its default; in that case
	 * the preferences are written before the values below are reset.
	 */
	public Boolean resetLocalFilters() {
		Boolean localFiltersReset = false;
		if ((mFilterHotelName != null) || (mFilterPriceLow != 0) || (mFilterPriceHigh != 300) ||
				(mFilterStarLow != 0) || (mFilterStarHigh != 0)) {
			localFiltersReset = true;
			saveSharedPreferences();
		}
		// Defaults match those used by the constructor: price 0 to 300, stars 0 to 0 and an empty
		// name, with all three filters inactive.
		mFilterPriceHigh = 300;
		mFilterPriceLow = 0;
		mFilterStarHigh = 0;
		mFilterStarLow = 0;
		mFilterHotelName = "";

		mFilterPriceActive = false;
		mFilterStarActive = false;
		mFilterNameActive = false;

		return localFiltersReset;
	}

	/**
	 * Clears the best list in place, keeping the same list object for anyone holding it, and drops
	 * the stored responses, selection, highlight, sort, landmarks and city center. Filter bounds
	 * and active flags are kept.
	 */
	public void resetHotelSearchResults() {

		mBestHotelsIsFallbackHotels = false;
		if(mBestHotelList!=null) {
			mBestHotelList.clear(); // cleanup old hotel search results
			updateBestHotelsTimestamp();
		}
		mReceivedHotelSearchResponses = null; //cleanup old hotel search results

		mSelectedHotelIndex = NO_SELECTION;
		mSortParameter = HotelData.SortParameter.noSort;
		mHighlightedHotelIndex = NO_SELECTION;
		mLandmarksResponse = null;
		mCityCenterResponse = null;

		mSelectedLandmark = null;
		mLargestSizeCostForBestHotelsList = 0;

		for(int i=0;i<filtersAppliedToBestHotelList.length;i++)
		{
			filtersAppliedToBestHotelList[i] = false;
		}
		mSelectedHotelData = null;
		mIsBestHotelListBeingUpdated = false;
	}

	public void setCityCenterResponse(CityCenterResponse response) {
		mCityCenterResponse = response;
	}

	public void setLocalFilterPrice(boolean active, int lowPrice, int highPrice)
	{
		mFilterPriceActive = active;
		mFilterPriceHigh = highPrice;
		mFilterPriceLow = lowPrice;
	}

	public void setLocalFilterStar(boolean active, int lowStar, int highStar)
	{
		mFilterStarActive = active;
		mFilterStarHigh = highStar;
		mFilterStarLow = lowStar;
	}

	public String getLocalFilterName() {
		return mFilterHotelName;
	}

	public void setLocalFilterName(boolean active, String hotelName)
	{
		mFilterNameActive = active;
		mFilterHotelName = hotelName;
	}

	/**
	 * Highlighting a different hotel drops the selection and its snapshot.
	 */
	public void setHighlightedHotelIndex(int index){
		mHighlightedHotelIndex = index;
		//selected hotel and highlighted hotel can't be different...
		if(mSelectedHotelIndex != mHighlightedHotelIndex)
		{
			mSelectedHotelIndex = NO_SELECTION;
			mSelectedHotelData = null;
		}
	}

	public void setLandmarksResponse(LandmarksResponse response) {
		mLandmarksResponse = response;
	}

	/**
	 * Ignored during a rebuild. A real index also refreshes the snapshot, and a highlight on
	 * another hotel is cleared.
	 */
	public void setSelectedHotelIndex(int index){
		if(mIsBestHotelListBeingUpdated) return;
		mSelectedHotelIndex = index;
		if(mSelectedHotelIndex != NO_SELECTION)
			mSelectedHotelData = mBestHotelList.get(mSelectedHotelIndex);
		if(mHighlightedHotelIndex != mSelectedHotelIndex)
		{
			mHighlightedHotelIndex = NO_SELECTION;
		}
	}

	/**
	 * Choosing a landmark clears both hotel positions.
	 */
	public void setSelectedLandmark(LandmarkData landmark) {
		mSelectedHotelIndex = NO_SELECTION;
		mHighlightedHotelIndex = NO_SELECTION;
		mSelectedLandmark = landmark;
	}

	public void setSortParameter(HotelData.SortParameter newSort) {
		mSortParameter = newSort;
	}

	/**
	 * On an empty or missing list it returns before storing sortParam, so mSortParameter keeps its
	 * old value. Collections.sort is stable, so hotels the comparator ranks equal keep their merge
	 * order.
	 */
	public void sortBestHotelList(HotelData.SortParameter sortParam)
	{
		try
		{
			if(mBestHotelList==null || mBestHotelList.isEmpty()) return;
			mSortParameter = sortParam;
			Comparator<HotelData> comparator = HotelData.getComparator(mSortParameter);

			Collections.sort(mBestHotelList, comparator);
			updateBestHotelsTimestamp();
		}catch(Exception e) { System.out.println("HotelSearchResults sortBestHotelList exception = " + e.getLocalizedMessage()); e.printStackTrace();}
	}

	//Merges the hotels of a response into the best hotel list, keeping the higher cscore
	// entry for hotels that are already present. Returns true if the list changed.
	private Boolean updatebestHotelList(HotelSearchResponse hotelSearchResponse)
	{
		Boolean hotelsUpdated = false;
		if(hotelSearchResponse!=null)
		{
			try {

				// Rejects a response whose data is null, whose first hotel is null, or whose first
				// hotel has no id at all, returning false without touching the list. An empty data
				// list throws, is caught and also yields false.
				if(hotelSearchResponse.getData()==null || hotelSearchResponse.getData().get(0)==null ||  (hotelSearchResponse.getData().get(0).getHotelCode()==null && hotelSearchResponse.getData().get(0).getTnid()==null && hotelSearchResponse.getData().get(0).getHpid()==null)) return false;
				// A valid response replaces fallback hotels entirely instead of merging with them.
				if (mBestHotelsIsFallbackHotels) {
					mBestHotelList.clear();
					mBestHotelsIsFallbackHotels = false;
					updateBestHotelsTimestamp();
				}

				// The first response becomes the list as a synchronized shallow copy whether or
				// not it reports success; the longest cost length is seeded from its first hotel
				// only.
				if (mBestHotelList == null) {
					hotelsUpdated = true;
					mBestHotelList = Collections.synchronizedList(copyHotelData(hotelSearchResponse.getData()));
					if (mBestHotelList != null && mBestHotelList.get(0) != null && mBestHotelList.get(0).getCost() != null) {
						mLargestSizeCostForBestHotelsList = mBestHotelList.get(0).getCost().length();
					}
				} else {
					// Later responses merge only when they report success.
					if (hotelSearchResponse.getSuccess()) {
						int size = hotelSearchResponse.getData().size();
						int hotelIndex = -1;
						for (int i = 0; i < size; i++) {
							HotelData tmpHotelData = hotelSearchResponse.getData().get(i);
							if (tmpHotelData != null)
								hotelIndex = getBestHotelsIndexForHotelId(tmpHotelData.getTnid(), tmpHotelData.getHpid(), tmpHotelData.getHotelCode());
							else
								hotelsUpdated = false;
							if (tmpHotelData != null) {
								if (hotelIndex != -1) {
									// Cscore strings are parsed as floats. If the stored hotel has
									// 0.6 and the new one 0.8, the new one replaces it at the same
									// index; a tie or lower score keeps the stored hotel. A parse
									// failure stops the rest of the merge through the catch.
									Float hotelBestHotelsResultCSCORE = Float.valueOf(mBestHotelList.get(hotelIndex).getCscore());
									Float hotelResponseCSCORE = Float.valueOf(tmpHotelData.getCscore());
									if (hotelBestHotelsResultCSCORE < hotelResponseCSCORE) {
										mBestHotelList.set(hotelIndex, hotelSearchResponse.getData().get(i));
										hotelsUpdated = true;
									}
								} else if (mBestHotelList != null) {
									// Unmatched hotels are appended at the end; their order is set
									// later by the sort.
									mBestHotelList.add(tmpHotelData);
									hotelsUpdated = true;
									if (tmpHotelData.getCost() != null && tmpHotelData.getCost().length() > mLargestSizeCostForBestHotelsList)
										mLargestSizeCostForBestHotelsList = tmpHotelData.getCost().length();
								}
							}
						}
					}
				}

				if (hotelsUpdated) {
					updateBestHotelsTimestamp();
				}
			}catch(Exception e){ System.out.println("HotelSearchResults updatebestHotelList exception = " + e.getLocalizedMessage()); e.printStackTrace();}
		}
		return hotelsUpdated;
	}

	private void updateBestHotelsTimestamp()
	{
		Date date = new Date();
		mLastUpdatedBestHotelsTimestamp = date.getTime();
	}

	/**
	 * A field that is null on either side is skipped, so two hotels whose ids are all null never
	 * match.
	 */
	private boolean doesTnidOrHotelCodeMatch(HotelData mHotelData, String theTnid,
											 String theHotelCode, String theHPID) {

		if (mHotelData == null) { return false; }

		// Match on tnid first, then hpid, then the hotel code

		if(mHotelData.getTnid()!=null && theTnid!=null && mHotelData.getTnid().equalsIgnoreCase(theTnid))
			return true;

		if(mHotelData.getHpid()!=null && theHPID!=null && mHotelData.getHpid().equalsIgnoreCase(theHPID))
			return true;

		if (mHotelData.getHotelCode()!=null && theHotelCode!=null &&  mHotelData.getHotelCode().equalsIgnoreCase(theHotelCode))
			return true;

		return false;
	}

	/**
	 * Keeps the index when the hotel now at it still matches the captured ids; otherwise it scans
	 * for the hotel and sets NO_SELECTION if filtering removed it. It does nothing when there is
	 * no selection or no ids were captured.
	 */
	private void updateSelectedHotelIndex(String originalHotelCode, String originalHotelTnid, String originalHotelHpid)
	{
		try {
			if(mSelectedHotelIndex == NO_SELECTION) return;
			if (mBestHotelList == null) {
				System.out.println("updateSelectedHotelIndex fail sanity checks");
				return;
			}
			if(originalHotelCode == null && originalHotelTnid ==null && originalHotelHpid ==null) {
				System.out.println("updateSelectedHotelIndex fail, no hotelID input");
				return;
			}
			if(doesTnidOrHotelCodeMatch(getBestHotelAtIndex(mSelectedHotelIndex), originalHotelTnid, originalHotelCode, originalHotelHpid)) {
				System.out.println("updateSelectedHotelIndex match, index still valid");
				return;
			}
			int indexToUse = NO_SELECTION;
			for (int i = 0; i < mBestHotelList.size(); i++) {
				if (doesTnidOrHotelCodeMatch(mBestHotelList.get(i), originalHotelTnid, originalHotelCode, originalHotelHpid)) {
					indexToUse = i;
					i = mBestHotelList.size();
				}
			}

			mSelectedHotelIndex = indexToUse;
		} catch ( Exception e ) { e.printStackTrace(); }
	}

	/**
	 * Writes the five filter values under the keys the constructor reads; apply() stores them in
	 * memory at once and writes to disk in the background.
	 */
	public void saveSharedPreferences()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("kSearchHotelName", getLocalFilterName());
		editor.putInt("kSearchFilterPriceHigh", getFilterPriceHigh());
		editor.putInt("kSearchFilterPriceLow", getFilterPriceLow());
		editor.putInt("kSearchFilterStarHigh", getFilterStarHigh());
		editor.putInt("kSearchFilterStarLow", getFilterStarLow());
		editor.apply();
	}

}
