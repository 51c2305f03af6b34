/*
 * Shows a hotel search box with a destination field, check-in and check-out pickers, a room
 * counter, and Search and Cancel buttons. Every edit is written straight into the object returned
 * by SearchCriteria.getInstance() and saved with saveSearchCriteriaIntoDefaults; on tablets, edits
 * also send LocalNotif notices through mCallbacks. onResume styles and labels the views, takes a
 * snapshot for Cancel, fills the views from the criteria, and then wires the listeners. The
 * destination dropdown lists recent and default cities or Places predictions, and the box slides
 * up while the dropdown is open. Date and place results come back through onActivityResult,
 * matched by request code.
 */
package com.pririra.fragments

import android.animation.TimeInterpolator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.pririra.activity.Common
import com.pririra.activity.R
import com.pririra.data.FragmentID
import com.pririra.data.LocalNotif
import com.pririra.data.SearchCriteria
import com.pririra.dialogs.DatePickerFragment
import com.pririra.singletons.Global

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet

import kotlin.math.roundToInt

@Suppress("LocalVariableName", "PropertyName", "FunctionName")
class HotelSearchBoxFragment : BaseFragment() {
    /**
     * Check-in date recorded by populateOrigValuesForCancel. restoreOrigValues writes it back when
     * Cancel is pressed, together with the check-out and room count fields below.
     */
    private var mOrigCheckIn: Date? = null
    private var mOrigCheckout: Date? = null
    private var mOrigTotalRooms = 0
    private var mOrigDestination: String? = null
    /**
     * Created on the first prediction request in getPredictions and reused after that. Because
     * onCreate sets retainInstance, the same client stays with this fragment object when the
     * activity is recreated.
     */
    private var mPlacesClient: PlacesClient? = null
    /**
     * A single token used by every prediction request from this fragment object. It is created
     * once, and nothing in this class replaces it.
     */
    private var mPlacesSessionToken: AutocompleteSessionToken? = null
    /**
     * Adapter behind the destination dropdown. setupCitySuggestionAdapter builds a new adapter
     * over mCitySuggestionArray each time it runs; it does not update the old one.
     */
    var mCitySuggestionArrayAdapter: ArrayAdapter<String>? = null
    /**
     * Current dropdown entries. initCitySuggestionArray sets them to recent cities plus defaults,
     * and a prediction response sets them to the full prediction texts.
     */
    var mCitySuggestionArray: Array<String?>? = null

    /**
     * Reads the recent-city set from private shared preferences. It returns null when there is no
     * activity, no stored set, or an empty set, so initCitySuggestionArray falls back to the
     * defaults alone. A stored set has no guaranteed order, so recent cities appear in no
     * particular sequence.
     */
    private val recentCitiesFromSharedPrefs: Array<String?>?
        get() {
            val sharedPref = activity?.getSharedPreferences(SHARED_PREF_RECENT_CITIES_STORE_TAG, Context.MODE_PRIVATE)
            val recentCitiesSet = sharedPref?.getStringSet(SHARED_PREF_RECENT_CITY_ENTRY, null)
            var cities: Array<String?>? = null
            if (recentCitiesSet != null && recentCitiesSet.isNotEmpty()) {
                cities = recentCitiesSet.toTypedArray()
            }
            return cities
        }

    /**
     * Each read calls SearchCriteria.getInstance() again. Reads and writes therefore go to
     * whatever that call returns at the time, never to a copy held by this fragment.
     */
    private val thisSearch: SearchCriteria
        get() = SearchCriteria.getInstance()

    /**
     * Default suggestions, built as a new array on every access. Index 0 holds the localized
     * current-location text, so it is the first default in the dropdown.
     * addRecentCityToSharedPrefs checks new entries against this array, so a destination that
     * exactly matches a default is never stored as recent.
     */
    private val createBigCitiesArray: Array<String?>
        get() {
            val bigCitiesArray = arrayOfNulls<String>(34)
            bigCitiesArray[0] = getString("CurrentLocation")
            bigCitiesArray[1] = "Amsterdam, Netherlands"
            bigCitiesArray[2] = "Atlanta, GA"
            bigCitiesArray[3] = "Bangkok, Thailand"
            bigCitiesArray[4] = "Barcelona, Spain"
            bigCitiesArray[5] = "Boston, MA"
            bigCitiesArray[6] = "Chicago, IL"
            bigCitiesArray[7] = "Dallas, TX"
            bigCitiesArray[8] = "Dubai, United Arab Emirates"
            bigCitiesArray[9] = "Hong Kong"
            bigCitiesArray[10] = "Istanbul, Turkey"
            bigCitiesArray[11] = "Kuala Lumpur, Malaysia"
            bigCitiesArray[12] = "Las Vegas, NV"
            bigCitiesArray[13] = "Los Angeles, CA"
            bigCitiesArray[14] = "London, United Kingdom"
            bigCitiesArray[15] = "Miami, FL"
            bigCitiesArray[16] = "Milan, Italy"
            bigCitiesArray[17] = "New York, NY"
            bigCitiesArray[18] = "Orlando, FL"
            bigCitiesArray[19] = "Paris, France"
            bigCitiesArray[20] = "Phoenix, AZ"
            bigCitiesArray[21] = "Riyadh, Saudi Arabia "
            bigCitiesArray[22] = "Rome, Italy"
            bigCitiesArray[23] = "San Diego, CA"
            bigCitiesArray[24] = "San Francisco, CA"
            bigCitiesArray[25] = "Shanghai China"
            bigCitiesArray[26] = "Seattle, WA"
            bigCitiesArray[27] = "Seoul, South Korea"
            bigCitiesArray[28] = "Singapore"
            bigCitiesArray[29] = "Taipei, Taiwan"
            bigCitiesArray[30] = "Tokyo, Japan"
            bigCitiesArray[31] = "Vienna, Austria"
            bigCitiesArray[32] = "Washington, DC"
            bigCitiesArray[33] = ""
            return bigCitiesArray
        }

    /**
     * retainInstance keeps this fragment object when the activity is recreated, so the Cancel
     * snapshot and the suggestion array survive a rotation. Exceptions go to crashErrorHandling
     * instead of propagating.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            mFragmentName = FragmentID.HotelSearchBox.name
            retainInstance = true
        } catch (e: Exception) {
            crashErrorHandling(e, "HotelSearchBoxFragment onCreate", 0)
        }
    }

    /**
     * Only inflates the layout. View lookups and listener wiring wait for onResume, where
     * requireView can find the inflated views. If inflation throws, the method returns whatever
     * mView held before.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        try {
            mView = inflater.inflate(R.layout.hpsearchbox_bycity, container, false)
        } catch (e: Exception) {
            crashErrorHandling(e, "HotelSearchBoxFragment onCreateView", 0)
        }
        return mView
    }

    override fun onResume() {
        try {
            super.onResume()
            // Order matters here. Views are resized, given fonts and labelled before updateUI
            // writes the current criteria into them. setupListeners runs last, after the snapshot,
            // so any edit made through the listeners can be undone by Cancel.
            adjustLayoutForLocale()
            setupFonts()
            initLocalizedStrings()
            // The original values are taken on every resume, and again each time the list shows the
            // box (HotelListFragment.showSearchBox), so Cancel goes back to the last search.
            populateOrigValuesForCancel()
            updateUI()
            setupListeners()
        } catch (e: Exception) {
            crashErrorHandling(e, "HotelSearchBoxFragment onResume ", 1)
        }
    }

    /**
     * Hides the soft keyboard once the fragment leaves the foreground. A failure is only printed,
     * because the view may already be going away.
     */
    override fun onPause() {
        debugLog("HotelSearchBoxFragment onPause")
        super.onPause()
        try {
            dismissKeyboard()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Handles results from the two date pickers, which reply through setTargetFragment, and from
     * the Places autocomplete activity. Only RESULT_OK carries data: the pickers put a Date under
     * EXTRA_DATE, and the place is decoded with Autocomplete.getPlaceFromIntent. An error result
     * only logs the Places status message, and a cancel is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        try {
            println("HotelSearchBox onActivityResult")
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_DATE_FROM) {
                    // A missing extra, or one that is not a Date, becomes null through the safe
                    // cast. handleCheckInResult then returns without changing anything.
                    val date = intent?.getSerializableExtra(EXTRA_DATE) as? Date
                    handleCheckInResult(date)
                } else if (requestCode == REQUEST_DATE_TO) {
                    val date = intent?.getSerializableExtra(EXTRA_DATE) as? Date
                    handleCheckOutResult(date)
                } else if (requestCode == REQUEST_CODE_AUTOCOMPLETE && null != intent) {
                    @Suppress("NullableProblems")
                    val place = Autocomplete.getPlaceFromIntent(intent)
                    // If the place carries no address components, it is ignored and the
                    // destination field keeps its text.
                    place.addressComponents?.let { handleGooglePlacesResponse(it, place.id, place.latLng) }
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (requestCode == REQUEST_PROGRESS) {
                    debugLog("user canceled dialog progress")
                } else {
                    debugLog("user canceled place-autocomplete")
                }
            } else if (resultCode == RESULT_ERROR) {
                if (intent != null) {
                    val status: Status = Autocomplete.getStatusFromIntent(intent)
                    debugLog(status.statusMessage)
                }
            } else if (resultCode == RESULT_CANCELED) {
                debugLog("User Canceled GooglePlaces")
            } else {
                debugLog("unhandled result code " + resultCode + " for requestCode " + requestCode)
            }
        } catch (ex: Exception) {
            crashErrorHandling(ex, "HotelSearchBoxFragment onActivityResult", 1)
        }
    }

    /**
     * Applies a picked check-out date, saves the criteria and refreshes only the check-out label.
     * The new date is not compared with check-in here, because the picker opened in
     * setupDateListeners already sets its earliest selectable day from the current check-in.
     */
    private fun handleCheckOutResult(date: Date?) {
        if (date == null) return
        if (thisSearch.setDepartureDate(date)) {
            // Tablets get an observer notice only when setDepartureDate returns true.
            if (isTablet) mCallbacks!!.notifyObservers(LocalNotif.DepartureDateChanged)
        }
        thisSearch.saveSearchCriteriaIntoDefaults(activity)
        @Suppress("DEPRECATION")
        val focusedView = if (activity != null) activity!!.currentFocus else null
        focusedView?.clearFocus()
        val dte = requireView().findViewById<TextView>(R.id.xCheckOutDate)
        dte.text = Common.dateFormatForDisplayNoYear(thisSearch.searchDepartureDate)
        // Raises the server rate-filter flag after a date change. Cancel resets this flag to
        // false.
        glob.mRateFiltersChangedServer = true
    }

    /**
     * Applies a picked check-in date. When Common.isToDateBeforeFromDate reports the check-in and
     * check-out out of order, the check-out is replaced by Common.getNextDate of the new check-in.
     * If the new check-in still comes before the old check-out, the check-out is kept. Both labels
     * are refreshed because either date may have changed, and the criteria are saved only after
     * both setters have run.
     */
    private fun handleCheckInResult(date: Date?) {
        if (date == null) return
        if (thisSearch.setArrivalDate(date)) {
            if (isTablet) mCallbacks!!.notifyObservers(LocalNotif.ArrivalDateChanged)
        }
        if (Common.isToDateBeforeFromDate(thisSearch.searchArrivalDate, thisSearch
                        .searchDepartureDate)) {
            val checkout = Common.getNextDate(thisSearch.searchArrivalDate)
            if (thisSearch.setDepartureDate(checkout)) {
                if (isTablet) mCallbacks!!.notifyObservers(LocalNotif.DepartureDateChanged)
            }
        }
        thisSearch.saveSearchCriteriaIntoDefaults(activity)
        @Suppress("DEPRECATION")
        val focusedView = if (activity != null) activity!!.currentFocus else null
        focusedView?.clearFocus()
        var dte = requireView().findViewById<TextView>(R.id.xCheckInDate)
        dte.text = Common.dateFormatForDisplayNoYear(thisSearch.searchArrivalDate)
        dte = requireView().findViewById(R.id.xCheckOutDate)
        dte.text = Common.dateFormatForDisplayNoYear(thisSearch.searchDepartureDate)
        glob.mRateFiltersChangedServer = true
    }

    /**
     * Turns a chosen place into a "city, state country" destination and starts a city search with
     * it. Each component goes to the first branch whose type it carries. Only city (locality or
     * administrative_area_level_3), state (administrative_area_level_1) and country are kept; the
     * other types are only printed, and a later component of the same kind overwrites an earlier
     * one. For example, components Boston, Massachusetts and US give "Boston, Massachusetts US",
     * because the state uses its long name and the country its short name.
     */
    private fun handleGooglePlacesResponse(shortAddressComponents: AddressComponents, placeId: String?, placeLatLng: LatLng?) {
        var placeSummaryString: String? = null
        var city: String? = null
        var state: String? = null
        var country: String? = null
        for (component in shortAddressComponents.asList()) {
            if (component.types.contains("locality") || component.types.contains("administrative_area_level_3")) {
                city = component.name
                print("city=" + component.name)
            } else if (component.types.contains("administrative_area_level_1")) {
                state = component.name
                print("state=" + component.shortName)
            } else if (component.types.contains("country")) {
                country = component.shortName
                print("country=" + component.name)
            } else if (component.types.contains("postal_code")) {
                print("zip=" + component.name)
            } else if (component.types.contains("administrative_area_level_2")) {
                print("county=" + component.name)
            } else if (component.types.contains("street_number")) {
                print("street=" + component.name)
            } else if (component.types.contains("point-of-interest") || component.types.contains("establishment")) {
                print("poi=" + component.name)
            } else if (component.types.contains("route")) {
                print("route=" + component.name)
            } else if (component.types.contains("neighborhood")) {
                print("neighborhood=" + component.name)
            } else {
                print("unhandled " + component.name + " what type is this?")
                for (type in component.types) {
                    print("type= $type")
                }
            }
        }
        // Without a non-empty city, no summary is built, and nothing is stored or shown. The
        // country is joined with a space, not a comma; a missing state gives "city country".
        if (city != null && city.isNotEmpty()) {
            placeSummaryString = if (state != null) city + ", " + state else city
            if (country != null) placeSummaryString += " $country"
        }
        if (placeSummaryString != null) {
            // The summary text is the only place data handed on; the two numeric arguments are 0.0
            // and the last one is null.
            thisSearch.setSearchByParams(0, placeSummaryString, 0.0,
                    0.0, null)
            val cityTextView = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
            cityTextView.setText(placeSummaryString)
            // Sets the pending city-search flag, the same one the Search button sets for typed
            // text.
            glob.searchByCityPending = true
        }
        println("dest=$placeSummaryString")
    }

    /**
     * Adds a destination to the stored recent-city set unless it is already there or exactly
     * matches a default. The match is case-sensitive, so "paris, france" is stored even though
     * "Paris, France" is a default. This method only adds entries; it never trims the set. With no
     * activity, sharedPref and the set are null, and nothing is written.
     */
    private fun addRecentCityToSharedPrefs(cityState: String) {
        val sharedPref = activity?.getSharedPreferences(SHARED_PREF_RECENT_CITIES_STORE_TAG, Context.MODE_PRIVATE)
        var orderedCitiesSet: MutableSet<String>? = null
        orderedCitiesSet = sharedPref?.getStringSet(SHARED_PREF_RECENT_CITY_ENTRY, HashSet())

        // only store cities that are neither stored yet nor among the big cities
        val bigCitiesArray = createBigCitiesArray
        if (orderedCitiesSet != null && !orderedCitiesSet.contains(cityState) && !bigCitiesArray.contains(cityState)){
            // the set returned by getStringSet must not be modified, so save a copy
            val updatedCitiesSet = HashSet(orderedCitiesSet)
            updatedCitiesSet.add(cityState)
            val editor = sharedPref!!.edit()
            editor.putStringSet(SHARED_PREF_RECENT_CITY_ENTRY, updatedCitiesSet)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. The next read of recentCitiesFromSharedPrefs already sees the new city.
            editor.apply()
        }
    }

    /**
     * Enlarges the date and destination text for Chinese locales. After the first layout pass it
     * also checks how wide the check-in view is. The width is converted from pixels to dp. For
     * example, 200 px at density 2.0 is 100 dp, which lies between 0 and 110, so all three views
     * get the splarge size; 300 px is 150 dp, and nothing changes. The listener removes itself at
     * the end of its pass, so it acts once for each onResume that registers it.
     */
    private fun adjustLayoutForLocale() {
        try {
            val locstr = glob.localeForLanguage
            if (locstr.contains("zh_") || locstr.contains("zh_CN") || locstr.contains("zh_TW")
                    || locstr.contains("zh_HK")) {
                val spLargeTextSize = resources.getDimension(R.dimen.splarge).toInt()
                var textView = requireView().findViewById<TextView>(R.id.xCheckInDate)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spLargeTextSize.toFloat())
                textView = requireView().findViewById(R.id.xCheckOutDate)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spLargeTextSize.toFloat())
                textView = requireView().findViewById(R.id.xDestinationAutocomplete)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spLargeTextSize.toFloat())
            }
            val checkInDate = requireView().findViewById<TextView>(R.id.xCheckInDate)
            checkInDate.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        var dbutton: TextView? = requireView().findViewById(R.id.xCheckInDate)
                        val buttnwidth = dbutton!!.width / resources.displayMetrics.density
                        dbutton = requireView().findViewById(R.id.xCheckInDate)
                        val numlines = dbutton!!.lineCount
                        dbutton = requireView().findViewById(R.id.xCheckInDate)
                        val textsz = dbutton!!.textSize
                        debugLog("buttnwidth=" + buttnwidth + " numlines=" + numlines + "  textsz=" + textsz)
                        // A width of 0 means the view is not measured yet, so that case is
                        // excluded and no size is changed.
                        if (buttnwidth > 0 && buttnwidth < 110.0) {
                            val spLargeTextSize = resources.getDimension(R.dimen.splarge).toInt()
                            dbutton = requireView().findViewById(R.id.xCheckInDate)
                            dbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, spLargeTextSize.toFloat())
                            dbutton = requireView().findViewById(R.id.xCheckOutDate)
                            dbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, spLargeTextSize.toFloat())
                            dbutton = requireView().findViewById(R.id.xDestinationAutocomplete)
                            dbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, spLargeTextSize.toFloat())
                        }
                        dbutton = requireView().findViewById(R.id.xCheckInDate)
                        dbutton.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Closes the destination dropdown and slides the box back down. Both steps are posted to the
     * field's handler, so they run after the current focus or click event has finished. It returns
     * early when the fragment is not added or not visible, because requireView would fail without
     * a view. When no popup is showing, nothing is posted, so the box only moves down together
     * with a dismissal.
     */
    private fun hideDropDownSuggestions() {
        try {
            debugLog("hideDropDown")
            if (!isAdded || !isVisible) {
                return
            }
            val destView = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
            if (destView != null) {
                val destAutocomplete = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                if (destAutocomplete.isPopupShowing) {
                    val destButton = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                    destButton.handler.post(object : Runnable {
                        override fun run() {
                            try {
                                moveSearchBoxDown()
                                val destinput = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                                destinput.dismissDropDown()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds the suggestions with recent cities first, then the defaults. For example, 3 recent
     * cities and 34 defaults give 37 entries: recent cities at indexes 0 to 2 and defaults at 3 to
     * 36. The index strings written first are all overwritten, because the two copies together
     * cover every slot. With no stored recent cities, the default array itself becomes the list.
     */
    private fun initCitySuggestionArray() {
        val sharedPrefRecentCitiesArray = recentCitiesFromSharedPrefs
        val bigCitiesArray = createBigCitiesArray
        if (sharedPrefRecentCitiesArray != null) {
            val  size_all = sharedPrefRecentCitiesArray.size + bigCitiesArray.size
            mCitySuggestionArray = arrayOfNulls(size_all)
            mCitySuggestionArray!!.indices.forEach { mCitySuggestionArray!![it] = it.toString() }
            System.arraycopy(sharedPrefRecentCitiesArray, 0, mCitySuggestionArray!!, 0, sharedPrefRecentCitiesArray.size)
            System.arraycopy(bigCitiesArray, 0, mCitySuggestionArray!!, sharedPrefRecentCitiesArray.size, bigCitiesArray.size)
        } else mCitySuggestionArray = bigCitiesArray
    }

    /**
     * Labels come from getString with a key; the two room buttons get fixed "-" and "+" signs.
     */
    private fun initLocalizedStrings() {
        try {
            var textView = requireView().findViewById<TextView>(R.id.xCheckinTitle)
            textView.text = getString("CheckIn")
            textView = requireView().findViewById(R.id.xCheckoutTitle)
            textView.text = getString("CheckOut")
            textView = requireView().findViewById(R.id.xRoomsTitle)
            textView.text = getString("Rooms")
            textView = requireView().findViewById(R.id.xTitleText)
            textView.text = getString("FindHotels")
            textView = requireView().findViewById(R.id.xDestinationTitle)
            textView.text = getString("Destination")
            var button = requireView().findViewById<Button>(R.id.xSearchButton)
            button.text = getString("Search")
            button = requireView().findViewById(R.id.xCancelButton)
            button.text = getString("Cancel")
            button = requireView().findViewById(R.id.xDecrementRoomButton)
            button.text = "-"
            button = requireView().findViewById(R.id.xIncrementRoomButton)
            button.text = "+"
            textView = requireView().findViewById(R.id.xCurrentLocationButton)
            textView.text = getString("CurrentLocation")
        } catch (e: Exception) {
            crashErrorHandling(e, "HotelSearchBoxFragment initlocstr ", 1)
        }
    }

    /**
     * Records the criteria as they stand on resume or when the box is shown again, so Cancel can
     * put back dates and room count. The destination is saved but not restored.
     */
    fun populateOrigValuesForCancel() {
        mOrigCheckIn = thisSearch.searchArrivalDate
        mOrigCheckout = thisSearch.searchDepartureDate
        mOrigTotalRooms = thisSearch.searchNumberOfRooms
        mOrigDestination = thisSearch.searchDestination
    }

    /**
     * Puts back the dates and room count from populateOrigValuesForCancel. On tablets, a notice is
     * sent for each setter that returns true. The destination text and the pending-search flags in
     * glob are left as they are.
     */
    private fun restoreOrigValues() {
        if (thisSearch.setArrivalDate(mOrigCheckIn)) {
            if (isTablet) mCallbacks!!.notifyObservers(LocalNotif.ArrivalDateChanged)
        }
        if (thisSearch.setDepartureDate(mOrigCheckout)) {
            if (isTablet) mCallbacks!!.notifyObservers(LocalNotif.DepartureDateChanged)
        }
        if (thisSearch.setNumberOfRooms(mOrigTotalRooms)) {
            if (isTablet) mCallbacks!!.notifyObservers(LocalNotif.NumberRoomsChanged)
        }
    }

    /**
     * Keeps mCitySuggestionArray when it has entries and builds the defaults only when it is null
     * or empty. It then wraps the array in a new adapter on the field. To get the defaults back, a
     * caller must run initCitySuggestionArray first, as onTextChanged and the touch listener do. A
     * missing activity makes activity!! throw, and that error is only printed.
     */
    private fun setupCitySuggestionAdapter() {
        try {
            if (mCitySuggestionArray != null && mCitySuggestionArray!!.isNotEmpty()) {
            } else {
                initCitySuggestionArray()
            }
            mCitySuggestionArrayAdapter = ArrayAdapter(activity!!, R.layout.dropdown, mCitySuggestionArray!!)
            //now apply adapter to basic autocompletetextview
            val destinationCityTextView = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
            destinationCityTextView.setAdapter(mCitySuggestionArrayAdapter)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Wires the destination field. Text changes choose between Places predictions and the default
     * suggestions. Touches handle the clear icon and open the dropdown. Focus changes show or hide
     * the dropdown. Picking an item closes the keyboard and the dropdown.
     */
    private fun setupAutocompleteListeners() {
        //do text watcher
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                debugLog("beforeTextChg s=$s start=$start count=$count after=$after")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val searchPattern: String
                    // Length rules, by example: "P" reloads the defaults; "Pa" keeps the current
                    // list; "Par" sends a prediction request; "Paris, France" contains a comma, so
                    // no request is sent.
                    if (s != null && s.toString().length >= 2) {
                        searchPattern = s.toString()
                        debugLog("onTextChanged $searchPattern")
                        if (searchPattern.length >= 3 && !searchPattern.contains(",")) {
                            debugLog("onTextChanged send Request")
                            getPredictions(requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete).
                            text.toString())
                        }
                    } else {
                        debugLog("onTextChanged initDefaultSugg")
                        initCitySuggestionArray()
                        setupCitySuggestionAdapter()
                        mCitySuggestionArrayAdapter?.notifyDataSetChanged()
                    }
                    debugLog("onTextChanged numSuggestions = " + mCitySuggestionArray?.size)
                    // Predictions arrive asynchronously, so this check sees the list from an
                    // earlier response, not the request just sent. For example, the single entry
                    // "Paris, France" with typed text "paris, france" hides the dropdown; any
                    // other non-empty list shows it.
                    if (mCitySuggestionArray != null && mCitySuggestionArray!!.isNotEmpty() && s != null) {
                        if (mCitySuggestionArray != null && mCitySuggestionArray!!.size == 1
                                && mCitySuggestionArray!!.get(0)
                                        .equals(s.toString(), ignoreCase = true)) {
                            //edittext has been completed - hide dropdown(as it's completely defaulttxt)
                            hideDropDownSuggestions()
                            return
                        }
                        showDropDownSuggestions()
                    }
                } catch (ex: Exception) {
                    crashErrorHandling(ex, "HotelSearchBox onTextChanged", 1)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        }
        val destinationCityTextView = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
        destinationCityTextView.addTextChangedListener(textWatcher)
        // compoundDrawables[2] is the right-hand drawable; without it, this listener lets the
        // touch pass through untouched. Only ACTION_UP is handled. A tap counts as hitting the
        // clear icon when its x lies past width minus right padding minus the intrinsic width of
        // R.drawable.x. For example, a width of 600, padding of 20 and an icon of 48 clear the
        // text for x > 532. The listener always returns false, so the field still moves the cursor
        // and takes focus as usual.
        destinationCityTextView.setOnTouchListener { v, event ->
            try {
                debugLog("City onTouch")
                val dest: AutoCompleteTextView = requireView().findViewById(R.id.xDestinationAutocomplete)
                if (dest.compoundDrawables[2] == null) {
                    debugLog("clear button is null")
                    return@setOnTouchListener false
                }
                if (event.action != MotionEvent.ACTION_UP) {
                    return@setOnTouchListener false
                }
                val act = activity
                val clearButtonImage = if (act != null) ContextCompat.getDrawable(act, R.drawable.x) else null
                val drawableWidth = clearButtonImage?.intrinsicWidth ?: 0
                if (event.x > dest.width - dest.paddingRight - drawableWidth) {
                    debugLog("clear button")
                    // Clearing the text also runs onTextChanged with empty text, and that reloads
                    // the default suggestions.
                    requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete).setText("")
                    if (activity != null && activity!!.window != null) {
                        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                    }
                }
                // Non-empty text other than the current-location label reopens the existing list.
                // Empty text or the label reloads the defaults and brings up the keyboard first.
                if (requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete).text.isNotEmpty()
                        && !requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete).text
                                .toString().equals(getString("CurrentLocation"))) {
                    showDropDownSuggestions()
                    return@setOnTouchListener false
                }
                debugLog("init default citysearch as City is blank")
                initCitySuggestionArray()
                setupCitySuggestionAdapter()
                mCitySuggestionArrayAdapter?.notifyDataSetChanged()
                if (activity != null && activity!!.window != null) {
                    activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                }
                showDropDownSuggestions()
            } catch (ex: Exception) {
                crashErrorHandling(ex, "HotelSearchBox onTouchListener", 1)
            }
            false
        }
        // Ignores focus changes while the fragment is being removed, is hidden, or has no
        // activity. On focus loss, it hides the keyboard for the field's window before closing the
        // dropdown.
        destinationCityTextView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            try {
                debugLog("onFocusChanged")
                if (!isRemoving && isVisible && activity != null) {
                    if (hasFocus) {
                        showDropDownSuggestions()
                    } else {
                        val imm = (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        if (requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete) != null
                                && requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                                        .windowToken != null) {
                            imm.hideSoftInputFromWindow(requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                                    .windowToken, 0)
                        }
                        hideDropDownSuggestions()
                    }
                } else {
                    debugLog("OnFocusChangeListener ignored")
                }
            } catch (ex: Exception) {
                crashErrorHandling(ex, "HotelSearchBox setOnFocuseChanged", 1)
            }
        }
        // The field fills in the chosen text itself; this listener only hides the keyboard and the
        // dropdown. The chosen text becomes the search destination only when Search is pressed.
        destinationCityTextView.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
            try {
                val imm = (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                if (requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                                .windowToken != null) {
                    imm.hideSoftInputFromWindow(requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                            .windowToken, 0)
                }
                hideDropDownSuggestions()
            } catch (ex: Exception) {
                crashErrorHandling(ex, "HotelSearchBox AutoCom setOnItemClickListener", 1)
            }
        }
    }

    /**
     * Opens the date pickers. Their results reach onActivityResult under REQUEST_DATE_FROM and
     * REQUEST_DATE_TO. Check-in ranges from now to 365 days ahead; the lenient Calendar rolls the
     * day overflow into later months and the next year. Check-out ranges from Common.getNextDate
     * of the current check-in to 365 days after that date.
     */
    private fun setupDateListeners() {
        val inDate = requireView().findViewById<LinearLayout>(R.id.xCheckinWrapper)
        inDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val cal = Calendar.getInstance()
                    val todayDt = Date()
                    cal.time = todayDt
                    val todayDateMS = cal.timeInMillis
                    cal.set(Calendar.DATE, cal[Calendar.DATE] + 365)
                    val lastDateMS = cal.timeInMillis
                    val thisSearch = SearchCriteria.getInstance()
                    val dialog = DatePickerFragment.newInstance(thisSearch.searchArrivalDate, getString("CheckIn"), todayDateMS, lastDateMS)
                    // Sets the target fragment for use later when sending results
                    dialog.setTargetFragment(this@HotelSearchBoxFragment, REQUEST_DATE_FROM)
                    // Without a fragment manager, for example when the fragment is detached, the
                    // dialog is not shown.
                    val fm = fragmentManager
                    if (fm != null) dialog.show(fm, "date")
                } catch (ex: Exception) {
                    crashErrorHandling(ex, "HotelSearchBoxFragment fromDateDisplay.onClick", 1)
                }
            }
        })
        val outDate = requireView().findViewById<LinearLayout>(R.id.xCheckoutWrapper)
        outDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val cal = Calendar.getInstance()
                    val tomorrowDt = Common.getNextDate(thisSearch.searchArrivalDate)
                    cal.time = tomorrowDt
                    val todayDateMS = cal.timeInMillis
                    cal.set(Calendar.DATE, cal[Calendar.DATE] + 365)
                    val lastDateMS = cal.timeInMillis
                    val dialog = DatePickerFragment.newInstance(thisSearch.searchDepartureDate,
                            getString("CheckOut"), todayDateMS, lastDateMS)
                    // Sets the target fragment for use later when sending results
                    dialog.setTargetFragment(this@HotelSearchBoxFragment, REQUEST_DATE_TO)
                    val fm = fragmentManager
                    if (fm != null) dialog.show(fm, "date")
                } catch (ex: Exception) {
                    crashErrorHandling(ex, "HotelSearchBoxFragment toDateDisplay onClick", 1)
                }
            }
        })
    }

    /**
     * Fonts come from the shared Global typefaces. Any failure is reported together with the name
     * of the method that threw.
     */
    private fun setupFonts() {
        try {
            var textView = requireView().findViewById<TextView>(R.id.xTitleText)
            textView.typeface = Global.semiboldTypeface
            textView = requireView().findViewById(R.id.xCheckinTitle)
            textView.typeface = Global.mediumTypeface
            textView = requireView().findViewById(R.id.xCheckoutTitle)
            textView.typeface = Global.mediumTypeface
            textView = requireView().findViewById(R.id.xRoomsTitle)
            textView.typeface = Global.mediumTypeface
            textView = requireView().findViewById(R.id.xDestinationTitle)
            textView.typeface = Global.mediumTypeface
            textView = requireView().findViewById(R.id.xCheckInDate)
            textView.typeface = Global.mediumTypeface
            textView = requireView().findViewById(R.id.xCheckOutDate)
            textView.typeface = Global.mediumTypeface
            textView = requireView().findViewById(R.id.xNumberOfRooms)
            textView.typeface = Global.mediumTypeface
            textView = requireView().findViewById(R.id.xDestinationAutocomplete)
            textView.typeface = Global.mediumTypeface
            var button = requireView().findViewById<Button>(R.id.xCancelButton)
            button.typeface = Global.semiboldTypeface
            button = requireView().findViewById(R.id.xSearchButton)
            button.typeface = Global.boldTypeface
        } catch (e: Exception) {
            crashErrorHandling(e, javaClass.simpleName + " " + getMethodName(e), 1)
        }
    }

    /**
     * Replaces the stored dates with a default tonight search when validateDates rejects them. The
     * scale and text size lines below are only logged. Each call replaces the click listeners on
     * the buttons and adds the field listeners again through setupAutocompleteListeners.
     */
    fun setupListeners() {
        try {
            if (!validateDates(thisSearch.searchArrivalDate, thisSearch.searchDepartureDate, false)) thisSearch.populateDefaultTonightSearch()
            setupDateListeners()
            val scale = resources.displayMetrics.density
            val textSize = resources.getDimension(R.dimen.spsmall)
            val px = textSize / scale
            debugLog("14sp scaled textsize = " + px.roundToInt())
            val plusButton = requireView().findViewById<Button>(R.id.xIncrementRoomButton)
            plusButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The plus button has no upper bound here: 2 rooms become 3, and the label
                    // shows the new count.
                    val numberRooms = thisSearch.searchNumberOfRooms
                    val newNumberRooms = numberRooms + 1
                    if (thisSearch.setNumberOfRooms(newNumberRooms)) {
                        if (isTablet) mCallbacks!!.notifyObservers(LocalNotif.NumberRoomsChanged)
                    }
                    val numberOfRooms = requireView().findViewById<TextView>(R.id.xNumberOfRooms)
                    numberOfRooms.text = newNumberRooms.toString()
                }
            })
            val decrementButton = requireView().findViewById<Button>(R.id.xDecrementRoomButton)
            decrementButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val numberRooms = thisSearch.searchNumberOfRooms
                    // The minus button stops at 1; at 1 room, a press changes nothing.
                    if (numberRooms > 1) {
                        val newNumberRooms = numberRooms - 1
                        if (thisSearch.setNumberOfRooms(newNumberRooms)) {
                            if (isTablet) mCallbacks!!.notifyObservers(LocalNotif.NumberRoomsChanged)
                        }
                        val numberOfRooms = requireView().findViewById<TextView>(R.id.xNumberOfRooms)
                        numberOfRooms.text = newNumberRooms.toString()
                    }
                }
            })
            // Non-empty text that differs from the current-location label, ignoring case, starts a
            // city search and is recorded as a recent city. The label itself starts a near-me
            // search. Empty text leaves the criteria and flags unchanged. In every case the box is
            // then asked to hide.
            val btnSearch = requireView().findViewById<Button>(R.id.xSearchButton)
            btnSearch.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    debugLog("search button pressed")
                    val cityTextView = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                    val cityText = cityTextView.text.toString()
                    if (cityText.isNotEmpty()) {
                        if (!cityText.equals(getString("CurrentLocation"), ignoreCase = true)) {
                            glob.searchByCityPending = true
                            thisSearch.setSearchByParams(0, cityText, 0.0, 0.0, null)
                            addRecentCityToSharedPrefs(cityText)
                            glob.nearMePending = false
                        } else {
                            glob.nearMePending = true
                            glob.searchByCityPending = false
                        }
                        thisSearch.saveSearchCriteriaIntoDefaults(activity)
                    } else {
                        debugLog("HotelSearchBox no text.. do nothing")
                    }
                    mCallbacks!!.notifyObservers(LocalNotif.ShouldHideSearchBox)
                }
            })
            // Puts the current-location label in the field and hides this button.
            // showOrHideCurrentLocation shows the button again on the next updateUI if the text
            // differs by then.
            val currentLocButton = requireView().findViewById<TextView>(R.id.xCurrentLocationButton)
            currentLocButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    debugLog("currentLocation button")
                    val cityTextView = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                    cityTextView.setText(getString("CurrentLocation"))
                    val currentLocButton = requireView().findViewById<TextView>(R.id.xCurrentLocationButton)
                    currentLocButton.visibility = View.GONE
                    dismissKeyboard()
                }
            })
            val btnCancel = requireView().findViewById<Button>(R.id.xCancelButton)
            // Restores the snapshot, resets both rate-filter flags, saves the criteria, and then
            // asks for the box to be hidden.
            btnCancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    debugLog("cancel button")
                    restoreOrigValues()
                    glob.mRateFiltersChangedLocal = false
                    glob.mRateFiltersChangedServer = false
                    thisSearch.saveSearchCriteriaIntoDefaults(activity)
                    mCallbacks!!.notifyObservers(LocalNotif.ShouldHideSearchBox)
                }
            })

            setupAutocompleteListeners()
            val bg = requireView().findViewById<LinearLayout>(R.id.SearchBox_ByCity)
            // A tap release on the background hides the keyboard for whatever view has focus.
            // Returning false lets the touch continue to other handlers.
            bg.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, m: MotionEvent): Boolean {
                    try {
                        debugLog("Background onTouch")
                        if (m.action == MotionEvent.ACTION_UP) {
                            val imm = (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            imm.hideSoftInputFromWindow((activity?.currentFocus?.windowToken), InputMethodManager.HIDE_NOT_ALWAYS)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    return false
                }
            })
        } catch (ex: Exception) {
            crashErrorHandling(ex, "HotelSearchBoxFragment SetupListeners", 1)
        }
    }

    /**
     * Requests city predictions for queries of at least 2 characters that differ from the
     * current-location label; onTextChanged only calls it with 3 or more. Places is initialized on
     * first use, with a key looked up by getString. When the request succeeds, the dropdown list
     * is replaced by the full text of each prediction, or by the defaults if there are none. A
     * failure is only printed and leaves the list unchanged.
     */
    fun getPredictions(query: String) {
        if (query.isNotEmpty() && query.length > 1 && query != getString("CurrentLocation")) {

            // initialize Places if that has not happened yet
            if (!Places.isInitialized() && activity != null && activity is FragmentActivity) {
                Places.initialize(activity!!, getString("MapApiKeyV2"))
            }
            if(mPlacesSessionToken == null) mPlacesSessionToken = AutocompleteSessionToken.newInstance()
            val request = FindAutocompletePredictionsRequest.builder()
                    .setTypeFilter(TypeFilter.CITIES)
                    .setSessionToken(mPlacesSessionToken)
                    .setQuery(query)
                    .build()
            if(mPlacesClient == null) mPlacesClient = Places.createClient(activity!!)
            val task = mPlacesClient?.findAutocompletePredictions(request)
            // With no executor given, Task listeners run on the main thread, so touching the
            // adapter and views here happens on the UI thread.
            task?.addOnSuccessListener { result ->
                val numResults = result.autocompletePredictions.size

                if (numResults == 0) {
                    //show defaultSuggestions
                    initCitySuggestionArray()
                    setupCitySuggestionAdapter()
                } else {
                    val results = ArrayList<String?>()
                    for (i in 0 until numResults) {
                        val result1 = result.autocompletePredictions[i].getFullText(null)
                                .toString()
                        results.add(result1)
                    }
                    mCitySuggestionArray = results.toTypedArray()
                    setupCitySuggestionAdapter()
                    mCitySuggestionArrayAdapter?.notifyDataSetChanged()
                }
            }
            task?.addOnFailureListener { exception: Exception ->
                print("places result exception = " + exception.localizedMessage)
            }
        }
    }


    /**
     * Opens the Places autocomplete overlay, asking for address components, id and coordinates.
     * The result returns under REQUEST_CODE_AUTOCOMPLETE. Without an activity, nothing is
     * launched.
     */
    private fun launchGooglePlacesAutocomplete() {
        // initialize Places if that has not happened yet
        if (!Places.isInitialized() && activity != null && activity is FragmentActivity) {
            Places.initialize(activity!!, getString("MapApiKeyV2"))
        }
        val appContext = if (activity != null) activity!!.applicationContext else null
        if (null != appContext) {
            val placeFields = ArrayList<Place.Field>()
            placeFields.add(Place.Field.ADDRESS_COMPONENTS)
            placeFields.add(Place.Field.ID)
            placeFields.add(Place.Field.LAT_LNG)
            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields)
                    .build(appContext)
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE)
        }
    }

    /**
     * Counterpart of hideDropDownSuggestions. When the popup is closed, it posts a step that
     * slides the box up and opens the dropdown. The same added and visible guard applies.
     */
    private fun showDropDownSuggestions() {
        try {
            debugLog("ShowDropDown")
            if (!isAdded || !isVisible) {
                return
            }
            val destButton = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
            if (!destButton.isPopupShowing) {
                val destButton = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                destButton.handler.post(object : Runnable {
                    override fun run() {
                        try {
                            moveSearchBoxUp()
                            val destinput = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
                            destinput.showDropDown()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Moves the box by -95 times the display density; at a density of 2.0 that is -190 px, over
     * 200 ms. The move starts only from the rest position, so repeated calls while typing do not
     * stack offsets.
     */
    private fun moveSearchBoxUp() {
        // slide the search box up by 95dp
        val searchboxLayout = requireView().findViewById<LinearLayout>(R.id.SearchBox_ByCity)
        if (searchboxLayout.translationY == 0f) {
            val interpolator = AccelerateDecelerateInterpolator()
            val offsetDistance_dp = -95f
            val density = resources.displayMetrics.density
            requireView().findViewById<LinearLayout>(R.id.SearchBox_ByCity).animate().translationY(offsetDistance_dp * density).setInterpolator(interpolator as TimeInterpolator?).setDuration(200).start()
        }
    }

    /**
     * Animates back to 0 only when the box is offset. A box already at rest is left alone.
     */
    private fun moveSearchBoxDown() {
        // slide the search box back to its original position
        val searchboxLayout = requireView().findViewById<LinearLayout>(R.id.SearchBox_ByCity)
        if (searchboxLayout.translationY != 0f) {
            val interpolator = AccelerateDecelerateInterpolator()
            requireView().findViewById<LinearLayout>(R.id.SearchBox_ByCity).animate().translationY(0f).setInterpolator(interpolator as TimeInterpolator?).setDuration(200).start()
        }
    }

    /**
     * The current-location button is shown only while the field text differs from the
     * current-location label.
     */
    private fun showOrHideCurrentLocation() {
        //if xdestinationautocomplete not placeholder - show "currentLocationbutton"
        try {
            val autocomplete = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
            if (autocomplete.text.toString() != getString("CurrentLocation")) {
                val currentlocButton = requireView().findViewById<TextView>(R.id.xCurrentLocationButton)
                currentlocButton.visibility = View.VISIBLE
            } else {
                val currentlocButton = requireView().findViewById<TextView>(R.id.xCurrentLocationButton)
                currentlocButton.visibility = View.GONE
            }
        } catch (e: Exception) {
            crashErrorHandling(e, "HotelSearchBoxFragment showOrHideCurrentLocation", 1)
        }
    }

    /**
     * Copies dates, room count and destination from the criteria into the views. On resumes after
     * the first one, the text watcher is already attached, so this setText runs onTextChanged and
     * may send a prediction request.
     */
    override fun updateUI() {
        try {
            var dte = requireView().findViewById<TextView>(R.id.xCheckInDate)
            dte.text = Common.dateFormatForDisplayNoYear(thisSearch.searchArrivalDate)
            dte = requireView().findViewById(R.id.xCheckOutDate)
            dte.text = Common.dateFormatForDisplayNoYear(thisSearch.searchDepartureDate)
            val numberRooms = thisSearch.searchNumberOfRooms
            val numberOfRooms = requireView().findViewById<TextView>(R.id.xNumberOfRooms)
            numberOfRooms.text = numberRooms.toString()
            val text: String = getDestinationText()
            val destinputView = requireView().findViewById<AutoCompleteTextView>(R.id.xDestinationAutocomplete)
            destinputView.setText(text)
            showOrHideCurrentLocation()
        } catch (ex: Exception) {
            crashErrorHandling(ex, "HotelSearchBoxFragment updateUI", 1)
        }
    }

    /**
     * A non-empty stored destination is shown as it is. Otherwise the field shows the
     * current-location label or stays empty. If a lookup throws, the empty string is returned.
     */
    private fun getDestinationText(): String {
        var displayText = ""
        try {
            displayText = if (thisSearch.searchDestination != null && thisSearch.searchDestination!!.isNotEmpty()) {
                thisSearch.searchDestination!!
            } else {
                // search type 1 is a search near the current location
                if (thisSearch.searchType == 1 || thisSearch.searchDestination != null && thisSearch.searchDestination == getString("CurrentLocation")) {
                    getString("CurrentLocation")
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            crashErrorHandling(e, "HotelSearchBoxFragment getDestinationText", 1)
        }
        return displayText
    }

    /**
     * RESULT_OK and RESULT_CANCELED hold the same values as Android's Activity constants.
     * REQUEST_PROGRESS shares the number 2 with RESULT_ERROR, but one is compared with request
     * codes and the other with result codes, so they never meet.
     */
    companion object {
        private const val SHARED_PREF_RECENT_CITIES_STORE_TAG = "RecentCitiesSharedPrefTag"
        private const val SHARED_PREF_RECENT_CITY_ENTRY = "SharedPrefRecentCity"
        private const val EXTRA_DATE = "com.pririra.date"
        private const val RESULT_OK = -1
        private const val RESULT_CANCELED = 0
        private const val RESULT_ERROR = 2
        private const val REQUEST_DATE_FROM = 0
        private const val REQUEST_DATE_TO = 1
        private const val REQUEST_PROGRESS = 2
        private const val REQUEST_CODE_AUTOCOMPLETE = 16
    }
}
