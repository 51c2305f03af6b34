/*
 * Singleton holding the current hotel search state: the search target (destination, coordinates or
 * location ID, selected by SearchType), room criteria and dates, and an amenity filter list. The
 * init block runs on first access, seeds one default RoomCriteria and reloads amenities stored as
 * Gson JSON under "kSearchAmenities" in the default SharedPreferences. Filter methods change the
 * shared list in place. saveSharedPreferences writes the list back. The getters turn the list into
 * a URL query fragment or a display string.
 */
package com.pririra.singletons

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pririra.activity.Common
import com.pririra.activity.MyApplication
import com.pririra.data.HotelData
import java.util.Date

object SearchParameters {
    // Where the search is occurring.
    private var mSearchDestination: String? = null
    /**
     * Meaningful only when mSearchType is LatLong; setSearchByParams zeroes these for other types.
     */
    private var mSearchLatitude: Double = 0.toDouble()
    private var mSearchLongitude: Double = 0.toDouble()
    private var mSearchLocationID: String? = null
    /**
     * Chooses which of destination, coordinates or location ID is in effect.
     */
    private var mSearchType: SearchType = SearchType.None

    // Search parameters
    @Suppress("JoinDeclarationAndAssignment")
    private var mSearchRoomCriteria: List<RoomCriteria>? = null
    /**
     * Read through getSearchNumberOfRooms, which clamps and stores it back.
     */
    private var mSearchNumberOfRooms: Int = 1
    private var mSearchArrivalDate: Date? = null
    private var mSearchDepartureDate: Date? = null

    /**
     * Null means no amenity filter; an empty but non-null list still counts as active for
     * isServerFilterActive.
     */
    private var mFilterAmenities: MutableList<AmenitiesType>? = null
    // Server based sorting parameters
    private var mSortLatitude: Double = 0.toDouble()
    private var mSortLongitude: Double = 0.toDouble()
    private var mSortAddress: String? = null
    private var mSortLandmark: String? = null
    private var mSortZip: String? = null
    private var mSortLatLong: String? = null
    private var mSortTypeServerBased: HotelData.SortParameter? = null

    init {
        mSearchRoomCriteria = listOf(RoomCriteria())
        mSearchNumberOfRooms = 1

        mSearchType = SearchType.None

        // Returns null without an application context, so the filter then starts empty.
        val amenities = getAmenitiesFromSharedPrefs()
        // Copied into a mutable list so setFilterAmenity and resetFilterAmenity can edit it in
        // place.
        mFilterAmenities = amenities?.toMutableList()
    }

    fun translateString(key: String): String {
        return Common.getInstance().getTranslatedString(key)
    }

    val amenitiesList: List<AmenitiesType>?
        get() = mFilterAmenities

    val numberFilterAmenities: Int
        get() = if (mFilterAmenities == null) 0 else mFilterAmenities!!.size

    fun setFilterAmenities(amenities: List<AmenitiesType>?) {
        mFilterAmenities = amenities?.toMutableList()
    }

    /**
     * Nothing is written when there is no app context. Gson turns a null list into the text
     * "null", which reads back as null.
     */
    fun saveAmenitiesToSharedPrefs(amenities: List<AmenitiesType>?) {
        val appContext = MyApplication.getAppContext()
        if (appContext == null) return
        val preferences = PreferenceManager.getDefaultSharedPreferences(appContext) ?: return
        val gson = Gson()
        var serialized = gson.toJson(amenities)

        if (serialized == null)
            serialized = ""

        val editor = preferences.edit()
        editor?.putString("kSearchAmenities", serialized)?.apply()
    }

    fun getAmenitiesFromSharedPrefs(): List<AmenitiesType>? {

        val appContext = MyApplication.getAppContext()
        if (appContext == null) return null
        val preferences = PreferenceManager.getDefaultSharedPreferences(appContext) ?: return null

        val string = preferences.getString("kSearchAmenities", "")

        if (string == null || string.isEmpty())
            return null

        // The TypeToken keeps the generic element type, so Gson builds AmenitiesType elements
        // instead of untyped values.
        val type = object : TypeToken<ArrayList<AmenitiesType>>(){

        }.type

        // build the list back using GSON
        val gson = GsonBuilder().create()
        val amenities = gson.fromJson<List<AmenitiesType>>(string, type)

        return amenities
    }

    /**
     * Joins serverTag values after "&Amenities=", for example tags a and b give "&Amenities=a,b".
     * It yields "" when the list is null and a bare "&Amenities=" when the list is empty.
     */
    val urlParameterAmenities: String?
        get() {
            var amenities: String? = ""

            try {
                var separator = ""
                val strBuf = StringBuilder()
                if (mFilterAmenities != null) {
                    strBuf.append("&Amenities=")
                    for (type in mFilterAmenities!!) {
                        strBuf.append(separator)
                        strBuf.append(type.serverTag())
                        separator = ","
                    }
                }
                if (strBuf.length > 0)
                    amenities = strBuf.toString()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return amenities
        }

    /**
     * Equality is order-sensitive. A null argument matches only when the current list is null or
     * empty.
     */
    fun amenityFiltersDoMatch(amenities: List<AmenitiesType>?): Boolean {
        return amenities?.equals(amenitiesList)
                ?: (amenitiesList == null || amenitiesList!!.isEmpty())
    }

    /**
     * Joins displayName values with ", "; the result is "" when there is no filter or the list is
     * empty.
     */
    val amenitiesDisplay: String?
        get() {
            var amenities: String? = ""

            try {
                var separator = ""
                val strBuf = StringBuilder()
                if (mFilterAmenities != null) {
                    for (type in mFilterAmenities!!) {
                        strBuf.append(separator)
                        strBuf.append(type.displayName())
                        separator = ", "
                    }
                }
                if (strBuf.length > 0)
                    amenities = strBuf.toString()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return amenities
        }

    /**
     * True only when the list exists and contains the amenity.
     */
    fun isFilterAmenityActive(amenity: AmenitiesType): Boolean {
        return !(mFilterAmenities == null || !mFilterAmenities!!.contains(amenity))
    }

    /**
     * The list stays non-null even after its last item is removed.
     */
    fun resetFilterAmenity(amenity: AmenitiesType) {
        if (mFilterAmenities == null || !mFilterAmenities!!.contains(amenity))
            return

        mFilterAmenities!!.remove(amenity)
    }

    /**
     * Creates the list on the first add and ignores duplicates.
     */
    fun setFilterAmenity(amenity: AmenitiesType) {
        if (mFilterAmenities == null)
            mFilterAmenities = mutableListOf(amenity)
        else if (!mFilterAmenities!!.contains(amenity))
            mFilterAmenities!!.add(amenity)
    }

    val isServerFilterActive: Boolean
        get() = mFilterAmenities != null

    /**
     * Clears the filters and persists the change; returns whether a filter was set.
     */
    fun resetServerFilters(): Boolean {
        return if (mFilterAmenities != null) {
            mFilterAmenities = null
            saveSharedPreferences()
            true
        } else
            false
    }

    /**
     * All location fields are cleared first, so only the field matching searchType keeps a value.
     * For Destination, destination!! throws if destination is null.
     */
    fun setSearchByParams(searchType: SearchType, destination: String?, latitude: Double, longitude: Double, locationId: String?) {
        mSearchDestination = null
        mSearchLatitude = 0.0
        mSearchLongitude = 0.0
        mSearchLocationID = null
        mSearchType = searchType

        when (searchType) {
            SearchType.None -> println("Reset searchby params")
            SearchType.Destination -> {
                println("Set Destination Criteria =" + destination!!)
                mSearchDestination = destination
            }
            SearchType.LatLong -> {
                println("Set Coordinate Criteria =" + latitude + ":" + longitude)
                mSearchLongitude = longitude
                mSearchLatitude = latitude
            }
            SearchType.LocationId -> mSearchLocationID = locationId
        }
    }

    private fun getSearchType(): SearchType { return mSearchType }

    fun getSearchLatitude(): Double { return mSearchLatitude }

    fun getSearchLongitude(): Double { return mSearchLongitude }

    fun getSearchDestination(): String? { return mSearchDestination }

    /**
     * Example: 0 becomes 1, 8 or more becomes MAX_ROOMS - 1 (7), and 3 stays 3. Negative values
     * pass through unchanged.
     */
    fun getSearchNumberOfRooms(): Int {

        if (mSearchNumberOfRooms == 0)
            mSearchNumberOfRooms = 1

        if (mSearchNumberOfRooms >= MAX_ROOMS)
            mSearchNumberOfRooms = MAX_ROOMS - 1

        return mSearchNumberOfRooms
    }

    fun saveSharedPreferences() {

        // Amenities are the only data written; the editor below applies no changes.
        saveAmenitiesToSharedPrefs(mFilterAmenities)

        val context = MyApplication.getAppContext() ?: return
        val preferences = PreferenceManager.getDefaultSharedPreferences(context) ?: return
        val edit: SharedPreferences.Editor? = preferences.edit()
        edit?.apply()
    }

    /**
     * Occupants of one room; the defaults are one adult and no children.
     */
    data class RoomCriteria(
        var numberOfAdults: Int = 1,
        var numberOfChildren: Int = 0,
        var childAges: String? = null
    )
}
