package com.pririra.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.SearchParameters;
import com.pririra.singletons.SearchParametersKt;
import com.pririra.singletons.SearchType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The current hotel search: where (a destination text or coordinates), when (arrival and
 * departure), rooms and guests per room, and the server-side distance sort. There is one shared
 * instance, restored from the default SharedPreferences when it is first created and written back
 * by saveSearchCriteriaIntoDefaults.
 *
 * The location is handed on to SearchParameters, which keeps destination, latitude and longitude;
 * the amenity filters of the URL come from SearchParameters too. The room count is kept here
 * because SearchParameters clamps it to MAX_ROOMS - 1, while 9 rooms or more must reach the group
 * hand-off (BaseFragment.isGroupOrExtendedStay).
 *
 * Search type 0 is a destination search, 1 a search around coordinates (near me or a map point).
 */
public class SearchCriteria {

	public static final boolean IS_LATLONGSEARCH = SearchParametersKt.IS_LATLONGSEARCH;

	private static final int SEARCH_TYPE_DESTINATION = 0;
	private static final int SEARCH_TYPE_COORDINATES = 1;

	private static final String SEARCH_URL = "https://www.booking-service.example/common/cfcs/services/search.cfc";
	private static final String SERVER_DATE_FORMAT = "MM/dd/yyyy";

	// SharedPreferences keys, all in the default preferences next to SearchParameters' kSearchAmenities
	private static final String PREF_SEARCH_TYPE = "kSearchType";
	private static final String PREF_DESTINATION = "kSearchDestination";
	private static final String PREF_LATITUDE = "kSearchLatitude";
	private static final String PREF_LONGITUDE = "kSearchLongitude";
	private static final String PREF_LOCATION_ID = "kSearchLocationId";
	private static final String PREF_ARRIVAL_DATE = "kSearchArrivalDate";
	private static final String PREF_DEPARTURE_DATE = "kSearchDepartureDate";
	private static final String PREF_NUMBER_OF_ROOMS = "kSearchNumberOfRooms";
	private static final String PREF_ADULTS_PER_ROOM = "kSearchAdultsPerRoom";
	private static final String PREF_CHILDREN_PER_ROOM = "kSearchChildrenPerRoom";
	private static final String PREF_RADIUS = "kSearchRadius";
	private static final String PREF_RADIUS_UNIT = "kSearchRadiusUnit";
	private static final String PREF_SORT_TYPE = "kSearchDistanceSortType";
	private static final String PREF_SORT_LABEL = "kSearchDistanceSortLabel";
	private static final String PREF_SORT_LATITUDE = "kSearchDistanceSortLatitude";
	private static final String PREF_SORT_LONGITUDE = "kSearchDistanceSortLongitude";

	private static SearchCriteria mInstance = null;

	/**
	 * The server-side distance sort. Null (nothing picked yet) and noSort both mean no server sort.
	 * Set through setDistanceSortParams.
	 */
	public HotelData.SortParameter DistanceSortType;
	public String locationIDSearch;
	/**
	 * Index = room. Both arrays hold at least MAX_ROOMS slots and grow with the room count.
	 */
	public int[] numberOfAdultsPerRoom;
	public int[] numberOfChildrenPerRoom;
	public int searchRadius;
	public String searchRadiusUnit;

	private int mSearchType;
	private Date mSearchArrivalDate;
	private Date mSearchDepartureDate;
	private int mSearchNumberOfRooms;

	private String mDistanceSortLabel;
	private double mDistanceSortLatitude;
	private double mDistanceSortLongitude;

	/**
	 * Created lazily. The first call restores the saved search when the application context is
	 * already available (MyApplication.onCreate sets it before calling this); with no saved dates
	 * the search is for tonight.
	 */
	public static SearchCriteria getInstance() {
		// Dates are filled with tonight only when a saved date is missing. A saved pair is kept
		// even when it is past.
		if (mInstance == null) {
			mInstance = new SearchCriteria();
			Context context = MyApplication.getAppContext();
			if (context != null) {
				mInstance.readSearchCriteriaFromDefaults(context);
			}
			if (mInstance.mSearchArrivalDate == null || mInstance.mSearchDepartureDate == null) {
				mInstance.populateDefaultTonightSearch();
			}
		}
		return mInstance;
	}

	private SearchCriteria() {
		// This also clears the location held by SearchParameters; readSearchCriteriaFromDefaults
		// then sets it again from the saved values.
		resetFields();
	}

	private void resetFields() {
		mSearchType = SEARCH_TYPE_DESTINATION;
		locationIDSearch = null;
		mSearchArrivalDate = null;
		mSearchDepartureDate = null;
		mSearchNumberOfRooms = 1;
		numberOfAdultsPerRoom = new int[SearchParametersKt.MAX_ROOMS];
		numberOfChildrenPerRoom = new int[SearchParametersKt.MAX_ROOMS];
		// Every room starts with one adult. Child counts stay 0 from the array initialisation.
		Arrays.fill(numberOfAdultsPerRoom, 1);
		searchRadius = SearchParametersKt.DEFAULT_SEARCH_RADIUS;
		searchRadiusUnit = SearchParametersKt.DEFAULT_SEARCH_UNIT;
		DistanceSortType = null;
		mDistanceSortLabel = null;
		mDistanceSortLatitude = 0;
		mDistanceSortLongitude = 0;
		// Only the location is cleared here. Amenity filters survive until resetSearchParameters
		// clears them.
		SearchParameters.INSTANCE.setSearchByParams(SearchType.None, null, 0, 0, null);
	}

	/**
	 * Back to a fresh search: no location, no dates, one room with one adult, default radius, no
	 * distance sort and no amenity filters.
	 */
	public void resetSearchParameters() {
		resetFields();
		SearchParameters.INSTANCE.resetServerFilters();
	}

	// ****************** Location ******************

	/**
	 * searchType 0 keeps the destination (or, without one, the location id), 1 keeps the
	 * coordinates; the other values are cleared. The values go to SearchParameters, mapped to
	 * SearchType by meaning (0 is Destination, 1 is LatLong), not by ordinal.
	 */
	public void setSearchByParams(int searchType, String destination, double latitude, double longitude, String locationId) {
		mSearchType = searchType;
		// The location id is kept for every search type, but it is only sent when there is no
		// destination.
		locationIDSearch = locationId;

		// The type stays None for a search type other than 0 or 1, and for 0 with neither a
		// destination nor a location id. For example, (0, null, 0, 0, "123") gives LocationId.
		SearchType type = SearchType.None;
		if (searchType == SEARCH_TYPE_COORDINATES) {
			type = SearchType.LatLong;
		}
		else if (searchType == SEARCH_TYPE_DESTINATION) {
			if (destination != null) {
				type = SearchType.Destination;
			}
			else if (locationId != null) {
				type = SearchType.LocationId;
			}
		}
		SearchParameters.INSTANCE.setSearchByParams(type, destination, latitude, longitude, locationId);
	}

	public int getSearchType() {
		return mSearchType;
	}

	public String getSearchDestination() {
		return SearchParameters.INSTANCE.getSearchDestination();
	}

	public double getSearchLatitude() {
		return SearchParameters.INSTANCE.getSearchLatitude();
	}

	public double getSearchLongitude() {
		return SearchParameters.INSTANCE.getSearchLongitude();
	}

	/**
	 * Null unless this is a coordinate search.
	 */
	public LatLng getSearchCoordinates() {
		if (mSearchType != SEARCH_TYPE_COORDINATES) {
			return null;
		}
		return new LatLng(getSearchLatitude(), getSearchLongitude());
	}

	/**
	 * The city whose centre and landmarks are fetched: the destination of a destination search,
	 * otherwise the city of the first hotel found ("City, State"). Null when neither is known yet.
	 */
	public String getCityForCityCenterOrLandmarks() {
		// A coordinate search never uses the stored destination, even when one is set.
		if (mSearchType != SEARCH_TYPE_COORDINATES && hasDestination()) {
			return getSearchDestination();
		}
		try {
			HotelData firstHotel = HotelSearchResults.getInstance().getBestHotelAtIndex(0);
			if (firstHotel != null && !isEmpty(firstHotel.getCity())) {
				String city = firstHotel.getCity();
				if (!isEmpty(firstHotel.getState())) {
					city += ", " + firstHotel.getState();
				}
				return city;
			}
		} catch (Exception e) {
			// Any failure reading the results falls through to null.
			e.printStackTrace();
		}
		return null;
	}

	// ****************** Distance sort ******************

	/**
	 * label is the address or zip text, the current-location text or the landmark id; latitude and
	 * longitude are the point to measure from (0 when the server finds it from the label).
	 */
	public void setDistanceSortParams(HotelData.SortParameter sortType, String label, double latitude, double longitude) {
		DistanceSortType = sortType;
		mDistanceSortLabel = label;
		mDistanceSortLatitude = latitude;
		mDistanceSortLongitude = longitude;
	}

	/**
	 * The zip of a zip distance sort, otherwise null.
	 */
	public String getDistanceFromZipRequired() {
		if (DistanceSortType == HotelData.SortParameter.distanceZip) {
			return mDistanceSortLabel;
		}
		return null;
	}

	// ****************** Dates ******************

	public Date getSearchArrivalDate() {
		return mSearchArrivalDate;
	}

	public Date getSearchDepartureDate() {
		return mSearchDepartureDate;
	}

	/**
	 * Stores the day of the given date (time of day dropped). Returns whether the day changed.
	 */
	public boolean setArrivalDate(Date date) {
		Date day = startOfDay(date);
		// Both sides are at midnight, so the same day compares equal. A null date clears the field
		// and counts as a change when a date was set.
		boolean changed = !sameDate(mSearchArrivalDate, day);
		mSearchArrivalDate = day;
		return changed;
	}

	public boolean setDepartureDate(Date date) {
		Date day = startOfDay(date);
		boolean changed = !sameDate(mSearchDepartureDate, day);
		mSearchDepartureDate = day;
		return changed;
	}

	/**
	 * Check in tonight, check out tomorrow.
	 */
	public void populateDefaultTonightSearch() {
		Date today = startOfDay(new Date());
		setArrivalDate(today);
		setDepartureDate(addDays(today, 1));
	}

	/**
	 * Arrival first: a missing arrival, one before today or one more than 365 days ahead becomes
	 * today. Then departure: a missing one, or one not after the arrival, becomes the day after the
	 * arrival.
	 */
	public void validateDates() {
		Date today = startOfDay(new Date());
		if (mSearchArrivalDate == null || mSearchArrivalDate.before(today) ||
				mSearchArrivalDate.after(addDays(today, 365))) {
			setArrivalDate(today);
		}
		// The arrival is never null here, because the block above sets it. A departure equal to
		// the arrival, such as Jun 01 to Jun 01, becomes Jun 02.
		if (mSearchDepartureDate == null || !mSearchDepartureDate.after(mSearchArrivalDate)) {
			setDepartureDate(addDays(mSearchArrivalDate, 1));
		}
	}

	/**
	 * Calendar days from arrival to departure; 0 when a date is missing.
	 */
	public int getNumberOfNights() {
		if (mSearchArrivalDate == null || mSearchDepartureDate == null) {
			return 0;
		}
		// For example, two nights across a spring-forward change are 47 hours, 1.96 days, counted
		// as 2.
		long millis = mSearchDepartureDate.getTime() - mSearchArrivalDate.getTime();
		// rounded, so a daylight-saving hour does not change the count
		return (int) Math.round(millis / (24.0 * 60 * 60 * 1000));
	}

	/**
	 * MM/dd/yyyy, "" when there is no arrival date.
	 */
	public String getArrivalDateServerFormat() {
		return formatServerDate(mSearchArrivalDate);
	}

	public String getDepartureDateServerFormat() {
		return formatServerDate(mSearchDepartureDate);
	}

	// ****************** Rooms and guests ******************

	/**
	 * The real count, not clamped: 9 rooms or more is a group stay.
	 */
	public int getSearchNumberOfRooms() {
		return mSearchNumberOfRooms;
	}

	/**
	 * Counts below 1 are refused. Returns whether the count changed.
	 */
	public boolean setNumberOfRooms(int numberOfRooms) {
		// An equal count returns false without touching the slots.
		if (numberOfRooms < 1 || numberOfRooms == mSearchNumberOfRooms) {
			return false;
		}
		mSearchNumberOfRooms = numberOfRooms;
		// Counts above the slot length grow both arrays, so every room has values for
		// guestParameters.
		ensureRoomSlots(numberOfRooms);
		return true;
	}

	/**
	 * 1 for a room without a slot.
	 */
	public int getNumberOfAdults(int roomIndex) {
		if (roomIndex < 0 || roomIndex >= numberOfAdultsPerRoom.length) {
			return 1;
		}
		return numberOfAdultsPerRoom[roomIndex];
	}

	public int getNumberOfChildren(int roomIndex) {
		if (roomIndex < 0 || roomIndex >= numberOfChildrenPerRoom.length) {
			return 0;
		}
		return numberOfChildrenPerRoom[roomIndex];
	}

	public void setNumberOfAdults(int roomIndex, int numberOfAdults) {
		if (roomIndex < 0) {
			return;
		}
		ensureRoomSlots(roomIndex + 1);
		// Each room keeps at least one adult. Negative child counts become 0.
		numberOfAdultsPerRoom[roomIndex] = Math.max(1, numberOfAdults);
	}

	public void setNumberOfChildren(int roomIndex, int numberOfChildren) {
		if (roomIndex < 0) {
			return;
		}
		ensureRoomSlots(roomIndex + 1);
		numberOfChildrenPerRoom[roomIndex] = Math.max(0, numberOfChildren);
	}

	/**
	 * The arrays only grow, never shrink. New adult slots hold 1, and new child slots hold 0 from
	 * copyOf. For example, growing from 8 to 10 slots gives rooms 8 and 9 one adult and no
	 * children.
	 */
	private void ensureRoomSlots(int rooms) {
		if (numberOfAdultsPerRoom.length < rooms) {
			int oldLength = numberOfAdultsPerRoom.length;
			numberOfAdultsPerRoom = Arrays.copyOf(numberOfAdultsPerRoom, rooms);
			Arrays.fill(numberOfAdultsPerRoom, oldLength, rooms, 1);
		}
		if (numberOfChildrenPerRoom.length < rooms) {
			numberOfChildrenPerRoom = Arrays.copyOf(numberOfChildrenPerRoom, rooms);
		}
	}

	// ****************** Display ******************

	/**
	 * For example "Austin, TX, Jun 01 - Jun 03, 1 Room". With includeDestination false (room rates)
	 * the destination is left out and the guests are added: "Jun 01 - Jun 03, 2 Rooms, 3 Adults".
	 */
	public String getSearchCriteriaForDisplay(boolean includeDestination) {
		StringBuilder display = new StringBuilder();
		try {
			String separator = "";
			if (includeDestination) {
				String where = null;
				// A coordinate search shows the translated current-location text instead of a
				// destination.
				if (mSearchType == SEARCH_TYPE_COORDINATES) {
					where = translate("CurrentLocation");
				}
				else if (!isEmpty(getSearchDestination())) {
					where = getSearchDestination();
				}
				if (where != null) {
					display.append(where);
					separator = ", ";
				}
			}
			if (mSearchArrivalDate != null && mSearchDepartureDate != null) {
				display.append(separator)
						.append(Common.dateFormatForDisplayNoYear(mSearchArrivalDate))
						.append(" - ")
						.append(Common.dateFormatForDisplayNoYear(mSearchDepartureDate));
				separator = ", ";
			}
			// The room count is always shown, even without dates; for example, "1 Room".
			display.append(separator).append(mSearchNumberOfRooms).append(" ")
					.append(translate(mSearchNumberOfRooms == 1 ? "Room" : "Rooms"));
			if (!includeDestination) {
				int adults = 0, children = 0;
				// Only the first mSearchNumberOfRooms slots are summed. Slots left from a larger
				// earlier count are ignored.
				for (int i = 0; i < mSearchNumberOfRooms; i++) {
					adults += getNumberOfAdults(i);
					children += getNumberOfChildren(i);
				}
				display.append(", ").append(adults).append(" ").append(translate("Adults"));
				if (children > 0) {
					display.append(", ").append(children).append(" ").append(translate("Children"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return display.toString();
	}

	// ****************** Server URLs ******************

	/**
	 * The hotel search of one vendor (EAN, PN, GR, TP, ATI). With isLatLongSearch the coordinates
	 * are used first, then the destination, then the location id; without it the destination
	 * first. Null when none of them is set or the dates are missing, so the caller skips the vendor.
	 * isTopTen adds limit=10 (HotelSearchResponse.isTopTenSearch looks for it).
	 */
	public String getHotelSearchUrl(String vendor, boolean isLatLongSearch, boolean isTopTen) {
		if (isEmpty(vendor) || mSearchArrivalDate == null || mSearchDepartureDate == null) {
			return null;
		}
		String where = null;
		// Coordinates are taken first only when asked. Otherwise a coordinate search with a stored
		// destination sends the destination, and its coordinates are used only as the last resort.
		if (isLatLongSearch) {
			where = coordinatesParameters();
		}
		if (where == null && hasDestination()) {
			where = "&destination=" + encode(getSearchDestination());
		}
		if (where == null && !isEmpty(locationIDSearch)) {
			where = "&locationId=" + encode(locationIDSearch);
		}
		if (where == null) {
			where = coordinatesParameters();
		}
		if (where == null) {
			return null;
		}

		StringBuilder url = new StringBuilder(SEARCH_URL);
		url.append("?method=HotelSearch&vendor=").append(encode(vendor));
		url.append(where);
		url.append(guestParameters());

		String amenities = SearchParameters.INSTANCE.getUrlParameterAmenities();
		if (amenities != null) {
			url.append(amenities);
		}
		if (isTopTen) {
			url.append("&limit=10");
		}
		// Null and noSort both leave out all four sort parameters.
		if (DistanceSortType != null && DistanceSortType != HotelData.SortParameter.noSort) {
			url.append("&sort=").append(DistanceSortType.name());
			url.append("&sortLatitude=").append(mDistanceSortLatitude);
			url.append("&sortLongitude=").append(mDistanceSortLongitude);
			url.append("&sortLabel=").append(encode(mDistanceSortLabel));
		}
		// The locale always goes last, with en_US when none is known.
		url.append("&Locale=").append(encode(getLocale()));
		return url.toString();
	}

	public String getCityCenterUrl(String city) {
		if (isEmpty(city)) {
			return null;
		}
		return SEARCH_URL + "?method=GetCityCenter&city=" + encode(city) + "&Locale=" + encode(getLocale());
	}

	public String getLandmarksUrl(String city) {
		if (isEmpty(city)) {
			return null;
		}
		return SEARCH_URL + "?method=GetLandmarks&city=" + encode(city) + "&Locale=" + encode(getLocale());
	}

	/**
	 * The rates of one supplier (gds, ati, ean, gr, ihs, pn) for the partner's hotel id, for the
	 * current dates, rooms and guests. Null without a supplier, hotel id or dates.
	 */
	public String getCheckRatesUrl(String partnerCode, String partnerHotelId, String tpid) {
		if (isEmpty(partnerCode) || isEmpty(partnerHotelId) ||
				mSearchArrivalDate == null || mSearchDepartureDate == null) {
			return null;
		}
		return SEARCH_URL + "?method=CheckRates&supplier=" + encode(partnerCode) +
				"&id=" + encode(partnerHotelId) +
				"&tpid=" + encode(tpid) +
				guestParameters() +
				"&Locale=" + encode(getLocale());
	}

	/**
	 * Null unless this is a coordinate search.
	 */
	private String coordinatesParameters() {
		if (mSearchType != SEARCH_TYPE_COORDINATES) {
			return null;
		}
		// Zero or negative radii and empty units fall back to the defaults, only in the URL; the
		// fields keep their values.
		int radius = searchRadius > 0 ? searchRadius : SearchParametersKt.DEFAULT_SEARCH_RADIUS;
		String unit = isEmpty(searchRadiusUnit) ? SearchParametersKt.DEFAULT_SEARCH_UNIT : searchRadiusUnit;
		return "&latitude=" + getSearchLatitude() +
				"&longitude=" + getSearchLongitude() +
				"&radius=" + radius +
				"&unit=" + encode(unit);
	}

	/**
	 * &InDate=..&OutDate=..&rooms=n&adults=a1,a2..&children=c1,c2.. (one value per room).
	 */
	private String guestParameters() {
		StringBuilder adults = new StringBuilder();
		StringBuilder children = new StringBuilder();
		// One value per room, in room order. For example, 2 rooms give adults=2,1&children=0,1.
		for (int i = 0; i < mSearchNumberOfRooms; i++) {
			if (i > 0) {
				adults.append(",");
				children.append(",");
			}
			adults.append(getNumberOfAdults(i));
			children.append(getNumberOfChildren(i));
		}
		return "&InDate=" + getArrivalDateServerFormat() +
				"&OutDate=" + getDepartureDateServerFormat() +
				"&rooms=" + mSearchNumberOfRooms +
				"&adults=" + adults +
				"&children=" + children;
	}

	// ****************** Saved search ******************

	/**
	 * Writes the search into the default SharedPreferences (the amenity filters through
	 * SearchParameters). A null context falls back to the application context.
	 */
	public void saveSearchCriteriaIntoDefaults(Context context) {
		try {
			if (context == null) {
				context = MyApplication.getAppContext();
			}
			if (context == null) {
				return;
			}
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(PREF_SEARCH_TYPE, mSearchType);
			editor.putString(PREF_DESTINATION, getSearchDestination());
			// SharedPreferences has no double, and a float would lose coordinate precision, so the
			// value is stored as text.
			editor.putString(PREF_LATITUDE, String.valueOf(getSearchLatitude()));
			editor.putString(PREF_LONGITUDE, String.valueOf(getSearchLongitude()));
			editor.putString(PREF_LOCATION_ID, locationIDSearch);
			// 0 stands for no date, and reading maps 0 back to null.
			editor.putLong(PREF_ARRIVAL_DATE, mSearchArrivalDate == null ? 0 : mSearchArrivalDate.getTime());
			editor.putLong(PREF_DEPARTURE_DATE, mSearchDepartureDate == null ? 0 : mSearchDepartureDate.getTime());
			editor.putInt(PREF_NUMBER_OF_ROOMS, mSearchNumberOfRooms);
			// The whole arrays are saved, including slots beyond the room count.
			editor.putString(PREF_ADULTS_PER_ROOM, joinInts(numberOfAdultsPerRoom));
			editor.putString(PREF_CHILDREN_PER_ROOM, joinInts(numberOfChildrenPerRoom));
			editor.putInt(PREF_RADIUS, searchRadius);
			editor.putString(PREF_RADIUS_UNIT, searchRadiusUnit);
			editor.putString(PREF_SORT_TYPE, DistanceSortType == null ? null : DistanceSortType.name());
			editor.putString(PREF_SORT_LABEL, mDistanceSortLabel);
			editor.putString(PREF_SORT_LATITUDE, String.valueOf(mDistanceSortLatitude));
			editor.putString(PREF_SORT_LONGITUDE, String.valueOf(mDistanceSortLongitude));
			// apply writes in the background. The amenity filters are saved separately by
			// SearchParameters.
			editor.apply();

			SearchParameters.INSTANCE.saveSharedPreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores what saveSearchCriteriaIntoDefaults wrote. Without a saved search nothing changes.
	 * Saved dates come back as they were, even when they are past; the screens check them.
	 */
	public void readSearchCriteriaFromDefaults(Context context) {
		try {
			if (context == null) {
				return;
			}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// The search type key is always written by saveSearchCriteriaIntoDefaults, so it marks
			// that a search was ever saved.
			if (!pref.contains(PREF_SEARCH_TYPE)) {
				return;
			}
			// This goes through setSearchByParams, so SearchParameters receives the restored
			// location too.
			setSearchByParams(pref.getInt(PREF_SEARCH_TYPE, SEARCH_TYPE_DESTINATION),
					pref.getString(PREF_DESTINATION, null),
					parseDouble(pref.getString(PREF_LATITUDE, null)),
					parseDouble(pref.getString(PREF_LONGITUDE, null)),
					pref.getString(PREF_LOCATION_ID, null));

			long arrival = pref.getLong(PREF_ARRIVAL_DATE, 0);
			long departure = pref.getLong(PREF_DEPARTURE_DATE, 0);
			mSearchArrivalDate = arrival == 0 ? null : new Date(arrival);
			mSearchDepartureDate = departure == 0 ? null : new Date(departure);

			// A stored count below 1 is read as one room.
			mSearchNumberOfRooms = Math.max(1, pref.getInt(PREF_NUMBER_OF_ROOMS, 1));
			int[] adults = splitInts(pref.getString(PREF_ADULTS_PER_ROOM, null));
			int[] children = splitInts(pref.getString(PREF_CHILDREN_PER_ROOM, null));
			// The slots cover both the room count and every saved value, so no saved room is
			// dropped.
			ensureRoomSlots(Math.max(mSearchNumberOfRooms, Math.max(adults.length, children.length)));
			for (int i = 0; i < adults.length; i++) {
				// Values pass through the setters' clamps. A saved or unparseable 0 adults becomes
				// 1.
				setNumberOfAdults(i, adults[i]);
			}
			for (int i = 0; i < children.length; i++) {
				setNumberOfChildren(i, children[i]);
			}

			searchRadius = pref.getInt(PREF_RADIUS, SearchParametersKt.DEFAULT_SEARCH_RADIUS);
			searchRadiusUnit = pref.getString(PREF_RADIUS_UNIT, SearchParametersKt.DEFAULT_SEARCH_UNIT);

			HotelData.SortParameter sortType = null;
			String sortName = pref.getString(PREF_SORT_TYPE, null);
			if (sortName != null) {
				try {
					// A stored name that is not a SortParameter is read as no sort.
					sortType = HotelData.SortParameter.valueOf(sortName);
				} catch (IllegalArgumentException e) {
					sortType = null;
				}
			}
			setDistanceSortParams(sortType, pref.getString(PREF_SORT_LABEL, null),
					parseDouble(pref.getString(PREF_SORT_LATITUDE, null)),
					parseDouble(pref.getString(PREF_SORT_LONGITUDE, null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ****************** Helpers ******************

	/**
	 * A destination that is set and is not the "Current Location" label.
	 */
	private boolean hasDestination() {
		String destination = getSearchDestination();
		if (isEmpty(destination)) {
			return false;
		}
		// Both the key and its translation are treated as "no destination", ignoring case.
		return !destination.equalsIgnoreCase("CurrentLocation") &&
				!destination.equalsIgnoreCase(translate("CurrentLocation"));
	}

	/**
	 * The translated text, or the key when there is none.
	 */
	private static String translate(String key) {
		try {
			Common common = Common.getInstance();
			String text = common == null ? null : common.getString(key);
			if (!isEmpty(text)) {
				return text;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	private static String getLocale() {
		try {
			Common common = Common.getInstance();
			String locale = common == null ? null : common.getLocaleForLanguage();
			if (!isEmpty(locale)) {
				return locale;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "en_US";
	}

	/**
	 * UTF-8 URL encoding; null becomes "".
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this branch only returns the raw text.
			return value;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String formatServerDate(Date date) {
		if (date == null) {
			return "";
		}
		// A new formatter per call, because SimpleDateFormat must not be shared between threads.
		// Locale.US keeps the digits and order fixed whatever the device language.
		return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).format(date);
	}

	private static Date startOfDay(Date date) {
		if (date == null) {
			return null;
		}
		// Midnight in the device's default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar arithmetic keeps midnight across a daylight-saving change, where adding 24
		// hours would not.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	private static boolean sameDate(Date a, Date b) {
		return a == null ? b == null : a.equals(b);
	}

	private static double parseDouble(String s) {
		if (isEmpty(s)) {
			// Missing or unreadable text gives 0, the same value as an unset coordinate.
			return 0;
		}
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String joinInts(int[] values) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				joined.append(",");
			}
			joined.append(values[i]);
		}
		return joined.toString();
	}

	private static int[] splitInts(String joined) {
		if (isEmpty(joined)) {
			return new int[0];
		}
		// split drops trailing empty parts. "1,,2" gives 1, 0, 2, because the empty middle part
		// fails to parse.
		String[] parts = joined.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				values[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				values[i] = 0;
			}
		}
		return values;
	}
}
