/*
 * Edits the filters applied to a hotel search: price range, star range and hotel name are held in
 * HotelSearchResults, and amenities are held in SearchParameters. onResume runs in a fixed order:
 * it snapshots the current values into the existing* fields, binds the star views, sets strings
 * and fonts, draws the UI from the singletons, and only then attaches listeners. Each slider move,
 * star tap, amenity tap or name edit writes straight into the singletons. onPause then compares
 * the live values with the snapshot, raises glob.filtersChangedServer and
 * glob.filtersChangedLocal, and saves the preferences for whichever side changed.
 */
package com.pririra.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.pririra.activity.Common
import com.pririra.activity.R
import com.pririra.data.FragmentID
import com.pririra.data.SearchCriteria
import com.pririra.singletons.AmenitiesType
import com.pririra.singletons.Global
import com.pririra.singletons.HotelSearchResults
import com.pririra.singletons.MAX_FILTERPRICE
import com.pririra.singletons.SearchParameters

// Displays the filters screen.
// Filters come in two flavors - local and server based.
//    Local are price, stars and name
//    Server are amenities

class FilterFragment : BaseFragment() {
    companion object {
        /**
         * Number of star views; updateStarColors walks stars 1 through this value, and the stars
         * array holds exactly this many entries.
         */
        const val MAX_STARS = 5
    }

    //-----
    //Member Variables
    //-----
    private var existingHotelName: String? = null
    /**
     * Copy of SearchParameters.amenitiesList taken on resume with toList, so in-place changes to
     * the live list cannot alter this snapshot before onPause compares against it.
     */
    private var existingAmenityFilters: List<AmenitiesType>? = null
    /**
     * Price bounds as they stood on resume; setFiltersChangedFlags compares them as a pair against
     * the live bounds.
     */
    private var existingPriceHigh = 0
    private var existingPriceLow = 0
    /**
     * Star bounds as they stood on resume; 0 and 0 means no star filter, the same convention
     * starPressed uses.
     */
    private var existingStarHigh = 0
    private var existingStarLow = 0

    /**
     * Star views where index 0 is star 1; filled by findAllViewsById, and any use before that
     * throws because the property is lateinit.
     */
    lateinit var stars: Array<ImageView>

    //------------------------------------------------------
    //lifecycle routines
    //------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The apply button passes this name to popFragment to close this screen.
        mFragmentName = FragmentID.Filter.name

        // Without this call, onCreateOptionsMenu is never invoked and the Reset item never
        // appears.
        setHasOptionsMenu(true)
        // Keeps this instance, and so the snapshot fields, across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            mView = inflater.inflate(R.layout.hpfilters, parent, false)
        } catch (e: Exception) {
            e.printStackTrace()
            // If inflation fails, the screen is scheduled to close and mView is returned
            // unchanged.
            crashErrorHandling(e, "FilterFragment onCreateView", 1)
            popDelayed()
        }

        return mView
    }

    override fun onResume() {
        try {
            super.onResume()
            debugLog("FilterFragment resume")
            // glob must be set here, because onPause reads glob's change flags and
            // onCreateOptionsMenu calls glob.isTablet.
            glob = Common.getInstance()
            mCallbacks.setTitle(getString("Filters"))
            // The snapshot is taken before anything on screen can change the singletons, so
            // onPause measures every edit made during this visit.
            setupExistingFilters()
            // Must run before updateUI and setupListeners, which both index the stars array.
            findAllViewsById()
            initLocalizedStrings()
            setupFonts()
            // Listeners are attached after this call, so on a freshly inflated view, filling the
            // sliders and name field does not run the change handlers.
            updateUI()
            // Leaves the keyboard's visibility as it was rather than forcing it open for the name
            // field.
            if (activity != null && activity!!.window != null)
                activity!!.window
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
            setupListeners()


        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "FilterFragment onResume", 1)
            popDelayed()
        }

    }

    override fun onPause() {
        try {
            debugLog("filters onPause")
            dismissKeyboard()
            // The flags are only ever set to true here, never cleared, so the saves below depend
            // on them staying set from this comparison.
            setFiltersChangedFlags()
            if (glob.filtersChangedServer)
                // Amenities are server-side filters, so their preferences are saved only when the
                // amenity list changed.
                SearchParameters.saveSharedPreferences()
            if (glob.filtersChangedLocal)
                // Name, price and star filters are local, so HotelSearchResults is saved only when
                // one of those changed.
                HotelSearchResults.getInstance().saveSharedPreferences()
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment onResume", 1)
        }

        super.onPause()
    }

    //--------------------------------------
    //action bar items for reset
    //--------------------------------------
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        try {
            // On tablets no Reset item is inflated, so R.id.menu_item_reset can only be selected
            // on phones.
            if (!glob.isTablet(activity)) {
                inflater.inflate(R.menu.actionbar_filter, menu)

                val item = menu.findItem(R.id.menu_item_reset)
                item.title = getString("Reset")
            }
            super.onCreateOptionsMenu(menu, inflater)
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment onResume", 1)
        }
    }

    //-----
    //Process the Reset action
    //-----
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        try {
            when (id) {

                // The home item is consumed with no action and falls through to return true.
                androidx.appcompat.R.id.home -> {

                }
                R.id.menu_item_reset -> {
                    // reset both sets of filters

                    HotelSearchResults.getInstance().resetLocalFilters()
                    // Both resets leave the snapshot fields untouched, so onPause still compares
                    // the reset values with the values from when the screen opened.
                    SearchParameters.resetServerFilters()
                    // Redraws the sliders, price labels, stars and checkmarks from the reset
                    // values.
                    updateUI()
                }
                else -> return super.onOptionsItemSelected(item)
            }
            // Reached for home and reset; other items return the superclass result, and an
            // exception leads to false.
            return true

        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment onOptionsItemSelected", 1)
        }

        return false
    }

    /**
     * Shows or clears the right-hand checkmark on one amenity row, using SearchParameters as the
     * source of truth. The when is an expression over an enum, so it must cover every
     * AmenitiesType entry.
     */
    private fun applyCheckmark(amenity: AmenitiesType) {
        val textView = when (amenity) {
            AmenitiesType.Breakfast -> requireView().findViewById<TextView>(R.id.xBreakfast)
            AmenitiesType.Gym -> requireView().findViewById<TextView>(R.id.xGym)
            AmenitiesType.Meeting -> requireView().findViewById<TextView>(R.id.xMeeting)
            AmenitiesType.Pets -> requireView().findViewById<TextView>(R.id.xPets)
            AmenitiesType.Pool -> requireView().findViewById<TextView>(R.id.xPool)
            AmenitiesType.Restaurant -> requireView().findViewById<TextView>(R.id.xRestaurant)
            AmenitiesType.Kitchen -> requireView().findViewById<TextView>(R.id.xKitchen)
            AmenitiesType.Children -> requireView().findViewById<TextView>(R.id.xChildren)
        }
        // findViewById gives null when the id is absent from the inflated layout; in that case the
        // row is skipped.
        if (textView != null) {
            if (SearchParameters.isFilterAmenityActive(amenity))
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark20, 0)
            else
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    fun findAllViewsById() {
        // Star1 to Star5 go into array slots 0 to 4, which matches the starNum - 1 indexing used
        // by the star helpers.
        val star1 = requireView().findViewById<ImageView>(R.id.Star1)
        val star2 = requireView().findViewById<ImageView>(R.id.Star2)
        val star3 = requireView().findViewById<ImageView>(R.id.Star3)
        val star4 = requireView().findViewById<ImageView>(R.id.Star4)
        val star5 = requireView().findViewById<ImageView>(R.id.Star5)
        stars = arrayOf(star1, star2, star3, star4, star5)
    }

    //-----
    //See if price filter has changed
    //-----
    private fun hasPriceChanged(): Boolean {
        // Returns true if either live price bound differs from the snapshot; an exception yields
        // false.
        var hasChanged = false

        try {
            val high = HotelSearchResults.getInstance().filterPriceHigh
            val low = HotelSearchResults.getInstance().filterPriceLow

            if (high != existingPriceHigh || low != existingPriceLow)
                hasChanged = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hasChanged
    }

    private fun hasStarsChanged(): Boolean {
        // Same test as hasPriceChanged, applied to the star bounds.
        var hasChanged = false

        try {
            val high = HotelSearchResults.getInstance().filterStarHigh
            val low = HotelSearchResults.getInstance().filterStarLow

            if (high != existingStarHigh || low != existingStarLow)
                hasChanged = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hasChanged
    }

    private fun hasHotelNameChanged(): Boolean {
        // Returns true only when both the live name and the snapshot name are non-null and differ,
        // so a name appearing or disappearing is reported as false here.
        var hasChanged = false

        try {
            if (HotelSearchResults.getInstance().localFilterName != null && existingHotelName != null)
                if (HotelSearchResults.getInstance().localFilterName != existingHotelName)
                    hasChanged = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hasChanged
    }

    fun initLocalizedStrings() {
        try {
            // Labels are looked up by string key through the getString(String) overload.
            var textView = requireView().findViewById<TextView>(R.id.xPriceRange)
            textView.text = getString("Price")

            textView = requireView().findViewById(R.id.xStars)
            textView.text = getString("Stars")

            textView = requireView().findViewById(R.id.xBreakfast)
            textView.text = getString("FreeBreakfast")

            textView = requireView().findViewById(R.id.xGym)
            textView.text = getString("Gym")

            textView = requireView().findViewById(R.id.xMeeting)
            textView.text = getString("MeetingFacilities")

            textView = requireView().findViewById(R.id.xPets)
            textView.text = getString("PetsAllowed")

            textView = requireView().findViewById(R.id.xPool)
            textView.text = getString("Pool")

            textView = requireView().findViewById(R.id.xRestaurant)
            textView.text = getString("Restaurant")

            textView = requireView().findViewById(R.id.xKitchen)
            textView.text = getString("Kitchen")

            textView = requireView().findViewById(R.id.xChildren)
            textView.text = getString("ChildrensActivities")

            // The name field gets only a hint; its text comes from updateUI.
            var editText = requireView().findViewById<EditText>(R.id.xHotelEditText)
            editText.hint = getString("HotelNameOpt")

            textView = requireView().findViewById(R.id.xHotelLabel)
            textView.text = getString("Hotel")

            val button = requireView().findViewById<Button>(R.id.xApplyFiltersButton)
            button.text = getString("UpdateResults")
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment initLocalizedStrings", 1)
        }

    }

    //-----
    //Round the slider to nearest 10
    //-----
    fun roundToNearestTen(progress: Int): Int {
        // Rounds half up to a multiple of 10. For 37, integer division gives 30, and the remainder
        // 7 is at least 5, so (37+5)/10*10 = 40. For 34 the result is 30, for 5 it is 10, and 0
        // returns 0 directly.
        debugLog("slider val = $progress")
        var newVal = 0


        if (progress != 0) {
            try {
                val factor = 10
                // Kotlin Int division truncates, so this keeps the lower multiple of ten.
                var num = progress / factor * factor

                if (progress % factor >= factor / 2)
                    num = (progress + factor / 2) / factor * factor

                newVal = num
            } catch (e: Exception) {
                crashErrorHandling(e, "FilterFragment roundToNearestTen", 1)
            }

        }

        return newVal
    }

    private fun formattedPrice(price: Int): String {
        // Prefixes the price with a currency symbol, for example 150 in USD becomes "$150". Other
        // currencies use Common.getCurrencySymbol, and if the lookup throws, the bare number is
        // shown.
        var ret: String

        try {
            val currency = HotelSearchResults.getInstance().hotelCurrency
            val symbol = if (currency == "USD") "$" else Common.getCurrencySymbol(currency)
            ret = symbol + price
        } catch (e: Exception) {
            ret = price.toString()
            crashErrorHandling(e, "FilterFragment formattedPrice", 1)
        }

        return ret
    }

    fun save() {
        // Persists the shared SearchCriteria; each accepted slider move calls this.
        thisSearch.saveSearchCriteriaIntoDefaults(activity)

    }

    private fun setStarStateSelected(starNum: Int) {
        // starNum is 1-based; a value outside 1 to MAX_STARS throws, and the calling method's
        // catch handles it.
        stars[starNum - 1].setImageResource(R.drawable.yellowstar)
        stars[starNum - 1].isSelected = true
    }

    private fun setStarStateNormal(starNum: Int) {
        stars[starNum - 1].setImageResource(R.drawable.graystar)
        stars[starNum - 1].isSelected = false
    }

    /**
     * Updates the contiguous star range [low, high] after a tap, colouring only the stars it
     * touches. isStarSelected comes from the view's isSelected flag, so the views must stay in
     * step with the stored range. Example: with range 2..4, tapping unselected star 5 lights 2..5
     * and sets high to 5. Tapping unselected star 1 lights 1..4 and sets low to 1. Tapping
     * selected star 2 narrows the range to 3..4. Tapping selected star 3 in the middle changes
     * nothing.
     */
    private fun starPressed(starNum: Int, isStarSelected: Boolean) {
        try {
            var starlow = HotelSearchResults.getInstance().filterStarLow
            var starHigh = HotelSearchResults.getInstance().filterStarHigh

            // show this star highlighted
            if (starHigh == 0 && starlow == 0) {       //              all off
                setStarStateSelected(starNum)
                starlow = starNum
                starHigh = starNum
            } else if (!isStarSelected) {                       //      choosing a new star
                if (starlow >= starNum) {                           //       clicked star is at or below the bottom
                    if (starHigh > starNum) {                       //           extend the range down to the clicked star
                        // The loop runs from the tapped star up to high, re-selecting the stars
                        // already lit; the net effect extends the range downward.
                        for (i in starNum..starHigh) {
                            setStarStateSelected(i)
                        }
                        starlow = starNum
                    }                                               //           otherwise no-op
                } else {                                        //       clicked star is above the bottom
                    // Starting at low keeps the range contiguous. If a star above high is tapped,
                    // the gap between them is filled in.
                    for (i in starlow..starNum) {
                        setStarStateSelected(i)  //              light up from bottom to clicked star
                    }
                    starHigh = starNum
                }
            } else {                                            //      tapping one already on
                // Clearing the only lit star returns the range to 0..0, which turns the star
                // filter off.
                if (starlow == starNum && starHigh == starNum) {    //          only star on, kill it all
                    setStarStateNormal(starNum)
                    starlow = 0
                    starHigh = 0
                } else if (starlow == starNum) {                //          tapping bottom star, raise the bottom
                    setStarStateNormal(starNum)
                    // The new low bound is still lit, because the range had at least two stars.
                    starlow++
                } else if (starHigh == starNum) {               //          tapping top star, trim down from it
                    setStarStateNormal(starNum)
                    starHigh--
                }
            }

            var isFiltering = false

            // Both bounds are either 0 together or at least 1 together, so this check is true
            // exactly when a range is set.
            if (starlow > 0 || starHigh > 0)
                isFiltering = true

            HotelSearchResults.getInstance().setLocalFilterStar(isFiltering, starlow, starHigh)
            debugLog("low=$starlow high=$starHigh")

        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment starPressed", 1)
        }

    }

    fun setupListeners() {
        try {
            // Both sliders snap their values through roundToNearestTen in their handlers.
            var seekBarMin = requireView().findViewById<SeekBar>(R.id.xMinPriceSlider)
            seekBarMin.setOnSeekBarChangeListener(minPriceChanged)

            seekBarMin = requireView().findViewById(R.id.xMaxPriceSlider)
            seekBarMin.setOnSeekBarChangeListener(maxPriceChanged)

            var textView = requireView().findViewById<TextView>(R.id.xBreakfast)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFilter(AmenitiesType.Breakfast)
                }
            })

            textView = requireView().findViewById(R.id.xGym)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFilter(AmenitiesType.Gym)
                }
            })

            textView = requireView().findViewById(R.id.xMeeting)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFilter(AmenitiesType.Meeting)
                }
            })

            textView = requireView().findViewById(R.id.xPets)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFilter(AmenitiesType.Pets)
                }
            })

            textView = requireView().findViewById(R.id.xPool)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFilter(AmenitiesType.Pool)
                }
            })

            textView = requireView().findViewById(R.id.xRestaurant)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFilter(AmenitiesType.Restaurant)
                }
            })

            textView = requireView().findViewById(R.id.xKitchen)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFilter(AmenitiesType.Kitchen)
                }
            })

            textView = requireView().findViewById(R.id.xChildren)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFilter(AmenitiesType.Children)
                }
            })


            // Each star passes its 1-based number and its current selected state, which is read at
            // tap time.
            stars[0].setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    starPressed(1, stars[0].isSelected)
                }
            })

            stars[1].setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    starPressed(2, stars[1].isSelected)
                }
            })
            stars[2].setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    starPressed(3, stars[2].isSelected)
                }
            })
            stars[3].setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    starPressed(4, stars[3].isSelected)
                }
            })
            stars[4].setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    starPressed(5, stars[4].isSelected)
                }
            })

            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // Runs after every edit to the field, including text set from code, and stores the
                // whole current text as the name filter.
                override fun afterTextChanged(s: Editable?) {
                    updateSearchParametersHotelName(s)
                }
            }

            var editText = requireView().findViewById<EditText>(R.id.xHotelEditText)
            editText.addTextChangedListener(textWatcher)

            val button = requireView().findViewById<Button>(R.id.xApplyFiltersButton)
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Closing is all the button does. Values are already stored as the user edits,
                    // and onPause performs the change check and saving.
                    mCallbacks.popFragment(mFragmentName)
                }
            })
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment setupListeners", 1)
        }

    }

    private fun updateSearchParametersHotelName(s: Editable?) {
        try {
            // A null Editable clears the name filter entirely.
            if (s == null) {
                HotelSearchResults.getInstance().setLocalFilterName(false, null)
                return
            }
            val hotelName = s.toString()
            // Empty text is stored as "" but marked inactive; setFiltersChangedFlags treats null
            // and empty names the same.
            val isNameActive = hotelName.isNotEmpty()
            HotelSearchResults.getInstance().setLocalFilterName(isNameActive, hotelName)
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment updateSearchParametersHotelName", 1)
        }

    }

    private fun setupExistingFilters() {
        try {
            // these are compared in onPause to see which filters have changed
            if (HotelSearchResults.getInstance().localFilterName != null)
                // The snapshot name is written only when a live name exists; otherwise
                // existingHotelName keeps its current value.
                existingHotelName = HotelSearchResults.getInstance().localFilterName.toString()
            val amenitiesList = SearchParameters.amenitiesList
            if (amenitiesList != null)
                // If the live list is null, existingAmenityFilters is not reassigned here.
                existingAmenityFilters = amenitiesList.toList()

            existingPriceHigh = HotelSearchResults.getInstance().filterPriceHigh
            existingPriceLow = HotelSearchResults.getInstance().filterPriceLow
            existingStarHigh = HotelSearchResults.getInstance().filterStarHigh
            existingStarLow = HotelSearchResults.getInstance().filterStarLow
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment setupExistingFilters", 1)
        }

    }

    private fun setupFonts() {
        try {
            var textView = requireView().findViewById<TextView>(R.id.xPriceRange)
            // Every label, price text and the name field share Global.regularTypeface.
            textView.typeface = Global.regularTypeface


            textView = requireView().findViewById(R.id.xStars)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xMinPrice)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xMaxPrice)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xBreakfast)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xGym)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xMeeting)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xPets)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xPool)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xRestaurant)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xKitchen)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xChildren)
            textView.typeface = Global.regularTypeface

            textView = requireView().findViewById(R.id.xHotelLabel)
            textView.typeface = Global.regularTypeface

            val editText = requireView().findViewById<EditText>(R.id.xHotelEditText)
            editText.typeface = Global.regularTypeface
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment setupFonts", 1)
        }

    }

    //-----
    //Compare original settings of filters to see how/if they have changed.
    //     set the glob flags depending on what has changed.
    //     the glob flags to trigger reload of data when needed.
    //-----
    private fun setFiltersChangedFlags() {
        try {
            //
            // Server based filters.
            //
            if (SearchParameters.amenitiesList != null) {
                // This is list equality, so the same amenities in a different order count as a
                // change, and a non-null live list against a null snapshot also counts.
                if (SearchParameters.amenitiesList != existingAmenityFilters)
                    glob.filtersChangedServer = true}
            else if (existingAmenityFilters != null && existingAmenityFilters!!.isNotEmpty()) {
                    glob.filtersChangedServer = true
                }

            //
            // Local filters
            //
            val hotelName = HotelSearchResults.getInstance().localFilterName
            // Null and "" are treated alike. For example, a snapshot of "Inn" with a now-empty
            // field marks local filters changed, while going from null to "" does not.
            if (hotelName == null || hotelName.isEmpty()) {     // it's now empty
                if (existingHotelName != null && !existingHotelName!!.isEmpty())
                    glob.filtersChangedLocal = true
            } else if (hotelName != null && !hotelName.isEmpty() && (existingHotelName == null || existingHotelName!!.isEmpty())) {
                glob.filtersChangedLocal = true
            } else if (hotelName != null && !hotelName.isEmpty() && existingHotelName != null && !existingHotelName!!.isEmpty() && hotelName != existingHotelName) {
                //  they have changed
                glob.filtersChangedLocal = true

            }


            // price
            val low = HotelSearchResults.getInstance().filterPriceLow        // newly set?
            val high = HotelSearchResults.getInstance().filterPriceHigh
            // A move of either price bound alone is enough to mark local filters changed.
            if (low != existingPriceLow || high != existingPriceHigh)
                glob.filtersChangedLocal = true

            // stars
            val starlow = HotelSearchResults.getInstance().filterStarLow         // newly set?
            val starHigh = HotelSearchResults.getInstance().filterStarHigh
            // Star bounds are compared in the same way, so clearing the range to 0..0 counts as a
            // change if it was set on resume.
            if (starlow != existingStarLow || starHigh != existingStarHigh)
                glob.filtersChangedLocal = true

        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment setFiltersChangedFlags", 1)
        }

    }

    private fun toggleFilter(amenity: AmenitiesType) {
        try {
            // Removing an amenity is always allowed; adding one is refused once three are active,
            // and a toast is shown instead.
            if (SearchParameters.isFilterAmenityActive(amenity))
                SearchParameters.resetFilterAmenity(amenity)
            else
                if (SearchParameters.numberFilterAmenities >= 3)
                    displayToast(getString("Max3Amenities"))
                else
                    SearchParameters.setFilterAmenity(amenity)
            // Runs in every branch, so the checkmark is redrawn from SearchParameters whether or
            // not the toggle took effect.
            applyCheckmark(amenity)
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment toggleFilter", 1)
        }

    }

    private fun updateCheckmarks() {
        // Walks every AmenitiesType entry so that all rows match SearchParameters, which Reset
        // relies on.
        AmenitiesType.values().forEach {
            applyCheckmark(it)
        }
    }

    ////////////////////////////////////////////////////////
    // must be called AFTER findAllViewsById()
    ////////////////////////////////////////////////////////
    override fun updateUI() {
        try {
            var editText = requireView().findViewById<EditText>(R.id.xHotelEditText)
            // If the name is null, the field becomes empty, and the text watcher then stores "" as
            // an inactive name.
            editText.setText(HotelSearchResults.getInstance().localFilterName)

            var seekBar = requireView().findViewById<SeekBar>(R.id.xMinPriceSlider)
            seekBar.progress = HotelSearchResults.getInstance().filterPriceLow

            seekBar = requireView().findViewById(R.id.xMaxPriceSlider)
            seekBar.progress = HotelSearchResults.getInstance().filterPriceHigh

            var textView = requireView().findViewById<TextView>(R.id.xMaxPrice)
            textView.text = formattedPrice(HotelSearchResults.getInstance().filterPriceHigh)


            textView = requireView().findViewById(R.id.xMinPrice)
            textView.text = formattedPrice(HotelSearchResults.getInstance().filterPriceLow)

            updateStarColors()
            updateCheckmarks()

        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment updateUI", 1)
        }

    }

    private fun updateStarColors() {
        try {
            val low = HotelSearchResults.getInstance().filterStarLow
            val high = HotelSearchResults.getInstance().filterStarHigh

            // Stars inside [low, high] are lit and the rest are grey. With low 2 and high 4, stars
            // 2 to 4 light up; with 0 and 0, every star is above high, so all are grey.
            for (i in 1..MAX_STARS) {
                val starNum = i
                if (starNum < low || starNum > high) {
                    setStarStateNormal(starNum)
                } else {
                    setStarStateSelected(starNum)
                }
            }
        } catch (e: Exception) {
            crashErrorHandling(e, "FilterFragment updateStarColors", 1)
        }

    }

    // The SeekBar slider value changed
    private val minPriceChanged = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            var progress = progress
            try {

                progress = roundToNearestTen(progress)

                // insure top is above bottom
                val previousTopPrice = HotelSearchResults.getInstance().filterPriceHigh

                // Example: with a maximum of 200, a drag to 187 rounds to 190 and is accepted; a
                // drag to 204 rounds to 200 and is refused.
                if (progress < previousTopPrice) {
                    // The full range, from 0 up to MAX_FILTERPRICE, is stored with the price
                    // filter marked off; any narrower range marks it on.
                    val onOff = !(progress <= 0 && previousTopPrice >= MAX_FILTERPRICE)

                    HotelSearchResults.getInstance().setLocalFilterPrice(onOff, progress, previousTopPrice)
                    save()
                }
                // Called even when the move is refused, so the thumb returns to the stored
                // minimum.
                updateUI()

            } catch (e: Exception) {
                crashErrorHandling(e, "FilterFragment Min onProgressChanged", 1)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    // The SeekBar slider value changed
    private val maxPriceChanged = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            var progress = progress
            try {

                progress = roundToNearestTen(progress)
                // insure top is above bottom
                val previousBottomPrice = HotelSearchResults.getInstance().filterPriceLow

                if (progress > previousBottomPrice) {
                    // A maximum at MAX_FILTERPRICE with a minimum of 0 is the full range, so the
                    // price filter is marked off.
                    val onOff = !(progress >= MAX_FILTERPRICE && previousBottomPrice <= 0)
                    HotelSearchResults.getInstance().setLocalFilterPrice(onOff, previousBottomPrice, progress)
                    save()
                }
                updateUI()
            } catch (e: Exception) {
                crashErrorHandling(e, "FilterFragment Max onProgressChanged", 1)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Fetched from SearchCriteria.getInstance on every access rather than held in a field.
     */
    private val thisSearch: SearchCriteria
        get() = SearchCriteria.getInstance()
}
