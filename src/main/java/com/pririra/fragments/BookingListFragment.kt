/*
 * Shows the user's saved bookings in two lists, upcoming and past, on a screen with a five-button
 * tab bar. Each onResume reads every row of the history table and sorts each booking by whether
 * its arrival date is before now. It then binds the two lists to two RecyclerViews through
 * BookingAdapter and BookingViewHolder. The list objects and adapters are kept across view
 * rebuilds: onDestroyView detaches the adapters, and the next updateUI reattaches them to the new
 * RecyclerViews after the same lists have been refilled. Tapping a row's details button stores
 * that booking in the Common singleton and asks the host to switch to the history detail fragment.
 */
package com.pririra.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pririra.activity.Common
import com.pririra.activity.R
import com.pririra.data.BookingData
import com.pririra.data.FragmentID
import com.pririra.data.LocalNotif
import com.pririra.singletons.SelectedHotelHandler

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class BookingListFragment : BaseFragment() {
    /**
     * Upcoming bookings, plus any booking whose arrival date cannot be parsed. It stays null until
     * the history table first has a row, and the same instance is reused on later reloads.
     */
    private var mCurrentBookingDataList: MutableList<BookingData>? = null
    /**
     * Created once by updateUI around the list object itself, so later refills of that list show
     * up after notifyDataSetChanged without building a new adapter.
     */
    private var mCurrentBookingListAdapter: BookingAdapter? = null
    /**
     * Belongs to the current view hierarchy, so onDestroyView sets it to null and onResume looks
     * it up again in the new mView.
     */
    private var mCurrentBookingListRecyclerView: RecyclerView? = null
    /**
     * Bookings whose arrival date parses to a moment before the current time.
     */
    private var mPastBookingDataList: MutableList<BookingData>? = null
    private var mPastBookingListAdapter: BookingAdapter? = null
    private var mPastBookingListRecyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            mFragmentName = FragmentID.BookingList.name

            setHasOptionsMenu(true)

            // retain instance on tablets
            if (isTablet) {
                // With retainInstance, the fields survive a configuration change, so the lists and
                // adapters built before the change are reused afterwards.
                retainInstance = true
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            // Failures are reported through crashErrorHandling and not rethrown, so the fragment
            // keeps going with whatever state was set before the error.
            crashErrorHandling(e, "BookingListFragment onCreate", 0)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            // attachToRoot is false because the fragment manager adds the returned view itself. If
            // inflation throws, mView keeps its earlier value, and the mView!! lookups in onResume
            // depend on it.
            mView = inflater.inflate(R.layout.hpbookinglist, parent, false)
        }
        catch (e: Exception) {
            e.printStackTrace()

            crashErrorHandling(e, "BookingListFragment onCreateView", 0)
        }

        return mView
    }

    override fun onResume() {
        try {
            super.onResume()

            glob = Common.getInstance()
            glob!!.accountServices = false
            setupTabBar("TabBookings")

            // Must run before didHandleEmptyList and updateUI, which both read the lists it fills.
            populateListsFromDB()

            // The views are looked up on every resume because onDestroyView cleared them, and
            // updateUI dereferences them with !!.
            mCurrentBookingListRecyclerView = mView!!.findViewById<View>(R.id.CurrentBookingListRecyclerView) as RecyclerView
            // A new layout manager is set each time because the RecyclerView may come from a newly
            // inflated view.
            mCurrentBookingListRecyclerView!!.layoutManager = LinearLayoutManager(activity)
            mPastBookingListRecyclerView = mView!!.findViewById<View>(R.id.PastBookingListRecyclerView) as RecyclerView
            mPastBookingListRecyclerView!!.layoutManager = LinearLayoutManager(activity)

            // we inflated a new fragment view before calling this; so check against existing lists
            didHandleEmptyList()
            updateUI()

            // The title is set only after the lists are loaded. An exception in any earlier step
            // jumps to the catch below and skips this and the hotel reset.
            mCallbacks!!.setTitle(getString("Bookings"))
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)

            // clear currently selected hotel
            if (SelectedHotelHandler.getInstance().selectedHotel != null) {
                // Observers are notified only when a hotel was actually selected, so resuming with
                // no selection sends no SelectedHotelChanged event.
                SelectedHotelHandler.getInstance().resetSelectedHotels()
                mCallbacks!!.notifyObservers(LocalNotif.SelectedHotelChanged)
            }

        }
        catch (e: Exception) {
            // Any failure here, including one from the database read, is reported and swallowed,
            // leaving the screen in whatever state the earlier steps produced.
            crashErrorHandling(e, "BookingListFragment onResume ", 0)
        }
    }

    /**
     * Returns true and shows the saved-bookings message only when both lists are null or empty.
     * For example, three past rows and no upcoming ones give current size 0 and past size 3, so
     * the result is false and the text is hidden.
     */
    private fun didHandleEmptyList(): Boolean {
        // Both lists are null or empty when the history table has no rows, because they are only
        // allocated when rows exist and are cleared on each reload. Non-empty lists mean at least
        // one row was read, even if every row landed in one list.
        val noBookings = mCurrentBookingDataList.isNullOrEmpty() && mPastBookingDataList.isNullOrEmpty()

        val textView = mView!!.findViewById<View>(R.id.EmptyListText) as TextView
        if (noBookings) {
            // no bookings, display message
            val messageStr = getString("BookingsSavedHere")
            textView.typeface = glob!!.fontMedium
            textView.text = messageStr
            textView.visibility = View.VISIBLE
        }
        else {
            textView.visibility = View.GONE
        }

        return noBookings
    }

    /**
     * The adapters are detached but kept in their fields. The next updateUI then sees a
     * RecyclerView with no adapter and reattaches the same adapter instead of creating a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (mCurrentBookingListRecyclerView != null) {
            mCurrentBookingListRecyclerView!!.adapter = null
        }

        if (mPastBookingListRecyclerView != null) {
            mPastBookingListRecyclerView!!.adapter = null
        }

        mCurrentBookingListRecyclerView = null
        mPastBookingListRecyclerView = null
    }

    /**
     * Opens the database, walks the cursor from the history table and closes the database in the
     * finally block. Columns 1 through 17 are read by fixed position, and column 0 is never read.
     */
    private fun populateListsFromDB() {
        val app = Common.getInstance().myApp
        val dbAdapter = app.databaseAdapter
        try {
            dbAdapter!!.open()

            val historyDBCursor = dbAdapter.allFromHistoryDB

            historyDBCursor.moveToFirst()

            val numOfRows = historyDBCursor.count
            // The lists are cleared rather than set to null, so adapters that already hold them
            // show empty rows after the next notify. Lists that were never allocated stay null.
            if (numOfRows == 0) {
                println("No bookings in db")
                mCurrentBookingDataList?.clear()
                mPastBookingDataList?.clear()
            }
            else {
                // setup current date
                val currentDate = Date()
                // format of the stored arrival dates
                val df = SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault())

                // The same list instances are reused and cleared on every reload, so adapters built
                // on an earlier resume see the new rows.
                if (mCurrentBookingDataList == null) mCurrentBookingDataList = ArrayList()
                if (mPastBookingDataList == null) mPastBookingDataList = ArrayList()
                mCurrentBookingDataList!!.clear()
                mPastBookingDataList!!.clear()
                var i = 0
                // The loop is driven by the row count, with moveToNext at the end of each pass. It
                // reads exactly numOfRows rows starting from the position set by moveToFirst.
                while (i < numOfRows) {
                    val bookingData = BookingData()
                    bookingData.arrivalDate = historyDBCursor.getString(1)
                    bookingData.departureDate = historyDBCursor.getString(2)
                    bookingData.city = historyDBCursor.getString(3)
                    bookingData.hotelName = historyDBCursor.getString(4)
                    bookingData.numOfAdults = historyDBCursor.getInt(5)
                    bookingData.numOfChildren = historyDBCursor.getInt(6)
                    bookingData.tNID = historyDBCursor.getString(7)
                    bookingData.version = historyDBCursor.getString(8)
                    bookingData.total = historyDBCursor.getString(9)
                    bookingData.itineraryId_Email = historyDBCursor.getString(10)
                    bookingData.confirmationNumber = historyDBCursor.getString(11)
                    bookingData.coordinates = historyDBCursor.getString(12)
                    bookingData.bookedDate = historyDBCursor.getString(13)
                    bookingData.address = historyDBCursor.getString(14)
                    bookingData.stateProvince = historyDBCursor.getString(15)
                    bookingData.numOfRooms = historyDBCursor.getString(16)
                    bookingData.imageUrl = historyDBCursor.getString(17)

                    // bookings not stored as version 5 use the itinerary as tNID
                    if (!bookingData.version.equals("VERSION5", ignoreCase = true)) {
                        bookingData.numOfRooms = ""
                        bookingData.tNID = bookingData.itineraryId_Email
                        bookingData.itineraryId_Email = ""

                    }

                    // assign booking to list
                    try {
                        // The parsed date is midnight at the start of the arrival day, while
                        // currentDate includes the current time. So a booking arriving today
                        // already counts as before now and goes into the past list.
                        val travelDate = df.parse(bookingData.arrivalDate)
                        if (travelDate.before(currentDate)) {
                            mPastBookingDataList!!.add(bookingData)
                        }
                        else {
                            mCurrentBookingDataList!!.add(bookingData)
                        }
                    }
                    catch (pe: ParseException) {
                        // A booking whose arrival string does not match the pattern is shown with
                        // the upcoming bookings.
                        mCurrentBookingDataList!!.add(bookingData)
                    }

                    historyDBCursor.moveToNext()

                    i++
                }
            }
        }
        finally {
            // Runs even when open or a read throws, and the exception then travels up to the catch
            // in onResume.
            dbAdapter!!.close()
        }
    }

    /**
     * Wires the five tab buttons, sets the titles of four of them, and marks the tab named by
     * selectedTabName as selected.
     */
    private fun setupTabBar(selectedTabName: String) {
        try {
            val hotelSearchTab = mView!!.findViewById<View>(R.id.TabBarButtonHotelSearch) as LinearLayout
            val loginTab = mView!!.findViewById<View>(R.id.TabBarButtonLogin) as LinearLayout
            val favTab = mView!!.findViewById<View>(R.id.TabBarButtonFav) as LinearLayout
            val bookingsTab = mView!!.findViewById<View>(R.id.TabBarButtonBookings) as LinearLayout
            val moreTab = mView!!.findViewById<View>(R.id.TabBarButtonMore) as LinearLayout

            // Set onClickListener for each button
            hotelSearchTab.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks!!.switchFragment(FragmentID.HomeSearch.name)
            }
            loginTab.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks!!.switchFragment(FragmentID.Login.name)
            }
            favTab.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks!!.switchFragment(FragmentID.Favorites.name)
            }
            bookingsTab.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks!!.switchFragment(FragmentID.BookingList.name)
            }
            moreTab.setOnClickListener { v ->
                setTabBarSelected(v.tag.toString())
                mCallbacks!!.switchFragment(FragmentID.More.name)
            }


            val searchTitle = mView!!.findViewById<View>(R.id.TabTitleHotelSearch) as TextView
            val favTitle = mView!!.findViewById<View>(R.id.TabTitleFav) as TextView
            val bookingTitle = mView!!.findViewById<View>(R.id.TabTitleBookings) as TextView
            val loginTitle = mView!!.findViewById<View>(R.id.TabTitleLogin) as TextView

            searchTitle.text = getString("Hotels")
            searchTitle.visibility = View.VISIBLE

            favTitle.text = getString("Favorites")
            favTitle.visibility = View.VISIBLE

            bookingTitle.text = getString("Bookings")
            bookingTitle.visibility = View.VISIBLE

            loginTitle.text = getString("LogOn")
            loginTitle.visibility = View.VISIBLE

            // Called after the listeners are set, so the highlighted tab matches the screen as
            // soon as the view appears.
            setTabBarSelected(selectedTabName)

        }
        catch (e: Exception) {
            crashErrorHandling(e, javaClass.simpleName + " " + getMethodName(e), 1)
        }

    }

    /**
     * Sets isSelected by exact string match against five tags. A tag matching none of them leaves
     * every button unselected, and the hotel search button responds only to TabSearch.
     */
    private fun setTabBarSelected(tag: String) {
        val hotelSearchButton = mView!!.findViewById<View>(R.id.ButtonHotelSearch) as Button
        val loginButton = mView!!.findViewById<View>(R.id.ButtonLogin) as Button
        val favButton = mView!!.findViewById<View>(R.id.ButtonFav) as Button
        val bookingsButton = mView!!.findViewById<View>(R.id.ButtonBookings) as Button
        val moreButton = mView!!.findViewById<View>(R.id.ButtonMore) as Button

        // Set isSelected for the corresponding button
        hotelSearchButton.isSelected = tag == "TabSearch"
        loginButton.isSelected = tag == "TabLogin"
        favButton.isSelected = tag == "TabFav"
        bookingsButton.isSelected = tag == "TabBookings"
        moreButton.isSelected = tag == "TabMore"
    }

    /**
     * Handles each list in one of three cases. With no adapter yet, it creates one and attaches
     * it. If an adapter exists but the RecyclerView has none, which happens after a view rebuild,
     * it reattaches that adapter. If both exist, it forces a full refresh. A list that is still
     * null gets no adapter at all.
     */
    override fun updateUI() {
        try {
            // setup the adapter
            if (mCurrentBookingDataList != null) {
                if (mCurrentBookingListAdapter == null) {
                    mCurrentBookingListAdapter = BookingAdapter(mCurrentBookingDataList!!) { bookingData -> bookingClicked(bookingData) }
                    mCurrentBookingListRecyclerView!!.adapter = mCurrentBookingListAdapter
                }
                else {
                    if (mCurrentBookingListRecyclerView!!.adapter == null) {
                        mCurrentBookingListRecyclerView!!.adapter = mCurrentBookingListAdapter
                    }
                    else {
                        // Discards cached row views before the full refresh, so rows are recreated
                        // instead of reused from the pool.
                        mCurrentBookingListRecyclerView!!.recycledViewPool.clear()

                        mCurrentBookingListAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            if (mPastBookingDataList != null) {
                if (mPastBookingListAdapter == null) {
                    mPastBookingListAdapter = BookingAdapter(mPastBookingDataList!!) { bookingData -> bookingClicked(bookingData) }
                    mPastBookingListRecyclerView!!.adapter = mPastBookingListAdapter
                }
                else {
                    if (mPastBookingListRecyclerView!!.adapter == null) {
                        mPastBookingListRecyclerView!!.adapter = mPastBookingListAdapter
                    }
                    else {
                        mPastBookingListRecyclerView!!.recycledViewPool.clear()

                        mPastBookingListAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "BookingListFragment updateUI ", 1)
        }

    }

    /**
     * The booking is stored in Common before the switch so the detail screen can read it. When
     * there are no callbacks, the booking is stored but the screen does not change.
     */
    private fun bookingClicked(bookingData: BookingData) {
        try {
            Common.getInstance().selectedBookingData = bookingData

            // show booking detail fragment
            if (mCallbacks != null) {
                mCallbacks!!.switchFragment(FragmentID.HistoryDetail.name)
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads from the same list object the fragment refills, so getItemCount and binding always
     * reflect the latest reload once the adapter is notified.
     */
    class BookingAdapter(private val mBookingData: List<BookingData>, private val clickListener: (BookingData) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.hpbookingrow, parent, false)
            return BookingViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder here only ever returns BookingViewHolder.
            val bookingViewHolder = holder as BookingViewHolder
            val bookingData = mBookingData[position]
            bookingViewHolder.bind(bookingData, position, clickListener)
        }

        override fun getItemCount(): Int {
            return mBookingData.size
        }

    }

    /**
     * Holds one inflated row. Fonts are applied once when the holder is created, and each bind
     * only updates text and the click target.
     */
    class BookingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mHotelName: TextView
        private val mDates: TextView
        private val mViewDetailsButton: Button
        private var mPosition: Int = 0

        init {

            mHotelName = itemView.findViewById<View>(R.id.HotelName) as TextView
            mDates = itemView.findViewById<View>(R.id.Dates) as TextView
            mViewDetailsButton = itemView.findViewById<View>(R.id.ViewDetailsButton) as Button

            setupListFonts()
        }

        private fun setupListFonts() {

            val semibold = Common.getInstance().fontSemibold

            // setup hotel rows
            val smallText = Common.getInstance().fontRegular
            mHotelName.typeface = semibold
            mDates.typeface = semibold
            mViewDetailsButton.typeface = smallText

        }

        internal fun bind(bookingData: BookingData, position: Int, clickListener: (BookingData) -> Unit) {
            try {
                mHotelName.text = bookingData.hotelName

                // dates
                val datesText = Common.dateFormatForDisplayFromString(bookingData.arrivalDate) + " - " + Common.dateFormatForDisplayFromString(bookingData.departureDate)
                mDates.text = datesText
                mPosition = position
                val detailsButtonText = Common.getInstance().getString("GetDetails")
                mViewDetailsButton.text = detailsButtonText
                // The listener is replaced on every bind, so a recycled row reports the booking it
                // currently shows and not one it showed earlier.
                mViewDetailsButton.setOnClickListener { clickListener(bookingData) }
            }
            catch (e: Exception) {
                // An exception is only printed, so the row can keep text from its previous
                // binding.
                e.printStackTrace()
            }

        }

    }

}
