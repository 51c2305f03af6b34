/*
 * Lists the favorite hotels kept in the local database, deletes one when its row is swiped and
 * opens one when its row is tapped. onResume reads the rows into mFavHotelList, and
 * didHandleEmptyList shows a message when there is no list. Otherwise updateUI wraps that same
 * mutable list in FavHotelListAdapter, so onSwiped can remove an entry after deleteDB succeeds and
 * the adapter sees the change. FavHotelRowHolder fills each row: it sizes the cost text by length
 * and locale, picks a distance line, and shows a rating and a thumbnail. A tap resets the
 * check-rates and selected-hotel singletons and hands the hotel to the parent, and the companion's
 * addtoFavDB inserts a hotel into the same table.
 */
package com.pririra.fragments

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.NetworkImageView
import com.pririra.activity.Common
import com.pririra.activity.MyApplication
import com.pririra.activity.R
import com.pririra.data.FragmentID
import com.pririra.data.HotelData
import com.pririra.data.LocalNotif
import com.pririra.data.SearchCriteria
import com.pririra.messaging.VolleyHandler
import com.pririra.singletons.CheckRatesResults
import com.pririra.singletons.HotelSearchResults
import com.pririra.singletons.SelectedHotelHandler

/**
 * Shows the hotels in the favorites Database
 *
 */
class FavoritesFragment : BaseFragment() {

    // local var
    private var mFavHotelList: MutableList<HotelData>? = null
    /**
     * Looked up again on every onResume, because the view can be recreated; onDestroyView sets it
     * to null.
     */
    private var mFavHotelListRecyclerView: RecyclerView? = null
    /**
     * Created by updateUI and set to null in onDestroyView, so the next updateUI builds a new
     * adapter and attaches a new swipe helper.
     */
    private var mHotelListAdapter: FavHotelListAdapter? = null

    /**
     * Keeps a reference to the list it is given, not a copy. When onSwiped removes an entry from
     * mFavHotelList, this adapter's size and positions change too, and notifyItemRemoved then
     * matches the data.
     */
    class FavHotelListAdapter(private val favHotels: List<HotelData>, private val clickListener: (HotelData) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Only one row type exists, so every position gets the same holder and layout.
         */
        private val kViewItem = 1

        /**
         * attachToRoot is false because RecyclerView adds the row to the parent itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavHotelRowHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.hphoteldata, parent, false)
            return FavHotelRowHolder(v)
        }

        /**
         * The cast holds because onCreateViewHolder only ever makes FavHotelRowHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as FavHotelRowHolder).bind(favHotels[position], clickListener)
        }

        override fun getItemCount(): Int {
            return favHotels.size
        }

        override fun getItemViewType(position: Int): Int {
            return kViewItem
        }

    }

    /**
     * Row holder, needed as part of the recyclerview
     */
    class FavHotelRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is found once, when the holder is created, and every later bind reuses it.
         */
        private val mHotelIcon: NetworkImageView = itemView.findViewById<View>(R.id.icon) as NetworkImageView
        private val mHotelName: TextView = itemView.findViewById<View>(R.id.HotelName) as TextView
        private val mAvgCost: TextView = itemView.findViewById<View>(R.id.AvgCost) as TextView
        private val mCurrencyCode: TextView = itemView.findViewById<View>(R.id.CurrencyCode) as TextView
        private val mRatingBar: RatingBar = itemView.findViewById<View>(R.id.ratingbar) as RatingBar
        private val mMapBtn: ImageButton = itemView.findViewById<View>(R.id.MapBtn) as ImageButton
        private val mRow: RelativeLayout = itemView.findViewById<View>(R.id.HotelRowLayout) as RelativeLayout
        private val mSecondaryLine: TextView = itemView.findViewById<View>(R.id.SecondaryLine) as TextView


        /**
         * Typefaces don't depend on the hotel, so they are set once per holder, not on each bind.
         */
        init {
            setupListFonts()
        }

        /**
         * A recycled holder gets a new click listener on each bind, so a tap reports the hotel the
         * row now shows. If any step throws, the fields already set stay as they are and the cost
         * text is written again with a trailing space.
         */
        fun bind(hotelData: HotelData, clickListener: (HotelData) -> Unit) {
            try {
                itemView.setOnClickListener { clickListener(hotelData) }
                mHotelName.text = hotelData.hotelName
                mAvgCost.text = hotelData.cost
                // A result of 0 means the text size is not changed on this bind.
                val font = textSizeForAvgCost(hotelData.cost)
                if (font > 0) {
                    mAvgCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, font)
                }
                mSecondaryLine.text = getSecondaryLineForDisplay(hotelData)
                mCurrencyCode.text = Common.getInstance().getLocalizedCurrencyName(hotelData.currency)
                // A rating that is empty, missing or not numeric counts as 0 and hides the bar.
                val ratingValue = hotelData.rating?.toDoubleOrNull() ?: 0.0
                if (ratingValue > 0) {
                    mRatingBar.rating = ratingValue.toFloat()
                    mRatingBar.visibility = View.VISIBLE
                }
                else{
                    mRatingBar.visibility = View.GONE
                }
                // The URL is loaded through the app-wide Volley ImageLoader. NetworkImageView
                // drops the earlier request when a recycled row is given a new URL.
                val url = Common.validateImageUrl(hotelData.thumbnailURL)
                val volley = VolleyHandler.getInstance(MyApplication.getAppContext())
                mHotelIcon.setImageUrl(url, volley.imageLoader)

            } catch (e: Exception) {
                // Fallback that still shows the cost when a later step failed.
                mAvgCost.text = hotelData.cost + " "
            }

        }

        /**
         * set up fonts for the list view
         */
        private fun setupListFonts() {
            val regularFont = Common.getInstance().fontRegular
            val semiboldFont = Common.getInstance().fontSemibold

            mHotelName.typeface = semiboldFont
            mAvgCost.typeface = semiboldFont
            mCurrencyCode.typeface = regularFont
            mSecondaryLine.typeface = regularFont
        }

        /**
         * AvgCost font size depends on the length of the cost and the locale
         *
         * @param avgCost the cost text
         * @return the text size in sp, 0 to keep the default
         */
        private fun textSizeForAvgCost(avgCost: String?): Float {
            // Sizes the cost text by its character count. Lengths 9–11 change the size only for
            // the listed locale substrings: "1.234,56 €" is 10 characters, so under "pl_PL" it
            // gives 19, and under "en_US" it gives 0, the default. Lengths 12–14 and anything over
            // 14 use dimension resources. Any other length gives 0.
            var cost = avgCost
            var font = 0f

            // A null cost counts as length 0, which falls to the else branch, is not over 14, and
            // keeps the default size.
            if (cost == null) {
                cost = ""
            }
            val density: Float
            val sizePx: Float

            val context = MyApplication.getAppContext()
            // getDimension returns pixels, so each resource size below is divided by density to
            // turn it back into a unit-free size. For example, 24px at density 2.0 gives 12.
            density = context.resources.displayMetrics.density
            var localeCode = Common.getInstance().localeForLanguage
            when (cost.length) {
                9 ->
                    if (localeCode.contains("da_")) {
                        font = 16f
                    }
                10 ->
                    if (localeCode.contains("pl_") || localeCode.contains("cs_") || localeCode.contains("fr_CA") || localeCode.contains("es_MX")) {
                        font = 19f
                    }
                11 ->
                    if (localeCode.contains("da_") || localeCode.contains("sv_") || localeCode.contains("nb_") || localeCode.contains("no_")) {
                        font = 16f
                    }
                12 -> {
                    sizePx = MyApplication.getAppContext().resources.getDimension(R.dimen.spmedium)
                    font = sizePx / density
                }
                13 -> {
                    sizePx = MyApplication.getAppContext().resources.getDimension(R.dimen.splarge)
                    font = sizePx / density
                }
                14 -> {
                    sizePx = MyApplication.getAppContext().resources.getDimension(R.dimen.splarge)
                    font = sizePx / density
                }
                else -> if (cost.length > 14) {
                    sizePx = MyApplication.getAppContext().resources.getDimension(R.dimen.spsmall)
                    font = sizePx / density
                }
            }
            // Caps the result: a resource that works out to, say, 30 is replaced by 16.
            if (font > 25)
                font = 16f
            return font
        }

        /**
         * Pick what to show in the second line to the user
         *
         * @param hotelSearchResult -  the hotelResults
         * @return - the string to be shown as secondary
         */
        private fun getSecondaryLineForDisplay(hotelSearchResult: HotelData?): String {
            // Starts from the stored secondaryLine, or "" when the hotel or that field is null.
            // The first distance whose partner text is non-empty replaces it, in the order
            // landmark, zip, address. For example, distanceFromLandmark "1.2" with landmark
            // "Airport" and imperial units gives "1.2 " + the Miles text + " - Airport". The zip
            // form has two spaces before its dash, and the address form has no dash.
            var secondaryLineText: String
            if (hotelSearchResult?.secondaryLine == null) {
                secondaryLineText = ""
            } else {
                secondaryLineText = hotelSearchResult.secondaryLine
            }

            // Any exception here leaves the stored secondary line as the result.
            try {
                var measureText = Common.getInstance().getString("Miles")
                // The unit comes from the search-results singleton, so favorites use the same
                // miles/kilometers setting as the last search.
                val metricUnits = HotelSearchResults.getInstance().isMetricUnits
                if (metricUnits) {
                    measureText = Common.getInstance().getString("Kilometers")
                }

                if (hotelSearchResult?.distanceFromLandmark != null && hotelSearchResult.landmark != null && hotelSearchResult.landmark.length > 0) {
                    secondaryLineText = hotelSearchResult.distanceFromLandmark + " " + measureText + " - " + hotelSearchResult.landmark
                } else if (hotelSearchResult?.distanceFromZip != null && hotelSearchResult.zip != null && hotelSearchResult.zip.length > 0) {
                    secondaryLineText = hotelSearchResult.distanceFromZip + " " + measureText + "  - " + hotelSearchResult.zip
                } else if (hotelSearchResult?.distanceToAddress != null && hotelSearchResult.distanceAddress != null && hotelSearchResult.distanceAddress.length > 0) {
                    secondaryLineText = hotelSearchResult.distanceToAddress + " " + measureText + " " + hotelSearchResult.distanceAddress
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return secondaryLineText
        }

    }

    // Fragment methods ......................................................................................
    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets the name used to identify this fragment. On tablets the instance is kept across
        // configuration changes.
        try {
            super.onCreate(savedInstanceState)
            mFragmentName = FragmentID.Favorites.name
            if (isTablet) {
                retainInstance = true
            }
        } catch (e: Exception) {
            e.printStackTrace()

            crashErrorHandling(e, "FavoritesFragment onCreate", 0)
        }

    }

    // Create the view and return it
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        try {
            // If inflation throws, mView keeps its earlier value and onResume then depends on it.
            mView = inflater.inflate(R.layout.hpfavoritelist, container, false)
        } catch (e: Exception) {

            e.printStackTrace()
            crashErrorHandling(e, "FavoritesFragment onCreateView", 0)
        }

        return mView
    }

    /**
     * The order matters. The RecyclerView can only be found after onCreateView has set mView. The
     * list is read from the database on every resume, so favorites added on other screens show up.
     * didHandleEmptyList must run before updateUI so that an empty table shows the message and not
     * a list.
     */
    override fun onResume() {

        try {

            super.onResume()

            // Every resume gives the RecyclerView a new LinearLayoutManager.
            mFavHotelListRecyclerView = mView!!.findViewById<View>(R.id.xFavHotelListRecyclerView) as RecyclerView
            mFavHotelListRecyclerView!!.layoutManager = LinearLayoutManager(activity)

            // glob has to be set before didHandleEmptyList, which reads its language and font.
            glob = Common.getInstance()
            setupTabBar("TabFav")

            // Writes a flag on the shared Common instance that other screens also see.
            glob.accountServices = false    // only show the Favorites db
            mFavHotelList = readFavHotelListFromDb(activity)

            if (!didHandleEmptyList()) {
                updateUI()
            }

            dismissKeyboard()

            mCallbacks.setTitle(getString("Favorites"))
            val actionBar = (activity as AppCompatActivity).supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(false)


            // notify parent so it will clear displayed hotels
            if (SelectedHotelHandler.getInstance().selectedHotel != null) {
                SelectedHotelHandler.getInstance().resetSelectedHotels()
                mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged)
            }

        } catch (e: Exception) {
            // Every failure in onResume goes to the same handler, including a null mView, which
            // makes the !! above throw.
            crashErrorHandling(e, "FavoritesFragment onResume ", 1)

        }

    }

    /**
     * Detaching the adapter means the destroyed view stops referencing it. Setting both fields to
     * null makes the next updateUI take its create branch against the new RecyclerView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mFavHotelListRecyclerView?.adapter = null
        mFavHotelListRecyclerView = null
        mHotelListAdapter = null

    }

    /**
     * Handle menu actions
     *
     * @param item The menu item
     * @return true if successfully handled
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home and delete items are consumed here and nothing else is done with them; other
        // items go to the base class.
        when (item.itemId) {

            // Respond to the action bar's Up/Home button
            R.id.home, R.id.menu_item_delete -> {
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }



    /**
     * Returns true, and shows the hint text, only when mFavHotelList is null.
     * readFavHotelListFromDb returns null for an empty table, a missing context or a failed read.
     * A non-null list hides the text. It uses mView!!, so it must run after the view is inflated.
     */
    private fun didHandleEmptyList(): Boolean {

        val favListMissing = mFavHotelList == null

        val emptyListText = mView!!.findViewById<TextView>(R.id.EmptyListText)
        if (favListMissing) {

            var emptyMessage = getString("AddFavByClicking")
            // Comparing with true treats a null answer from isLanguage the same as false, and the
            // localized string is then used.
            if (glob.isLanguage("en") == true)
                emptyMessage = "Add favorites by pressing the favorites (heart) symbol on the hotel details page"
            emptyListText.setTypeface(glob.fontMedium)
            emptyListText.text = emptyMessage
            emptyListText.visibility = View.VISIBLE
        } else {
            emptyListText.visibility = View.GONE
        }
        return favListMissing

    }

    /**
     * Three cases. With no list it shows a toast. With no adapter it builds one over mFavHotelList
     * and sets up swipe-to-delete, which happens only in this branch. With an adapter it either
     * reattaches it to a RecyclerView that has none or replaces it with a new adapter over the
     * list just read.
     */
    override fun updateUI() {

        try {
            debugLog("Fav updateUI")

            if (mFavHotelList == null) {
                displayToast(getString("AddFavByClicking"), TOAST_LONG)
            } else if (mHotelListAdapter == null) {
                // Taps on a row are passed on to favHotelClicked with that row's HotelData.
                mHotelListAdapter = FavHotelListAdapter(mFavHotelList!!) { ht -> favHotelClicked(ht) }
                mFavHotelListRecyclerView?.adapter = mHotelListAdapter
                setupSwipeToDelete()
            } else {
                // Case where the adapter survives but the RecyclerView has none attached, so the
                // existing adapter is reattached as it is.
                if (mFavHotelListRecyclerView?.adapter == null) {
                    mFavHotelListRecyclerView?.adapter = mHotelListAdapter
                } else {
                    // Clearing the pool forces every row to be rebound, so font sizes and
                    // typefaces are reapplied. onResume read the list again, so the adapter is
                    // given that list, the one onSwiped edits.
                    mFavHotelListRecyclerView?.recycledViewPool?.clear()
                    mHotelListAdapter = FavHotelListAdapter(mFavHotelList!!) { ht -> favHotelClicked(ht) }
                    mFavHotelListRecyclerView?.adapter = mHotelListAdapter
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()

            crashErrorHandling(e, "FavFragment updateUI ", 1)

        }

    }

    /**
     * setup swipe to delete
     */
    private fun setupSwipeToDelete() {
        // 0 turns off dragging. LEFT and RIGHT are separate bit flags, so adding them is the same
        // as OR-ing them, and either swipe direction deletes.
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT + ItemTouchHelper.RIGHT) {
            // Returning false means a row is never moved to a new position.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
                // will crash if no favorites
                if (mFavHotelList != null) {
                    // The position is read when the swipe happens. Because the adapter and
                    // mFavHotelList hold the same list, it indexes the right hotel.
                    val adapterPosition = viewHolder.adapterPosition
                    val deletedFav = mFavHotelList!![adapterPosition]
                    // Only after the database reports a delete is the entry removed from the
                    // shared list and the adapter told, so the list and the table stay in step.
                    val deleted = deleteDB(deletedFav)
                    if (deleted) {
                        mFavHotelList!!.removeAt(adapterPosition)
                        mHotelListAdapter?.notifyItemRemoved(adapterPosition)

                    }
                }
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(mFavHotelListRecyclerView)
    }

    /**
     * delete the hotel that was clicked from the FavoritesDB
     *
     * @param hotelDataToDelete - the hotelData of the one to delete
     * @return - true if deleted
     */
    private fun deleteDB(hotelDataToDelete: HotelData?): Boolean {

        // Tries the row's ids in the order tnid, hpid, hotelCode, and stops at the first one the
        // database reports as deleted. For example, a null tnid and an hpid of "123" are handled
        // by the second attempt. The database is opened once and closed on each success and on an
        // exception.
        val db = Common.getInstance().myApp.databaseAdapter
        db.open()
        var success = false

        try {

            // need to see if the TnID was set. If it was them delete with that, else this is a legacy favorite
            var idToBeDeleted = hotelDataToDelete?.tnid
            if (idToBeDeleted != null) {
                if (db.deleteHotelIdFromFavDb(idToBeDeleted)) {
                    success = true
                    displayToast(getString("Deleted"))
                    db.close()
                }
            }

            if (!success) {    // try HPID
                idToBeDeleted = hotelDataToDelete?.hpid
                if (idToBeDeleted != null) {
                    if (db.deleteHotelIdFromFavDb(idToBeDeleted)) {
                        success = true
                        displayToast(getString("Deleted"))
                        db.close()
                        return success
                    }
                }
            }

            if (!success) {    // try hotelcode
                // legacy
                print("ERR.. why would I come here? Legacy code. delete in 2020")
                idToBeDeleted = hotelDataToDelete?.hotelCode
                if (idToBeDeleted != null) {
                    if (db.deleteHotelIdFromFavDb(idToBeDeleted)) {
                        success = true
                        displayToast(getString("Deleted"))
                        db.close()
                        return success
                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
            db.close()
        }


        return success
    }


    /**
     * Taps go through here. It clears earlier rate checks, keeps the search dates when
     * validateDates accepts them and otherwise sets a default search for tonight, then stores the
     * hotel as the selected favorite. Any exception is printed and the tap does nothing more.
     */
    private fun favHotelClicked(favHotelData: HotelData) {
        try {

            // reset the checkrates when you click a new hotel
            CheckRatesResults.getInstance().resetCheckRatesResults(true, true)
            val currentSearch = SearchCriteria.getInstance()

            // if we have a current set of dates, don't change them
            // if not set to tonight
            val searchCriteriaArrivalDate = currentSearch.searchArrivalDate
            // Reads the same SearchCriteria singleton as currentSearch above.
            val searchCriteriaDepartureDate = SearchCriteria.getInstance().searchDepartureDate
            if (!validateDates(searchCriteriaArrivalDate, searchCriteriaDepartureDate, false)) {
                SearchCriteria.getInstance().populateDefaultTonightSearch()
            }


            // set the selected hotel
            SelectedHotelHandler.getInstance().setSelectedHotel(favHotelData, SelectedHotelHandler.SelectedHotelTypeFav, 0)

            // On a tablet the parent shows the selected hotel and is only notified. On a phone the
            // whole screen switches to the hotel's fragment.
            if (Common.getInstance().isTablet(activity)) {    // SelectedHotel shows up in the parent, just consume it here
                mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged)

            } else {
                mCallbacks.switchFragment(FragmentID.SelectedHotel.name)
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }

    }


    /**
     * Each tab's click reads the clicked view's tag and marks the Button whose name matches it,
     * then switches fragment. For example, "TabFav" selects only the favorites button and
     * "TabMore" selects only More. A tag that matches none of the five strings leaves every button
     * unselected.
     */
    private fun setupTabBar(selectedTabName: String) {

        try {

            // handle selecting tabs
            val setTabBarSelected = { clickedButtonTag: String ->

                //main Buttons
                val HPSButton = mView!!.findViewById<View>(R.id.ButtonHotelSearch) as Button
                val AccountsButton = mView!!.findViewById<View>(R.id.ButtonLogin) as Button
                val FavsButton = mView!!.findViewById<View>(R.id.ButtonFav) as Button
                val BookingsButton = mView!!.findViewById<View>(R.id.ButtonBookings) as Button
                val MoreButton = mView!!.findViewById<View>(R.id.ButtonMore) as Button

                // only the button whose tag matches is selected
                HPSButton.isSelected = clickedButtonTag == "TabSearch"
                AccountsButton.isSelected = clickedButtonTag == "TabLogin"
                FavsButton.isSelected = clickedButtonTag == "TabFav"
                BookingsButton.isSelected = clickedButtonTag == "TabBookings"
                MoreButton.isSelected = clickedButtonTag == "TabMore"
            }


            // The tab ids below must exist in hpfavoritelist. A missing one makes the cast throw,
            // and the exception goes to the handler at the end of the method.
            val tabButtonHPS = mView!!.findViewById<View>(R.id.TabBarButtonHotelSearch) as LinearLayout
            tabButtonHPS.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks.switchFragment(FragmentID.HomeSearch.name)
            }

            val tabButtonLogin = mView!!.findViewById<View>(R.id.TabBarButtonLogin) as LinearLayout
            tabButtonLogin.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks.switchFragment(FragmentID.Login.name)
            }

            val tabButtonFavs = mView!!.findViewById<View>(R.id.TabBarButtonFav) as LinearLayout
            tabButtonFavs.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks.switchFragment(FragmentID.Favorites.name)
            }

            val tabButtonBookings = mView!!.findViewById<View>(R.id.TabBarButtonBookings) as LinearLayout
            tabButtonBookings.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks.switchFragment(FragmentID.BookingList.name)
            }

            val tabButtonMore = mView!!.findViewById<View>(R.id.TabBarButtonMore) as LinearLayout
            tabButtonMore.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks.switchFragment(FragmentID.More.name)
            }

            // Tab titles are set to localized strings and made visible each time the tab bar is
            // set up.
            val hotelsTabTitle = mView!!.findViewById<TextView>(R.id.TabTitleHotelSearch)
            val favTabTitle = mView!!.findViewById<TextView>(R.id.TabTitleFav)
            val bookingsTabTitle = mView!!.findViewById<TextView>(R.id.TabTitleBookings)
            val loginTabTitle = mView!!.findViewById<TextView>(R.id.TabTitleLogin)
            hotelsTabTitle.text = getString("Hotels")
            hotelsTabTitle.visibility = View.VISIBLE
            favTabTitle.text = getString("Favorites")
            favTabTitle.visibility = View.VISIBLE
            bookingsTabTitle.text = getString("Bookings")
            bookingsTabTitle.visibility = View.VISIBLE
            loginTabTitle.text = getString("LogOn")
            loginTabTitle.visibility = View.VISIBLE


            // Marks the starting tab without a click, using the same tag strings as the click
            // handlers.
            setTabBarSelected(selectedTabName)


        } catch (e: Exception) {
            // The method name is taken from the exception itself and passed to the shared crash
            // handler.
            crashErrorHandling(e, javaClass.simpleName + " " + getMethodName(e), 1)
        }

    }

    /**
     * Helpers that touch only the database adapter and no state of the fragment.
     */
    companion object {

        /**
         * Read all the favoriteHotels from SQLlite
         *
         * @param context - the current activity
         * @return the HotelDatas
         */
        private fun readFavHotelListFromDb(context: Context?): ArrayList<HotelData>? {
            // Returns null when the context is null, the table is empty or a read fails. Otherwise
            // it returns one HotelData per row, in cursor order. Fields are read by column index 1
            // through 34, and index 0 is never read, so the order of allFromFavDb's columns has to
            // match these indexes.
            var list: ArrayList<HotelData>? = null

            if (context == null)
                return null
            val app = Common.getInstance().myApp
            var cursor: Cursor? = null
            val db = app.databaseAdapter

            try {
                db.open()
                // Once the cursor is obtained, both the success path and the failure path close it
                // and the database.
                cursor = db.allFromFavDb

                // An empty table leaves list null, so the screen treats "no favorites" and "read
                // failed" the same way; the cursor and db are closed on both the empty and
                // non-empty paths here.
                if (cursor!!.count != 0) {
                    list = ArrayList()
                    cursor.moveToFirst()
                    val totalResults = cursor.count

                    var i = 0
                    // The loop runs for the count taken before it starts, moving one row per pass,
                    // and ignores the Boolean that moveToNext returns.
                    while (i < totalResults) {
                        //new attributes

                        val localHotelResult = HotelData()
                        localHotelResult.vendor = cursor.getString(1)
                        localHotelResult.tnid = cursor.getString(2)
                        localHotelResult.cscore = cursor.getString(3)
                        localHotelResult.priority = cursor.getString(4)
                        localHotelResult.isExclusiveRate = cursor.getString(5)

                        //legacy attributes
                        localHotelResult.hotelCode = cursor.getString(6)
                        localHotelResult.hotelName = cursor.getString(7)
                        localHotelResult.hotelDetailsLink = cursor.getString(8)
                        localHotelResult.thumbnailURL = cursor.getString(9)
                        localHotelResult.rating = cursor.getString(10)
                        localHotelResult.address1 = cursor.getString(11)
                        localHotelResult.city = cursor.getString(12)
                        localHotelResult.state = cursor.getString(13)
                        localHotelResult.zipCode = cursor.getString(14)
                        localHotelResult.countryCode = cursor.getString(15)
                        localHotelResult.phone = cursor.getString(16)
                        localHotelResult.costNumeric = cursor.getString(17)
                        localHotelResult.cost = cursor.getString(18)
                        localHotelResult.costLong = cursor.getString(19)
                        localHotelResult.distanceFromCity = cursor.getString(20)
                        localHotelResult.distanceFromZip = cursor.getString(21)
                        localHotelResult.distanceFromLandmark = cursor.getString(22)
                        // Zip and landmark go through setters. getSecondaryLineForDisplay later
                        // reads these as zip and landmark.
                        localHotelResult.setZip(cursor.getString(23))
                        localHotelResult.setLandmark(cursor.getString(24))
                        localHotelResult.distanceAddress = cursor.getString(25)
                        localHotelResult.distanceToAddress = cursor.getString(26)
                        localHotelResult.promoText = cursor.getString(27)
                        localHotelResult.comments = cursor.getString(28)
                        localHotelResult.valueAdds = cursor.getString(29)
                        localHotelResult.secondaryLine = cursor.getString(30)
                        localHotelResult.currency = cursor.getString(31)
                        localHotelResult.latitude = cursor.getString(32)
                        localHotelResult.longitude = cursor.getString(33)
                        localHotelResult.review = cursor.getString(34)
                        list.add(localHotelResult)

                        cursor.moveToNext()
                        i++
                    }

                }
                cursor.close()
                db.close()

            } catch (e: Exception) {
                // On a failed read the list built so far is dropped, and null is returned so that
                // the screen shows the empty-list text.
                if (cursor != null) {
                    cursor!!.close()
                }
                db.close()
                return null
            }

            return list
        }

        /**
         * add the selected hotel to fav db
         *
         * @param hotelData - the hotel to add
         * @return true if added
         */
        fun addtoFavDB(hotelData: HotelData): Boolean {

            // Reports failure when insertIntoFavDB returns -1 or anything throws, and closes the
            // database in both cases.
            var added = true
            val db = Common.getInstance().myApp.databaseAdapter
            try {

                db.open()
                val id = db.insertIntoFavDB(hotelData)
                if (id == -1L)
                    added = false
                db.close()

            } catch (e: Exception) {
                db.close()
                e.printStackTrace()
                added = false
            }

            return added
        }
    }

}
